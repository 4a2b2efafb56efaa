/*
 * Constructs objects, calls public methods and reads public fields by name, deriving parameter
 * types from the runtime classes of the given arguments. Because of that, the argument classes
 * must match the declared parameter types exactly, and null arguments cannot be passed.
 */
package com.alibaba.mobile.security.antivirus.util;

public final class ReflectUtils {
    public static Object newInstance2(String clsName, Object[] paramArrValue)
            throws Exception {

        Class cls = Class.forName(clsName);

        Class[] paramArrType = null;
        if (paramArrValue == null) {
            paramArrType = null;
        } else {
            paramArrType = new Class[paramArrValue.length];
            for (int i = 0, max = paramArrValue.length; i < max; i++) {
                // A null element throws NullPointerException here. A subclass argument does not
                // match a constructor declared with its supertype.
                paramArrType[i] = paramArrValue[i].getClass();
            }
        }
        // A null argument array selects the public no-arg constructor.
        return cls.getConstructor(paramArrType).newInstance(paramArrValue);
    }

    public static Object invokeMethod(Object obj, String callName,
                                      Object[] methodParamArrValue) throws Exception {

        Class cls = obj.getClass();
        Class[] methodParamArrType = new Class[methodParamArrValue.length];
        for (int i = 0, max = methodParamArrValue.length; i < max; i++) {
            methodParamArrType[i] = methodParamArrValue[i].getClass();
            // Only Integer and Boolean are unboxed to primitive parameter types. A Long argument,
            // for example, is looked up as a Long parameter, not as long.
            if (methodParamArrType[i] == Integer.class) {
                methodParamArrType[i] = int.class;
            } else if (methodParamArrType[i] == Boolean.class) {
                methodParamArrType[i] = boolean.class;
            }
        }
        return cls.getMethod(callName, methodParamArrType).invoke(obj,
                methodParamArrValue);
    }

    public static Object getField2(Object obj, String fieldName) throws Exception {
        // getField sees only public fields, including inherited ones.
        return obj.getClass().getField(fieldName).get(obj);
    }
}
