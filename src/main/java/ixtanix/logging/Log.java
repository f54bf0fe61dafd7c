/*
 * Per-class logger that forwards messages to android.util.Log under a tag built from a shared
 * static package name and the class name, and drops every message when disabled. The tag is
 * computed once in the constructor, so set_package_name must be called before loggers are created
 * for its value to appear in their tags.
 */
package ixtanix.logging;

public class Log
{
  private boolean m_enabled = true;
  private String m_tag;
  private static String package_name = "si_missing_package_name";

  public Log(Class class_name){
    this.initialise(class_name, true);
  }
  public Log(Class class_name, boolean enabled) {
    this.initialise(class_name, enabled);
  }
  public static void set_package_name(String p_name){
    package_name = p_name;
  }

  public void d(String message) {
    if (m_enabled) {
      android.util.Log.d(m_tag, message);
    }
  }
  public void e(String message) {
    if (m_enabled) {
      android.util.Log.e(m_tag, message);
    }
  }
  public void i(String message) {
    if (m_enabled) {
      android.util.Log.i(m_tag, message);
    }
  }
  public void w(String message) {
    if (m_enabled) {
      android.util.Log.w(m_tag, message);
    }
  }

  private void initialise(Class class_name, boolean enabled){
    m_enabled = enabled;
    // The tag is fixed here. For example, package name "p" gives the tag "p/ixtanix.logging.Log".
    m_tag = package_name + "/" + class_name.getName();
  }
}
