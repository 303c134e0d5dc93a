/*
 * Puts device and user authentication in front of a task's real work. run calls prepareAndRun,
 * which retries a callable that first calls ensureAuthenticated and then the subclass's runTask.
 * Each exception that escapes is turned into a TaskException, which run reports as an ERROR
 * followed by FINISHED_ERROR, or as FINISHED_CANCEL after a cancel. ensureAuthenticated acts only
 * while the shared AuthTokenValue has no token: it registers the device when needed, fetches a
 * device token, may swap it for a user token, and posts a device update. setTransferStore hands
 * the same AuthTokenValue object to the session, so changes made here reach it through that shared
 * reference.
 */
package com.lanlazo.paprika.transfer;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.lanlazo.paprika.transfer.info.RequestInfo;
import com.lanlazo.paprika.transfer.session.TransferSessionBase;

public abstract class AuthBaseTask extends BaseTask {
    protected AuthTokenValue authToken = new AuthTokenValue();
    /**
     * Holds the response of the last device/update post; it is set only on runs where
     * ensureAuthenticated had to obtain a token, so otherwise it keeps its earlier value or null.
     */
    protected JSONObject deviceUpdateResponse;

    public class State extends BaseTask.State {
        /**
         * Its value differs from every detailed code listed in these classes, so getStateName can
         * name both kinds of code in one switch.
         */
        public static final int PREPARING = 10;
    }

    public class DetailedState extends BaseTask.DetailedState {
        public static final int PREPARING_UPDATED_DEVICE_ID = 2561;
        public static final int PREPARING_UPDATED_AUTH_TOKEN = 2562;
        public static final int ERROR_REQUIRED_LOGIN = 517;
        public static final int ERROR_SERVER_AUTHENTICATAION = 518;
    }

    @Override
    public String getStateName(int code) {
        String name;
        switch (code) {
            case State.PREPARING:
                name = "PREPARING";
                break;

            case DetailedState.PREPARING_UPDATED_DEVICE_ID:
                name = "PREPARING_UPDATED_DEVICE_ID";
                break;

            case DetailedState.PREPARING_UPDATED_AUTH_TOKEN:
                name = "PREPARING_UPDATED_AUTH_TOKEN";
                break;

            case DetailedState.ERROR_REQUIRED_LOGIN:
                name = "ERROR_REQUIRED_LOGIN";
                break;

            case DetailedState.ERROR_SERVER_AUTHENTICATAION:
                name = "ERROR_SERVER_AUTHENTICATAION";
                break;

            default:
                name = super.getStateName(code);
        }
        return name;
    }

    //////

    private String profileName;
    private String pushId;

    public interface Option extends BaseTask.Option {
        String getProfileName();
        String getPushId();
    }

    AuthBaseTask(Context context) {
        super(context);
    }

    @Override
    public void setOptionValues(BaseTask.Option options) {
        super.setOptionValues(options);

        // Only options implementing this Option carry these values; with any other option both
        // fields keep their earlier values, null at first, and org.json's put then drops a null
        // key from the device requests.
        if (options instanceof AuthBaseTask.Option) {
            profileName = ((AuthBaseTask.Option) options).getProfileName();
            pushId = ((AuthBaseTask.Option) options).getPushId();
        }
    }

    //////

    @Override
    public void setAuthTokenValue(AuthTokenValue value) {
        // Call this before the first start, because setTransferStore copies the reference into the
        // session only when start finds no session yet.
        authToken = value;
    }

    @Override
    protected final void setTransferStore(TransferSessionBase ts) {
        super.setTransferStore(ts);

        // This runs after super has stored ts, so the session and this task hold the same
        // AuthTokenValue, with its lock and credentials.
        transferStore.authToken = authToken;
    }

    @Override
    public void run() {
        // prepareAndRun turns each exception into a TaskException, so this one catch covers
        // failures; after a cancel only FINISHED_CANCEL is sent, with no ERROR, even when the
        // cancel surfaced as a network error.
        try {
            prepareAndRun();

            notifyState(State.FINISHED, DetailedState.FINISHED_SUCCESS);
        } catch (TaskException e) {
            if(cancelled.get()){
                notifyState(State.FINISHED, DetailedState.FINISHED_CANCEL);
            }else {
                // The ERROR notification with the detail code is queued before FINISHED_ERROR, so
                // listeners receive the code first.
                notifyState(State.ERROR, e.getErrorCode());
                notifyState(State.FINISHED, DetailedState.FINISHED_ERROR);
            }
        }

    }

