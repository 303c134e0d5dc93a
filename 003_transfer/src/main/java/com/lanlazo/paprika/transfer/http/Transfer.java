/*
 * Base for transfer implementations, sharing file streaming with progress reports, HTTP date
 * handling and a default isNotFound. saveStream and sendFile both notify the listener once before
 * the first read and again after each chunk. Positions are counted from the start of the file, not
 * from the offset.
 */
package com.lanlazo.paprika.transfer.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class Transfer {

    public interface ProgressListener {
        void onProgress(File f, long progress, long total);
    }

    /**
     * When null, no progress is reported; it is read on every chunk.
     */
    protected ProgressListener listener;

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Day of month is not zero-padded, e.g. "Sun, 6 Nov 1994 08:49:37 GMT".
     */
    protected static String formatDate(long time) {
        java.text.SimpleDateFormat sdf;
        sdf = new java.text.SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(time)) + " GMT";
    }

    protected static long parseDate(String s) {
        java.text.SimpleDateFormat sdf;
        // "zzz" accepts zone names such as GMT. Failure returns 0, which callers treat as no time.
        sdf = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        try {
            return sdf.parse(s).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * With a positive range_start the file is cut or extended to exactly range_start bytes and
     * then appended to; otherwise it is overwritten. Returns the number of bytes written.
     */
    protected final long saveStream(InputStream is, File target, long range_start, long contentLength) {
        try {
            if (range_start > 0) {
                RandomAccessFile raf = new RandomAccessFile(target, "rw");
                raf.setLength(range_start);
                raf.close();
            }
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(target, range_start > 0),
                    8192);
            // total is range_start plus contentLength, e.g. 1000 + 500 = 1500, or -1 when the
            // length is unknown.
            long curPos = range_start, total = contentLength < 0 ? -1 : range_start + contentLength;
            try {
                byte[] buf = new byte[2048];
                int readed;

                if (listener != null) listener.onProgress(target, range_start, total);

                while ((readed = is.read(buf, 0, buf.length)) >= 0) {
                    bufferedOutputStream.write(buf, 0, readed);
                    curPos += readed;
                    if (listener != null) listener.onProgress(target, curPos, total);
                }
            } finally {
                is.close();
                bufferedOutputStream.close();
            }
            return curPos - range_start;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }
    /**
     * Copies the file from start to its end into out, then closes out as well. Returns the number
     * of bytes sent, with the reported total being the full file length.
     */
    protected final long sendFile(File file, long start, OutputStream out) {
        try {
            FileInputStream f = new FileInputStream(file);
            if (start > 0) {
                f.skip(start);
            }
            BufferedInputStream bufferedInputStream = new BufferedInputStream(f, 8192);
            long curPos = start, total = file.length();
            try {
                byte[] buf = new byte[2048];
                int readed;

                if (listener != null) listener.onProgress(file, start, total);

                while ((readed = bufferedInputStream.read(buf, 0, buf.length)) >= 0) {
                    out.write(buf, 0, readed);
                    curPos += readed;
                    if (listener != null) listener.onProgress(file, curPos, total);
                }
            } finally {
                bufferedInputStream.close();
                out.close();
            }
            return curPos - start;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public abstract void download(URL url, File target, long offset) throws IOException;

    public abstract void upload(File file, long offset, URL url) throws IOException;

    public abstract void cancel();

    /**
     * The default is false; subclasses that track status codes override it.
     */
    public boolean isNotFound() {
        return false;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
