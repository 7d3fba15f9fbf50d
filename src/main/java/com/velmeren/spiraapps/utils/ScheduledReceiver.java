/*
 * Posts a word-of-the-day notification whenever this receiver gets a broadcast, unless
 * KEY_SHOW_WORD_OF_THE_DAY is off; that setting defaults to on. The word is read through
 * DatabaseAccessor and placed in an ACTION_SEND intent for DictionaryActivity. The notification is
 * built with Notification.Builder on API 16+. Older versions use the legacy constructor, with
 * setLatestEventInfo called by reflection. Exceptions are printed and not rethrown.
 */
package com.velmeren.spiraapps.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.db.DatabaseAccessor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScheduledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if(!defaultSharedPreferences.getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true)) {
                return;
            }

            final String title = context.getString(R.string.word_of_the_day_title);

            DatabaseAccessor databaseAccessor = new DatabaseAccessor(context);
            final String wordOfTheDay = databaseAccessor.getWordOfTheDay();
            // The database is closed as soon as the word is read, before any notification work
            // that might throw.
            databaseAccessor.closeDB();

            Intent dictionaryIntent = new Intent(context, DictionaryActivity.class);
            dictionaryIntent.setAction(Intent.ACTION_SEND);
            dictionaryIntent.putExtra(Intent.EXTRA_TEXT, wordOfTheDay);
            // 111 serves as the notification id, the pending intent request code and an intent
            // extra, so DictionaryActivity receives the id of the notification that opened it.
            final int NOTIFICATION_ID = 111;
            dictionaryIntent.putExtra("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID", NOTIFICATION_ID);

            // Formats with the default locale; the word is wrapped in single quotes to fill the
            // placeholder in word_of_the_day.
            String message = String.format(context.getString(R.string.word_of_the_day), "'" + wordOfTheDay + "'");
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with code 111,
            // so a tap opens the newest word rather than a stale one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, dictionaryIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Builder.build() exists from API 16. Because auto-cancel is on and the
                // notification is not ongoing, tapping it dismisses it.
                notification = new Notification.Builder(context).setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .build();
            } else {
                notification = new Notification(R.mipmap.ic_launcher, title, System.currentTimeMillis());
                Exception exception = null;
                try {
                    // setLatestEventInfo is looked up by reflection because newer SDKs no longer
                    // contain it. This lets the code compile against them while still calling the
                    // method on old devices.
                    Method m = notification.getClass().getMethod("setLatestEventInfo",
                            new Class[] {Context.class, CharSequence.class, CharSequence.class, PendingIntent.class });
                    m.invoke(notification, context, title, message, pendingIntent);
                }  catch (NoSuchMethodException e) {
                    exception = e;
                } catch (IllegalAccessException e) {
                    exception = e;
                } catch (IllegalArgumentException e) {
                    exception = e;
                } catch (InvocationTargetException e) {
                    exception = e;
                } finally {
                    // When the reflective call fails, the notification is posted with only its
                    // content intent and no event text.
                    if(exception != null) {
                        Log.i("DREG", "Method not found", exception);
                        notification.contentIntent = pendingIntent;
                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
                    }
                }
                notification.contentIntent = pendingIntent;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
