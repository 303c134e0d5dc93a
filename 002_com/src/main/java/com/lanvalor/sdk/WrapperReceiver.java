package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Allows listener to receive broadcasts for wrappers and normal placements depending on action specified
 */
public class WrapperReceiver extends BroadcastReceiver {

    /**
     * Fixed at construction. If it is null, every broadcast is ignored.
     */
    private WrapperListener listener;

    /**
     * interface used to obtain data about the wrapper ad
     */
    public interface WrapperListener{

        /**Called when header and footer wrapper data managers are ready*/
        void onWrapperDataReceived(PlacementData headerData, PlacementData footerData);

        /**Called when the placement data manager is ready*/
        void onPlacementDataReceived(PlacementData placementData);
    }

    /**
     * @param listener notified when wrapper or placement data is received
     */
    public WrapperReceiver(WrapperListener listener){
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions other than the two below are ignored.
        switch(intent.getAction()){
            //Let's top and bottom wrapper views know about their data managers
            case "com.lanvalor.sdk.action.WRAPPER_DATA_RECEIVED":
                // A missing header or footer extra is passed on as null, so listeners must accept
                // null data.
                if(listener != null){
                    PlacementData headerData =
                            intent.getParcelableExtra("com.lanvalor.sdk.extra.WRAPPER_HEADER_DATA");
                    PlacementData footerData =
                            intent.getParcelableExtra("com.lanvalor.sdk.extra.WRAPPER_FOOTER_DATA");
                    listener.onWrapperDataReceived(headerData, footerData);
                }
                break;

            //Let's center wrapper views know about their data managers
            case "com.lanvalor.sdk.action.PLACEMENT_DATA_RECEIVED":
                if(listener != null){
                    PlacementData data =
                            intent.getParcelableExtra("com.lanvalor.sdk.extra.PLACEMENT_DATA");
                    listener.onPlacementDataReceived(data);
                }
            default:
                break;
        }
    }
}
