/*
 * Watches the clipboard and opens the dictionary screen with each newly copied text, subject to a
 * two-second gap and an optional letters-only filter. BootReceiver starts or stops it.
 * onStartCommand registers a single listener and onDestroy removes it.
 */
package com.velmeren.spiraapps.utils;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.velmeren.spiraapps.Activity.DictionaryActivity;

public class CopyScannerService extends Service 
{
	private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		try {
			// The listener API exists from API 11; the null test keeps repeated starts from adding
			// more listeners.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && onPrimaryClipChangedListener == null)
			{
				final SharedPreferences sharedPreferences=PreferenceManager
						.getDefaultSharedPreferences(this);
				final ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

				clipboard.addPrimaryClipChangedListener(onPrimaryClipChangedListener=new ClipboardManager.OnPrimaryClipChangedListener() {
					@Override
					public void onPrimaryClipChanged() {

						try {

							// Gap check against LAST_COPY_TIME, which this class only reads. With
							// a last time of 10000 and now 11500, the gap is 1500 ms and the clip
							// is ignored. A missing key reads as 0, so the first clip passes.
							if(System.currentTimeMillis()-sharedPreferences.getLong(Constants.LAST_COPY_TIME,0)>2000)
							{
								// Only the first clip item is used; a clip without text makes this
								// throw, and the catch below logs it.
								String copiedWord = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
								if(copiedWord!=null && copiedWord.length()>0)
								{
									copiedWord=copiedWord.trim();
									boolean onlyWordCopied=sharedPreferences.getBoolean(Constants.COPY_SCAN_ONLY_ON_WORD, Constants.DEFAULT_COPY_SCAN_ONLY_ON_WORD);
									// Launches when the words-only setting is off, or when it is
									// on and the trimmed text passes Utils.isAlpha.
									if((onlyWordCopied && Utils.isAlpha(copiedWord)) || !onlyWordCopied)
									{
										Intent intent=new Intent(CopyScannerService.this,DictionaryActivity.class);
										intent.setAction(Intent.ACTION_SEND);
										intent.putExtra(Intent.EXTRA_TEXT, copiedWord);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

				clipboard.removePrimaryClipChangedListener(onPrimaryClipChangedListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
