package com.lanvalor.sdk.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to search for values of a key inside of a JSONObject,
 * including all nested JSONObjects and JSONArrays
 */
public class JsonSearch {


    /**
     * Searches the provided JSONObject for values of the provided key.
     * The keys are searched for iteratively using a breadth first search
     */
    public static List<String> findValuesByKeys(List<String> keys, JSONObject jsonObj) {
        // A null root yields an empty list. Values come out in breadth-first order, shallowest
        // first, and duplicates are kept.
        List<String> values = new ArrayList<>();

        // Initialize a queue to traverse the JSON like a BFS for the given keys
        LinkedList<Object> queue = new LinkedList<>();
        queue.offer(jsonObj);

        while (!queue.isEmpty()) {
            // Grab the next nested object
            Object node = queue.poll();
            // Null roots and null elements are skipped rather than failing the search.
            if (node == null) {
                continue;
            }

            // Handle a JsonArray by adding all of it's elements to the queue
            if (node instanceof JSONArray) {
                // Arrays add no values themselves; their elements are queued so nested objects get
                // checked.
                JSONArray arr = (JSONArray) node;
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        queue.offer(arr.get(i));
                    } catch (JSONException e) {
                        YMLogger.w("YMJsonSearch", "Minor error parsing JSONArray. The search continues");
                    }
                }
                continue;
            }

            // Check the keys and add their values to the return array if found
            if (node instanceof JSONObject) {
                // Values that are neither arrays nor objects, including JSONObject.NULL, fall
                // through and are dropped.
                JSONObject wrappedObj = (JSONObject) node;
                for (String key : keys) {
                    if (wrappedObj.has(key)) {
                        try {
                            // A value that cannot be read as a string is logged and skipped; the
                            // search goes on.
                            values.add(wrappedObj.getString(key));
                        } catch (JSONException e) {
                            YMLogger.w("YMJsonSearch", "Minor error accessing key value in JSONObject. The search continues");
                        }
                    }
                }

                // Append on all of the successor keys to the list
                Iterator<String> iter = wrappedObj.keys();
                // Children of a matching key are queued too, so the same key nested under a match
                // is also found.
                while (iter.hasNext()) {
                    try {
                        queue.offer(wrappedObj.get(iter.next()));
                    } catch (JSONException e) {
                        YMLogger.w("YMJsonSearch", "Minor error appending JSON children onto search queue. The search continues");
                    }
                }
            }
        }

        return values;
    }
}
