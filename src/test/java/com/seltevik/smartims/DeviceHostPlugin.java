package com.seltevik.smartims;

import com.facebook.soloader.SoLoader;

import java.time.Duration;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part before the Application starts, for each test:
 * - this JVM has no native library folder, where a device has one, so Fresco's SoLoader is told
 *   to load none;
 * - the device clock runs on from one test to the next (hours apart) where Robolectric starts it
 *   anew, so times the app kept in static fields during an earlier test lie in the past, as they
 *   would on a device.
 */
public class DeviceHostPlugin implements TestEnvironmentLifecyclePlugin {

    private static int sRuns;

    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
        ShadowSystemClock.advanceBy(Duration.ofHours(++sRuns));
    }
}
