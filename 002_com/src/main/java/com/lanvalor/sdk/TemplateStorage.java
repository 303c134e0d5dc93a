/*
 * Caches downloaded template strings in SharedPreferences, keyed by layout URL and stored together
 * with their download time. Entries older than expirationTime, which is 30 days unless set, count
 * as missing. The single instance comes from getInstance, and init must supply the preferences and
 * clock before getTemplate or saveTemplate use them. Entries are written as Gson JSON of
 * TemplateEntry, and the string "value_not_found" signals a miss, an unparsable entry or an
 * expired one.
 */
package com.lanvalor.sdk;

import android.content.SharedPreferences;

import com.lanvalor.sdk.util.Clock;
import com.lanvalor.sdk.util.YMLogger;

import java.util.concurrent.TimeUnit;

public class TemplateStorage {
    private static final long defaultExpiration = TimeUnit.DAYS.toMillis(30);

    private static TemplateStorage instance = null;
    private SharedPreferences prefs;
    private Clock clock;

    private long expirationTime = defaultExpiration;
    private boolean initialized = false;

    public static synchronized TemplateStorage getInstance()
    {
        if (instance == null) {
            instance = new TemplateStorage();
            instance.initialized = false;
        }

        return instance;
    }

    private TemplateStorage() { }

    public void init(SharedPreferences prefs, Clock clock) {
        this.prefs = prefs;
        this.clock = clock;

        initialized = true;
    }

    /**
     * Affects later getTemplate calls only. Stored timestamps stay unchanged, so a shorter time
     * can expire existing entries at once.
     */
    public void setExpirationTime(long ms) {
        expirationTime = ms;
    }

    /**
     * Returns the sentinel when the key is absent, the JSON fails to parse, the entry or its
     * template is null, or its age is not under expirationTime. With the 30-day default, an entry
     * saved 31 days ago is refused. Stale entries stay stored and are not removed.
     */
    public String getTemplate(String layoutURL) {
        String template = prefs.getString(layoutURL,"value_not_found");

        if (!template.equals("value_not_found")) {
            TemplateEntry savedTemplate;
            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                savedTemplate = gson.fromJson(template, TemplateEntry.class);
            }
            catch (com.google.gson.JsonSyntaxException e)
            {
                YMLogger.e("YMTemplateStorage","Error parsing DownloadedTemplate Json",e);
                return "value_not_found";
            }
            if ( savedTemplate != null &&
                    savedTemplate.getTemplate()!= null &&
                    ((clock.getTimeMillis() - savedTemplate.getTimeDownloaded()) < expirationTime)
            ) {
                return savedTemplate.getTemplate();
            }

        }

        return "value_not_found";
    }

    public void saveTemplate(String layoutURL, String template) {
        TemplateEntry templateToSave = new TemplateEntry(template,clock.getTimeMillis());
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String templateJson = gson.toJson(templateToSave);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(layoutURL, templateJson);
        // commit writes synchronously and overwrites any earlier entry for the URL, which restarts
        // its age.
        editor.commit();
    }


}
