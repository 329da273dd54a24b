/*
 * Robolectric tests of the version check and the in-app APK download, run against a local config
 * server that answers with the JSON in cfg and serves the APK file. Each test starts clean: setUp
 * clears the download folder, fakes Wi-Fi and free space, and writes a seeded APK and a config
 * whose window and version range match. The VersionUpdate singleton is reset before each start so
 * every check runs anew. Helpers poll with waitFor because downloads finish on other threads, and
 * messages to the game are read through TestSupport.received.
 */
package com.bradedex.updateapplib;

import static com.bradedex.updateapplib.util.AppUtil.DOWNLOAD_DIR;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.braletor.TestSupport;
import com.bradedex.updateapplib.activity.*;
import com.bradedex.updateapplib.bradedex.*;
import com.bradedex.updateapplib.download.IDownloadListener;
import com.bradedex.updateserver.UpdateConfigServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The version check and the APK download from the start; the update-config server stand-in runs on baseUrl's port. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest implements IUpdateListener {
    /**
     * 204803 bytes, which the screens show as 205 kB.
     */
    private final byte[] apk = new byte[204803];
    /**
     * A Vector, because listener calls may arrive from download threads.
     */
    private final List<String> events = new Vector<>();
    /**
     * In seconds, the unit of startTime and endTime in the config.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private UpdateConfigServer server;
    private File cfg;

    @Before
    public void setUp() throws Exception {
        // Cleared so that no file left by an earlier test counts as already downloaded.
        FileUtils.delete(DOWNLOAD_DIR); // kept across this class's tests
        // Plenty of free blocks for the download; noSpaceFailsAndCompleteApkIsNotFetched registers
        // fewer.
        ShadowStatFs.registerStats(DOWNLOAD_DIR, 9999, 9999, 9999);
        network(ConnectivityManager.TYPE_WIFI);
        // Seed 1 makes the APK bytes the same in every run.
        new Random(1).nextBytes(apk);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.apk");
        Files.write(file.toPath(), apk);
        cfg = new File(file + ".json");
        // The server answers the check from cfg and serves file as the APK.
        server = new UpdateConfigServer(18080, "56", "47", cfg, file).start();
        // Default config: a window that opened a minute ago and closes a minute ahead, with one
        // range from 1.0.0 to 2.0.0.
        config(now - 60, now + 60, "1.0.0", "2.0.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void checkAtStartOpensUpdateScreen() throws Exception {
        Activity a = open();
        // The start-up check reports true to the game exactly once.
        assertEquals(List.of("true"), TestSupport.received("OnVersionCheckResult"));
        // The title and description come from the config's T and D.
        assertEquals("T D", text(a, R.id.tv_update_title) + " " + text(a, R.id.tv_update_content));
    }

    @Test
    public void checkNeedsWindowAndStrictRange() throws Exception {
        File old = new File(DOWNLOAD_DIR, "old");
        old.mkdirs();
        // Expected answers in order: a window not yet open and one already closed both give false;
        // the range calls are strict at their ends, so only the fourth call, with its range from
        // 1.0.9 to 1.1.1, gives true.
        check(now + 30, now + 60, "1.0", "2.0");
        check(now - 60, now - 30, "1.0", "2.0");
        check(now - 60, now + 60, "1.1.0", "2.0", "1.0", "1.1.0");
        check(now - 60, now + 60, "1.0", "1.1.0", "1.0.9", "1.1.1");
        assertEquals(List.of("false", "false", "false", "true"), events);
        // A check also clears leftover files from the download folder.
        assertFalse(old.exists());
    }

    @Test
    public void updateDownloadsFivePartsThenInstalls() throws Exception {
        Activity a = open();
        click(a, R.id.iv_update_update);
        // Polls until the progress text reads 100%.
        waitFor(() -> text(a, R.id.tv_download_precent).equals("100%"));
        // 204803 bytes show as 205 kB on both sides of the slash.
        assertEquals("205 kB/205 kB", text(a, R.id.tv_download_size));
        assertArrayEquals(apk, saved());
        // The download is fetched as five range requests.
        assertEquals(5, asked(0).length);
        click(a, R.id.iv_download_install);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install intent points at the finished file under the game folder.
        assertTrue(install.getDataString().endsWith("/game/game.apk"));
    }

    @Test
    public void continueResumesFromStoredProgress() throws Exception {
        // Slow chunks give the test time to pause in the middle of the download.
        server.setChunkDelayMillis(500);
        Activity a = open();
        click(a, R.id.iv_update_update);
        File temp = new File(DOWNLOAD_DIR, "game/game.apk.temp");
        waitFor(() -> temp.length() > 0);
        click(a, R.id.iv_download_pause);
        // After the pause settles, the temp file is sampled twice, 300 ms apart, to prove that no
        // bytes arrive while paused.
        Thread.sleep(300);
        byte[] paused = Files.readAllBytes(temp.toPath());
        // n is the request count at the pause, so asked(n) sees only the ranges fetched after
        // continue.
        int n = server.getRequests().size();
        Thread.sleep(300);
        assertArrayEquals(paused, Files.readAllBytes(temp.toPath()));
        server.setChunkDelayMillis(0);
        click(a, R.id.iv_download_continue);
        waitFor(() -> text(a, R.id.tv_download_precent).equals("100%"));
        // Those ranges sum to less than the whole APK, so the download resumed from its stored
        // offset instead of starting over.
        assertTrue(Arrays.stream(asked(n)).sum() < apk.length);
        assertArrayEquals(apk, saved());
    }

    @Test
    public void cancelClosesAndTellsUnity() throws Exception {
        Activity a = open();
        click(a, R.id.iv_update_cancel);
        // Cancel finishes the update screen and reports false to the game.
        assertTrue(a.isFinishing());
        assertEquals(List.of("false"), TestSupport.received("OnVersionUpdateCancel"));
    }

    @Test
    public void noWifiAsksFirstAndConfirmDownloads() throws Exception {
        // On mobile data the update button asks first, through NoWifiTipActivity.
        network(ConnectivityManager.TYPE_MOBILE);
        Activity a = open();
        click(a, R.id.iv_update_update);
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        Thread.sleep(200);
        assertEquals(1, server.getRequests().size()); // only the check
        // The tip screen is built from the requested intent and confirmed; its result is fed back
        // to the update screen, which then downloads.
        Activity tip = Robolectric.buildActivity(NoWifiTipActivity.class, ask).setup().get();
        click(tip, R.id.btn_no_wifi_confirm);
        shadowOf(a).receiveResult(ask, shadowOf(tip).getResultCode(), null);
        waitFor(() -> text(a, R.id.tv_download_precent).equals("100%"));
        assertArrayEquals(apk, saved());
    }

    @Test
    public void noSpaceFailsAndCompleteApkIsNotFetched() throws Exception {
        // 99 blocks of free space are too few for this APK, so the update click fails with a
        // toast.
        ShadowStatFs.registerStats(DOWNLOAD_DIR, 99, 99, 99);
        Activity a = open();
        click(a, R.id.iv_update_update);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // The toast names the 205 kB the update needs.
        assertEquals("手机空间不足，当前需要205 kB进行更新", toast.getText().toString());
        // A complete APK at the final path makes the next click go straight to install, with no
        // range requests.
        Files.write(new File(DOWNLOAD_DIR, "game/game.apk").toPath(), apk);
        click(a, R.id.iv_update_update); // found before the space is checked
        waitFor(() -> a.findViewById(R.id.iv_download_install).isShown());
        assertEquals(0, asked(0).length);
    }

    @Test
    public void noLengthFailsAndListenersMayLeaveOnAnEvent() throws Exception {
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Sending length 0 makes this server answer without a Content-Length, which the download
        // rejects.
        chunked.createContext("/", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write(apk);
            x.close();
        });
        chunked.start();
        edit(server.getApkUrl(), "http://127.0.0.1:" + chunked.getAddress().getPort() + "/game.apk");
        Activity a = open();
        click(a, R.id.iv_update_update);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        chunked.stop(0);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // The toast says that the file size could not be read.
        assertEquals("无法获取文件大小，下载失败", toast.getText().toString());
        // Each Leaving listener unregisters itself inside downloadFinish; the first call must
        // still reach all three and the second none, so events grows by exactly three.
        for (int i = 0; i < 3; i++) {
            VersionUpdate.getInstance().registerDownloadListener(new Leaving());
        }
        VersionUpdate.getInstance().downloadFinish(cfg);
        VersionUpdate.getInstance().downloadFinish(cfg);
        assertEquals(3, events.size());
    }

    @Test
    public void otherLinkOpensBrowserAndNoLinkShowsOk() throws Exception {
        // apkLink false turns the update button into a browser link to the URL.
        edit("\"apkLink\":true", "\"apkLink\":false");
        Activity a = open();
        click(a, R.id.iv_update_update);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + server.getApkUrl(), view.getAction() + view.getDataString());
        // An empty url gives the no-link layout, whose OK button closes the screen and reports a
        // cancel.
        edit(server.getApkUrl(), "");
        Activity b = open();
        assertEquals(View.VISIBLE, b.findViewById(R.id.layout_no_link).getVisibility());
        assertEquals(View.INVISIBLE, b.findViewById(R.id.layout_cancel_update).getVisibility());
        click(b, R.id.iv_update_ok);
        assertTrue(b.isFinishing());
        assertEquals(List.of("false"), TestSupport.received("OnVersionUpdateCancel"));
    }

    @Test
    public void serverDownOrNon200Fails() throws Exception {
        // With the server down, the start-up check fails.
        server.stop();
        assertFailAtStart();
        server = new UpdateConfigServer(18080, "56", "0", cfg, cfg).start(); // 404 for platform 47
        assertFailAtStart();
        // Only one request arrived, so the failed check was not retried.
        assertEquals(1, server.getRequests().size());
    }

    /**
     * Download listener that records the file name and unregisters itself during the callback.
     */
    private class Leaving implements IDownloadListener {
        public void downloadFail(Throwable t) { }
        public void startDownload(long downloadSize, long contentLen) { }
        public void downloadProgress(long progress) { }
        public void downloadFinish(File file) {
            events.add(file.getName());
            VersionUpdate.getInstance().unregisterDownloadListener(this);
        }
    }

    /**
     * IUpdateListener answers for check(); only the result is recorded, as "true" or "false".
     */
    public void onCheckResult(boolean need) { events.add("" + need); }
    public void onCheckFail() { }
    public void onCancel() { }

    private void assertFailAtStart() throws Exception {
        // Clears the VersionUpdate singleton so that the next start runs a new check.
        TestSupport.setStatic(VersionUpdate.class, "sVersionUpdate", null);
        TestSupport.start();
        // Waits for the failure message, then checks that it came once with false and that no
        // result was sent.
        waitFor(() -> !TestSupport.received("OnVersionCheckFail").isEmpty());
        assertEquals(List.of("false"), TestSupport.received("OnVersionCheckFail"));
        assertEquals(List.of(), TestSupport.received("OnVersionCheckResult"));
    }

    /**
     * Starts the main activity, waits for it to launch the update screen, and builds that screen
     * from the captured intent.
     */
    private Activity open() throws Exception {
        TestSupport.setStatic(VersionUpdate.class, "sVersionUpdate", null);
        Activity main = TestSupport.start();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent update = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
    }

    private void check(long start, long end, String... ranges) throws Exception {
        // Writes the config, resets the singleton, runs one check with this class as listener, and
        // waits for its answer.
        config(start, end, ranges);
        // fresh: the last may still mark its answered request as running
        TestSupport.setStatic(VersionUpdate.class, "sVersionUpdate", null);
        int n = events.size();
        VersionUpdateHelper.versionUpdate(Robolectric.setupActivity(Activity.class), this);
        waitFor(() -> events.size() > n);
    }

    /**
     * Each start and end pair becomes one versionCodes entry, and the leading comma is cut off, so
     * at least one pair is needed; for example, the ranges 1.0 and 2.0 give
     * [{"startVersion":"1.0","endVersion":"2.0"}].
     */
    private void config(long start, long end, String... ranges) throws Exception {
        String codes = "";
        for (int i = 0; i < ranges.length; i += 2) {
            codes += ",{\"startVersion\":\"" + ranges[i] + "\",\"endVersion\":\"" + ranges[i + 1] + "\"}";
        }
        Files.writeString(cfg.toPath(), """
                {"success":true,"data":{"startTime":%d,"endTime":%d,"url":"%s","apkLink":true,
                "title":"T","description":"D","versionCodes":[%s]}}"""
                .formatted(start, end, server.getApkUrl(), codes.substring(1)));
    }

    private void edit(String from, String to) throws Exception {
        // A plain text replace in the served config, which changes nothing when from is absent.
        Files.writeString(cfg.toPath(), Files.readString(cfg.toPath()).replace(from, to));
    }

    /** Sizes of the ranges asked since request `from`. */
    private long[] asked(int from) {
        // A record of the form bytes=100-199 splits into bytes, 100 and 199, giving 199 - 100 + 1
        // = 100 bytes.
        return server.getRequests().stream().skip(from).filter(r -> r.contains("bytes=")).mapToLong(r -> {
            String[] b = r.split("[=-]");
            return Long.parseLong(b[2]) - Long.parseLong(b[1]) + 1;
        }).toArray();
    }

    private byte[] saved() throws Exception {
        return Files.readAllBytes(new File(DOWNLOAD_DIR, "game/game.apk").toPath());
    }

    private static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Changes only the type of the existing active network and leaves it connected.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionType(type);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1200 polls of 25 ms, about 30 seconds, running main-thread work between them;
        // the final assert fails the test on a timeout.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            TestSupport.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
