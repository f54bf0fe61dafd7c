/*
 * Resolves storage locations and free space on Android through the shared application context, and
 * keeps a root data folder path that callers set themselves. getDataFolder uses the public
 * external directory for the given folder when write access to external storage is granted, and
 * otherwise the app's own external files directory. The root folder stays null until
 * setRootDataFolder is called.
 */
package ixtanix.filing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

import ixtanix.java_util.ApplicationContext;

public class FileManagerAndroid {
    private static String files_path = null;

    public static String getDataFolder(String folder) {
        Context context = ApplicationContext.getInstance().getApplicationContext();
        File file;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            file = Environment.getExternalStoragePublicDirectory(folder);
        }
        else {
            file = context.getApplicationContext()
                    .getExternalFilesDir(folder);
        }
        return file.getAbsolutePath();
    }

    public static long getFreeSpace() {
        File file = ApplicationContext.getInstance().getApplicationContext()
                .getFilesDir();

        // Free space is measured on the partition of the internal files directory, which need not
        // be the one holding the folder returned by getDataFolder.
        return file.getFreeSpace();
    }

    public static String getRootDataFolder() {
        return files_path;
    }

    public static void setRootDataFolder(String path) {
        files_path = path;
    }
}
