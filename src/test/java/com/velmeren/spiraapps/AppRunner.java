/*
 * Helpers that start DictionaryActivity from the launch intent and drive the Robolectric main
 * looper. start blocks in waitFor until the database accessor exists and the main flipper shows
 * its second child. Tests then call waitFor after each step and reach menus, dialogs and started
 * activities through the other helpers.
 */
package com.velmeren.spiraapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.Toolbar;

import com.velmeren.spiraapps.Activity.DictionaryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

// Starts the app's launcher activity from the manifest, as the Android host would, and waits for its background work
public final class AppRunner {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AppRunner() {
    }

    public static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    public static ActivityController<DictionaryActivity> start(Intent intent) {
        // setup takes the activity through create, start and resume before the wait begins.
        ActivityController<DictionaryActivity> controller = Robolectric.buildActivity(DictionaryActivity.class, intent).setup();
        final DictionaryActivity activity = controller.get();
        waitFor(() -> activity.getDatabaseAccessor() != null
                && ((ViewAnimator) activity.findViewById(R.id.main_view_flipper)).getDisplayedChild() == 1);
        return controller;
    }

    public static DictionaryActivity start() {
        return start(launchIntent()).get();
    }

    // Runs the main looper while the app's background tasks finish, until the condition holds
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 seconds with an assertion error rather than hanging the test.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each round runs the tasks posted to the main looper before checking, so a condition
            // that already holds returns after exactly one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                // The short sleep lets background threads make progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T nextStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity is built from the very intent the app started, so it sees the extras the
        // app put in.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Taps an item of the toolbar's overflow menu
    public static void chooseMenuItem(DictionaryActivity activity, int itemId) {
        // The toolbar's menu item is handed straight to onOptionsItemSelected, without opening the
        // overflow menu.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(itemId));
    }

    // The message of the latest dialog the app showed, or null
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }
}
