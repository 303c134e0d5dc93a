/*
 * Wraps app content between two placement views of zero height and turns scrolling of a host list
 * or scroll view into top and bottom fractions for the header/footer controller. A ScrollView's
 * content height is read directly; a ListView's total is estimated from row heights measured as
 * rows come into view, with unmeasured rows counted at the running average. On each list scroll
 * the controller is also told whether the first visible row is above, at or past the first
 * YMPlacementView row. Padding animations and a blended background color let the wrapper adjust
 * around the placements.
 */
package com.lanvalor.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.controller.PlacementHeaderFooterController;
import com.lanvalor.sdk.controller.WrapperPlacementController;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

/**
 * Vertical stack of header placement, content root and footer placement. It watches a host
 * ListView or ScrollView and reports the visible range to PlacementHeaderFooterController as fractions of the
 * total height.
 */
public class YMWrapperView extends LinearLayout implements ViewTreeObserver.OnScrollChangedListener {

    private LinearLayout root;
    public LinearLayout getRoot(){ return root; }

    private PlacementHeaderFooterController controller;
    public PlacementHeaderFooterController getController(){ return controller; }

    /**
     * Measured width in dp; it stays 0 until the first measure, so padding animated earlier uses
     * the 8 dp step.
     */
    int widthDp;

    public enum ScrollMode{
        UNINITIALIZED,
        LIST_VIEW,
        SCROLL_VIEW
    }

    /**
     * Set by setListView or setScrollView; the later call decides which host onScrollChanged
     * follows, and UNINITIALIZED ignores scroll events.
     */
    private ScrollMode scrollMode = ScrollMode.UNINITIALIZED;

    public YMWrapperView(Context context){
        super(context);
        initialize();
    }

    private void initialize(){
        // buildLayout must run first because it creates the header and footer views handed to the
        // controller.
        buildLayout();
        WrapperPlacementController headerController = new WrapperPlacementController();
        WrapperPlacementController footerController = new WrapperPlacementController();
        controller = new PlacementHeaderFooterController(headerController, footerController);
        controller.setScrollView(this);
        controller.setPlacementViews(headerPlacement, footerPlacement);
        itemHeights = new HashMap<>();
    }

    private void buildLayout(){
        ViewGroup.LayoutParams wrapperParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(wrapperParams);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);

        //Setup header
        headerPlacement = new YMWrapperPlacementView(getContext());
        // Header and footer start with zero height; the content root's weight of 1 gives it all
        // remaining height.
        ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        headerPlacement.setLayoutParams(headerParams);
        addView(headerPlacement);

        //Setup content wrapper
        root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        root.setLayoutParams(rootParams);
        addView(root);

