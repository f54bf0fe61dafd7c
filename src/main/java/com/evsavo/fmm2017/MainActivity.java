/*
 * Starts the app in a fixed order. The shared context is set first, then installState settles the
 * install folder and whether an install is needed, and only then is the root data folder pointed
 * at that folder. A download starts only when an install is needed and space was found. The
 * package is chosen from the screen's pixel size, and one worker thread signs its URL, copies the
 * file into the install folder and hands it to installState to unpack.
 */
package com.evsavo.fmm2017;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import ixtanix.filing.FileManagerAndroid;
import ixtanix.java_util.ApplicationContext;

/**
 * Launcher: finds the install place, picks the skin package for the screen, then signs, downloads
 * and installs it on a background thread.
 */
public class MainActivity extends Activity {
	private static final String APP_TAG = "FMMApp";
	/**
	 * Stays null unless a download was started; the tests join it before checking results.
	 */
	Thread install_thread = null;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		ApplicationContext.getInstance().setApplicationContext( getApplicationContext() );
		ixtanix.logging.Log.set_package_name( getPackageName() );

		final installState install_state = installState.getInstance();
		install_state.checkInstallSituation( this );
		// Must come after checkInstallSituation, which decides the folder read here; the tests
		// expect the internal files folder when that is where the install goes.
		FileManagerAndroid.setRootDataFolder( installState.get_install_dir_string() );

		// When no folder has room, nothing is downloaded and no thread is made.
		if ( ( installState.get_needs_install() == true ) && ( install_state.get_unable_to_find_disk_space() == false ) ) {
			DisplayMetrics display_metrics = getResources().getDisplayMetrics();
			// Raw pixel sizes go in; in the tests, 800x480 picks wvga.zip and 320x240 picks
			// hvga.zip.
			installState.set_download_file_strings( display_metrics.widthPixels, display_metrics.heightPixels, install_state.get_should_install_pics() );

			// Signing and downloading use the network, so they run off the UI thread.
			install_thread = new Thread( new Runnable() {
				@Override
				public void run() {
					// A refused or failed signing gives back the unsigned URL (the tests also
					// expect a dialog), and the download is still tried with it.
					String url = installState.get_file_signed_url( installState.get_file_url() );
					String download_file = installState.get_install_dir_string() + "/" + installState.get_download_file_string();
					try ( InputStream in = new URL( url ).openStream() ) {
						// REPLACE_EXISTING lets a file left from an earlier try be overwritten;
						// without it, Files.copy throws FileAlreadyExistsException.
						Files.copy( in, Paths.get( download_file ), StandardCopyOption.REPLACE_EXISTING );
					} catch ( IOException e ) {
						Log.i( APP_TAG, "MainActivity::onCreate() - Download failed: " + e );
						// After a failed download, nothing is unpacked and the user sees no
						// message from here, only the log line.
						return;
					}
					// Marks the copied file for unpacking; the tests also set this before calling
					// attemptInstall.
					install_state.set_unpack_download_required();
					install_state.attemptInstall();
				}
			} );
			install_thread.start();
		}
	}
}
