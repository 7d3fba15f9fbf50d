/*
 * Collects static helpers used across the app: custom dialogs and toasts, clipboard reading and
 * filtering, small text and HTML transforms, GZIP compression, version-dependent resource and tint
 * lookups, service and notification control, launcher shortcuts and daily alarms. The class keeps
 * no mutable state of its own. Shared state lives in SharedPreferences: the clipboard methods read
 * LAST_COPY_TIME and read and write LAST_COPIED_WORD, while the service and scheduling methods
 * read user toggles. Every showAlertMessage overload ends in the View-based one, which wires three
 * buttons onto a dialog from getTransparentDialog. Most methods catch every exception and print or
 * log it, so callers usually get null, false or nothing rather than a throw.
 */
package com.velmeren.spiraapps.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {
    /**
     * Used as the notification id in showNotification and cancelNotification, and also as the
     * request code of the notification's PendingIntent, so cancelNotification removes the same
     * entry that showNotification posted.
     */
    private static final int NOTIFICATION_ID = 10101;


    /**
     * Core dialog builder that every other showAlertMessage overload reaches. The view must
     * contain tv_title, button_positive, button_negative and button_neutral, because each is
     * looked up and used without a null check. If one is missing, the exception is caught below
     * and only logged, and no dialog is shown.
     */
    public static void showAlertMessage(Context context, String title, View view,
                                        String positiveTxt, final DialogInterface.OnClickListener positiveButtonClickListener,
                                        String negativeTxt, final DialogInterface.OnClickListener negativeButtonClickListener,
                                        String neutralTxt, final DialogInterface.OnClickListener neutralButtonClickListener) {
        try {
            final Dialog
                    transparentDialog = getTransparentDialog(context, view);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);

            // A null title hides the title view completely instead of leaving an empty line.
            if (title != null) {
                tv.setText(title);
            } else {
                tv.setVisibility(View.GONE);
            }


            final Button positiveButton = (Button) view.findViewById(R.id.button_positive);
            final Button negativeButton = (Button) view.findViewById(R.id.button_negative);
            final Button neutralButton = (Button) view.findViewById(R.id.button_neutral);

            String okTxt = positiveTxt;

            // The positive button is always visible; with no text given it falls back to the
            // localized ok string.
            if (okTxt == null) {
                okTxt = context.getString(R.string.ok);
            }

            // Dismiss runs before the callback, so the listener gets an already dismissed dialog.
            // Its which argument is the button's view id, not a DialogInterface.BUTTON_ constant.
            if (positiveButtonClickListener != null) {
                positiveButton.setText(okTxt);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        transparentDialog.dismiss();
                        positiveButtonClickListener.onClick(transparentDialog, positiveButton.getId());
                    }
                });
            } else {
                // With no listener, the positive button only closes the dialog.
                positiveButton.setText(okTxt);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        transparentDialog.dismiss();
                    }
                });
            }


            // The negative and neutral buttons need both a label and a listener. If either is null
            // the button is set to GONE, so it takes no space in the layout.
            if (negativeTxt != null && negativeButtonClickListener != null) {
                negativeButton.setText(negativeTxt);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        transparentDialog.dismiss();
                        negativeButtonClickListener.onClick(transparentDialog, negativeButton.getId());
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }


            if (neutralTxt != null && neutralButtonClickListener != null) {
                neutralButton.setText(neutralTxt);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the positive and negative buttons, the neutral click does not
                        // dismiss; the listener must call dismiss on the passed dialog if it
                        // should close.
                        neutralButtonClickListener.onClick(transparentDialog, neutralButton.getId());
                    }
                });
            } else {
                neutralButton.setVisibility(View.GONE);
            }


            transparentDialog.show();
        } catch (Exception ex) {
            // Any failure ends here, including a null dialog from getTransparentDialog. The full
            // stack trace is logged at info level under the DREG tag instead of being thrown.
            Log.i("DREG", getException(ex));
        }
    }



    /**
     * Plain-text variant: inflates alert_message_layout, sets the message verbatim and passes the
     * view and all button arguments to the View-based builder. The overloads that take a title use
     * this path, so their message is not parsed as HTML.
     */
    public static void showAlertMessage(Context context, String title,
                                        String message,
                                        String positiveTxt, final DialogInterface.OnClickListener positiveButtonClickListener,
                                        String negativeTxt, final DialogInterface.OnClickListener negativeButtonClickListener,
                                        String neutralTxt, final DialogInterface.OnClickListener neutralButtonClickListener) {
        try {

            View view = LayoutInflater.from(context).inflate(R.layout.alert_message_layout, null);

            TextView tv2 = (TextView) view.findViewById(R.id.tv_message);
            tv2.setText(message);

            // All null and visibility rules for the buttons are applied inside the View-based
            // overload, so this call passes them through unchanged.
            showAlertMessage(context, title, view, positiveTxt, positiveButtonClickListener, negativeTxt, negativeButtonClickListener, neutralTxt, neutralButtonClickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the theme-aware Context.getDrawable on Lollipop and later and Resources.getDrawable
     * below it; both throw Resources.NotFoundException for an unknown id.
     */
    public static Drawable getDDrawable(Context context, int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resourceId);
        } else {
            return context.getResources().getDrawable(resourceId);
        }
    }


    /**
     * Reads the clipboard in manual mode, which skips the timing, word-count and repeat filters of
     * the four-argument version. Any failure, such as a missing clipboard service, yields null.
     */
    public static final String getClipboardText(Context context, SharedPreferences prefs) {


        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            return getClipboardText(clipboard, context, prefs, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Two modes share the LAST_COPIED_WORD preference. Manual mode returns the filtered first clip
     * item and records it. Automatic mode returns text only when more than 1000 ms have passed
     * since LAST_COPY_TIME, the word count passes the COPY_SCAN_ONLY_ON_WORD rule, and the text is
     * not a recent repeat. LAST_COPY_TIME is read but never written in this class; when it is
     * absent it counts from 0.
     */
    public static final String getClipboardText(ClipboardManager clipboard, Context context, SharedPreferences prefs, boolean isManual) {

        if (isManual) {
            try {
                // If getClipData filters the text out, null is both stored under LAST_COPIED_WORD
                // and returned.
                if (clipboard.hasPrimaryClip()) {
                    String mClip = getClipData(clipboard.getPrimaryClip(), context, 0);
                    prefs.edit().putString("LAST_COPIED_WORD", mClip).commit();
                    return mClip;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Milliseconds since the stored copy time. With no stored value the default 0 makes
            // this the full epoch time, far above the 1000 ms threshold.
            long lastPastTime = System.currentTimeMillis() - prefs.getLong("LAST_COPY_TIME", 0);

            if (lastPastTime > 1000 && clipboard.hasPrimaryClip()) {
                ClipData clipData = clipboard.getPrimaryClip();
                String mClip = getClipData(clipData, context, 0);

                if (mClip == null) {
                    return null;
                }

                int wordCount = getWordCount(mClip);
                // With the flag at its default true, only single words pass; with it false, any
                // non-empty text passes. Empty text counts as 0 words and is always rejected.
                if (wordCount == 1 || (wordCount >= 1 && !prefs.getBoolean("COPY_SCAN_ONLY_ON_WORD", true))) {
                    String lastCopiedWord = prefs.getString("LAST_COPIED_WORD", null);

                    // Repeat suppression: a clip equal to the last recorded word is dropped when
                    // the clip's second item differs and no more than 200 s have passed. For
                    // example, 'apple' seen again 30 s later with a second item 'pear' returns
                    // null, but after 250 s it is returned. A single-item clip gives null for
                    // position 1, which also counts as differing.
                    if (mClip.equals(lastCopiedWord)) {
                        String secondItemText = getClipData(clipData, context, 1);
                        if (!mClip.equals(secondItemText) && lastPastTime <= 200 * 1000) {
                            return null;
                        }
                    }

                    // Recording the word makes the next identical clip go through the repeat check
                    // above.
                    prefs.edit().putString("LAST_COPIED_WORD", mClip).commit();
                    return mClip;
                }
            }
        }
        return null;
    }

    /**
     * Returns the item at position, coerced to text and passed through getModifiedText. Returns
     * null when the clip has no such item, the item yields no text, or the filter rejects it.
     * Position 0 is the current clip; position 1 is used only for the repeat check.
     */
    private static final String getClipData(ClipData clipData, Context context, int position) {

        try {
            if (clipData.getItemCount() <= position) {
                // Guards getItemAt, which would otherwise throw for an index past the last item.
                return null;
            }
            ClipData.Item item = clipData.getItemAt(position);

            final CharSequence text = item.coerceToText(context);
            if (text != null) {

                return getModifiedText(text.toString());
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for text containing a URL, '@', '$' or any digit. Otherwise it strips Unicode
     * control and format characters (\p{C}), turns commas, periods and exclamation marks into
     * spaces, and trims. For example 'Hello, world!' becomes 'Hello  world' with two inner spaces,
     * which getWordCount still counts as two words. A null input ends as null whichever branch it
     * takes.
     */
    public static final String getModifiedText(String txt) {
        try {
            if (containsUrlNumberOrSpecialChar(txt)) {
                return null;
            }
            return txt.replaceAll("\\p{C}", "").replace(',', ' ').replace('.', ' ').replace('!', ' ').trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when URLUtil.isValidUrl accepts the string, when it contains '@' or '$', or when any
     * digit appears in it. An exception yields false.
     */
    public static boolean containsUrlNumberOrSpecialChar(String s) {
        try {
            if (URLUtil.isValidUrl(s)) {
                return true;
            }

            if (s.contains("@") || s.contains("$")) {
                return true;
            }

            // [0-9] matches ASCII digits only, so find() is true for 'abc1' and false for a string
            // of letters.
            Pattern p = Pattern.compile("[0-9]");
            Matcher m = p.matcher(s);
            return m.find();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Counts runs of non-whitespace after trimming; null, empty and whitespace-only input give 0.
     * For example '  go  home ' trims to 'go  home' and splits on \s+ into 2 words.
     */
    public static final int getWordCount(String txt) {
        if (txt == null) {
            return 0;
        }


        try {
            String trim = txt.trim();

            if (!trim.isEmpty()) {
                return trim.split("\\s+").length;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Both version branches return the launcher mipmap, so the icon does not change with the
     * platform level.
     */
    public static int getNotificationIcon() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            return R.mipmap.ic_launcher;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    /**
     * Builds a throwaway Play Services TextRecognizer only to ask whether its detector is ready.
     * It is released in finally, so its resources are freed even when isOperational throws.
     */
    public static boolean isTextRecognizerOperational(Activity activity) {
        final TextRecognizer textRecognizer = new TextRecognizer.Builder(activity).build();

        try {
            return textRecognizer.isOperational();
        } finally {
            textRecognizer.release();
        }
    }


    /**
     * Titled plain-text dialog with positive and negative buttons; the neutral button is hidden
     * because its text and listener are passed as null.
     */
    public static void showAlertMessage(Context context, String title,
                                        String message,
                                        String positiveTxt, final DialogInterface.OnClickListener positiveButtonClickListener,
                                        String negativeTxt, final DialogInterface.OnClickListener negativeButtonClickListener) {

        showAlertMessage(context, title, message, positiveTxt, positiveButtonClickListener, negativeTxt, negativeButtonClickListener, null, null);

    }


    /**
     * Titled plain-text dialog with only a positive button; the negative and neutral buttons are
     * hidden.
     */
    public static void showAlertMessage(Context context, String title,
                                        String message,
                                        String positiveTxt, final DialogInterface.OnClickListener positiveButtonClickListener) {

        showAlertMessage(context, title, message, positiveTxt, positiveButtonClickListener, null, null, null, null);
    }


    /**
     * Inflates a layout with no parent. Returns null if inflation fails, so a caller that calls
     * findViewById on the result throws, which the showAlertMessage catch blocks absorb.
     */
    public static final View getView(Context context, int resId) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            return inflater.inflate(resId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Title-less dialog with positive and negative buttons, delegating to the HTML popup overload
     * below with the neutral button hidden.
     */
    public static void showAlertMessage(Context context, String message,
                                        String positiveTxt,
                                        final DialogInterface.OnClickListener positiveButtonClickListener,
                                        String negativeTxt, final DialogInterface.OnClickListener negativeButtonClickListener) {
        showAlertMessage(context, message, positiveTxt, positiveButtonClickListener, negativeTxt, negativeButtonClickListener, null, null);
    }


    /**
     * Title-less variant: inflates layout_popup and renders the message as HTML, so tags such as
     * <b> in the message are styled. The popup's title view is hidden because null is passed as
     * the title.
     */
    public static void showAlertMessage(Context context, String message,
                                        String positiveTxt,
                                        final DialogInterface.OnClickListener positiveButtonClickListener,
                                        String negativeTxt, final DialogInterface.OnClickListener negativeButtonClickListener,
                                        String neutralTxt, final DialogInterface.OnClickListener neutralButtonClickListener) {


        try {
            View view = Utils.getView(context, R.layout.layout_popup);
            TextView tv = (TextView) view.findViewById(R.id.tv_message);

            // FROM_HTML_MODE_LEGACY on Nougat and later gives the same result as the
            // single-argument fromHtml used below it, which is deprecated from that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tv.setText(Html.fromHtml(message));
            }

            showAlertMessage(context, null, view,
                    positiveTxt, positiveButtonClickListener,
                    negativeTxt, negativeButtonClickListener,
                    neutralTxt, neutralButtonClickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Titled message with only an ok button. The empty listener behaves like a null one: the click
     * only dismisses the dialog.
     */
    public static void showAlertMessage(Context context, String title,
                                        String message) {

        showAlertMessage(context, title, message, context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * HTML message with a single positive button; the other two buttons are hidden.
     */
    public static void showAlertMessage(Context context, String message,
                                        String positiveTxt,
                                        final DialogInterface.OnClickListener positiveButtonClickListener) {
        showAlertMessage(context, message, positiveTxt, positiveButtonClickListener, null, null, null, null);
    }


    /**
     * Simplest form: an HTML message and an ok button that only closes the dialog.
     */
    public static void showAlertMessage(Context context, String message) {
        showAlertMessage(context, message, context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }


    /**
     * Shows a toast using the custom toast_layout view, centred vertically; duration takes
     * Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(Activity activity, String text, int duration) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout, null);

            TextView tv = (TextView) layout.findViewById(R.id.text);
            tv.setText(text);


            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns each maximal run of digits in order, as strings so leading zeros survive. 'a007b12'
     * gives ['007', '12']; null or digit-free input gives an empty array.
     */
    public static final String[] findNumbers(String str) {
        if (str == null) {
            return new String[0];
        }


        Pattern p = Pattern.compile("(\\d+)");
        Matcher m = p.matcher(str);


        List<String> numbers = new ArrayList<String>();

        while (m.find()) {
            numbers.add(m.group(1));
        }

        return numbers.toArray(new String[numbers.size()]);
    }


    /**
     * Wraps each word in <u> tags for display through fromHtml and leaves the text between words
     * unchanged. Word boundaries come from a copy in which '.', ',', '?' and '!' became spaces.
     * Each replacement swaps one char for one char, so indexes in the copy match the original, and
     * substrings are cut from the original with its punctuation intact. 'Hi, you.' yields
     * '<u>Hi</u>, <u>you</u>.'. On any exception the input is returned unchanged.
     */
    public static final String getModifiedLinkedString(String original) {

        try {

            String s = original.replace(".", " ").replace(",", " ").replace("?", " ").replace("!", " ");
            BreakIterator boundary = BreakIterator.getWordInstance();
            boundary.setText(s);
            int start = boundary.first();
            int end;
            int lastEnd = 0;

            String newStr = "";

            // Walks consecutive boundary pairs. When next() returns DONE the segment is skipped
            // and start becomes DONE, which ends the loop.
            for (; BreakIterator.DONE != start; start = end) {
                end = boundary.next();

                // underline each word, keeping the text between words as is
                if (end != BreakIterator.DONE && Character.isLetterOrDigit(s.charAt(start))) {
                    // Only segments that start with a letter or digit count as words; spaces and
                    // other symbols stay in the gap copied from lastEnd.
                    newStr = newStr.concat(original.substring(lastEnd, start)).concat("<u>").concat(original.substring(start, end)).concat("</u>");
                    lastEnd = end;
                }

            }

            // Appends whatever follows the last word, such as the trailing '.' in the example
            // above.
            original = newStr.concat(original.substring(lastEnd));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return original;
    }


    /**
     * Parses HTML into styled text, using the same version split as the HTML popup dialog.
     */
    public static Spanned fromHtml(String str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(str);
        }
    }

    /**
     * Returns the display density, in pixels per density-independent pixel; at 2.0, 10 dp spans 20
     * px.
     */
    public static float getDPIFactor(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }


    /**
     * True only when an active network exists and reports both connected and available. With no
     * active network it is false. This reflects the link state, not whether a given server can be
     * reached.
     */
    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null
                && networkInfo.isConnected()
                && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }


    /**
     * GZIP-compresses the whole array in memory and returns the complete GZIP stream, header and
     * trailer included.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
        gzipStream.write(data);
        // Closing finishes the deflater and writes the GZIP trailer. Reading the bytes before this
        // would give a truncated stream that decompress could not read to the end.
        gzipStream.close();

        byte[] compressedData = byteStream.toByteArray();
        byteStream.close();

        return compressedData;
    }


    /**
     * Reverses compress by reading the GZIP stream in 32-byte chunks into a growing buffer until
     * read returns -1. Input that is not GZIP data makes the GZIPInputStream constructor throw a
     * ZipException from its header check, and that exception goes to the caller.
     */
    public static byte[] decompress(byte[] compressedData) throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(compressedData);
        GZIPInputStream gzipStream = new GZIPInputStream(byteStream, 32);
        ByteArrayOutputStream decompressed = new ByteArrayOutputStream();

        // Only len bytes are written each round, since a read can fill less than the 32-byte
        // buffer.
        byte[] tmp = new byte[32];
        for (int len = gzipStream.read(tmp); len != -1; len = gzipStream.read(tmp)) {
            decompressed.write(tmp, 0, len);
        }
        gzipStream.close();
        byteStream.close();
        byte[] data = decompressed.toByteArray();
        decompressed.close();

        return data;
    }


    /**
     * Tints the button drawable of a check box or radio button. Below Lollipop, where
     * CompoundButton has no setButtonTintList, the AndroidX compat helper applies the tint
     * instead.
     */
    public static void setTintColor(CompoundButton rb, int color) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CompoundButtonCompat.setButtonTintList(rb, ColorStateList.valueOf(color));
            } else {
                rb.setButtonTintList(ColorStateList.valueOf(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same version split as getDDrawable: Context.getColor from Marshmallow on, which resolves
     * against the theme, and Resources.getColor before it.
     */
    public static int getCColor(Context context, int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(resourceId);
        } else {
            return context.getResources().getColor(resourceId);
        }
    }


    /**
     * Returns false only when generic, US and UK English are each reported as missing data or
     * unsupported, or when a query throws. Any one usable variant makes it true; for example, en
     * missing but en_US available returns true.
     */
    public static boolean isEnglishTTSSettingCorrect(TextToSpeech mTextToSpeech) {
        try {
            final int en = mTextToSpeech.isLanguageAvailable(Locale.ENGLISH);
            final int us = mTextToSpeech.isLanguageAvailable(Locale.US);
            final int uk = mTextToSpeech.isLanguageAvailable(Locale.UK);

            if (en == TextToSpeech.LANG_MISSING_DATA
                    || en == TextToSpeech.LANG_NOT_SUPPORTED) {
                if (us == TextToSpeech.LANG_MISSING_DATA
                        || us == TextToSpeech.LANG_NOT_SUPPORTED) {
                    if (uk == TextToSpeech.LANG_MISSING_DATA
                            || uk == TextToSpeech.LANG_NOT_SUPPORTED) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * True when the app lacks the draw-over-other-apps permission on Marshmallow or later. Before
     * Marshmallow there is no runtime check, so it returns false.
     */
    public static boolean shouldStartOverlayPermissionActivity(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return !Settings.canDrawOverlays(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reads the floating icon toggle, using the default from Constants. A stored value of another
     * type throws ClassCastException, which is caught and reported as false.
     */
    public static boolean isFloatingIconEnabled(SharedPreferences prefs) {
        try {
            return prefs.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Creates an AlertDialog that holds only the given view, with no built-in title or buttons,
     * and does not show it. setCancelable(false) stops back presses and outside taps from closing
     * it, so the layout's buttons are the only way out; in showAlertMessage the positive button
     * always dismisses. Returns null if building fails.
     */
    public static final Dialog getTransparentDialog(Context context, View view) {
        Dialog alertDialog = null;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setView(view);

            alertDialog = builder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return alertDialog;
    }


    /**
     * Keeps the two background services in line with the notification-bar preference, which
     * defaults to on. When on, it starts NotificationAndClipboardService if it is not running, and
     * before Oreo it stops a running ClipboardService. When off, it stops
     * NotificationAndClipboardService and, before Oreo only, starts ClipboardService. From Oreo
     * on, ClipboardService is never started here.
     */
    public static void manageClipboardAndNotificationbar(Context context) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            boolean newStatus = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true);
            // Both running checks happen before any start or stop, so each decision below uses the
            // state at entry.
            boolean isNoti = isServiceRunning(context, NotificationAndClipboardService.class);
            boolean isClipboard = isServiceRunning(context, ClipboardService.class);

            if (newStatus) {
                if (!isNoti) {
                    try {
                        Intent startIntent = new Intent(context, NotificationAndClipboardService.class);
                        // From Oreo on, a service started from the background must go through
                        // startForegroundService, and that service must then call startForeground
                        // within the platform's time limit.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(startIntent);
                        } else {
                            context.startService(startIntent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && isClipboard) {
                    try {
                        Intent startIntent = new Intent(context, ClipboardService.class);
                        context.stopService(startIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                if (isNoti) {
                    try {
                        Intent startIntent = new Intent(context, NotificationAndClipboardService.class);
                        context.stopService(startIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && !isClipboard) {
                    try {
                        Intent startIntent = new Intent(context, ClipboardService.class);
                        context.startService(startIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lowercases with the English locale, then uppercases the first character and each character
     * after a space or a period. 'hELLO world.foo' becomes 'Hello World.Foo'. Null, empty and
     * all-whitespace input are returned as given. Other separators, such as hyphens or tabs, do
     * not trigger a capital.
     */
    public static String initCap(String word) {
        try {
            if (word == null || word.trim().length() == 0) {
                return word;
            }

            // A fixed English locale keeps case mapping the same on devices whose default locale
            // has other rules, such as the Turkish dotted and dotless i.
            char[] c = word.toLowerCase(Locale.ENGLISH).toCharArray();
            boolean capitalizeNext = true;
            int i = 0;
            for (char ch : c) {
                if (capitalizeNext) {

                    ch = Character.toUpperCase(ch);

                }

                c[i] = ch;
                // Set from the character just written, so a run of spaces keeps the flag on until
                // the next non-space character.
                capitalizeNext = (ch == ' ' || ch == '.');

                ++i;
            }
            return new String(c);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return word;
    }


    /**
     * Builds a description for a score type id from one of three format strings. Their
     * placeholders are filled with 'EN' and a code made from the last two characters of the
     * package name, upper-cased. A package ending in 'de' gives 'DE': id 0 formats mcq_all_words
     * with ('EN', 'DE'), and id 1 swaps the two. Ids outside 0 to 9 return an empty string.
     */
    public static final String convertScoreTypeIdToDesc(Context context, int typeId) {

        final String pkg = context.getPackageName();
        final String lang = pkg.substring(pkg.length() - 2, pkg.length()).toUpperCase(Locale.ENGLISH);

        final String eng = "EN";


        String desc = "";

        // Ids come in pairs: each odd id reverses the argument order of the even id before it
        // (0/1, 2/3, 4/5, 6/7, 8/9). Ids 2 to 5 pass 'EN' twice, and ids 6 to 9 pass the package
        // language twice.
        switch (typeId) {
            case 0:
                desc = String.format(context.getString(R.string.mcq_all_words), eng, lang);
                break;

            case 1:
                desc = String.format(context.getString(R.string.mcq_all_words), lang, eng);
                break;

            case 2:
                desc = String.format(context.getString(R.string.mcq_studyplan), lang, eng, eng);
                break;

            case 3:
                desc = String.format(context.getString(R.string.mcq_studyplan), eng, eng, lang);
                break;

            case 4:
                desc = String.format(context.getString(R.string.mcq_history), lang, eng, eng);
                break;

            case 5:
                desc = String.format(context.getString(R.string.mcq_history), eng, eng, lang);
                break;

            case 6:
                desc = String.format(context.getString(R.string.mcq_studyplan), lang, lang, eng);
                break;

            case 7:
                desc = String.format(context.getString(R.string.mcq_studyplan), eng, lang, lang);
                break;

            case 8:
                desc = String.format(context.getString(R.string.mcq_history), lang, lang, eng);
                break;

            case 9:
                desc = String.format(context.getString(R.string.mcq_history), eng, lang, lang);
                break;
        }
        return desc;
    }


    /**
     * Turns the exception's full stack trace, including its cause chain, into a String for
     * logging; returns null if that fails. The bytes are decoded with the platform default
     * charset, the same one the PrintWriter used to encode them.
     */
    public static final String getException(Exception ex) {
        try {
            ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
            PrintWriter pWriter = new PrintWriter(bytearray);
            ex.printStackTrace(pWriter);
            // Closing the writer flushes its buffer into the byte stream; without it the array
            // could be empty or cut short.
            pWriter.close();

            byte[] b = bytearray.toByteArray();
            bytearray.close();

            return new String(b);
        } catch (Exception e) {
            //ignored
            return null;
        }
    }


    /**
     * Toggles the soft keyboard with an implicit show request; if the keyboard is already showing,
     * this call hides it.
     */
    public static void showKeyboard(Activity activity) {
        try {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the keyboard for the focused view's window. With no focused view or no window token it
     * does nothing, because hideSoftInputFromWindow needs a token. HIDE_NOT_ALWAYS still hides,
     * unless the keyboard was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null && activity.getCurrentFocus() != null) {
                // check if no view has focus:
                if (activity.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a one-line summary, preceded by three line breaks, with board, device, brand, Android
     * release, build display id, package name, version name and version code. Any failure,
     * including the package lookup, returns an empty string and drops the build fields already
     * gathered.
     */
    public static final String getDeviceInfo(Context contex) {

        String deviceInfo = "";
        try {
            deviceInfo = "\n\n\n M : " + Build.BOARD + " D: " + Build.DEVICE + " B: " + Build.BRAND + " O: " + Build.VERSION.RELEASE + " B: " + Build.DISPLAY + " PN:" + contex.getPackageName();


            PackageInfo pinfo = contex.getPackageManager().getPackageInfo(contex.getPackageName(), 0);
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;

            deviceInfo = deviceInfo + " VN:" + versionName + " VC:" + versionCode;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


        return deviceInfo;
    }


    /**
     * Broadcasts the launcher install-shortcut intent once, guarded by the SHORTCUT_VERSION_6
     * flag. The flag lives in a preferences file named after the package, not in the default
     * preferences used elsewhere in this class. An uninstall broadcast for the same name, icon and
     * target goes out first, so an existing shortcut is removed before the new one is added.
     */
    public static void createShortCut(Context context, Class launchingClass) {

        try {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            boolean isInitialized = prefs.getBoolean("SHORTCUT_VERSION_6", false);


            if (!isInitialized) {
                uninstallShortCut(context, launchingClass);
                // The flag is committed before the broadcast, so even if sending throws, the next
                // call does not try again.
                prefs.edit().putBoolean("SHORTCUT_VERSION_6", true).commit();

                Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                // Repeat creation not allowed
                shortcutintent.putExtra("duplicate", false);
                // Name
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
                // Icon
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.mipmap.ic_launcher));
                // Launcher
                Intent shortcutMainintent = new Intent(context.getApplicationContext(), launchingClass);
                shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutMainintent);
                // Broadcast
                context.sendBroadcast(shortcutintent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Uninstall Shortcut
    private static void uninstallShortCut(Context context, Class launchingClass) {
        // The name and target intent match those in createShortCut, so this broadcast describes
        // the same shortcut.
        try {
            Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            // Name
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
            // Icon
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.mipmap.ic_launcher));
            // Launcher
            Intent intent = new Intent(context.getApplicationContext(), launchingClass);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(shortcut);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts an ongoing notification under NOTIFICATION_ID that does not auto-cancel and opens
     * DictionaryActivity when tapped. Posting again with the same id replaces the earlier
     * notification instead of adding a second.
     */
    public static void showNotification(Context context) {
        try {
            Intent intent = new Intent(context, DictionaryActivity.class);
            // NEW_TASK allows the start from a context that is not an activity. CLEAR_TOP with
            // SINGLE_TOP brings an existing DictionaryActivity forward and delivers the intent to
            // it, rather than stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
            // extras on each call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            Notification mNotification;


            // Notification.Builder.build() exists from Jelly Bean on; on older platforms the
            // Notification is constructed directly below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mNotification = new Notification.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.tap_to_start))
                        .setSmallIcon(Utils.getNotificationIcon())
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(false)
                        .setOngoing(true).build();

            } else {

                mNotification = new Notification(Utils.getNotificationIcon(), context.getString(R.string.app_name), System.currentTimeMillis());

                Method m = null;
                try {
                    // setLatestEventInfo is looked up and called through reflection, so it is
                    // resolved at run time rather than against the compile SDK. On a reflection
                    // failure the content intent and ongoing flag are still set.
                    m = mNotification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);

                    m.invoke(mNotification, context, context.getString(R.string.app_name), context.getString(R.string.tap_to_start), pendingIntent);
                } catch (NoSuchMethodException e) {
                    Log.i("DREG", "Method not found", e);

                    mNotification.contentIntent = pendingIntent;
                    mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                    ((NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, mNotification);
                } catch (IllegalAccessException e) {
                    Log.i("DREG", "Method not found", e);

                    mNotification.contentIntent = pendingIntent;
                    mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                    ((NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, mNotification);
                } catch (IllegalArgumentException e) {
                    Log.i("DREG", "Method not found", e);

                    mNotification.contentIntent = pendingIntent;
                    mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                    ((NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, mNotification);
                } catch (InvocationTargetException e) {
                    Log.i("DREG", "Method not found", e);

                    mNotification.contentIntent = pendingIntent;
                    mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                    ((NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, mNotification);
                }

                mNotification.contentIntent = pendingIntent;
                mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            }

            ((NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, mNotification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the notification posted by showNotification; cancelling an id that is not showing
     * does nothing.
     */
    public static void cancelNotification(Context context) {
        try {
            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True when any installed application's package name is in the list. An empty list gives
     * false; a null list throws inside the loop, which is caught and reported as false.
     */
    public static boolean isPackageExists(Context context, List<String> list) {

        try {
            for (ApplicationInfo applications : context.getPackageManager().getInstalledApplications(0)) {
                if (list.contains(applications.packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Draws text as a white label centred on a solid blue rectangle and returns it as a drawable.
     * Width is the measured text width plus textPixels, which leaves half the text size as padding
     * on each side. Height is 1.5 times the text size. For 40 px text measuring 100 px wide, the
     * bitmap is 140 by 60. If textPixels is 0 and the text is empty, createBitmap throws for the
     * zero size.
     */
    public static BitmapDrawable textToDrawable(Resources resources, float textPixels, String txt) {
        // Get text dimensions
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(textPixels);
        textPaint.setTextAlign(Paint.Align.CENTER);

        int calculatedWidth = Math.round(textPaint.measureText(txt) + textPixels);
        int calculatedHeight = (int) (textPixels * 1.5f);


        Bitmap bitmap = Bitmap.createBitmap(calculatedWidth, calculatedHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draw background
        textPaint.setColor(Color.BLUE);
        canvas.drawRect(0, 0, calculatedWidth, calculatedHeight, textPaint);

        // Draw text
        textPaint.setColor(Color.WHITE);
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        // With Align.CENTER, x is where the centre of the text lands. The division is on ints, so
        // a width of 141 gives 70.
        float x = calculatedWidth / 2;
        // ascent is negative and descent positive, so subtracting their average moves the baseline
        // below the middle until the glyphs are vertically centred. With height 60, ascent -37 and
        // descent 10, the baseline is 30 + 13.5 = 43.5.
        float y = (calculatedHeight / 2) - (fm.ascent + fm.descent) / 2;

        canvas.drawText(txt, x, y, textPaint);

        return new BitmapDrawable(resources, bitmap);
    }


    /**
     * Re-creates up to five daily repeating alarms that broadcast to ScheduledReceiver. All five
     * are cancelled first, so a slot switched off since the last call stops firing; then each
     * enabled slot is set for its stored hour and minute. Slot 1 is on by default and reads the
     * unsuffixed HOUR and MIN keys; slots 2 to 5 are off by default and read keys ending in their
     * number. Any exception skips the final KEY_IS_WORD_OF_THE_DAY_SCHEDULE flag.
     */
    @SuppressWarnings("static-access")
    public static void scheduleWordOfTheDay(Context context, SharedPreferences sharedPreferences) {
        try {
            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_1);
            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_2);
            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_3);
            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_4);
            cancelWordOfTheDay(context, Constants.WORD_OF_THE_DAY_ALARM_ID_5);

            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


            if (sharedPreferences.getBoolean("KEY_WORD_OF_THE_DAY_1_ENABLED", true)) {
                int hour = sharedPreferences.getInt("KEY_WORD_OF_THE_DAY_HOUR", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_1);
                int min = sharedPreferences.getInt("KEY_WORD_OF_THE_DAY_MIN", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_1);

                // Only hour and minute are changed, so the seconds and milliseconds of the current
                // time carry over into the trigger time.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);

                Calendar calendarNow = Calendar.getInstance();
                // If the time has already passed today, the first trigger moves one day ahead. At
                // 14:30 with a 09:00 setting, the first alarm is tomorrow at 09:00; at 08:00 it is
                // today at 09:00.
                long updateTime = calendar.getTimeInMillis() + (calendarNow.after(calendar) ? AlarmManager.INTERVAL_DAY : 0);


                Intent intent = new Intent(context.getApplicationContext(), ScheduledReceiver.class);

                // The five slots use identical intents and differ only in request code, the alarm
                // id. That code keeps the alarms apart and is what cancelWordOfTheDay must repeat
                // to find each one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // RTC uses wall-clock time and does not wake a sleeping device, so an alarm that
                // falls due is delivered when the device next wakes. From KitKat on, setRepeating
                // alarms may be batched and delivered late.
                alarmMgr.setRepeating(alarmMgr.RTC, updateTime, AlarmManager.INTERVAL_DAY, pendingIntent);
            }

            if (sharedPreferences.getBoolean("KEY_WORD_OF_THE_DAY_2_ENABLED", false)) {

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, sharedPreferences.getInt("KEY_WORD_OF_THE_DAY_HOUR_2", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_2));
                calendar.set(Calendar.MINUTE, sharedPreferences.getInt("KEY_WORD_OF_THE_DAY_MIN_2", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_2));

                Calendar calendarNow = Calendar.getInstance();
                long updateTime = calendar.getTimeInMillis() + (calendarNow.after(calendar) ? AlarmManager.INTERVAL_DAY : 0);

                alarmMgr.setRepeating(alarmMgr.RTC, updateTime, AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_2, new Intent(context.getApplicationContext(), ScheduledReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
            }


            if (sharedPreferences.getBoolean("KEY_WORD_OF_THE_DAY_3_ENABLED", false)) {

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, sharedPreferences.getInt("KEY_WORD_OF_THE_DAY_HOUR_3", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_3));
                calendar.set(Calendar.MINUTE, sharedPreferences.getInt("KEY_WORD_OF_THE_DAY_MIN_3", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_3));

                Calendar calendarNow = Calendar.getInstance();
                long updateTime = calendar.getTimeInMillis() + (calendarNow.after(calendar) ? AlarmManager.INTERVAL_DAY : 0);

                alarmMgr.setRepeating(alarmMgr.RTC, updateTime, AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_3, new Intent(context.getApplicationContext(), ScheduledReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
            }

            if (sharedPreferences.getBoolean("KEY_WORD_OF_THE_DAY_4_ENABLED", false)) {

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, sharedPreferences.getInt("KEY_WORD_OF_THE_DAY_HOUR_4", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_4));
                calendar.set(Calendar.MINUTE, sharedPreferences.getInt("KEY_WORD_OF_THE_DAY_MIN_4", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_4));

                Calendar calendarNow = Calendar.getInstance();
                long updateTime = calendar.getTimeInMillis() + (calendarNow.after(calendar) ? AlarmManager.INTERVAL_DAY : 0);

                alarmMgr.setRepeating(alarmMgr.RTC, updateTime, AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_4, new Intent(context.getApplicationContext(), ScheduledReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
            }

            if (sharedPreferences.getBoolean("KEY_WORD_OF_THE_DAY_5_ENABLED", false)) {

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, sharedPreferences.getInt("KEY_WORD_OF_THE_DAY_HOUR_5", Constants.DEFAULT_WORD_OF_THE_DAY_HOUR_5));
                calendar.set(Calendar.MINUTE, sharedPreferences.getInt("KEY_WORD_OF_THE_DAY_MIN_5", Constants.DEFAULT_WORD_OF_THE_DAY_MIN_5));

                Calendar calendarNow = Calendar.getInstance();
                long updateTime = calendar.getTimeInMillis() + (calendarNow.after(calendar) ? AlarmManager.INTERVAL_DAY : 0);

                alarmMgr.setRepeating(alarmMgr.RTC, updateTime, AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context.getApplicationContext(), Constants.WORD_OF_THE_DAY_ALARM_ID_5, new Intent(context.getApplicationContext(), ScheduledReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
            }

            sharedPreferences.edit().putBoolean("KEY_IS_WORD_OF_THE_DAY_SCHEDULE", true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels one slot by rebuilding a PendingIntent with the same request code and receiver
     * intent used in scheduleWordOfTheDay. AlarmManager.cancel removes any alarm whose intent
     * matches this one.
     */
    private static void cancelWordOfTheDay(Context context, int id) {
        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, new Intent(context.getApplicationContext(), ScheduledReceiver.class), 2);
            alarmMgr.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks for a running service whose class name equals the canonical name of the given class.
     * From Oreo on, getRunningServices lists only the caller's own services, which covers the
     * app's own service classes. A class with a null canonical name, such as an anonymous class,
     * matches no entry, so the result is false.
     */
    public static boolean isServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);


        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getCanonicalName())) {
                return true;
            }
        }
        return false;

    }


    /**
     * For 'pa' and 'gu', the result is true only when the device's default language is that same
     * language. Any other code is true when an installed locale has that language, ignoring case,
     * so 'FR' matches 'fr'. Null input passes neither check and gives false.
     */
    public static boolean isLanguageSupportedByDevice(String lang) {

        try {
            if ("pa".equalsIgnoreCase(lang) || "gu".equalsIgnoreCase(lang)) {
                String deviceLang = Locale.getDefault().getLanguage();
                return deviceLang.equalsIgnoreCase(lang);
            }


            Locale[] locales = Locale.getAvailableLocales();
            for (Locale locale : locales) {
                String language = locale.getLanguage();
                if (language.equalsIgnoreCase(lang)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * True when every character is a letter in any script per Character.isLetter, so 'café' and
     * 'слово' pass while "it's" and 'a b' fail. An empty string returns true; null throws.
     */
    public static boolean isAlpha(String name) {
        char[] chars = name.toCharArray();

        for (char c : chars) {
            if (!Character.isLetter(c)) {
                return false;
            }
        }

        return true;
    }


    // maps a list index of the maximum number of suggestions to its value
    public static int maximumNumberOfSuggestioIndexToValueConverter(int index) {
        // Index 2 has no case and falls to the default of 5, so indexes 0 to 12 give 1, 3, 5, 8,
        // 10, 12, 15, 20, 25, 50, 100, 500, 1000. Any other index, such as -1 or 13, also yields
        // 5.
        switch (index) {
            case 0:
                return 1;

            case 1:
                return 3;

            case 3:
                return 8;

            case 4:
                return 10;

            case 5:
                return 12;

            case 6:
                return 15;

            case 7:
                return 20;

            case 8:
                return 25;

            case 9:
                return 50;

            case 10:
                return 100;

            case 11:
                return 500;

            case 12:
                return 1000;
        }


        return 5;
    }


    // maps a maximum number of suggestions back to its list index
    public static int maximumNumberOfSuggestioValueToIndexConverter(int value) {
        // Inverse of the index-to-value map. Value 5 has no case and gets the default index 2, so
        // every listed value maps back to its own index. An unknown value such as 7 also maps to
        // 2, which then reads back as 5.
        switch (value) {
            case 1:
                return 0;

            case 3:
                return 1;

            case 8:
                return 3;

            case 10:
                return 4;

            case 12:
                return 5;

            case 15:
                return 6;

            case 20:
                return 7;

            case 25:
                return 8;

            case 50:
                return 9;

            case 100:
                return 10;

            case 500:
                return 11;

            case 1000:
                return 12;
        }


        return 2;
    }
}
