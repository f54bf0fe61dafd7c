/*
 * Robolectric tests of installState, driven through its statics and its package-visible fields.
 * They cover where to install: an existing .nomedia means the install is done, otherwise external
 * storage is used when it has over 110 MB, else internal storage. They also cover which skin
 * package fits a screen, how a zip is unpacked, the file helpers, and the dialogs shown when
 * signing fails. Free space is faked per folder with ShadowStatFs, and HTTP is sent through the
 * system proxy properties.
 */
package com.evsavo.fmm2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class InstallStateTest {
	private Context app;
	private installState state;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// installState's statics live on from one test to the next: ask for a fresh decision.
		installState.needs_install = true;
		// Resets the skin marker, because roomForPicturesDependsOnTheSkin changes it and statics
		// carry over between tests.
		installState.skin_check_file_string = "sd_installed.txt";
		state = installState.getInstance();
	}

	private static void free_mb( File folder, int mb ) {
		// Robolectric's StatFs blocks are 4096 bytes, so mb * 256 blocks make mb megabytes; for
		// example, 110 gives 28160 blocks.
		ShadowStatFs.registerStats( folder, mb * 256, mb * 256, mb * 256 );
	}

	@Test
	public void existingInstallIsFoundByItsNomedia() throws Exception {
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		// Only the marker exists and no free space is registered, yet no install is needed, so the
		// .nomedia check decides before any space check.
		new File( app.getExternalFilesDir( null ), ".nomedia" ).createNewFile();
		state.checkInstallSituation( app );
		assertFalse( installState.get_needs_install() );
		assertFalse( state.get_install_local() );
		assertEquals( app.getExternalFilesDir( null ).getAbsolutePath(), installState.get_install_dir_string() );
	}

	@Test
	public void storageIsChosenByFreeSpaceOver110Mb() {
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		// 110 MB on external storage is not enough, so internal storage with 200 MB is chosen.
		free_mb( app.getExternalFilesDir( null ), 110 );
		free_mb( app.getFilesDir(), 200 );
		state.checkInstallSituation( app );
		assertTrue( installState.get_needs_install() );
		assertTrue( state.get_install_local() );
		assertEquals( app.getFilesDir().getAbsolutePath(), installState.get_install_dir_string() );

		// At 111 MB, external storage is chosen again, so the limit is strictly more than 110 MB.
		free_mb( app.getExternalFilesDir( null ), 111 );
		state.checkInstallSituation( app );
		assertFalse( state.get_install_local() );
		assertFalse( state.get_unable_to_find_disk_space() );
	}

	@Test
	public void noSpaceAnywhereIsFlagged() {
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		// With no stats registered there is no free space anywhere, so the flag is raised while an
		// install is still needed.
		state.checkInstallSituation( app );
		assertTrue( state.get_unable_to_find_disk_space() );
		assertTrue( installState.get_needs_install() );
	}

	@Test
	public void roomForPicturesDependsOnTheSkin() {
		// External storage is not mounted here. 200 MB internal is enough for pictures with the
		// default sd skin but not with the retina or wvga skins, so the space needed depends on
		// the skin marker.
		free_mb( app.getFilesDir(), 200 );
		state.checkInstallSituation( app );
		assertTrue( state.get_is_room_to_install_pics() );
		installState.skin_check_file_string = "retina_installed.txt";
		assertFalse( state.is_truck_loads_free_space( true ) );
		installState.skin_check_file_string = "wvga_installed.txt";
		assertFalse( state.is_truck_loads_free_space( true ) );
	}

	private static void assertSkin( int width, int height, boolean pics, String download, String check ) {
		// Every call here must report true; the false case is covered in
		// installedSkinIsNotPickedAgain.
		assertTrue( installState.set_download_file_strings( width, height, pics ) );
		assertEquals( download, installState.get_download_file_string() );
		assertEquals( check, installState.get_skin_check_file_string() );
		// The full URL must end in the package name, so the skin changes only the file name.
		assertTrue( installState.get_file_url().endsWith( "/" + download ) );
	}

	@Test
	public void skinFollowsTheScreen() {
		state.checkInstallSituation( app );
		// 1536x2048 gives ipad and 1920x1080 gives retina on this default screen; the pics flag
		// adds _pics to the zip name but not to the check file, and both hvga sizes share
		// sd_installed.txt.
		assertSkin( 1536, 2048, false, "ipad.zip", "ipad_installed.txt" );
		assertSkin( 1920, 1080, false, "retina.zip", "retina_installed.txt" );
		assertSkin( 960, 640, true, "retina_pics.zip", "retina_installed.txt" );
		assertSkin( 800, 480, false, "wvga.zip", "wvga_installed.txt" );
		assertSkin( 480, 320, true, "hvga_pics.zip", "sd_installed.txt" );
		assertSkin( 320, 240, false, "hvga.zip", "sd_installed.txt" );
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void largeScreenGets1080p() {
		state.checkInstallSituation( app );
		assertSkin( 1920, 1080, true, "1080p_pics.zip", "1080p_installed.txt" );
	}

	@Test
	public void installedSkinIsNotPickedAgain() {
		state.checkInstallSituation( app );
		assertSkin( 800, 480, false, "wvga.zip", "wvga_installed.txt" );
		assertFalse( state.is_skin_already_installed() );
		// Writing the check file records the skin; after that, an iPad-sized request returns false
		// and the wvga choice stays.
		state.create_skin_check_file();
		assertTrue( state.is_skin_already_installed() );
		assertFalse( installState.set_download_file_strings( 2048, 1536, false ) );
		assertEquals( "wvga.zip", installState.get_download_file_string() );
	}

	private void make_zip( String name, String... entries ) throws Exception {
		// Sets the package name directly so that attemptInstall unpacks this file from the
		// internal files folder chosen above.
		installState.download_file_string = name;
		try ( ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( new File( app.getFilesDir(), name ) ) ) ) {
			for ( String entry : entries ) {
				zip.putNextEntry( new ZipEntry( entry ) );
				// Names ending in / are directory entries and get no bytes; each file's content is
				// its own name, so a test can check what landed where.
				if ( !entry.endsWith( "/" ) ) {
					zip.write( entry.getBytes( StandardCharsets.UTF_8 ) );
				}
				zip.closeEntry();
			}
		}
		state.set_unpack_download_required();
	}

	@Test
	public void attemptInstallUnpacksTheSkinPackage() throws Exception {
		free_mb( app.getFilesDir(), 200 );
		state.checkInstallSituation( app );
		// Cleared first because this static keeps its value from earlier tests.
		PISDLIB.fresh_install = false;
		make_zip( "hvga.zip", "data/", "data/a.txt", "data/.DS_Store", "top.txt" );

		// A good unpack must drop .DS_Store, add .nomedia to the root and to each unpacked folder,
		// write the skin check file, set the fresh-install flag and clear needs_install.
		assertTrue( state.attemptInstall() );
		File files = app.getFilesDir();
		assertEquals( "data/a.txt", new String( Files.readAllBytes( new File( files, "data/a.txt" ).toPath() ), StandardCharsets.UTF_8 ) );
		assertTrue( new File( files, "top.txt" ).exists() );
		assertFalse( new File( files, "data/.DS_Store" ).exists() );
		assertTrue( new File( files, "data/.nomedia" ).exists() );
		assertTrue( new File( files, ".nomedia" ).exists() );
		assertTrue( state.is_skin_already_installed() );
		assertTrue( PISDLIB.fresh_install );
		assertFalse( installState.get_needs_install() );
	}

	@Test
	public void attemptInstallRefusesEntriesOutsideTheInstallPlace() throws Exception {
		free_mb( app.getFilesDir(), 200 );
		state.checkInstallSituation( app );
		// An entry that climbs out with ../ must fail the whole install: nothing is written
		// outside, and there is no root .nomedia, so a later start does not treat the place as
		// installed.
		make_zip( "evil.zip", "../evil.txt" );

		assertFalse( state.attemptInstall() );
		assertTrue( state.was_unable_to_install() );
		assertFalse( new File( app.getFilesDir().getParentFile(), "evil.txt" ).exists() );
		assertFalse( new File( app.getFilesDir(), ".nomedia" ).exists() );
	}

	@Test
	public void storageHelpers() throws Exception {
		state.checkInstallSituation( app );
		File src = new File( app.getFilesDir(), "src.txt" );
		File dst = new File( app.getFilesDir(), "dst.txt" );
		Files.write( src.toPath(), "new".getBytes( StandardCharsets.UTF_8 ) );
		Files.write( dst.toPath(), "old and longer".getBytes( StandardCharsets.UTF_8 ) );
		// The shorter new content must replace the longer old content entirely, so the copy
		// truncates the target instead of writing over its start.
		state.copyFile( src.getPath(), dst.getPath() );
		assertEquals( "new", new String( Files.readAllBytes( dst.toPath() ), StandardCharsets.UTF_8 ) );

		File trash = new File( app.getFilesDir(), "trash" );
		new File( trash, "a/b" ).mkdirs();
		new File( trash, "a/b/c.txt" ).createNewFile();
		// The folder's contents, subfolders included, must go, while the folder itself is kept.
		state.trashDirectory( trash.getPath() );
		assertTrue( trash.exists() );
		assertEquals( 0, trash.list().length );

		// Internal storage always counts as awake; external storage counts only once it is
		// mounted, which it is not by default here.
		state.install_local = true;
		assertTrue( state.is_install_disk_awake() );
		state.install_local = false;
		assertFalse( state.is_install_disk_awake() );
		ShadowEnvironment.setExternalStorageState( Environment.MEDIA_MOUNTED );
		assertTrue( state.is_install_disk_awake() );
	}

	private String android_id() {
		// Writes a fixed ANDROID_ID so the dialog text can be predicted; translation_39 is a
		// format string that takes the id.
		Settings.Secure.putString( app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2e0c1d3a4b6978" );
		return String.format( app.getString( R.string.translation_39 ), "5f2e0c1d3a4b6978" );
	}

	private static AlertDialog shown_dialog() {
		// Queued main-thread work is run first, so a dialog posted from elsewhere exists; every
		// failure dialog must also be non-cancelable.
		shadowOf( Looper.getMainLooper() ).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse( shadowOf( dialog ).isCancelable() );
		return dialog;
	}

	@Test
	public void refusedLicenceShowsCriticalError() throws Exception {
		state.checkInstallSituation( app );
		String id_line = android_id();
		// The proxy properties send the sign request to the local server, which answers with
		// status 3.
		LicenceServer.startAsProxy();

		// A refusal returns the input URL unchanged and shows a dialog titled translation_6, with
		// translation_37 and the id line as its message.
		assertEquals( "http://x.example/a.zip", installState.get_file_signed_url( "http://x.example/a.zip" ) );
		AlertDialog dialog = shown_dialog();
		assertEquals( app.getString( R.string.translation_6 ), shadowOf( dialog ).getTitle().toString() );
		assertEquals( app.getString( R.string.translation_37 ) + " " + id_line, shadowOf( dialog ).getMessage().toString() );
	}

	@Test
	public void unreachableSignServerShowsFailure() throws Exception {
		state.checkInstallSituation( app );
		String id_line = android_id();
		int closed_port;
		// Binding to port 0 and then closing the socket gives a port that most likely has no
		// listener, so the proxy connection is refused.
		try ( ServerSocket socket = new ServerSocket( 0 ) ) {
			closed_port = socket.getLocalPort();
		}
		System.setProperty( "http.proxyHost", "127.0.0.1" );
		System.setProperty( "http.proxyPort", String.valueOf( closed_port ) );

		assertEquals( "http://x.example/a.zip", installState.get_file_signed_url( "http://x.example/a.zip" ) );
		// A connection failure makes sign return 1, and the message ends in " *1", the same value.
		assertEquals( app.getString( R.string.translation_38 ) + " " + id_line + " *1", shadowOf( shown_dialog() ).getMessage().toString() );
	}
}
