/*
 * Holds the view weakly and hands out a dynamic proxy that forwards calls to it, so the presenter
 * does not keep the activity alive. attach builds the proxy over the interfaces that the view's
 * concrete class declares. Each call on the proxy returns null without effect once the view is
 * cleared or collected. detach drops the reference and the proxy, after which getView returns
 * null.
 */
package com.seltevik.smartims.base;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class BasePresenter<V extends BaseView> {
    private V mProxyView;
    private WeakReference<V> mViewReference;
    public void attach(final V view){
        mViewReference = new WeakReference<>(view);
        // getInterfaces lists only interfaces declared directly on the concrete class, not those
        // inherited from superclasses, so the proxy implements just those.
        mProxyView = (V) Proxy.newProxyInstance(view.getClass().getClassLoader(), view.getClass().getInterfaces(), new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // A call after detach, or after the view is garbage collected, returns null
                // without invoking anything.
                if(mViewReference==null||mViewReference.get()==null){
                    return null;
                }
                try{
                    // the contracts' View interfaces are package-private
                    method.setAccessible(true);
                    return  method.invoke(mViewReference.get(),args);
                }catch (InvocationTargetException e){
                    // Rethrows the view method's own exception instead of the reflective wrapper.
                    throw e.getCause();
                }

            }
        });
    }
    public void detach(){
        // Requires an earlier attach, because mViewReference is null before attach and after
        // detach.
        mViewReference.clear();
        mViewReference = null;
        mProxyView = null;
    }
    public V getView(){
        return mProxyView;
    }
}
