/*
 * Service that keeps a draggable floating button above other apps and watches the clipboard.
 * onCreate inflates the button into an overlay window at a position saved in the default
 * SharedPreferences. It also sets a touch listener that drags the button, saves the new position
 * on release and passes the movement and press time to onActionUp, and it registers one clipboard
 * listener. The tap handler and the clipboard listener both write pending-popup flags and
 * timestamps to these preferences, then start an activity with FLAG_ACTIVITY_NEW_TASK, which a
 * start from a service context needs. onDestroy unregisters the listener and removes the overlay.
 */
package com.velmeren.spiraapps.utils;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.Activity.PopupActivity;
import com.velmeren.spiraapps.R;

import java.io.File;

public class FloatingViewAndClipboardService extends Service {

    /**
     * Preference keys for the button's last saved x and y offsets.
     */
    private static final String FVS_X = "FVS_X";
    private static final String FVS_Y = "FVS_Y";
    /**
     * The default y of 0 means vertically centred, because the window gravity is LEFT |
     * CENTER_VERTICAL and y is an offset from that centre.
     */
    private static final int FVS_DEFAULT_X = 20;
    private static final int FVS_DEFAULT_Y = 0;
    public View mFloatingView;
    public WindowManager mWindowManager;
    public SharedPreferences sharedPreferences;
    private ClipboardManager.OnPrimaryClipChangedListener onPrimaryClipChangedListener;

