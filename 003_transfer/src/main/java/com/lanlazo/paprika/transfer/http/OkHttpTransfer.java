/*
 * Moves a file over HTTP with OkHttp. download sends a GET, follows redirects by hand and writes
 * the body into the target from the offset the server confirms; upload sends a PUT of the file
 * from an offset. Each request stores its Call so cancel can abort it, and its status code so
 * isNotFound can report a 404 after either method returns or throws.
 */
package com.lanlazo.paprika.transfer.http;

import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okio.BufferedSink;

public final class OkHttpTransfer extends Transfer {

    /**
     * Replaced on every request and redirect hop, so cancel always targets the most recent one.
     */
    private Call call;
    private int statusCode;

    @Override
    public final void download(URL u, final File target, long start) {
        try {
            Response response;
            // Loops with a fresh client while isRedirect() holds and a Location header is present,
            // following that URL. statusCode ends up holding the last response's code.
            while (true) {
                final Request.Builder reqBuilder = new Request.Builder();
                reqBuilder.url(u);

                reqBuilder.header("User-Agent", "paprika/1.0");
                // Identity encoding keeps the body bytes equal to the file bytes, so the length
                // and offset checks below hold.
                reqBuilder.header("Accept-Encoding", "identity");
                if (start > 0)
                    reqBuilder.header("Range", "bytes=" + start + "-");

                final OkHttpClient client = new OkHttpClient();
                this.call = client.newCall(reqBuilder.build());
                response = this.call.execute();
                this.statusCode = response.code();
                if (!response.isRedirect()) break;
                String redir = response.header("Location");
                if (redir == null) break;
                // The redirect's body is closed before the next request so its connection is
                // released.
                response.body().close();
                // Location is resolved against the current URL, so relative redirect targets work.
                u = new URL(u, redir);
            }

            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("Unexpected code " + response);
            }

            // The write offset comes from the server's Content-Range, not from start. A server
            // that ignores Range sends no such header, so rangeStart stays 0 and the file is
            // rewritten from its beginning.
            long rangeStart = 0;
            String contentRange = response.header("Content-Range");
            if (contentRange != null) {
                Pattern p = Pattern.compile("bytes (\\d+)-(\\d*).*");
                Matcher m = p.matcher(contentRange);
                if (m.find()) rangeStart = Long.parseLong(m.group(1));
            }

            ResponseBody body = response.body();
            // contentLength is -1 when the server gives no length, which disables the size check.
            long contentLength = body.contentLength();
            // The size is checked only when a positive length is known. Example: rangeStart 1000
            // and length 500 give total 1500, so exactly 500 bytes must be read.
            long total = -1;
            if (contentLength > 0) total = rangeStart + contentLength;
            long readed = saveStream(body.byteStream(), target, rangeStart, contentLength);
            if (total != -1 && total != rangeStart + readed) {
                throw new IOException("Wrong transfer size.");
            }

            String lastModified = response.header("Last-Modified");
            // A missing or unparsable header leaves the file time untouched.
            long mtime = lastModified != null ? parseDate(lastModified) : 0;
            if (mtime > 0 && !target.setLastModified(mtime)) {
                Log.e(getClass().getName(), "set modified time error: " + target.getPath());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void upload(final File file, final long offset, URL u) throws IOException {
        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(u);
        reqBuilder.header("User-Agent", "paprika/1.0");
        // The file time is sent so the receiver can restore it.
        reqBuilder.header("Last-Modified", formatDate(file.lastModified()));
        long filelen = file.length();
        if (offset > 0) {
            // Example: an offset of 100 on a 1000-byte file gives "bytes 100-999/1000".
            reqBuilder.header("Content-Range", String.format("bytes %d-%d/%d", offset, filelen - 1, filelen));
        }
        final MediaType mediaType = MediaType.parse("application/octet-stream");
        reqBuilder.put(new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // Matches the number of bytes sendFile writes after skipping offset bytes.
                return file.length() - offset;
            }

            @Override
            public void writeTo(BufferedSink sink) {
                sendFile(file, offset, sink.outputStream());
            }
        });

        final OkHttpClient client = new OkHttpClient();

        Request request = reqBuilder.build();
        this.call = client.newCall(request);
        Response response = this.call.execute();
        this.statusCode = response.code();
        // The body is closed even on success so the connection is released.
        response.body().close();
        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
    }

    @Override
    public final void cancel() {
        if (call == null) return;
        call.cancel();
    }

    @Override
    public final boolean isNotFound() {
        // Reflects only the last response's code, and is 0 before any request completes.
        return statusCode == 404;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
