/*
 * An eager singleton holding one shared Context in a plain field: getApplicationContext returns
 * null until setApplicationContext has been called, and each later call replaces the value.
 */
package ixtanix.java_util;

import android.content.Context;

/**
 * Holds the application's Context for the ixtanix helpers. The start sets it before any of them
 * is called.
 */
public class ApplicationContext {
  private static final ApplicationContext m_instance = new ApplicationContext();
  private Context m_context;

  public static ApplicationContext getInstance() {
    return m_instance;
  }

  public Context getApplicationContext() {
    return m_context;
  }

  public void setApplicationContext(Context context) {
    m_context = context;
  }
}
