/*
 * Builds and runs the settings screen. The constructor looks up the controls in the settings
 * layout and loads their saved state, mostly from shared preferences and partly from getters on
 * the host DictionaryActivity. It then attaches listeners that write each change back with
 * commit() and, for many settings, pass it to the activity as well. The notification-bar icon, the
 * icon over other apps and the copy scanner check one another's state and use alert dialogs to
 * undo a change the combination does not allow. Word-of-the-day times are edited in
 * TimePickerDialogs and rescheduled through Utils after every change. A custom background image
 * comes from the camera or the gallery through startActivityForResult and onActivityResult, while
 * theme backgrounds are chosen through the inner SpinAdapter.
 */
package com.velmeren.spiraapps.viewcontroller;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.tab.AbstractTabRootManager;
import com.velmeren.spiraapps.tab.AbstractViewController;
import com.velmeren.spiraapps.ui.NumberPicker;
import com.velmeren.spiraapps.utils.Constants;
import com.velmeren.spiraapps.utils.ImageUtils;
import com.velmeren.spiraapps.utils.ScheduledReceiver;
import com.velmeren.spiraapps.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SettingsViewController extends AbstractViewController {

    /**
     * Request codes passed to startActivityForResult. onActivityResult compares reqCode with them
     * to tell a camera result from a gallery result, so the two values must stay different.
     */
    private final static int GET_IMAGE_FROM_GALLERY = 2122;
    private final static int GET_IMAGE_FROM_CAMERA = 2123;
    /**
     * Set by takePicture to the MediaStore entry the camera is told to write into.
     * onActivityResult falls back to it when the camera result carries no data Uri.
     */
    private Uri imageUri;
    /**
     * The history-limit choices as strings for the spinner adapter. The constructor and the
     * spinner listener parse them with Integer.parseInt, and a spinner position is an index into
     * this array.
     */
    public static final String[] MAX_NUMBER_OF_HISTORY_ENTRIES = {"50", "100", "200", "500", "1000", "2000", "10000"};
    /**
     * Question counts for the test spinner. Position p maps to the value (p + 1) * 10, so the
     * entries must stay in steps of ten starting at ten for that mapping to hold.
     */
    private static final String[] NUMBER_OF_TEST_OPTIONS = {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100"};
    /**
     * Formats the notification times on the five buttons as a 12-hour time with an AM/PM marker.
     * For example, hour 19 and minute 5 give "07:05 PM". Locale.US keeps the marker text fixed
     * whatever the device locale is.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("hh:mm aa", Locale.US);

    /**
     * The host activity, cast once in the constructor and used by every listener to push settings
     * changes into the running app.
     */
    public DictionaryActivity dictionaryActivity;
    private View v;
    private View containerKeyboardOptions;
    private View containerDetectLanguageOptions;
    private CheckBox checkBoxAutoSearchOnOff;
    private CheckBox checkBoxBuiltinKeyboardOnOff;
    private CheckBox checkBoxAutoDetectLanguageOnOff;
    private CheckBox checkBoxIconOnNotificationBarOnOff;
    public CheckBox checkBoxIconOnOtherApps;
    private CheckBox checkBoxWordOfTheDayNotificationOnOff;
    private CheckBox checkBoxWordOfTheDayNotification1;
    private CheckBox checkBoxWordOfTheDayNotification2;
    private CheckBox checkBoxWordOfTheDayNotification3;
    private CheckBox checkBoxWordOfTheDayNotification4;
    private CheckBox checkBoxWordOfTheDayNotification5;
    public View containerWordOfTheDayButton;
    public Button buttonWordOfTheDayNotificatioTime1;
    public Button buttonWordOfTheDayNotificatioTime2;
    public Button buttonWordOfTheDayNotificatioTime3;
    public Button buttonWordOfTheDayNotificatioTime4;
    public Button buttonWordOfTheDayNotificatioTime5;
    private CheckBox checkBoxEnableOCR;
    private CheckBox checkBoxKeepScreenOn;
    private CheckBox checkBoxCopyScannerOnOff;
    public CheckBox checkBoxShowCopiedTextMeaningInPopup;
    public RadioGroup radioGroupCopyScanner;
    private RadioButton radioButtonrOnlyWord;
    private RadioButton radioButtonrAnyText;
    private View containerExampleOptions;
    private CheckBox checkBoxShowExample;
    private CheckBox checkBoxShowAntonyms;
    private CheckBox checkBoxShowAddedWordsInSuggestion;
    private CheckBox checkBoxEnableLinks;
    private CheckBox checkBoxUseDefaultFontForOtherLanguage;
    private CheckBox checkBoxShowDef;
    private CheckBox checkBoxShowPhoneticsSymbols;
    private TextView resetDatabase;
    private TextView buttonBackgroundImage;
    private Spinner spinnerMaxNumHistory;
    private Spinner spinnerTestOption;
    private Spinner spinnerMaxNumberOfWordsInSuggestion;
    private Spinner spinnerFont;
    private Spinner spinnerBackground;
    private TextView english_font_label;
    private TextView other_font_label;
    private NumberPicker englishFontSizePicker;
    private NumberPicker otherFontSizePicker;

    /**
     * All setup happens here. For each control, the saved value is applied with setChecked,
     * setSelection or setCurrent before the listener is attached, so restoring state does not run
     * the write and side-effect code. Spinner listeners are the exception, because a spinner
     * reports its initial selection after layout.
     */
    public SettingsViewController(AbstractTabRootManager tabRootManager) {
        super(tabRootManager, R.layout.settings);
        // The host must be a DictionaryActivity, otherwise this cast throws and the screen cannot
        // be built.
        dictionaryActivity = ((DictionaryActivity) getActivity());

        // Marks the activity as showing settings. onDestroy clears the flag again, so the two
        // calls stay paired.
        dictionaryActivity.setShowingSettings(true);

        v = getView();
        containerKeyboardOptions = v.findViewById(R.id.container_keyboard_options);
        containerDetectLanguageOptions = v.findViewById(R.id.container_detect_language_options);
        // Containers for options that do not apply are hidden. The matching checkboxes below are
        // only looked up when their container is visible.
        containerKeyboardOptions.setVisibility(dictionaryActivity.isBuiltInKeyboardAvailble() ? View.VISIBLE : View.GONE);
        containerDetectLanguageOptions.setVisibility(dictionaryActivity.isCharsetSimilarToEnglish() ? View.GONE : View.VISIBLE);


        checkBoxAutoSearchOnOff = (CheckBox) v.findViewById(R.id.check_box_auto_suggestion);
        // Auto search defaults to on when the key was never written. The listener commits every
        // toggle right away.
        checkBoxAutoSearchOnOff.setChecked(getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true));
        checkBoxAutoSearchOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                try {
                    getSharedPreferences().edit().putBoolean("KEY_AUTO_SEARCH_ON_OFF", isChecked).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Only set up when the built-in keyboard is available. Otherwise
        // checkBoxBuiltinKeyboardOnOff stays null, which is fine because nothing else in this
        // class reads it.
        if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
            checkBoxBuiltinKeyboardOnOff = (CheckBox) v.findViewById(R.id.check_box_builtin_keyboard);
            checkBoxBuiltinKeyboardOnOff.setChecked(getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true));
            checkBoxBuiltinKeyboardOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", isChecked).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Only set up when the language's charset is not similar to English, the same condition
        // that made its container visible. The field stays null otherwise and is used only inside
        // this block.
        if (dictionaryActivity.isCharsetSimilarToEnglish() == false) {
            checkBoxAutoDetectLanguageOnOff = (CheckBox) v.findViewById(R.id.check_box_detect_language);
            checkBoxAutoDetectLanguageOnOff.setChecked(getSharedPreferences().getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true));
            checkBoxAutoDetectLanguageOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", isChecked).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        {
            checkBoxIconOnNotificationBarOnOff = (CheckBox) v.findViewById(R.id.check_box_show_on_notification_bar);
            checkBoxIconOnNotificationBarOnOff.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true));
            checkBoxIconOnOtherApps = (CheckBox) v.findViewById(R.id.check_box_show_icon_on_other_apps);
            // The notification-bar icon and the icon over other apps are loaded together because
            // their listeners each read the other box's state.
            checkBoxIconOnOtherApps.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS));

            // The listener reads checkBoxCopyScannerOnOff, which is assigned further down in the
            // constructor. That works because the callback can only run after construction has
            // finished.
            checkBoxIconOnNotificationBarOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton cButton, final boolean isChecked) {
                    try {
                        // On API 26 and above (greater than N_MR1), switching this icon off is
                        // refused when the icon over other apps is also off and the copy scanner
                        // is on. The alert explains the dependency and the early return skips the
                        // save. Any exception during the check also returns without saving.
                        if (!isChecked && !checkBoxIconOnOtherApps.isChecked() && checkBoxCopyScannerOnOff.isChecked() && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            Utils.showAlertMessage(getActivity(), getString(R.string.notification_bar_dependency), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    // Re-checking the box fires this listener again with isChecked
                                    // true, which passes the check and commits true. The
                                    // preference was never changed to false in the meantime.
                                    checkBoxIconOnNotificationBarOnOff.setChecked(true);
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // The value is committed first so that manageClipboardAndNotificationbar sees
                    // the new state when it updates the clipboard and notification handling.
                    getSharedPreferences().edit().putBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", isChecked).commit();
                    Utils.manageClipboardAndNotificationbar(getActivity());
                }
            });
            // Mirrors the notification-bar listener with the two boxes swapped: the icon over
            // other apps cannot be switched off while the notification-bar icon is off and the
            // copy scanner is on, on API 26 and above.
            checkBoxIconOnOtherApps.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                    try {
                        if (!isChecked && !checkBoxIconOnNotificationBarOnOff.isChecked() && checkBoxCopyScannerOnOff.isChecked() && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                            Utils.showAlertMessage(getActivity(), getString(R.string.notification_bar_dependency), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    checkBoxIconOnOtherApps.setChecked(true);
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    getSharedPreferences().edit().putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", isChecked).commit();
                    // After the value is stored, the activity decides whether it needs to ask for
                    // the overlay permission.
                    dictionaryActivity.showOverlayPermissionPopupIfRequired();
                }
            });
        }

        checkBoxWordOfTheDayNotificationOnOff = (CheckBox) v.findViewById(R.id.check_box_notify_word_of_the_day);
        checkBoxWordOfTheDayNotification1 = (CheckBox) v.findViewById(R.id.check_box_notification_time_1);
        checkBoxWordOfTheDayNotification2 = (CheckBox) v.findViewById(R.id.check_box_notification_time_2);
        checkBoxWordOfTheDayNotification3 = (CheckBox) v.findViewById(R.id.check_box_notification_time_3);
        checkBoxWordOfTheDayNotification4 = (CheckBox) v.findViewById(R.id.check_box_notification_time_4);
        checkBoxWordOfTheDayNotification5 = (CheckBox) v.findViewById(R.id.check_box_notification_time_5);

        checkBoxWordOfTheDayNotificationOnOff.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));
        // Slot 1 is enabled by default and slots 2 to 5 are disabled, so a fresh install notifies
        // once a day.
        checkBoxWordOfTheDayNotification1.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", true));
        checkBoxWordOfTheDayNotification2.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", false));
        checkBoxWordOfTheDayNotification3.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_3_ENABLED", false));
        checkBoxWordOfTheDayNotification4.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_4_ENABLED", false));
        checkBoxWordOfTheDayNotification5.setChecked(getSharedPreferences().getBoolean("KEY_WORD_OF_THE_DAY_5_ENABLED", false));

        containerWordOfTheDayButton = v.findViewById(R.id.container_word_of_the_day_button);
        buttonWordOfTheDayNotificatioTime1 = (Button) v.findViewById(R.id.button_set_notification_time_1);
        buttonWordOfTheDayNotificatioTime2 = (Button) v.findViewById(R.id.button_set_notification_time_2);
        buttonWordOfTheDayNotificatioTime3 = (Button) v.findViewById(R.id.button_set_notification_time_3);
        buttonWordOfTheDayNotificatioTime4 = (Button) v.findViewById(R.id.button_set_notification_time_4);
        buttonWordOfTheDayNotificatioTime5 = (Button) v.findViewById(R.id.button_set_notification_time_5);

        // One Calendar is reused for all five buttons. Only the hour and minute are set, because
        // SDF prints nothing else.
        Calendar cal = Calendar.getInstance();
        // Slot 1 stores its time under keys without a suffix, while slots 2 to 5 add _2 to _5. The
        // reads here, the picker defaults and the onTimeSet writes must all use the same key for
        // each slot.
        cal.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_1));
        cal.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_1));
        buttonWordOfTheDayNotificatioTime1.setText(SDF.format(cal.getTime()));

        cal.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_2", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_2));
        cal.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_2", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_2));
        buttonWordOfTheDayNotificatioTime2.setText(SDF.format(cal.getTime()));

        cal.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_3", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_3));
        cal.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_3", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_3));
        buttonWordOfTheDayNotificatioTime3.setText(SDF.format(cal.getTime()));

        cal.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_4", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_4));
        cal.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_4", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_4));
        buttonWordOfTheDayNotificatioTime4.setText(SDF.format(cal.getTime()));

        cal.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_5", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_5));
        cal.set(Calendar.MINUTE, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_5", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_5));
        buttonWordOfTheDayNotificatioTime5.setText(SDF.format(cal.getTime()));

        // The per-slot controls are only shown while the master word-of-the-day switch is on. Its
        // listener keeps this visibility in step afterwards.
        if (checkBoxWordOfTheDayNotificationOnOff.isChecked()) {
            containerWordOfTheDayButton.setVisibility(View.VISIBLE);
        } else {
            containerWordOfTheDayButton.setVisibility(View.GONE);
        }

        buttonWordOfTheDayNotificatioTime1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the currently saved time for slot 1 (falling back to the
                // Constants defaults) in 12-hour mode, as the final false argument selects.
                new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        buttonWordOfTheDayNotificatioTime1.setText(SDF.format(cal.getTime()));
                        // Hour and minute are committed before rescheduling, so
                        // scheduleWordOfTheDay reads both new values.
                        getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR", hourOfDay).commit();
                        getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN", minute).commit();
                        // Every time change reschedules from the activity's preferences, so the
                        // alarms follow the new slot time at once.
                        Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
                    }
                }, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_1), getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_1), false).show();
            }
        });

        buttonWordOfTheDayNotificatioTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        buttonWordOfTheDayNotificatioTime2.setText(SDF.format(cal.getTime()));
                        getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_2", hourOfDay).commit();
                        getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_2", minute).commit();
                        Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
                    }
                }, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_2", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_2), getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_2", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_2), false).show();
            }
        });

        buttonWordOfTheDayNotificatioTime3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        buttonWordOfTheDayNotificatioTime3.setText(SDF.format(cal.getTime()));
                        getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_3", hourOfDay).commit();
                        getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_3", minute).commit();
                        Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
                    }
                }, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_3", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_3), getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_3", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_3), false).show();
            }
        });

        buttonWordOfTheDayNotificatioTime4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        buttonWordOfTheDayNotificatioTime4.setText(SDF.format(cal.getTime()));
                        getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_4", hourOfDay).commit();
                        getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_4", minute).commit();
                        Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
                    }
                }, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_4", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_4), getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_4", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_4), false).show();
            }
        });

        buttonWordOfTheDayNotificatioTime5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(dictionaryActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        buttonWordOfTheDayNotificatioTime5.setText(SDF.format(cal.getTime()));
                        getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_HOUR_5", hourOfDay).commit();
                        getSharedPreferences().edit().putInt("KEY_WORD_OF_THE_DAY_MIN_5", minute).commit();
                        Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
                    }
                }, getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_HOUR_5", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_5), getSharedPreferences().getInt("KEY_WORD_OF_THE_DAY_MIN_5", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_5), false).show();
            }
        });


        // Shows or hides the slot controls, stores the master switch and reschedules. The
        // reschedule runs for both on and off, so switching off also passes the new state to
        // scheduleWordOfTheDay.
        checkBoxWordOfTheDayNotificationOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                if (isChecked) {
                    try {
                        containerWordOfTheDayButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    containerWordOfTheDayButton.setVisibility(View.GONE);
                }
                // If making the container visible throws, the handler returns before this save, so
                // the stored value and the scheduled alarms stay as they were.
                getSharedPreferences().edit().putBoolean("KEY_SHOW_WORD_OF_THE_DAY", isChecked).commit();
                Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
            }
        });

        // The five slot toggles share one pattern: commit the slot's enabled flag, then reschedule
        // so the alarm set matches the checked slots. Failures are printed and swallowed.
        checkBoxWordOfTheDayNotification1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                try {
                    getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", isChecked).commit();
                    Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        checkBoxWordOfTheDayNotification2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                try {
                    getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", isChecked).commit();
                    Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        checkBoxWordOfTheDayNotification3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                try {
                    getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_3_ENABLED", isChecked).commit();
                    Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        checkBoxWordOfTheDayNotification4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                try {
                    getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_4_ENABLED", isChecked).commit();
                    Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        checkBoxWordOfTheDayNotification5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                try {
                    getSharedPreferences().edit().putBoolean("KEY_WORD_OF_THE_DAY_5_ENABLED", isChecked).commit();
                    Utils.scheduleWordOfTheDay(dictionaryActivity, dictionaryActivity.getSharedPreferences());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        v.findViewById(R.id.button_show_test_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlarmManager am = (AlarmManager) dictionaryActivity.getSystemService(Context.ALARM_SERVICE);
                    // Sets a wakeup alarm that fires ScheduledReceiver one minute from now (60 *
                    // 1000 ms) and repeats every 24 hours (86,400,000 ms). The separate request
                    // code WORD_OF_THE_DAY_ALARM_ID_6 and FLAG_UPDATE_CURRENT mean a second tap
                    // replaces this alarm and does not touch the five slot alarms.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, 24 * 60 * 60 * 1000, PendingIntent.getBroadcast(dictionaryActivity.getApplicationContext(),
                            Constants.WORD_OF_THE_DAY_ALARM_ID_6, new Intent(dictionaryActivity.getApplicationContext(), ScheduledReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        {
            checkBoxEnableOCR = (CheckBox) v.findViewById(R.id.check_box_enable_ocr);
            // The OCR option is offered only when Utils reports the text recognizer as
            // operational. Otherwise the container is hidden and the checkbox gets no listener.
            if (Utils.isTextRecognizerOperational(dictionaryActivity)) {
                v.findViewById(R.id.container_ocr_options).setVisibility(View.VISIBLE);
                checkBoxEnableOCR.setChecked(dictionaryActivity.isOCREnabled());
                checkBoxEnableOCR.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        try {
                            getSharedPreferences().edit().putBoolean("KEY_ENABLE_OCR", isChecked).commit();
                            dictionaryActivity.setOCREnabled(isChecked);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                v.findViewById(R.id.container_ocr_options).setVisibility(View.GONE);
            }
        }

        {
            checkBoxKeepScreenOn = (CheckBox) v.findViewById(R.id.check_box_keep_screen_on);
            // The saved flag is committed, the activity's field is updated, and the activity
            // applies the screen-on state at once through keepScreenOn.
            checkBoxKeepScreenOn.setChecked(dictionaryActivity.isKeepScreenOn());
            checkBoxKeepScreenOn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        getSharedPreferences().edit().putBoolean("KEY_KEEP_SCREEN_ON", isChecked).commit();
                        dictionaryActivity.setKeepScreenOn(isChecked);
                        dictionaryActivity.keepScreenOn(isChecked);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        {
            checkBoxCopyScannerOnOff = (CheckBox) v.findViewById(R.id.check_box_copy_scanner);
            checkBoxShowCopiedTextMeaningInPopup = (CheckBox) v.findViewById(R.id.check_box_show_copied_as_popup);
            radioGroupCopyScanner = (RadioGroup) v.findViewById(R.id.radio_group_copy_scanner);
            radioButtonrOnlyWord = (RadioButton) v.findViewById(R.id.rb_only_word);
            radioButtonrAnyText = (RadioButton) v.findViewById(R.id.rb_any_text);
            // The copy scanner needs API 11 (HONEYCOMB) or later. On older versions the else
            // branch forces it off and disables the box.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                checkBoxCopyScannerOnOff.setChecked(getSharedPreferences().getBoolean("COPY_SCANNER_ON_OFF", false));
                checkBoxShowCopiedTextMeaningInPopup.setChecked(getSharedPreferences().getBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", true));
                // The text-kind radio group and the popup option are only relevant while the
                // scanner is on, so their visibility follows the box.
                radioGroupCopyScanner.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);
                checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);
                boolean copyScanOnlyOnWord = getSharedPreferences().getBoolean("COPY_SCAN_ONLY_ON_WORD", false);
                // The stored flag selects a radio button. False, which is also the default,
                // selects rb_any_text, and true selects rb_only_word.
                radioGroupCopyScanner.check((copyScanOnlyOnWord == false) ? R.id.rb_any_text : R.id.rb_only_word);

                checkBoxCopyScannerOnOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                        try {
                            // Above API 28 (greater than P), turning the scanner on first needs
                            // the draw-over-other-apps permission when Utils says its settings
                            // screen must be opened. In that case the alert is shown and nothing
                            // is saved yet. Turning off, or turning on with the permission already
                            // granted, saves directly.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                // Only true when switching on, so switching off always takes the
                                // save branch.
                                final boolean shouldRequestDrawOnTopPermission = Utils.shouldStartOverlayPermissionActivity(dictionaryActivity) && isChecked == true;
                                if (shouldRequestDrawOnTopPermission) {
                                    Utils.showAlertMessage(dictionaryActivity, getString(R.string.request_draw_on_other_app_copy_to_search), getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    // If the icon over other apps is already on, the
                                                    // permission prompt is shown directly. Otherwise,
                                                    // checking that box fires its listener, which saves
                                                    // it and shows the same prompt.
                                                    if (checkBoxIconOnOtherApps.isChecked()) {
                                                        dictionaryActivity.showOverlayPermissionPopupIfRequired();
                                                    } else {
                                                        checkBoxIconOnOtherApps.setChecked(true);
                                                    }
                                                }
                                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    // Cancel unchecks the box. The listener then runs
                                                    // again with isChecked false and commits false.
                                                    checkBoxCopyScannerOnOff.setChecked(false);
                                                }
                                            });
                                } else {
                                    getSharedPreferences().edit().putBoolean("COPY_SCANNER_ON_OFF", isChecked).commit();
                                    Utils.manageClipboardAndNotificationbar(getActivity());
                                    radioGroupCopyScanner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                                    checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);
                                }
                            } else {
                                // On API 26 to 28 the scanner cannot be switched on while both
                                // icon options are off. The alert's OK button unchecks the box
                                // again, and that second pass commits false.
                                if (isChecked && !checkBoxIconOnNotificationBarOnOff.isChecked() && !checkBoxIconOnOtherApps.isChecked() && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                                    Utils.showAlertMessage(getActivity(), getString(R.string.copy_scanner_dependency), getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            dialogInterface.dismiss();
                                            checkBoxCopyScannerOnOff.setChecked(false);
                                        }
                                    });
                                } else {
                                    getSharedPreferences().edit().putBoolean("COPY_SCANNER_ON_OFF", isChecked).commit();
                                    Utils.manageClipboardAndNotificationbar(getActivity());
                                    radioGroupCopyScanner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                                    checkBoxShowCopiedTextMeaningInPopup.setVisibility(checkBoxCopyScannerOnOff.isChecked() ? View.VISIBLE : View.GONE);
                                    // The extra popup is shown only when switching on and only on
                                    // devices whose Build.MANUFACTURER matches this name, ignoring
                                    // case.
                                    if (isChecked && "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                                        dictionaryActivity.showPopupCopyToSearchAndFloatingIcon();
                                    }
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                checkBoxShowCopiedTextMeaningInPopup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        try {
                            getSharedPreferences().edit().putBoolean("SHOW_MEANING_AS_POPUP_ON_COPY", isChecked).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                radioGroupCopyScanner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        try {
                            // Stores true only when rb_only_word is the checked button, so any
                            // other id, including -1 when the group is cleared, stores false.
                            getSharedPreferences().edit().putBoolean("COPY_SCAN_ONLY_ON_WORD", (checkedId == R.id.rb_only_word)).commit();
                        } catch (Exception e) {

                        }
                    }
                });

            } else {
                // Below API 11 the scanner is forced off and disabled, and its options are hidden.
                // No listeners are attached in this branch.
                checkBoxCopyScannerOnOff.setChecked(false);
                checkBoxCopyScannerOnOff.setEnabled(false);
                radioGroupCopyScanner.setVisibility(View.GONE);
            }
        }


        containerExampleOptions = v.findViewById(R.id.container_example_elements);
        // The example options container is always made visible here.
        containerExampleOptions.setVisibility(View.VISIBLE);

        checkBoxShowExample = (CheckBox) v.findViewById(R.id.check_box_show_example);
        checkBoxShowExample.setChecked(getSharedPreferences().getBoolean("KEY_EXAMPLE_ON_OFF", true));
        checkBoxShowExample.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                try {
                    getSharedPreferences().edit().putBoolean("KEY_EXAMPLE_ON_OFF", isChecked).commit();
                    dictionaryActivity.setShowExample(isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        checkBoxShowAntonyms = (CheckBox) v.findViewById(R.id.check_box_show_antonyms);
        checkBoxShowAntonyms.setChecked(getSharedPreferences().getBoolean("KEY_ANTONYM_ON_OFF", true));
        checkBoxShowAntonyms.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                try {
                    getSharedPreferences().edit().putBoolean("KEY_ANTONYM_ON_OFF", isChecked).commit();
                    dictionaryActivity.setShowAntonyms(isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        checkBoxShowAddedWordsInSuggestion = (CheckBox) v.findViewById(R.id.check_box_show_added_word_in_word_suggestion);
        // When the key has never been written, the default comes from
        // dictionaryActivity.isWordAdded().
        checkBoxShowAddedWordsInSuggestion.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", dictionaryActivity.isWordAdded()));
        checkBoxShowAddedWordsInSuggestion.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                try {
                    getSharedPreferences().edit().putBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", isChecked).commit();
                    dictionaryActivity.setShowAddedWordInWordSuggestion(isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        checkBoxEnableLinks = (CheckBox) v.findViewById(R.id.check_box_enable_link);
        checkBoxEnableLinks.setChecked(getSharedPreferences().getBoolean("KEY_ENABLE_LINKS", true));
        checkBoxEnableLinks.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                try {
                    getSharedPreferences().edit().putBoolean("KEY_ENABLE_LINKS", isChecked).commit();
                    dictionaryActivity.setEnableLinks(isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        {
            String currLanguageCode = dictionaryActivity.getLanguageCode();
            // The default-font option is only offered when the dictionary's language code is one
            // of the codes listed here. For any other code the container is hidden and the
            // checkbox field stays null.
            if (currLanguageCode.equals("ar") || currLanguageCode.equals("ps") || currLanguageCode.equals("fa") || currLanguageCode.equals("he") || currLanguageCode.equals("hy") || currLanguageCode.equals("bn") || currLanguageCode.equals("ta") || currLanguageCode.equals("te") ||
                    currLanguageCode.equals("kn") || currLanguageCode.equals("ur") || currLanguageCode.equals("ka") || currLanguageCode.equals("th") || currLanguageCode.equals("ne") || currLanguageCode.equals("pa") || currLanguageCode.equals("km") || currLanguageCode.equals("lo") ||
                    currLanguageCode.equals("mr") || currLanguageCode.equals("hi") || currLanguageCode.equals("gu") || currLanguageCode.equals("my") || currLanguageCode.equals("ml")) {
                v.findViewById(R.id.container_use_default_font_for_other).setVisibility(View.VISIBLE);
                checkBoxUseDefaultFontForOtherLanguage = (CheckBox) v.findViewById(R.id.check_box_use_default_font_for_other);
                checkBoxUseDefaultFontForOtherLanguage.setChecked(dictionaryActivity.isUseDefaultFontForOtherLanguage());
                checkBoxUseDefaultFontForOtherLanguage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
                        try {
                            getSharedPreferences().edit().putBoolean("KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE", isChecked).commit();
                            // The font setting is stored immediately, but it only takes effect
                            // after a restart, which the dialog offers.
                            showFontChangeRestartMessage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            } else {
                v.findViewById(R.id.container_use_default_font_for_other).setVisibility(View.GONE);
            }
        }

        resetDatabase = (TextView) v.findViewById(R.id.button_reset_database);
        resetDatabase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDatabaseMessage();
            }
        });

        v.findViewById(R.id.button_restore_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every key in these shared preferences, so all settings fall back to their
                // in-code defaults after the restart.
                getSharedPreferences().edit().clear().commit();
                dictionaryActivity.restartApp();
            }
        });

        buttonBackgroundImage = (TextView) v.findViewById(R.id.button_background_image);
        buttonBackgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackgroundImage();
            }
        });

        spinnerMaxNumHistory = (Spinner) v.findViewById(R.id.spinner_max_number_of_entry_in_history);
        spinnerTestOption = (Spinner) v.findViewById(R.id.number_of_question_in_test);
        spinnerMaxNumberOfWordsInSuggestion = (Spinner) v.findViewById(R.id.spinner_max_number_of_words_in_suggestion);

        spinnerFont = (Spinner) v.findViewById(R.id.spinner_font);
        spinnerBackground = (Spinner) v.findViewById(R.id.spinner_background);

        // The test spinner maps the stored count to an index. For example, 30 gives 30 / 10 - 1 =
        // 2, which selects "30". This only lands on an entry when the stored value is a multiple
        // of ten between 10 and 100.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, NUMBER_OF_TEST_OPTIONS);
        int currentOption = getSharedPreferences().getInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", Constants.DEFAULT_NUMBER_OF_QUESTIONS_IN_TEST);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTestOption.setAdapter(dataAdapter);
        spinnerTestOption.setSelection(currentOption / 10 - 1);
        spinnerTestOption.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // Writes the count back from the position. For example, position 4 gives (4 +
                    // 1) * 10 = 50. The spinner also reports its initial selection, which rewrites
                    // the same value.
                    getSharedPreferences().edit().putInt("KEY_NUMBER_OF_QUESTIONS_IN_TEST", (position + 1) * 10).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Searches for the entry that equals the activity's current limit. If none matches, index
        // stays 0 and the spinner shows the first entry, "50".
        int maxNumEntriesInHistory = dictionaryActivity.getMaximimNumberOfHistoryEntries();
        int index = 0;
        try {
            for (int i = 0; i < MAX_NUMBER_OF_HISTORY_ENTRIES.length; i++) {
                int num = Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[i]);
                if (num == maxNumEntriesInHistory) {
                    index = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, MAX_NUMBER_OF_HISTORY_ENTRIES);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMaxNumHistory.setAdapter(dataAdapter);
        // Selecting the index before attaching the listener keeps the later initial callback
        // consistent with the saved limit.
        spinnerMaxNumHistory.setSelection(index);
        spinnerMaxNumHistory.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // The selected string is parsed and handed to the activity, which owns saving
                    // the history limit.
                    int num = Integer.parseInt(MAX_NUMBER_OF_HISTORY_ENTRIES[position]);
                    dictionaryActivity.setMaximimNumberOfHistoryEntries(num);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Utils converts the stored count to a spinner index here and back in the listener, so the
        // two converters must stay inverse to each other.
        int position = Utils.maximumNumberOfSuggestioValueToIndexConverter(getSharedPreferences().getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", Constants.MAX_NUM_WORDS_IN_SUGGESTION_DEFAULT));
        spinnerMaxNumberOfWordsInSuggestion.setSelection(position);
        spinnerMaxNumberOfWordsInSuggestion.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    int value = Utils.maximumNumberOfSuggestioIndexToValueConverter(position);
                    getSharedPreferences().edit().putInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", value).commit();
                    dictionaryActivity.setNumberOfWordsInSuggestion(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        String font_names[] = new String[3];
        font_names[0] = getString(R.string.century_gothic);
        font_names[1] = getString(R.string.default_font);
        font_names[2] = getString(R.string.roboto);
        dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, font_names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFont.setAdapter(dataAdapter);
        // The stored font value is used directly as the spinner position, so font_names must stay
        // in the same index order as the stored constants.
        spinnerFont.setSelection(getSharedPreferences().getInt("KEY_APP_FONT", Constants.FONT_ROBOTO));
        spinnerFont.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    int oldValue = getSharedPreferences().getInt("KEY_APP_FONT", Constants.FONT_ROBOTO);
                    // The spinner reports its initial selection after layout. Comparing with the
                    // stored value stops that first callback, and any re-selection of the current
                    // font, from restarting the app.
                    if (oldValue != position) {
                        getSharedPreferences().edit().putInt("KEY_APP_FONT", position).commit();
                        dictionaryActivity.restartApp();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // SpinAdapter draws each theme entry on its own background resource. Index i of
        // BACKGROUND_NAMES must match index i of BACKGROUND_RESOURCES.
        final SpinAdapter adapter = new SpinAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, DictionaryActivity.BACKGROUND_NAMES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBackground.setAdapter(adapter);
        // No item-selected listener is attached to spinnerBackground. A new choice takes effect
        // through the click handler on each drop-down row in SpinAdapter.
        int backgroundIndex = dictionaryActivity.getBackgroundIndex();

        spinnerBackground.setSelection(backgroundIndex);

        english_font_label = (TextView) v.findViewById(R.id.english_font_label);
        english_font_label.setText(String.format(getString(R.string.message_font_size), "English"));
        other_font_label = (TextView) v.findViewById(R.id.other_font_label);
        other_font_label.setText(String.format(getString(R.string.message_font_size), getString(R.string.language_name)));

        // The labels shown for picker values 5 to 20, which are the font factor times 100 as a
        // percentage. For example, value 12 shows "120".
        String activeFontSize[] = {"50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160", "170", "180", "190", "200"};
        englishFontSizePicker = (NumberPicker) v.findViewById(R.id.english_font_size);
        otherFontSizePicker = (NumberPicker) v.findViewById(R.id.other_font_size);

        // Both pickers cover 5 to 20, which corresponds to stored factors from 0.5 to 2.0.
        englishFontSizePicker.setRange(5, 20, activeFontSize);
        otherFontSizePicker.setRange(5, 20, activeFontSize);

        // The stored float factor is multiplied by ten and truncated to an int. For example, 1.2
        // becomes 12, which shows "120".
        englishFontSizePicker.setCurrent((int) (getSharedPreferences().getFloat("KEY_FONT_FACTOR_ENGLISH", Constants.DEFAULT_FONT_FACTOR_ENGLISH) * 10));
        otherFontSizePicker.setCurrent((int) (getSharedPreferences().getFloat("KEY_FONT_FACTOR_BENGALI", Constants.DEFAULT_FONT_FACTOR_OTHER) * 10));


        englishFontSizePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {

            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                try {
                    // Writes the picker value back as a factor. For example, 15 becomes 1.5.
                    getSharedPreferences().edit().putFloat("KEY_FONT_FACTOR_ENGLISH", newVal / 10f).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        otherFontSizePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            @Override
            public void onChanged(NumberPicker picker, int oldVal, int newVal) {
                try {
                    getSharedPreferences().edit().putFloat("KEY_FONT_FACTOR_BENGALI", newVal / 10f).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override public void onDestroy() {
        // Clears the flag that the constructor set.
        dictionaryActivity.setShowingSettings(false);
        super.onDestroy();
    }

    /**
     * Asks whether to restart now so that a theme change takes effect. Yes restarts the app and No
     * does nothing.
     */
    public void showRestartMessage() {
        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_theme_effect), getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dictionaryActivity.restartApp();
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
    }

    /**
     * Same yes/no restart prompt as showRestartMessage, with the font message text.
     */
    public void showFontChangeRestartMessage() {
        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_font_effect), getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dictionaryActivity.restartApp();
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
    }

    /**
     * Opens a full-screen, untitled dialog with a transparent window background, offering the
     * camera, the gallery or cancel.
     */
    public void setBackgroundImage() {
        final Dialog dialog = new Dialog(dictionaryActivity);
        // requestWindowFeature must be called before setContentView, so the title is removed
        // before the layout is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


        LayoutInflater inflater = LayoutInflater.from(dictionaryActivity);
        View v = inflater.inflate(R.layout.image_input_options, null);
        dialog.setContentView(v);
        // The window is sized to the whole screen after the content is set, and the transparent
        // background lets the layout draw its own backdrop.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button start_camera = (Button) dialog.findViewById(R.id.start_camera);
        start_camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the camera or gallery activity starts, so it is
                // gone when the result comes back.
                takePicture();
            }
        });

        Button open_gallery = (Button) dialog.findViewById(R.id.open_gallery);
        open_gallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickFromGallery();
            }
        });


        Button cancel = (Button) dialog.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Resets the database only after the user confirms with Yes.
     */
    public void showResetDatabaseMessage() {
        Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_reset_database), getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dictionaryActivity.resetDatabase();
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
    }

    @Override public void onResume() {
        super.onResume();
        try {
            // Hides the soft keyboard each time the screen resumes. A failure is only printed.
            Utils.hideKeyboard(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty MediaStore image entry to get a content Uri, then hands that Uri to the
     * camera as EXTRA_OUTPUT. The Uri is kept in imageUri for onActivityResult.
     */
    public void takePicture() {
        try {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "captured");
            values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.capture_image));
            // The insert result becomes imageUri, which onActivityResult uses when the camera
            // returns no data Uri.
            imageUri = dictionaryActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            //starts camera.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT tells the camera app where to write the full image.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, GET_IMAGE_FROM_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void pickFromGallery() {
        try {
            Intent intent = new Intent();
            // Sets the type as image/*. This ensures only components of type image are selected
            intent.setType("image/*");
            // Launching the Intent
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_image)), GET_IMAGE_FROM_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public void onActivityResult(int reqCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Camera path: a data Uri in the result is used when present. Otherwise the Uri from
            // takePicture is used.
            if (reqCode == GET_IMAGE_FROM_CAMERA) {
                File file = null;
                // Camera apps that write to EXTRA_OUTPUT may return null data or no data Uri, so
                // imageUri is the fallback.
                if (data == null || data.getData() == null) {
                    try {
                        file = ImageUtils.convertImageUriToFile(imageUri, dictionaryActivity.getApplicationContext());
                    } catch (Exception e) {
                        try {
                            // The inner try keeps a failure while logging, for example one caused
                            // by a null message, from escaping. The method then returns without
                            // changing the background.
                            Log.i("DREG", e.getMessage());
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        return;
                    }
                } else {
                    try {
                        file = ImageUtils.convertImageUriToFile(data.getData(), dictionaryActivity.getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On a failed conversion file is left null. decodeFile then runs with
                        // null, and anything it throws is caught below.
                        file = null;
                    }
                }

                try {
                    // The image is decoded with the main container's width and height as the
                    // target size, then set as the activity's background.
                    android.graphics.Bitmap bp = ImageUtils.decodeFile(file, dictionaryActivity.getMainContainerWidth(), dictionaryActivity.getMainContainerHeight());
                    dictionaryActivity.setBackgroundImage(bp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (data != null) {
                if (reqCode == GET_IMAGE_FROM_GALLERY) {
                    try {
                        InputStream in = dictionaryActivity.getContentResolver().openInputStream(data.getData());
                        // Gallery path: the picked content is copied to temp.png in the app's
                        // database directory, so ImageUtils.decodeFile can read a plain File.
                        File tempFile = dictionaryActivity.getDatabasePath("temp.png");
                        File parent = tempFile.getParentFile();
                        // Creates the parent directory first so that the FileOutputStream can be
                        // opened.
                        if (!parent.exists()) parent.mkdirs();
                        FileOutputStream outputStream = new FileOutputStream(tempFile);
                        try {
                            int read = 0;
                            byte[] bytes = new byte[2048];
                            // Copies in 2048-byte chunks until read returns -1 at end of stream.
                            // The finally block closes both streams even if a write fails.
                            while ((read = in.read(bytes)) != -1) {
                                outputStream.write(bytes, 0, read);
                            }
                        } finally {
                            outputStream.close();
                            in.close();
                        }

                        android.graphics.Bitmap bp = ImageUtils.decodeFile(tempFile, dictionaryActivity.getMainContainerWidth(), dictionaryActivity.getMainContainerHeight());
                        dictionaryActivity.setBackgroundImage(bp);
                        // The temporary copy is deleted once it has been decoded into the
                        // background.
                        tempFile.delete();
                    } catch (Exception e) {
                        // Any failure in the gallery path is logged in full and shown to the user
                        // as a short toast containing the exception text.
                        Log.i("DREG", "DREG:" + Utils.getException(e));
                        Toast.makeText(dictionaryActivity.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("DREG", "Popup canceled by user.");
        } else {
            Log.i("DREG", "WARNING: Unknown resultCode");
        }

    }


    /**
     * Spinner adapter for the theme backgrounds. Both the closed view and each drop-down row are
     * painted with the background resource at the same position, and each drop-down row applies
     * its theme directly when clicked.
     */
    public class SpinAdapter<T> extends ArrayAdapter<T> {
        /**
         * Caches the two views of an inflated drop-down row so that a recycled row does not need
         * findViewById again.
         */
        class ViewHolder {
            View containerTvName;
            TextView tvName;
        }

        public SpinAdapter(Context context, int textViewResourceId, T[] objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convertedView = super.getView(position, convertView, parent);
            try {
                // The closed spinner shows the standard text view on the selected theme's
                // background. An out-of-range position is caught and leaves the default
                // background.
                convertedView.setBackgroundResource(DictionaryActivity.BACKGROUND_RESOURCES[position]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertedView;
        }

        /**
         * Set in the constructor. getDropDownView recreates it from getContext() if it is ever
         * null.
         */
        private LayoutInflater mInflater;

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A new row is inflated and given a ViewHolder tag. A recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {

                try {
                    if (mInflater == null) {
                        mInflater = LayoutInflater.from(getContext());
                    }
                    convertView = mInflater.inflate(R.layout.color_spinner_content, null);

                    holder = new ViewHolder();
                    holder.containerTvName = convertView.findViewById(R.id.container_theme_name);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_theme_name);


                    convertView.setTag(holder);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Recycled rows always come from this method, so their tag holds the ViewHolder
                // set above.
                holder = (ViewHolder) convertView.getTag();

            }

            holder.containerTvName.setBackgroundResource(DictionaryActivity.BACKGROUND_RESOURCES[position]);
            holder.tvName.setText(DictionaryActivity.BACKGROUND_NAMES[position]);
            // Text is white only for the first theme and black for all others, so that it stays
            // readable on each background.
            holder.tvName.setTextColor((position == 0) ? Color.WHITE : Color.BLACK);

            // The listener is set again on every call because a recycled row may show a different
            // position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Applies the chosen background index at once, then offers a restart so
                        // the theme takes effect.
                        dictionaryActivity.setBackgroundIndex(position, false);
                        showRestartMessage();
                    } catch (Exception e) {
                    }
                }
            });

            return convertView;

        }
    }

    @Override
    public boolean onBackPressed() {
        // Back on the settings screen returns to the home view, and true is returned after doing
        // so.
        dictionaryActivity.showHome();
        return true;
    }


}
