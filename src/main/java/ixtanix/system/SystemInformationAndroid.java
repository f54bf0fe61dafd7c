/*
 * Reads device, network, battery and memory information from Android system services and Build
 * constants, taking the context from ApplicationContext for the queries that need one. Every
 * method is static and keeps no state, so each call queries the system afresh. Some pairs return
 * the same data under two names: getDevice and getSystemModelName, getTotalMemory and
 * getPhysicalMemory, getTotalFreeMemory and getPhysicalFreeMemory.
 */
package ixtanix.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import ixtanix.java_util.ApplicationContext;

public class SystemInformationAndroid {

    /**
     * Returns 1 when Wi-Fi is connected or connecting, and Wi-Fi is checked first so it wins over
     * mobile; otherwise 2 when mobile data is connected or connecting; otherwise 0, also when no
     * connectivity service is available.
     */
    public static int checkInternetConnection() {
        int netType = 0;
        Context context = ApplicationContext.getInstance().getApplicationContext();
        ConnectivityManager c_manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (c_manager != null) {
            NetworkInfo nInfo_wifi = c_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (nInfo_wifi != null){
                if (nInfo_wifi.isConnectedOrConnecting()){
                    return 1;
                }
            }
            NetworkInfo nInfo_3g = c_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (nInfo_3g != null){
                if (nInfo_3g.isConnectedOrConnecting()){
                    netType = 2;
                }
            }

            return netType;
        }

        return netType;
    }
    /**
     * Reads the ANDROID_ID secure setting as a string.
     */
    public static String getUniqueID() {
        Context context = ApplicationContext.getInstance().getApplicationContext();
        return Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getBuildVersion() {
        // For example, manufacturer "M", model "X" and release "9" give "M-X-9".
        return Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE;
    }

    public static int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemName() {
        //Include the base OS name when the SDK provides one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Build.VERSION.BASE_OS.isEmpty()) {
            // The SDK_INT test comes first so BASE_OS, added in API level 23, is only read where
            // it exists; for example, base OS "B", release "9" and codename "REL" give "B-9(REL)",
            // and the fallback gives "9(REL)".
            return Build.VERSION.BASE_OS + "-" + Build.VERSION.RELEASE + "(" + Build.VERSION.CODENAME + ")";
        }
        else {
            return Build.VERSION.RELEASE + "(" + Build.VERSION.CODENAME + ")";
        }

    }

    public static String getDevice() {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    public static String getSystemModelName() {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    public static String getSystemChipset() {
        //The name of the underlying hardware board is used as the chipset.
        return Build.BOARD;
    }

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
     * intent without subscribing; the status extra is returned as is, or -1 when it is absent.
     */
    public static int getBatteryState() {

        Intent intent = ApplicationContext.getInstance().getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    }

    public static boolean is64Bit() {
        //We can only return true if we have a sufficiently high SDK_INT value to
        //use the SUPPORTED_64_BIT_ABIS array. For lower SDK versions, we
        //just assume it is 32-bits.
        boolean is_64bit;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            is_64bit = Build.SUPPORTED_64_BIT_ABIS.length > 0;
        }
        else {
            is_64bit = false;
        }
        return is_64bit;
    }

    public static float getBatteryCharge() {
        Intent intent = ApplicationContext.getInstance().getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The cast to float before dividing keeps the fraction; for example, level 45 of scale 100
        // gives 0.45, where integer division would give 0.
        return (float)level / scale;
    }

    /**
     * getMemoryInfo fills the MemoryInfo object, and its totalMem field holds the total memory in
     * bytes.
     */
    public static long getPhysicalMemory() {
        ActivityManager actManager = (ActivityManager)
                ApplicationContext.getInstance().getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    public static long getTotalMemory() {
        return getPhysicalMemory();
    }

    /**
     * availMem is the memory in bytes reported as available at the time of the call.
     */
    public static long getPhysicalFreeMemory() {
        ActivityManager actManager = (ActivityManager)
                ApplicationContext.getInstance().getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    public static long getTotalFreeMemory() {
        return getPhysicalFreeMemory();
    }
}
