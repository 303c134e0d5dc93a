/*
 * Robolectric tests of UploadTask and DownloadTask against a TransferServer created afresh for
 * each test, and of the peer HTTP classes LocalServerTransfer and OkHttpTransfer on their own.
 * Events records every listener call as a state/info string, and idleUntil pumps the main looper
 * until a condition over those records holds. Each test gets an empty received folder that reads
 * as mounted storage with free blocks. The peer tests run a one-request server on a thread while
 * the client retries until it listens.
 */
package com.lanlazo.paprika.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.lanlazo.paprika.transfer.http.LocalServerTransfer;
import com.lanlazo.paprika.transfer.http.OkHttpTransfer;
import com.lanlazo.paprika.transfer.info.ClientInfo;
import com.lanlazo.paprika.transfer.session.TransferInfo;
import com.sun.net.httpserver.HttpServer;

import stubs.transfer.TransferServer;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TransferServer server;
    private Context context;
    private File received;

    /** Records the listener events; the key comes with PREPARING_UPDATED_KEY. */
    static final class Events implements BaseTask.OnTaskListener {
        /**
         * One state/info entry per listener call, in arrival order.
         */
        final List<String> list = new ArrayList<>();
        volatile String key;

        @Override
        public void onNotify(int state, int info, Object data) {
            // A call with state 1 and info 257 is stored as 1/257, which has(1, 257) then matches
            // exactly.
            list.add(state + "/" + info);
            if (info == TransferTask.DetailedState.PREPARING_UPDATED_KEY)
                key = (String) data;
        }

        boolean has(int state, int info) {
            return list.contains(state + "/" + info);
        }

        boolean finished() {
            // Any event with state 1 counts as the end.
            return list.stream().anyMatch(e -> e.startsWith("1/"));
        }
    }

    @Before
    public void setUp() throws IOException {
        // A fresh server per test, closed in tearDown, so no session outlives its test.
        server = new TransferServer();
        context = RuntimeEnvironment.getApplication();
        received = folder.newFolder("received");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without these the received folder would read as removed storage with no free blocks.
        ShadowStatFs.registerStats(received, 1000, 1000, 1000);
        BaseTask.setApiKey("test-api-key");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The listener is set before start so no early event is missed; the option values point the
     * task at this test's server.
     */
    private Events start(BaseTask task) {
        Events events = new Events();
        task.setOnTaskListener(events);
        task.setOptionValues(server::apiUrl);
        task.start();
        return events;
    }

    /** Delivers listener events until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Fails the test after 60 s; between checks it delivers pending main-looper events and
        // sleeps 20 ms so the tasks can run.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private File file(String name, int size, long mtimeSeconds) throws IOException {
        byte[] data = new byte[size];
        // The generator is seeded with the size, so a file of a given size always has the same
        // bytes; mtimeSeconds is turned into the milliseconds setLastModified takes.
        new Random(size).nextBytes(data);
        File f = new File(folder.getRoot(), name);
        Files.write(f.toPath(), data);
        f.setLastModified(mtimeSeconds * 1000);
        return f;
    }

    private static byte[] bytes(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void uploadTaskSendsTwoFilesToDownloadTask() throws Exception {
        File a = file("a.txt", 3000, 1500000000L), b = file("b.bin", 70000, 1600000000L);
        Events sent = start(new UploadTask(context, new File[]{a, b}));
        // The download can only start once the upload has reported its key.
        idleUntil(() -> sent.key != null);
        Events got = start(new DownloadTask(context, sent.key, received));
        idleUntil(() -> sent.finished() && got.finished());

        assertTrue(sent.list.toString(), sent.has(1, 257));
        assertTrue(got.list.toString(), got.has(1, 257));
        // Exactly the two names, so no partial or temporary file is left in the folder.
        assertEquals(Arrays.asList("a.txt", "b.bin"), Arrays.asList(received.list()).stream().sorted().toList());
        for (File f : new File[]{a, b}) {
            assertArrayEquals(bytes(f), bytes(new File(received, f.getName())));
            assertEquals(f.lastModified(), new File(received, f.getName()).lastModified());
        }
    }

    @Test
    public void downloadResumesFromThePartTheReceiverHolds() throws Exception {
        File a = file("a.bin", 50000, 1500000000L);
        // upload mode: the whole file goes to the server first, the receiver comes later
        UploadTask upload = new UploadTask(context, Arrays.asList(new UploadTask.FileEntry(a, null)), true);
        Events sent = start(upload);
        idleUntil(sent::finished);
        assertTrue(sent.list.toString(), sent.has(1, 257));

        DownloadTask download = new DownloadTask(context, sent.key, received);
        // The FileState is made only to ask getTempFile where the download keeps its partial file;
        // as an inner class it must be created through the download instance.
        File part = download.new FileState(new File(received, "a.bin"), "a.bin", -1, -1).getTempFile();
        // 20000 bytes of x are written as the part already received, so the download resumes at
        // offset 20000.
        byte[] held = new byte[20000];
        Arrays.fill(held, (byte) 'x');
        Files.write(part.toPath(), held);
        Events got = start(download);
        idleUntil(got::finished);

        assertTrue(got.list.toString(), got.has(1, 257));
        // the bytes before the offset are kept, only the rest is fetched
        byte[] expected = bytes(a);
        // Bytes 0 to 19999 are the x bytes of the held part and bytes 20000 to 49999 come from a;
        // a refetch from 0 would overwrite the x bytes and fail the comparison.
        System.arraycopy(held, 0, expected, 0, held.length);
        assertArrayEquals(expected, bytes(new File(received, "a.bin")));
        assertEquals(a.lastModified(), new File(received, "a.bin").lastModified());
    }

    @Test
    public void cancelOfARunningTaskReportsItsEnd() throws Exception {
        UploadTask upload = new UploadTask(context, new File[]{file("a.txt", 100, 1500000000L)});
        Events sent = start(upload);
        // waiting for a receiver that never comes
        idleUntil(() -> sent.has(10, TransferTask.DetailedState.PREPARING_REQUEST_MODE));
        Thread.sleep(500);
        long cancelled = System.currentTimeMillis();
        upload.cancel();
        idleUntil(sent::finished);
        assertTrue(sent.list.toString(), sent.has(1, 258));
        // the held session request is closed, not left to run out the stand-in's 20 s hold
        assertTrue("cancel waited for the held request", System.currentTimeMillis() - cancelled < 10000);
    }

    @Test
    public void cancelWhileTheApiServerIsRetriedEndsWithoutAKey() throws Exception {
        DownloadTask download = new DownloadTask(context, "123456", received);
        Events got = new Events();
        download.setOnTaskListener(got);
        // freeUrl gives a port nothing listens on, so every request to this API URL is refused.
        URL down = freeUrl("/api/v1/");
        download.setOptionValues(down::toString);
        download.start();
        // the first request is refused; cancel during the wait before the next one
        idleUntil(() -> got.has(10, TransferTask.DetailedState.PREPARING_REQUEST_KEY));
        Thread.sleep(500);
        download.cancel();
        idleUntil(got::finished);
        assertTrue(got.list.toString(), got.has(1, 258));
        // No key event ever arrives, since no request was answered.
        assertFalse(got.list.toString(), got.has(10, TransferTask.DetailedState.PREPARING_UPDATED_KEY));
    }

    @Test
    public void cancelBeforeAnySessionAnswerReportsCancel() throws Exception {
        Events sent = start(new UploadTask(context, Arrays.asList(new UploadTask.FileEntry(file("a.bin", 100, 1500000000L), null)), true));
        // The upload runs in upload mode and finishes first, so its key is known before the
        // download's session starts.
        idleUntil(sent::finished);
        // the transfer server cannot be reached
        DownloadTask download = new DownloadTask(context, sent.key, received) {
            @Override
            protected TransferInfo createSession(String key) {
                return new TransferInfo(key) {
                    @Override
                    public void sendRequest(String command, ClientInfo clientInfo) throws IOException {
                        throw new ConnectException("refused");
                    }
                };
            }
        };
        Events got = start(download);
        idleUntil(() -> got.has(10, TransferTask.DetailedState.PREPARING_REQUEST_MODE));
        Thread.sleep(500);
        download.cancel();
        idleUntil(got::finished);
        assertTrue(got.list.toString(), got.has(1, 258));
    }

    @Test
    public void aFolderTheAppCannotReadAddsNoFile() throws Exception {
        // A folder whose listFiles returns null, as File does for a folder it cannot read;
        // UploadTask must skip it and keep only a.txt.
        File locked = new File(folder.newFolder("locked").getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        UploadTask upload = new UploadTask(context, new File[]{file("a.txt", 10, 1500000000L), locked});
        assertEquals(1, upload.fileEntries.size());
    }

    @Test
    public void wrongKeyEndsWithNoExistKey() throws Exception {
        Events got = start(new DownloadTask(context, "no such key", received));
        idleUntil(got::finished);
        assertTrue(got.list.toString(), got.has(2, DownloadTask.DetailedState.ERROR_NO_EXIST_KEY));
        assertTrue(got.list.toString(), got.has(1, 259));
    }

    //////// the one-request peer server and the client: paths and resume offsets

    private static URL freeUrl(String path) throws IOException {
        // Port 0 lets the system pick a free port; the socket closes on return, so the URL names a
        // port with nothing listening until a server binds it.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return new URL("http://127.0.0.1:" + probe.getLocalPort() + path);
        }
    }

    /** Runs the one-request server on a thread, then the client, retried while the server is not listening yet. */
    private static void serveAndCall(Runnable serve, Callable<?> client) throws Exception {
        Thread t = new Thread(serve);
        t.start();
        // Only ConnectException is retried, every 100 ms: the client is called 52 times over about
        // 5.1 s before the error is rethrown at i = 51, while other exceptions end the wait at
        // once.
        for (int i = 0; ; i++) {
            try {
                client.call();
                break;
            } catch (ConnectException e) {
                if (i > 50)
                    throw e;
                Thread.sleep(100);
            }
        }
        // Waits for the server thread to finish its one request.
        t.join();
    }

    @Test
    public void localServerAnswers404ToAnotherPath() throws Exception {
        File a = file("a.bin", 1000, 1500000000L);
        URL u = freeUrl("/123/0");
        OkHttpTransfer client = new OkHttpTransfer();
        // The server answers only /123/0, so asking for /123/1 gets 404 and download throws
        // IOException.
        serveAndCall(() -> new LocalServerTransfer().upload(a, 0, u), () -> {
            try {
                client.download(new URL(u, "/123/1"), folder.newFile(), 0);
                // AssertionError is not an IOException, so it escapes the catch and fails the test
                // when no error comes.
                throw new AssertionError("no error");
            } catch (IOException e) {
                return null;
            }
        });
        // isNotFound reports that the failure was the 404.
        assertTrue(client.isNotFound());
    }

    @Test
    public void rangeAndContentRangeResumeAtTheirOffset() throws Exception {
        File a = file("a.bin", 30000, 1500000000L);
        byte[] held = new byte[10000];
        Arrays.fill(held, (byte) 'x');
        byte[] expected = bytes(a);
        System.arraycopy(held, 0, expected, 0, held.length);

        // GET with Range: 206 and Content-Range, written from that offset
        File got = folder.newFile();
        Files.write(got.toPath(), held);
        URL u = freeUrl("/123/0?n=a");
        serveAndCall(() -> new LocalServerTransfer().upload(a, 0, u), () -> {
            // Offset 10000 is what the file already holds, so the GET asks for the rest with
            // Range.
            new OkHttpTransfer().download(u, got, held.length);
            return null;
        });
        assertArrayEquals(expected, bytes(got));

        // PUT with Content-Range: written from that offset, mtime from Last-Modified
        File put = folder.newFile();
        Files.write(put.toPath(), held);
        URL v = freeUrl("/123/1");
        // The roles are reversed: the local server receives and the client sends from offset
        // 10000.
        serveAndCall(() -> new LocalServerTransfer().download(v, put, 0), () -> {
            new OkHttpTransfer().upload(a, held.length, v);
            return null;
        });
        assertArrayEquals(expected, bytes(put));
        assertEquals(a.lastModified(), put.lastModified());
    }

    @Test
    public void uploadResumeSendsAContentRangeThatEndsAtTheLastByte() throws Exception {
        File a = file("a.bin", 30000, 1500000000L);
        String[] range = new String[1];
        HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        peer.createContext("/", ex -> {
            // Records the Content-Range header, reads the whole body and answers 200 with no body,
            // which -1 means to HttpServer.
            range[0] = ex.getRequestHeaders().getFirst("Content-Range");
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        peer.start();
        try {
            new OkHttpTransfer().upload(a, 10000, new URL("http://127.0.0.1:" + peer.getAddress().getPort() + "/123/0"));
        } finally {
            peer.stop(0);
        }
        // Offset 10000 of a 30000-byte file gives a range ending at the inclusive last byte 29999
        // and naming the full length 30000.
        assertEquals("bytes 10000-29999/30000", range[0]);
    }
}
