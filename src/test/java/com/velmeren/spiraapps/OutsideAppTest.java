/*
 * Drives the app's background paths in Robolectric: the clipboard-listening services, the popup
 * that shows a copied word, the floating icon, the notification-bar icon, the daily word alarm and
 * the boot broadcast. The shadow application only records start requests. Each test therefore
 * builds a service or activity by hand with a Robolectric controller, often from the intent the
 * app just asked to start, and carries the flow on from there. Copies go through the shadow
 * clipboard via copy(). started() drains the queue of activity starts, so each check sees only the
 * starts made after the previous drain. running() sets the list of running services that the
 * activity manager reports, and tests set it just before steps whose stop request is then
 * asserted.
 */
package com.velmeren.spiraapps;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.Activity.PopupActivity;
import com.velmeren.spiraapps.utils.ClipboardService;
import com.velmeren.spiraapps.utils.Constants;
import com.velmeren.spiraapps.utils.CopyScannerService;
import com.velmeren.spiraapps.utils.FloatingViewAndClipboardService;
import com.velmeren.spiraapps.utils.NotificationAndClipboardService;
import com.velmeren.spiraapps.utils.ScheduledReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Jobs that start outside the main screen: copy-to-search and its popup, the floating icon,
// the notification-bar icon, the word of the day and the restore after a reboot
@RunWith(RobolectricTestRunner.class)
public class OutsideAppTest {

