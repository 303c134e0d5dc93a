/*
 * Runs a task on a worker thread and reports its progress through an Android Handler. start checks
 * the static API key, creates a session if none is set and launches run on a new thread.
 * Subclasses report through notifyState, which posts a state message to the handler and calls
 * onStateChanged right away on the reporting thread. The handler belongs to the thread that called
 * start, so listener callbacks arrive there. cancel sets a shared flag that runWithRetry and
 * sleepSeconds poll.
 */
package com.lanlazo.paprika.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import com.lanlazo.paprika.transfer.session.TransferSessionBase;

public abstract class BaseTask implements Runnable {

    //////// BaseTask state/message formatter

    public class State {
        public static final int UNKNOWN = 0;
        public static final int FINISHED = 1;
        public static final int ERROR = 2;
    }

    public class DetailedState {
        public static final int UNKNOWN = 0;

        public static final int FINISHED_SUCCESS = 257;
        public static final int FINISHED_CANCEL = 258;
        public static final int FINISHED_ERROR = 259;

        public static final int ERROR_WRONG_API_KEY = 513;
        public static final int ERROR_SERVER_WRONG_PROTOCOL = 514;
        public static final int ERROR_SERVER_NETWORK = 515;
    }

    /**
     * Returns null for any code not listed; subclasses name their own codes and fall back here.
     * State and detail codes share one number space, with only UNKNOWN in both.
     */
    public String getStateName(int code) {
        String name;
        switch (code) {
            case State.UNKNOWN:
                name = "UNKNOWN";
                break;

            case State.FINISHED:
                name = "FINISHED";
                break;

            case State.ERROR:
                name = "ERROR";
                break;

            case DetailedState.FINISHED_SUCCESS:
                name = "FINISHED_SUCCESS";
                break;

            case DetailedState.FINISHED_CANCEL:
                name = "FINISHED_CANCEL";
                break;

            case DetailedState.FINISHED_ERROR:
                name = "FINISHED_ERROR";
                break;

            case DetailedState.ERROR_WRONG_API_KEY:
                name = "ERROR_WRONG_API_KEY";
                break;

            case DetailedState.ERROR_SERVER_NETWORK:
                name = "ERROR_SERVER_NETWORK";
                break;

            case DetailedState.ERROR_SERVER_WRONG_PROTOCOL:
                name = "ERROR_SERVER_WRONG_PROTOCOL";
                break;

            default:
                name = null;
        }
        return name;
    }

    public interface OnTaskListener {
        void onNotify(int state, int info, Object data);
    }

    public interface GaListener {
    }

    public interface FlurryListener {
    }

    private OnTaskListener listener;

    static private GaListener gaListener;
    static private FlurryListener flurryListener;

    /**
     * Static, so one key serves every task; start refuses to run while it is null.
     */
    static private String apiKey;

    private String serverUrl = "https://api.transfer.example/api/v1/";
    /**
     * Base for all request URLs. A relative name such as "device/create" is appended after a base
     * path that ends in '/', but it would replace the last segment of a path without the final
     * '/'.
     */
    protected URL apiUrl;

    protected TransferSessionBase transferStore;
    /**
     * Written by cancel and start on the caller's thread and read on the worker; AtomicBoolean
     * makes those writes visible across threads.
     */
    protected AtomicBoolean cancelled = new AtomicBoolean();
    Context context;

    private Thread workerThread;
    private Handler handler;
    private int lastState;

    //////// Option & Flags

    public interface Option {
        String getApiServer();

    }

    public void setOnTaskListener(OnTaskListener listener) {
        this.listener = listener;
    }

    public static void setApiKey(String key) {
        BaseTask.apiKey = key;
    }

