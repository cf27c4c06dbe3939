// Stand-in for the Weex engine (com.taobao.weex.WXSDKEngine). No JS engine runs on this host:
// it keeps the set-up and the registered native modules, which pages reach through
// WXSDKInstance.callModuleMethod.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new ConcurrentHashMap<>();
    private static volatile InitConfig sConfig;

    public static void initialize(Application application, InitConfig config) {
        sConfig = config;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(moduleName) || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        MODULES.put(moduleName, moduleClass);
        return true;
    }

    static boolean isInitialized() {
        return sConfig != null;
    }

    static Class<? extends WXModule> moduleClass(String moduleName) {
        return MODULES.get(moduleName);
    }
}
