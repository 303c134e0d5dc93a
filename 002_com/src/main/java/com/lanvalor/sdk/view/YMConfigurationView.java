package com.lanvalor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanvalor.sdk.controller.PlacementViewController;

import java.util.List;

/**
 * Customizable Lanvalor Placement View
 */
public class YMConfigurationView extends View {
    /**
     * Controller that handles the placements of this view
     */
    private PlacementViewController controller;

    public YMConfigurationView(Context context) {
        super(context);
        initView();
    }
    public YMConfigurationView(Context context, List<String> placementIds) {
        // this(context) has already run initView; calling it again replaces the controller and
        // layout params before the ids are set.
        this(context);
        initView();
        this.setPlacementIds(placementIds);
    }
    public YMConfigurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        applyAttributes(attrs);
    }
    public YMConfigurationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        applyAttributes(attrs);
    }

    /**
     * Initializes the base behaviour of the view
     */
    private void initView() {
        // Runs before applyAttributes and setPlacementIds in every constructor, since both use the
        // controller.
        controller = new PlacementViewController(this);

        // Height stays 0 until something else resizes the view.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0); // Match parent width, zero height
        this.setLayoutParams(lp);
    }

    /**
     * Passes the measured width of this view on to the controller
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An UNSPECIFIED spec can report size 0, so only positive widths reach the controller.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            controller.setViewWidth(width);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so reattaching the view resumes the controller again.
        controller.onResume();
    }

    /**
     * Handles XML Attributes in this View
     */
    private void applyAttributes(AttributeSet attrs) {
        // Null when the attribute is absent; that null is passed on unchanged.
        String placementIds = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "placementIds");

        // Handle Placement ids
        controller.addPlacementIds(placementIds);
    }


    /**
     * Updates the placement ids that are being controlled by this view
     */
    public void setPlacementIds(List<String> placementIds) {
        controller.setPlacementIds(placementIds);
    }


}
