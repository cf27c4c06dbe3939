/*
 * inject walks from the activity's runtime class up through its superclasses. For each one it
 * fills the annotated fields and then sets the click listeners, looking every id up with
 * activity.findViewById. It must therefore run after setContentView; before that every lookup is
 * null and nothing is injected.
 */
package com.seltevik.baselibrary.ioc;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the {@link FindById} fields and wires the {@link OnClick} methods of an Activity, its own
 * class and its app superclasses (android.* classes are not searched). A field or method may be
 * private. An id with no view in the layout is skipped.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        // getDeclaredFields and getDeclaredMethods see only one class, hence the walk; it stops at
        // the first android. or java. class, so nothing above that class is searched.
        for (Class<?> clazz = activity.getClass(); clazz != null && !isFrameworkClass(clazz);
             clazz = clazz.getSuperclass()) {
            injectFields(activity, clazz);
            injectEvents(activity, clazz);
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static void injectFields(Activity activity, Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            FindById findById = field.getAnnotation(FindById.class);
            if (findById == null) {
                continue;
            }
            View view = activity.findViewById(findById.value());
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                // The field's type must accept the view's class; otherwise set throws an
                // IllegalArgumentException, which is not caught here.
                field.set(activity, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot inject " + field, e);
            }
        }
    }

    private static void injectEvents(Activity activity, Class<?> clazz) {
        for (Method method : clazz.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            // Made accessible once per method so the listener can call private methods.
            method.setAccessible(true);
            for (int viewId : onClick.value()) {
                View view = activity.findViewById(viewId);
                if (view != null) {
                    // Subclasses are handled before superclasses, so when both annotate the same
                    // id, the superclass method's listener is set last and is the one kept.
                    view.setOnClickListener(new DeclaredOnClickListener(activity, method));
                }
            }
        }
    }

    /**
     * Calls the annotated method with the clicked view, or with nothing when it takes no argument.
     */
    private static class DeclaredOnClickListener implements View.OnClickListener {
        private final Object mTarget;
        private final Method mMethod;

        DeclaredOnClickListener(Object target, Method method) {
            mTarget = target;
            mMethod = method;
        }

        @Override
        public void onClick(View v) {
            try {
                // A method with one parameter gets the clicked view; one with more makes invoke
                // throw an IllegalArgumentException.
                if (mMethod.getParameterTypes().length == 0) {
                    mMethod.invoke(mTarget);
                } else {
                    mMethod.invoke(mTarget, v);
                }
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the annotated method's own runtime exception
                // or error reaches the caller of onClick unchanged; a checked one is wrapped in a
                // RuntimeException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot call " + mMethod, e);
            }
        }
    }
}
