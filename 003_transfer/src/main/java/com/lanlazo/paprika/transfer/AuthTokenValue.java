/*
 * Holds what a task authenticates with: a device id and password, the current access token, and
 * optional user id and password. The setters are package-private, so only code in this package
 * changes these values, and AuthBaseTask.ensureAuthenticated holds lock while it refreshes them.
 */
package com.lanlazo.paprika.transfer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AuthTokenValue {
    private String deviceId, devicePassword, token;
    private String userId, userPassword;

    Lock lock = new ReentrantLock();

    public AuthTokenValue() {
    }

    /**
     * Starts with known device credentials, so authentication fetches a token for this device
     * instead of registering a new one.
     */
    public AuthTokenValue(String deviceId, String devicePassword) {
        this.deviceId = deviceId;
        this.devicePassword = devicePassword;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    final void setDeviceCredentials(String deviceId, String devicePassword) {
        this.deviceId = deviceId;
        this.devicePassword = devicePassword;
    }

    final void setToken(String token) {
        this.token = token;
    }

    final void clearToken() {
        this.token = null;
    }

    final void clearUser() {
        userId = null;
        userPassword = null;
    }

    final String getUserPassword() {
        return userPassword;
    }
}
