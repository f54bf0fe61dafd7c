/*
 * Shows a titled, non-cancelable alert; installState.display_critical_error posts it to the main
 * looper, and it builds the dialog on installState.this_context, so that context must already be
 * set.
 */
package com.evsavo.fmm2017;

import android.app.AlertDialog;

final class ErrorDialogRunnable implements Runnable {
    final String title; 
    final String message; 
    
    ErrorDialogRunnable( final String title, final String message ) {
    	this.title = title;
    	this.message = message;
    }

    @Override
    public void run() {
		AlertDialog.Builder alert_builder = new AlertDialog.Builder( installState.this_context );
		
		alert_builder.setTitle( title );
		alert_builder.setMessage( message );
		alert_builder.setCancelable( false );

		// Create Alert Dialog and display it
		AlertDialog ndk_alert = alert_builder.create();
		ndk_alert.show();
    }
}
