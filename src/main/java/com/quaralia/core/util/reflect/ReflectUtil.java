/*
 * Reads static fields and calls static methods by class and member name, passing null as the
 * instance. Any failure returns null, which cannot be told apart from a real null value.
 */
package com.quaralia.core.util.reflect;

import java.lang.reflect.Method;

/**
 * 反射工具
 */
public class ReflectUtil {

    /**
     * @return 类的静态字段值，不存在时为null
     */
    public static Object getField(String className, String fieldName) {
        try {
            return Class.forName(className).getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 调用类的静态方法，类或方法不存在时返回null
     */
    public static Object invokeMethod(String className, String methodName, Class[] types, Object[] args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            // Exceptions thrown inside the invoked method are also caught and give null.
            return method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
