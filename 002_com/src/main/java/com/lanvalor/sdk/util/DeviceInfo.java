/*
 * Holds device, locale, network, ad-tracking and location details as public mutable fields. The
 * no-argument constructor fills in placeholder defaults, and the copy constructor copies every
 * field from another instance.
 */
package com.lanvalor.sdk.util;

public class DeviceInfo {

    public String model;
    public String manufacturer;
    public int apiLevel;
    public String osVersion;
    public String carrier;
    public String country;
    public String language;
    public String networkType;
    public String timeZone;

    public boolean limitAdTracking;
    public String advertisingId;

    public double latitude;
    public double longitude;

    // default values
    public DeviceInfo() {
        this.model = "unknown";
        this.manufacturer = "unknown";
        // Real API levels are positive, so -1 marks a level that was never filled in.
        this.apiLevel = -1;
        this.osVersion = "unknown";
        this.carrier = "unknown";
        this.country = "unknown";
        this.language = "unknown";
        this.networkType = "unknown";
        this.timeZone = "unknown";

        this.limitAdTracking = false;
        this.advertisingId = "unknown";

        // -1337.7 lies outside every valid latitude and longitude range.
        this.latitude = -1337.7;
        this.longitude = -1337.7;
    }

    // Copy constructor
    public DeviceInfo(DeviceInfo other) {
        // A null argument throws NullPointerException here; the String fields share references,
        // which is harmless because strings are immutable.
        this.model = other.model;
        this.manufacturer = other.manufacturer;
        this.apiLevel = other.apiLevel;
        this.osVersion = other.osVersion;
        this.carrier = other.carrier;
        this.country = other.country;
        this.language = other.language;
        this.networkType = other.networkType;
        this.timeZone = other.timeZone;
        this.limitAdTracking = other.limitAdTracking;
        this.advertisingId = other.advertisingId;
        this.latitude = other.latitude;
        this.longitude = other.longitude;
    }

}
