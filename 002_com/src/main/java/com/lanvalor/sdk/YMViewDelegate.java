package com.lanvalor.sdk;

/**
 * Delegate protocol for YMPlacementView
 *
 */
public interface YMViewDelegate {

    /**
     * Callback method invoked after an ad has been downloaded and successfully displayed.
     * <p>
     * This function is invoked in the UI thread.
     *
     * @param ymView the view who's ad being displayed.
     */
    public void adDisplayed(YMPlacementView ymView);

    /**
     * Callback method invoked when the ad is unable to be displayed.
     * <p>
     * This function is invoked in the UI thread.
     *
     * @param ymView the view who's ad being displayed.
     * @param error  the cause of the failure.
     */
    public void adDisplayFailed(YMPlacementView ymView, YMException error);
}
