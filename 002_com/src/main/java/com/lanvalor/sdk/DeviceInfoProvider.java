/*
 * Gathers device, app-package, location, locale and advertising-ID details into one shared
 * DeviceInfo held by a lazily created singleton. Callers obtain the singleton with getInstance,
 * call init with a Context to fill the record, then take separate DeviceInfo objects through
 * copyDeviceInfo. Copies taken before init hold whatever a freshly constructed DeviceInfo holds.
 * Fields are written one after another with no locking, so a copy taken while init runs can mix
 * old and new values.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lanvalor.sdk.util.DeviceInfo;
import com.lanvalor.sdk.util.YMLogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DeviceInfoProvider {
	
	/**
	 * The single record that init overwrites on every call; callers never receive it directly,
	 * only objects built from it by copyDeviceInfo.
	 */
	private DeviceInfo deviceInfo=new DeviceInfo();
    private static DeviceInfoProvider instance=null;
    private static final Object lock=new Object();

	
	
	private DeviceInfoProvider()
	{
	}
	
	public static DeviceInfoProvider getInstance() {
		// Holding the lock across the null check and the creation means concurrent first calls
		// still yield one instance.
		synchronized (lock) {
			if (instance==null) {
				instance=new DeviceInfoProvider();
				return instance;
			} else {
				return instance;
			}
		}
	}
	
	/**
	 * Builds a new DeviceInfo from the shared one, so a caller changing its result does not touch
	 * the record later copies are made from.
	 */
	public DeviceInfo copyDeviceInfo()
	{
		return new DeviceInfo(deviceInfo);
		
	}
	
	/**
	 * Runs the advertising-ID lookup, which blocks and is refused by Play services on the main
	 * thread, so init belongs on a worker thread; on the main thread that failure is only logged.
	 */
	public void init(Context appContext) {
		collectDeviceInfo(appContext);
	}
	
	
	private void collectDeviceInfo(Context context) {
		deviceInfo.manufacturer = android.os.Build.VERSION.RELEASE;
    	deviceInfo.apiLevel = android.os.Build.VERSION.SDK_INT;
    	deviceInfo.osVersion = getDeviceModel();
    	deviceInfo.model = context.getPackageName();
    	
    	// A NameNotFoundException is only logged: the package-derived fields keep their previous
    	// values and collection continues with location, locale and advertising ID.
    	try {
	    	PackageInfo info;
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    	if (info.versionName != null) {
	    		deviceInfo.networkType = info.versionName;
	    	} else {
	    		deviceInfo.networkType = "";
	    	}
	    	if (info.sharedUserId != null) {
	    		deviceInfo.language = info.sharedUserId;
	    	}
	    	if (info.signatures != null && info.signatures.length > 0) {
				Signature signature = info.signatures[0];
				String signatureString = signature.toCharsString();
				if (signatureString != null) {
		    		deviceInfo.timeZone = signatureString;
				}
	    	}
		} catch (PackageManager.NameNotFoundException e) {
			YMLogger.e("ymsdk", "failed to obtain app version number");
		}
    	
    	// Stays unchanged unless an enabled provider exists and coarse location permission is
    	// granted.
    	Location location = findLastKnownLocation(context);
    	if (location != null) {
    		deviceInfo.longitude = location.getLatitude();
    		deviceInfo.latitude = location.getLongitude();
    	}
    	
    	Locale locale = Locale.getDefault();
    	if (locale != null) {
    		deviceInfo.country = locale.toString();
    		deviceInfo.carrier = locale.getLanguage();
    	}
    	
    	// Every failure from Play services, including unexpected ones caught last, is logged and
    	// leaves adInfo null.
    	AdvertisingIdClient.Info adInfo = null;
        try {
        	adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            YMLogger.i("ymsdk", "Obtained IDFA info from Google play services.");
        } catch (IOException e) {
        	YMLogger.e("ymsdk", "Failed to connect to Google play services client version too old.");
        } catch (GooglePlayServicesNotAvailableException e) {
        	YMLogger.e("ymsdk", "Google play services module is not available.");
		} catch (GooglePlayServicesRepairableException e) {
			YMLogger.e("ymsdk", "Google play services module is not enabled.");
		} catch (Exception e) {
			YMLogger.e("ymsdk", "Error retrieving AdInfoData", e);
		}
        
        // limitAdTracking ends true only when Play services returned info and its limit flag is
        // off; the advertising ID is stored only in that branch and only when it is non-empty,
        // otherwise any earlier value stays.
        if (adInfo == null) {
        	deviceInfo.limitAdTracking = false;
        } else {
        	if (adInfo.isLimitAdTrackingEnabled()) {
        		deviceInfo.limitAdTracking = false;
        	} else {
        		deviceInfo.limitAdTracking = true;
        		String ifaIdString = adInfo.getId();
                if (ifaIdString != null && ifaIdString.length() > 0) {
                	deviceInfo.advertisingId = adInfo.getId();
                }
        	}
        }  
	}
	
	/**
	 * Takes the first enabled provider in the list rather than ranking them; with no enabled
	 * provider or without ACCESS_COARSE_LOCATION it returns null without querying.
	 */
	private Location findLastKnownLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String bestProvider = null;
        List<String> providers = locationManager.getProviders(true);
        if (providers.size() > 0) {
        	bestProvider = providers.get(0);
        }

        Location location = null;
        if (bestProvider != null && context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        	location = locationManager.getLastKnownLocation(bestProvider);
        }
        return location;
	}
	
	/**
	 * Avoids doubling the manufacturer: MANUFACTURER "Acme" with MODEL "Acme X1" gives "Acme X1",
	 * while MODEL "X1" gives "Acme X1". The prefix test is case-sensitive, so MODEL "acme X1"
	 * gives "Acme acme X1".
	 */
	public String getDeviceModel() {
		final String manufacturer = android.os.Build.MANUFACTURER;
        final String model = android.os.Build.MODEL;
        if (model != null) {
            if (model.startsWith(manufacturer)) {
                return model;
            }
        }
        if (manufacturer != null && model != null) {
            return manufacturer + " " + model;
        } else {
	        return "unknown_model";
        }
    }
}
