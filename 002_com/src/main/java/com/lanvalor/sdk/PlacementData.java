/*
 * Wraps one placement's raw JSON response string, parses it lazily into a cached JSONObject, and
 * offers typed getters. When the JSON does not parse or a key is missing, each getter falls back
 * to a fixed value. The view ID and view time are separate mutable fields. As a Parcelable it
 * writes only the raw string, view ID and view time, in that order. CREATOR reads them back in the
 * same order, so the parsed object is rebuilt on demand after unparceling.
 */
package com.lanvalor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementData implements Parcelable {
    private String json;
    private String placementViewId;
    private long placementViewTime;
    private JSONObject placementJson;

    public PlacementData(String json) {
        this.json = json;
    }

    public JSONObject getPlacementJson() {
        //Check if the json is null, else create the json object from the String
        if (placementJson == null) {
            // The parsed object is stored after the first success; a parse failure leaves
            // placementJson null, so each later call parses again and returns null again.
            try {
                placementJson = new JSONObject(json);
            } catch (JSONException e) {
                placementJson = null;
            }
        }
        return placementJson;
    }

    public String getRawResponse() {
        return this.json;
    }

    public String getPlacementViewId() {
        return placementViewId;
    }

    public void setPlacementViewId(String placementViewID) {
        this.placementViewId = placementViewID;
    }

    public long getPlacementViewTime() {
        return placementViewTime;
    }

    public void setPlacementViewTime(long placementViewTime) {
        this.placementViewTime = placementViewTime;
    }

    /**
     * A null parsed object makes has throw NullPointerException, which counts as an error, so
     * unparseable JSON reports true; otherwise the result is true only when an error_code key is
     * present.
     */
    public boolean hasError() {
        boolean hasError;
        try {
            JSONObject placementJSON = getPlacementJson();
            hasError = placementJSON.has("error_code");
        } catch (NullPointerException e) {
            YMLogger.e("PlacementData", "Error Code JSON malformed", e);
            hasError = true;
        }
        return hasError;
    }

    /**
     * Returns invalid_pl_id when the JSON did not parse or placement_id is absent;
     * TemplateDataService rejects that value.
     */
    public String getPlacementId() {
        String placementId;
        try {
            JSONObject placementJSON = getPlacementJson();
            placementId = placementJSON.getString("placement_id");
        } catch (JSONException | NullPointerException e) {
            YMLogger.e("PlacementData", "Error Code JSON malformed", e);
            placementId = "invalid_pl_id";
        }
        return placementId;
    }

    /**
     * -343 is the fallback for both a missing key and unparseable JSON; getAdCount uses the same
     * value, and TemplateDataService rejects it.
     */
    public int getCreativeFormatId() {
        int creativeFormatId;
        try {
            JSONObject placementJSON = getPlacementJson();
            creativeFormatId = placementJSON.getInt("creative_format_id");
        } catch (JSONException | NullPointerException e) {
            YMLogger.e("PlacementData", "Error Code JSON malformed", e);
            creativeFormatId = -343;
        }
        return creativeFormatId;
    }

    /**
     * Counts the entries of the ads array: three ad objects give 3, an empty array gives 0, and a
     * missing or non-array ads value gives -343.
     */
    public int getAdCount() {
        int adCount;
        try {
            JSONObject placementJSON = getPlacementJson();
            JSONArray adArray = placementJSON.getJSONArray("ads");
            adCount = adArray.length();

        } catch (JSONException | NullPointerException e) {
            YMLogger.e("PlacementData", "Error Code JSON malformed", e);
            adCount = -343;
        }
        return adCount;
    }

    public String getLayoutDataUrl() {
        String layoutDataUrl;
        try {
            JSONObject placementJSON = getPlacementJson();
            layoutDataUrl = placementJSON.getString("layout_data_url");
        } catch (JSONException | NullPointerException e) {
            YMLogger.e("PlacementData", "Error Code JSON malformed", e);
            layoutDataUrl = "invalid_layout_url";
        }
        return layoutDataUrl;
    }

    /**
     * A missing ab_test key is not logged and returns the same invalid_ab_test_id value as a parse
     * failure.
     */
    public String getAbTestId() {
        String abTestId;
        try {
            JSONObject placementJSON = getPlacementJson();
            if (placementJSON.has("ab_test")) {
                abTestId = placementJSON.getString("ab_test");
            } else {
                abTestId = "invalid_ab_test_id";
            }
        } catch (JSONException | NullPointerException e) {
            YMLogger.e("PlacementData", "Error Code JSON malformed", e);
            abTestId = "invalid_ab_test_id";
        }
        return abTestId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match createFromParcel: raw string, then view ID, then view
        // time.
        dest.writeString(this.getRawResponse());
        dest.writeString(placementViewId);
        dest.writeLong(placementViewTime);
    }

    public static final Parcelable.Creator<PlacementData> CREATOR
            = new Parcelable.Creator<PlacementData>() {

        @Override
        public PlacementData createFromParcel(Parcel parcel) {
            PlacementData recreatedPlacement = new PlacementData(parcel.readString()); //reconstruct from the raw response string
            recreatedPlacement.setPlacementViewId(parcel.readString());
            recreatedPlacement.setPlacementViewTime(parcel.readLong());
            return recreatedPlacement;
        }

        @Override
        public PlacementData[] newArray(int size) {
            return new PlacementData[size];
        }
    };
}