        //Setup footer
        footerPlacement = new YMWrapperPlacementView(getContext());
        ViewGroup.LayoutParams footerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        footerPlacement.setLayoutParams(footerParams);
        addView(footerPlacement);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Truncated division: 1440 px at density 3.5 gives 411 dp.
        widthDp = (int) (getMeasuredWidth() / DisplayInfo.getInstance().getDensity());
    }

    private YMWrapperPlacementView headerPlacement;
    private YMWrapperPlacementView footerPlacement;

    public void animateInPadding(final PlacementHeaderFooterController.Side type) {
        // Layouts wider than 640 dp get 16 dp of padding, others 8 dp, animated from 0 over 500
        // ms.
        int paddingInDp = (widthDp > 640) ? 16 : 8;
        int paddingInPixels = DisplayInfo.getInstance().dpToPx(paddingInDp);
        ValueAnimator animator = ValueAnimator.ofInt(0, paddingInPixels);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                // SIDES changes left and right together, TOP and BOTTOM only their own edge; the
                // other edges keep the padding read on each frame.
                switch (type) {
                    case SIDES:
                        setPadding(value, getPaddingTop(), value, getPaddingBottom());
                        break;
                    case TOP:
                        setPadding(getPaddingLeft(), value, getPaddingRight(), getPaddingBottom());
                        break;
                    case BOTTOM:
                        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), value);
                    default:
                        break;
                }
            }
        });

        animator.setDuration(500);
        animator.start();
    }


    public void animateOutPadding(final PlacementHeaderFooterController.Side type) {
        // Width is read again here, so if widthDp crossed 640 since the matching in-animation, the
        // start value differs from the padding that was added.
        int paddingInDp = (widthDp > 640) ? 16 : 8;
        int paddingInPixels = DisplayInfo.getInstance().dpToPx(paddingInDp);
        ValueAnimator animator = ValueAnimator.ofInt(paddingInPixels, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                switch (type) {
                    case SIDES:
                        setPadding(value, getPaddingTop(), value, getPaddingBottom());
                        break;
                    case TOP:
                        setPadding(getPaddingLeft(), value, getPaddingRight(), getPaddingBottom());
                        break;
                    case BOTTOM:
                        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), value);
                    default:
                        break;
                }
            }
        });

        animator.setDuration(500);
        animator.start();
    }

    public void updateVisiblePlacement(int firstVisibleItem, int numVisibleItems){
        // Child index i counts from the first visible row, so adding firstVisibleItem gives the
        // adapter position; only the first YMPlacementView found is kept, and once one is found
        // the list scroll handler stops calling this.
        for (int i = 0; i < numVisibleItems; i++){
            View itemView = listView.getChildAt(i);
            if (itemView instanceof YMPlacementView){
                placementIndex = i + firstVisibleItem;
                placementFound = true;
                break;
            }
        }
    }

    /**
     * noIndex and noPosition are -1 markers for a value not yet known.
     */
    private final int noIndex = -1;

    private ListView listView;
    private HashMap<Integer, Integer> itemHeights;
    private int totalItemCount = noIndex;
    private final int noPosition = -1;
    private int placementIndex = noPosition;
    private boolean placementFound = false;
    private ScrollView scrollView;
    private int totalScrollerHeight;

    public int getTotalScrollerHeight(){ return totalScrollerHeight; }

    /**
     * Unmeasured rows count at the average of measured rows before them, and those before any
     * measured row count 0. Example: measured {0: 100, 2: 50} over 4 items gives 100 + 100 + 50 +
     * 75 = 325.
     */
    private void recalcScrollerHeight(){
        int totalHeight = 0;
        int numMeasuredItems = 0;
        int measuredItemHeightTotal = 0;
        for (int i = 0; i < totalItemCount; i++){
            if (itemHeights.containsKey(i)){
                numMeasuredItems++;
                measuredItemHeightTotal += itemHeights.get(i);
                totalHeight += itemHeights.get(i);
            }
            else { //use average item height
                if (numMeasuredItems > 0){
                    totalHeight += (int)((float)measuredItemHeightTotal / (float)numMeasuredItems);
                }
            }
        }

        totalScrollerHeight = totalHeight;
    }

    /**
     * Heights are keyed by adapter position. The loop reaches one index past the visible count,
     * where getChildAt returns null and the check skips it; only a new or changed height at a
     * position below totalItemCount triggers a full recalculation.
     */
    private void measureItemHeights(){
        boolean shouldUpdateOriginalScrollerHeight = false;
        int numVisibleItems = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
        for (int i = 0; i <= numVisibleItems; i++){
            View childView = listView.getChildAt(i);
            if (childView != null){
                int childHeight = childView.getHeight();
                int viewHeightKey = i + listView.getFirstVisiblePosition();
                if (!itemHeights.containsKey(viewHeightKey)  || itemHeights.get(viewHeightKey) != childHeight){
                    itemHeights.put(viewHeightKey, childHeight);
                    if (i + listView.getFirstVisiblePosition() < totalItemCount)
                        shouldUpdateOriginalScrollerHeight = true;
                }
            }
        }
        if (shouldUpdateOriginalScrollerHeight) {
            recalcScrollerHeight();
        }
    }

    /**
     * Visible range at the last measurement; a change triggers remeasuring.
     */
    private int lastFirstVisible = noIndex, lastLastVisible = noIndex;

    /**
     * Before the placement row the controller shows only the top, past it only the bottom, and
     * exactly on it the bottom is restored; with no placement found it shows only the top.
     */
    private void syncController(int firstVisibleViewIndex){
        if (placementIndex != noPosition){
            if (firstVisibleViewIndex < placementIndex)
                controller.showTopOnly();
            else if (firstVisibleViewIndex > placementIndex)
                controller.showBottomOnly();
            else //exactly at placement position
                controller.restoreBottom();
        }
        else {
            controller.showTopOnly();
        }

    }

    /**
     * Sets the wrapper's own background to the color halfway between the two; both strings must
     * parse with Color.parseColor or IllegalArgumentException is thrown.
     */
    public void setGradientBackground(String headerColor, String footerColor){
       int headerColorValue = Color.parseColor(headerColor);
       int footerColorValue = Color.parseColor(footerColor);
       ArgbEvaluator evaluator = new ArgbEvaluator();
       int properBackground = (int) evaluator.evaluate(0.5f, headerColorValue, footerColorValue);
       setBackgroundColor(properBackground);
    }

    public void setListView(ListView listView){
        // A null list is ignored without a log. An adapter must already be set, and its count is
        // read only here, so later changes in adapter size never reach the height estimate.
        if (listView != null){
            this.listView = listView;
            scrollMode = ScrollMode.LIST_VIEW;
            listView.getViewTreeObserver().addOnScrollChangedListener(this);
            totalItemCount = listView.getAdapter().getCount();
            measureItemHeights();
        }
    }

    public void setScrollView(ScrollView scrollView){
        if (scrollView != null){
            scrollMode = ScrollMode.SCROLL_VIEW;
            this.scrollView = scrollView;
            // The ViewTreeObserver reports scrolls anywhere in that view tree, not only of this
            // scroll view.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        }
        else {
            YMLogger.w("YMWrapperView", "Attempted to set null scrollview");
        }
    }

    @Override
    public void onScrollChanged() {
        // Either host type funnels into this one listener, and scrollMode picks the handler.
        switch(scrollMode) {
            case SCROLL_VIEW:
                onScrollViewScrolled();
                break;
            case LIST_VIEW:
                onListViewScrolled();
                break;
            default:
                break;
        }
    }

    private void onScrollViewScrolled(){
        if (scrollView != null){
            int topScroll = scrollView.getScrollY();
            int bottomScroll = topScroll + scrollView.getHeight();

            View mainScrollView = scrollView.getChildAt(0);
            if (mainScrollView != null){
                totalScrollerHeight = mainScrollView.getHeight();
            }

            // Example: scrollY 300 with a 1000 px viewport over 4000 px of content gives 0.075 and
            // 0.325; the zero check avoids dividing before the content is laid out.
            if (totalScrollerHeight > 0){
                float topScrollRelative = (float)topScroll / (float)totalScrollerHeight;
                float bottomScrollRelative = (float)bottomScroll / (float)totalScrollerHeight;
                controller.onScroll(topScrollRelative, bottomScrollRelative);
            }
        }
    }

    /**
     * Scroll offset of the first visible row at the last event; an unchanged value returns early
     * so repeated events do nothing.
     */
    private int lastTopHeight = noIndex;

    private void onListViewScrolled(){
        // A list handed over before its first layout had no rows to measure then.
        if (listView != null && totalScrollerHeight == 0){
            measureItemHeights();
        }
        if (listView != null && totalScrollerHeight > 0){
            // How far the first visible row is scrolled above the list's top edge, as a positive
            // number.
            int topHeight = -listView.getChildAt(0).getTop();
            if (lastTopHeight == topHeight)
                return;
            lastTopHeight = topHeight;

            int firstVisibleItem = listView.getFirstVisiblePosition();
            int lastVisibleItem = listView.getLastVisiblePosition();
            int numVisibleItems = lastVisibleItem - firstVisibleItem + 1;

            if (!placementFound){
                updateVisiblePlacement(firstVisibleItem, numVisibleItems);
            }

            // Runs before remeasuring, so it uses the placement index found from the current rows.
            syncController(firstVisibleItem);

            if (lastFirstVisible != firstVisibleItem || lastLastVisible != lastVisibleItem){
                measureItemHeights();
                lastFirstVisible = firstVisibleItem;
                lastLastVisible = lastVisibleItem;
            }

            // Unmeasured rows above add nothing here, unlike the averages in recalcScrollerHeight.
            // Example: rows 0 to 2 measured at 100 px and row 3 first visible at top -40 give 340;
            // with an 800 px list over a 2000 px total the fractions are 0.17 and 0.57.
            for (int i = 0; i < firstVisibleItem; i++){
                if (itemHeights.containsKey(i)){
                    topHeight += itemHeights.get(i);
                }
            }

            int bottomHeight = topHeight + listView.getHeight();
            float relativeTopDistance = (float)topHeight / (float)totalScrollerHeight;
            float relativeBottomDistance = (float)bottomHeight / (float)totalScrollerHeight;
            controller.onScroll(relativeTopDistance, relativeBottomDistance);
        }
    }
}
