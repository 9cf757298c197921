/*
 * Forwards each incoming push broadcast to GcmIntentService, changing only its target component,
 * and marks the broadcast handled.
 */
package com.evtatro.ironleague;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives each GCM push and hands the intent, extras and all, to GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// setComponent retargets this same intent, so the service gets the push's action, category
		// and every extra.
		context.startService(intent.setComponent(new ComponentName(context, GcmIntentService.class)));
		setResultCode(Activity.RESULT_OK);
	}
}
