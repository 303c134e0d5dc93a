package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates a response from the server into an appropriate format to build placements
 */
public class PlacementResponse {

    private String originalResponse;
    private String placementViewId;
    private long placementViewTime;

    /**
     * Keeps the raw string. Each accessor parses it again rather than caching the parsed object.
     */
    public PlacementResponse(String resp) {
        originalResponse = resp;
        parseViewData();
    }

    /**
     * On any JSON error, including a missing key, the id falls back to "invalid_pv_id" and the
     * time to -1337.
     */
    private void parseViewData(){
        try {
            JSONObject allData = new JSONObject(originalResponse);
            //Finds and stores the placement view id
            placementViewId = allData.getString("pv_id");
            //Finds and stores the placement view time
            placementViewTime = allData.getLong("pv_time");
        } catch(JSONException jsone) {
            YMLogger.e("PlacementResponse", "Placement View Id and Time JSON Malformed", jsone);
            placementViewId = "invalid_pv_id";
            placementViewTime = -1337;
        }
    }

    /**
     * Returns a boolean based on whether placement view sent extra placements
     * @return boolean based on whether there are extra placements
     */
    public boolean hasExtraPlacements(){
        // True whenever the key epls exists, whatever its value. Unparsable input yields false.
        try {
            JSONObject allData = new JSONObject(originalResponse);

            //Check if the key epls even exists within the placement view
            return allData.has("epls");
        }catch(JSONException jsone){
            YMLogger.e("PlacementResponse", "Extra Placement Ids Array JSON Malformed", jsone);
        }
        return false;
    }

    /**
     * Returns an arraylist of all the extra placements
     * @return ArrayList of extra placements
     */
    public ArrayList<PlacementData> getExtraPlacements(){
        // Returns entries of data whose placement_id is listed in epls, in data order. A JSON
        // error, such as a missing epls or data key, stops the scan and returns what was collected
        // so far, possibly nothing.
        ArrayList<PlacementData> extraPlacements = new ArrayList<>();

        // Parsed again so every returned entry gets the view id and time.
        parseViewData();

        try {
            JSONObject allData = new JSONObject(originalResponse);

            ArrayList<String> extraPlacementIds = new ArrayList<String>();
            //Get an array of the extra placement ids
            JSONArray extraPlacementArray = allData.getJSONArray("epls");
            for(int i = 0; i < extraPlacementArray.length(); i++){
                String extraPlacementId = extraPlacementArray.getString(i);
                extraPlacementIds.add(extraPlacementId);
            }

            //Get all the placements
            JSONArray arr = allData.getJSONArray("data");

            //Loop through each place and determine if it's an extra placement or not based on the ids
            for(int i = 0; i < arr.length(); i++){
                JSONObject data = arr.getJSONObject(i);
                
                // A duplicated id in epls has no extra effect. An entry without placement_id ends
                // the scan with an error.
                if(extraPlacementIds.contains(data.getString("placement_id"))){
                    //create and return placement ads for placementId
                    PlacementData temp = new PlacementData(data.toString());
                    temp.setPlacementViewId(placementViewId);
                    temp.setPlacementViewTime(placementViewTime);
                    extraPlacements.add(temp);
                }
            }
        }catch(JSONException jsone){
            YMLogger.e("PlacementResponse", "Extra Placements JSON Malformed", jsone);
        }

        return extraPlacements;
    }

    /**
     * Returns a list of all the placements that aren't extra placements
     * @return ArrayList of all placements that are standard not extra
     */
    public ArrayList<PlacementData> getStandardPlacements(){
        // Returns the complement of getExtraPlacements over the same data array. Without epls,
        // every entry is standard.
        parseViewData();

        ArrayList<PlacementData> standardPlacements = new ArrayList<>();

        //If there are extra placements
        if(hasExtraPlacements()){
            try{
                JSONObject allData = new JSONObject(originalResponse);

                ArrayList<String> extraPlacementIds = new ArrayList<String>();
                //Get an array of the extra placement ids
                JSONArray extraPlacementArray = allData.getJSONArray("epls");
                for(int i = 0; i < extraPlacementArray.length(); i++){
                    String extraPlacementId = extraPlacementArray.getString(i);
                    extraPlacementIds.add(extraPlacementId);
                }

                //Get all the placements
                JSONArray arr = allData.getJSONArray("data");

                //Loop through each place and determine if it's an extra placement or not based on the ids
                for(int i = 0; i < arr.length(); i++){
                    JSONObject data = arr.getJSONObject(i);

                    if(!extraPlacementIds.contains(data.getString("placement_id"))){
                        //create and return placement ads for placementId
                        PlacementData temp = new PlacementData(data.toString());
                        temp.setPlacementViewId(placementViewId);
                        temp.setPlacementViewTime(placementViewTime);
                        standardPlacements.add(temp);
                    }
                }
            }catch(JSONException jsone){
                // On error, entries collected before the failure are still returned.
                YMLogger.e("PlacementResponse", "Extra and/or Standard Placements JSON Malformed", jsone);
            }

        //If there are no extra placements
        }else{
            try {
                JSONObject allData = new JSONObject(originalResponse);

                //Get all the placements
                JSONArray arr = allData.getJSONArray("data");

                //Every placement is a standard placement
                for(int i = 0; i < arr.length(); i++){
                    JSONObject data = arr.getJSONObject(i);
                    //create and return placement ads for placementId
                    PlacementData temp = new PlacementData(data.toString());
                    temp.setPlacementViewId(placementViewId);
                    temp.setPlacementViewTime(placementViewTime);
                    standardPlacements.add(temp);
                }

            }catch(JSONException jsone){
                YMLogger.e("PlacementResponse", "Standard Placements JSON Malformed", jsone);
            }
        }

        return standardPlacements;
    }
}
