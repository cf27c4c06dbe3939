package com.seltevik.smartims;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part before the Application starts: this JVM has no native library folder, where a
 * device has one, so Fresco's SoLoader is told to load none.
 */
public class NativeLibrariesPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
