/*
 * Wraps a given ClassLoader so classes can be loaded by name through it, with a
 * ClassNotFoundException passed straight to the caller.
 */
package ixtanix.java_util;

public class JavaClassLoader{
  private ClassLoader m_class_loader;

  public JavaClassLoader(ClassLoader class_loader){
    m_class_loader = class_loader;
  }

  public Class<?> loadClass(String name)
    throws ClassNotFoundException
  {
    return m_class_loader.loadClass(name);
  }
}
