/*
 * Contract for an action run against an Android Context, as returned by ActionFactory.
 */
package com.lanvalor.sdk;

import android.content.Context;

public interface ClickAction
{
    void execute(Context context);
}
