/*
 * Schedules and shows the game's reminder notifications. add and addRepeating register
 * AlarmManager alarms that broadcast back to this receiver, carrying a type code as the "Type"
 * extra. onReceive turns that code into a notification that opens MainActivity, and clear removes
 * shown notifications and the alarms of all six types. Each type code is also the PendingIntent
 * request code and the notification id, so a type holds at most one pending alarm and one visible
 * notification.
 */
package com.bradetor.diving;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Random;

public class GameNotifier extends BroadcastReceiver {
    /**
     * Reminder texts for the five timed types. onReceive picks one by an index in 0..3, so this
     * array must keep at least four entries.
     */
    private final static String[] content = {"Play Real Diving and have a wonderful time!",
                                             "It's been a long time! Come back and play Real Diving！",
                                             "Tap here to play and have fun!",
                                             "New Challenges are waiting for you!"};
    private final static String openChest = "Here is daily bonus time! Come and get a free gift!";

    /**
     * These codes serve as broadcast request codes and notification ids as well, so they must stay
     * distinct, or one type's alarm or notification replaces another's.
     */
    final static int HOURS_LATER_2 = 0;
    final static int HOURS_LATER_23 = 1;
    final static int HOURS_LATER_71 = 2;   // 2 days + 23 hours later
    final static int HOURS_LATER_167 = 3;   // 6 days + 23 hours later
    final static int HOURS_LATER_719 = 4;   // 29 days + 23 hours later
    final static int FREE_OPEN_CHEST = 5;

    public static void add(Context context, int type,long nextTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC takes nextTime as wall-clock milliseconds and does not wake a sleeping device.
        // Calling again with the same type replaces the earlier alarm, because the PendingIntent
        // matches.
        am.set(AlarmManager.RTC, nextTime, generatePendingIntent(context, type));
    }

    public static void addRepeating(Context context, int type,long firstTime,long interval){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires first at firstTime, then every interval milliseconds until clear cancels it.
        am.setRepeating(AlarmManager.RTC, firstTime, interval, generatePendingIntent(context, type));
    }

    public static void clear(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works because generatePendingIntent rebuilds a matching PendingIntent for the
        // same type: same request code, component and action.
        am.cancel(generatePendingIntent(context, HOURS_LATER_2));
        am.cancel(generatePendingIntent(context, HOURS_LATER_23));
        am.cancel(generatePendingIntent(context, HOURS_LATER_71));
        am.cancel(generatePendingIntent(context, HOURS_LATER_167));
        am.cancel(generatePendingIntent(context, HOURS_LATER_719));
        am.cancel(generatePendingIntent(context,FREE_OPEN_CHEST));
    }

    public static PendingIntent generatePendingIntent(Context context, int type) {
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent but replaces its extras with the new
        // type.
        return PendingIntent.getBroadcast(context, type,
                new Intent(context,GameNotifier.class)
                        .setAction(GameNotifier.class.getName())
                        .putExtra("Type", type),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // A missing extra yields -1, which falls through to the default branch and is logged.
        int type = intent.getIntExtra("Type", -1);
        switch (type){
            case HOURS_LATER_2:
            case HOURS_LATER_23:
            case HOURS_LATER_71:
            case HOURS_LATER_167:
            case HOURS_LATER_719:
                // The remainder lies in -3..3 and abs maps it to 0..3. For example, nextInt() = -7
                // gives -7 % 4 = -3, so r = 3.
                final int r = Math.abs((new Random(System.currentTimeMillis())).nextInt() % 4);
                final PendingIntent contentIntent = PendingIntent.getActivity(context,0,
                        new Intent(context,MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setSmallIcon(context.getApplicationInfo().icon).setContentIntent(contentIntent);
                builder.setContentTitle("REAL DIVING").setAutoCancel(true).setContentText(content[r]);
                // Using type as the id means a new reminder of the same type replaces the old one.
                // Auto-cancel removes it when tapped.
                manager.notify(type, builder.getNotification());
                break;
            case FREE_OPEN_CHEST:
                final PendingIntent ci = PendingIntent.getActivity(context,0,
                        new Intent(context,MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setSmallIcon(context.getApplicationInfo().icon).setContentIntent(ci);
                // The chest reminder always uses the single fixed bonus text instead of a random
                // one.
                builder.setContentTitle("REAL DIVING").setAutoCancel(true).setContentText(openChest);
                manager.notify(type, builder.getNotification());
                break;
            default:
                Log.e("MyLog", "Game notifier type error: type not exist "+type);
                break;
        }
    }
}
