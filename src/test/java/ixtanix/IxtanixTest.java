/*
 * Robolectric tests of the ixtanix helpers, using a context set in setUp. They cover the data
 * folder choice, free space, connection type, battery and memory figures, the log tag and class
 * loading. Each test shapes the Android state through shadows, then checks that the helper reads
 * the same state back, so the expected values come straight from what was set.
 */
package ixtanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;

import ixtanix.filing.FileManagerAndroid;
import ixtanix.java_util.ApplicationContext;
import ixtanix.java_util.JavaClassLoader;
import ixtanix.logging.Log;
import ixtanix.system.SystemInformationAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class IxtanixTest {
  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    ApplicationContext.getInstance().setApplicationContext(app);
  }

  @Test
  public void dataFolderFollowsWritePermission() {
    // With write permission, the public external folder is used; without it, the app's own
    // external files folder is used.
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    assertEquals(Environment.getExternalStoragePublicDirectory("fm").getAbsolutePath(), FileManagerAndroid.getDataFolder("fm"));
    shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    assertEquals(app.getExternalFilesDir("fm").getAbsolutePath(), FileManagerAndroid.getDataFolder("fm"));
    // Free space is read from the internal files folder.
    assertEquals(app.getFilesDir().getFreeSpace(), FileManagerAndroid.getFreeSpace());
  }

  private static NetworkInfo network(int type, boolean connected) {
    // Only the type and the connected flag vary; the subtype 0 and availability true stay fixed.
    return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
        type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
  }

  @Test
  public void connectionTypePrefersWifi() {
    ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
    connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
    // The code is 1 when Wi-Fi is up, even if mobile is also up; 2 when only mobile is up; and 0
    // when neither is.
    assertEquals(1, SystemInformationAndroid.checkInternetConnection());
    connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
    assertEquals(2, SystemInformationAndroid.checkInternetConnection());
    // Removing the mobile info leaves only disconnected Wi-Fi, which gives 0.
    connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    assertEquals(0, SystemInformationAndroid.checkInternetConnection());
  }

  @Test
  public void batteryAndMemory() {
    // The sticky battery broadcast is what the helper reads; level 45 on a scale of 100 should
    // come back as 0.45.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
    assertEquals(0.45f, SystemInformationAndroid.getBatteryCharge(), 0.0001f);
    assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, SystemInformationAndroid.getBatteryState());

    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // 4096L << 20 is 4096 MB in bytes, 4294967296; the long suffix matters, because as an int the
    // shift would give 0.
    memory.totalMem = 4096L << 20;
    memory.availMem = 1024L << 20;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    assertEquals(4096L << 20, SystemInformationAndroid.getTotalMemory());
    // Free memory comes from availMem, 1024 MB here.
    assertEquals(1024L << 20, SystemInformationAndroid.getTotalFreeMemory());
  }

  @Test
  public void logTagCarriesThePackageName() {
    Log.set_package_name("p");
    new Log(IxtanixTest.class).i("hello");
    new Log(IxtanixTest.class, false).i("hidden");
    // The tag is the package name, a slash and the class's full name; the Log built with false
    // writes nothing, so the last entry is still hello.
    ShadowLog.LogItem last = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
    assertEquals("p/ixtanix.IxtanixTest", last.tag);
    assertEquals("hello", last.msg);
  }

  @Test
  public void classLoaderLooksUpThroughTheGivenLoader() throws Exception {
    // A loader that answers Integer for any name shows that loadClass goes through the given
    // loader and not the default one.
    ClassLoader given = new ClassLoader() {
      @Override
      public Class<?> loadClass(String name) {
        return Integer.class;
      }
    };
    assertSame(Integer.class, new JavaClassLoader(given).loadClass("any.Name"));
  }
}
