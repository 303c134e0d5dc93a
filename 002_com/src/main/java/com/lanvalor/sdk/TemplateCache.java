package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

/**
 * Stores templates received from our server and allows retrevial.
 *
 */
public class TemplateCache {
    private static TemplateCache instance;

    /**
     * Lazily created shared cache. Synchronized so only one instance is ever built.
     */
    public static synchronized TemplateCache getInstance() {
        if (instance == null) {
            instance = new TemplateCache();
        }
        return instance;
    }

	//Hashmap of templateId and template data
    private HashMap<String, String> templateCache = new HashMap<String, String>();

    /**
     * @param templateId checks if template has been cached
     * @return yes if template is in hashmap, otherwise no
     */
    public synchronized boolean hasTemplate(String templateId) {
        // All access is synchronized on the instance. getTemplate gives null for an unknown id, so
        // check this first.
        return templateCache.containsKey(templateId);
    }

    /**
     *
     * @param templateId to retrieve template
     * @return String template for processing
     */
    public synchronized String getTemplate(String templateId) {
        YMLogger.i("", "Got template " + templateId + " from cache");
        return templateCache.get(templateId);
    }

    /**
     * Add a html template to the cache with a templateId
     *
     * @param templateId
     * @param data html template
     */
    public synchronized void putTemplate(String templateId, String data) {
        YMLogger.i("", "Put template " + templateId + " to cache");
        // A second put for the same id replaces the earlier template.
        templateCache.put(templateId, data);
    }
}
