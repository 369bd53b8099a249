/*
 * Stand-in for ObjSize.TestObjectSize, a developer's object-size measuring class that the first
 * commit imports (in ScriptInterpreter) but does not hold. Written from its one use: summing the
 * sizes of the objects of a script scope for a debug line.
 */
package ObjSize;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Estimates the shallow heap size of an object (a 64-bit JVM with compressed references). */
public class TestObjectSize {

    private static final int HEADER = 12;
    private static final int ARRAY_HEADER = 16;
    private static final int REFERENCE = 4;

    private TestObjectSize() {
    }

    /** Bytes taken by the object itself, not by the objects it refers to; 0 for null. */
    public static long getObjectSize(Object obj) {
        if (obj == null) {
            return 0;
        }
        Class<?> type = obj.getClass();
        long size;
        if (type.isArray()) {
            size = ARRAY_HEADER + (long) Array.getLength(obj) * sizeOf(type.getComponentType());
        } else {
            size = HEADER;
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        size += sizeOf(field.getType());
                    }
                }
            }
        }
        return (size + 7) / 8 * 8;
    }

    private static int sizeOf(Class<?> type) {
        if (type == long.class || type == double.class) {
            return 8;
        }
        if (type == int.class || type == float.class) {
            return 4;
        }
        if (type == short.class || type == char.class) {
            return 2;
        }
        if (type == byte.class || type == boolean.class) {
            return 1;
        }
        return REFERENCE;
    }
}