    /**
     * A movement of 20 px or more on either axis is a drag and does nothing here. A press of 500
     * ms or longer, or any tap while the copy scanner is off, opens DictionaryActivity; a shorter
     * tap with the scanner on opens PopupActivity. For example, dx=5, dy=-3 and duration=650 opens
     * DictionaryActivity, with the clipboard_popup action added only if the scanner is on.
     */
    public void onActionUp(int dx, int dy, int duration) {
        // Only a small movement counts as a click
        if (Math.abs(dx) < 20 && Math.abs(dy) < 20) {
            try {
                boolean isCopyScannerOn = sharedPreferences.getBoolean("COPY_SCANNER_ON_OFF", true);
                if (duration >= 500 || !isCopyScannerOn) {
                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                            .putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0)
                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis())
                            .commit();
                    Intent intent = new Intent(this, DictionaryActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, an existing DictionaryActivity in the task is
                    // brought forward and receives the intent instead of a new copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (isCopyScannerOn) {
                        intent.setAction("com.example.englishhindidictionary.action.clipboard_popup");
                    }
                    startActivity(intent);
                } else {
                    // Unlike the long-press branch, also stamps KEY_FINISH_MAIN_APP with the
                    // current time.
                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                            .putInt("KEY_POPUP_WINDOW_ALERT_COUNT", 0)
                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", System.currentTimeMillis())
                            .putLong("KEY_FINISH_MAIN_APP", System.currentTimeMillis())
                            .commit();
                    Intent intent = new Intent(this, PopupActivity.class);
                    intent.setAction("com.example.englishhindidictionary.action.clipboard_popup");
                    // false marks a request from the floating button; the clipboard listener sends
                    // true.
                    intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure is logged and the tap is dropped.
                Log.i("DREG", Utils.getException(e));
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
            final WindowManager.LayoutParams params;
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // From Android O, overlays must use TYPE_APPLICATION_OVERLAY, and older versions use
            // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        , PixelFormat.TRANSLUCENT);
            } else {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        , PixelFormat.TRANSLUCENT);
            }
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            // Saved offsets are relative to the gravity set above, so the button reopens where it
            // was last released.
            params.x = sharedPreferences.getInt(FVS_X, FVS_DEFAULT_X);
            params.y = sharedPreferences.getInt(FVS_Y, FVS_DEFAULT_Y);
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            //Add the view to the window.
            mWindowManager.addView(mFloatingView, params);
            // collapse_view is made visible 500 ms after the overlay is added.
            final View floatingWidgetView = mFloatingView.findViewById(R.id.collapse_view);
            //Show the collapsed view after a short delay.
            floatingWidgetView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        floatingWidgetView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
            View root = mFloatingView.findViewById(R.id.root_container);
            root.setOnTouchListener(new View.OnTouchListener() {
                // Window position and finger position captured on ACTION_DOWN, which MOVE and UP
                // then measure against.
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private long pressTime;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Start of the press; onActionUp compares the press length with
                                // 500 ms.
                                pressTime = System.currentTimeMillis();
                                //remember the initial position.
                                initialX = params.x;
                                initialY = params.y;

                                //get the touch location
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                return true;
                            case MotionEvent.ACTION_UP:
                                // Raw screen coordinates are used because the view moves under the
                                // finger, which would shift view-relative coordinates.
                                int dx = (int) (event.getRawX() - initialTouchX);
                                int dy = (int) (event.getRawY() - initialTouchY);
                                //Save the final position, then let onActionUp decide whether it was a click.
                                sharedPreferences.edit().putInt(FVS_X, initialX + (int) (event.getRawX() - initialTouchX))
                                        .putInt(FVS_Y, initialY + (int) (event.getRawY() - initialTouchY))
                                        .commit();
                                // For example, a release 300 ms after the press with dx 4 and dy 2
                                // counts as a short tap.
                                onActionUp(dx, dy, (int) (System.currentTimeMillis() - pressTime));
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                //Calculate the X and Y coordinates of the view.
                                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                                // The new position is the window position at ACTION_DOWN plus the
                                // finger's total movement, not an increment from the previous
                                // MOVE.
                                params.y = initialY + (int) (event.getRawY() - initialTouchY);

                                //Update the layout with new X & Y coordinate
                                mWindowManager.updateViewLayout(mFloatingView, params);
                                return true;
                        }
                        // Other actions, such as a cancel, are not consumed.
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure inside the handler still reports the event as handled.
                        return true;
                    }
                }
            });

            // The listener is kept in the field so onDestroy can remove the same instance.
            if (onPrimaryClipChangedListener == null) {
                final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.addPrimaryClipChangedListener(onPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        try {
                            // The scanner switch is read on each clipboard change, so turning it
                            // off or on takes effect without restarting the service.
                            if (sharedPreferences.getBoolean("COPY_SCANNER_ON_OFF", true)) {
                                // A null result skips this clipboard change.
                                String text = Utils.getClipboardText(clipboardManager, FloatingViewAndClipboardService.this, sharedPreferences, false);
                                if (text != null) {
                                    long time = System.currentTimeMillis();
                                    // The request time and the scanner start time share one
                                    // timestamp, written before the activity starts.
                                    sharedPreferences.edit().putBoolean("KEY_IS_POPUP_ACTIVITY_PENDING", true)
                                            .putLong("KEY_POPUP_ACTIVITY_REQUEST_TIME", time)
                                            .putLong("LAST_COPY_SCANNER_START_TIME", time)
                                            .commit();
                                    // When the preference is on or missing, PopupActivity shows
                                    // the meaning; otherwise the full DictionaryActivity opens.
                                    // Both receive the text as ACTION_SEND with EXTRA_TEXT.
                                    if (sharedPreferences.getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true)) {
                                        Intent intent = new Intent(FloatingViewAndClipboardService.this, PopupActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, text);
                                        intent.putExtra("KEY_FROM_COPY_SCANNER_SERVICE", true);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(FloatingViewAndClipboardService.this, DictionaryActivity.class);
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.putExtra(Intent.EXTRA_TEXT, text);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i("DREG", Utils.getException(e));
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // A failure while unregistering is caught and skips the removeView call after it.
            super.onDestroy();
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(onPrimaryClipChangedListener);
            if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Database paths are resolved through the application object, so any storage choice made in
     * its getDatabasePath also applies to this service.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

}
