/*
 * Instantiates a class by its name through its no-argument constructor.
 */
package com.zoho.ipc.util;

import java.lang.reflect.Constructor;

public class ReflectionUtil {

    
    public static Object CreateInstanceFromClassName(String className) throws Exception
    {
        Class<?> serviceClass = Class.forName(className);

        // A class lacking a no-argument constructor throws NoSuchMethodException; a non-public one
        // is found, but newInstance then throws IllegalAccessException.
        Constructor<?> ctor = serviceClass.getDeclaredConstructor();
        return ctor.newInstance();
    }

    public static <T> T CreateInstanceFromClassName(String className, Class<T> classType) throws Exception {
        Class<?> serviceClass = Class.forName(className);

        Constructor<?> ctor = serviceClass.getDeclaredConstructor();
        return (T) ctor.newInstance();
    }

}
