package com.lanvalor.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperView;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Creates wrapper views around the input views
 */
public class WrapperViewBuilder {

    /**
     * This class' log tag
     */
    private final String logTag = "WrapperViewBuilder";

    /**
     * Screen currently inflated
     */
    Context context;

    /**
     * The placement wrapper will replace this view
     */
    ViewGroup wrapperLocation;

    /**
     * Scroller that the wrapper placement will attach a listener to
     *
     */
    View mainScroller;

    /**
     * Placement Data for wrapper header
     */
    PlacementData headerData;

    /**
     * Placement Data for wrapper footer
     */
    PlacementData footerData;

    /**
     * Every other setting may be left unset; build fills in the root and scroller where it can.
     */
    public WrapperViewBuilder(Context context) {
        this.context = context;
    }

    /**
     * Sets the ViewGroup that will be wrapped
     */
    public WrapperViewBuilder setWrapperLocation(ViewGroup wrapperLocation) {
        this.wrapperLocation = wrapperLocation;
        return this;
    }

    /**
     * Sets the vertical scroller that the wrapper placement will be attached to. Allows
     * hiding and showing of the wrapper
     *
     */
    public WrapperViewBuilder setScroller(ListView mainScroller) {
        // Chainable; replaces any scroller set before, including one of the other type.
        this.mainScroller = mainScroller;
        return this;
    }

    /**
     * Sets the vertical scroller that the wrapper placement will be attached to. Allows
     * hiding and showing of the wrapper
     *
     */
    public WrapperViewBuilder setScroller(ScrollView mainScroller) {
        this.mainScroller = mainScroller;
        return this;
    }

    /**
     * Sets the associated values for the Header and Footer View
     */
    public WrapperViewBuilder setHeaderFooter(PlacementData headerData, PlacementData footerData) {
        this.headerData = headerData;
        this.footerData = footerData;
        return this;
    }

    /**
     * Wraps the wrapper location view around the provided pair of placements
     */
    public void build() {
        // Check Initialization Parameters
        if (this.context == null) {
            YMLogger.w(logTag, "Null Context for Wrapper Initialization Given");
            return;
        }

        // Attempt to Set Default Values to Nulls
        if (this.wrapperLocation == null) {
            // Only an Activity context yields a default root, its content frame.
            this.wrapperLocation = findActivityRoot(this.context);
        }
        if (this.mainScroller == null) {
            // Searched from the root chosen above, so an explicit root also narrows the scroller
            // search.
            this.mainScroller = findScroller(this.wrapperLocation);
        }
        if (this.wrapperLocation == null || this.mainScroller == null) {
            YMLogger.w(logTag, "Unable to find appropriate root or scroller. Wrapper Initialization aborted");
            return;
        }

        // Children are copied before the wrapper is added; otherwise the wrapper itself would be
        // in the list and moved into its own root.
        List<View> viewChildren = new ArrayList<>();
        for (int i = 0; i < this.wrapperLocation.getChildCount(); i++) {
            viewChildren.add(this.wrapperLocation.getChildAt(i));
        }

        // Create wrapper view and add to Root
        YMWrapperView wrapperView = new YMWrapperView(this.context);
        ViewGroup wrappedRoot = wrapperView.getRoot();
        // The wrapper is appended after the existing children; once they move, it is the root's
        // only remaining child.
        this.wrapperLocation.addView(wrapperView);

        // Move the previous views to be children of the new wrapper
        for (View v : viewChildren) {
            // A view may have only one parent, so it is removed before being added to the wrapper.
            // Their original order is kept.
            this.wrapperLocation.removeView(v);
            wrappedRoot.addView(v);
        }

        // Pair the provided header and footer
        wrapperView.getController().setPlacementData(headerData, footerData);

        // Only ListView and ScrollView get a scroll hookup; any other scroller leaves the wrapper
        // built without one.
        if (this.mainScroller instanceof ListView) {
            wrapperView.setListView((ListView)this.mainScroller);
        } else if (this.mainScroller instanceof ScrollView) {
            wrapperView.setScrollView((ScrollView)this.mainScroller);
        } else {
            YMLogger.w(logTag, "Scroller not a supported class");
        }
    }

    /**
     * If possible, attempts to find the main ViewGroup that holds all of the other UI Components
     * If in an Activity then finds content root
     */
    private ViewGroup findActivityRoot(Context context) {
        // Returns null for any non-Activity context, which makes build abort unless a root was
        // set.
        if (context instanceof Activity) {
            Activity containingActivity = (Activity)context;
            return (ViewGroup) containingActivity.getWindow().findViewById(android.R.id.content);
        }

        YMLogger.w(logTag, "Context for Wrapper Initialization Given");
        return null;
    }

    /**
     * If possible, attempts to find a ListView or ScrollView if present in the given root
     */
    private View findScroller(ViewGroup root) {
        // A null root is still queued; the loop skips it and the method returns null.
        if (root == null) {
            YMLogger.w(logTag, "Attempted to find scroller in null view hierarchy");
        }

        // Perform BFS to identify first Scroller
        LinkedList<View> bfsQueue = new LinkedList<>();
        // The root itself is checked first, so a ListView or ScrollView root is returned as its
        // own scroller. Breadth-first order returns the shallowest match, and ties go to the
        // earlier child.
        bfsQueue.offer(root);
        while(!bfsQueue.isEmpty()) {
            View nextView = bfsQueue.poll();
            if (nextView == null) {
                continue;
            }

            if (nextView instanceof ListView) {
                return nextView;
            } else if (nextView instanceof ScrollView) {
                return nextView;
            } else if (nextView instanceof ViewGroup) {
                for (int i=0; i<((ViewGroup) nextView).getChildCount(); i++) {
                    bfsQueue.offer(((ViewGroup) nextView).getChildAt(i));
                }
            }
        }

        return null;
    }
}
