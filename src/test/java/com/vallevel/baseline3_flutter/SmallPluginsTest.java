/*
 * Calls the two small plugins through their channels and expects each to answer getPlatformVersion
 * with Android plus the release, and other methods with notImplemented.
 */
package com.vallevel.baseline3_flutter;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallPluginsTest {

    @Test
    public void smallPluginsAnswerPlatformVersionAndNothingElse() {
        DartSide dart = new DartSide();
        // Built from the release of the SDK Robolectric runs, so the expectation follows that SDK.
        String version = "Android " + Build.VERSION.RELEASE;
        assertEquals(version, dart.call("gamification_rbtrewards_plugin", "getPlatformVersion", null));
        assertEquals(version, dart.call("baseline3_user_profile_plugin", "getPlatformVersion", null));
        assertEquals("notImplemented", dart.call("gamification_rbtrewards_plugin", "getPoints", null));
        assertEquals("notImplemented", dart.call("baseline3_user_profile_plugin", "getProfile", null));
    }
}