    /**
     * A malformed URL is only printed, which leaves apiUrl at its previous value.
     */
    private void setServerUrl(String serverUrl)  {
        try {
            this.apiUrl = new URL(serverUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null server keeps the current base URL, which is the default unless an earlier option
     * replaced it.
     */
    public void setOptionValues(Option option) {
        if (option.getApiServer() != null) {
            setServerUrl(option.getApiServer());
        }
    }

    // for AuthBaseTask
    public void setAuthTokenValue(AuthTokenValue value) {
    }

    //////

    public static boolean isTestMode() {
        return false;
    }

    //////

    BaseTask(Context context) {
        // Parses the default serverUrl, so apiUrl has a value even when no option supplies a
        // server.
        this.context = context;

        setServerUrl(serverUrl);
    }


    protected void setTransferStore(TransferSessionBase ts) {
        // The key is copied only when a session is attached, which start does once, when no
        // session exists yet; a key set after that does not reach the session.
        transferStore = ts;
        transferStore.apiKey = apiKey;
    }

    //////// BaseTask thread starter / canceller / finisher

    protected abstract String getTaskName();

    protected final void notifyState(int state, int info) {
        notifyStateWithData(state, info, null);
    }

    /**
     * Must run after start, since handler is created there. The state message is handled later on
     * the handler's thread, while onStateChanged runs now on the caller's thread, so for an ERROR
     * the analytics messages are queued right behind the state message.
     */
    protected void notifyStateWithData(int state, int info, Object data) {

        if (info != lastState) {
            lastState = info;
        }

        // state and info are autoboxed to Integer, matching the casts in handleMessage.
        handler.obtainMessage(1/* state */, new Object[]{state, info, data}).sendToTarget();
        onStateChanged(state, info);
    }

    protected final void sendGaEvent(String category, String action, String label, long value) {
        // value is boxed as a Long, which handleMessage casts back; the three-argument overload
        // sends 0.
        handler.obtainMessage(2/* GA */, new Object[]{category, action, label, value}).sendToTarget();
    }

    protected final void sendGaEvent(String category, String action, String label) {
        sendGaEvent(category, action, label, 0);
    }

    /**
     * Only ERROR states produce events, and info must be a code getStateName can name, because
     * that name is lowercased for both events.
     */
    protected void onStateChanged(int state, int info) {
        switch (state) {
            case State.ERROR:
                String taskName = getTaskName();
                sendGaEvent(taskName, "task_error", getStateName(info).toLowerCase());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("error", getStateName(info).toLowerCase());
                sendFlurryEvent(taskName, params);
                break;
        }
    }

    protected final void sendFlurryEvent(String eventName, Map<String, String> params) {
        handler.obtainMessage(3/* flurry */, new Object[]{eventName, params}).sendToTarget();
    }

    /**
     * The no-argument constructor uses code 532, which DownloadTask names ERROR_NO_EXIST_KEY.
     * DownloadTask.requestKey relies on this.
     */
    protected final class TaskException extends Exception {

        private int errorCode;

        TaskException() {
            super ();
            errorCode = 532;
        }

        TaskException(int code, String message) {
            super (message);
            errorCode = code;
        }

        final int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Runs c at most 3 times, 3 s apart. A TaskException is rethrown at once without retry. After
     * the third failure the last exception is rethrown. A cancel ends it with a TaskException.
     */
    protected final void runWithRetry(Callable c) throws Exception {
        int retry = 0;

        // The flag is checked before each attempt, so a cancel during a pause ends the loop with
        // FINISHED_CANCEL instead of another attempt.
        while (!cancelled.get()) {
            try {
                c.call();
                return;
            } catch (TaskException e) {
                throw e;
            } catch (Exception t) {
                retry++;
                // Example: attempts one and two fail, retry becomes 1 and then 2, and a pause
                // follows each; the third failure makes retry 3 and rethrows. A failure after a
                // cancel rethrows at once.
                if (retry < 3 && !cancelled.get()) {
                    sleepSeconds(3);
                } else
                    throw t;
            }
        }
        throw new TaskException(DetailedState.FINISHED_CANCEL, null);
    }

    protected final void sleepSeconds(int sec) {
        // Sleeps in one-second steps, so a cancel ends the wait within about a second; an
        // interrupt is printed and the loop goes on to the next step.
        for (int i = 0; i < sec && !cancelled.get(); i++)
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
    }

    public void start() {

        // A second start while the worker is still running only reports FINISHED_ERROR through the
        // existing handler and leaves the running task alone.
        if (workerThread != null && workerThread.isAlive()) {
            notifyStateWithData(State.FINISHED, DetailedState.FINISHED_ERROR, null);
            return;
        }

        if (transferStore == null)
            setTransferStore(new TransferSessionBase());

        // The Handler constructor without arguments binds to the calling thread's Looper, so start
        // must be called on a thread with a Looper. The listener and the GA listener are captured
        // here, so setting them later affects only the next start.
        handler = new MessageHandler(listener, gaListener);
        cancelled.set(false);

        boolean okey = true;

        if (apiKey == null) {
            okey = false;
            // Both notifications are posted before any worker exists, so listeners get ERROR, then
            // FINISHED_ERROR, and run is never called.
            notifyStateWithData(State.ERROR, DetailedState.ERROR_WRONG_API_KEY, null);
            notifyStateWithData(State.FINISHED, DetailedState.FINISHED_ERROR, null);
        }

        if (okey) {
            workerThread = new Thread(this);
            workerThread.start();
        }
    }

    /**
     * Returns at once when no worker was started. Clearing workerThread lets start run again.
     */
    public void await() {
        try {
            if (workerThread != null)
                workerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        workerThread = null;
    }

    public void cancel() {
        cancelled.set(true);

        // cancelAll runs on its own thread so that cancel returns without waiting for the session.
        if (transferStore != null)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    transferStore.cancelAll();
                }
            }).start();
    }

    //////// TaskStateUpdateHandler

    final class MessageHandler extends Handler {
        private OnTaskListener listener;
        private GaListener gaListener;

        MessageHandler(OnTaskListener listener, GaListener gaListener) {
            this.listener = listener;
            this.gaListener = gaListener;
        }

        @Override
        public final void handleMessage(Message msg) {
            Object[] args;
            switch (msg.what/* type */) {
                case 1/* state */:
                    if (listener != null && (args = (Object[]) msg.obj).length >= 3) {
                        int state = (Integer) args[0];
                        int info = (Integer) args[1];
                        Object data = args[2];

                        listener.onNotify(state, info, data);
                    }
                    break;

                case 2/* GA */:
                    if (gaListener != null && (args = (Object[]) msg.obj).length >= 4) {
                        long value = (Long) args[3];

                        GaListener l = gaListener;
                    }
                    break;

                case 3/* flurry */:
                    // flurryListener is read from the static field when the message is handled,
                    // unlike the two listeners fixed when this handler was built.
                    if (flurryListener != null && (args = (Object[]) msg.obj).length >= 2) {
                        FlurryListener l = flurryListener;
                    }
                    break;
            }
        }
    }
}
