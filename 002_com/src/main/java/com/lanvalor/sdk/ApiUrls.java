package com.lanvalor.sdk;

class ApiUrls {
	private static final String sdkVersion="2.3";
	private static final String serverVersion="v002";
	private static final String adsUrl="https://ads.vendor.example/"+serverVersion+"/t_ads/ads";
	/**
	 * The static data path is keyed by sdkVersion, so changing it reads from a different
	 * directory.
	 */
	private static final String staticDataUrl="https://static.vendor.example/sdk/data/" + sdkVersion + "/android/";
	/**
	 * Ends with "?" so callers append query parameters directly.
	 */
	private static final String eventUrl="https://ads.vendor.example/v000/t_tkr/ev?";
	
	public static String getAdsUrl(){ return adsUrl; }
	public static String getStaticDataUrl(){ return staticDataUrl; }
	public static String getEventUrl(){ return eventUrl; }
}
