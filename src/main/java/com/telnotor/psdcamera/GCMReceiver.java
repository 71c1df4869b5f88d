/*
 * Hands each received broadcast to MyIntentService.runIntentInService, then reports RESULT_OK with
 * no result data or extras.
 */
package com.telnotor.psdcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        MyIntentService.runIntentInService(context, intent);
        setResult(Activity.RESULT_OK, null, null);
    }
}
