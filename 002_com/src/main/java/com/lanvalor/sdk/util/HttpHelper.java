/*
 * Performs blocking HTTP GET requests with OkHttp and a fixed User-Agent. It returns the body
 * text, or "invalid_resp" when the body is empty, the status is not a success, or an IOException
 * occurs.
 */
package com.lanvalor.sdk.util;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class HttpHelper {


    public HttpHelper() {
    }


    public static String fetchUrl(String url) {
    	return fetchUrl(url, false);
    }

	public static String fetchUrl(String url, boolean followsRedirects) {
		// A new client is built on every call, so no state is shared between requests.
		OkHttpClient client = new OkHttpClient();
        client.setFollowRedirects(followsRedirects);
        
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", getUserAgent())
                .build();


        try {
            // execute blocks the calling thread, and Android rejects network calls made on the
            // main thread.
            Response response = client.newCall(request).execute();
            String resp = response.body().string();
           
            // Empty responses are reported as invalid
            if (resp.equals("") || !response.isSuccessful())
                return "invalid_resp";

            // Only a non-empty body with a success (2xx) status is returned.
            return resp;
        } catch (IOException e) {
            YMLogger.e("YMNetwork", "Error making HTTP GET Request", e);
            return "invalid_resp";
        }
	}

    public static String getUserAgent() {
        return "Lanvalor-Android/2.3";
    }

}
