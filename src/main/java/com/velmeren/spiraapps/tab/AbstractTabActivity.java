/*
 * Host activity contract for the tab framework. Root managers use it for broadcasts and shared
 * preferences, and view controllers use it to start activities for a result.
 */
package com.velmeren.spiraapps.tab;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AbstractTabActivity extends AppCompatActivity {
    public abstract void sendBroadcastMessage(String data1, String data2);
    public abstract void startActivityForResult(Intent intent, int requestCode, AbstractViewController callback);
    public abstract SharedPreferences getSharedPreferences();
}