    /**
     * Robolectric gives each test a new application, so state written through these fields does
     * not carry into the next test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests write here with commit, so the value is stored before the service or activity built
     * next reads it.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void copiedWordShowsItsMeaningInThePopup() throws Exception {
        AppRunner.start();
        // Confirming the dialog shown after launch requests the notification service; the recorded
        // start intent is checked and then used to build that service.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(NotificationAndClipboardService.class.getName(), serviceIntent.getComponent().getClassName());
        // The shadow only records the start, so the service is created and given start id 1 by
        // hand; from here on, copies reach it.
        Robolectric.buildService(NotificationAndClipboardService.class, serviceIntent).create().startCommand(0, 1);
        // Throws away the activity starts made so far, so the first start after the copy below is
        // the popup.
        started();

        copy("happy");
        Intent intent = started().get(0);
        assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
        // The extra marks the popup as opened by a copy; a tap on the floating icon uses the popup
        // action instead, as checked later.
        assertTrue(intent.getBooleanExtra("KEY_FROM_COPY_SCANNER_SERVICE", false));
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        // The copied lower-case word is displayed with its first letter in upper case.
        assertEquals("Happy", text(popup, R.id.tv_word));
        assertTrue(text(popup, R.id.tv_meaning).contains("प्रसन्न"));

        // Registers US English as available on the shadow speech engine before speech is set up.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Hands the popup a passing voice-data check, after which it creates its TextToSpeech; the
        // test then calls onInit with SUCCESS by hand so the speak button can work.
        shadowOf(popup).receiveResult(new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        popup.findViewById(R.id.button_text_to_speech).performClick();
        // The word is spoken as it was copied, in lower case, not as it is displayed.
        assertEquals("happy", shadowOf(tts).getLastSpokenText());

        // Clears the start queue so the next check covers the copy button alone.
        started();
        popup.findViewById(R.id.button_copy).performClick();
        // The popup writes "word : meaning" to the clipboard while the copy listener still runs,
        // yet no screen starts, so the popup's own copy does not set off a new lookup.
        assertEquals("happy : " + text(popup, R.id.tv_meaning), clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(started().isEmpty());

        popup.findViewById(R.id.button_details).performClick();
        // The details button hands the word to the main screen as EXTRA_TEXT and finishes the
        // popup.
        Intent details = started().get(0);
        assertEquals(DictionaryActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("happy", details.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void popupTurnsCopyToSearchOffAndCloses() {
        AppRunner.start();
        // In this test, copy listening comes from ClipboardService started directly with no
        // intent.
        Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1);
        started();

        copy("water");
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, started().get(0)).setup().get();
        assertEquals("Water", text(popup, R.id.tv_word));
        // Turning copy-to-search off from the popup needs a confirmation; afterwards the button is
        // hidden and the next copy starts nothing.
        popup.findViewById(R.id.button_disable_copy_scanning).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        assertEquals(View.GONE, popup.findViewById(R.id.button_disable_copy_scanning).getVisibility());

        started();
        copy("book");
        assertTrue(started().isEmpty());
        popup.findViewById(R.id.button_close).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void copiedWordOpensTheAppWhenThePopupIsOff() {
        // commit stores the flag synchronously, so the service created next already sees popups
        // turned off.
        prefs.edit().putBoolean(Constants.SHOW_MEANING_AS_POPUP_ON_COPY, false).commit();
        Robolectric.buildService(NotificationAndClipboardService.class).create().startCommand(0, 1);

        copy("tree");
        Intent intent = started().get(0);
        assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
        // With popups off, a copy opens the main screen as a send action carrying the word.
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("tree", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copiedNumberAddressOrLinkIsIgnored() {
        Robolectric.buildService(NotificationAndClipboardService.class).create().startCommand(0, 1);

        // A number, an email address and a link are each copied first; only the plain word after
        // them produces a start.
        copy("2024");
        copy("friend@example.org");
        copy("https://example.org/words");
        copy("friend");
        List<Intent> intents = started();
        assertEquals(1, intents.size());
        assertEquals("friend", intents.get(0).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyOpensOnePopupAfterTheFloatingServiceRestarts() {
        // With overlay permission granted, pausing the activity requests the floating service,
        // which is then built from the recorded intent.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<DictionaryActivity> controller = AppRunner.start(AppRunner.launchIntent());
        controller.pause();
        ServiceController<FloatingViewAndClipboardService> service = Robolectric.buildService(
                FloatingViewAndClipboardService.class, shadowOf(app).getNextStartedService()).create();
        // Reporting the service as running is what leads the resume below to request its stop.
        running(FloatingViewAndClipboardService.class);
        controller.resume();
        assertEquals(FloatingViewAndClipboardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The service is destroyed as the stop would do, and the running list is emptied, so the
        // next pause starts a new instance.
        service.destroy();
        running();
        controller.pause();
        // A second instance is built from the new request; the single popup asserted after the
        // copy shows that the destroyed instance no longer reacts.
        Robolectric.buildService(FloatingViewAndClipboardService.class, shadowOf(app).getNextStartedService()).create();
        started();

        copy("sun");
        List<Intent> intents = started();
        assertEquals(1, intents.size());
        assertEquals(PopupActivity.class.getName(), intents.get(0).getComponent().getClassName());
    }

    @Test
    public void copyOpensOneScreenWhenACopyServiceIsStartedAgain() {
        // Start ids 1 and 2 reach the same instance; one copy still yields one start, so a
        // repeated start adds no second listener.
        ServiceController<ClipboardService> clipboardService = Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1).startCommand(0, 2);
        copy("city");
        assertEquals(1, started().size());
        // Destroyed before the next service is built, so that its listener cannot add a start to
        // the second count.
        clipboardService.destroy();

        // The same check for CopyScannerService started twice.
        Robolectric.buildService(CopyScannerService.class).create().startCommand(0, 1).startCommand(0, 2);
        copy("house");
        assertEquals(1, started().size());
    }

    @Test
    public void floatingIconShowsOverOtherAppsMovesAndOpensThePopupOrTheApp() throws Exception {
        AppRunner.start();
        // Only create() runs; the floating view and window manager fields are then read straight
        // from the instance.
        FloatingViewAndClipboardService service = Robolectric.buildService(FloatingViewAndClipboardService.class).create().get();
        View icon = service.mFloatingView;
        // The shadow window manager lists the views added to it, which shows the icon sits in an
        // overlay-type window above other apps.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(service.mWindowManager)).getViews().contains(icon));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) icon.getLayoutParams()).type);
        // Advances the main looper by half a second so any work posted for that period runs before
        // the collapsed view is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, icon.findViewById(R.id.collapse_view).getVisibility());

        started();
        // A drag: down at (0,0), then move and up at (100,50).
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        touch(icon, MotionEvent.ACTION_MOVE, 100, 50);
        touch(icon, MotionEvent.ACTION_UP, 100, 50);
        // After a drag of 100 right and 50 down, the window ends at x 120 and y 50 and no screen
        // starts, so a moving touch is not taken as a tap.
        assertEquals(120, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        assertEquals(50, ((WindowManager.LayoutParams) icon.getLayoutParams()).y);
        assertTrue(started().isEmpty());

        // After a copy, a quick down and up at the same point counts as a tap and sends the popup
        // action.
        copy("moon");
        started();
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        touch(icon, MotionEvent.ACTION_UP, 0, 0);
        Intent tap = started().get(0);
        assertEquals(Constants.ACTION.CLIPBOARD_POPUP_ACTION, tap.getAction());
        ActivityController<PopupActivity> popup = Robolectric.buildActivity(PopupActivity.class, tap).setup().windowFocusChanged(true);
        assertEquals("Moon", text(popup.get(), R.id.tv_word));
        assertTrue(text(popup.get(), R.id.tv_meaning).contains("चंद्रमा"));

        // Every event carries time 0, so only the real half-second wait between down and up
        // separates this long press from the tap above; it opens the main screen instead of the
        // popup.
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        Thread.sleep(500);
        touch(icon, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(DictionaryActivity.class.getName(), started().get(0).getComponent().getClassName());
    }

    @Test
    public void notificationBarIconOpensTheAppAndGoesWithTheSetting() throws Exception {
        DictionaryActivity activity = AppRunner.start();
        // Confirming the dialog after launch requests the notification service, whose recorded
        // intent builds it here.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        ServiceController<NotificationAndClipboardService> service = Robolectric.buildService(
                NotificationAndClipboardService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The bar icon is notification id 131, and its content intent opens the main screen.
        Notification notification = shadowOf(notifications()).getNotification(131);
        assertEquals("Tap to open 'English Hindi Dictionary'", notification.extras.getString(Notification.EXTRA_TITLE));
        started();
        notification.contentIntent.send();
        assertEquals(DictionaryActivity.class.getName(), started().get(0).getComponent().getClassName());

        // Marked as running so that unchecking the setting leads to the stop request asserted
        // next.
        running(NotificationAndClipboardService.class);
        // Settings is opened through the drawer menu handler, and the looper is idled so the
        // settings screen is in place before its check box is clicked.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.check_box_show_on_notification_bar).performClick();
        assertEquals(NotificationAndClipboardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the service, as the stop would do, removes notification 131.
        service.destroy();
        assertNull(shadowOf(notifications()).getNotification(131));
    }

    @Test
    public void wordOfTheDayIsScheduledPostedAndOpensTheWordOnHome() throws Exception {
        ActivityController<DictionaryActivity> controller = AppRunner.start(AppRunner.launchIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        // After launch and the dialog, the next scheduled alarm fires at 11:00 local time, repeats
        // every day and targets ScheduledReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(11, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(ScheduledReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the alarm's pending intent delivers it to the receiver; idling lets it post
        // notification 111.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notifications()).getNotification(111);
        assertEquals("Word of the day", notification.extras.getString(Notification.EXTRA_TITLE));
        // The chosen word is read back from the notification's content intent and must appear
        // quoted in the notification text.
        String word = shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("Word of the day: '" + word + "'", notification.extras.getString(Notification.EXTRA_TEXT));

        started();
        notification.contentIntent.send();
        // The activity is already running, so the started intent is handed to it as a new intent
        // rather than building a second activity.
        controller.newIntent(started().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Home shows the word in its input, in any letter case, and the notification has been
        // removed.
        assertTrue(word.equalsIgnoreCase(text(controller.get(), R.id.input_text_view)));
        assertNull(shadowOf(notifications()).getNotification(111));
    }

    @Test
    public void bootRestoresTheIconTheCopyScannerAndTheAlarms() {
        // With copy-to-search stored as on, the boot broadcast must restore a start notification,
        // the scanner service and the alarm.
        prefs.edit().putBoolean(Constants.COPY_SCANNER_ON_OFF, true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Notification 10101 reads "Tap to start" and opens the main screen.
        Notification notification = shadowOf(notifications()).getNotification(10101);
        assertEquals("Tap to start", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DictionaryActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        Intent scanner = shadowOf(app).getNextStartedService();
        assertEquals(CopyScannerService.class.getName(), scanner.getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(ScheduledReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The scanner, built from its recorded intent, sends a copied word to the main screen as
        // EXTRA_TEXT.
        Robolectric.buildService(CopyScannerService.class, scanner).create().startCommand(0, 1);
        copy("dog");
        Intent intent = started().get(0);
        assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("dog", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void copy(String text) {
        // Setting a new primary clip on the shadow clipboard notifies the clip listeners
        // registered on it.
        clipboard().setPrimaryClip(ClipData.newPlainText("", text));
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // The activities started since the last call
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue;
        // calls whose result is ignored serve only to clear it.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            intents.add(intent);
        }
        return intents;
    }

    // The services the host reports as running (Robolectric keeps no such list itself)
    private void running(Class<?>... services) {
        // Each call replaces the whole list, so a call with no arguments reports that no service
        // is running.
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; x and y are taken relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static String text(Activity activity, int id) {
        // Expects the id to name a TextView in the activity's layout; the text comes back as a
        // plain string, without spans.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
