/*
 * Decides where the app's downloadable skin data lives and installs it there.
 * checkInstallSituation stores the Context, checks marker files and free space on external and
 * internal storage, and sets install_local, needs_install and the directory paths.
 * set_download_file_strings picks the archive name, marker name and URL from screen size and
 * resolution. attemptInstall unzips that archive and writes the markers that later checks look
 * for. State is split between static fields, read directly by other classes, and instance fields
 * on the single getInstance object, so checkInstallSituation must run before the rest.
 */
package com.evsavo.fmm2017;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class installState {
	private static final String APP_TAG = "FMMApp";
	/**
	 * Gates the verbose Log.i calls throughout; errors and key milestones are logged regardless of
	 * it.
	 */
	private static boolean display_debug = false;
	
	
	/**
	 * Static so other classes can read it through get_needs_install; set by checkInstallSituation
	 * and cleared only by a successful attemptInstall.
	 */
	static boolean needs_install			= false;
	private static String INSTALL_DIR			= "";
	/**
	 * Archive name chosen by set_download_file_strings; attemptInstall opens it inside the install
	 * directory, so the download must be saved there under exactly this name.
	 */
	static String download_file_string		= null;
	/**
	 * Name of the marker file recording which skin was installed; it starts as the HVGA-tier name,
	 * is replaced by set_download_file_strings, and also selects the picture-space threshold in
	 * is_truck_loads_free_space.
	 */
	static String skin_check_file_string 	= "sd_installed.txt";
	/**
	 * Written after an install while an update is in progress; its presence is what the
	 * is_app_installed_* methods test when asked for the update marker.
	 */
	static String UPDATE_MARKER_FILE_NAME 	= "fmm2017_update2.txt";
	/**
	 * Checked and created by the *_update_one_* helpers, which follow the same rules as the update
	 * marker ones.
	 */
	static String UPDATE_ONE_MARKER_FILE_NAME 	= "fmm2017_update1.txt";
	private static boolean needs_1080p_skin		= false;
	/**
	 * Both paths are filled by checkInstallSituation from the chosen storage and are null until
	 * then, so the skin-marker helpers built on them need that call first.
	 */
	static String install_dir_location;
	static String install_base_dir_location;
	/**
	 * Download URL paired with download_file_string by set_download_file_strings.
	 */
	static String file_url					= null;
	/**
	 * Captured by checkInstallSituation and used by every storage lookup, the URL signer and
	 * ErrorDialogRunnable; being static, it outlives any single call and is replaced on each
	 * checkInstallSituation.
	 */
	static Context this_context 			= null;

	private static installState instance = null;
	/**
	 * Gates the per-entry logging inside the unzip loop of attemptInstall.
	 */
	private boolean display_install_debug = false;
	/**
	 * True when checkInstallSituation found no volume above INSTALL_SPACE_REQUIRED_MB;
	 * needs_install is still true then, so callers must test this flag before calling
	 * attemptInstall.
	 */
	boolean unable_to_find_disk_space = false;
	/**
	 * Selects internal app storage (getFilesDir) when true and external app storage
	 * (getExternalFilesDir) when false for every path built afterwards.
	 */
	boolean install_local = false;
	/**
	 * Free megabytes must be strictly greater than this for is_ample_free_space to accept a
	 * volume.
	 */
	private final int INSTALL_SPACE_REQUIRED_MB = 110;
	/**
	 * Default megabytes required for a picture archive; is_truck_loads_free_space raises it for
	 * larger skins.
	 */
	private final int LOADSA_MB = 180;
	
	public boolean get_unpack_download_required() {
		return unpack_download_required;
	}
	
	public void set_unpack_download_required() {
		unpack_download_required = true;
	}
	
	public void clear_unpack_download_required() {
		unpack_download_required = false;
	}
	
	public boolean get_install_local() {
		return install_local;
	}
	
	public static boolean get_needs_install() {
		return needs_install;
	}
	
	public void clear_unable_to_find_disk_space() {
		unable_to_find_disk_space = false;
	}
	
	public boolean get_unable_to_find_disk_space() {
		return unable_to_find_disk_space;
	}
	
	public static String get_install_dir_string() {
		return installState.install_dir_location;
	}
	
	public static String get_install_base_dir_string() {
		return installState.install_base_dir_location;
	}
	
	/**
	 * Raised at the end of checkInstallSituation; lets repeat calls exit early when nothing is
	 * pending.
	 */
	private boolean setup = false;
	
	public boolean isSetup() {
		return setup;
	}
	
	public boolean was_install_completed() {
		return install_completed;
	}
	
	public boolean was_unable_to_install() {
		return unable_to_install;
	}
	
	public static String get_download_file_string() {
		return download_file_string;
	}
	
	public static String get_skin_check_file_string() {
		return skin_check_file_string;
	}
	
	public static String get_file_url() {
		return file_url;
	}
	
	
	/**
	 * Set only by a successful attemptInstall.
	 */
	private boolean install_completed  			= false;
	/**
	 * Set when unpacking throws; reset at the start of attemptInstall and when
	 * checkInstallSituation redoes its decision.
	 */
	private boolean unable_to_install  			= false;

	
	/**
	 * When true, attemptInstall unzips download_file_string; cleared after a successful install.
	 */
	private boolean unpack_download_required    = false;
	private boolean should_install_pics   		= false;
	/**
	 * Raised by checkInstallSituation when the chosen storage has room for the picture archive;
	 * nothing here ever lowers it again.
	 */
	private boolean is_room_to_install_pics   	= false;
	/**
	 * Raised by each successful attemptInstall so callers can react once, then lowered through
	 * clear_is_fresh_install.
	 */
	private boolean is_fresh_install  			= false;
	/**
	 * Guards every update-marker check and the writing of the update marker; while false, marker
	 * checks just log and report true.
	 */
	private boolean this_is_an_update			= false;
	/**
	 * checkInstallSituation keeps this mode only when it was already true on entry and an older
	 * install exists.
	 */
	private boolean needs_data_zip_install_only 			= false;
	
	
	
	public boolean get_should_install_pics() {
		return should_install_pics;
	}
	
	public void set_should_install_pics() {
		should_install_pics = true;
	}
	
	public void clear_should_install_pics() {
		should_install_pics = false;
	}
	
	public boolean get_is_room_to_install_pics() {
		return is_room_to_install_pics;
	}

	
	
	public boolean get_only_install_data_zip_for_update() {
		return needs_data_zip_install_only;
	}
	
	public boolean get_is_fresh_install() {
		return is_fresh_install;
	}
	
	public void clear_is_fresh_install() {
		is_fresh_install = false;
	}
	
	
	/**
	 * AlertDialog must be shown on the main thread, so the dialog is posted to the main looper;
	 * this lets the method be called from a background download or install thread.
	 */
	public static void display_critical_error(String title, String message) {
		new Handler( Looper.getMainLooper() ).post( new ErrorDialogRunnable( title, message ) );
	}
	
	
	/**
	 * Sign a URL through the license server to be able to download a specific file
	 * 
	 * @param url	Unsigned download URL
	 */
	public static String get_file_signed_url(String url) {
		// The signer works on an array, so the single URL is wrapped; element 0 is returned
		// afterwards, which is still the unsigned URL when check_license is false.
		String[] download_urls = new String[ 1 ];
		int status = 0;
		download_urls[ 0 ] = url;
		
		if ( FMGlobals.check_license == true ) {
			// sign returns a status code that selects which error, if any, is shown below.
			PresignedUrl url_transform = new PresignedUrl(this_context, "http://license.example/sign.php" );
			status = url_transform.sign( download_urls );
	        
	        // The device's ANDROID_ID is formatted into translation 39 and appended to either
	        // error message.
	        String android_id = Settings.Secure.getString(this_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		    
		    if ( installState.display_debug == true ) {
		    	Log.i(APP_TAG, "URL sign server returned code " + status );
		    	Log.i(APP_TAG, "URLs: " + download_urls.toString() );
		    }
		    
		    // Status 3 gets translation 37; any other non-zero status gets translation 38 plus the
		    // code after an asterisk, e.g. status 5 ends the text with " *5". The URL is returned
		    // in every case, error or not.
		    if ( status == 3 ) {
		    	String title_string = Language.get_instance().get_translation( 6 );
				String message_string = Language.get_instance().get_translation( 37 );
				String android_id_message = String.format( Language.get_instance().get_translation( 39 ), android_id );
				display_critical_error( title_string, message_string + " " + android_id_message );		    	
		    } else if ( status != 0 ) {
		    	String title_string = Language.get_instance().get_translation( 6 );
				String message_string = Language.get_instance().get_translation( 38 );
				String android_id_message = String.format( Language.get_instance().get_translation( 39 ), android_id );
				display_critical_error( title_string, message_string + " " + android_id_message + " *" + status );
		    }
		}
	
		return download_urls[ 0 ];
	}

	
	private installState() { 
	}
	
	/**
	 * synchronized so concurrent first calls cannot create two instances; most state is static and
	 * shared no matter which instance reads it.
	 */
	public static synchronized installState getInstance( ) {
        if ( instance == null ) {
        	instance = new installState( );
        }
        return instance;
    }
	
	
	/**
	 * Preference order is existing external install, existing internal install, new external
	 * install with ample space, new internal install with ample space; with no mounted external
	 * storage only internal storage is considered. When neither has room,
	 * unable_to_find_disk_space is raised while needs_install stays true.
	 */
	public void checkInstallSituation( Context context ) {
		// Stored before the early exit, so every call refreshes the Context even when the earlier
		// decision is reused.
		this_context = context;
		installState.INSTALL_DIR = "/" + context.getPackageName();
		
		// A completed setup is reused unless the last attempt failed or an install is still
		// pending; then the whole decision is redone with unable_to_install cleared.
		if ( isSetup() == true ) {
			if ( ( unable_to_install == false ) && ( needs_install == false ) ) {
				if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() - already initialised, early exit" );
				return;
			} else {
				unable_to_install = false;
			}
		}
		
		
		if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() called" );
	
		
		if ( is_external_storage() == true ) {
			if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() - Not installed on internal card - external storage present" );
			// An existing install is recognised by the .nomedia marker in the external files
			// directory.
			if ( is_app_installed_externally(false) == true ) {
				// Already Have Files Installed Externally
				if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() - External Storage Found (already present)" );
				// Without an update, or with the update marker already present, the existing files
				// are used as they are.
				if ( ( this_is_an_update == false ) || ( is_app_installed_externally(true) == true ) ) {
					// All is well, already installed or an update on the external storage
					install_local 				= false;
					needs_install 				= false;
					unable_to_find_disk_space 	= false;	
					needs_data_zip_install_only = false;
				} else {
					// Check if same data.zip was already installed
					if ( ( is_app_installed_externally(false) == true ) && ( needs_data_zip_install_only == true ) ) {
						install_local = false;
						needs_install = true;	
						needs_data_zip_install_only = true;
						unable_to_find_disk_space 	= false;
					} else {
						install_local 				= false;
						needs_install 				= true;
						unable_to_find_disk_space 	= false;	
						needs_data_zip_install_only = false;
					}
				}
				
			} else {
				
				if ( is_app_installed_internally(false) == true ) {
					// Already Have Files Installed Internally
					if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() - Using Internal Storage (already present)" );
					if ( ( this_is_an_update == false )  || ( is_app_installed_internally(true) == true ) ) {
						// All is well, already installed or an update on the internal storage
						needs_install 				= false;
						install_local 				= true;
						unable_to_find_disk_space 	= false;	
						needs_data_zip_install_only = false;
					} else {
						
						// Check if same data.zip was already installed
						if ( ( is_app_installed_internally(false) == true ) && ( needs_data_zip_install_only == true ) ) {
							install_local = false;
							needs_install = true;	
							needs_data_zip_install_only = true;
							unable_to_find_disk_space 	= false;
						} else {
							needs_install = true;
							install_local = true;
							unable_to_find_disk_space 	= false;
							needs_data_zip_install_only = false;
						}
					}
					
				} else {

					// Nothing installed yet: external storage is tried first, then internal, each
					// needing more than 110 MB free.
					if ( is_ample_free_space(false) == true ) {
						if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() - Using External Storage (ample space)" );
						needs_install 			    = true;
						install_local 				= false;
						needs_data_zip_install_only = false;
						unable_to_find_disk_space 	= false;	
					} else {
						
						if ( is_ample_free_space(true) == true ) {
							if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() - Using Internal Storage (ample space)" );
							needs_install 				= true;
							install_local 				= true;
							needs_data_zip_install_only = false;
							unable_to_find_disk_space 	= false;	
							
						} else {
							if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() - Big Problems, no free space anywhere?" );
							// No volume has room: install_local stays false, so the paths below
							// point at external storage and callers must check
							// unable_to_find_disk_space.
							unable_to_find_disk_space 	= true;
							needs_install 				= true;
							needs_data_zip_install_only = false;
							install_local 				= false;
						}						
					}					
				}				
			}				
		} else {
			// Without mounted external storage only internal storage is examined, and
			// needs_data_zip_install_only keeps whatever value it had.
			if ( is_app_installed_internally(false) == true ) {
				// Already Have Files Installed Internally
				if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() - Using Internal Storage (already present)" );
				if ( ( this_is_an_update == false )  || ( is_app_installed_internally(true) == true ) ) {
					// All is well, already installed or an update on the internal storage
					needs_install 				= false;
					install_local 				= true;
					unable_to_find_disk_space 	= false;				
				} else {
					needs_install 				= true;
					install_local 				= true;
					unable_to_find_disk_space 	= false;
				}
				
			} else {

				if ( is_ample_free_space(true) == true ) {
					if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() - Using Internal Storage" );
					needs_install 				= true;
					install_local 				= true;
					unable_to_find_disk_space 	= false;
					
				} else {
					if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::checkInstallSituation() - Big Problems, no disk at all ... how did the app boot?" );
					unable_to_find_disk_space 	= true;
					needs_install 				= true;
					install_local 				= true;
				}						
			}					
		}			

		// LoadsA Space for pics installation ?
		if ( is_truck_loads_free_space(get_install_local()) == true ) {
			is_room_to_install_pics = true;
		}

		
		File root_install_storage_folder;
		File root_storage_folder; 

		if ( get_install_local() == true ) {
			// java.io.File drops the trailing separator, so both folders resolve to the same
			// absolute path.
			root_install_storage_folder = new File( context.getFilesDir() + "/" );
			root_storage_folder = context.getFilesDir();
		} else {
			root_install_storage_folder = new File( context.getExternalFilesDir( null ) + "/" );
			root_storage_folder = context.getExternalFilesDir( null );
		}
        
		installState.install_dir_location = root_storage_folder.getAbsolutePath();
		installState.install_base_dir_location = root_install_storage_folder.getAbsolutePath();
	          
		// Raised only after the paths are stored, so a later early exit never leaves them unset.
		setup = true;
		Log.i(APP_TAG, "installState::checkInstallSituation() - install dir location: " + installState.install_dir_location );
		Log.i(APP_TAG, "installState::checkInstallSituation() - install base dir location: " + installState.install_base_dir_location );
	}
	
	
	/**
	 * True only when primary external storage is mounted read-write; a read-only mount counts as
	 * absent.
	 */
	public boolean is_external_storage() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);		
	}
	
	
    /**
     * An existing external install needs the external files directory to exist and hold .nomedia,
     * plus the update marker when check_for_update_marker is set. Asking for the marker while
     * this_is_an_update is false only logs and returns true without touching the disk.
     */
    public boolean is_app_installed_externally( boolean check_for_update_marker ) {
		boolean result = true;
		
		File root_storage_folder = new File( this_context.getExternalFilesDir( null ) + "/" );
		
		if ( ( this_is_an_update == false ) && ( check_for_update_marker == true ) ) {
			Log.i(APP_TAG, "installState::is_app_installed_externally() - Checking for update marker when not an update" );
		} else {
		    // Does the root storage directory exist ?
			if ( root_storage_folder.exists() && root_storage_folder.isDirectory() ) {
				if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::is_app_installed_externally() - Root directory present on External SD Card, " + root_storage_folder.toString() );
				if ( check_for_update_marker == true ) {
		    		// This branch runs only while an update is in progress, so
		    		// check_for_update_marker_file performs a real file test here.
		    		if ( check_for_update_marker_file( root_storage_folder ) == false ) {	    			
						if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::is_app_installed_externally() - Update not installed on External SD Card, " + root_storage_folder.toString() );
						return false; // Not yet installed update files here
		    		}				
				}
				if ( check_for_no_media_marker_file( root_storage_folder ) == true ) {
					if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::is_app_installed_externally() - Files already installed on External SD Card, " + root_storage_folder.toString() );
					return true;
				} else {
					return false;						
				}				
			} else {
				result = false;
			}
		}
		
		return result;
	}

	
	
	/**
	 * Same test as is_app_installed_externally, applied to the internal files directory.
	 */
	public boolean is_app_installed_internally( boolean check_for_update_marker ) {
		boolean result = true;
		
		File root_storage_folder = new File( this_context.getFilesDir() + "/" );
		
		if ( ( this_is_an_update == false ) && ( check_for_update_marker == true ) ) {
			Log.i(APP_TAG, "installState::is_app_installed_internally() - Checking for update marker when not an update" );
		} else {
		    // Does the root storage directory exist ?
			if ( root_storage_folder.exists() && root_storage_folder.isDirectory() ) {
				if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::is_app_installed_internally() - Root directory found on Internal SD Card, " + root_storage_folder.toString() );
				if ( check_for_update_marker == true ) {
		    		if ( check_for_update_marker_file( root_storage_folder ) == false ) {	    			
						if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::is_app_installed_internally() - Update not installed on Internal SD Card, " + root_storage_folder.toString() );
						return false; // Not yet installed update files here
		    		}				
				}
				if ( check_for_no_media_marker_file( root_storage_folder ) == true ) {
					if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::is_app_installed_internally() - Files already installed on Internal SD Card, " + root_storage_folder.toString() );
					return true;
				} else {
					return false;						
				}				
			} else {
				result = false;
			}
		}
		
		return result;
	}


    /**
     * True when the volume has more free space than the picture archive needs: 540 MB for the
     * retina, 1080p and iPad skins, 260 MB for WVGA, otherwise LOADSA_MB. Any exception, such as a
     * null external files directory, yields false.
     */
    public boolean is_truck_loads_free_space(boolean internal_sd_card) {
		boolean result = false;
		
		try {
			long mb_available = 0;
			if ( internal_sd_card == true ) {
		        StatFs stat = new StatFs( this_context.getFilesDir().getPath() );
		        stat.restat(this_context.getFilesDir().getPath());
		        // Casting to long before multiplying avoids int overflow, since 4096-byte blocks
		        // times 1,000,000 free blocks exceeds int range; integer division floors, so 4096
		        // × 50,000 = 204,800,000 bytes gives 195 MB.
		        mb_available = (long)stat.getBlockSize()*(long)stat.getAvailableBlocks()/(1024*1024);
		        
		        Log.i(APP_TAG, "installState::is_truck_loads_free_space() - Internal Space: " + mb_available + "Mb");
			} else {
   		        StatFs stat = new StatFs( this_context.getExternalFilesDir( null ).getPath() );
   		        stat.restat(this_context.getExternalFilesDir( null ).getAbsolutePath());
		        mb_available = (long)stat.getBlockSize()*(long)stat.getAvailableBlocks()/(1024*1024);

		        Log.i(APP_TAG, "installState::is_truck_loads_free_space() - External Space: " + mb_available + "Mb");
			}
			
			long required_pic_install_space = LOADSA_MB;
			// A null or empty marker name keeps the default 180 MB threshold.
			if ( ( installState.skin_check_file_string != null ) && ( installState.skin_check_file_string.length() != 0 ) ) {
				if ( ( installState.skin_check_file_string.equals("retina_installed.txt") == true ) || ( installState.skin_check_file_string.equals("1080p_installed.txt") == true ) || ( installState.skin_check_file_string.equals("ipad_installed.txt") == true )) 
				{
					required_pic_install_space = 540;
				} else if ( installState.skin_check_file_string.equals("wvga_installed.txt") == true )
				{
					required_pic_install_space = 260;
				} 
			}
			
			// Strictly greater: with 195 MB free the default 180 passes but the 540 needed by a
			// retina skin fails.
			if ( mb_available > required_pic_install_space ) {
				result = true;
			}
			
		} catch ( Exception e ) {
			Log.e(APP_TAG, "installState::is_truck_loads_free_space() - " + e.toString());
	        e.printStackTrace();
		}
		
		return result;
	}
	
	
    /**
     * Same free-space measurement as is_truck_loads_free_space against the fixed
     * INSTALL_SPACE_REQUIRED_MB; exactly 110 MB free returns false, and any exception also returns
     * false.
     */
    public boolean is_ample_free_space(boolean internal_sd_card) {
		boolean result = false;
		
		try {
			long mb_available = 0;
			if ( internal_sd_card == true ) {
		        StatFs stat = new StatFs( this_context.getFilesDir().getPath() );
		        stat.restat(this_context.getFilesDir().getPath());
		        mb_available = (long)stat.getBlockSize()*(long)stat.getAvailableBlocks()/(1024*1024);
		        		        
		        Log.i(APP_TAG, "installState::is_ample_free_space() - Internal Space: " + mb_available + "Mb");
			} else {
   		        StatFs stat = new StatFs( this_context.getExternalFilesDir( null ).getPath() );
   		        stat.restat(this_context.getExternalFilesDir( null ).getAbsolutePath());
		        mb_available = (long)stat.getBlockSize()*(long)stat.getAvailableBlocks()/(1024*1024);
		        
		        Log.i(APP_TAG, "installState::is_ample_free_space() - External Space: " + mb_available + "Mb");
			}
			
			if ( mb_available > INSTALL_SPACE_REQUIRED_MB ) {
				result = true;
			}

		} catch (Exception e) {
			Log.e(APP_TAG, "checkFreeSpace :" + e.toString());
	        e.printStackTrace();
		}
		
		return result;
	}

	
    /**
     * Like check_for_update_marker_file but for the first update marker; it reports true without
     * looking when no update is in progress.
     */
    public boolean check_for_update_one_marker_file( File base_directory ) {
		boolean result = true;
		
		if ( this_is_an_update == false ) {
			Log.i(APP_TAG, "installState::check_for_update_one_marker_file() - Checking for update marker when not an update" );
		} else {
			String newFileName = base_directory + "/" + UPDATE_ONE_MARKER_FILE_NAME;

		    File update_marker_file = new File(newFileName);

		    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::check_for_update_one_marker_file() - Location: " + newFileName );

		    if (update_marker_file.exists()) {
				if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::check_for_update_one_marker_file() - File already exists, " + newFileName );
			} else {
				Log.i(APP_TAG, "installState::check_for_update_one_marker_file() - File not present, " + newFileName );
				result = false;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Writes the update marker in the current install directory if missing; creation errors are
	 * swallowed, so during an update a missing marker makes the next checkInstallSituation ask for
	 * another install.
	 */
	private void create_update_marker_file( ) {
	    String newFileName;
	    File update_marker_file;

	    if ( get_install_local() == true ) {
	    	newFileName = this_context.getFilesDir() + "/"+ UPDATE_MARKER_FILE_NAME;
			update_marker_file = new File(newFileName);
		    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_update_marker_file() - Internal SD: " + newFileName );
	    } else {
	    	newFileName = this_context.getExternalFilesDir( null ) + "/"+ UPDATE_MARKER_FILE_NAME;
			update_marker_file = new File(newFileName);
		    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_update_marker_file() - External SD: " + newFileName );
	    }

	    if (update_marker_file.exists()) {
			if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_update_marker_file() - File already exists" + newFileName );
		} else {

		    try {
		    	update_marker_file.createNewFile();
			    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_update_marker_file() - File Created" + newFileName );
		    } catch (IOException e) {
		    	if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_update_marker_file() - File Creation Error" + newFileName );
		    }
		}    
	}
	
	
	/**
	 * Same as create_update_marker_file, for UPDATE_ONE_MARKER_FILE_NAME.
	 */
	private void create_update_one_marker_file( ) {
	    String newFileName;
	    File update_marker_file;

	    if ( get_install_local() == true ) {
	    	newFileName = this_context.getFilesDir() + "/" + UPDATE_ONE_MARKER_FILE_NAME;
			update_marker_file = new File(newFileName);
		    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_update_one_marker_file() - Internal SD: " + newFileName );
	    } else {
	    	newFileName = this_context.getExternalFilesDir( null ) + "/" + UPDATE_ONE_MARKER_FILE_NAME;
			update_marker_file = new File(newFileName);
		    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_update_one_marker_file() - External SD: " + newFileName );
	    }

	    if (update_marker_file.exists()) {
			if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_update_one_marker_file() - File already exists" + newFileName );
		} else {

		    try {
		    	update_marker_file.createNewFile();
			    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_update_one_marker_file() - File Created" + newFileName );
		    } catch (IOException e) {
		    	if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_update_one_marker_file() - File Creation Error" + newFileName );
		    }
		}    
	}
	
	
	/**
	 * Presence test for UPDATE_MARKER_FILE_NAME under base_directory, used by both
	 * is_app_installed_* methods; outside an update it reports true.
	 */
	public boolean check_for_update_marker_file( File base_directory ) {
		boolean result = true;
		
		if ( this_is_an_update == false ) {
			Log.i(APP_TAG, "installState::check_for_update_marker_file() - Checking for update marker when not an update" );
		} else {
			String newFileName = base_directory + "/" + UPDATE_MARKER_FILE_NAME;

		    File update_marker_file = new File(newFileName);

		    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::check_for_update_marker_file() - Location: " + newFileName );

		    if (update_marker_file.exists()) {
				if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::check_for_update_marker_file() - File already exists, " + newFileName );
			} else {
				Log.i(APP_TAG, "installState::check_for_update_marker_file() - File not present, " + newFileName );
				result = false;
			}
		}
		
		return result;
	}
	
	
	/**
	 * .nomedia doubles as the installed marker: attemptInstall writes it only on success, after
	 * unpacking and the skin marker.
	 */
	public boolean check_for_no_media_marker_file( File base_directory ) {
		boolean result;

		String newFileName = base_directory + "/.nomedia";

	    File no_media_marker_file = new File(newFileName);

	    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - Location: " + newFileName );

	    if (no_media_marker_file.exists()) {
			if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - File already exists, " + newFileName );
			result = true;
		} else {
			Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - File not present, " + newFileName );
			result = false;
		}
		
		return result;
	}

	
	/**
	 * Overload that picks the directory from install_local instead of taking it as an argument.
	 */
	public boolean check_for_no_media_marker_file() {
		boolean result;
	    String newFileName;
	    File no_media_marker_file;

	    if ( get_install_local() == true ) {
	    	newFileName = this_context.getFilesDir() + "/.nomedia";
			no_media_marker_file = new File(newFileName);
		    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - Internal SD: " + newFileName );
	    } else {
	    	newFileName = this_context.getExternalFilesDir( null ) + "/.nomedia";
			no_media_marker_file = new File(newFileName);
		    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - External SD: " + newFileName );
	    }

	    if (no_media_marker_file.exists()) {
			if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - File already exists, " + newFileName );
			result = true;
		} else {
			Log.i(APP_TAG, "installState::check_for_no_media_marker_file() - File not present, " + newFileName );
			result = false;
		}  
		
		return result;
	}

	
	/**
	 * createNewFile errors are swallowed and logged only when debugging, so a failed write shows
	 * up later as a missing install.
	 */
	private void create_no_media_marker_file( ) {
	    String newFileName;
	    File no_media_marker_file;

	    if ( get_install_local() == true ) {
	    	newFileName = this_context.getFilesDir() + "/.nomedia";
			no_media_marker_file = new File(newFileName);
		    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_no_media_marker_file() - Internal SD: " + newFileName );
	    } else {
	    	newFileName = this_context.getExternalFilesDir( null ) + "/.nomedia";
			no_media_marker_file = new File(newFileName);
		    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_no_media_marker_file() - External SD: " + newFileName );
	    }

	    if (no_media_marker_file.exists()) {
			if ( installState.display_debug == true ) Log.i(APP_TAG, "create_no_media_marker_file() - File already exists" + newFileName );
		} else {

		    try {
		    	no_media_marker_file.createNewFile();
			    if ( installState.display_debug == true ) Log.i(APP_TAG, "create_no_media_marker_file() - File Created" + newFileName );
		    } catch (IOException e) {
		    	if ( installState.display_debug == true ) Log.i(APP_TAG, "create_no_media_marker_file() - File Creation Error" + newFileName );
		    }
		}    
	}
	
	
	/**
	 * Copies src to dst in 1 KB chunks, overwriting dst; try-with-resources closes both streams
	 * even when a read or write throws, and the IOException reaches the caller.
	 */
	public void copyFile(String src_name, String dst_name) throws IOException{
        File src = new File(src_name);
        File dst = new File(dst_name);
        
        try ( InputStream in = new FileInputStream(src);
              OutputStream out = new FileOutputStream(dst) ) {
        
        byte[] buf = new byte[1024];  
        int len;  
        while ((len = in.read(buf)) > 0) {  
               out.write(buf, 0, len);  
        }  
        }
	}

	
	/**
	 * Recursively deletes everything inside the directory named by uri while keeping that top
	 * directory itself; uri must name an existing, listable directory.
	 */
	public void trashDirectory(String uri){
        File currentFile = new File(uri);          
        File[] files = currentFile.listFiles();  
        for (int i = 0; i < files.length; i++) {  
               if(files[i].isDirectory()){  
                      trashDirectory(files[i].toString());  
               }  
               // Deleting only after the recursive call matters because File.delete fails on a
               // non-empty directory.
               files[i].delete();
        }
    }  
	
	
	/**
	 * Optionally unzips the downloaded archive, then on success writes the skin marker, .nomedia
	 * and, during an update, the update marker, and updates the state flags. Returns false only
	 * when unpacking threw an IOException; without unpack_download_required it succeeds without
	 * opening any archive.
	 */
	public boolean attemptInstall(){
		boolean result = true;
		
		// Reset so a previous failure does not carry into this attempt.
		unable_to_install = false;

		if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::attemptInstall() - Started" );
		
		// Determine install location
		String install_location;
		if ( get_install_local() == true ) {
        	install_location = this_context.getFilesDir() + "/";
		} else {
        	install_location = this_context.getExternalFilesDir( null ) + "/";
		}

		// Make installation directory
        File file = new File (install_location);
        // mkdirs also creates missing parents; its result is unchecked, so a failure surfaces
        // later as an IOException when files are opened.
        if(!file.exists())
        	file.mkdirs();
        
        if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::attemptInstall() - Install Location: " + install_location );
        

        // Unpack the downloaded skin package
        if ( get_unpack_download_required() ) {
        	ZipInputStream inputStream = null;
        	
			try {
				
				if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::attemptInstall() - Unpacking downloaded data" );

		        // The archive is expected at install_location under download_file_string; the
		        // doubled separator left by the trailing slash does not change the path File
		        // resolves.
		        String stream_file_name = install_location + "/" + download_file_string;

		       	
		        File downloaded_file = new File( stream_file_name );

		        FileInputStream file_input_stream = new FileInputStream( downloaded_file );
		        
		        inputStream = new ZipInputStream( file_input_stream );	            
	            
	            // The canonical form resolves '..' and symbolic links, so each entry's path can be
	            // compared against it below.
	            String installCanonicalPath = new File( install_location ).getCanonicalPath();

	            // An 'installed' subdirectory is created, but entries are extracted relative to
	            // install_location itself.
	            String rootDirectoryFileName = install_location + File.separator + "installed";
	            File rootDir = new File(rootDirectoryFileName);
	            if (!rootDir.exists())
	            	rootDir.mkdirs();

	            ZipEntry ze = inputStream.getNextEntry();
	            	

            	while ( ze != null) {
            		// Any entry whose name contains .DS_Store is skipped without extraction.
            		if ( ( ze.getName().contains( ".DS_Store" )) ) {
        	            inputStream.closeEntry();
        	            
        	            if ( display_install_debug ) {
        					Log.i(APP_TAG, "installState::attemptInstall() - Skipping problematic .DS_Store files ..." );
        	            }
            		} else {	            		

            			if ( display_install_debug ) {
            				Log.i(APP_TAG,"installState::attemptInstall() - Extracting: "
            						+ ze.getName() + "...");
            			}
            			String innerFileName = install_location + File.separator + ze.getName();
            			File innerFile = new File(innerFileName);

            			String innerCanonicalPath = innerFile.getCanonicalPath();
            			// Entries must resolve to install_location or below it; an entry named
            			// '../x' canonicalises to the parent directory, fails both tests and
            			// aborts the whole unpack with unable_to_install set. Appending the
            			// separator stops a sibling such as 'files2' passing a prefix test against
            			// 'files'.
            			if ( !innerCanonicalPath.equals( installCanonicalPath ) && !innerCanonicalPath.startsWith( installCanonicalPath + File.separator ) ) {
            				throw new IOException( "Zip entry outside install location: " + ze.getName() );
            			}

            			// Parents are created first because a zip need not list directory entries
            			// before the files inside them.
            			if ( !innerFile.getParentFile().exists() ) {
            				if ( display_install_debug ) {
            					Log.i(APP_TAG, "installState::attemptInstall() - Making parent directories" );
            				}
            				innerFile.getParentFile().mkdirs();
            			}

            			// Existing directories are left in place; existing files are deleted so
            			// the new content replaces them.
            			if (innerFile.exists()) {
            				if (ze.isDirectory()) {
            					if ( display_install_debug ) {
            						Log.i(APP_TAG, "installState::attemptInstall() - Directory already exists, not a crime in itself, skipping");
            					}

            					// Move on to the next entry
            					ze = inputStream.getNextEntry();
            					continue;
            				} else {
            					if ( display_install_debug ) {
            						Log.i(APP_TAG, "installState::attemptInstall() - Deleting existing instance of file");
            					}
            					innerFile.delete();
            				}
            			}

            			if (!ze.isDirectory()) {
            				FileOutputStream outputStream = new FileOutputStream( innerFileName );
            				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 2048);

            				byte[] data = new byte[2048];

            				try {
            				while (true) {
            					// ZipInputStream.read returns only the current entry's bytes and
            					// -1 at its end, so this loop copies exactly one file.
            					int count = inputStream.read(data, 0, 2048);
            					if (count == -1)
            						break;
            					bufferedOutputStream.write(data, 0, count);
            				}

            				bufferedOutputStream.flush();
            				} finally {
            				// Closing the buffered stream also closes the underlying
            				// FileOutputStream, even when a write throws.
            				bufferedOutputStream.close();
            				}

            			} else {
            				// Each extracted directory gets its own .nomedia marker.
            				innerFile.mkdirs();

            				String markerFileName = innerFileName + "/" + ".nomedia";
            				File no_media_marker_file = new File(markerFileName);
            				if (!no_media_marker_file.exists()) {
            					no_media_marker_file.createNewFile();
            				} 

            			}

            			if ( display_install_debug ) {
            				Log.i(APP_TAG, "installState::attemptInstall() - Completed" );
            			}

            			inputStream.closeEntry();

            		}
            		ze = inputStream.getNextEntry();
	            }
	            
	            // Closed again in finally; closing a ZipInputStream twice is allowed.
	            inputStream.close();
                        
				Log.i(APP_TAG, "installState::attemptInstall() - Skin data downloaded and installed completely" );
				
			} catch (IOException e) {
				Log.i(APP_TAG,"installState::attemptInstall() - Exception occured: " + e.getMessage());
				// Any IOException, including a rejected entry path or a missing archive, abandons
				// the remaining entries, and files already written stay on disk.
				unable_to_install = true;
			} finally {
				if ( inputStream != null ) try { inputStream.close(); } catch ( IOException e ) { }
			}
        }
        

        
        // Markers are written only after a successful unpack, so a partial install is not mistaken
        // for a complete one; the order is skin marker, .nomedia, then update marker.
        if ( unable_to_install != true) {  
    		create_skin_check_file();
    		create_no_media_marker_file();
    		if ( this_is_an_update == true ) {
    			create_update_marker_file( );
    		}
    		install_completed = true;
    		needs_install = false;
    		unpack_download_required = false;
    		is_fresh_install = true;
    		PISDLIB.PISDSetFreshInstall();
    		Log.i(APP_TAG, "installState::attemptInstall() - All is well, returning true" );
    	} else {
    		Log.i(APP_TAG, "installState::attemptInstall() - Unable to install, skin download failed returning false" );
    		result = false;
    	}
			
	    
		return result;
	}
	
	
	/**
	 * Uses the current skin_check_file_string, so it answers for whichever skin
	 * set_download_file_strings last chose, under the directory from checkInstallSituation.
	 */
	public boolean is_skin_already_installed() {
		boolean result = true;
		
		String full_skin_check_file_string = install_dir_location + "/" + skin_check_file_string; 
		File skin_check_file = new File(full_skin_check_file_string);
		
		if (skin_check_file.exists()) {
			Log.i(APP_TAG, "installState::is_skin_already_installed() - Skin already installed: " + full_skin_check_file_string );
		} else {
			Log.i(APP_TAG, "installState::is_skin_already_installed() - Skin not installed: " + full_skin_check_file_string );
			result = false;
		}
		
		return result;
	}
	
	
	/**
     * Create check file so we know skin has been installed to the device.
     */
	public void create_skin_check_file( ) {
       	// The path depends on install_dir_location from checkInstallSituation rather than on
       	// install_local directly.
       	File skin_check_file = new File(install_dir_location + "/" +skin_check_file_string);
        if( skin_check_file.exists() )	 // check if the file exists
        	{
        	if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_skin_check_file() - File already exists (" + skin_check_file_string + ")" );
        	}
        else
            {
                try
                	{
                    skin_check_file.createNewFile();		// if the file does not exist, try to create it
                    if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_skin_check_file() - File Created (" + skin_check_file_string + ")" );
                	}
                catch (IOException e)
                	{
                		if ( installState.display_debug == true ) Log.i(APP_TAG, "installState::create_skin_check_file() - File Creation Error unable to create " + skin_check_file_string );
                	}
            }
	}

	
	
	/**
	 * Looks at Display Resolution and Screen Size to decide the right skin to to download/install
	 */
	public static boolean set_download_file_strings( int width, int height, boolean should_install_pics ) {
		// Returns false and changes nothing when the current skin marker already exists; otherwise
		// fills skin_check_file_string, download_file_string and file_url and returns true. The
		// first matching rule wins: forced or iPad-shaped resolution, then 1080p on screens of 6.5
		// inches or more, then retina, WVGA, and HVGA for everything smaller.
		boolean result = true;
		
		boolean enable_1080p = true;
		
		// Tests the marker name held before this call, the default on first use, so an installed
		// earlier choice blocks a new one.
		File skin_check_file = new File(installState.install_dir_location + "/" + installState.skin_check_file_string); 
		
		if ( skin_check_file.exists() ) {
			result =  false;
		} else {
			
			// Calculate physical screen size
			double screen_inches = 4.0;
			// Any failure keeps the 4.0 inch default, which disables 1080p.
			try {
			    DisplayMetrics display_metrics = this_context.getResources().getDisplayMetrics();

			    // Diagonal in inches from pixels divided by dpi on each axis; e.g. 1920x1080 at
			    // 440 dpi gives about 4.36 and 2.45 inches, a diagonal of about 5.0.
			    double x = Math.pow(display_metrics.widthPixels / display_metrics.xdpi, 2);
			    double y = Math.pow(display_metrics.heightPixels / display_metrics.ydpi, 2);
			    
			    // compute the physical screen size
			    screen_inches = Math.sqrt(x + y);

			    Log.i(APP_TAG, "installState::set_download_file_strings() - Screen inches : " + screen_inches);
				
			    // Rounded to one decimal before the threshold test: 6.46 becomes 6.5 and enables
			    // 1080p, 6.44 becomes 6.4 and does not.
			    screen_inches = ( Math.round(screen_inches * 10) / 10.0d ); 
			    
			} catch ( Exception e ) {
			}
			
			if ( screen_inches < 6.5 ) {
				enable_1080p = false;
			}

			
			// Use the iPad skin for multiples of 1024x768 or on forced devices
			boolean force_ipad = false;
			boolean use_ipad = false;
	        
			// Both sides must be exact multiples of 1024 and 768 in either orientation; 2048x1536
			// and 1536x2048 match, 1920x1200 does not. A 0x0 size also passes the modulo test,
			// which is why sizes are checked below.
			if ( ( ( width % 1024 == 0 ) && ( height % 768 == 0 ) ) || ( ( height % 1024 == 0 ) && ( width % 768 == 0 ) ) ) {
	        	use_ipad = true;				
	        }
	        
	        if ( installState.should_force_ipad_skin() == true ) {
	        	force_ipad = true;
	        }
		
	        // Unless forced, width must be at least 1024, so a portrait 768x1024 screen passes the
	        // shape test yet falls through to the HVGA tier.
	        if ( ( force_ipad == true ) || ( ( use_ipad == true ) && ( width >= 1024 ) && ( height >= 768 ) ) ) {
	    		installState.skin_check_file_string = new String("ipad_installed.txt");
	    		
				if ( should_install_pics == true ) {
		    		installState.download_file_string  = new String("ipad_pics.zip");
		    		installState.file_url = new String( "https://downloads.example/fmm2017/800/ipad_data/ipad_pics/ipad_pics.zip" ); 

		    	} else {
		    		installState.download_file_string  = new String("ipad.zip");
					installState.file_url = new String( "https://downloads.example/fmm2017/800/ipad_data/ipad/ipad.zip" ); 
		    	}				

	        } else if ( ( enable_1080p == true ) && ( width >= 1920 ) && ( height >= 1080 ) ) {
	    		// Sizes are compared in landscape order, so a portrait 1080x1920 report skips this
	    		// rule and gets the retina skin.
	    		installState.skin_check_file_string = new String("1080p_installed.txt");
	    		installState.needs_1080p_skin = true;
	    		
				if ( should_install_pics == true ) {
		    		installState.download_file_string  = new String("1080p_pics.zip");
		    		installState.file_url = new String( "https://downloads.example/fmm2017/800/1080p_data/1080p_pics/1080p_pics.zip" ); 

		    	} else {
		    		installState.download_file_string  = new String("1080p.zip");
					installState.file_url = new String( "https://downloads.example/fmm2017/800/1080p_data/1080p/1080p.zip" ); 
		    	}
	        	
        	} else if ( ( width >= 960 ) && ( height >= 640 ) ) {
	        	// Also catches screens of at least 1920x1080 whose diagonal kept 1080p disabled.
	        	installState.skin_check_file_string = new String("retina_installed.txt");
	        	
				if ( should_install_pics == true ) {
					installState.download_file_string  = new String("retina_pics.zip");
	        		installState.file_url = new String( "https://downloads.example/fmm2017/800/retina_data/retina_pics/retina_pics.zip" ); 
				} else {
					installState.download_file_string  = new String("retina.zip");
	        		installState.file_url = new String( "https://downloads.example/fmm2017/800/retina_data/retina/retina.zip" ); 
				}	

        	} else if ( ( width >= 800 ) && ( height >= 480 ) ) {
	        	installState.skin_check_file_string = new String("wvga_installed.txt");

				if ( should_install_pics == true ) {
					installState.download_file_string  = new String("wvga_pics.zip");
	        		installState.file_url = new String( "https://downloads.example/fmm2017/800/wvga_data/wvga_pics/wvga_pics.zip" ); 
					
				} else {
					installState.download_file_string  = new String("wvga.zip");
					installState.file_url = new String( "https://downloads.example/fmm2017/800/wvga_data/wvga/wvga.zip" );					
				}	

        	} else if ( ( width >= 480 ) && ( height >= 320 ) ) {
	        	// This tier uses the hvga archives with the sd_installed.txt marker, the same name
	        	// as the field's default.
	        	installState.skin_check_file_string = new String("sd_installed.txt");

				if ( should_install_pics == true ) {
					installState.download_file_string  = new String("hvga_pics.zip");
	        		installState.file_url = new String( "https://downloads.example/fmm2017/800/hvga_data/hvga_pics/hvga_pics.zip" ); 
					
				} else {
					installState.download_file_string  = new String("hvga.zip");
					installState.file_url = new String( "https://downloads.example/fmm2017/800/hvga_data/hvga/hvga.zip" );					
				}	
	        	
        	} else {
        		// Below 480x320 the HVGA skin is still chosen instead of failing.
        		Log.i(APP_TAG, "set_download_file_string() - Unsupported resolution, giving HVGA anyway" );
	        	installState.skin_check_file_string = new String("sd_installed.txt");

				if ( should_install_pics == true ) {
					installState.download_file_string  = new String("hvga_pics.zip");
	        		installState.file_url = new String( "https://downloads.example/fmm2017/800/hvga_data/hvga_pics/hvga_pics.zip" ); 
					
				} else {
					installState.download_file_string  = new String("hvga.zip");
					installState.file_url = new String( "https://downloads.example/fmm2017/800/hvga_data/hvga/hvga.zip" );					
				}	        		
        	}
			
			if ( should_install_pics == true ) {
				Log.i(APP_TAG, "installState::set_download_file_strings() - Picture install requested" );
				Log.i(APP_TAG, installState.download_file_string );
				Log.i(APP_TAG, installState.file_url );
			} else {
				Log.i(APP_TAG, "installState::set_download_file_strings() - No pics" );
			}    		
			result = true;
		}
		
		return result;
	}
	
	
	/**
	 * Internal storage is treated as always present; external storage counts only when mounted
	 * read-write.
	 */
	public boolean is_install_disk_awake() {
		boolean result = true;
		
		if ( get_install_local() == true ) {
			// Internal storage is always available
			result = true;
		} else {
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
				result = true;
				} else {
					result = false;
				}
		}

		return result;
	}
	
	
	/**
	 * Forces the iPad skin on two device codenames reported by Build.DEVICE, regardless of
	 * resolution.
	 */
	static boolean should_force_ipad_skin() {
		boolean result = false;
		
		if ( ( Build.DEVICE.equals("gts28wifi") ) || ( Build.DEVICE.equals("gts28lte") ) ) {
			result = true;
		}
		
		return result;
	}
}
