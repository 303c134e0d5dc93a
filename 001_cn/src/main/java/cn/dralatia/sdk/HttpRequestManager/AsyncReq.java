/*
 * A Runnable that builds an OkHttp request through HttpRequestManager's Get or Post, using
 * specificUrl when it is non-null, logs it at debug level and enqueues it on the manager's
 * httpClient. run returns at once because enqueue is asynchronous, and the outcome reaches
 * callback.
 */
package cn.dralatia.sdk.HttpRequestManager;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

import org.apache.log4j.Logger;

public class AsyncReq implements Runnable {
    /**
     * Uses HttpRequestManager's class as the logger category, so these messages appear under that
     * name.
     */
    private static Logger logger = Logger.getLogger(HttpRequestManager.class);

    private String params;
    private Callback callback;
    private HttpRequestManager.RequestMethod requestMethod;
    private HttpRequestManager httpRequestManager;
    private String specificUrl;

    public AsyncReq(String param, Callback callback,
                    HttpRequestManager.RequestMethod requestMethod, HttpRequestManager httpRequestManager) {
        // Passing null for specificUrl makes run choose the single-argument Get or Post.
        this(param, callback, requestMethod, httpRequestManager, null);
    }

    public AsyncReq(String param, Callback callback,
                    HttpRequestManager.RequestMethod requestMethod, HttpRequestManager httpRequestManager, String specificUrl) {
        this.params = param;
        this.callback = callback;
        this.requestMethod = requestMethod;
        this.httpRequestManager = httpRequestManager;
        this.specificUrl = specificUrl;
    }

    @Override
    public void run() {
        Request req = null;
        // The GET and POST methods are compared by enum identity; any other value only logs an
        // error and leaves req null.
        if (this.requestMethod == HttpRequestManager.RequestMethod.GET) {
            req = (specificUrl == null ? httpRequestManager.Get(params) : httpRequestManager.Get(params, specificUrl));
        } else if (this.requestMethod == HttpRequestManager.RequestMethod.POST) {
            req = (specificUrl == null ? httpRequestManager.Post(params) : httpRequestManager.Post(params, specificUrl));
        } else {
            logger.error("Cannot support this request method type!");
        }
        logger.debug("[REQUEST] " + params);
        logger.debug("[REQUEST] CURL： curl -X POST --data '" + params + "'");
        // newCall builds the call and enqueue hands it to OkHttp's dispatcher, so this thread does
        // not wait for the response.
        Call call = httpRequestManager.httpClient.newCall(req);
        call.enqueue(callback);
    }
}
