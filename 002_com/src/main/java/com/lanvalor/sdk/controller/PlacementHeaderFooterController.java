/*
 * Coordinates a header and a footer WrapperPlacementController around a scrolling wrapper view.
 * The constructor links both controllers back to this object, and each controller calls
 * onLayoutReady when its asset is applied. Once both report ready, activate runs a single time: it
 * sets the gradient background, pads the sides and expands the header. After that, onScroll maps
 * relative scroll positions to the height proportion shown for each bar. The show and restore
 * methods animate top and bottom padding, tracking what is shown in a per-side map, and none of
 * them act before activation.
 */
package com.lanvalor.sdk.controller;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperPlacementView;
import com.lanvalor.sdk.YMWrapperView;

import java.util.HashMap;

public class PlacementHeaderFooterController {

    public static enum Side { SIDES, TOP, BOTTOM };

    private boolean active = false;
    private WrapperPlacementController header;
    private WrapperPlacementController footer;
    private YMWrapperView scrollView;
    /**
     * Missing keys read as not visible, so every side starts out hidden.
     */
    private HashMap<Side, Boolean> visibilityMap;

    public PlacementHeaderFooterController(WrapperPlacementController header, WrapperPlacementController footer) {
        this.header = header;
        this.header.setHeaderFooterController(this);
        this.footer = footer;
        this.footer.setHeaderFooterController(this);
        visibilityMap = new HashMap<>();
    }

    public boolean isVisible(Side type) {
        if(visibilityMap.containsKey(type)) {
            return visibilityMap.get(type);
        }
        return false;
    }

    public void setVisible(Side type, boolean isVisible) {
        visibilityMap.put(type, isVisible);
    }

    public void setScrollView(YMWrapperView view) {
        this.scrollView = view;
    }

    public void setPlacementViews(YMWrapperPlacementView headerView, YMWrapperPlacementView footerView) {
        header.setPlacementView(headerView);
        headerView.setController(header);
        footer.setPlacementView(footerView);
        footerView.setController(footer);
    }

    public void setPlacementData(PlacementData headerData, PlacementData footerData) {
        header.setPlacementData(headerData);
        footer.setPlacementData(footerData);
    }

    /**
     * Needs scrollView set and both placement views present. Each color is applied to its view
     * before both are passed on as the header-to-footer gradient.
     */
    private void updateColors() {
        footer.applyBackgroundColor();
        String footerColor = footer.getBackgroundColor();
        header.applyBackgroundColor();
        String headerColor = header.getBackgroundColor();
        scrollView.setGradientBackground(headerColor, footerColor);
    }

    /**
     * Both arguments are positions relative to the total scroller height, the same scale as the
     * threshold. With a threshold of 0.12, a top value of 0.06 shows the header at 1 - 0.06/0.12 =
     * 0.5. Values of 0.12 or more hide the header.
     */
    public void onScroll(float relativeScrollLocationTop, float relativeScrollLocationBottom) {
        if(active) {
            //Calculate header proportion
            if (relativeScrollLocationTop < getScrollThreshold()) {
                float proportionToShow = 1 - relativeScrollLocationTop / getScrollThreshold();

                header.setViewProportion(proportionToShow);
            } else {
                header.setViewProportion(0f);
            }

            //Calculate footer proportion
            float thresholdToDisplayFooter = 1 - getScrollThreshold();
            // With a threshold of 0.12, the footer fades in from 0.88 to 1, stays fully shown
            // until 1.12, and fades out until 1.36.
            float limitToFullyDisplayInfiniteScrollFooter = 1 + getScrollThreshold();
            float thresholdToHideInfiniteScrollFooter = 1 + getScrollThreshold() * 3;

            if (relativeScrollLocationBottom > thresholdToDisplayFooter && relativeScrollLocationBottom < 1) {
                //If you've scrolled beyond the threshold on the bottom of the normal content,
                //  fade in the footer
                float proportionToShow = 1 - (1 - relativeScrollLocationBottom) / getScrollThreshold();
                footer.setViewProportion(proportionToShow);
            } else if (relativeScrollLocationBottom >= 1 && relativeScrollLocationBottom < limitToFullyDisplayInfiniteScrollFooter) {
                //If you're at the bottom of the normal content and you are still scrolling,
                //  fully display the footer
                footer.setViewProportion(1);
            } else if (relativeScrollLocationBottom > limitToFullyDisplayInfiniteScrollFooter && relativeScrollLocationBottom < thresholdToHideInfiniteScrollFooter) {
                //Past the fully displayed range, fade the footer out again
                float relativeDistanceFromFullDisplay = relativeScrollLocationBottom - limitToFullyDisplayInfiniteScrollFooter;
                // The fade-out spans twice the threshold. At 1.24 the distance is 0.12, which over
                // 0.24 gives 1 - 0.5 = 0.5.
                float proportionToShow = 1 - relativeDistanceFromFullDisplay / (getScrollThreshold() * 2);
                footer.setViewProportion(proportionToShow);
            } else {
                footer.setViewProportion(0f);
            }
        }
    }

    private float getScrollThreshold() {
        // Header max height as a fraction of total scroller height, widened by 20 percent. A max
        // height of 100 in a scroller height of 1000 gives 0.1 * 1.2 = 0.12. The footer bands
        // reuse this header-based value.
        float relativeMaxHeight = (float) header.getPlacementView().getMaxHeight() / scrollView.getTotalScrollerHeight();

        return relativeMaxHeight * 1.2f;
    }

    public void onLayoutReady() {
        // Either controller may call this. Activation waits until both have an asset and a view.
        if(header.isReady() && footer.isReady()) {
            activate();
        }
    }

    private void activate() {
        // The active flag makes activation happen once, however many times the controllers report
        // ready.
        if(!active) {
            updateColors();

            scrollView.animateInPadding(Side.SIDES);
            header.expandIfCollapsed();

            active = true;
        }
    }

    /**
     * Padding animates only when the state recorded in visibilityMap changes, so repeated calls do
     * nothing.
     */
    public void showTopOnly() {
        if(active) {
            if(!isVisible(Side.TOP)) {
                scrollView.animateInPadding(Side.TOP);
                setVisible(Side.TOP, true);
            }

            if(isVisible(Side.BOTTOM)) {
                scrollView.animateOutPadding(Side.BOTTOM);
                setVisible(Side.BOTTOM, false);
            }
        }
    }

    public void showBottomOnly() {
        if(active) {
            if(isVisible(Side.TOP)) {
                scrollView.animateOutPadding(Side.TOP);
                setVisible(Side.TOP, false);
            }

            if(!isVisible(Side.BOTTOM)) {
                scrollView.animateInPadding(Side.BOTTOM);
                setVisible(Side.BOTTOM, true);
            }
        }
    }

    /**
     * Leaves the same end state as showBottomOnly: top hidden and bottom shown.
     */
    public void restoreBottom() {
        if(active) {
            if(isVisible(Side.TOP)) {
                scrollView.animateOutPadding(Side.TOP);
                setVisible(Side.TOP, false);
            }

            if(!isVisible(Side.BOTTOM)) {
                scrollView.animateInPadding(Side.BOTTOM);
                setVisible(Side.BOTTOM, true);
            }
        }
    }
}
