/*
 * Handles the broadcast sent by the notification tap and starts the message-center screen in
 * response.
 */
package com.fenrolin.locationguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenrolin.locationguard.activity.addcontract.NotifyActivity;

/**
 * A tap on the new-message notification (action com.fenrolin.locationguard.notify) opens the
 * message center.
 */
public class MyNotifyReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFY = "com.fenrolin.locationguard.notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast with another action is ignored.
        if (ACTION_NOTIFY.equals(intent.getAction())) {
            Intent open = new Intent(context, NotifyActivity.class);
            // The receiver's context is not an activity, so starting an activity from it needs a
            // new task.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }
}
