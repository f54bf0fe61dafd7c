/*
 * Signs a batch of URLs in one blocking HTTP POST, using the caller's array as both input and
 * output. The body is built first in memory, then written as UTF-8, then read back line by line.
 * Every failure, whether in the network, the HTTP status or the parsing, is turned into the return
 * value 1 instead of an exception, so the caller only needs to check the number.
 */
package com.evsavo.fmm2017;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the sign server to sign download URLs for this device, in plain text over HTTP. The request
 * holds the ANDROID_ID, the package name, then one URL a line. The answer is a status line, then,
 * when the status is 0, one signed URL a line in the same order.
 */
public class PresignedUrl {
	private static final String APP_TAG = "FMMApp";
	private final Context context;
	private final String sign_server_url;

	public PresignedUrl( Context context, String sign_server_url ) {
		this.context = context;
		this.sign_server_url = sign_server_url;
	}

	/**
	 * Returns 0 when signed, with each urls[i] replaced by its signed form, 3 when the licence is
	 * refused, and any other non-zero value on failure, in which case the URLs stay as they were.
	 */
	public int sign( String[] urls ) {
		StringBuilder request = new StringBuilder();
		// Settings.Secure.getString can return null, which StringBuilder appends as the text null.
		request.append( Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID ) ).append( '\n' );
		request.append( context.getPackageName() ).append( '\n' );
		for ( String url : urls ) {
			request.append( url ).append( '\n' );
		}

		try {
			// Setting doOutput makes HttpURLConnection send a POST; the call blocks, so Android
			// requires it to run off the main thread.
			HttpURLConnection connection = (HttpURLConnection) new URL( sign_server_url ).openConnection();
			connection.setDoOutput( true );
			connection.setRequestProperty( "Content-Type", "text/plain; charset=utf-8" );
			try ( OutputStream out = connection.getOutputStream() ) {
				out.write( request.toString().getBytes( StandardCharsets.UTF_8 ) );
			}
			try ( BufferedReader reader = new BufferedReader( new InputStreamReader( connection.getInputStream(), StandardCharsets.UTF_8 ) ) ) {
				// An empty answer makes readLine return null and trim throw, and a non-number
				// throws NumberFormatException; both are caught below and give 1.
				int status = Integer.parseInt( reader.readLine().trim() );
				if ( status == 0 ) {
					for ( int i = 0; i < urls.length; i++ ) {
						// Each slot takes the next line in order; if the answer has fewer lines
						// than URLs, the remaining slots get null.
						urls[ i ] = reader.readLine();
					}
				}
				return status;
			}
		} catch ( IOException | RuntimeException e ) {
			Log.i( APP_TAG, "PresignedUrl::sign() - Sign server failed: " + e );
			return 1;
		}
	}
}
