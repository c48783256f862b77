/*
 * Tests a reflected Method against the bean naming rules by its name, parameter count and return
 * type.
 */
package nl.quarara.esp.util;

import java.lang.reflect.Method;

/**
 * Recognises bean accessors: getX(), isX() and setX(value).
 */
public class IntrospectionHelper {

  /**
   * The length check rejects a method named just "get"; getClass also passes.
   */
  public static boolean isGetter(Method method) {
    return method.getName().startsWith("get") && method.getName().length() > 3
        && method.getParameterTypes().length == 0 && method.getReturnType() != void.class;
  }

  /**
   * Both primitive boolean and Boolean return types count.
   */
  public static boolean isIsser(Method method) {
    return method.getName().startsWith("is") && method.getName().length() > 2
        && method.getParameterTypes().length == 0
        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class);
  }

  /**
   * The return type is not checked.
   */
  public static boolean isSetter(Method method) {
    return method.getName().startsWith("set") && method.getName().length() > 3
        && method.getParameterTypes().length == 1;
  }
}
