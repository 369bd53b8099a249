/*
 * Provides pluggable lookup of configuration objects by key through the abstract getObject, with
 * the concrete subclass picked by class name and built by reflection. getInstance() resolves a
 * helper in a fixed order: first the one stored for the current thread in InMemoryObjectManager
 * under Thread_Instance_Key, then the process-wide default, else null. setInstanceForThread fills
 * the thread slot from a servlet init parameter and can also install that helper as the default if
 * none is set yet. setProperty and findMethod call a one-argument setter on any object by
 * reflection.
 */
package com.lorrerio.framework.util;

import com.lorrerio.clemenza.framework.util.LogHelper;
import com.lorrerio.framework.exceptions.BadInputParamException;
import com.lorrerio.framework.exceptions.ResourceNotAvailableException;
import com.lorrerio.framework.exceptions.LorrerioException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletConfig;

import org.apache.log4j.Logger;

public abstract class ConfigObjectHelper {

    private static final Logger lg = LogHelper.getLogger(ConfigObjectHelper.class);
    private static ConfigObjectHelper instance = null;
    public static final String CONFIG_OBJ_HELPER_KEY = "ConfigObjectHelper";
    public static final String Thread_Instance_Key = "Thread_Instance_Key";

    /**
     * Scans public methods, inherited ones included, and returns the first that has the name,
     * exactly one parameter, and a parameter type that accepts the value's class. A null value
     * counts as Object, so only a parameter of type Object matches it. A boxed value such as
     * Integer never matches a primitive int parameter. With several matching overloads, the one
     * chosen depends on the order getMethods returns.
     */
    public static Method findMethod(Object obj, String methodName, Object value) throws NoSuchMethodException, SecurityException, LorrerioException {
        Class valueClass = (value == null) ? Object.class : value.getClass();
        Method[] methods = obj.getClass().getMethods();
        Method methodToCall = null;
        for (Method method : methods) {
            Class<?>[] paramTypes = method.getParameterTypes();
            // Logs on any name match, even when the parameter check below then rejects the method.
            if (methodName.equals(method.getName())) {
                LogHelper.debug(lg, "Method with name '" + methodName + "' found!");
            }
            if (methodName.equals(method.getName()) && paramTypes.length == 1
                    && paramTypes[0].isAssignableFrom(valueClass)) {
                methodToCall = method;
                break;
            }
        }
        if (methodToCall == null) {
            throw new BadInputParamException(81000009, new Object[]{obj.getClass(), methodName, valueClass});
        }
        return methodToCall;
    }

    /**
     * Replaces any existing default without a check; passing null clears it.
     */
    public static synchronized void setDefaultInstance(ConfigObjectHelper inst) {
        instance = inst;
    }

    public static boolean isDefaultInstanceConfigured() {
        return instance != null;
    }

    /**
     * Throws when no default is set; getInstance() avoids this by calling
     * isDefaultInstanceConfigured first.
     */
    private synchronized static ConfigObjectHelper getDefaultInstance() throws LorrerioException {
        if (instance == null) {
            throw new ResourceNotAvailableException(81000011);
        } else {
            return instance;
        }
    }

    /**
     * Builds a helper from the class name and installs it as the default, replacing any earlier
     * one.
     */
    public static void setupDefaultInstance(String objectHelperClass) throws LorrerioException {
        ConfigObjectHelper.instance = getInstance(objectHelperClass);
    }

    /**
     * The class needs a public no-argument constructor; load, construction and cast failures are
     * all caught and rethrown wrapped with the class name and message.
     */
    public static ConfigObjectHelper getInstance(String configObjectHelperClass) throws LorrerioException {
        if (configObjectHelperClass == null) {
            throw new BadInputParamException(81000012);
        } else {
            try {
                return (ConfigObjectHelper) Class.forName(configObjectHelperClass).newInstance();
            } catch (Exception ex) {
                throw new ResourceNotAvailableException(ex, 81000013, new Object[]{configObjectHelperClass, ex.getMessage()});
            }
        }
    }

    /**
     * Returns null when there is no config or no "ConfigObjectHelper" init parameter, so callers
     * must handle null.
     */
    public static ConfigObjectHelper getInstance(ServletConfig config) throws LorrerioException {
        if (config != null && config.getInitParameter(ConfigObjectHelper.CONFIG_OBJ_HELPER_KEY) != null) {
            try {
                return (ConfigObjectHelper) Class.forName(config.getInitParameter(ConfigObjectHelper.CONFIG_OBJ_HELPER_KEY)).newInstance();
            } catch (Exception ex) {
                throw new ResourceNotAvailableException(ex, 81000014, new Object[]{});
            }

        } else {
            return null;
        }
    }

    public abstract Object getObject(String key) throws LorrerioException;

    public static void setInstanceForThread(ServletConfig config, boolean asDefault) throws LorrerioException {
        // A null helper is still stored, so getInstance() then falls back to the default for this
        // thread.
        ConfigObjectHelper helperInst = ConfigObjectHelper.getInstance(config);
        InMemoryObjectManager.putToCurrentThread(Thread_Instance_Key, helperInst);
        // Only the first non-null helper offered with asDefault becomes the default; later calls
        // leave it unchanged.
        if (asDefault && !isDefaultInstanceConfigured() && helperInst != null) {
            setDefaultInstance(helperInst);
        }
    }

    public static ConfigObjectHelper getInstance() throws LorrerioException {
        if (InMemoryObjectManager.getFromCurrentThread(Thread_Instance_Key) != null) {
            return (ConfigObjectHelper) InMemoryObjectManager.getFromCurrentThread(Thread_Instance_Key);
        } else if (ConfigObjectHelper.isDefaultInstanceConfigured()) {
            return ConfigObjectHelper.getDefaultInstance();
        } else {
            return null;
        }
    }

    public static void setProperty(Object obj, String propertyName, Object value) throws SecurityException, IllegalArgumentException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, LorrerioException {
        // For example "name" becomes "setName"; an empty propertyName makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        String methodName = "set" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
        findMethod(obj, methodName, value).invoke(obj, value);
    }

}
