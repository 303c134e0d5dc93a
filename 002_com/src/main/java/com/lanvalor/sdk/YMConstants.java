/*
 * Holds public string constants for a test app ID and for placement IDs of several ad formats,
 * from classic one- to four-ad formats to ticker, domino, hyperscroller, window and pull.
 */
package com.lanvalor.sdk;

public class YMConstants {

    public static final String testAppId = "YOUR_TEST_APP_ID";

    public static final String classicFormat1AdPlacementId = "YOUR_CLASSIC_FORMAT_1_AD_PLACEMENT_ID";
    public static final String classicFormat2AdsPlacementId = "YOUR_CLASSIC_FORMAT_2_ADS_PLACEMENT_ID";
    public static final String classicFormat3AdsPlacementId = "YOUR_CLASSIC_FORMAT_3_ADS_PLACEMENT_ID";
    public static final String classicFormat4AdsPlacementId = "YOUR_CLASSIC_FORMAT_4_ADS_PLACEMENT_ID";
    public static final String singleAdFormat1AdPlacementId = "YOUR_SINGLE_AD_PLACEMENT_ID";
    /**
     * Uses the same literal as singleAdFormat1AdPlacementId, so the two constants cannot be told
     * apart by value.
     */
    public static final String postcardPlacementId = "YOUR_SINGLE_AD_PLACEMENT_ID";
    public static final String tickerPlacementId = "YOUR_TICKER_PLACEMENT_ID";
    public static final String dominoPlacementId = "YOUR_DOMINO_PLACEMENT_ID";
    public static final String hyperscrollerPlacementId = "YOUR_HYPERSCROLLER_PLACEMENT_ID";
    public static final String windowPlacementId = "YOUR_WINDOW_PLACEMENT_ID";
    public static final String pullPlacementId = "YOUR_PULL_PLACEMENT_ID";
}
