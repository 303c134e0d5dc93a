package com.squareup.okhttp.internal.http;

import com.squareup.okhttp.v;
import com.squareup.okhttp.x;
import com.squareup.okhttp.y;

import java.io.IOException;

/**
 * Every method except d declares IOException, so each step can fail with an I/O error.
 */
public interface s {

    okio.r a(v request, long contentLength)
            throws IOException;

    void a(v request) throws IOException;

    void a(o requestBody) throws IOException;

    void a() throws IOException;

    x.a b() throws IOException;

    y a(x response) throws IOException;

    void c() throws IOException;

    boolean d();
}
