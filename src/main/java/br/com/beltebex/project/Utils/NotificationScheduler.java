package br.com.beltebex.project.Utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import br.com.beltebex.project.POJO.NotifyAgenda;
import br.com.beltebex.project.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Reminders of agenda items: an alarm at the item's start that the receiver turns into a
 * notification. Pending reminders are kept in TinyDB under "NotificationScheduler", so they can be
 * shown as set and armed again after a reboot.
 */
public class NotificationScheduler {

    private static final String KEY = "NotificationScheduler";
    private static final String CHANNEL = "yazo";

    /**
     * Arms the alarm for the reminder (one per agenda id; setting it again replaces it). The alarm
     * sends the receiver cls the extras agenda_id, title and subtitle.
     */
    public static void setReminder(Context context, Class<?> cls, NotifyAgenda notify) {
        TinyDB tinyDB = new TinyDB(context);
        ArrayList<NotifyAgenda> list = remove(tinyDB.getListNotifyAgenda(KEY), notify.id);
        list.add(notify);
        tinyDB.putListNotifyAgenda(KEY, list);

        Calendar when = Calendar.getInstance();
        when.set(notify.year, notify.month, notify.day, notify.hour, notify.minute, 0);
        when.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(context, cls);
        intent.putExtra("agenda_id", notify.id);
        intent.putExtra("title", notify.title);
        intent.putExtra("subtitle", notify.subTitle);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
                PendingIntent.getBroadcast(context, notify.id, intent, flags()));
    }

    /**
     * Cancels the agenda item's alarm and forgets the reminder.
     */
    public static void cancelReminder(Context context, Class<?> cls, int id) {
        TinyDB tinyDB = new TinyDB(context);
        tinyDB.putListNotifyAgenda(KEY, remove(tinyDB.getListNotifyAgenda(KEY), id));

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(context, cls), flags());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Posts a notification on the "yazo" channel that opens the activity cls when tapped.
     */
    public static void showNotification(Context context, Class<?> cls, String title, String content, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, flags()));
        manager.notify(id, builder.build());
    }

    private static ArrayList<NotifyAgenda> remove(ArrayList<NotifyAgenda> list, int id) {
        for (Iterator<NotifyAgenda> it = list.iterator(); it.hasNext(); )
            if (it.next().id == id)
                it.remove();
        return list;
    }

    private static int flags() {
        return PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }
}
