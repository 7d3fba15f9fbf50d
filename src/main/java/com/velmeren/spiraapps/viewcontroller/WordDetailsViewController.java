/*
 * Runs a two-way dictionary lookup screen: a text field with autocomplete suggestions, a sliding
 * switch between English and the other language, and a result area with the translation, phonetics
 * and an expandable list of meanings, antonyms, examples and definitions. Typing goes through
 * handleTextChange, which only refreshes suggestions. The search button, the IME search action,
 * suggestion picks, speech results, link taps, broadcasts and undo/redo all end in process(),
 * which queries the database on an AsyncTask and fills the views from onProgressUpdate. Callers
 * set the shared isEnglishMode and hideAutoCompletePopUp fields just before setText or process,
 * and those reads decide the path taken. Study-plan toggles use the same English/other split, and
 * syncKeyboard picks between the system keyboard and the built-in CustomKeyboard.
 */
package com.velmeren.spiraapps.viewcontroller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.adapters.AutoCompleteAdapter;
import com.velmeren.spiraapps.adapters.WordDetailsExpandableListAdapter;
import com.velmeren.spiraapps.custom.keyboard.CustomKeyboard;
import com.velmeren.spiraapps.custom.keyboard.LatinKeyboardView;
import com.velmeren.spiraapps.items.ListItem;
import com.velmeren.spiraapps.items.UndoRedoManager;
import com.velmeren.spiraapps.tab.AbstractTabRootManager;
import com.velmeren.spiraapps.tab.AbstractViewController;
import com.velmeren.spiraapps.tts.TTSUtils;
import com.velmeren.spiraapps.ui.ClearableAutoCompleteTextView;
import com.velmeren.spiraapps.ui.SlidingDrawer;
import com.velmeren.spiraapps.utils.Constants;
import com.velmeren.spiraapps.utils.LogUtils;
import com.velmeren.spiraapps.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * One controller instance owns every view in R.layout.word_details, which the superclass inflates.
 * Its public fields are read and written by the asynchronous tasks it starts and by the listeners
 * registered in init().
 */
