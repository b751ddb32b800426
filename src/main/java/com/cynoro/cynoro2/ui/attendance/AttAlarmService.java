/*
 * Shows attendance reminder notifications driven by a repeating alarm. On boot it creates the
 * notification channel and arms an alarm that broadcasts back to this same receiver each day at
 * 08:30. When that broadcast arrives it picks a text, a monthly one on the first of the month or
 * otherwise a daily one on Sunday to Thursday when today has no stored attendance entry, and posts
 * it. All decisions read the attendance JSON kept in default shared preferences, and rxPreferences
 * must be set by onReceive before any of the read helpers run.
 */
package com.cynoro.cynoro2.ui.attendance;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.cynoro2.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class AttAlarmService extends BroadcastReceiver {

    private static final String PREF_ATTENDANCE_PUSH_NOTIF_INDICATOR = "PREF_ATTENDANCE_PUSH_NOTIF_INDICATOR";
    /**
     * Recreated at the start of each onReceive; the getters below fail on a null reference if
     * called before that.
     */
    RxSharedPreferences rxPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        rxPreferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(context));
        // Only boot re-arms the alarm, since AlarmManager alarms do not survive a reboot; any
        // other broadcast is handled as the alarm firing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            resetNTF(context,"ch_id_att");
        }else{
            int pushNotifType = intent.getIntExtra("any_data", -1);
            String textNTF = "";
            Calendar today = Calendar.getInstance();
            int currentDay = today.get(Calendar.DATE);
            int currentDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
            // The first-of-month text applies even on Friday or Saturday and skips the attendance
            // check.
            if(currentDay == 1){ // only day 1st of month
                textNTF = "יש לשלוח דוח מעסיק";
            }else if((currentDayOfWeek != Calendar.SATURDAY && currentDayOfWeek != Calendar.FRIDAY)){
                if(toShowDayNotif()){

                    textNTF = "זכור להפעיל שעון נוכחות";

                }
            }
            // An empty text means no reminder applies today, so nothing is posted.
            if (!textNTF.isEmpty()) {
                pushNTF(context, "ch_id_att", textNTF);
            }
        }
    }


    void resetNTF(Context context, String channelId) {
        String prefAttendance = getPrefAttendance();
        // With no stored attendance data, no channel is created and no alarm is armed on this
        // call.
        if (prefAttendance.isEmpty()) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String description = "תזכורת";
            String name = "נוכחות";
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        // Set the alarm here.
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent fp_intent = new Intent(context, AttAlarmService.class);
        fp_intent.putExtra("any_data", 1);//pushNotifRef - unique for pending intent
        // Request code 9991 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every boot,
        // so setRepeating replaces the earlier alarm instead of adding a second one.
        PendingIntent fp_alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 9991, fp_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The trigger is today at 08:30:00 local time; on a boot after that the start time is
        // already past and AlarmManager fires at once, then roughly every 24 hours (INTERVAL_DAY
        // is 86,400,000 ms).
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, fp_alarmIntent);
    }


    void pushNTF(Context context, String channelId, String textNTF) {
        // Create an explicit intent for an Activity in your app
        Intent intent = new Intent(context, AttendanceActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adding the parent stack makes Back from AttendanceActivity go to its manifest-declared
        // parent, if any, rather than leaving the app.
        stackBuilder.addNextIntentWithParentStack(intent);

        PendingIntent pendingIntent = null;
        // FLAG_IMMUTABLE exists only from API 23, so older versions get just FLAG_ONE_SHOT, which
        // lets the intent be sent once.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
        } else {
            pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        }

        // On API 26 and later the channel id must match one created in resetNTF for the
        // notification to appear.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.qr_icon)
                .setContentTitle("נוחכות")
                .setContentText(textNTF)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true).setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 9994 makes a new reminder replace any earlier one still shown.
        notificationManager.notify(9994, mBuilder.build());
    }


    // True when today has no attendance entry in the stored current month
    private boolean toShowDayNotif() {
        JSONArray arrMonth;

        Calendar calendar = Calendar.getInstance();

        String calendarPref = getPrefAttendance();
        // No stored data counts as no entry, so the reminder shows; a parse error instead
        // suppresses it by returning false.
        if (calendarPref.isEmpty()) return true;
        try {
            arrMonth = new JSONArray(calendarPref);
            for(int monthIndx=0;  monthIndx < arrMonth.length() ; monthIndx++){
                // Calendar.MONTH is 0-based while stored months are 1-based, e.g. March gives 2
                // and matches an object with month 3; an object lacking year or month throws and
                // ends in the catch.
                if(calendar.get(Calendar.YEAR) ==  arrMonth.getJSONObject(monthIndx).getInt("year") && calendar.get(Calendar.MONTH)+1 == arrMonth.getJSONObject(monthIndx).getInt("month")){
                    // if current
                    MonthModel monthModel = new MonthModel(arrMonth.getJSONObject(monthIndx));
                    for(int dayIndx=0 ; dayIndx<monthModel.getDays().length(); dayIndx++){
                        DayModel dayModel = new DayModel(monthModel.getDays().getJSONObject(dayIndx));
                        // Any entry for today's day number, whatever its status, stops the
                        // reminder.
                        if(calendar.get(Calendar.DATE) == dayModel.getDay()){
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    // True when today has an entry with status 0 and no end time
    private boolean hasOpenWorkEntryToday() {
        JSONArray arrMonth;

        Calendar calendar = Calendar.getInstance();

        String calendarPref = getPrefAttendance();
        // Unlike toShowDayNotif, an empty store yields false here.
        if (calendarPref.isEmpty()) return false;
        try {
            arrMonth = new JSONArray(calendarPref);
            for(int monthIndx=0;  monthIndx < arrMonth.length() ; monthIndx++){
                if(calendar.get(Calendar.YEAR) ==  arrMonth.getJSONObject(monthIndx).getInt("year") && calendar.get(Calendar.MONTH)+1 == arrMonth.getJSONObject(monthIndx).getInt("month")){
                    // if current
                    MonthModel monthModel = new MonthModel(arrMonth.getJSONObject(monthIndx));
                    for(int dayIndx=0 ; dayIndx<monthModel.getDays().length(); dayIndx++){
                        DayModel dayModel = new DayModel(monthModel.getDays().getJSONObject(dayIndx));
                        // The first entry for today with status 0 and an empty end time counts as
                        // open and returns at once.
                        if(calendar.get(Calendar.DATE) == dayModel.getDay()
                                && dayModel.getStatus() == 0 && dayModel.getEndTime().isEmpty()){
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    public String getPrefAttendance() {
        // Holds a JSON array of month objects with year, month and the days MonthModel exposes;
        // empty string when unset.
        return rxPreferences.getString("PREF_ATTENDANCE", "").get();
    }

    public String getPrefAttPushDayIndicator() {
        // Reads the indicator under its own key, giving an empty string when unset.
        return rxPreferences.getString(PREF_ATTENDANCE_PUSH_NOTIF_INDICATOR, "").get();
    }



}
