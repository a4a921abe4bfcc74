/*
 * Starts SyncLeadsService on any broadcast it receives, such as the one SyncLeadsService sends
 * from onDestroy, so lead syncing starts again.
 */
package br.com.beltebex.project.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Restarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("syncService", "RESTARTING LEADS SYNC SERVICE.");
        context.startService(new Intent(context, SyncLeadsService.class));
    }
}