public class WordDetailsViewController extends AbstractViewController {
    /**
     * Request code that ties startSpeechToTextActivity to the matching branch in onActivityResult;
     * the two places only need to share the same constant.
     */
    private static final int START_SPEECH_TO_TEXT = 2124;
    /**
     * Broadcast key that makes broadcastMessageReceived call syncKeyboard, so another tab can ask
     * this screen to re-evaluate which keyboard to show.
     */
    public static final String SYNC_KEYBOARD = "SYNC_KEYBOARD";
    /**
     * A single ASCII letter, used with find(), so text containing at least one A–Z or a–z letter
     * anywhere counts as English: "cat" and a mixed string like "x" plus other-script letters both
     * select English mode, while text with no Latin letter selects the other language.
     */
    public static final Pattern pEng = Pattern.compile("[A-Za-z]");
    /**
     * Backing list shared with mAdapter; it is cleared and refilled on the UI thread by the lookup
     * tasks, and each change is followed by notifyDataSetChanged so the expandable list stays in
     * step.
     */
    public final List<ListItem> listItems = new ArrayList<>();
    public WordDetailsExpandableListAdapter mAdapter;
    public CustomKeyboard customKeyboard;
    public View meaningContainerEng;
    public View meaningContainerOther;
    /**
     * inputText, outputText and phoneticsText hold the last successful English lookup; the share
     * button and the speak-other button read them, so they keep the previous word until another
     * English lookup succeeds.
     */
    public String inputText;
    public String outputText;
    public String phoneticsText;
    public View shareButton;
    public View speakOtherButton;
    public String addToStudyPlan;
    public String removeFromStudyPlan;
    public TextView bottomTextView;
    /**
     * One-shot flag: set to true just before the code itself calls setText, so that the text
     * watcher's call to handleTextChange skips the suggestion search; handleTextChange sets it
     * back to false on every path it takes.
     */
    public boolean hideAutoCompletePopUp;
    public SlidingDrawer switchViewAnimator;
    public TextView tvSwitch1;
    public TextView topTextView;
    public TextView outputField;
    public TextView phoneticsField;
    /**
     * Maps each suggestion string shown in the dropdown back to the stored word it came from.
     * handleTextChange fills it, and the suggestion click handler reads it; the click, the
     * favourite button, the pronounce button and the editor action clear it.
     */
    public Map<String, String> wordMapping = new HashMap<>();
    /**
     * Receives each non-empty trimmed word passed to process or addRemoveFromStudyPlan; nothing in
     * this class pops it.
     */
    public Stack<String> wordStack;
    public UndoRedoManager undoRedoManager;
    public ImageView pronunceButton;
    /**
     * Mode and keyboard flags that the listeners share: isEnglishMode picks the lookup path,
     * isAutoDetectLanguage picks letter detection over drawer position, and the two keyboard flags
     * feed syncKeyboard.
     */
    public boolean isAutoSearchEnable, isAutoDetectLanguage, isEnglishMode, isBuiltInKeyboardEnabled, isBuiltinKeyboardButtonVisible;
    public DictionaryActivity dictionaryActivity;
    /**
     * Broadcast key whose message is a word to look up; broadcastMessageReceived passes it to
     * translateAndShow with undo recording on.
     */
    public static final String BROADCAST_SEARCH_KEY = "BROADCAST_SEARCH_KEY";
    public ClearableAutoCompleteTextView inputField = null;
    public ImageView addToStudyPlanButton;
    private ExpandableListView elv = null;
    private float englishTextSize = 0;
    private Typeface toTypeface;
    private ViewAnimator mainViewAnimator;
    private View speetToTextButton;
    private View ocrButton;
    /**
     * Starting value only; the constructor replaces it with the activity's gravity before init()
     * applies it to the translation views.
     */
    private int otherLanguageGravity = Gravity.LEFT;
    private float otherTextSize = 0;
    private View rootView;
    /**
     * Passed to searchEnglishWords as an extra list argument, and used as the data for the
     * fallback adapter at the end of handleTextChange; it is cleared at the start of each text
     * change and when auto search is toggled.
     */
    private List<String> words = new ArrayList<>();
    private TextView tvSwitch2;
    private String packageNameSuffix;
    private LinearLayout loutPreview, loutFav, loutNext, loutPronounce, loutSearch;
    /**
     * Only onTextChanged does work. When auto search is on, each edit refreshes suggestions. When
     * it is off, the edit only greys out and disables the study-plan button, because the shown
     * result no longer matches the field.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (isAutoSearchEnable) {
                    handleTextChange();
                } else {
                    addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.enble_color));
                    addToStudyPlanButton.setEnabled(false);
                }
            } catch (Exception e) {
                LogUtils.log(dictionaryActivity, e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The superclass inflates the layout before anything here runs. Typeface, gravity and font
     * sizes are read from the activity before init() because init() applies them to the views. An
     * exception anywhere is logged, which leaves later fields such as inputField unset.
     */
    public WordDetailsViewController(final AbstractTabRootManager tabRootManager) {
        super(tabRootManager, R.layout.word_details);

        try {
            dictionaryActivity = (DictionaryActivity) getActivity();
            rootView = getView();
            mAdapter = new WordDetailsExpandableListAdapter(dictionaryActivity, listItems, this);
            undoRedoManager = new UndoRedoManager();
            wordStack = new Stack<String>();
            toTypeface = dictionaryActivity.getToTypeface();
            otherLanguageGravity = dictionaryActivity.getGravity();
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();

            // customKeyboard stays null when the activity reports no built-in keyboard. Every
            // show, hide and visibility call is behind a null check, and the register and
            // unregister calls are only reached after an availability check or with
            // isBuiltInKeyboardEnabled true.
            if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
                customKeyboard = new CustomKeyboard(dictionaryActivity, (LatinKeyboardView) dictionaryActivity.findViewById(R.id.keyboardview));
            }

            // The system keyboard is the starting choice, so the registerEditText call inside
            // init() is skipped on first build; the built-in keyboard is switched on later by the
            // drawer-open listener, the keyboard popup or a preference change.
            isBuiltInKeyboardEnabled = false;

            init();
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Dispatches tab broadcasts by key; any other key is ignored, and failures are logged rather
     * than thrown back to the sender.
     */
    @Override
    public void broadcastMessageReceived(String key, String msg) {
        try {
            if (BROADCAST_SEARCH_KEY.equals(key)) {
                translateAndShow(msg, true);
            } else if (SYNC_KEYBOARD.equals(key)) {
                syncKeyboard();
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Shows a word chosen elsewhere. The mode comes from database membership: found as an English
     * word means English, found as an other-language word means the other language, and a word in
     * neither keeps the current mode. Before setText, hideAutoCompletePopUp is raised so the
     * watcher's handleTextChange just resets it instead of searching. The lookup uses the trimmed
     * word, not the capitalised text shown. If inputField was never bound, the call does nothing.
     */
    public void translateAndShow(final String word, boolean insertIntoUndo) throws Exception {
        if (inputField != null) {
            hideAutoCompletePopUp = true;
            final String inputWord = word.trim();

            if (dictionaryActivity.getDatabaseAccessor().isEnglishWord(inputWord)) {
                switchViewAnimator.setDisplayedChild(0);
                isEnglishMode = true;
            } else if (dictionaryActivity.getDatabaseAccessor().isOtherWord(inputWord)) {
                switchViewAnimator.setDisplayedChild(1);
                isEnglishMode = false;
            }
            // Sets the switch again from isEnglishMode, so the drawer matches the mode even when
            // the word was in neither table.
            switchViewAnimator.setDisplayedChild(isEnglishMode ? 0 : 1);

            if (isEnglishMode) {
                inputField.setText(Utils.initCap(inputWord));
            } else {
                inputField.setText(inputWord);
            }

            // Puts the cursor at the end so further typing appends to the shown word.
            inputField.setSelection(inputField.length());
            // showToast is false, so a miss here stays silent; insertIntoUndo comes from the
            // caller, and undo/redo navigation passes false so moving through history does not add
            // to it.
            process(inputWord, false, insertIntoUndo);
        }
    }

    /**
     * A pending "don't pop up keyboard" request is used up by exactly one resume: it is cleared
     * here, so the next resume syncs the keyboard again.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();

            if (dictionaryActivity.isDontPopupKeyboardRequestPending()) {
                dictionaryActivity.celarDontPopupKeyboardRequest();
            } else {
                syncKeyboard();
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Picks one of three keyboard states. Text in the field hides both keyboards and shows OCR,
     * leaving the result visible. An empty field with the built-in keyboard enabled and its button
     * visible hides the system keyboard and shows the custom one in place of OCR. Otherwise the
     * system keyboard shows and OCR comes back. requestFocus comes first so whichever keyboard
     * appears targets the input field.
     */
    public void syncKeyboard() {
        try {
            inputField.requestFocus();

            if (inputField.getText().length() > 0) {
                Utils.hideKeyboard(getActivity());

                if (customKeyboard != null) {
                    customKeyboard.hideCustomKeyboard();
                    dictionaryActivity.showOCR();
                }
            } else if (isBuiltInKeyboardEnabled && isBuiltinKeyboardButtonVisible) {
                Utils.hideKeyboard(getActivity());

                if (customKeyboard != null) {
                    customKeyboard.showCustomKeyboard(inputField);
                    dictionaryActivity.hideOCR();
                }
            } else {
                Utils.showKeyboard(getActivity());

                if (customKeyboard != null) {
                    customKeyboard.hideCustomKeyboard();
                    dictionaryActivity.showOCR();
                }
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Back first closes a visible custom keyboard and consumes the event; only when it is hidden
     * does back reach the superclass.
     */
    @Override
    public boolean onBackPressed() {
        if (customKeyboard != null && customKeyboard.isCustomKeyboardVisible()) {
            customKeyboard.hideCustomKeyboard();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Refreshes suggestions for the current field text. words is cleared first so the fallback
     * adapter never shows entries left over from an earlier search.
     */
    public void handleTextChange() {

        try {
            words.clear();
            final String newText = inputField.getText().toString();

            // An empty field resets the whole result area, including the expandable list and the
            // study-plan button, and then falls through to the fallback adapter at the end.
            if (newText.length() == 0) {
                outputField.setText("");
                phoneticsField.setText("");
                topTextView.setText("");
                bottomTextView.setText("");
                shareButton.setVisibility(View.INVISIBLE);
                speakOtherButton.setVisibility(View.INVISIBLE);
                listItems.clear();
                addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.enble_color));
                addToStudyPlanButton.setEnabled(false);
                mAdapter.notifyDataSetChanged();

            } else {
                // Suggestions are searched only for edits made by the user; a programmatic setText
                // arrives with the flag raised and skips straight to the reset at the end.
                if (!hideAutoCompletePopUp) {
                    // Same mode rule used by the search, favourite, pronounce and editor paths:
                    // the letter test when auto-detect is on, otherwise drawer child 0 means
                    // English.
                    if (isAutoDetectLanguage) {
                        Matcher isEnglish = pEng.matcher(newText);
                        isEnglishMode = isEnglish.find();
                    } else {
                        isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                    }

                    if (isEnglishMode) {
                        // The suggestion count and whether user-added words are included come from
                        // the activity's settings; words is passed along with them.
                        List<String> list = dictionaryActivity.getDatabaseAccessor().searchEnglishWords(newText, dictionaryActivity.getNumberOfWordsInSuggestion(), words, dictionaryActivity.isShowAddedWordInWordSuggestion());
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(dictionaryActivity, android.R.layout.simple_dropdown_item_1line, list);
                        inputField.setAdapter(adapter);
                        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1, list, true);
                        inputField.setAdapter(autoCompleteAdapter);
                    } else {
                        // formatInput gives the typed text's normalised form. When it equals the
                        // typed text, the database is searched with the typed text alone;
                        // otherwise both forms are passed.
                        String formattedString = dictionaryActivity.formatInput(newText);
                        List<String> list;

                        if (newText.equals(formattedString)) {

                            list = dictionaryActivity.getDatabaseAccessor().searchOtherWords(newText, dictionaryActivity.getNumberOfWordsInSuggestion(), dictionaryActivity.isShowAddedWordInWordSuggestion());
                            List<String> cList = new ArrayList<>();
                            List<String> rList = new ArrayList<>();

                            for (int i = 0; i < list.size(); i++) {
                                String word = list.get(i);
                                rList.add(word);

                                // A stored word that does not begin with the typed text is shown
                                // as typed text plus the part of the stored word after the
                                // formatted prefix. For example, typed "xy" whose formatted form
                                // has length 2 and stored word "XYZW" gives "xy" + "ZW" = "xyZW",
                                // and wordMapping records "xyZW" → "XYZW". Each returned word must
                                // be at least as long as the formatted text for substring to
                                // succeed.
                                if (!word.startsWith(newText)) {
                                    String r = newText + word.substring(formattedString.length());
                                    cList.add(r);
                                    wordMapping.put(r, word);
                                }
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(dictionaryActivity, android.R.layout.simple_dropdown_item_1line, list);
                            inputField.setAdapter(adapter);
                            AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1, cList, rList, false);
                            inputField.setAdapter(autoCompleteAdapter);
                            hideAutoCompletePopUp = false;
                        } else {
                            list = dictionaryActivity.getDatabaseAccessor().searchOtherWords(newText, formattedString, dictionaryActivity.getNumberOfWordsInSuggestion(), dictionaryActivity.isShowAddedWordInWordSuggestion());
                            List<String> cList = new ArrayList<>();
                            List<String> rList = new ArrayList<>();

                            for (int i = 0; i < list.size(); i++) {
                                String word = list.get(i);
                                rList.add(word);

                                if (word.startsWith(newText) == false) {
                                    String r = newText + word.substring(formattedString.length());
                                    cList.add(r);
                                    wordMapping.put(r, word);
                                }
                                Log.e("sxdfsdfsdf", "handleTextChange: " + list);
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(dictionaryActivity, android.R.layout.simple_dropdown_item_1line, list);
                            inputField.setAdapter(adapter);
                            AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1, cList, rList, false);
                            inputField.setAdapter(autoCompleteAdapter);
                            hideAutoCompletePopUp = false;
                        }

                        // Map every suggestion, including those that already start with the typed text
                        List<String> cList = new ArrayList<>();
                        List<String> rList = new ArrayList<>();

                        for (int i = 0; i < list.size(); i++) {
                            String word = list.get(i);
                            rList.add(word);
                            String r;

                            if (!word.startsWith(newText)) {
                                r = newText + word.substring(formattedString.length());
                            } else {
                                r = word;
                            }
                            cList.add(r);
                            wordMapping.put(r, word);
                        }

                        inputField.setAdapter(new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1, cList, rList, false));
                        hideAutoCompletePopUp = false;
                        return;
                    }
                }
            }

            // Reached on the empty-text path, the hidden-popup path and after the English branch.
            // In the English branch the adapter built above is replaced by one over words, the
            // list handed to searchEnglishWords.
            hideAutoCompletePopUp = false;
            AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1, words, true);
            inputField.setAdapter(autoCompleteAdapter);

        }catch (Exception e){
            LogUtils.log(dictionaryActivity, e);
        }

    }

    /**
     * Binds views, applies fonts and sizes, and registers every listener.
     * handleLanguageButtonVisibility runs before the listeners because they read
     * isAutoDetectLanguage and the drawer listeners it installs.
     */
    private void init() throws Exception {
        hideAutoCompletePopUp = false;
        isEnglishMode = true;
        addToStudyPlan = getString(R.string.add_to_study_plan);
        removeFromStudyPlan = getString(R.string.remove_from_study_plan);
        mainViewAnimator = (ViewAnimator) rootView.findViewById(R.id.main_view_flipper);
        elv = (ExpandableListView) rootView.findViewById(R.id.expandable_list_view);
        meaningContainerEng = rootView.findViewById(R.id.meaning_container_english);
        meaningContainerOther = rootView.findViewById(R.id.meaning_container_other);
        switchViewAnimator = (SlidingDrawer) rootView.findViewById(R.id.sliding_drawer);
        tvSwitch1 = (TextView) rootView.findViewById(R.id.tv_switch_1);
        tvSwitch2 = (TextView) rootView.findViewById(R.id.tv_switch_2);

        shareButton = rootView.findViewById(R.id.button_share);
        speakOtherButton = rootView.findViewById(R.id.button_speak_other);
        topTextView = (TextView) rootView.findViewById(R.id.top_view);
        bottomTextView = (TextView) rootView.findViewById(R.id.bottom_view);

        // Auto search defaults to on when the preference has never been written;
        // onSharedPreferenceChanged keeps this value current.
        isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
        inputField = (ClearableAutoCompleteTextView) rootView.findViewById(R.id.input_text_view);
        // The hint gets a pair of codes: for language code "bn" the argument is "'EN'/'BN'".
        // Locale.ENGLISH keeps the upper-casing from changing with the device locale (for example,
        // Turkish dotted i).
        inputField.setHint(String.format(getString(R.string.enter_word_here), String.format("'EN'/'%s'", dictionaryActivity.getLanguageCode().toUpperCase(Locale.ENGLISH))));

        // Languages missing from Constants.TO_FONT_IN_SEARCH_FIELD use the default typeface.
        // Listed ones use the language typeface, unless the user chose the default font or the
        // code is "bn".
        if (!Arrays.asList(Constants.TO_FONT_IN_SEARCH_FIELD).contains(dictionaryActivity.getLanguageCode())) {
            inputField.setTypeface(Typeface.DEFAULT);
        } else if (dictionaryActivity.isUseDefaultFontForOtherLanguage() || "bn".equals(dictionaryActivity.getLanguageCode())) {
            inputField.setTypeface(Typeface.DEFAULT);
        } else {
            inputField.setTypeface(dictionaryActivity.getToTypeface());
        }

        // The input uses the English size whatever the direction; the other-language size goes
        // only to the translation views.
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
        // Threshold 1 lets the dropdown open after the first character.
        inputField.setThreshold(1);
        inputField.setMaxLines(1);

        if (isBuiltInKeyboardEnabled) {
            customKeyboard.registerEditText(inputField);
        }
        topTextView.setTypeface(toTypeface);
        topTextView.setGravity(otherLanguageGravity);
        topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);

        // Script-specific spacing keyed on the package suffix. ".bn" adds 40% of the text size as
        // extra line spacing; ".my" adds top and bottom padding of 48% of it, truncated, so a 40px
        // size gives (int) 19.2 = 19px.
        if (dictionaryActivity.getPackageName().endsWith(".bn")) {
            topTextView.setLineSpacing(topTextView.getPaint().getTextSize() * 0.4f, 1.0f);
        } else if (dictionaryActivity.getPackageName().endsWith(".my")) {
            int verticalPadding = (int) (topTextView.getTextSize() * 0.48f);
            topTextView.setPadding(0, verticalPadding, 0, verticalPadding);
        }

        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);

        speetToTextButton = rootView.findViewById(R.id.button_speech_to_text);
        ocrButton = rootView.findViewById(R.id.button_ocr);
        dictionaryActivity.setOcrButton(ocrButton);
        loutPreview = rootView.findViewById(R.id.loutPreview);
        addToStudyPlanButton = rootView.findViewById(R.id.button_add_to_studyplan);
        loutFav = rootView.findViewById(R.id.loutFav);
        loutPronounce = rootView.findViewById(R.id.loutPronounce);
        pronunceButton = rootView.findViewById(R.id.button_pronunce);
        loutNext = rootView.findViewById(R.id.loutNext);
        loutSearch = rootView.findViewById(R.id.loutSearch);

        outputField = (TextView) rootView.findViewById(R.id.output_view);
        outputField.setTypeface(toTypeface);
        outputField.setGravity(otherLanguageGravity);
        outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
        phoneticsField = (TextView) rootView.findViewById(R.id.phonetics_view);
        phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);

        String packageName = getActivity().getPackageName();
        // Keeps the text after the last dot: "a.b.c.bn" gives "bn"; a name with no dot gives
        // lastIndexOf -1, start index 0, and the whole name.
        packageNameSuffix = packageName.substring(packageName.lastIndexOf('.') + 1);

        if (packageName.endsWith(".bn")) {
            outputField.setLineSpacing(outputField.getPaint().getTextSize() * 0.4f, 1.0f);
        } else if (packageName.endsWith(".my")) {
            int verticalPadding = (int) (outputField.getTextSize() * 0.48f);
            outputField.setPadding(0, verticalPadding, 0, verticalPadding);
        }

        // The study-plan button starts disabled and greyed; only a successful lookup or toggle
        // turns it on.
        addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.enble_color));
        addToStudyPlanButton.setEnabled(false);

