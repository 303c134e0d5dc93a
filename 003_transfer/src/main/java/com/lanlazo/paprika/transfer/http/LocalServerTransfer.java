/*
 * Turns the device into a one-shot HTTP server so a remote peer can fetch or push a single file.
 * Both upload and download call serveOnce, which binds the URL's port, waits for one connection
 * and passes its single request to FileRequestHandler. The handler answers GET by streaming the
 * file from a requested offset, and PUT by writing the request body into the file from the
 * Content-Range start. The direction therefore follows the peer's HTTP method, not which public
 * method was called. serverSocket and connection are kept in fields so cancel can close them while
 * serveOnce is blocked in accept or in request handling.
 */
package com.lanlazo.paprika.transfer.http;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public final class LocalServerTransfer extends Transfer {

    private ServerSocket serverSocket;
    private DefaultHttpServerConnection connection;

    /**
     * Registered under "*", so it receives every request and checks the target path itself.
     */
    final class FileRequestHandler implements HttpRequestHandler {

        String path;
        File file;

        public FileRequestHandler(URL u, File file) {
            String path = u.getPath();
            if (u.getQuery() != null) {
                path += '?' + u.getQuery();
            }
            this.path = path;
            this.file = file;
        }

        @Override
        public void handle(HttpRequest req, HttpResponse resp, HttpContext httpContext)
                throws HttpException, IOException {
            // Upper-casing with a fixed locale keeps the GET/PUT comparison independent of the
            // device's default locale.
            final String method = req.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
            if (!method.equals("GET") && !method.equals("PUT")) {
                // Any method other than GET or PUT is rejected before the path is even checked.
                throw new MethodNotSupportedException(method + " method not supported");
            }

            final String target = req.getRequestLine().getUri();
            // The match must be exact, so an absolute-form URI or a differently encoded path gets
            // 404 with no body.
            if (!path.equals(target)) {
                resp.setStatusCode(HttpStatus.SC_NOT_FOUND);
                return;
            }

            if (method.equals("GET")) {
                long range_start = 0;
                Header rangeHeader = req.getLastHeader("Range");
                if (rangeHeader != null) {
                    // Only the first number of "bytes=N-M" is used, so the body always runs to the
                    // end of the file. A header that does not match leaves the start at 0, and the
                    // whole file is sent with 200.
                    Pattern p = Pattern.compile("bytes=(\\d+)-(\\d*)");
                    Matcher m = p.matcher(rangeHeader.getValue());
                    if (m.find()) range_start = Long.parseLong(m.group(1));
                }
                // The start is copied into a final local because the anonymous ContentProducer
                // captures it.
                final long range_start_g = range_start;

                final File file = this.file;
                // The body is produced lazily: sendFile runs when HttpService writes the entity,
                // after the status and headers below are set.
                ContentProducer body = new ContentProducer() {
                    @Override
                    public void writeTo(OutputStream outputStream) {
                        sendFile(file, range_start_g, outputStream);
                    }
                };
                EntityTemplate entity = new EntityTemplate(body);
                resp.setEntity(entity);
                // Example: a start of 100 on a 1000-byte file gives 206 with "bytes 100-999/1000".
                if (range_start > 0) {
                    resp.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
                    long filelen = file.length();
                    resp.setHeader("Content-Range", String.format("bytes %d-%d/%d", range_start, filelen - 1, filelen));
                } else {
                    resp.setStatusCode(HttpStatus.SC_OK);
                }
                // The sender's modification time lets the receiving side restore it, as the PUT
                // branch below does for incoming files.
                resp.setHeader("Last-Modified", formatDate(file.lastModified()));

            } else if (method.equals("PUT")) {
                // A PUT that carries no entity leaves the response unchanged and writes nothing.
                if (req instanceof HttpEntityEnclosingRequest) {
                    long range_start = 0;
                    Header rangeHeader = req.getLastHeader("Content-Range");
                    if (rangeHeader != null) {
                        // Only N of "bytes N-M/T" is used. saveStream cuts the file to N bytes and
                        // appends the body after it.
                        Pattern p = Pattern.compile("bytes (\\d+)-(\\d*).*");
                        Matcher m = p.matcher(rangeHeader.getValue());
                        if (m.find()) range_start = Long.parseLong(m.group(1));
                    }

                    HttpEntity entity = ((HttpEntityEnclosingRequest) req).getEntity();
                    InputStream is = entity.getContent();
                    // A content length of -1 reports an unknown total to the progress listener.
                    saveStream(is, file, range_start, -1);

                    // parseDate returns 0 on failure, so the file time is only set when the header
                    // is present and parses to a positive time.
                    long mtime = 0;
                    Header modifiedHeader = req.getFirstHeader("Last-Modified");
                    if (modifiedHeader != null) mtime = parseDate(modifiedHeader.getValue());
                    if (mtime > 0 && !file.setLastModified(mtime)) {
                        Log.e(getClass().getName(), "set modified time error: " + file.getPath());
                    }
                }
            }
        }

    }

    /**
     * The offset here is unused; the start position comes from the peer's Range or Content-Range
     * header instead.
     */
    @Override
    public final void upload(final File file, long offset, final URL u) {
        serveOnce(u, file);
    }

    @Override
    public final void download(URL u, final File target, long start) {
        serveOnce(u, target);
    }

    /** Accepts a single connection on the URL's port and handles one request for the file. */
    private void serveOnce(URL u, File filepath) {
        try {
            HttpParams params;
            params = new BasicHttpParams();
            // SO_TIMEOUT of 5000 ms bounds each blocking read on the accepted connection.
            params
                    .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
                    .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, false);

            // These interceptors add the Date, Server, content length or chunking, and Connection
            // headers to each response.
            BasicHttpProcessor httpproc = new BasicHttpProcessor();
            httpproc.addInterceptor(new ResponseDate());
            httpproc.addInterceptor(new ResponseServer());
            httpproc.addInterceptor(new ResponseContent());
            httpproc.addInterceptor(new ResponseConnControl());

            HttpRequestHandlerRegistry reg = new HttpRequestHandlerRegistry();
            reg.register("*", new FileRequestHandler(u, filepath));

            HttpService httpService;
            httpService = new HttpService(
                    httpproc,
                    new DefaultConnectionReuseStrategy(),
                    new DefaultHttpResponseFactory());
            httpService.setHandlerResolver(reg);

            // URL.getPort returns -1 when no port is given, and that case falls back to 80.
            int port = 80;
            if (u.getPort() != -1) port = u.getPort();
            try {
                serverSocket = new ServerSocket();
                // Address reuse lets the same port be bound again soon after a previous session on
                // it closed.
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(port));
                // accept gives up after 10 seconds with a SocketTimeoutException, which propagates
                // out of serveOnce.
                serverSocket.setSoTimeout(10 * 1000);
                Socket socket = serverSocket.accept();
                // Closing the listener right after accept means only this one connection is ever
                // served.
                serverSocket.close();

                connection = new DefaultHttpServerConnection();
                connection.bind(socket, params);

                HttpContext context = new BasicHttpContext(null);
                // Exactly one request is handled; the finally block closes the connection even if
                // the peer asked for keep-alive.
                httpService.handleRequest(this.connection, context);

            } finally {
                // ServerSocket.close on an already closed socket has no effect, so the earlier
                // close is harmless here.
                if (serverSocket != null) serverSocket.close();
                if (connection != null) connection.close();
            }
        } catch (Throwable t) {
            // Rethrows checked exceptions unchanged even though the overridden methods do not
            // declare them.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void cancel() {
        try {
            // shutdown force-closes the connection, so a request in progress is aborted rather
            // than completed.
            if (serverSocket != null && !serverSocket.isClosed()) serverSocket.close();
            if (connection != null) connection.shutdown();
        } catch (IOException e) {
            // Errors while cancelling are only printed, not reported to the caller.
            e.printStackTrace();
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
