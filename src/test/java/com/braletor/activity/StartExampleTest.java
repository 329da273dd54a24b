/*
 * Runs the documented start end to end: launch MainActivity, wait for the plugin-loaded and
 * version-check answers, then call the login methods as Unity would and relay each third-party
 * login message back through loginThirdAccount. Everything Unity received is printed, then the
 * test checks that the Unity view is shown, the plugin and the version check each answered once,
 * and a login succeeded.
 */
package com.braletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braletor.TestSupport;
import com.braletor.unityCall.UnityCallImpl;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: Android launches MainActivity, then this plays Unity's part through the
 * bridge (UnityCallImpl) and prints what Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExampleTest {

    @Test
    public void startsAndAnswersUnity() throws InterruptedException {
        MainActivity activity = TestSupport.start();
        // The plugin and the version check answer from their own threads; wait (bounded) for both.
        for (int i = 0; i < 100 && (TestSupport.received("OnPluginLoadSuccess").isEmpty()
                || versionCheckAnswers() == 0); i++) {
            Thread.sleep(50);
        }
        UnityCallImpl unity = UnityCallImpl.getInstance(activity);
        System.out.println("config: " + unity.getConfigKeys());
        unity.setLoginListener();
        unity.setThirdLoginListener();
        unity.showLogin();
        // Unity relays the channel's login to the user center, as the game does.
        for (String message : TestSupport.received("OnThirdLoginMessage")) {
            unity.loginThirdAccount(message);
        }
        TestSupport.idle();
        for (String[] m : UnityPlayer.RECEIVED) {
            System.out.println("Unity received: " + m[1] + "(" + m[2] + ")");
        }
        assertTrue(activity.getUnityPlayer().getView().isShown());
        assertEquals(1, TestSupport.received("OnPluginLoadSuccess").size());
        // Fail when no update server runs (as here), the result when one does.
        assertEquals(1, versionCheckAnswers());
        assertFalse(TestSupport.received("OnLoginSuccess").isEmpty());
    }

    private static int versionCheckAnswers() {
        // Counts both outcomes, since either one is a single answer to the check.
        return TestSupport.received("OnVersionCheckFail").size()
                + TestSupport.received("OnVersionCheckResult").size();
    }
}
