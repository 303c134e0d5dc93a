/*
 * Runs one upload and one download end to end against TransferServer, driven by the listener
 * events of both tasks. print stores the key from the upload's PREPARING_UPDATED_KEY event and
 * counts the FINISHED events of either task in finished. The test thread spins on those fields
 * while idle delivers the events. The download can only start once the key is known, and the files
 * are listed only after both tasks have finished and the server is closed.
 */
package com.lanlazo.paprika.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.transfer.TransferServer;

/**
 * Example, run under Robolectric: an UploadTask sends two files through the stand-in servers
 * (stubs.transfer.TransferServer on 127.0.0.1), the key arrives through its listener, and a
 * DownloadTask with that key receives them into another folder. Prints the events of both tasks
 * and the received files' names, sizes and modification times.
 * <pre>mvn -B -ntp -pl 003_transfer -am verify -Dtest=TransferExample -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class TransferExample {

    /**
     * Set by print from the upload's key event; null until then.
     */
    private String key;
    /**
     * Counts tasks of either kind that reported FINISHED.
     */
    private int finished;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File work = Files.createTempDirectory("transfer-example").toFile();
        File outbox = new File(work, "outbox"), inbox = new File(work, "inbox");
        outbox.mkdirs();
        inbox.mkdirs();
        File notes = new File(outbox, "notes.txt"), photo = new File(outbox, "photo.jpg");
        // The line is 47 bytes, so notes.txt holds 47 × 200 = 9400 bytes; the photo is 150000
        // bytes from a generator seeded with 1, the same on every run.
        Files.write(notes.toPath(), "Files sent by key, from one device to another.\n".repeat(200).getBytes("UTF-8"));
        byte[] image = new byte[150000];
        new Random(1).nextBytes(image);
        Files.write(photo.toPath(), image);
        // setLastModified takes milliseconds; the listing at the end shows whether these times
        // came through.
        notes.setLastModified(1500000000000L);
        photo.setLastModified(1600000000000L);
        // Robolectric reads external storage as removed and 0 free blocks unless told otherwise
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(inbox, 1000, 1000, 1000);

        try (TransferServer server = new TransferServer()) {
            BaseTask.setApiKey("example-api-key");

            UploadTask upload = new UploadTask(context, new File[]{notes, photo});
            upload.setOptionValues(server::apiUrl);
            upload.setOnTaskListener((state, info, data) -> print("send", upload, state, info, data));
            upload.start();
            // finished guards the loop: an upload that ends without reporting a key stops the wait
            // instead of spinning forever.
            while (key == null && finished == 0)
                idle();
            if (key == null)
                throw new IllegalStateException("the upload ended without a key");

            DownloadTask download = new DownloadTask(context, key, inbox);
            download.setOptionValues(server::apiUrl);
            download.setOnTaskListener((state, info, data) -> print("recv", download, state, info, data));
            download.start();
            // A count of 2 means both tasks have finished, whichever ends first.
            while (finished < 2)
                idle();
        }

        System.out.println("Received in " + inbox + ":");
        File[] files = inbox.listFiles();
        // listFiles gives no particular order; sorting keeps the output stable.
        Arrays.sort(files);
        for (File f : files)
            System.out.printf("  %-10s %7d bytes  modified %s%n", f.getName(), f.length(), new Date(f.lastModified()));
    }

    private void print(String who, TransferTask task, int state, int info, Object data) {
        String detail = "";
        if (data instanceof TransferTask.FileState) {
            TransferTask.FileState file = (TransferTask.FileState) data;
            detail = " " + file.getPathName() + " " + file.getTransferSize() + "/" + file.getTotalSize();
        } else if (info == TransferTask.DetailedState.PREPARING_UPDATED_KEY) {
            key = (String) data;
            detail = " key " + key;
        }
        System.out.println(who + " " + task.getStateName(state) + " " + task.getStateName(info) + detail);
        if (state == BaseTask.State.FINISHED)
            finished++;
    }

    /** Listener events arrive on the main looper. */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The pause lets the tasks run between pumps.
        Thread.sleep(20);
    }
}
