/*
 * Drives app.download.DownloadManager against SlowServer, a local HttpServer that streams a 64 KiB
 * random body in 512-byte chunks and records every Range it serves. The tests cover a four-segment
 * download paused and then resumed from its saved break points, a pre-seeded state with segment 0
 * already done followed by cancel, a server that ignores Range and must be reported once, and a
 * size request that fails. Listener callbacks store into atomics or concurrent lists. waitFor
 * checks a condition while idling the main looper, and setUp clears the manager singleton so each
 * test starts with a fresh manager.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A download through app.download.DownloadManager from a local server that answers Range with 206: four ranged
 * segments into name.tmp, paused (break points left in job{n}_name.cache), resumed from those break points, renamed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RangedDownloadTest {

    /** Serves one file slowly (512 bytes every 15 ms), 206 for a Range, and records each range asked for. */
    public static class SlowServer {
        public final HttpServer server;
        /**
         * Filled from handler threads and read by the test thread. Both sides synchronize on the
         * list itself.
         */
        public final List<String> ranges = new ArrayList<>();
        public final byte[] content;
        /** When set, the server answers every request with the whole file and 200, as one that ignores Range. */
        public volatile boolean ignoreRange;

        /**
         * Starts serving at once. tearDown stops it after each test.
         */
        public SlowServer(byte[] content) throws Exception {
            this.content = content;
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A cached pool lets the segment requests run in parallel instead of queuing behind
            // one another.
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", exchange -> {
                try {
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    int from = 0;
                    int to = content.length - 1;
                    if (range != null && !ignoreRange) {
                        // Only the closed form bytes=from-to is parsed.
                        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
                        m.find();
                        from = Integer.parseInt(m.group(1));
                        // to is clamped to the last byte: bytes=49152-70000 becomes 49152-65535.
                        to = Math.min(Integer.parseInt(m.group(2)), content.length - 1);
                        synchronized (ranges) {
                            // The range is recorded before the 416 check, so requests that start
                            // past the end also appear in ranges.
                            ranges.add(from + "-" + to);
                        }
                        if (from >= content.length) {
                            // The -1 length sends a 416 with no body.
                            exchange.sendResponseHeaders(416, -1);
                            return;
                        }
                        exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
                        // The body length is to - from + 1, so 0-16383 gives 16384 bytes.
                        exchange.sendResponseHeaders(206, to - from + 1);
                    } else {
                        // A request with no Range, or any request while ignoreRange is set, gets
                        // 200 with the whole file and is not recorded.
                        exchange.sendResponseHeaders(200, content.length);
                    }
                    try (OutputStream out = exchange.getResponseBody()) {
                        // Sends 512-byte chunks (the last one may be shorter) with a 15 ms pause
                        // after each. A 16 KiB segment takes 32 chunks, about half a second, which
                        // leaves time to pause in mid-segment.
                        for (int i = from; i <= to; i += 512) {
                            out.write(content, i, Math.min(512, to - i + 1));
                            out.flush();
                            Thread.sleep(15);
                        }
                    }
                } catch (Exception ignore) {
                    // the client closed the connection (the size request, or a paused segment)
                } finally {
                    // Runs on success, on 416 and when the client hangs up, so each exchange is
                    // closed exactly once.
                    exchange.close();
                }
            });
            server.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }
    }

    /**
     * Checks the condition, throws AssertionError("timed out") once the deadline has passed, and
     * otherwise idles the main looper and sleeps 10 ms of real time before checking again.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private SlowServer server;
    /**
     * 64 KiB is four segments of 16384 bytes, which the segment arithmetic in the tests relies on.
     */
    private final byte[] content = new byte[64 * 1024];

    @Before
    public void setUp() throws Exception {
        // Seed 7 makes the content random but the same on every run, so a byte written at the
        // wrong offset fails the final comparison.
        new Random(7).nextBytes(content);
        server = new SlowServer(content);
        // Reports 100000 total, free and available blocks for external storage through the StatFs
        // shadow.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Clears the singleton so getInstance builds a new manager and no task from an earlier
        // test carries over.
        DownloadManager.instance = null;
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.server.stop(0);
    }

    @Test
    public void rangedDownloadPausesAndResumesFromItsBreakPoints() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        String url = server.url("/files/game.apk");
        AtomicInteger progress = new AtomicInteger();
        AtomicInteger paused = new AtomicInteger();
        AtomicReference<String> completed = new AtomicReference<>();
        DownloadManager manager = DownloadManager.getInstance();
        manager.addTaskWithPaths(url, dir.getPath(), "game.apk", new DownloadListener() {
            @Override public void onStart(String u) { }
            @Override public void onPause(String u) { paused.incrementAndGet(); }
            @Override public void onProgress(String u, long total, long done) { progress.incrementAndGet(); }
            // Any error fails the test: the AssertionError is thrown on whichever thread delivers
            // onError.
            @Override public void onError(String u, Exception e) { throw new AssertionError(e); }
            @Override public void onComplete(String u, String path) { completed.compareAndSet(null, path); }
            @Override public void onCancel(String u) { }
        });
        // Adding a task registers it without starting it. The download begins only at resumeTasks.
        assertTrue(manager.hasTask(url));

        manager.resumeTasks(url);
        // At least 12 progress callbacks, then pause. At 512 bytes every 15 ms, the segments are
        // still unfinished at that point.
        waitFor(() -> progress.get() >= 12, 10000);
        manager.pauseTasks(url);
        waitFor(() -> paused.get() == 1, 5000);
        // The pause happened before completion, so onComplete has not fired.
        assertEquals(null, completed.get());

        // The break points: each segment of 16 KiB has moved on and has bytes left; the temp file holds the full length.
        assertEquals(content.length, new File(dir, "game.apk.tmp").length());
        long[] saved = new long[4];
        for (int i = 0; i < 4; i++) {
            DownloadBreakPoint point = DownloadBreakPoint.Companion.read(new File(dir, "job" + i + "_game.apk.cache"));
            assertNotNull(point);
            // Each break point has moved past its segment start and still has bytes left, and
            // index + remaining lands on the segment end + 1. For segment 2 (32768..49151), index
            // + remaining = 49152.
            assertTrue(point.getIndex() > i * 16384L);
            assertTrue(point.getRemaining() > 0);
            assertEquals((i + 1) * 16384L, point.getIndex() + point.getRemaining());
            saved[i] = point.getIndex();
        }
        List<String> firstRanges;
        synchronized (server.ranges) {
            firstRanges = new ArrayList<>(server.ranges);
            // Cleared under the lock, so the check after resuming sees only the requests made
            // after the pause.
            server.ranges.clear();
        }
        // The first run asks for exactly the four segment ranges. They are sorted first because
        // the segments start in parallel and arrive in any order.
        assertEquals(List.of("0-16383", "16384-32767", "32768-49151", "49152-65535"), sorted(firstRanges));

        manager.resumeTasks(url);
        waitFor(() -> completed.get() != null, 15000);

        // Resumed from the saved break points, not from the segment starts.
        List<String> resumed = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Expected resumed range for segment i, running from its saved index to the segment's
            // last byte: a saved 20000 for segment 1 gives "20000-32767".
            resumed.add(saved[i] + "-" + ((i + 1) * 16384 - 1));
        }
        synchronized (server.ranges) {
            // The resumed requests start at the saved offsets, not at the segment starts.
            assertEquals(sorted(resumed), sorted(server.ranges));
        }
        File file = new File(dir, "game.apk");
        assertEquals(file.getAbsolutePath(), completed.get());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        // On completion the .tmp has been renamed to game.apk and every job{n} cache file is
        // deleted.
        assertFalse(new File(dir, "game.apk.tmp").exists());
        for (int i = 0; i < 4; i++) {
            assertFalse(new File(dir, "job" + i + "_game.apk.cache").exists());
        }
    }

    @Test
    public void pauseWithASegmentAlreadyDoneIsReportedAndCancelWhilePausedClearsTheFiles() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        String url = server.url("/files/part.apk");
        // An earlier run left segment 0 done: its bytes in part.apk.tmp, the other three at their starts.
        try (java.io.RandomAccessFile tmp = new java.io.RandomAccessFile(new File(dir, "part.apk.tmp"), "rw")) {
            tmp.setLength(content.length);
            tmp.write(content, 0, 16384);
        }
        for (int i = 0; i < 4; i++) {
            // The break points are built as (index, remaining). Segment 0 gets (16384, 0); the
            // others get (i*16384, 16384), so i=2 gives (32768, 16384).
            new DownloadBreakPoint((i + 1) * 16384L - (i == 0 ? 0 : 16384), i == 0 ? 0 : 16384).save(new File(dir, "job" + i + "_part.apk.cache"));
        }
        AtomicInteger progress = new AtomicInteger();
        AtomicInteger paused = new AtomicInteger();
        AtomicInteger cancelled = new AtomicInteger();
        DownloadManager manager = DownloadManager.getInstance();
        manager.addTaskWithPaths(url, dir.getPath(), "part.apk", new DownloadListener() {
            @Override public void onStart(String u) { }
            @Override public void onPause(String u) { paused.incrementAndGet(); }
            @Override public void onProgress(String u, long total, long done) { progress.incrementAndGet(); }
            @Override public void onError(String u, Exception e) { throw new AssertionError(e); }
            @Override public void onComplete(String u, String path) { throw new AssertionError(path); }
            @Override public void onCancel(String u) { cancelled.incrementAndGet(); }
        });
        // Two resume/pause rounds, each needing 6 new progress callbacks. The paused count must
        // equal the round number, so every pause is reported exactly once even though segment 0
        // has nothing left to fetch.
        for (int round = 1; round <= 2; round++) {
            int before = progress.get();
            manager.resumeTasks(url);
            waitFor(() -> progress.get() >= before + 6, 10000);
            manager.pauseTasks(url);
            int expected = round;
            waitFor(() -> paused.get() == expected, 5000);
        }
        synchronized (server.ranges) {
            // No request starts at byte 0, so the finished segment 0 is never fetched again.
            assertFalse(server.ranges.stream().anyMatch(r -> r.startsWith("0-")));
        }

        // Cancelling while paused still removes the temp file and all four cache files.
        manager.cancelTasks(url);
        waitFor(() -> cancelled.get() == 1, 5000);
        assertFalse(new File(dir, "part.apk.tmp").exists());
        for (int i = 0; i < 4; i++) {
            assertFalse(new File(dir, "job" + i + "_part.apk.cache").exists());
        }
    }

    @Test
    public void serverIgnoringRangesIsReportedOnce() throws Exception {
        // Set before the task starts, so every request, including the ranged ones, gets a 200 with
        // the whole file.
        server.ignoreRange = true;
        File dir = Files.createTempDirectory("dl").toFile();
        String url = server.url("/files/whole.apk");
        List<Exception> errors = new java.util.concurrent.CopyOnWriteArrayList<>();
        DownloadManager manager = DownloadManager.getInstance();
        manager.addTaskWithPaths(url, dir.getPath(), "whole.apk", new DownloadListener() {
            @Override public void onStart(String u) { }
            @Override public void onPause(String u) { }
            @Override public void onProgress(String u, long total, long done) { }
            @Override public void onError(String u, Exception e) { errors.add(e); }
            @Override public void onComplete(String u, String path) { throw new AssertionError(path); }
            @Override public void onCancel(String u) { }
        });
        manager.resumeTasks(url);
        waitFor(() -> !errors.isEmpty(), 10000);
        // The extra 300 ms lets any later error callbacks arrive, so the size check catches a
        // duplicate report from another segment.
        Thread.sleep(300);
        assertEquals(1, errors.size());
        assertEquals("服务器不支持断点续传", errors.get(0).getMessage());
    }

    @Test
    public void failedSizeRequestIsAnErrorNotAnEmptyFile() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        // Port 1 on loopback, where SlowServer does not listen, so the size request gets no answer
        // from the test server.
        String url = "http://127.0.0.1:1/files/none.apk";
        AtomicReference<Exception> error = new AtomicReference<>();
        AtomicReference<String> completed = new AtomicReference<>();
        DownloadManager manager = DownloadManager.getInstance();
        manager.addTaskWithPaths(url, dir.getPath(), "none.apk", new DownloadListener() {
            @Override public void onStart(String u) { }
            @Override public void onPause(String u) { }
            @Override public void onProgress(String u, long total, long done) { }
            @Override public void onError(String u, Exception e) { error.set(e); }
            @Override public void onComplete(String u, String path) { completed.set(path); }
            @Override public void onCancel(String u) { }
        });
        manager.resumeTasks(url);
        // Waits for either outcome, so a wrong completion fails on the message assertion below
        // instead of timing out.
        waitFor(() -> error.get() != null || completed.get() != null, 10000);
        assertEquals("获取文件长度失败", error.get().getMessage());
        // No empty game file is left behind after the failure.
        assertFalse(new File(dir, "none.apk").exists());
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // Sorts by the numeric start. A string sort would put "20000-32767" before "9000-16383".
        copy.sort((a, b) -> Long.compare(Long.parseLong(a.split("-")[0]), Long.parseLong(b.split("-")[0])));
        return copy;
    }
}
