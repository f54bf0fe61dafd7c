/*
 * Runs the real launch through Robolectric and checks both of its outcomes. With nothing
 * installed, the signing goes to the local server, which refuses it, and the start ends in the
 * refusal dialog. A .nomedia in the files folder means there is no thread and no dialog. External
 * storage is not mounted here, so the internal folder is the only candidate.
 */
package com.evsavo.fmm2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import ixtanix.filing.FileManagerAndroid;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// installState's statics live on from one test to the next: ask for a fresh decision.
		installState.needs_install = true;
		// 51200 blocks of 4096 bytes make 200 MB, enough for an install in the internal folder.
		ShadowStatFs.registerStats( app.getFilesDir(), 51200, 51200, 51200 );
	}

	private MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();
		// The thread exists only when an install was started; joining it lets its network work and
		// any posted dialog finish before the looper is idled and the assertions run.
		if ( activity.install_thread != null ) {
			activity.install_thread.join();
		}
		shadowOf( Looper.getMainLooper() ).idle();
		return activity;
	}

	@Test
	public void startSignsTheSkinAndShowsTheRefusal() throws Exception {
		LicenceServer.startAsProxy();
		start();
		assertEquals( app.getFilesDir().getAbsolutePath(), FileManagerAndroid.getRootDataFolder() );
		String message = shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString();
		assertTrue( message.startsWith( app.getString( R.string.translation_37 ) ) );
	}

	@Test
	public void existingInstallNeedsNothing() throws Exception {
		new File( app.getFilesDir(), ".nomedia" ).createNewFile();
		MainActivity activity = start();
		assertFalse( installState.get_needs_install() );
		assertNull( activity.install_thread );
		assertNull( ShadowAlertDialog.getLatestAlertDialog() );
	}
}
