/*
 * A single test walks the four toolbar items for more apps, sharing the app, rating it and the
 * privacy policy, checking the intent or screen each one starts. Sharing sends a chooser around an
 * ACTION_SEND whose text ends with the app's store page, and rating opens that same page. The
 * privacy item starts PrivacyPolicyActivity, whose policy text is read from its view tree. Last,
 * with no active network, rating shows a toast and starts nothing.
 */
package com.velmeren.spiraapps;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.Activity.PrivacyPolicyActivity;
import com.velmeren.spiraapps.utils.Mob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Toolbar menu: more apps, share the app, rate the app and the privacy policy
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void moreAppsShareRateAndPrivacyPolicy() {
        DictionaryActivity activity = AppRunner.start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The store page that the share text must end with and that rate opens.
        String storePage = "https://play.google.com/store/apps/details?id=com.velmeren.spiraapps.hi";

        activity.onOptionsItemSelected(menu.findItem(R.id.mi_more));
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Mob.acc_link, more.getDataString());

        activity.onOptionsItemSelected(menu.findItem(R.id.mi_share));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(storePage));

        activity.onOptionsItemSelected(menu.findItem(R.id.mi_rate));
        assertEquals(storePage, shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onOptionsItemSelected(menu.findItem(R.id.mi_privacy));
        PrivacyPolicyActivity policy = AppRunner.nextStarted(activity, PrivacyPolicyActivity.class);
        // Goes from the content root to its first child, then to that view's first child, the
        // column. The column's second child holds the policy text; this relies on that exact
        // layout depth.
        ViewGroup column = (ViewGroup) ((ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy_text), ((TextView) column.getChildAt(1)).getText().toString());

        // Clears the queued starts, so the final null check sees only what rate does while
        // offline.
        shadowOf(activity).clearNextStartedActivities();
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.onOptionsItemSelected(menu.findItem(R.id.mi_rate));
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
