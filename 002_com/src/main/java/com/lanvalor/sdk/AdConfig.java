/*
 * Parses a JSON configuration string into three shared static fields: adsRate, the per-format
 * template URL maps in creativeTemplates, and maxVertScrollTrackCnt. loadConfig reads adsrate
 * first, then the formats array, then the configs array, so a JSONException at any step keeps the
 * fields already set and leaves the rest as they were. volatile makes each field assignment
 * visible to other threads, while creativeTemplates is filled with put calls on the same map
 * instance.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdConfig {
    /**
     * Keyed by "<creative_format_id>_<creative_count>", so format 3 with 2 creatives gives "3_2".
     * Each value maps a cwdip integer to a placement template URL.
     */
    public static volatile HashMap<String, HashMap<Integer, String>> creativeTemplates = new HashMap<String, HashMap<Integer, String>>();
    public static volatile int maxVertScrollTrackCnt = 0;
    public static volatile double adsRate = 1.0;

    /**
     * A null argument does nothing. Repeated calls add or replace entries in creativeTemplates by
     * key, and keys absent from the new config remain.
     */
    public static void loadConfig(String jsonConfigContent) {
        if (jsonConfigContent != null) {
            try {
                JSONObject json = new JSONObject(jsonConfigContent);
                YMLogger.d("", "json = " + json);

                // getDouble throws when adsrate is missing, and the catch below then skips formats
                // and configs entirely.
                adsRate = json.getDouble("adsrate");

                if (json.has("formats")) {
                    JSONArray formats = json.getJSONArray("formats");
                    for (int i = 0; i < formats.length(); i++) {
                        JSONObject config = formats.getJSONObject(i);
                        int creativeFormatId = config.getInt("creative_format_id");
                        int creativeCount = config.getInt("creative_count");
                        if (config.has("templates")) {
                            JSONArray templates = config.getJSONArray("templates");
                            HashMap<Integer, String> mapItem = new HashMap<Integer, String>();
                            for (int j = 0; j < templates.length(); j++) {
                                JSONObject template = templates.getJSONObject(j);
                                int cwdip = template.getInt("cwdip");
                                String placementTemplateUrl = template.getString("placement_template_url");
                                mapItem.put(cwdip, placementTemplateUrl);
                            }
                            // A format entry without templates adds no key. A later entry with the
                            // same id and count replaces the earlier map.
                            creativeTemplates.put("" + creativeFormatId + "_" + creativeCount, mapItem);
                        }
                    }
                } else {
                    YMLogger.e("", "Formats not found. This should never be happen");
                }

                if (json.has("configs")) {
                    JSONArray configs = json.getJSONArray("configs");
                    YMLogger.d("", "configs = " + configs.toString());
                    for (int i = 0; i < configs.length(); i++) {
                        JSONObject configItem = configs.getJSONObject(i);
                        if (configItem.has("max_vert_scroll_track_cnt")) {
                            // If several config items carry this key, the last one read wins.
                            maxVertScrollTrackCnt = configItem.getInt("max_vert_scroll_track_cnt");
                            YMLogger.d("", "maxVertScrollTrackCnt = " + maxVertScrollTrackCnt);
                        }
                    }
                }


            } catch (JSONException e) {
                YMLogger.e("", "" + e);

            }
        }
    }
}
