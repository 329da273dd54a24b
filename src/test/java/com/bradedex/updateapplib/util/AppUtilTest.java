/*
 * Checks AppUtil's static helpers: version strings compared part by part as numbers, and the
 * folder and apk names taken from a download URL.
 */
package com.bradedex.updateapplib.util;

import static com.bradedex.updateapplib.util.AppUtil.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void compareVersionByNumbers() {
        assertEquals(1, compareVersion("1.10", "1.9"));
        // A missing part compares like 0, and the last case expects a non-numeric part to do the
        // same.
        assertEquals(0, compareVersion("1.1", "1.1.0"));
        assertEquals(1, compareVersion("1.1.0.2", "1.1"));
        assertEquals(0, compareVersion("1.x", "1.0"));
    }

    @Test
    public void namesFromUrl() {
        assertEquals("app.v2", getDirFromUrl("http://h/app.v2.apk/"));
        assertEquals("app.v2.apk", getApkNameFromUrl("http://h/app.v2.apk/"));
        assertEquals("download.apk", getApkNameFromUrl("http://h/download"));
    }
}
