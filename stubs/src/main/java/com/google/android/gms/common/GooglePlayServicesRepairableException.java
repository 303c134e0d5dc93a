package com.google.android.gms.common;

import android.content.Intent;

/**
 * Stand-in for Google Play services' checked exception: the services app is present but must be
 * updated or enabled (the intent would lead the user to the fix).
 */
public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
    }
}
