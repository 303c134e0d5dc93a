/*
 * Declares an interface whose methods take an okhttp Request or Response, a content length or a
 * RetryableSink and return a Sink, Response.Builder, ResponseBody or boolean; every method except
 * d may throw IOException.
 */
package com.squareup.okhttp.internal.http;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public interface s {

    okio.Sink a(Request request, long contentLength)
            throws IOException;

    void a(Request request) throws IOException;

    void a(RetryableSink requestBody) throws IOException;

    void a() throws IOException;

    Response.Builder b() throws IOException;

    ResponseBody a(Response response) throws IOException;

    void c() throws IOException;

    boolean d();
}
