package com.lanvalor.sdk;

import com.lanvalor.sdk.util.HttpHelper;
import com.lanvalor.sdk.util.YMLogger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Communicates the request for new {@link com.lanvalor.sdk.PlacementResponse}
 *
 */
public class PlacementRequest {

    //Parameters to send to the server with our call for placement data
    private RequestData requestData;

    //Response from the server regarding our call for placement data
    private String response;

    /**
     * @return String response to the actual request sent to the server
     */
    public String getResponse() {
        return response;
    }

    /**
     * 
     * @param requestData with stored data to create the request
     */
    public PlacementRequest(RequestData requestData) {
        this.requestData = requestData;
        // "invalid_resp" marks that no usable response exists. It is replaced only by a non-empty
        // server body.
        response = "invalid_resp";
    }

    /**
     * This is where the http request is created and sent to our server. The response is held under response
     *
     * @param reqURL for fetching request
     */
    public void send(final String reqURL) {
        // Reset on every call so that a skipped or failed send never leaves an earlier response in
        // place.
        response = "invalid_resp";
        if (!requestData.isValid()) {
            YMLogger.e("PlacementRequest", "RequestData was invalid");
        } else {
            YMLogger.i("PlacementRequest", "3 - Making Network Call for Placement Data");

            //Build parameters to send to server
            JSONObject params = null;
            try {
                params = requestData.toJson();
            } catch (JSONException e) {
                YMLogger.e("PlacementRequest", "Unable to build Placement Request Parameters");
                return;
            }

            //Build the placement ids to send to server
            String placementList = "";
            // Comma-joined with a trailing comma, so ids a and b give "a,b,".
            for (String placementId : requestData.getPlacementIds()) {
                placementList += placementId + ",";
            }

            // An empty id list is rejected here, before any network call is made.
            if(requestData.getPlacementIds().isEmpty()){
                YMLogger.e("PlacementRequest", "Attempted to send PlacementRequest with no PlacementIds");
                return;
            }

            //Make http request
            com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();

            com.squareup.okhttp.RequestBody formBody = new com.squareup.okhttp.FormEncodingBuilder()
                    .add("req", params.toString())
                    .add("sdk", requestData.getSdkVersion())
                    .add("p", placementList)
                    .build();

            com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                    .url(reqURL)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("User-Agent", HttpHelper.getUserAgent())
                    .post(formBody)
                    .build();

            try {
                com.squareup.okhttp.Response httpResponse = client.newCall(request)
                        .execute();

                //Fetch the actual response from our server regarding our request
                String body = httpResponse.body().string();
                // An empty body keeps the marker. An IOException is only printed, so callers must
                // compare getResponse against the marker.
                if (!body.isEmpty()) {
                    this.response = body;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
