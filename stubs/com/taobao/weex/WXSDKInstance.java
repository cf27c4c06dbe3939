// Stand-in for a Weex page instance (com.taobao.weex.WXSDKInstance). Without a JS engine it
// renders nothing: renderByUrl reports a render failure to the listener and getRootComponent stays
// null. Way in for the page's side: callModuleMethod (the page's JS calling a native module) and
// addGlobalEventListener (the page listening to global events the app fires).
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.WXComponent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXSDKInstance {
    public static final String ERR_NO_JS_ENGINE = "wx_render_err_no_js_engine";
    public static final String ERR_NOT_INITIALIZED = "wx_sdk_not_init";

    private final Context mContext;
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final Map<String, List<JSCallback>> mGlobalListeners = new HashMap<>();
    private IWXRenderListener mRenderListener;
    private boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void renderByUrl(String pageName, final String url, Map<String, Object> options,
                            String jsonInitData, WXRenderStrategy flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mRenderListener == null) {
                    return;
                }
                if (WXSDKEngine.isInitialized()) {
                    mRenderListener.onException(WXSDKInstance.this, ERR_NO_JS_ENGINE, "no JS engine to render " + url);
                } else {
                    mRenderListener.onException(WXSDKInstance.this, ERR_NOT_INITIALIZED, "Weex is not initialized");
                }
            }
        });
    }

    /** The page's root component; nothing is ever rendered here. */
    public WXComponent getRootComponent() {
        return null;
    }

    /** Sends a global event to the page's listeners (params may be null). */
    public synchronized void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<JSCallback> listeners = mGlobalListeners.get(eventName);
        if (listeners == null) {
            return;
        }
        for (JSCallback listener : listeners) {
            listener.invoke(params);
        }
    }

    // No page script runs, so there is nothing to tell about the activity's resume, pause and stop.
    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public synchronized void onActivityDestroy() {
        mDestroyed = true;
        mRenderListener = null;
        mModules.clear();
        mGlobalListeners.clear();
    }

    // ---- way in: the page's side ----

    /** The page listens for the global event eventName. */
    public synchronized void addGlobalEventListener(String eventName, JSCallback listener) {
        List<JSCallback> listeners = mGlobalListeners.get(eventName);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            mGlobalListeners.put(eventName, listeners);
        }
        listeners.add(listener);
    }

    /**
     * The page calls methodName (a @JSMethod) of the module registered as moduleName, with args
     * as the JS bridge converts them. One module object serves each instance. Runs on the calling
     * thread, so call it on the main thread.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        WXModule module = module(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + moduleName + "." + methodName + " taking " + args.length);
    }

    private synchronized WXModule module(String moduleName) {
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.moduleClass(moduleName);
            if (moduleClass == null) {
                throw new IllegalArgumentException("module not registered: " + moduleName);
            }
            try {
                module = moduleClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        return module;
    }
}
