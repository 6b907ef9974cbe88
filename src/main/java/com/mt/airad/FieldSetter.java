/*
 * Writes a named field on an object by reflection, searching the object's own class first and then
 * each superclass up to, but not including, Object.
 */
package com.mt.airad;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

final class FieldSetter {

    private FieldSetter() {
    }

    /**
     * The nearest declaring class wins. A field hidden lower in the hierarchy shadows one of the
     * same name higher up, and null means no class declared it.
     */
    private static Field findField(Class cls, String name) {
        Field field = null;
        for (Class c = cls; c != Object.class; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(name);
                break;
            } catch (NoSuchFieldException e) {
                // ignore
            }
        }

        return field;
    }

    protected static boolean setField(Object obj, String name, Object value) {

        Field field = findField(obj.getClass(), name);
        if (field == null) {
            return false;
        }
        // Access checks are lifted unless both the field and its declaring class are public.
        if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
            field.setAccessible(true);
        }

        try {
            field.set(obj, value);
            return true;
        } catch (IllegalAccessException e) {
            // A false result covers both a missing field and a refused write.
            return false;
        }

    }
}
