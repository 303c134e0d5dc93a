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
	
	/**
	 * The system property com.lanvalor.sdk.server, e.g. "http://127.0.0.1:8080", sends all three
	 * URLs, path and query kept, to that server instead of the hosts above.
	 */
	private static String onServer(String url){
		String server=System.getProperty("com.lanvalor.sdk.server");
		return server==null ? url : server+url.substring(url.indexOf('/', "https://".length()));
	}

	public static String getAdsUrl(){ return onServer(adsUrl); }
	public static String getStaticDataUrl(){ return onServer(staticDataUrl); }
	public static String getEventUrl(){ return onServer(eventUrl); }
}
