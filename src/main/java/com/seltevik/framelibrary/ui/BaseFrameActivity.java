/*
 * Template for the app's screens. onCreate stores mResource and then calls the abstract hooks in a
 * fixed order around ViewUtils.inject. postDelay schedules a method call by name on the main
 * thread through mHandler. invoke finds that method by reflection and rethrows its failures as
 * unchecked exceptions.
 */
package com.seltevik.framelibrary.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.seltevik.baselibrary.ioc.ViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the app's screens. onCreate runs setContentView(), fills the @FindById fields and wires
 * the @OnClick methods, then runs initTitle(), initView() and initData().
 */
public abstract class BaseFrameActivity extends Activity {

    /**
     * Bound to the main looper, so postDelay's call runs on the main thread whichever thread
     * schedules it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected Resources mResource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResource = getResources();
        setContentView();
        // Must follow setContentView(), because fields filled by id can only be found once the
        // layout is set.
        ViewUtils.inject(this);
        initTitle();
        initView();
        initData();
    }

    protected abstract void setContentView();

    protected abstract void initTitle();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * After delayMillis, calls target.methodName(args) on the main thread, e.g.
     * postDelay(view, "setVisibility", 200, new Class[]{int.class}, View.GONE).
     */
    protected void postDelay(final Object target, final String methodName, long delayMillis,
                             final Class<?>[] paramTypes, final Object... args) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invoke(target, methodName, paramTypes, args);
            }
        }, delayMillis);
    }

    private static void invoke(Object target, String methodName, Class<?>[] paramTypes, Object[] args) {
        Method method = null;
        // Walks from the runtime class up through its superclasses, so private and inherited
        // methods are both found. getDeclaredMethod matches parameter types exactly, so int.class
        // and Integer.class are not interchangeable.
        for (Class<?> clazz = target.getClass(); clazz != null && method == null; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no method " + methodName + " in " + target.getClass());
        }
        try {
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A RuntimeException from the called method is rethrown unchanged, and a checked
            // exception or an Error comes out wrapped in a RuntimeException. Either one surfaces
            // on the main thread, not to whoever called postDelay.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot call " + method, e);
        }
    }
}
