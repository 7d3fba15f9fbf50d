/*
 * Brings app state in line with saved preferences each time a broadcast arrives: shows or cancels
 * the status-bar notification, starts or stops CopyScannerService, then reschedules
 * word-of-the-day alarms. The intent is never examined, so every delivered broadcast runs the same
 * steps.
 */
package com.velmeren.spiraapps.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent bootintent) 
	{
		try
		{
			SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
			// A missing key counts as true, so a fresh install shows the notification.
			boolean isShowIconChecked=sharedPreferences.getBoolean( Constants.KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF,true);
			
			if(isShowIconChecked)
			{
				Utils.showNotification(context);
			}
			else
			{
				Utils.cancelNotification(context);
			}
			
			// Defaults to false, so the scanner is only started here once the user has switched it
			// on.
			boolean isCopyScannerOnOff=sharedPreferences.getBoolean(Constants.COPY_SCANNER_ON_OFF, Constants.DEFAULT_COPY_SCANNER_ON_OFFF);
			if(isCopyScannerOnOff)
			{
				if(!Utils.isServiceRunning(context, CopyScannerService.class))
				{
					Intent copyScannerServiceIntent=new Intent(context,CopyScannerService.class);
					context.startService(copyScannerServiceIntent);
				}
			}
			else
			{
				if(Utils.isServiceRunning(context, CopyScannerService.class))
				{
					Intent copyScannerServiceIntent=new Intent(context,CopyScannerService.class);
					context.stopService(copyScannerServiceIntent);
				}
			}
			
			Utils.scheduleWordOfTheDay(context, sharedPreferences);	
		}
		catch(Exception e)
		{
			// One try covers all three steps, so a throw in an earlier step skips the later ones,
			// scheduling included.
			e.printStackTrace();
		}
	}
}
