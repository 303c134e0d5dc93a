package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' checked exception: the services app is missing on the device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
