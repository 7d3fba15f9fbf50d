/*
 * Watches the system clipboard while the service runs and, for each new clip, opens either a popup
 * or the full dictionary screen with the copied text. onStartCommand registers one listener and
 * keeps it in a field so onDestroy can remove that same instance. The listener reads shared
 * preferences on every clip, so setting changes take effect without restarting the service.
 */
package com.velmeren.spiraapps.utils;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.Activity.PopupActivity;

import java.io.File;

public class ClipboardService extends Service {

	/**
	 * Null until the first start registers a listener; it also serves as the already-registered
	 * flag.
	 */
	private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// a second start keeps the listener of the first
			if (onPrimaryClipChangedListener != null) {
				return START_STICKY;
			}

			final SharedPreferences sharedPreferences=PreferenceManager
					.getDefaultSharedPreferences(this);
			final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener= new ClipboardManager.OnPrimaryClipChangedListener() {
				@Override
				public void onPrimaryClipChanged() {
					try {
                        // The clip is ignored while either of these services is running.
                        if (!Utils.isServiceRunning(ClipboardService.this, FloatingViewAndClipboardService.class) &&
                                !Utils.isServiceRunning(ClipboardService.this, NotificationAndClipboardService.class)) {
							boolean isCopyScannerOnOff = sharedPreferences.getBoolean(Constants.COPY_SCANNER_ON_OFF, true);
							if (isCopyScannerOnOff) {
								String copiedText = Utils.getClipboardText(clipboard, ClipboardService.this, sharedPreferences, false);

								if (copiedText != null) {
									long currentTime = System.currentTimeMillis();
									// commit() writes synchronously, so the pending flag and both
									// timestamps are stored before the activity below starts and
									// reads preferences.
									sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true).putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", currentTime).putLong(Constants.LAST_COPY_SCANNER_START_TIME, currentTime).commit();
									boolean showMeaningAsPopup = sharedPreferences.getBoolean(Constants.SHOW_MEANING_AS_POPUP_ON_COPY, true);
									if (showMeaningAsPopup) {
										sharedPreferences.edit().putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis()).commit();
										Intent intent = new Intent(ClipboardService.this, PopupActivity.class);
										intent.setAction(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_TEXT, copiedText);
										intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
										// Needed to start an activity from a service context,
										// which has no task of its own.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} else {
										Intent intent = new Intent(ClipboardService.this, DictionaryActivity.class);
										intent.setAction(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_TEXT, copiedText);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								}
							}
						}
					} catch (Exception e) {
						Log.i("DREG",Utils.getException(e));
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Sticky, so the system may recreate the service after killing it; the intent argument is
		// never read, so a null intent on recreation does not matter here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


	@Override
	public File getDatabasePath(String name) {
		// Resolves database names through the application context, so a database opened from this
		// service gets the same path the application context would give.
		return getApplication().getDatabasePath(name);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
