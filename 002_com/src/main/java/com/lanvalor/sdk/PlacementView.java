/*
 * Builds one ad placement on screen. load inflates the placement's XML layout into the given
 * container, then creates a NativeAdRenderer for each tagged ad in the placement JSON by matching
 * the tag to an inflated view id. It then applies per-view customizations and registers itself for
 * global layout callbacks on the container. ViewInflater's name-to-id map is shared by the ad
 * lookup, the renderers and the customizations. applyCustomizations relies on load having already
 * set viewBuilder and density.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PlacementView implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Identity of this placement; load refuses JSON whose placement_id differs.
	 */
	public final String placementId;
	public final ViewGroup containerView;

	//inflated placement layout
	public ViewGroup rootView;
	
	/**
	 * Null until load runs; holds one renderer per ad entry that has a tag, in JSON order.
	 */
	public ArrayList<NativeAdRenderer> ads;
	
	//scaling
	private float tagScale=0f;
	/**
	 * Pixels per DIP from the last load, passed to ViewAttributes when string attributes are
	 * applied.
	 */
	private float density;
	private ViewInflater viewBuilder;

	// kept only in debug mode
	private XmlPullParser layoutXml;
	/**
	 * Set before the id and container checks, so it holds the JSON of the latest load even when
	 * that load throws.
	 */
	JSONObject placementData;
	HashMap<String, Integer> viewIds;
	
	/**
	 * Nothing is inflated here; the placement has no views until load succeeds.
	 */
	PlacementView(String placementId, ViewGroup containerView)
	{
		this.placementId=placementId;
		this.containerView=containerView;
	}

	@Override
	public void onGlobalLayout() {
	}
	
	/**
	 * register a listener to check if the container layout has changed
	 */
	private void registerLayoutListener() {
		ViewTreeObserver obs = containerView.getViewTreeObserver();
		obs.addOnGlobalLayoutListener(this);
	}

	/**
	 * load full placement structure and all ads into the view hierarchy, then apply the customizations from placementData
	 * @param placementData placement json data, its placement id must match this placement
	 * @param placementContainer must be the container view of this placement
	 * @param layoutXml placement layout
	 * @param activityContext
	 * @param pixelsPerDIP display density
	 */
	void load(JSONObject placementData, ViewGroup placementContainer, XmlPullParser layoutXml, Context activityContext, float pixelsPerDIP)	throws Exception {
		// Density and a new inflater are installed before any validation, so a failed load still
		// replaces them.
		try {
			this.density=pixelsPerDIP;
			this.viewBuilder=new ViewInflater(pixelsPerDIP);

			// In debug mode the same conditions are first reported through assertCondition, and
			// the layout parser is kept for inspection.
			if (YMSdk.getInstance().debugMode) {

				YMSdk.assertCondition("Expected matching placements ids", placementId.equals(placementData.getString("placement_id")));
				YMSdk.assertCondition("Expected matching container views", this.containerView==placementContainer);

				this.layoutXml=layoutXml;
			}

			this.placementData=placementData;
			// this method must throw all exceptions to inform that load failed (placement view may end up in inconsistent state)
			if (!placementId.equals(placementData.getString("placement_id"))) throw new RuntimeException("Invalid placement id.");
			if (this.containerView!=placementContainer) throw new RuntimeException("Invalid container view.");

			// A Float tag on the inflated root overrides tagScale; without one, tagScale keeps its
			// previous value, 0 on a fresh object.
			rootView=viewBuilder.inflate(layoutXml, containerView, activityContext);
			if (rootView.getTag()!=null) tagScale = (Float) rootView.getTag();

			// populate all ads
			this.viewIds=viewBuilder.viewIds;
			
			// A missing "ads" array throws here and fails the whole load.
			JSONArray ads = placementData.getJSONArray("ads");
			this.ads=new ArrayList<NativeAdRenderer>();

			// Ads without a tag are skipped, but a tag with no matching inflated id throws and
			// aborts load, leaving the ads list holding only the renderers built so far.
			for (int i = 0; i < ads.length(); i++) {
				JSONObject adData = (JSONObject) ads.get(i);
				YMLogger.i("ymsdk", "Ad #" + (i + 1) + " json data:" + adData);

				if (!adData.has("tag"))
				{
					YMLogger.i("ymsdk", "Critical error - Missing required ad TAG element in placement json data. Skipping ad creation");
					if (YMSdk.getInstance().debugMode) YMSdk.assertCondition("Missing ad tag", false);
					continue;
				}

				String adTag=adData.getString("tag");
				Integer viewId=viewBuilder.viewIds.get(adTag);
				if (viewId==null) {
					YMLogger.d("ymsdk", "can't locate ad view by id " + adTag);
					throw new RuntimeException("can't locate ad view by id " + adTag);
				}
				// The cast requires the tagged view to be a ViewGroup, since the renderer fills it
				// with ad content.
				ViewGroup viewGroup = (ViewGroup) rootView.findViewById(viewId);

				NativeAdRenderer ad = new NativeAdRenderer(adData, this, viewGroup, viewBuilder.viewIds, activityContext.getApplicationContext());
				this.ads.add(ad);
			}

			// customize views with specified ids
			if (placementData.has("customizations"))
			{
				applyCustomizations(placementData.getJSONArray("customizations"), rootView, activityContext.getApplicationContext());
			}

			// listen for layout changes of the container
			registerLayoutListener();

		} catch (Exception ex) {
			// Logged and rethrown so the caller learns that load failed and the view may be half
			// built.
			YMLogger.e("ymsdk", "Failed to parse placement xml layout data", ex);
			throw ex;
		}
	}

	/**
	 * Each array element maps view-id names to attribute objects, e.g.
	 * {"title":{"ym:padding":0,"textColor":"#fff"}}: title gets zero padding and margins, then
	 * textColor is applied. Ids unknown to the inflater or absent under baseView are skipped.
	 * "ym:padding" and "ym:display" act only when 0, the latter removing the view from its parent;
	 * all other keys are collected as strings and applied in one batch per view.
	 */
	void applyCustomizations(JSONArray customizations, View baseView, Context appContext) throws JSONException, NoSuchFieldException, IllegalAccessException
	{
		if (customizations==null) {
			YMLogger.i("ymsdk", "No customizations data for view id=" + baseView.toString() );
			return;
		}

		// Reused for every view and cleared before each, so one view's attributes never leak into
		// the next.
		HashMap<String,String> attributes=new HashMap<String, String>();

		for (int i=0; i<customizations.length(); ++i)
		{
			JSONObject custData = customizations.getJSONObject(i);
			Iterator<?> viewIds = custData.keys();
			while (viewIds.hasNext())
			{
				String id=(String) viewIds.next();
				Integer viewId=viewBuilder.viewIds.get(id);
				if (viewId==null) continue;
				View view = baseView.findViewById(viewId);
				if (view==null) continue;

				attributes.clear();

				JSONObject viewCustomizations = custData.getJSONObject(id);
				Iterator<?> attrNames = viewCustomizations.keys();
				while (attrNames.hasNext()) {
					String attrName=(String)attrNames.next();
					if (attrName.equals("ym:padding")) {
						int padding = viewCustomizations.getInt(attrName);
						if (padding==0) {resetSpacing(view);}
					} else if (attrName.equals("ym:display")) {
						int display = viewCustomizations.getInt(attrName);
						if (display==0)	{
							ViewGroup vg = (ViewGroup)(view.getParent());
							vg.removeView(view);
						}
					} else {
						String attrValue=viewCustomizations.getString(attrName);
						attributes.put(attrName, attrValue);
					}
				}

				if (attributes.size()>0) {
					ViewAttributes.applyAttributes(view, attributes, density, appContext);
				}
			}
		}
	}
	/**
	 * The cast assumes the view's layout params support margins; any other params type throws
	 * ClassCastException.
	 */
	private void resetSpacing(View view) {
		view.setPadding(0, 0, 0, 0);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		mlp.setMargins(0, 0, 0, 0);
		view.setLayoutParams(mlp);
	}
}
