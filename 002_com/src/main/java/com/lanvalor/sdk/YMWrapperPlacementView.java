/*
 * Layout wrapping one YMWrapperContentView that grows from its current layout height toward
 * maxHeight, either animated or in proportional steps. applyDownloadedAsset loads a cached bitmap
 * into the content view. It sets maxHeight to a fraction of the measured width and sends clicks to
 * the controller. onMeasure reports each width to the controller, so setController must run before
 * the first measure. The content view's opacity follows the current height through
 * setVisibleProportion.
 */
package com.lanvalor.sdk;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvalor.sdk.controller.WrapperPlacementController;
import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.model.PlacementConfig.DeviceType;
import com.lanvalor.sdk.util.YMLogger;

public class YMWrapperPlacementView extends LinearLayout {

    /**
     * Zero until applyDownloadedAsset finds a cached bitmap. Until then both height setters aim
     * for 0.
     */
    private int maxHeight = 0;
    /**
     * True while animateToMaxHeight runs, and setProportionalHeight does nothing during that time,
     * so the two never set the height at once.
     */
    private boolean animating = false;


    private WrapperPlacementController controller;
    private YMWrapperContentView contentView = null;


    public void setController(WrapperPlacementController controller) {
        this.controller = controller;
    }

    /**
     * Returns without changes if there is no content view, the URL is not cached, or the bitmap is
     * null.
     */
    public void applyDownloadedAsset(String url, DeviceType deviceType) {

        if (contentView == null)
            return;

        if (!AssetManager.getInstance().isCached(url)) {

            YMLogger.e("YMWrapperPlacementView", "Downloaded Bitmap not present in Cache");
            return;
        }

        Bitmap bitmap = AssetManager.getInstance().getBitmap(url);
        if (bitmap == null)
            return;
        contentView.setOriginalBitmap(bitmap );


        // A measured width of 1080 gives a maxHeight of 324 on a phone and 162 on any other device
        // type. Before the first measure the width is 0, so maxHeight is 0.
        float proportion = (DeviceType.PHONE == deviceType) ? 0.3f : 0.15f;

        maxHeight = (int) (this.getMeasuredWidth() * proportion);
        contentView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        contentView.setOnClickListener( new OnClickListener(){
            @Override
            public void onClick(View view) {
                controller.handleCtaClick(getContext());

            }
        });
    }


    public int getMaxHeight() {
        return this.maxHeight;
    }

    public int getCurrentHeight() {
        // Returns the layout-param height, which can be a negative constant such as WRAP_CONTENT
        // until a setter here writes a pixel height.
        return this.getLayoutParams().height;
    }


    public YMWrapperPlacementView(Context context) {
        super(context);
        initContentView();
    }

    public YMWrapperPlacementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView();


    }

    public YMWrapperPlacementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContentView();
    }

    private void initContentView() {

        // The content view fills the wrapper, so the part of it that shows follows the wrapper's
        // height.
        contentView = new YMWrapperContentView(getContext());

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        contentView.setLayoutParams(params);

        this.addView(contentView);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The controller field is used without a check, so it must be set before the first
        // measure.
        controller.onWidthChanged(getMeasuredWidth());
    }

    public void animateToMaxHeight() {

        // Animates from the current layout height to maxHeight over 750 ms. Each frame writes the
        // new height and updates the content view's alpha.
        ValueAnimator va = ValueAnimator.ofInt(this.getLayoutParams().height, this.maxHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = value.intValue();
                setLayoutParams(params);

                if (contentView != null) {
                    contentView.setVisibleProportion(value, getMaxHeight() );
                }
            }
        });

        va.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        va.setDuration(750);

        va.start();
    }

    public void setBackgroundColor(String key) {
        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and known color names. It
        // throws IllegalArgumentException for anything else.
        int color = Color.parseColor(key);
        setBackgroundColor(color);
    }

    public void setProportionalHeight(float proportion) {

        if (animating)
            return;

        // With maxHeight 324, a proportion of 0.5 gives 162, and 1.4 gives 453, which is capped at
        // 324. Only the upper bound is capped.
        int height = (int) (proportion * this.maxHeight);
        height = Math.min(height, maxHeight);

        // An unchanged height skips both the layout pass and the alpha update.
        if (height != getLayoutParams().height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = height;
            setLayoutParams(params);

            if (contentView != null) {
                contentView.setVisibleProportion(height, getMaxHeight());
            }
        }
    }
}
