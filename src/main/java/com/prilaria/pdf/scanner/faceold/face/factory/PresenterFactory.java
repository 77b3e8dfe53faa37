/*
 * Builds a presenter by reflection, calling the first public constructor that has exactly one
 * parameter whose type accepts the view.
 */
package com.prilaria.pdf.scanner.faceold.face.factory;

import java.lang.reflect.Constructor;

/**
 * Makes a presenter of the given class through its one-argument constructor that takes the view.
 */
public class PresenterFactory {

    @SuppressWarnings("unchecked")
    public static <T> T create(Object view, Class<T> clazz) {
        try {
            for (Constructor<?> constructor : clazz.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                // isInstance lets a constructor taking a supertype or interface of the view match
                // too; getConstructors has no fixed order, so with two matching constructors which
                // one runs is not fixed.
                if (types.length == 1 && types[0].isInstance(view)) {
                    return (T) constructor.newInstance(view);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(clazz.getName() + " takes no " + view.getClass().getName());
    }
}
