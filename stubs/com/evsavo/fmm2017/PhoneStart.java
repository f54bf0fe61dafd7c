/*
 * The install thread is joined before the main looper is idled, so whatever it posted has run
 * before the latest dialog is read; a free folder and a fixed ANDROID_ID make the refusal text
 * predictable.
 */
package com.evsavo.fmm2017;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import ixtanix.filing.FileManagerAndroid;
import ixtanix.system.SystemInformationAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Stand-in for the phone: Android is this app's host, and here Robolectric plays it. Started by
 * `mvn -q test -Dtest=PhoneStart` (surefire's default run skips this name). It gives the phone
 * storage and a screen, starts the licence server stand-in, launches the app from its manifest,
 * prints the log and the dialog that shows, then, in the native engine's place, a few of
 * ixtanix's answers. It asserts nothing: it is a start, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi")
public class PhoneStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString( app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2e0c1d3a4b6978" );
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		// 51200 blocks of 4096 bytes: 200 MB free on each of the app's folders.
		ShadowStatFs.registerStats( app.getFilesDir(), 51200, 51200, 51200 );
		ShadowStatFs.registerStats( app.getExternalFilesDir( null ), 51200, 51200, 51200 );
		LicenceServer.startAsProxy();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		Class<? extends Activity> launcher = Class.forName( launch.getComponent().getClassName() ).asSubclass( Activity.class );
		MainActivity activity = (MainActivity) Robolectric.buildActivity( launcher, launch ).setup().get();
		if ( activity.install_thread != null ) {
			activity.install_thread.join();
		}
		shadowOf( Looper.getMainLooper() ).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if ( dialog != null ) {
			System.out.println( "Dialog: " + shadowOf( dialog ).getTitle() + " - " + shadowOf( dialog ).getMessage() );
		}
		System.out.println( "Data folder: " + FileManagerAndroid.getDataFolder( "fmm2017" ) );
		System.out.println( "Root data folder: " + FileManagerAndroid.getRootDataFolder() );
		System.out.println( "Free space: " + FileManagerAndroid.getFreeSpace() );
		System.out.println( "Connection type: " + SystemInformationAndroid.checkInternetConnection() );
		System.out.println( "System name: " + SystemInformationAndroid.getSystemName() );
	}
}