        // Starts the main flipper on child 1.
        mainViewAnimator.setDisplayedChild(1);
        handleLanguageButtonVisibility();


        // Speaks outputText, the translation from the last English lookup, and does nothing while
        // there is none. On-device TTS for the target language comes first. Next is online TTS for
        // languages TTSUtils supports: if it is not enabled the user is asked, and Yes stores
        // KEY_ENABLE_ONLINE_TTS true and plays at once when online. When neither is available the
        // tap is silently ignored.
        speakOtherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outputText != null && outputText.length() > 0) {
                    if (dictionaryActivity.isToLanguageTTSAvailable()) {
                        dictionaryActivity.speak(outputText, false);
                    } else if (TTSUtils.isGoogleTTSAvailabe(dictionaryActivity.getLanguageCode())) {
                        if (!dictionaryActivity.isOnlineTTSEnabled()) {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.enable_online_tts), getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        getSharedPreferences().edit().putBoolean("KEY_ENABLE_ONLINE_TTS", true).commit();

                                        if (Utils.isDeviceOnline(dictionaryActivity)) {
                                            TTSUtils.playBack(dictionaryActivity.getLanguageCode(), outputText, dictionaryActivity, speakOtherButton);
                                        } else {
                                            dictionaryActivity.showOfflineAlert();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }, getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // No stores false, so nothing plays for this tap.
                                    getSharedPreferences().edit().putBoolean("KEY_ENABLE_ONLINE_TTS", false).commit();
                                }
                            });
                        } else {
                            if (Utils.isDeviceOnline(dictionaryActivity)) {
                                TTSUtils.playBack(dictionaryActivity.getLanguageCode(), outputText, dictionaryActivity, speakOtherButton);
                            } else {
                                dictionaryActivity.showOfflineAlert();
                            }
                        }
                    }
                }
            }
        });

        // Toggles the field's word in the study plan, re-running the same mode rule as search
        // because the drawer or text may have changed since the last lookup. An empty field
        // disables the button and shows a toast instead.
        loutFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.hideKeyboard(getActivity());

                    if (customKeyboard != null) {
                        customKeyboard.hideCustomKeyboard();
                    }

                    String newText = inputField.getText().toString();
                    if (newText.length() > 0) {
                        if (isAutoDetectLanguage) {
                            Matcher isEnglish = pEng.matcher(newText);
                            isEnglishMode = isEnglish.find();
                        } else {
                            isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                        }

                        addRemoveFromStudyPlan(newText, true);
                    } else {
                        addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.enble_color));
                        addToStudyPlanButton.setEnabled(false);
                        Toast.makeText(getActivity(), getString(R.string.message_no_text_to_add_to_study_plan), Toast.LENGTH_SHORT).show();
                    }

                    // Clears the suggestion map after every tap, whatever the outcome.
                    wordMapping.clear();
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // Speaks the field text in the detected direction. English tries on-device TTS, then
        // online "en" playback when enabled and online, and otherwise calls speak anyway. The
        // other language uses the same chain as the speak-other button, with a toast naming the
        // language when no engine exists.
        loutPronounce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.hideKeyboard(getActivity());

                    if (customKeyboard != null) {
                        customKeyboard.hideCustomKeyboard();
                    }

                    String newText = inputField.getText().toString();
                    if (newText.length() > 0) {
                        if (isAutoDetectLanguage) {
                            Matcher isEnglish = pEng.matcher(newText);
                            isEnglishMode = isEnglish.find();
                        } else {
                            isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                        }

                        if (isEnglishMode) {
                            if (dictionaryActivity.isFromLanguageTTSAvailable()) {
                                dictionaryActivity.speak(newText, isEnglishMode);
                            } else if (dictionaryActivity.isOnlineTTSEnabled() && Utils.isDeviceOnline(dictionaryActivity)) {
                                TTSUtils.playBack("en", newText, dictionaryActivity, pronunceButton);
                            } else {
                                dictionaryActivity.speak(newText, isEnglishMode);
                            }
                        } else {
                            if (dictionaryActivity.isToLanguageTTSAvailable()) {
                                dictionaryActivity.speak(newText, isEnglishMode);
                            } else if (TTSUtils.isGoogleTTSAvailabe(dictionaryActivity.getLanguageCode())) {
                                if (!dictionaryActivity.isOnlineTTSEnabled()) {
                                    Utils.showAlertMessage(dictionaryActivity, getString(R.string.enable_online_tts), getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                getSharedPreferences().edit().putBoolean("KEY_ENABLE_ONLINE_TTS", true).commit();

                                                if (Utils.isDeviceOnline(dictionaryActivity)) {
                                                    TTSUtils.playBack(dictionaryActivity.getLanguageCode(), newText, dictionaryActivity, pronunceButton);
                                                } else {
                                                    dictionaryActivity.showOfflineAlert();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }, getString(R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            getSharedPreferences().edit().putBoolean("KEY_ENABLE_ONLINE_TTS", false).commit();
                                        }
                                    });
                                } else {
                                    if (Utils.isDeviceOnline(dictionaryActivity)) {
                                        TTSUtils.playBack(dictionaryActivity.getLanguageCode(), newText, dictionaryActivity, pronunceButton);
                                    } else {
                                        dictionaryActivity.showOfflineAlert();
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), String.format(getString(R.string.text_to_speech_engine_for_this_language_not_found_on_your_device), getString(R.string.language_name)), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.message_no_text_to_pronounce), Toast.LENGTH_SHORT).show();
                    }

                    wordMapping.clear();
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // Moves forward through looked-up words. If redo returns the word already in the field
        // (ignoring case), redo runs again so the tap lands on a different word. The result is
        // shown without recording it, so the history is not rewritten; null shows a "not found"
        // toast.
        loutNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String word = undoRedoManager.redo();

                    if (inputField.getText().toString().equalsIgnoreCase(word)) {
                        word = undoRedoManager.redo();
                    }

                    if (word != null) {
                        translateAndShow(word, false);
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // Moves back through looked-up words. When undo returns the word already shown (ignoring
        // case), peek() is used instead. As with redo, the word is displayed without another undo
        // entry.
        loutPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String word = undoRedoManager.undo();

                    if (inputField.getText().toString().equalsIgnoreCase(word)) {
                        word = undoRedoManager.peek();
                    }

                    if (word != null) {
                        translateAndShow(word, false);
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.not_found), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // Explicit search: hides both keyboards, re-runs the mode rule, and calls process with
        // showToast true, so unlike typing or suggestion picks a miss is reported to the user.
        loutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.hideKeyboard(getActivity());

                    if (customKeyboard != null) {
                        customKeyboard.hideCustomKeyboard();
                    }

                    String newText = inputField.getText().toString();
                    if (newText.length() > 0) {
                        if (isAutoDetectLanguage) {
                            Matcher isEnglish = pEng.matcher(newText);
                            isEnglishMode = isEnglish.find();
                        } else {
                            isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                        }

                        process(newText, true, true);
                    } else {
                        addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.enble_color));
                        addToStudyPlanButton.setEnabled(false);
                        Toast.makeText(getActivity(), getString(R.string.message_no_text_to_translate), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        // The watcher is attached only after every view that handleTextChange touches has been
        // bound above.
        inputField.addTextChangedListener(textWatcher);

        // By the time this runs the dropdown has already placed the chosen suggestion in the
        // field. In the other-language direction the shown text may be a typed-prefix form, so
        // wordMapping turns it back into the stored word: "xyZW" becomes "XYZW", written back with
        // the flag raised so the new text does not reopen the dropdown.
        inputField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    Utils.hideKeyboard(getActivity());
                    if (customKeyboard != null) {
                        customKeyboard.hideCustomKeyboard();
                    }

                    String input = inputField.getText().toString();

                    // Mode is detected from the chosen text, not from the text typed before the
                    // pick.
                    if (isAutoDetectLanguage) {
                        Matcher isEnglish = pEng.matcher(input);
                        isEnglishMode = isEnglish.find();
                    } else {
                        isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                    }

                    if (isEnglishMode == false) {
                        final String selected = wordMapping.get(input);
                        wordMapping.clear();
                        if (selected != null && !input.equals(selected)) {
                            hideAutoCompletePopUp = true;
                            inputField.setText(selected);
                            inputField.setSelection(inputField.length());
                            input = selected;
                        }
                    }

                    process(input, false, true);
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }
            }
        });

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search action, or an Enter key press on its down event
                // only, so one press does not look up twice; returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    try {

                        String input = inputField.getText().toString();
                        // The dropdown is closed before the lookup so it does not cover the
                        // result.
                        inputField.dismissDropDown();

                        Utils.hideKeyboard(getActivity());
                        if (customKeyboard != null) {
                            customKeyboard.hideCustomKeyboard();
                        }

                        if (isAutoDetectLanguage) {
                            Matcher isEnglish = pEng.matcher(input);
                            isEnglishMode = isEnglish.find();
                        } else {
                            isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                        }

                        process(input, false, true);
                        wordMapping.clear();
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                    return true;
                }
                return false;
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the last English lookup's word and translation, not the field's current
                // text.
                dictionaryActivity.showShareOrCopyOption(inputText, outputText);
            }
        });

        // The speech button appears only if some installed activity can handle
        // ACTION_RECOGNIZE_SPEECH; otherwise it is removed from layout.
        if (getActivity().getPackageManager().queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() == 0) {
            speetToTextButton.setVisibility(View.GONE);
        } else {
            speetToTextButton.setVisibility(View.VISIBLE);
            speetToTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSpeechToTextActivity();
                }
            });
        }

        // OCR is shown only when the activity enables it and the text recognizer reports it is
        // ready.
        if (!dictionaryActivity.isOCREnabled()) {
            ocrButton.setVisibility(View.GONE);
        } else {
            if (!Utils.isTextRecognizerOperational(dictionaryActivity)) {
                ocrButton.setVisibility(View.GONE);

                // Check for low storage.
                IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
                boolean hasLowStorage = dictionaryActivity.registerReceiver(null, lowstorageFilter) != null;

                if (hasLowStorage) {
                    Toast.makeText(dictionaryActivity, R.string.low_storage_error, Toast.LENGTH_SHORT).show();
                    Log.i("DREG", getString(R.string.low_storage_error));
                }
            } else {
                ocrButton.setVisibility(View.VISIBLE);
                ocrButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Camera permission is checked by the activity, which starts OCR itself.
                        dictionaryActivity.checkAndRequestCameraPermission();
                    }
                });
            }
        }

        // Removes the default expand arrow before the shared adapter is attached.
        elv.setGroupIndicator(null);
        elv.setAdapter(mAdapter);
    }

    /**
     * Re-reads the keyboard-button and auto-detect preferences and installs the drawer listeners;
     * it is called from init() and again when either preference changes, and each call replaces
     * the previous listeners.
     */
    private void handleLanguageButtonVisibility() throws Exception {
        Log.e("opopop", "handleLanguageButtonVisibility: sdfsdf");
        isBuiltinKeyboardButtonVisible = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);

        // When the activity reports a charset similar to English, auto-detect is forced off and
        // the drawer position alone sets the mode, whatever the preference says.
        if (dictionaryActivity.isCharsetSimilarToEnglish()) {
            isAutoDetectLanguage = false;
        } else {
            isAutoDetectLanguage = getSharedPreferences().getBoolean("KEY_AUTO_DETECT_LANGUAGE_ON_OFF", true);
        }

        View container = rootView.findViewById(R.id.sliding_drawer_container);
        tvSwitch1.setText("E>S");
        tvSwitch2.setText("S>E");
        container.setVisibility(View.VISIBLE);

        // The label's left margin at the time of this call is kept so the close listener can put
        // it back after the open listener sets it to 0.
        RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) tvSwitch1.getLayoutParams();
        final int INITIAL_LEFT_MARGIN = LP.leftMargin;
        // Closing the drawer clears the field, so text typed for one direction is not looked up in
        // the other. If the built-in keyboard applies, it is switched off and detached before
        // syncKeyboard picks the system keyboard.
        switchViewAnimator.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                try {
                    if (inputField.getText().length() > 0) {
                        inputField.setText("");
                    }

                    if (dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible) {
                        isBuiltInKeyboardEnabled = false;
                        customKeyboard.unregisterEditText(inputField);
                        syncKeyboard();
                    } else {
                        syncKeyboard();
                    }

                    LP.leftMargin = INITIAL_LEFT_MARGIN;
                    tvSwitch1.setLayoutParams(LP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opening the drawer also clears the field. Where the built-in keyboard applies, it either
        // shows the choice popup (when the activity asks for it) or attaches the custom keyboard
        // directly before syncKeyboard shows it.
        switchViewAnimator.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                try {
                    if (inputField.getText().length() > 0) {
                        inputField.setText("");
                    }
                    if (dictionaryActivity.isBuiltInKeyboardAvailble() && isBuiltinKeyboardButtonVisible) {
                        if (dictionaryActivity.isShowBuiltinKeyboardPopup()) {
                            showBuiltinKeyboardPopup();
                        } else {
                            isBuiltInKeyboardEnabled = true;
                            customKeyboard.registerEditText(inputField);
                            syncKeyboard();
                        }
                    } else {
                        syncKeyboard();
                    }

                    LP.leftMargin = 0;
                    tvSwitch1.setLayoutParams(LP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts speech recognition asking for one result with the web-search language model. The
     * activity's three-argument startActivityForResult takes this controller, so the result comes
     * back to onActivityResult here.
     */
    public void startSpeechToTextActivity() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak what you want to translate");
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            dictionaryActivity.startActivityForResult(intent, START_SPEECH_TO_TEXT, this);
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Only the speech request code is handled; RESULT_CANCELED and any other code fall through
     * without a message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == START_SPEECH_TO_TEXT) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    ArrayList<String> resultslist = result.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // An empty result list shows "No result match" rather than looking up an empty
                    // string.
                    if (resultslist.size() > 0) {
                        String spokenText = "";
                        for (int i = 0; i < resultslist.size(); i++) {
                            if (i == 0) {
                                spokenText = resultslist.get(i);
                            } else {
                                spokenText.concat(" " + resultslist.get(i));
                            }
                        }

                        // The flag is raised before setText so the recognised text does not open
                        // the dropdown. The capitalised text is used both for mode detection and,
                        // read back from the field, for the lookup with undo recording on.
                        hideAutoCompletePopUp = true;
                        final String inputWord = Utils.initCap(spokenText);
                        inputField.setText(inputWord);
                        inputField.setSelection(inputField.length());
                        if (isAutoDetectLanguage) {
                            Matcher isEnglish = pEng.matcher(inputWord);
                            isEnglishMode = isEnglish.find();
                        } else {
                            isEnglishMode = switchViewAnimator.getDisplayedChild() == 0;
                        }
                        process(inputField.getText().toString(), false,true);


                    } else {
                        Utils.showAlertMessage(getActivity(), null, "No result match");
                    }
                } catch (Exception e) {
                    LogUtils.log(dictionaryActivity, e);
                }

            } else if (resultCode == RecognizerIntent.RESULT_AUDIO_ERROR) {
                Utils.showAlertMessage(getActivity(), null, "Please check audio settings");
            } else if (resultCode == RecognizerIntent.RESULT_CLIENT_ERROR) {
                Utils.showAlertMessage(getActivity(), null, "Client Error");
            } else if (resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
                Utils.showAlertMessage(getActivity(), null, "Google Server Error! Please check network status!");
            } else if (resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
                Utils.showAlertMessage(getActivity(), null, "Please check network status");
            } else if (resultCode == RecognizerIntent.RESULT_NO_MATCH) {
                Utils.showAlertMessage(getActivity(), null, "No result match");
            }
        }
    }

    /**
     * Lets the user choose between the phone keyboard and the built-in one. The radio group is
     * preselected from the activity's keyboard index (0 phone, 1 built-in); any other index leaves
     * it unchecked. wasBuiltinKeyboardOn is read before any choice so the negative button writes
     * the preference only when it actually changes.
     */
    public void showBuiltinKeyboardPopup() {
        try {
            final Dialog dialog;
            View builtinDialogLayout = Utils.getView(dictionaryActivity, R.layout.builtin_keyboard_message_layout);
            dialog = Utils.getTransparentDialog(dictionaryActivity, builtinDialogLayout);

            final RadioGroup radioGroup = (RadioGroup) builtinDialogLayout.findViewById(R.id.rg_keyboard);
            Button positiveButton = (Button) builtinDialogLayout.findViewById(R.id.button_positive);
            Button negativeButton = (Button) builtinDialogLayout.findViewById(R.id.button_negative);
            final boolean wasBuiltinKeyboardOn = getSharedPreferences().getBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true);

            if (dictionaryActivity.getSelectedKeyboardIndex() == 0) {
                radioGroup.check(R.id.rb_phone_kb);
            } else if (dictionaryActivity.getSelectedKeyboardIndex() == 1) {
                radioGroup.check(R.id.rb_bulitin_kb);
            }

            // Applies the choice for this time only: built-in enables and attaches the custom
            // keyboard, phone disables it, and the stored index follows. With nothing checked an
            // alert is shown and the dialog stays open.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        int id = radioGroup.getCheckedRadioButtonId();

                        if (id == R.id.rb_phone_kb || id == R.id.rb_bulitin_kb) {
                            if (id == R.id.rb_bulitin_kb) {
                                isBuiltInKeyboardEnabled = true;
                                customKeyboard.registerEditText(inputField);
                                syncKeyboard();

                                if (dictionaryActivity.getSelectedKeyboardIndex() != 1) {
                                    dictionaryActivity.setSelectedKeyboardIndex(1);
                                }
                            }

                            if (id == R.id.rb_phone_kb) {
                                isBuiltInKeyboardEnabled = false;
                                syncKeyboard();

                                if (dictionaryActivity.getSelectedKeyboardIndex() != 0) {
                                    dictionaryActivity.setSelectedKeyboardIndex(0);
                                }
                            }

                            dialog.dismiss();
                        } else {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_choose_a_keyboard));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Applies the choice like the positive button and also turns the popup off for the
            // future. It writes KEY_BUILT_IN_KEYBOARD_ON_OFF, but only when the choice differs
            // from the value read at open, so an unchanged choice triggers no preference write.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        int id = radioGroup.getCheckedRadioButtonId();

                        if (id == R.id.rb_phone_kb || id == R.id.rb_bulitin_kb) {
                            dictionaryActivity.setShowBuiltinKeyboardPopup(false);
                            if (id == R.id.rb_bulitin_kb) {
                                isBuiltInKeyboardEnabled = true;
                                customKeyboard.registerEditText(inputField);
                                syncKeyboard();

                                if (!wasBuiltinKeyboardOn) {
                                    getSharedPreferences().edit().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", true).commit();
                                }

                                if (dictionaryActivity.getSelectedKeyboardIndex() != 1) {
                                    dictionaryActivity.setSelectedKeyboardIndex(1);
                                }
                            }

                            if (id == R.id.rb_phone_kb) {
                                isBuiltInKeyboardEnabled = false;
                                syncKeyboard();

                                if (wasBuiltinKeyboardOn) {
                                    getSharedPreferences().edit().putBoolean("KEY_BUILT_IN_KEYBOARD_ON_OFF", false).commit();
                                }

                                if (dictionaryActivity.getSelectedKeyboardIndex() != 0) {
                                    dictionaryActivity.setSelectedKeyboardIndex(0);
                                }
                            }

                            dialog.dismiss();
                        } else {
                            Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_choose_a_keyboard));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Central lookup. It trims the key, records it for undo when asked, pushes it onto wordStack,
     * and starts the English or other-language task. isEnglishMode is read at call time, so every
     * caller sets it first. The task results go to the shared views and listItems on the UI
     * thread.
     */
    public void process(String key, final boolean showToast, boolean isInsertToundo) throws Exception {
        boolean hasInput = key != null && key.length() > 0;
        String nText = key;

        if (hasInput) {
            nText = nText.trim();
        }
        // check uses the trimmed text, so whitespace-only input is not pushed onto wordStack.
        boolean check = nText != null && nText.length() > 0;
        if (hasInput && isInsertToundo) {
            undoRedoManager.insertWord(nText);
        }
        if (check) {
            nText = nText.trim();
        }
        if (check) {
            wordStack.push(nText);
        }

        if (isEnglishMode) {
            final String newText = nText;
            // English lookup. doInBackground fetches detailsInfo, with phonetics, antonyms,
            // example and definition included per the settings. Read by index: [0] is the key for
            // history, [1] the translation, [2] phonetics, [3] grouped meanings JSON, [4] antonyms
            // JSON, [5] the example, and [6] definitions JSON.
            new AsyncTask<String, String, String>() {

                private String[] detailsInfo;
                private List<List<String>> multipleWords;

                @Override
                public String doInBackground(String... val) {
                    try {
                        if (newText != null && newText.length() > 0) {
                            detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(newText, dictionaryActivity.isShowPhoneticsSymbol(), dictionaryActivity.isShowAntonyms(), dictionaryActivity.isShowExample(), dictionaryActivity.isShowDef());

                            // With no exact entry, the text is treated as a phrase. Single quotes
                            // are doubled first, then it is upper-cased and split on runs of
                            // spaces, commas, dots, colons, slashes, !, ?, +, * and |. "don't
                            // stop" becomes "DON''T STOP" and then ["DON''T", "STOP"]; two parts,
                            // so a per-word lookup runs. A single word that misses leaves
                            // multipleWords null and reaches the not-found branch.
                            if (detailsInfo == null) {
                                String from_val = newText.replace("'", "''");
                                String[] words = from_val.toUpperCase(Locale.ENGLISH).split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");

                                if (words.length > 1) {
                                    multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(words, true);
                                }
                            }
                        }

                        // Hands the results to onProgressUpdate on the UI thread before the
                        // history write, so the screen updates without waiting for it; history is
                        // written only for an exact hit.
                        publishProgress();

                        if (detailsInfo != null) {
                            // Marks history changed on the activity so other screens can tell the
                            // list is stale.
                            dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
                            ((DictionaryActivity) getActivity()).setHistoryChanged(true);
                        }

                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                    return null;
                }


                // Shows the English result container before the background work starts; old
                // content stays until onProgressUpdate replaces it.
                @Override
                public void onPreExecute() {
                    try {
                        meaningContainerEng.setVisibility(View.VISIBLE);
                        meaningContainerOther.setVisibility(View.GONE);
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

                @Override
                public void onProgressUpdate(String... val) {
                    try {
                        // Phrase result. Each entry is [english, translation...], and entries with
                        // fewer than two elements are skipped. An entry for E with translations a
                        // and b becomes "<u>E</u>(<u>a</u>, <u>b</u>)", with formatted forms
                        // standing in for each word; one translation gives "<u>E</u>(<u>a</u>)".
                        // Entries are joined with " ,".
                        if (multipleWords != null && multipleWords.size() > 0) {

                            if (dictionaryActivity.isEnableLinks()) {
                                final Map<String, String> linkMap = new HashMap<>();
                                int nOfWords = multipleWords.size();
                                String htmlTxt = null;

                                for (int i = 0; i < nOfWords; i++) {
                                    List<String> words = multipleWords.get(i);
                                    int nOfMeaning = words.size();
                                    String txt = "";

                                    if (nOfMeaning > 1) {
                                        for (int j = 1; j < nOfMeaning; j++) {
                                            String otherWord = words.get(j);
                                            String formattedWord = dictionaryActivity.getFormattedString(otherWord);
                                            // linkMap turns each underlined formatted form back
                                            // into its raw word; two raw words with the same
                                            // formatted form keep the one put last.
                                            linkMap.put(formattedWord, otherWord);

                                            if (j == 1) {
                                                if (j == nOfMeaning - 1) {
                                                    txt = "(<u>" + formattedWord + "</u>)";
                                                } else {
                                                    txt = "(<u>" + formattedWord + "</u>, ";
                                                }

                                            } else {
                                                if (j == nOfMeaning - 1) {
                                                    txt += "<u>" + formattedWord + "</u>)";
                                                } else {
                                                    txt += "<u>" + formattedWord + "</u>, ";
                                                }
                                            }
                                        }

                                        String englishWord = words.get(0);
                                        String formattedWord = dictionaryActivity.getFormattedString(englishWord);
                                        linkMap.put(formattedWord, englishWord);

                                        if (htmlTxt == null) {
                                            htmlTxt = "<u>" + formattedWord + "</u>" + txt;
                                        } else {
                                            htmlTxt += " ," + "<u>" + formattedWord + "</u>" + txt;
                                        }
                                    }
                                }

                                final Spanned html = Utils.fromHtml(htmlTxt);
                                final SpannableStringBuilder sb = new SpannableStringBuilder(html);
                                UnderlineSpan[] spans = sb.getSpans(0, html.length(), UnderlineSpan.class);

                                // Each underline span from the parsed HTML becomes a clickable
                                // span over the same range, looked up through linkMap by the text
                                // it covers. A tap on any link, English or translation, switches
                                // to English mode and looks that word up with undo recording on.
                                for (UnderlineSpan span : spans) {
                                    int start = sb.getSpanStart(span);
                                    int end = sb.getSpanEnd(span);
                                    final String linkWord = linkMap.get(sb.subSequence(start, end).toString());
                                    int flags = sb.getSpanFlags(span);

                                    sb.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            try {
                                                hideAutoCompletePopUp = true;
                                                switchViewAnimator.setDisplayedChild(0);
                                                isEnglishMode = true;
                                                inputField.setText(Utils.initCap(linkWord));
                                                inputField.setSelection(inputField.length());
                                                process(linkWord, false, true);
                                            } catch (Exception e) {
                                                LogUtils.log(dictionaryActivity, e);
                                            }
                                        }
                                    }, start, end, flags);
                                }

                                // LinkMovementMethod is what routes taps to the ClickableSpans;
                                // without it the links would render but not respond.
                                topTextView.setMovementMethod(LinkMovementMethod.getInstance());
                                topTextView.setText(sb);
                            } else {
                                int nOfWords = multipleWords.size();
                                String htmlTxt = null;

                                for (int i = 0; i < nOfWords; i++) {
                                    List<String> words = multipleWords.get(i);
                                    int nOfMeaning = words.size();
                                    String txt = "";

                                    if (nOfMeaning > 1) {
                                        for (int j = 1; j < nOfMeaning; j++) {
                                            String otherWord = words.get(j);
                                            String formattedWord = dictionaryActivity.getFormattedString(otherWord);

                                            if (j == 1) {
                                                if (j == nOfMeaning - 1) {
                                                    txt = "(" + formattedWord + ")";
                                                } else {
                                                    txt = "(" + formattedWord + ", ";
                                                }
                                            } else {
                                                if (j == nOfMeaning - 1) {
                                                    txt += formattedWord + ")";
                                                } else {
                                                    txt += formattedWord + ", ";
                                                }
                                            }
                                        }

                                        String englishWord = words.get(0);
                                        String formattedWord = dictionaryActivity.getFormattedString(englishWord);

                                        if (htmlTxt == null) {
                                            htmlTxt = formattedWord + txt;
                                        } else {
                                            htmlTxt += " ," + formattedWord + txt;
                                        }
                                    }
                                }

                                topTextView.setText(htmlTxt);
                            }

                            // A phrase result shows in topTextView inside the other-language
                            // container: the single-word views are cleared and hidden and the
                            // expandable list is emptied.
                            listItems.clear();
                            mAdapter.notifyDataSetChanged();
                            outputField.setText("");
                            phoneticsField.setText("");
                            shareButton.setVisibility(View.INVISIBLE);
                            speakOtherButton.setVisibility(View.INVISIBLE);
                            topTextView.setVisibility(View.VISIBLE);
                            bottomTextView.setVisibility(View.GONE);
                            meaningContainerEng.setVisibility(View.GONE);
                            meaningContainerOther.setVisibility(View.VISIBLE);

                        } else if (detailsInfo == null) {

                            addToStudyPlanButton.setEnabled(false);
                            addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.enble_color));

                            if (showToast) {
                                Toast.makeText(getActivity(), getString(R.string.message_no_word_found), Toast.LENGTH_SHORT).show();
                            }

                            listItems.clear();
                            mAdapter.notifyDataSetChanged();
                            outputField.setText("");
                            phoneticsField.setText("");
                            shareButton.setVisibility(View.INVISIBLE);
                            speakOtherButton.setVisibility(View.INVISIBLE);
                        } else {
                            listItems.clear();
                            outputField.setText("");
                            phoneticsField.setText("");
                            shareButton.setVisibility(View.INVISIBLE);
                            speakOtherButton.setVisibility(View.INVISIBLE);
                            // Antonyms JSON ["a","b"] becomes the sublist [null, "a", "b"]. An
                            // empty array "[]" still passes the length check and adds an item
                            // holding one empty sublist.
                            if (detailsInfo[4] != null && detailsInfo[4].length() > 0) {
                                List<List<String>> listItem = new ArrayList<List<String>>();
                                JSONArray array = new JSONArray(detailsInfo[4]);
                                List<String> subList = new ArrayList<String>();

                                if (array.length() > 0) {
                                    subList.add(null);

                                    for (int i = 0; i < array.length(); i++) {
                                        subList.add(array.getString(i));
                                    }
                                }

                                listItem.add(subList);

                                ListItem item = new ListItem();
                                item.setKey("ANTONYMS");
                                item.setFirstTime(true);
                                item.setVals(listItem);
                                listItems.add(item);
                            }

                            // The example is a plain string, not JSON, wrapped as [null, example].
                            if (detailsInfo[5] != null && detailsInfo[5].length() > 0) {
                                List<List<String>> listItem = new ArrayList<List<String>>();
                                List<String> subList = new ArrayList<String>();
                                subList.add(null);
                                subList.add(detailsInfo[5]);
                                listItem.add(subList);
                                ListItem item = new ListItem();
                                item.setKey("EXAMPLE");
                                item.setFirstTime(true);
                                item.setVals(listItem);
                                listItems.add(item);
                            }

                            if (detailsInfo[6] != null && detailsInfo[6].length() > 0) {
                                List<List<String>> listItem = new ArrayList<List<String>>();
                                JSONArray array = new JSONArray(detailsInfo[6]);
                                List<String> subList = new ArrayList<String>();

                                if (array.length() > 0) {
                                    subList.add(null);

                                    for (int i = 0; i < array.length(); i++) {
                                        subList.add(array.getString(i));
                                    }
                                }

                                listItem.add(subList);
                                ListItem item = new ListItem();
                                item.setKey("DEFINITION");
                                item.setFirstTime(true);
                                item.setVals(listItem);
                                listItems.add(item);
                            }

                            // Meanings JSON is an array of groups shaped [intKey, [first,
                            // inflected...], ...]. The int is turned into the item key by
                            // getForwordMappingValue, and an empty inflected form is replaced by
                            // the searched text. [[2, ["x", "", "runs"]]] yields one item keyed by
                            // mapping value 2 with vals [["x", newText, "runs"]]; an empty inner
                            // array yields an empty sublist.
                            if (detailsInfo[3] != null) {
                                JSONArray array = new JSONArray(detailsInfo[3]);
                                for (int i = 0; i < array.length(); i++) {
                                    ListItem item = new ListItem();
                                    JSONArray word = array.getJSONArray(i);
                                    int length = word.length();
                                    List<List<String>> listItem = new ArrayList<List<String>>();
                                    for (int j = 1; j < length; j++) {
                                        JSONArray meaning = word.getJSONArray(j);
                                        List<String> subList = new ArrayList<String>();
                                        if (meaning.length() > 0) {
                                            subList.add(meaning.getString(0));
                                            for (int k = 1; k < meaning.length(); k++) {
                                                String inflectedWord = meaning.getString(k);
                                                if ("".equals(inflectedWord)) {
                                                    subList.add(newText);
                                                } else {
                                                    subList.add(inflectedWord);
                                                }
                                            }
                                        }
                                        listItem.add(subList);
                                    }
                                    item.setKey(dictionaryActivity.getForwordMappingValue(word.getInt(0)));
                                    item.setFirstTime(true);
                                    item.setVals(listItem);
                                    listItems.add(item);
                                }
                            }

                            // These fields are kept for the share and speak-other buttons.
                            inputText = newText;
                            outputText = detailsInfo[1];
                            phoneticsText = detailsInfo[2];
                            outputField.setText(dictionaryActivity.getFormattedString(outputText));

                            // The phonetics row is removed from layout when there is no phonetics
                            // rather than left as blank space.
                            if (phoneticsText != null) {
                                phoneticsField.setText(phoneticsText);
                                phoneticsField.setVisibility(View.VISIBLE);
                            } else {
                                phoneticsField.setText("");
                                phoneticsField.setVisibility(View.GONE);
                            }
                            shareButton.setVisibility(View.VISIBLE);
                            // The speak button shows only if some TTS route for the target
                            // language exists, the same routes its click handler tries.
                            speakOtherButton.setVisibility(dictionaryActivity.isToLanguageTTSAvailable() || TTSUtils.isGoogleTTSAvailabe(dictionaryActivity.getLanguageCode()) ? View.VISIBLE : View.GONE);
                            mAdapter.notifyDataSetChanged();

                            // The study-plan icon reflects current membership; this database query
                            // runs on the UI thread inside onProgressUpdate.
                            if (dictionaryActivity.getDatabaseAccessor().isInStudyPlan(newText) == false) {
                                addToStudyPlanButton.setImageResource(R.drawable.ic_add_fav);
                            } else {
                                addToStudyPlanButton.setImageResource(R.drawable.ic_remove_fav);
                            }

                            addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.colorPrimary));
                            addToStudyPlanButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

            }.execute();
        } else {
            final String newText = nText;
            // Other-language lookup. Its result views are cleared up front in onPreExecute, and on
            // a hit the English equivalents go to bottomTextView with the expandable list below.
            new AsyncTask<String, String, String>() {
                private String[] detailsInfo;
                private List<String> engWordList;
                private List<List<String>> multipleWords;

                @Override
                public String doInBackground(String... params) {
                    try {

                        // The other-language entry is fetched without phonetics, with antonyms per
                        // the setting; the English words that translate to the text are fetched
                        // separately.
                        detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(newText, false, dictionaryActivity.isShowAntonyms());
                        engWordList = dictionaryActivity.getDatabaseAccessor().searchEnglishFromOtherWords(newText);

                        if (detailsInfo != null) {
                            // With several English equivalents, the one tied to the exact entry is
                            // moved to the front. [A,B,C] whose entry maps to C becomes [C,A,B];
                            // if the mapped word is not in the list, remove does nothing and it is
                            // still inserted, giving [D,A,B,C].
                            if (engWordList.size() > 1) {
                                String englishWord = dictionaryActivity.getDatabaseAccessor().getEnglisWordFromSerial(detailsInfo[0]);
                                engWordList.remove(englishWord);
                                engWordList.add(0, englishWord);
                            }
                        } else if (engWordList.size() == 0) {
                            String from_val = newText.replace("'", "''");
                            String[] words = from_val.split("[[ ]*|[,]*|[\\.]*|[:]*|[/]*|[!]*|[?]*|[+]*]+");
                            if (words.length > 1) {
                                multipleWords = dictionaryActivity.getDatabaseAccessor().getDataFromWords(words, false);
                            }
                        }

                        publishProgress();

                        if (detailsInfo != null) {
                            dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0], newText, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
                            ((DictionaryActivity) getActivity()).setHistoryChanged(true);
                        }

                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }

                    return null;
                }

                // Clears every result view and shows the other-language container before the
                // background work starts, so a slow lookup never shows the previous result.
                @Override
                public void onPreExecute() {
                    try {
                        meaningContainerEng.setVisibility(View.GONE);
                        meaningContainerOther.setVisibility(View.VISIBLE);

                        listItems.clear();
                        mAdapter.notifyDataSetChanged();
                        outputField.setText("");
                        phoneticsField.setText("");
                        shareButton.setVisibility(View.INVISIBLE);
                        speakOtherButton.setVisibility(View.INVISIBLE);

                        topTextView.setText("");
                        bottomTextView.setText("");
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }

                @Override
                public void onProgressUpdate(String... val) {
                    try {
                        // Phrase result, built like the English path's; every link again switches
                        // to English mode when tapped.
                        if (multipleWords != null && multipleWords.size() > 0) {

                            if (dictionaryActivity.isEnableLinks()) {
                                final Map<String, String> linkMap = new HashMap<>();
                                int nOfWords = multipleWords.size();
                                String htmlTxt = null;

                                for (int i = 0; i < nOfWords; i++) {
                                    List<String> words = multipleWords.get(i);
                                    int nOfMeaning = words.size();
                                    String txt = "";

                                    if (nOfMeaning > 1) {
                                        for (int j = 1; j < nOfMeaning; j++) {
                                            String otherWord = words.get(j);
                                            String formattedWord = dictionaryActivity.getFormattedString(otherWord);
                                            linkMap.put(formattedWord, otherWord);

                                            if (j == 1) {
                                                if (j == nOfMeaning - 1) {
                                                    txt = "(<u>" + formattedWord + "</u>)";
                                                } else {
                                                    txt = "(<u>" + formattedWord + "</u>, ";
                                                }

                                            } else {
                                                if (j == nOfMeaning - 1) {
                                                    txt += "<u>" + formattedWord + "</u>)";
                                                } else {
                                                    txt += "<u>" + formattedWord + "</u>, ";
                                                }
                                            }
                                        }

                                        String englishWord = words.get(0);
                                        String formattedWord = dictionaryActivity.getFormattedString(englishWord);
                                        linkMap.put(formattedWord, englishWord);

                                        if (htmlTxt == null) {
                                            htmlTxt = "<u>" + formattedWord + "</u>" + txt;
                                        } else {
                                            htmlTxt += " ," + "<u>" + formattedWord + "</u>" + txt;
                                        }
                                    }
                                }

                                final Spanned html = Utils.fromHtml(htmlTxt);
                                final SpannableStringBuilder sb = new SpannableStringBuilder(html);
                                UnderlineSpan[] spans = sb.getSpans(0, html.length(), UnderlineSpan.class);

                                for (UnderlineSpan span : spans) {
                                    int start = sb.getSpanStart(span);
                                    int end = sb.getSpanEnd(span);
                                    final String linkWord = linkMap.get(sb.subSequence(start, end).toString());
                                    int flags = sb.getSpanFlags(span);

                                    sb.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            try {
                                                hideAutoCompletePopUp = true;
                                                switchViewAnimator.setDisplayedChild(0);
                                                isEnglishMode = true;
                                                inputField.setText(Utils.initCap(linkWord));
                                                inputField.setSelection(inputField.length());
                                                process(linkWord, false,true);
                                            } catch (Exception e) {
                                                LogUtils.log(dictionaryActivity, e);
                                            }
                                        }
                                    }, start, end, flags);
                                }

                                topTextView.setText(sb);
                                topTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            } else {
                                int nOfWords = multipleWords.size();
                                String htmlTxt = null;

                                for (int i = 0; i < nOfWords; i++) {
                                    List<String> words = multipleWords.get(i);
                                    int nOfMeaning = words.size();
                                    String txt = "";

                                    if (nOfMeaning > 1) {
                                        for (int j = 1; j < nOfMeaning; j++) {
                                            String otherWord = words.get(j);
                                            String formattedWord = dictionaryActivity.getFormattedString(otherWord);

                                            if (j == 1) {
                                                if (j == nOfMeaning - 1) {
                                                    txt = "(" + formattedWord + ")";
                                                } else {
                                                    txt = "(" + formattedWord + ", ";
                                                }
                                            } else {
                                                if (j == nOfMeaning - 1) {
                                                    txt += formattedWord + ")";
                                                } else {
                                                    txt += formattedWord + ", ";
                                                }
                                            }
                                        }

                                        String englishWord = words.get(0);
                                        String formattedWord = dictionaryActivity.getFormattedString(englishWord);

                                        if (htmlTxt == null) {
                                            htmlTxt = formattedWord + txt;
                                        } else {
                                            htmlTxt += " ," + formattedWord + txt;
                                        }
                                    }
                                }

                                topTextView.setText(htmlTxt);
                            }

                            topTextView.setVisibility(View.VISIBLE);
                            bottomTextView.setVisibility(View.GONE);
                        } else if (engWordList.size() > 0) {
                            if (dictionaryActivity.isEnableLinks()) {
                                int nOfWords = engWordList.size();
                                String htmlTxt = null;

                                for (int i = 0; i < nOfWords; i++) {
                                    String word = engWordList.get(i);

                                    if (htmlTxt == null) {
                                        htmlTxt = "<u>" + Utils.initCap(word) + "</u>";
                                    } else {
                                        htmlTxt += ", <u>" + Utils.initCap(word) + "</u>";
                                    }
                                }

                                final Spanned html = Utils.fromHtml(htmlTxt);
                                final SpannableStringBuilder sb = new SpannableStringBuilder(html);

                                for (UnderlineSpan span : sb.getSpans(0, html.length(), UnderlineSpan.class)) {
                                    final int start = sb.getSpanStart(span);
                                    final int end = sb.getSpanEnd(span);
                                    final int flags = sb.getSpanFlags(span);
                                    sb.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            try {
                                                hideAutoCompletePopUp = true;
                                                String englishWord = sb.subSequence(start, end).toString();
                                                switchViewAnimator.setDisplayedChild(0);
                                                isEnglishMode = true;
                                                inputField.setText(Utils.initCap(englishWord));
                                                inputField.setSelection(inputField.length());
                                                process(englishWord, false, true);
                                            } catch (Exception e) {
                                                LogUtils.log(dictionaryActivity, e);
                                            }
                                        }
                                    }, start, end, flags);
                                }

                                bottomTextView.setText(sb);
                                bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());

                            } else {
                                int nOfWords = engWordList.size();
                                String htmlTxt = null;

                                for (int i = 0; i < nOfWords; i++) {
                                    String word = engWordList.get(i);

                                    if (htmlTxt == null) {
                                        htmlTxt = Utils.initCap(word);
                                    } else {
                                        htmlTxt += ", " + Utils.initCap(word);
                                    }
                                }

                                bottomTextView.setText(htmlTxt);
                            }

                            // The top view shows the searched text in its formatted form, above
                            // the English list.
                            topTextView.setText(dictionaryActivity.getFormattedString(newText));
                            bottomTextView.setVisibility(View.VISIBLE);

                            // The list and the study-plan button are filled only when an exact
                            // entry exists. Equivalents found without an entry show the word list
                            // while the button stays as onPreExecute left it.
                            if (detailsInfo != null) {
                                // Antonyms and meaning groups use the same layouts as the English
                                // path; this path adds no example or definition items.
                                if (detailsInfo[4] != null && detailsInfo[4].length() > 0) {
                                    List<List<String>> listItem = new ArrayList<>();
                                    JSONArray array = new JSONArray(detailsInfo[4]);
                                    List<String> subList = new ArrayList<>();

                                    if (array.length() > 0) {
                                        subList.add(null);

                                        for (int i = 0; i < array.length(); i++) {
                                            subList.add(array.getString(i));
                                        }
                                    }

                                    listItem.add(subList);

                                    ListItem item = new ListItem();
                                    item.setKey("ANTONYMS");
                                    item.setFirstTime(true);
                                    item.setVals(listItem);
                                    listItems.add(item);
                                }

                                if (detailsInfo[3] != null) {
                                    JSONArray array = new JSONArray(detailsInfo[3]);

                                    for (int i = 0; i < array.length(); i++) {
                                        ListItem item = new ListItem();
                                        JSONArray word = array.getJSONArray(i);
                                        int length = word.length();
                                        List<List<String>> listItem = new ArrayList<>();

                                        for (int j = 1; j < length; j++) {
                                            JSONArray meaning = word.getJSONArray(j);
                                            List<String> subList = new ArrayList<>();

                                            if (meaning.length() > 0) {
                                                subList.add(meaning.getString(0));

                                                for (int k = 1; k < meaning.length(); k++) {
                                                    String inflectedWord = meaning.getString(k);
                                                    if ("".equals(inflectedWord)) {
                                                        subList.add(newText);
                                                    } else {
                                                        subList.add(inflectedWord);
                                                    }
                                                }
                                            }

                                            listItem.add(subList);
                                        }

                                        item.setKey(dictionaryActivity.getForwordMappingValue(word.getInt(0)));
                                        item.setFirstTime(true);
                                        item.setVals(listItem);
                                        listItems.add(item);
                                    }
                                }

                                mAdapter.notifyDataSetChanged();

                                if (dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(newText) == false) {
                                    addToStudyPlanButton.setImageResource(R.drawable.ic_add_fav);
                                } else {
                                    addToStudyPlanButton.setImageResource(R.drawable.ic_remove_fav);
                                }

                                addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.colorPrimary));
                                addToStudyPlanButton.setEnabled(true);
                            }
                        } else {
                            bottomTextView.setText("");
                            topTextView.setText("");
                            bottomTextView.setVisibility(View.GONE);

                            if (showToast) {
                                Toast.makeText(dictionaryActivity, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                }
            }.execute();
        }
    }

    /**
     * Toggles the word's study-plan membership in the current mode. It pushes the trimmed word
     * onto wordStack and records the key as given for undo, then does the lookup, toggle,
     * broadcast and history write in the background, and sets the button icon in onPostExecute.
     */
    public void addRemoveFromStudyPlan(final String key, final boolean showToast) throws Exception {
        boolean hasInput = key != null && key.length() > 0;
        String nText = key;

        if (hasInput) {
            nText = nText.trim();
        }

        if (hasInput) {
            wordStack.push(nText);
        }
        if (hasInput) {
            undoRedoManager.insertWord(key);
        }

        if (isEnglishMode) {
            final String newText = nText;

            new AsyncTask<String, String, String>() {
                private String[] detailsInfo;
                private int img;
                private String buttonText = "";


                @Override
                public String doInBackground(String... val) {
                    try {
                        if (newText != null && newText.length() > 0) {
                            // Every optional extra is turned off because only detailsInfo[0] is
                            // needed, as the key for the study-plan and history calls.
                            detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(newText, false, false, false, false);
                        }

                        if (detailsInfo != null) {
                            // Membership decides the direction: absent means add, with the remove
                            // icon shown next; present means remove, with the add icon shown next.
                            // The broadcast goes out from the background thread right after the
                            // database change.
                            if (dictionaryActivity.getDatabaseAccessor().isInStudyPlan(newText) == false) {
                                dictionaryActivity.getDatabaseAccessor().addToStudyPlan(detailsInfo[0], newText, System.currentTimeMillis());
                               getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                                buttonText = removeFromStudyPlan;
                                img = R.drawable.ic_remove_fav;
                            } else {
                                dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(detailsInfo[0]);
                               getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                                buttonText = addToStudyPlan;
                                img = R.drawable.ic_add_fav;
                            }

                            // A toggle also counts as a lookup and is written to history.
                            dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
                            ((DictionaryActivity) getActivity()).setHistoryChanged(true);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                    return null;
                }


                @Override
                public void onPostExecute(String result) {
                    try {
                        if (detailsInfo != null) {
                            addToStudyPlanButton.setImageResource(img);
                            addToStudyPlanButton.setEnabled(true);
                            addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.colorPrimary));
                        } else {
                            if (showToast) {
                                addToStudyPlanButton.setEnabled(false);
                                addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.enble_color));
                                Toast.makeText(dictionaryActivity, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } else {
            final String newText = nText;
            new AsyncTask<String, String, String>() {
                private String[] detailsInfo;
                private int img;
                private String buttonText = "";

                @Override
                public String doInBackground(String... params) {
                    try {
                        // Same toggle for the other-language tables, keyed by the other-language
                        // entry.
                        detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromOtherWord(newText, false, false);

                        if (detailsInfo != null) {
                            if (dictionaryActivity.getDatabaseAccessor().isInStudyPlanOther(newText) == false) {
                                dictionaryActivity.getDatabaseAccessor().addToStudyPlanOther(detailsInfo[0], newText, System.currentTimeMillis());
                               getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                                buttonText = removeFromStudyPlan;
                                img = R.drawable.ic_remove_fav;
                            } else {
                                dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther(detailsInfo[0]);
                               getTabRootManager().sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                                buttonText = addToStudyPlan;
                                img = R.drawable.ic_add_fav;
                            }
                            dictionaryActivity.getDatabaseAccessor().addToHistoryOther(detailsInfo[0], newText, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
                            ((DictionaryActivity) getActivity()).setHistoryChanged(true);
                        }
                    } catch (Exception e) {
                        LogUtils.log(dictionaryActivity, e);
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String result) {
                    try {
                        if (detailsInfo != null) {
                            addToStudyPlanButton.setImageResource(img);
                            addToStudyPlanButton.setEnabled(true);
                            addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.colorPrimary));
                        } else {
                            if (showToast) {
                                addToStudyPlanButton.setEnabled(false);
                                addToStudyPlanButton.setColorFilter(getActivity().getResources().getColor(R.color.enble_color));
                                Toast.makeText(dictionaryActivity, getString(R.string.message_no_word_found), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        }
    }

    /**
     * Responds to settings changes by key; any other key is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {

            // Turning auto search on or off empties the suggestion list and installs an empty
            // adapter, so old suggestions do not stay visible.
            if ("KEY_AUTO_SEARCH_ON_OFF".equals(key)) {
                isAutoSearchEnable = getSharedPreferences().getBoolean("KEY_AUTO_SEARCH_ON_OFF", true);
                words.clear();
                AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(dictionaryActivity, inputField, android.R.layout.simple_list_item_1, words, false);
                inputField.setAdapter(autoCompleteAdapter);
            } else if ("KEY_BUILT_IN_KEYBOARD_ON_OFF".equals(key)) {
                handleLanguageButtonVisibility();

                // After re-reading the preferences, the built-in keyboard is switched off if its
                // button is hidden or the drawer is closed, and switched on otherwise. The field
                // is cleared in both cases, and nothing happens to the keyboard when the activity
                // reports none available.
                if (!isBuiltinKeyboardButtonVisible || !switchViewAnimator.isOpened()) {
                    if (inputField.getText().length() > 0) {
                        inputField.setText("");
                    }

                    if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
                        isBuiltInKeyboardEnabled = false;
                        customKeyboard.unregisterEditText(inputField);
                        syncKeyboard();
                    }
                } else {
                    if (inputField.getText().length() > 0) {
                        inputField.setText("");
                    }

                    if (dictionaryActivity.isBuiltInKeyboardAvailble()) {
                        isBuiltInKeyboardEnabled = true;
                        customKeyboard.registerEditText(inputField);
                        syncKeyboard();
                    }
                }
            } else if ("KEY_AUTO_DETECT_LANGUAGE_ON_OFF".equals(key)) {
                // Auto-detect changes only take effect from the next mode decision; the keyboard
                // is re-synced at once.
                handleLanguageButtonVisibility();
                syncKeyboard();
            } else if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Re-reads both sizes from the activity and applies them to every view init() sized. The
     * ".bn"/".my" spacing and padding set in init() are not recomputed, and the adapter is
     * notified so list rows can pick up the new sizes.
     */
    private void handleFontSizeChanged() {
        try {
            englishTextSize = dictionaryActivity.getEnglishFontSize();
            otherTextSize = dictionaryActivity.getOtherFontSize();
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
            outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
            topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
            bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
            phoneticsField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }

    /**
     * Entry point for a link tap whose language is already known: it sets the mode and drawer
     * child directly instead of detecting them, raises the flag before setText, and looks the word
     * up with undo recording on.
     */
    public void textLinkClicked(String key, boolean isEnglish) {

        try {
            hideAutoCompletePopUp = true;
            isEnglishMode = isEnglish;
            if (isEnglishMode) {
                switchViewAnimator.setDisplayedChild(0);
                inputField.setText(Utils.initCap(key));
            } else {
                switchViewAnimator.setDisplayedChild(1);
                inputField.setText(key);
            }
            inputField.setSelection(inputField.length());
            process(key, false, true);
        } catch (Exception e) {
            LogUtils.log(dictionaryActivity, e);
        }
    }
}
