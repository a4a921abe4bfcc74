/*
 * Handles alarm broadcasts for agenda reminders. At boot it schedules again every reminder stored
 * under the NotificationScheduler key. On any other broadcast it shows the reminder notification
 * described by the intent's extras, then cancels the reminder with that agenda id.
 */
package br.com.beltebex.project.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.beltebex.project.Activity.Pages.SplashScreenActivity;
import br.com.beltebex.project.POJO.NotifyAgenda;
import br.com.beltebex.project.Utils.NotificationScheduler;
import br.com.beltebex.project.Utils.TinyDB;

public class AlarmReceiver extends BroadcastReceiver {

    String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null && context != null) {
            if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                // Set the alarm here.
                Log.d(TAG, "onReceive: BOOT_COMPLETED");

                // Alarms are cleared when the device reboots, so each stored reminder is set again
                // with this receiver as its target.
                loadNotify(context, "NotificationScheduler");
                return;
            }
        }

        // A missing agenda_id reads as 0, and that value is used for both the notification and the
        // cancel call.
        int agenda_id = intent.getIntExtra("agenda_id", 0);
        String titulo = intent.getStringExtra("title");
        String sub = intent.getStringExtra("subtitle");

        Log.d(TAG, "onReceive: ");

        NotificationScheduler.showNotification(context, SplashScreenActivity.class, titulo, sub, agenda_id);
        NotificationScheduler.cancelReminder(context, AlarmReceiver.class, agenda_id);

    }

    private void loadNotify(Context context, String key) {
        TinyDB tinyDB = new TinyDB(context);

        for (NotifyAgenda agenda : tinyDB.getListNotifyAgenda(key)) {
            NotificationScheduler.setReminder(context, AlarmReceiver.class, agenda);
        }

    }

}
