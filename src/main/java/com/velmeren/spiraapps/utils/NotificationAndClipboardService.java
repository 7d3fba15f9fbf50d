/*
 * Keeps a service running behind a notification-bar icon and turns each clipboard change into a
 * dictionary lookup. Every onStartCommand first reads the default shared preferences. If the icon
 * setting is off, the service stops itself. Otherwise it posts an ongoing foreground notification
 * once per instance, guarded by isForgrounded, and registers a single clipboard listener. The
 * listener is kept in a field so onDestroy can unregister it. It reads the copied text through
 * Utils, records a pending-popup flag and timestamps in the same preferences, and then opens
 * either PopupActivity or DictionaryActivity with the text.
 */
package com.velmeren.spiraapps.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.Activity.PopupActivity;
import com.velmeren.spiraapps.R;

import java.io.File;
import java.util.Locale;

public class NotificationAndClipboardService extends Service {
    /**
     * True once startForeground has succeeded in this instance, so later start commands do not
     * rebuild and repost the notification.
     */
    private boolean isForgrounded = false;

    /**
     * Held so it is created and registered once per service instance, and so onDestroy can remove
     * the same object it added.
     */
    private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The setting defaults to true, so the service runs until the user turns it off. When
            // it is off, the service stops itself but still returns START_STICKY.
            if(!defaultSharedPreferences.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true)) {
                stopSelf();
                return START_STICKY;
            }
            final boolean showIcon = defaultSharedPreferences.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true);
            if (showIcon) {
                // onStartCommand runs again for every startService call, so this skips the build
                // when the instance is already in the foreground.
                if (!isForgrounded) {
                    try {
                        Notification notification;
                        Intent notificationIntent = new Intent(this, DictionaryActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings an existing DictionaryActivity forward
                        // and removes screens above it instead of stacking a second copy. NEW_TASK
                        // is needed because a service has no task of its own.
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Devices newer than API 28 get one action string and older ones get the
                        // other, so DictionaryActivity sees a different action depending on the
                        // platform version.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            notificationIntent.setAction("com.example.englishhindidictionary.action.clipboard_popup");
                        } else {
                            notificationIntent.setAction("com.example.englishhindidictionary.action.main");
                        }
                        // The request code equals the foreground notification id.
                        // FLAG_UPDATE_CURRENT makes a later start replace the extras of a matching
                        // pending intent instead of keeping the old ones.
                        PendingIntent viewPendingIntent = PendingIntent.getActivity(this, Constants.NOTIFICATION_ID.DEFAULT_FOREGROUND_SERVICE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Locale.ENGLISH keeps the formatting independent of the device locale.
                        // The app name is wrapped in single quotes before it fills the placeholder
                        // in tap_to_open.
                        String description = String.format(Locale.ENGLISH, getString(R.string.tap_to_open), "'" + getString(R.string.app_name) + "'");
                        String instructionToRemove = getString(R.string.instruction_to_remove);
                        String channelId = "c_" + getPackageName();
                        String channelName = getString(R.string.app_name);
                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // On API 26 and above the channel must exist before the notification is
                        // posted; on older versions the helper does nothing.
                        createNotificationChannel(channelId, channelName);
                        // Notification.Builder with a channel id only exists from API 26, so older
                        // devices go through NotificationCompat instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notification = getNotification(channelId, description, instructionToRemove, viewPendingIntent, defaultSoundUri);
                        } else {
                            notification = getNotificationBelowOrio(channelId, description, instructionToRemove, viewPendingIntent, defaultSoundUri);
                        }
                        // Uses the same id as the pending intent's request code. If anything in
                        // this block throws, the catch leaves isForgrounded false, so the next
                        // start command tries again.
                        startForeground(Constants.NOTIFICATION_ID.DEFAULT_FOREGROUND_SERVICE, notification);
                        isForgrounded = true;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if(isForgrounded){
                    stopForeground(true);
                    isForgrounded = false;
                }
            }

            try {
                // Keeps one listener per instance; without this guard every start command would
                // add another, and each copy would open several screens.
                if(onPrimaryClipChangedListener == null) {
                    final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                        @Override
                        public void onPrimaryClipChanged() {
                            try {
                                // Does nothing while FloatingViewAndClipboardService is running,
                                // so the same copy is not also handled by this service.
                                if(Utils.isServiceRunning(NotificationAndClipboardService.this, FloatingViewAndClipboardService.class)) {
                                    return;
                                }
                                // COPY_SCANNER_ON_OFF defaults to true. A null result from
                                // Utils.getClipboardText means no screen is opened.
                                if (defaultSharedPreferences.getBoolean("COPY_SCANNER_ON_OFF", true)) {
                                    String text = Utils.getClipboardText(clipboardManager, NotificationAndClipboardService.this, defaultSharedPreferences, false);
                                    if (text != null) {
                                        final long currentTimeMillis = System.currentTimeMillis();
                                        // commit() writes synchronously, so the pending flag and
                                        // timestamps are stored before any activity starts. All
                                        // three keys get the same currentTimeMillis value.
                                        defaultSharedPreferences.edit()
                                                .putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                                                .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", currentTimeMillis)
                                                .putLong("LAST_COPY_SCANNER_START_TIME", currentTimeMillis)
                                                .commit();
                                        if (defaultSharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true)) {
                                            // Stored with its own fresh timestamp, taken just
                                            // before the popup is launched.
                                            defaultSharedPreferences.edit().putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis()).commit();
                                            Intent popUpIntent = new Intent(NotificationAndClipboardService.this, PopupActivity.class);
                                            popUpIntent.setAction(Intent.ACTION_SEND);
                                            popUpIntent.putExtra(Intent.EXTRA_TEXT, text);
                                            popUpIntent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
                                            // NEW_TASK is required when starting an activity from
                                            // a service context.
                                            popUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(popUpIntent);
                                        } else {
                                            // With the popup setting off, the copied text goes to
                                            // the full dictionary screen as an ACTION_SEND
                                            // instead.
                                            Intent dictionaryIntent = new Intent(NotificationAndClipboardService.this, DictionaryActivity.class);
                                            dictionaryIntent.setAction(Intent.ACTION_SEND);
                                            dictionaryIntent.putExtra(Intent.EXTRA_TEXT, text);
                                            dictionaryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(dictionaryIntent);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failure during one copy is logged under the DREG tag and
                                // swallowed; the listener stays registered for later copies.
                                Log.i("DREG", Utils.getException(e));
                                e.printStackTrace();
                            }
                        }
                    };
                    clipboardManager.addPrimaryClipChangedListener(onPrimaryClipChangedListener);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again. That call registers a listener in the new instance.
        return START_STICKY;
    }

    /**
     *
     * It is called by the system to notify a Service that it is no longer used and is being removed.
     */
    @Override
    public void onDestroy()
    {
       try {
            final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Removes the listener added in onStartCommand so the clipboard manager no longer
            // refers to this destroyed service. Any exception is printed and ignored.
            clipboardManager.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Builds a high-importance channel with no sound. On API 26+, recreating a channel whose id
     * already exists does not change its importance or sound, so changing those here needs a new
     * channel id.
     */
    private void createNotificationChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;//It is for Oreo API 26 and above
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Builds the ongoing, non-auto-cancelling notification through NotificationCompat for devices
     * below API 26, so a tap opens DictionaryActivity without dismissing it. Returns null if
     * building throws.
     */
    private Notification getNotificationBelowOrio(String channelId, String description, String instructionToRemove,
                                                 PendingIntent viewPendingIntent, Uri uri) {
        Notification notification = null;
        try {
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(description)
                    .setContentText(instructionToRemove)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setContentIntent(viewPendingIntent);
            notification = mNotifyBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notification;
    }

    /**
     * Same content as the compat version but with the platform builder, whose channel-id
     * constructor exists only on API 26+. Returns null if building throws.
     */
    private Notification getNotification(String channelId, String description, String instructionToRemove,
                                         PendingIntent viewPendingIntent, Uri uri) {
        Notification notification = null;
        try {
            Notification.Builder mNotifyBuilder = new Notification.Builder(this, channelId)
                    .setSmallIcon(Utils.getNotificationIcon())
                    .setContentTitle(description)
                    .setContentText(instructionToRemove)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(viewPendingIntent);

            notification = mNotifyBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notification;
    }

    /**
     * Resolves database files through the application context, so this service opens the same
     * paths as the application.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }
}
