package com.velmeren.spiraapps.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velmeren.spiraapps.R;

/**
 * Shows the privacy policy kept in the app's resources (no network needed).
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is shown; this activity has no state or actions of its own.
        setContentView(R.layout.privacy_policy_activity);
    }
}
