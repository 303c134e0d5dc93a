package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' checked exception: the services app is present but must be
 * updated or enabled.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