    /**
     * prepareAndRun calls this on each attempt after ensureAuthenticated; if it fails with an
     * IOException and status 401, the token is cleared so the next attempt authenticates again.
     */
    protected abstract void runTask() throws Exception;
    /**
     * Registers a new device with profile_name and push_id and stores the returned device_id and
     * password as the device credentials; a field missing from the response is stored as null,
     * because optString falls back to null here.
     */
    private void registerDevice() throws JSONException, IOException {

        RequestInfo rq;
        JSONObject rs;

        rq = RequestInfo.create(context);

        JSONObject jo = new JSONObject();
        try {
            jo.put("profile_name", profileName);
            jo.put("push_id", pushId);

            rs = transferStore.postRequest(new URL(apiUrl, "device/create"), jo, rq);

            String device_id = rs.optString("device_id", null);
            String password = rs.optString("password", null);

            authToken.setDeviceCredentials(device_id, password);
            notifyStateWithData(State.PREPARING, DetailedState.PREPARING_UPDATED_DEVICE_ID, device_id);
        } catch (JSONException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Exchanges the device credentials for an access token by posting an empty body to
     * auth/device. A response without access_token leaves the token as it was. A 401 wipes the
     * credentials and the token and returns normally, so the caller sees a null token and can
     * register again; any other IOException propagates.
     */
    private void fetchDeviceToken() throws JSONException, IOException {

        JSONObject rs;

        try {
            rs = transferStore.postRequest(new URL(apiUrl, "auth/device"), null);

            if (rs.has("access_token")) {
                String token = rs.getString("access_token");
                authToken.setToken(token);
                notifyStateWithData(State.PREPARING, DetailedState.PREPARING_UPDATED_AUTH_TOKEN, token);
            }

        } catch (JSONException e) {
            throw e;
        } catch (IOException e) {
            // can't get access token, try to re-register device
            if (transferStore.statusCode == 401) {
                authToken.setDeviceCredentials(null, null);
                authToken.clearToken();
            } else
                throw e;
        }
    }
    /**
     * Gives subclasses the status code stored in the session; the retry callable in prepareAndRun
     * reads it after runTask fails.
     */
    protected final int getStatusCode() {
        return transferStore.statusCode;
    }

    /**
     * Does nothing while a token is present. Otherwise it waits up to 30 seconds for the token
     * lock. If the wait times out or is interrupted, it goes on without the lock, and finally
     * skips unlock, since unlocking a ReentrantLock the thread does not hold throws.
     */
    protected final void ensureAuthenticated() throws JSONException, IOException {

        boolean locked = false;
        try {
            locked = authToken.lock.tryLock(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {    // tryLock() keeps token access synchronized
            if (authToken.getToken() == null) {
                // Example: with no device_id the device is registered and a token fetched. With a
                // stale device_id the first fetch gets a 401 that clears the credentials, so the
                // branch below registers and fetches once more. If the token is still null after
                // that, the method carries on without one.
                if (authToken.getDeviceId() == null) {
                    // have no device_id
                    registerDevice();
                    fetchDeviceToken();
                } else {
                    // have device_id
                    fetchDeviceToken();
                    if (authToken.getToken() == null) {
                        // fail to fetch token
                        // registerDevice() again
                        registerDevice();
                        fetchDeviceToken();
                    }
                }

                // Login to User Account
                if (authToken.getUserId() != null) {
                    // A successful login replaces the device token with the one from auth/user; a
                    // 401 drops the stored user credentials so later authentications skip this
                    // login.
                    JSONObject jo = new JSONObject(), rs;
                    try {
                        try {
                            jo.put("user_id", authToken.getUserId());
                            jo.put("password", authToken.getUserPassword());

                            rs = transferStore.postRequest(new URL(apiUrl, "auth/user"), jo);

                            if (rs.has("access_token")) {
                                String token = rs.getString("access_token");
                                authToken.setToken(token);
                                notifyStateWithData(State.PREPARING, DetailedState.PREPARING_UPDATED_AUTH_TOKEN, token);
                            }

                        } catch (JSONException e) {
                            throw e;
                        } catch (IOException e) {
                            if (transferStore.statusCode == 401) {
                                authToken.clearUser();
                                throw new TaskException(DetailedState.ERROR_SERVER_AUTHENTICATAION, e.getMessage());
                            } else
                                throw e;
                        }
                    } catch (TaskException e) {
                        // a rejected user login does not stop the device update
                    }
                }

                // Runs only when a token had to be obtained and after any user login; the response
                // is kept in deviceUpdateResponse, and a request failure leaves the method as an
                // exception.
                deviceUpdateResponse = transferStore.postRequest(new URL(apiUrl, "device/update"),
                        new JSONObject().put("profile_name", profileName).put("push_id", pushId),
                        RequestInfo.create(context));
            }

        } catch (JSONException e) {
            throw e;
        } finally {
            if(locked) authToken.lock.unlock();
        }
    }

    /**
     * Maps what escapes runWithRetry to detail codes: JSONException becomes
     * ERROR_SERVER_WRONG_PROTOCOL; IOException becomes ERROR_SERVER_AUTHENTICATAION on a 401 and
     * ERROR_SERVER_NETWORK otherwise; anything else becomes UNKNOWN. A TaskException keeps its own
     * code.
     */
    protected void prepareAndRun() throws TaskException {

        try {
            runWithRetry(new Callable() {
                @Override
                public Object call() throws Exception {

                    ensureAuthenticated();

                    if (BaseTask.isTestMode()) {
                    }

                    try {
                        runTask();
                    } catch (IOException e) {
                        if (getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // Clearing the token makes the next attempt's ensureAuthenticated
                            // fetch a new one instead of reusing the rejected token; rethrowing
                            // lets runWithRetry count the failure.
                            authToken.clearToken();
                        }
                        throw e;
                    } catch (TaskException e) {
                        throw e;
                    }

                    return null;
                }
            });
        } catch (JSONException e) {
            throw new TaskException(BaseTask.DetailedState.ERROR_SERVER_WRONG_PROTOCOL, e.getMessage());
        } catch (IOException e) {
            // statusCode is read after runWithRetry gave up, so it is the session's value after
            // the final attempt; for example, three failed attempts where the last got a 401 map
            // to ERROR_SERVER_AUTHENTICATAION.
            if (transferStore.statusCode == 401)
                throw new TaskException(DetailedState.ERROR_SERVER_AUTHENTICATAION, e.getMessage());
            else
                throw new TaskException(BaseTask.DetailedState.ERROR_SERVER_NETWORK, e.getMessage());
        } catch (TaskException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new TaskException(DetailedState.UNKNOWN, e.getMessage());
        }
    }
}
