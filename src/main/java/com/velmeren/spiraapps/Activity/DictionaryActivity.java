/*
 * Main screen of a bilingual dictionary app, whose second language is taken from the last segment
 * of the package name. onCreate reads saved preferences and picks fonts, text handling, gravity
 * and font sizes from that language code, builds the drawer and toolbar, then posts
 * initilizeDatabase. That step builds the DatabaseAccessor and part-of-speech maps off the UI
 * thread, adds one tab container per TITLE_IDS entry and sets isExitingOk. Each tab is driven by a
 * TabRootManager created the first time it is shown. Settings changes and broadcasts are forwarded
 * to these managers. The class also handles text-to-speech setup, runtime permissions, overlay
 * prompts, file and Drive backup and restore, and share or copy actions.
 */
package com.velmeren.spiraapps.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.adapters.ShareCopyAdapter;
import com.velmeren.spiraapps.browser.FileDialog;
import com.velmeren.spiraapps.db.DatabaseAccessor;
import com.velmeren.spiraapps.db.DatabaseHelper;
import com.velmeren.spiraapps.languagehandlers.ArabicFarsiUrduGlyphUtils;
import com.velmeren.spiraapps.languagehandlers.ArabicHandler;
import com.velmeren.spiraapps.languagehandlers.BanglaHandler;
import com.velmeren.spiraapps.languagehandlers.GujratiHandler;
import com.velmeren.spiraapps.languagehandlers.HebrewHandler;
import com.velmeren.spiraapps.languagehandlers.HindiHandler;
import com.velmeren.spiraapps.languagehandlers.MarathiHandler;
import com.velmeren.spiraapps.languagehandlers.StringHandler;
import com.velmeren.spiraapps.languagehandlers.TamilHandler;
import com.velmeren.spiraapps.tab.AbstractTabActivity;
import com.velmeren.spiraapps.tab.AbstractTabRootManager;
import com.velmeren.spiraapps.tab.AbstractViewController;
import com.velmeren.spiraapps.utils.Constants;
import com.velmeren.spiraapps.utils.CopyScannerService;
import com.velmeren.spiraapps.utils.DictionaryApp;
import com.velmeren.spiraapps.utils.FloatingViewAndClipboardService;
import com.velmeren.spiraapps.utils.FontsOverride;
import com.velmeren.spiraapps.utils.LogUtils;
import com.velmeren.spiraapps.utils.Mob;
import com.velmeren.spiraapps.utils.Utils;
import com.velmeren.spiraapps.viewcontroller.McqViewController;
import com.velmeren.spiraapps.viewcontroller.ScoreListViewController;
import com.velmeren.spiraapps.viewcontroller.TabRootManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity registers itself as the preference listener, the TextToSpeech init callback and the
 * drawer's item listener. Its lifetime state is split between onCreate, the database task's
 * onPostExecute (which unlocks finish) and closeAll (which releases the database, preferences
 * listener, speech engine and tab managers).
 */
public class DictionaryActivity extends AbstractTabActivity implements SharedPreferences.OnSharedPreferenceChangeListener, TextToSpeech.OnInitListener, NavigationView.OnNavigationItemSelectedListener {


    /**
     * For providing image of background
     */
    public static final String BACKGROUND_FILE_NAME = "bg.png";

    /**
     * Static, so it is shared by every instance in the process. onCreate sets it to true and
     * closeAll sets it to false, and other code can query it through isDictinaryActivityRunning().
     */
    private static boolean isDictinaryActivityRunning = false;
    public static final String KEY_IN_APP_PURCHASED_ITEM_CHANGED_TIME = "IN_APP_PURCHASED_ITEM_CHANGED_TIME";
    public static final String KEY_FINISH_MAIN_APP = "KEY_FINISH_MAIN_APP";

    /**
     * For providing name to displayed to user for a background
     */
    public static final String[] BACKGROUND_NAMES = {"BG1", "BG2", "BG3", "BG4", "BG5", "BG6", "BG7", "BG8", "BG9", "BG10", "BG11"};

    /**
     * For providing drawable id for each background image
     */
    public static final int[] BACKGROUND_RESOURCES = new int[]{
            R.drawable.background_1,
            R.drawable.background_2,
            R.drawable.background_3,
            R.drawable.background_4,
            R.drawable.background_5,
            R.drawable.background_6,
            R.drawable.background_7,
            R.drawable.background_8,
            R.drawable.background_9,
            R.drawable.background_10,
            R.drawable.background_11
    };

    /**
     * Position in this array is the tab index used throughout the class: 0 home, 1 favorites, 2
     * history, 3 settings, 4 add or edit words. onTabTapped uses the index to pick the title,
     * setCurrentTab checks bounds against its length, and the drawer and menu handlers pass these
     * indices directly.
     */
    public static final int[] TITLE_IDS = new int[]{
            R.string.home,
            R.string.favorites,
            R.string.history,
            R.string.settings,
            R.string.add_or_edit_words};

    /**
     * Request codes for the FileDialog browser. onActivityResult turns a folder result into a
     * backup.txt inside that folder and a file result into a restore.
     */
    private static final int REQUEST_BROWSE_FOLDER = 2120;
    private static final int REQUEST_BROWSE_FILE = 2121;

    /**
     * Filled by onConfigurationChanged, which onCreate also calls once. getMaxDrowdownHeight uses
     * screenHeight.
     */
    private int screenWidth, screenHeight;
    /**
     * Loaded from KEY_MAX_NUM_WORDS_IN_SUGGESTION in onCreate. The setter below changes only this
     * field and does not write the preference.
     */
    private int numberOfWordsInSuggestion;
    private Typeface condensedTypeface;
    private float engFontSize;
    private float otherFontSize;
    private boolean keepScreenOn;
    private int appStartCount;
    private boolean showPhoneticsSymbol;
    private boolean showDef;
    private boolean showAddedWordInWordSuggestion;
    private boolean showBuiltinKeyboardPopup;
    private int selectedKeyboardIndex;
    private boolean enableLinks;
    /**
     * Stays null until the background part of initilizeDatabase or resetDatabase assigns it. If
     * construction throws there, it remains null. closeAll and resetDatabase close it and set it
     * back to null.
     */
    public DatabaseAccessor databaseAccessor;
    public SharedPreferences sharedPreferences;
    /**
     * These four collections are filled together by databaseAccessor.initTypeMapping. If IDSToPS
     * is still empty after startup, onPostExecute calls resetDatabase. resetDatabase clears
     * PS_VALUES and PS_IDS before refilling, but it passes IDSToPS and PSToIDS without clearing
     * them.
     */
    public final SparseArray<String> IDSToPS = new SparseArray<String>();
    public final Map<String, Integer> PSToIDS = new HashMap<String, Integer>();
    public final List<Integer> PS_IDS = new ArrayList<Integer>();
    public final List<String> PS_VALUES = new ArrayList<String>();
    /**
     * Maps a request code to the view controller that started the activity, so onActivityResult
     * can hand the result back. Entries are added and never removed.
     */
    private SparseArray<AbstractViewController> avcs = new SparseArray<AbstractViewController>();
    private boolean isShowAntonyms;
    private boolean isShowExample;
    private boolean isWordAdded;
    /**
     * Stays -1 until the first onTabTapped. While it is -1, finish finds no tab manager and closes
     * the activity directly.
     */
    private int currentSelectedTab = -1;
    private boolean isToLanguageTTSAvailable;
    private boolean isOtherTabInitialized;
    private boolean isFromLanguageTTSAvailable;
    private StringHandler stringHandler;
    private boolean useDefaultFontForOtherLanguage;
    public boolean isOnlineTTSEnabled;
    private boolean isOtherLanguageSupportedByDevice;
    private boolean isCharsetSimilarToEnglish;
    private boolean isBuiltInKeyboardAvailble;
    /**
     * Stays false until the startup database task (or resetDatabase) finishes. While it is false,
     * finish returns at once, so back presses during loading are ignored.
     */
    public boolean isExitingOk;
    public boolean isWordSearched;


    private View tabHeaderContainer;


    private ViewAnimator tabContentConatiner;
    private LinearLayout adContainer;
    private int gravity;
    private LayoutInflater layoutInflater;
    private List<ViewAnimator> tabContents = new ArrayList<ViewAnimator>();
    private Typeface toTypeface;
    private Locale toLocale;
    private Locale fromLocale;
    private View mainView;
    /**
     * Keyed by tab index. A manager is created lazily in showTabContent, so only tabs that have
     * been shown receive preference changes and broadcast messages.
     */
    public SparseArray<AbstractTabRootManager> tabRootManagers = new SparseArray<AbstractTabRootManager>();
    private DrawerLayout drawer = null;
    private boolean isShowingSettings = false;
    private NavigationView navigationView = null;
    private int correnctDrawbleColor;
    private int wrongDrawbleColor;
    private int wrongSignColor;
    private int correnctSignColor;
    private String packageName;
    /**
     * Created only when the CHECK_TTS result passes. Each new pass shuts down the previous engine
     * first, and closeAll shuts it down and clears it.
     */
    private TextToSpeech sTts = null;
    private static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    private static final String KEY_APP_START_COUNTER = "KEY_APP_START_COUNTER";
    private boolean isHistoryChanged;


    public boolean isOCREnabled() {
        return isOCREnabled;
    }

    public boolean isOCREnabled;

    public void setOcrButton(View ocrButton) {
        this.ocrButton = ocrButton;
    }

    private View ocrButton;
    public boolean isFloatingIconEnabled;

    /**
     * Updates only the field and does not write KEY_ENABLE_OCR. showHideOCR(true) still hides the
     * button when OCR is disabled or the recognizer is not operational.
     */
    public void setOCREnabled(boolean OCREnabled) {

        isOCREnabled = OCREnabled;
        showHideOCR(true);
    }

    private int themeStyle=0;

    private String languageCode;


    public int getNumberOfWordsInSuggestion() {
        return numberOfWordsInSuggestion;
    }

    public void setNumberOfWordsInSuggestion(int numberOfWordsInSuggestions) {
        this.numberOfWordsInSuggestion = numberOfWordsInSuggestions;
    }

    private int keyboardHeight;
    private int maximimNumberOfHistoryEntries;

    public ViewAnimator mainViewAnimator;

    /**
     * Chooses a script-specific text handler from the package suffix. For example, ".ur" and ".fa"
     * get ArabicFarsiUrduGlyphUtils and ".ps" reuses ArabicHandler. Any other suffix, such as
     * ".te", returns null. The formatting helpers treat null as "leave the text unchanged".
     */
    private StringHandler getStringHandlerForPacakge(String packageName) {
        StringHandler stringHandler = null;
        if (packageName.endsWith(".ar")) {
            stringHandler = new ArabicHandler();
        } else if (packageName.endsWith(".ps")) {
            stringHandler = new ArabicHandler();
        } else if (packageName.endsWith(".he")) {
            stringHandler = new HebrewHandler();
        } else if (packageName.endsWith(".bn")) {
            stringHandler = new BanglaHandler();
        } else if (packageName.endsWith(".hi")) {
            stringHandler = new HindiHandler();
        } else if (packageName.endsWith(".mr")) {
            stringHandler = new MarathiHandler();
        } else if (packageName.endsWith(".ur")) {
            stringHandler = new ArabicFarsiUrduGlyphUtils();
        } else if (packageName.endsWith(".gu")) {
            stringHandler = new GujratiHandler();
        } else if (packageName.endsWith(".ta")) {
            stringHandler = new TamilHandler();
        } else if (packageName.endsWith(".fa")) {
            stringHandler = new ArabicFarsiUrduGlyphUtils();
        }
        return stringHandler;
    }


    /**
     * Several preference values are read before super.onCreate, and the font override is installed
     * before the layout is inflated further down. The database work is posted to the main view so
     * it runs after the content view is set.
     */
    public void onCreate(Bundle savedInstanceState) {
        // The return value is ignored. The request uses code 100, which matches neither case in
        // onRequestPermissionsResult, so that result only reaches the superclass.
        checkPermissions();

        this.isExitingOk = false;
        isHistoryChanged = false;
        isDictinaryActivityRunning = true;
        isDontPopupKeyboardRequestPending = false;
        isOtherTabInitialized = false;
        isWordSearched = false;
        packageName = getPackageName();
        // Marks the heavy variant whenever the package name contains ".hdictionary." anywhere.
        isHeavyVersion = packageName.contains(".hdictionary.");
        // The language code is the text after the last dot. For example, "a.b.bn" gives "bn", and
        // a name with no dot gives the whole string, because lastIndexOf returns -1 and
        // substring(0) is used.
        languageCode = packageName.substring(packageName.lastIndexOf(".") + 1);

        isOtherLanguageSupportedByDevice = Utils.isLanguageSupportedByDevice(languageCode);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        numberOfWordsInSuggestion = sharedPreferences.getInt("KEY_MAX_NUM_WORDS_IN_SUGGESTION", Constants.MAX_NUM_WORDS_IN_SUGGESTION_DEFAULT);
        keepScreenOn = sharedPreferences.getBoolean("KEY_KEEP_SCREEN_ON", true);
        isFloatingIconEnabled = sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);


        // Counts launches. A stored value of 4 becomes 5 here and is written back asynchronously
        // with apply.
        appStartCount = sharedPreferences.getInt(KEY_APP_START_COUNTER, 0) + 1;
        sharedPreferences.edit().putInt(KEY_APP_START_COUNTER, appStartCount).apply();

        showPhoneticsSymbol = sharedPreferences.getBoolean("KEY_PHONETICS_SYMBOL_ON_OFF", false);
        isShowAntonyms = sharedPreferences.getBoolean("KEY_ANTONYM_ON_OFF", true);
        isShowExample = sharedPreferences.getBoolean("KEY_EXAMPLE_ON_OFF", true);
        showBuiltinKeyboardPopup = sharedPreferences.getBoolean("KEY_SHOW_BUILTIN_KEYBOARD", true);
        selectedKeyboardIndex = sharedPreferences.getInt("KEY_SELECTED_KEYBOARD_INDEX", Constants.DEFAULT_SELECTED_KEYBOARD_INDEX);
        showDef = sharedPreferences.getBoolean("KEY_DEF_ON_OFF", true);
        isWordAdded = sharedPreferences.getBoolean("KEY_IS_WORD_ADDED", false);
        // The default follows whether the user has ever added a word, so suggestions include added
        // words unless the user explicitly turned that off.
        showAddedWordInWordSuggestion = sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", isWordAdded);
        enableLinks = sharedPreferences.getBoolean("KEY_ENABLE_LINKS", true);
        // By default the bundled typeface is skipped when the device already supports the
        // language.
        useDefaultFontForOtherLanguage = sharedPreferences.getBoolean("KEY_USE_DEFAULT_FONT_FOR_OTHER_LANGUAGE", isOtherLanguageSupportedByDevice);
        backgroundType = sharedPreferences.getInt("KEY_BACKGROUND_TYPE", Constants.DEFAULT_BACKGROUND_TYPE);
        backgroundIndex = sharedPreferences.getInt("KEY_BACKGROUND_INDEX_NEW", Constants.DEFAULT_BACKGROUND_INDEX);
        isOCREnabled = sharedPreferences.getBoolean("KEY_ENABLE_OCR", true);
        isOnlineTTSEnabled = sharedPreferences.getBoolean("KEY_ENABLE_ONLINE_TTS", false);
        // Also used as the app-wide font when KEY_APP_FONT is neither the default font nor the
        // Century Gothic constant.
        condensedTypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
        int appFont = sharedPreferences.getInt("KEY_APP_FONT", Constants.FONT_ROBOTO);

        // Replaces the MONOSPACE typeface slot before the layout below is inflated.
        if (appFont == Constants.FONT_DEFAUT) {
            FontsOverride.setDefaultFont(this, "MONOSPACE", Typeface.DEFAULT);
        } else if (appFont == Constants.FONT_CENTURY_GOTHIC) {
            FontsOverride.setDefaultFont(this, "MONOSPACE", Typeface.createFromAsset(getAssets(), "century_gothic.ttf"));
        } else {
            FontsOverride.setDefaultFont(this, "MONOSPACE", condensedTypeface);
        }

        super.onCreate(savedInstanceState);

        // Inflated without a parent. setContentView attaches it later, after the toolbar, drawer
        // and theme are configured.
        mainView = getLayoutInflater().inflate(R.layout.activity_main, null);
        try {
            Toolbar toolbar = mainView.findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            drawer = mainView.findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

                // Hides the soft keyboard as soon as the drawer starts settling, whether it is
                // opening or closing, so the keyboard does not stay over the drawer.
                @Override
                public void onDrawerStateChanged(int newState) {
                    if (newState == DrawerLayout.STATE_SETTLING) {
                        Utils.hideKeyboard(DictionaryActivity.this);
                    }
                }
            };

            toggle.getDrawerArrowDrawable().setColor(Color.WHITE);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            navigationView = mainView.findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // Reads the toolbar's private title view by reflection so a long title scrolls as a
            // marquee (repeated twice). If the field is missing, the exception is caught and the
            // title keeps its normal ellipsizing.
            try {
                Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
                f.setAccessible(true);
                TextView titleTextView = (TextView) f.get(toolbar);
                titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleTextView.setFocusable(true);
                titleTextView.setFocusableInTouchMode(true);
                titleTextView.requestFocus();
                titleTextView.setSingleLine(true);
                titleTextView.setSelected(true);
                titleTextView.setMarqueeRepeatLimit(2);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getThemeResource also fills the right and wrong drawable fields and themeStyle as
            // side effects.
            setTheme(getThemeResource());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(mainView);
        // Called once by hand so screenWidth and screenHeight are valid before any configuration
        // change occurs.
        onConfigurationChanged(getResources().getConfiguration());
        try {

            // Reserves room for four rows of keys. For example, a key height of 50 px gives 200
            // px, which getMaxDrowdownHeight subtracts.
            keyboardHeight = getResources().getDimensionPixelSize(R.dimen.key_height) * 4;
            maximimNumberOfHistoryEntries = sharedPreferences.getInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", Constants.DEFAULT_MAX_NUMBER_OF_HISTORY_ENTRY);

            // The bundled typeface.ttf is loaded only for the listed script suffixes, and only
            // when the default font is not preferred. stringHandler is assigned only in this
            // branch, so with the default font no display or input formatting is applied.
            if (toTypeface == null) {
                if (!useDefaultFontForOtherLanguage) {
                    if (packageName.endsWith(".ar") || packageName.endsWith(".ps") || packageName.endsWith(".fa") || packageName.endsWith(".he") || packageName.endsWith(".bn") || packageName.endsWith(".gu") || packageName.endsWith(".ta") || packageName.endsWith(".te") || packageName.endsWith(".kn") || packageName.endsWith(".ur") || packageName.endsWith(".ka") || packageName.endsWith(".th") || packageName.endsWith(".ne") || packageName.endsWith(".pa") || packageName.endsWith(".km") || packageName.endsWith(".lo") || packageName.endsWith(".my") || packageName.endsWith(".ml") || packageName.endsWith(".hy") || packageName.endsWith(".mr") || packageName.endsWith(".hi")) {

                        toTypeface = Typeface.createFromAsset(getAssets(), "typeface.ttf");
                    } else {
                        toTypeface = Typeface.DEFAULT;
                    }
                    stringHandler = getStringHandlerForPacakge(packageName);
                } else {
                    toTypeface = Typeface.DEFAULT;
                }
            }
            // Right-to-left languages are aligned to the right
            if (packageName.endsWith(".ar") || packageName.endsWith(".ps") || packageName.endsWith(".fa") || packageName.endsWith(".he") || packageName.endsWith(".ur")) {
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            } else {
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            }

            // Both loops stop at the first suffix that matches and only ever set their flag to
            // true. The flags start false, so a package matching no entry keeps false.
            for (int i = 0; i < Constants.ENGLISH_LIKE_CHAR_SET.length; i++) {
                if (packageName.endsWith(Constants.ENGLISH_LIKE_CHAR_SET[i])) {
                    isCharsetSimilarToEnglish = true;
                    break;
                }
            }

            for (int i = 0; i < Constants.BUILT_IN_KEYBOARD.length; i++) {
                if (packageName.endsWith(Constants.BUILT_IN_KEYBOARD[i])) {
                    isBuiltInKeyboardAvailble = true;
                    break;
                }
            }
            // Computed only after packageName is known, because both sizes depend on it and on the
            // saved scale factors.
            initOtherFontSize();
            initEngFontSize();

            mainViewAnimator = findViewById(R.id.main_view_flipper);
            progressMessageView = findViewById(R.id.progress_message_view);
            layoutInflater = LayoutInflater.from(this);
            tabHeaderContainer = findViewById(R.id.tab_header_container);
            tabContentConatiner = findViewById(R.id.tab_content);
            adContainer = findViewById(R.id.linearLayout);

            // Background type 0 uses a built-in drawable by index. Type 1 decodes the user image
            // saved as bg.png next to the databases. Any other type leaves the layout default. An
            // out-of-range index throws here and also skips the keep-screen-on step, since both
            // steps share this try.
            try {
                if (backgroundType == 0) {
                    mainViewAnimator.setBackgroundResource(BACKGROUND_RESOURCES[backgroundIndex]);
                } else if (backgroundType == 1) {
                    File databaseFile = getDatabasePath(BACKGROUND_FILE_NAME);
                    if (databaseFile != null && databaseFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(databaseFile.getAbsolutePath());
                        setMainViewAnimatorBg(bitmap);
                    }
                }

                if (keepScreenOn) {
                    keepScreenOn(keepScreenOn);
                }
            } catch (Exception e) {
                LogUtils.log(this, e);
            }


            // Posting defers the version check and possible import dialog until the content view
            // is attached and the progress view can be shown.
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    initilizeDatabase();
                }
            });

        } catch (Exception e) {
            LogUtils.log(this, e);
        }

    }

    /**
     * Applies backgroundIndex. The colour fields and themeStyle are set on each call, not only on
     * return.
     */
    public int getThemeResource() {
        setColors(backgroundIndex);
        themeStyle = getThemeStyle(backgroundIndex);
        return themeStyle;


    }

    /**
     * Every branch, including the default, assigns the same four drawables, so the chosen value
     * does not change the result.
     */
    public void setColors(int value){
        switch (value){
            case 0:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;
                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            case 1:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;
                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            case 2:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;
                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            case 3:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;
                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            case 4:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;
                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            case 5:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;
                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            case 6:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;
                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            case 7:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;
                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
            default:
                correnctDrawbleColor = R.drawable.right_border;
                wrongDrawbleColor = R.drawable.wrong_border;
                correnctSignColor = R.drawable.ic_true;
                wrongSignColor = R.drawable.ic_false;
                break;
        }
    }

    /**
     * Request codes passed to the Drive connection's resolution flow. When onActivityResult sees
     * RESULT_OK for either code, it retries the matching backup or restore.
     */
    private static final int REQUEST_CODE_RESOLUTION_BACKUP = 2240;
    private static final int REQUEST_CODE_RESOLUTION_RESTORE = 2241;

    private static final String[] GENERAL_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final int REQUEST_ID_GENERAL_PERMISSIONS = 10002;
    public static final int REQUEST_ID_CAMERA_PERMISSIONS = 10003;

    /**
     * Requests any missing storage permission in one batch. Returns true only when both are
     * already granted.
     */
    private boolean checkPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        for (String permission : GENERAL_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }
        if (permissionsNeeded.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 100);
        return false;
    }

    private List<String> getListCameraPermissionsNeeded() {
        List<String> result = new ArrayList<String>();
        if (isPermissionNotGranted(CAMERA_PERMISSION)) {
            result.add(CAMERA_PERMISSION);
        }
        return result;
    }

    /**
     * Any exception from the check counts as "granted", so callers skip the request for that
     * permission.
     */
    private boolean isPermissionNotGranted(String permission) {
        try {
            return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Explains only permissions that are still missing and for which the platform asks for a
     * rationale. Both storage permissions map to the same text, which the contains check keeps
     * from repeating. The break stops after the first explanation is added, so the result holds at
     * most one entry. For example, [WRITE, READ] both needing a rationale gives one storage
     * message.
     */
    private List<String> getPermissionExplanations(List<String> permissions) {
        List<String> explanations = new ArrayList<String>();
        try {
            for (int i = 0; i < permissions.size(); i++) {
                String permission = permissions.get(i);
                if (isExplanationRequired(permission)) {
                    String explanation = null;
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                        explanation = getString(R.string.accessing_storage);
                    }
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        explanation = getString(R.string.accessing_camera);
                    }

                    if (explanation != null && !explanations.contains(explanation)) {
                        explanations.add(explanation);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return explanations;
    }

    /**
     * Returns true only when the permission is missing and the platform says a rationale should be
     * shown. A failure counts as false.
     */
    private boolean isExplanationRequired(String permission) {
        try {
            return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED && ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When the camera is granted, starts OCRDepActivity with ACTION_SEND. Otherwise it requests
     * the permission directly, or after an explanation dialog whose cancel button only dismisses
     * it. onRequestPermissionsResult calls this method again, so a grant leads straight into the
     * OCR screen.
     */
    public void checkAndRequestCameraPermission() {
        try {
            final List<String> listCameraPermissionsNeeded = getListCameraPermissionsNeeded();
            if (!listCameraPermissionsNeeded.isEmpty()) {
                List<String> explanations = getPermissionExplanations(listCameraPermissionsNeeded);
                if (explanations.isEmpty()) {
                    ActivityCompat.requestPermissions(this, listCameraPermissionsNeeded.toArray(new String[listCameraPermissionsNeeded.size()]), REQUEST_ID_CAMERA_PERMISSIONS);
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < explanations.size(); i++) {
                        builder.append(explanations.get(i));
                        builder.append(System.getProperty("line.separator"));
                        builder.append(System.getProperty("line.separator"));
                    }
                    builder.append(getString(R.string.we_never_collect_your_data));
                    Utils.showAlertMessage(this, getString(R.string.permissions), builder.toString(), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(DictionaryActivity.this, listCameraPermissionsNeeded.toArray(new String[listCameraPermissionsNeeded.size()]), REQUEST_ID_CAMERA_PERMISSIONS);
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                Intent intent = new Intent(this, OCRDepActivity.class);
                intent.setAction(Intent.ACTION_SEND);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects missing storage permissions in order, but stops as soon as one needs a rationale.
     * For example, if WRITE is missing and needs a rationale, the list is just [WRITE], and READ
     * is left for a later round.
     */
    private List<String> getListGeneralPermissionsNeeded() {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < GENERAL_PERMISSIONS.length; i++) {
            if (isPermissionNotGranted(GENERAL_PERMISSIONS[i])) {
                result.add(GENERAL_PERMISSIONS[i]);
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, GENERAL_PERMISSIONS[i])) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Loops with onRequestPermissionsResult until nothing is missing, then runs initilizeDatabase.
     * Cancelling the explanation dialog finishes the activity, which passes through the overridden
     * finish.
     */
    public void checkAndRequestGeneralPermissions() {
        try {

            final List<String> listPermissionsNeeded = getListGeneralPermissionsNeeded();
            if (!listPermissionsNeeded.isEmpty()) {
                List<String> explanations = getPermissionExplanations(listPermissionsNeeded);
                if (explanations.isEmpty()) {
                    ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_GENERAL_PERMISSIONS);
                } else {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < explanations.size(); i++) {
                        builder.append(explanations.get(i));
                        builder.append(System.getProperty("line.separator"));
                        builder.append(System.getProperty("line.separator"));
                    }
                    builder.append(getString(R.string.we_never_collect_your_data));
                    Utils.showAlertMessage(this, getString(R.string.permissions), builder.toString(), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(DictionaryActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_GENERAL_PERMISSIONS);
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            } else {
                initilizeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ID_GENERAL_PERMISSIONS:
                checkAndRequestGeneralPermissions();
                break;
            case REQUEST_ID_CAMERA_PERMISSIONS:
                try {
                    checkAndRequestCameraPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    public boolean isOtherLanguageSupportedByDevice() {
        return isOtherLanguageSupportedByDevice;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display display = getWindowManager().getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            } else {
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideOCR() {
        showHideOCR(false);
    }

    public void showOCR() {
        showHideOCR(true);
    }


    /**
     * ocrButton is null until setOcrButton is called. The resulting exception is caught, so calls
     * made before then have no effect.
     */
    public void showHideOCR(boolean isShow) {
        try {
            if (isOCREnabled && Utils.isTextRecognizerOperational(this) && isShow) {
                ocrButton.setVisibility(View.VISIBLE);
            } else {
                ocrButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Space left for a dropdown after the tab header (weighted by 1.75), the ad area and the
     * keyboard. For example, 1920 - (100*1.75 + 150 + 400) = 1195.
     */
    public int getMaxDrowdownHeight() {

        return screenHeight - (int) (tabHeaderContainer.getHeight() * 1.75F + adContainer.getHeight() + keyboardHeight);
    }

    public int getMaximimNumberOfHistoryEntries() {
        return maximimNumberOfHistoryEntries;
    }

    /**
     * Uses commit, so the value is on disk before this method returns.
     */
    public void setMaximimNumberOfHistoryEntries(int maximimNumberOfHistoryEntries) {
        try {
            this.maximimNumberOfHistoryEntries = maximimNumberOfHistoryEntries;
            sharedPreferences.edit().putInt("KEY_MAX_NUMBER_OF_HISTORY_ENTRY", this.maximimNumberOfHistoryEntries).commit();
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    public int getThemeStyle() {
        return themeStyle;
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    /**
     * Persists the index and resets the background type to 0 (built-in) even when setAsBg is
     * false. In that case the visible background changes only at the next onCreate. The theme is
     * not reapplied here.
     */
    public void setBackgroundIndex(int index, boolean setAsBg) {
        try {

            this.backgroundIndex = index;
            sharedPreferences.edit().putInt("KEY_BACKGROUND_INDEX_NEW", index).commit();
            sharedPreferences.edit().putInt("KEY_BACKGROUND_TYPE", 0).commit();

            if (setAsBg) {
                mainViewAnimator.setBackgroundResource(BACKGROUND_RESOURCES[index]);
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Saves the bitmap as bg.png under the database directory, creating the folder if needed, then
     * switches the type to 1 so onCreate reloads it. PNG is lossless, so the quality argument of
     * 100 does not affect the output.
     */
    public void setBackgroundImage(Bitmap bitmap) {
        try {
            File file = getDatabasePath(BACKGROUND_FILE_NAME);
            File folder = file.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            sharedPreferences.edit().putInt("KEY_BACKGROUND_TYPE", 1).commit();
            setMainViewAnimatorBg(bitmap);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Older platforms use the deprecated setter and the density-less BitmapDrawable constructor.
     * Newer ones pass resources so the bitmap is scaled for the screen density.
     */
    private void setMainViewAnimatorBg(Bitmap bitmap) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                mainViewAnimator.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } else {
                mainViewAnimator.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isFromLanguageTTSAvailable() {
        return isFromLanguageTTSAvailable;
    }

    public boolean isToLanguageTTSAvailable() {
        return isToLanguageTTSAvailable;
    }

    public boolean isCharsetSimilarToEnglish() {
        return isCharsetSimilarToEnglish;

    }

    public boolean isUseDefaultFontForOtherLanguage() {
        return useDefaultFontForOtherLanguage;
    }

    /**
     * Routes back presses through the overridden finish, so the drawer and the current tab get a
     * chance to consume them first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        try {

            if (!isExitingOk) {
                return;
            }

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return;
            }
            AbstractTabRootManager abstractTabRootManager = tabRootManagers.get(getCurrentTab());
            if (abstractTabRootManager == null) {
                forceFinish();
            } else if (!abstractTabRootManager.onBackPressed()) {
                Log.e("sfsdfdsfdsf", "finish: " + (!abstractTabRootManager.onBackPressed()));
                forceFinish();
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Releases resources before the real finish. onDestroy calls closeAll again, and that second
     * call finds the fields null and the collections empty.
     */
    public void forceFinish() {
        try {

            closeAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    public int getCurrentTab() {
        return currentSelectedTab;
    }

    /**
     * Out-of-range indices are ignored without any message.
     */
    public void setCurrentTab(int currentTab) {
        if (currentTab >= 0 && currentTab < TITLE_IDS.length) {
            onTabTapped(currentTab);
        }
    }

    public void hideTabWidget() {

        try {
            tabHeaderContainer.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    public void showTabWidget() {
        try {
            tabHeaderContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Resolves through the application context, so the background file and the databases always
     * share one directory.
     */
    @Override
    public File getDatabasePath(String name) {
        return getApplication().getDatabasePath(name);
    }

    public int getMainContainerWidth() {
        return mainViewAnimator.getWidth();
    }

    public int getMainContainerHeight() {
        return mainViewAnimator.getHeight();
    }

    private int backgroundIndex;
    private int backgroundType;

    public TextView progressMessageView;

    /**
     * Before addTabs runs, the container has no children, so only the field and the title change.
     * Once the tabs exist, the child at the index gets its manager created or resumed before it is
     * displayed.
     */
    private void onTabTapped(int index) {
        try {
            if (index < TITLE_IDS.length) {
                currentSelectedTab = index;
                View child = tabContentConatiner.getChildAt(index);
                if (child != null && child instanceof ViewAnimator) {
                    showTabContent(index, (ViewAnimator) child);
                }

                tabContentConatiner.setDisplayedChild(index);
                setTitle(TITLE_IDS[index]);
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }


    /**
     * The first visit creates a TabRootManager for that tab and container. Every visit, the first
     * included, calls onResume so the tab can refresh.
     */
    private void showTabContent(int currentTab, ViewAnimator viewAnimator) {
        try {
            AbstractTabRootManager abstractTabRootManager = tabRootManagers.get(currentTab);
            if (abstractTabRootManager == null) {
                abstractTabRootManager = new TabRootManager(this, layoutInflater, viewAnimator, currentTab);
                tabRootManagers.put(currentTab, abstractTabRootManager);
            }
            abstractTabRootManager.onResume();
        } catch (Exception e) {
            LogUtils.log(this, e);
        }

    }

    /**
     * Adds one full-size ViewAnimator per title, in array order, so child index equals tab index,
     * then opens tab 0. It is called from the startup database task.
     */
    public void addTabs(int[] title) {
        try {
            for (int i = 0; i < title.length; i++) {
                ViewAnimator thisView = new ViewAnimator(this);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabContents.add(thisView);
                tabContentConatiner.addView(thisView, lp);
            }
            if (TITLE_IDS.length > 0) {
                onTabTapped(0);
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }


    /**
     * Synchronized and guarded by null checks, so the calls from forceFinish and onDestroy do not
     * repeat the work. Clearing the screen-on flag runs whenever keepScreenOn is set.
     */
    private synchronized void closeAll() {

        try {
            isDictinaryActivityRunning = false;
            if (databaseAccessor != null) {
                databaseAccessor.closeDB();
                databaseAccessor = null;
            }
            if (sharedPreferences != null) {
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                sharedPreferences = null;
            }
            if (sTts != null) {
                sTts.shutdown();
                sTts = null;
            }
            tabContents.clear();
            for (int i = 0; i < tabRootManagers.size(); i++) {
                AbstractTabRootManager abstractTabRootManager = tabRootManagers.valueAt(i);
                abstractTabRootManager.onDestroy();
            }
            tabRootManagers.clear();

            if (keepScreenOn) {
                keepScreenOn(false);
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    public static boolean isDictinaryActivityRunning() {
        return isDictinaryActivityRunning;
    }


    /**
     * Decides how to treat an existing database file by its version. Version 230 is used as is.
     * Any other version of 17 or more (below or above 230) asks whether to import user data.
     * Versions below 17 are deleted first. For example, version 100 shows the dialog, and "no"
     * deletes the file before building a fresh one.
     */
    public void initilizeDatabase() {

        try {
            DictionaryApp dictionaryApp = (DictionaryApp) getApplication();
            dictionaryApp.managePreviousDatabaseFile();
            final int existingDatabaseFileVersion = DatabaseHelper.getExistingDatabaseFileVersion(this);
            if (existingDatabaseFileVersion == 230) {
                initilizeDatabase(existingDatabaseFileVersion, false);
            } else if (existingDatabaseFileVersion >= 17) {
                Utils.showAlertMessage(this, getString(R.string.do_you_want_to_import_user_data_new), getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initilizeDatabase(existingDatabaseFileVersion, true);
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper.deleteDatabaseFile(DictionaryActivity.this, existingDatabaseFileVersion);
                        initilizeDatabase(existingDatabaseFileVersion, false);
                    }
                });
            } else {
                DatabaseHelper.deleteDatabaseFile(DictionaryActivity.this, existingDatabaseFileVersion);
                initilizeDatabase(existingDatabaseFileVersion, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute shows the progress message except for version 230. The background step prepares
     * the database, optionally exports the old user data to a text backup before preparing again,
     * then builds the accessor and part-of-speech maps. Exceptions are logged, which can leave
     * databaseAccessor null.
     */
    public void initilizeDatabase(final int existingDatabaseFileVersion, final boolean importUserData) {
        new AsyncTask<String, String, String>() {


            @Override
            public void onPreExecute() {
                try {
                    if (existingDatabaseFileVersion != 230) {
                        progressMessageView.setVisibility(View.VISIBLE);
                    } else {
                        progressMessageView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }
            }

            @Override
            public String doInBackground(String... arg0) {

                DictionaryApp dictionaryApp = (DictionaryApp) getApplication();
                dictionaryApp.setOnSdCard(false);
                DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                try {
                    if (importUserData) {
                        DatabaseHelper.backupInFile(DictionaryActivity.this, existingDatabaseFileVersion);
                    }

                    DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    databaseAccessor.createTablesAndPorcess();
                    databaseAccessor.initTypeMapping(IDSToPS, PSToIDS, PS_VALUES, PS_IDS);
                    if (importUserData) {
                        // Re-imports the user's words and then the backup.txt written by
                        // backupInFile. It runs only after the new tables and mappings exist.
                        databaseAccessor.loadWordFromFile(DictionaryActivity.this);
                        databaseAccessor.restoreFile(DictionaryActivity.this, getDatabasePath("backup.txt"));
                    }
                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                try {
                    // Child 1 of the main animator holds the tabs. Child 0 is the loading screen
                    // shown by the backup, restore and reset tasks.
                    mainViewAnimator.setDisplayedChild(1);

                    addTabs(TITLE_IDS);
                    // Popup id 5 is written only by the positive button of the initial message.
                    // Until the user confirms it, the id is set to 4 and the message is shown
                    // again on every launch.
                    if (sharedPreferences.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", Constants.DEFAULT_LAST_SHOWN_POPUP_MESSAGE_ID) != 5) {

                        sharedPreferences.edit().putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 4).commit();
                        showInitialMessage(false);
                    }
                    showSharedText(getIntent());
                    Utils.createShortCut(DictionaryActivity.this, DictionaryActivity.class);
                    showOverlayPermissionPopupIfRequired();
                    if (getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true)) {
                        Utils.showNotification(DictionaryActivity.this);
                    } else {
                        Utils.cancelNotification(DictionaryActivity.this);
                    }

                    // Keeps the copy scanner service in step with its preference. It starts the
                    // service only if it is not running and stops it only if it is. Here the
                    // preference defaults to off.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        if (getSharedPreferences().getBoolean("COPY_SCANNER_ON_OFF", false)) {
                            if (!Utils.isServiceRunning(DictionaryActivity.this, CopyScannerService.class)) {
                                startService(new Intent(DictionaryActivity.this, CopyScannerService.class));
                            }
                        } else {
                            if (Utils.isServiceRunning(DictionaryActivity.this, CopyScannerService.class)) {
                                stopService(new Intent(DictionaryActivity.this, CopyScannerService.class));
                            }
                        }
                    }
                    try {
                        // The automatic check runs with isTTSRequested false, so a failed check
                        // does not open the install screen or the offline alert.
                        isTTSRequested = false;
                        Intent checkIntent = new Intent();
                        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                        startActivityForResult(checkIntent, CHECK_TTS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    if (!(e instanceof ActivityNotFoundException)) {
                        LogUtils.log(DictionaryActivity.this, e);
                    }
                }
                // Set even when the task failed, so the user can always leave. An empty
                // part-of-speech map is taken as a broken database and triggers a full reset.
                isExitingOk = true;
                if (IDSToPS.size() == 0) {
                    resetDatabase();
                }


            }
        }.execute();
    }

    private static final int CHECK_TTS = 2125;

    /**
     * Cancels a word-of-the-day notification whose id came with the intent. A non-send intent only
     * asks the tabs to resync the keyboard, posted so it runs after pending layout. A send intent
     * with text switches to the home tab and broadcasts the text as a search.
     */
    public void showSharedText(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            int word_of_the_day_notification_id = intent.getIntExtra("KEY_WORD_OF_THE_DAY_NOTIFICATION_ID", -1);

            if (word_of_the_day_notification_id != -1) {
                NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancel(word_of_the_day_notification_id);
            }
            if (!Intent.ACTION_SEND.equals(action)) {
                mainView.post(new Runnable() {
                    @Override
                    public void run() {
                        sendBroadcastMessage("SYNC_KEYBOARD", null);
                    }
                });
                return;
            }

            if (extras.containsKey(Intent.EXTRA_TEXT)) {
                String shareTextData = extras.getString(Intent.EXTRA_TEXT);
                if (getCurrentTab() != 0) {
                    setCurrentTab(0);
                }
                sendBroadcastMessage("BROADCAST_SEARCH_KEY", shareTextData);
                return;
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryActivity.this.isFloatingIconEnabled = DictionaryActivity.this.sharedPreferences.getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS);
                    DictionaryActivity.this.isOnlineTTSEnabled = DictionaryActivity.this.sharedPreferences.getBoolean("KEY_ENABLE_ONLINE_TTS", false);
                    initEngFontSize();
                    initOtherFontSize();

                    for (int i = 0; i < tabRootManagers.size(); i++) {
                        AbstractTabRootManager abstractTabRootManager = tabRootManagers.valueAt(i);
                        abstractTabRootManager.onSharedPreferenceChanged(DictionaryActivity.this.sharedPreferences, key);
                    }
                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }
            }
        });

    }

    @Override
    public void sendBroadcastMessage(String key, String value) {
        try {
            for (int i = 0; i < tabRootManagers.size(); i++) {
                AbstractTabRootManager abstractTabRootManager = tabRootManagers.valueAt(i);
                abstractTabRootManager.broadcastMessageReceived(key, value);
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showSharedText(intent);
    }

    public void openTTSSettings() {

        try {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    /**
     * Confirming the alert starts a user-requested engine check, which may open the speech data
     * installer.
     */
    public void showCheckTTSEngineAlert() {
        Utils.showAlertMessage(this, getString(R.string.message_install_tts_engine), getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkTTSEngine();
            }
        });
    }

    /**
     * Allows installTTSData to prompt only when the user asked for speech. It is set true by
     * checkTTSEngine and false by the automatic startup check.
     */
    public boolean isTTSRequested;

    /**
     * An ActivityNotFoundException means no engine handles the check, and the user sees a "not
     * supported" alert instead of a log entry.
     */
    public void checkTTSEngine() {
        try {
            isTTSRequested = true;
            Intent checkIntent = new Intent();
            checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkIntent, CHECK_TTS);
        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                Utils.showAlertMessage(this, null, getString(R.string.pronounce_not_supported));
            } else {
                LogUtils.log(this, e);
            }
        }
    }

    /**
     * English words use fromLocale and other words use toLocale, both chosen in onInit. If the
     * stream volume is under half, it is raised to half. For example, max 15 and current 5 gives
     * 15/2 = 7 in integer division. QUEUE_FLUSH interrupts any speech in progress. A result of
     * "not supported" is ignored without any message.
     */
    public void speak(String textToBeSpoken, boolean isEnglishWord) {
        try {
            TextToSpeech textToSpeech = getTextToSpeech();
            Locale locale = isEnglishWord ? fromLocale : toLocale;
            if (textToSpeech == null || locale == null) {
                showCheckTTSEngineAlert();
                return;
            }
            int result = textToSpeech.isLanguageAvailable(locale);
            if (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                textToSpeech.setLanguage(locale);
                AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currVolume < maxVolume / 2) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
                }
                textToSpeech.speak(textToBeSpoken, TextToSpeech.QUEUE_FLUSH, null);
            } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                showCheckTTSEngineAlert();
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }

    }

    private void openWirelessSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }


    public TextToSpeech getTextToSpeech() {
        return sTts;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {
                Locale defaultLocale = Locale.getDefault();
                boolean installEnglishTTSData = false;
                boolean installOtherTTSData = false;
                boolean searchOtherTTS = true;
                boolean searchEnglishTTS = true;
                Locale locales[] = Locale.getAvailableLocales();
                String otherLangCode = languageCode;
                if ("ne".equals(languageCode)) {
                    otherLangCode = "hi";
                }
                for (int i = 0; i < locales.length; i++) {
                    if (otherLangCode.equalsIgnoreCase(locales[i].getLanguage()) && searchOtherTTS) {
                        int result = sTts.isLanguageAvailable(locales[i]);
                        if (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {

                            toLocale = locales[i];
                            if (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE && defaultLocale.equals(locales[i]))
                                searchOtherTTS = false;
                        } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                            installOtherTTSData = true;

                        }
                    }
                    if ("en".equalsIgnoreCase(locales[i].getLanguage()) && searchEnglishTTS) {
                        try {
                            int result = sTts.isLanguageAvailable(locales[i]);
                            if (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {

                                fromLocale = locales[i];
                                if (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE && defaultLocale.equals(locales[i]))
                                    searchEnglishTTS = false;
                            } else if (result == TextToSpeech.LANG_MISSING_DATA) {
                                installEnglishTTSData = true;

                            }
                        } catch (Exception e) {
                        }


                    }
                }
                if (installEnglishTTSData || installOtherTTSData) {
                    installTTSData();
                }
                isToLanguageTTSAvailable = (installOtherTTSData || toLocale != null);
                isFromLanguageTTSAvailable = (installEnglishTTSData || fromLocale != null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            installTTSData();
        }
    }

    /**
     * Does nothing unless the user asked for speech. Online, it opens the platform's speech data
     * installer. Offline, it offers the wireless settings.
     */
    public void installTTSData() {
        try {
            if (!isTTSRequested) {
                return;
            }
            if (Utils.isDeviceOnline(this)) {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installIntent);
            } else {
                showOfflineAlert();
            }
        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, AbstractViewController abstractViewController) {
        avcs.put(requestCode, abstractViewController);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHECK_TTS) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                try {
                    if (sTts != null) {
                        sTts.shutdown();
                    }
                    sTts = new TextToSpeech(this, this);
                } catch (Exception e) {
                    LogUtils.log(this, e);
                    return;
                }
            } else {
                installTTSData();
            }
        }
        if (requestCode == REQUEST_BROWSE_FOLDER) {
            if (resultCode == RESULT_OK) {
                File backupFile = new File(data.getStringExtra("RESULT_PATH"), "backup.txt");
                backupFile(backupFile);
            }
        } else if (requestCode == REQUEST_BROWSE_FILE) {
            if (resultCode == RESULT_OK) {
                File restorefile = new File(data.getStringExtra("RESULT_PATH"));
                restore(restorefile);
            }
        } else if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {

            // Waits 500 ms after returning from the overlay settings before checking the
            // permission again. If it is still needed, OK asks again and the settings button
            // reopens the initial message in settings mode. If it was granted, one particular
            // manufacturer also gets the copy-to-search popup.
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Utils.shouldStartOverlayPermissionActivity(DictionaryActivity.this)) {
                            String message = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                message = getString(R.string.request_draw_on_other_app_oreo);
                            } else {
                                message = getString(R.string.request_draw_on_other_app);
                            }
                            Utils.showAlertMessage(DictionaryActivity.this, message, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showOverlayPermissionPopupIfRequired();
                                }
                            }, getString(R.string.settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showInitialMessage(true);
                                }
                            });

                        } else {
                            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                                showPopupCopyToSearchAndFloatingIcon();
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }, 500);
        } else if (requestCode == REQUEST_CODE_RESOLUTION_BACKUP) {
            if (resultCode == RESULT_OK) {
                connectToGoogleDrive(true);
            }
        } else if (requestCode == REQUEST_CODE_RESOLUTION_RESTORE) {
            if (resultCode == RESULT_OK) {
                restoreFromGoogleDrive();
            }
        } else {
            AbstractViewController abstractViewController = avcs.get(requestCode);
            if (abstractViewController != null) {
                abstractViewController.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Opens the overlay permission screen only after the initial message has been confirmed (id
     * 5), the floating icon is enabled and the platform requires the permission. The return value
     * tells saveInitaiSettings whether this prompt took over.
     */
    public boolean showOverlayPermissionPopupIfRequired() {
        boolean showedOverlayPermissionPopup = false;
        try {
            if (sharedPreferences.getInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", Constants.DEFAULT_LAST_SHOWN_POPUP_MESSAGE_ID) == 5 && Utils.isFloatingIconEnabled(getSharedPreferences())) {
                if (Utils.shouldStartOverlayPermissionActivity(this)) {
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                    showedOverlayPermissionPopup = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showedOverlayPermissionPopup;
    }

    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2254;

    /**
     * Writes the three choices with apply and lets Utils set up the clipboard and notification
     * features. It schedules word of the day if chosen. When no overlay prompt was opened,
     * platforms up to P with the copy scanner on (defaulting to on here) may show the manufacturer
     * popup.
     */
    public void saveInitaiSettings(boolean isShowIconOnNotificationBar, boolean wordOfTheDay, boolean copyToSearch, boolean isSettings) {
        try {
            getSharedPreferences().edit().putBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", isShowIconOnNotificationBar)
                    .putBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", copyToSearch)
                    .putBoolean("KEY_SHOW_WORD_OF_THE_DAY", wordOfTheDay)
                    .apply();
            Utils.manageClipboardAndNotificationbar(this);
            if (wordOfTheDay) {
                Utils.scheduleWordOfTheDay(this, getSharedPreferences());
            }
            if (!showOverlayPermissionPopupIfRequired()) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && getSharedPreferences().getBoolean("COPY_SCANNER_ON_OFF", true)) {
                    if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                        showPopupCopyToSearchAndFloatingIcon();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * Changes only the field. keepScreenOn(boolean) below is what adds or clears the window flag.
     */
    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    /**
     * Adding the flag is guarded by try. Clearing it is not, so a failure there reaches the
     * caller.
     */
    public void keepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The positive button closes the dialog and opens this app's system details screen. The
     * negative button only closes the dialog.
     */
    public void showPopupCopyToSearchAndFloatingIcon() {
        try {
            View view = Utils.getView(this, R.layout.layout_popup_settings);
            final Dialog transparentDialog = Utils.getTransparentDialog(this, view);
            Button buttonPositive = view.findViewById(R.id.button_positive);
            Button buttonNegative = view.findViewById(R.id.button_negative);
            buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        transparentDialog.dismiss();
                        openAppDetailsSettings();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            buttonNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        transparentDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            transparentDialog.show();
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));

        }
    }

    public void openAppDetailsSettings() {
        try {
            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Typeface getToTypeface() {
        return toTypeface;
    }

    public Typeface getCondensedTypeface() {
        return condensedTypeface;
    }

    public float getEnglishFontSize() {
        return engFontSize;
    }

    public float getOtherFontSize() {
        return otherFontSize;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * These three helpers pass text through the script handler chosen in onCreate. With no
     * handler, the text comes back unchanged.
     */
    public String getFormattedString(String text) {
        if (stringHandler != null) {
            text = stringHandler.formatToDisplay(text);
        }
        return text;
    }

    public String formatInput(String text) {
        if (stringHandler != null) {
            text = stringHandler.formatInput(text);
        }
        return text;
    }

    public String reversreInput(String text) {
        if (stringHandler != null) {
            text = stringHandler.reversreInput(text);
        }

        return text;
    }


    /**
     * Starts from text_size_2, uses larger dimensions for a few scripts, then applies the saved
     * factor under KEY_FONT_FACTOR_BENGALI for every language. For example, 24 px × 1.5 = 36 px.
     */
    public void initOtherFontSize() {
        try {
            otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
            if (packageName.endsWith(".bn")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_4);
            } else if (packageName.endsWith(".ur")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_4);
            } else if (packageName.endsWith(".hi")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ar")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            } else if (packageName.endsWith(".ps")) {
                otherFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
            }
            otherFontSize = otherFontSize * (getSharedPreferences().getFloat("KEY_FONT_FACTOR_BENGALI", Constants.DEFAULT_FONT_FACTOR_OTHER));
        } catch (Exception e) {
            LogUtils.log(this, e);
        }

    }

    /**
     * English text uses text_size_2 times its own saved factor. onSharedPreferenceChanged reruns
     * this so a size change applies at once.
     */
    public void initEngFontSize() {
        try {
            engFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_2) * (getSharedPreferences().getFloat("KEY_FONT_FACTOR_ENGLISH", Constants.DEFAULT_FONT_FACTOR_ENGLISH));

        } catch (Exception e) {
            LogUtils.log(this, e);
        }
    }

    public DatabaseAccessor getDatabaseAccessor() {
        return databaseAccessor;
    }

    /**
     * The dialog's checkboxes start from the saved values, and the copy-to-search row shows only
     * when its default is on. Confirming always records popup id 5 before any follow-up question.
     * The follow-up warns, on API levels above P, when copy-to-search is off, or, above N_MR1,
     * when both it and the notification icon are off. The settings screen (isSettings) skips both
     * warnings.
     */
    public void showInitialMessage(final boolean isSettings) {

        try {

            View view = Utils.getView(this, R.layout.layout_info_message);
            final Dialog transparentDialog = Utils.getTransparentDialog(this, view);
            Button buttonPositive = view.findViewById(R.id.button_positive);


            final CheckBox checkBoxNotificationBar = view.findViewById(R.id.check_box_show_icon_on_notification_bar);
            final CheckBox checkBoxShowIconOnOtherApps = view.findViewById(R.id.check_box_show_icon_on_other_apps);
            TextView textViewCopyToSearch = view.findViewById(R.id.text_view_show_icon_on_other_apps);
            final CheckBox checkBoxWordOfTheDay = view.findViewById(R.id.check_box_notify_word_of_the_day);
            checkBoxShowIconOnOtherApps.setVisibility(Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS ? View.VISIBLE : View.GONE);
            textViewCopyToSearch.setVisibility(Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS ? View.VISIBLE : View.GONE);
            checkBoxNotificationBar.setVisibility(View.VISIBLE);
            checkBoxNotificationBar.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_NOTIFICATION_BAR_ON_OFF", true));
            checkBoxShowIconOnOtherApps.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_ICON_ON_OTHER_APPS", Constants.DEFAULT_SHOW_ICON_ON_OTHER_APPS));
            checkBoxWordOfTheDay.setChecked(getSharedPreferences().getBoolean("KEY_SHOW_WORD_OF_THE_DAY", true));

            buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        transparentDialog.dismiss();
                        sharedPreferences.edit().putInt("KEY_LAST_SHOWN_POPUP_MESSAGE_ID", 5).commit();
                        final boolean checked = checkBoxNotificationBar.isChecked();
                        final boolean isWordOfDayChecked = checkBoxWordOfTheDay.isChecked();
                        final boolean isCopyToSearchChecked = checkBoxShowIconOnOtherApps.isChecked();
                        if (!isCopyToSearchChecked && Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !isSettings) {
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.copy_to_search_will_not_work_10), getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        // Choosing "yes" accepts the reduced feature: the copy
                                        // scanner is turned off and the unchecked choice is saved.
                                        // Choosing "no" saves copy-to-search as on instead.
                                        getSharedPreferences().edit().putBoolean("COPY_SCANNER_ON_OFF", false).commit();
                                        saveInitaiSettings(checked, isWordOfDayChecked, isCopyToSearchChecked, isSettings);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        saveInitaiSettings(checked, isWordOfDayChecked, true, isSettings);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else if (!checked && !isCopyToSearchChecked && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && !isSettings) {
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.copy_to_search_will_not_work), getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        getSharedPreferences().edit().putBoolean("COPY_SCANNER_ON_OFF", false).commit();
                                        saveInitaiSettings(checked, isWordOfDayChecked, isCopyToSearchChecked, isSettings);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                        // Choosing "no" here keeps copy-to-search working by
                                        // forcing the notification icon on.
                                        saveInitaiSettings(true, isWordOfDayChecked, isCopyToSearchChecked, isSettings);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            saveInitaiSettings(checked, isWordOfDayChecked, isCopyToSearchChecked, isSettings);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            transparentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessage(String title, String message) {

        Utils.showAlertMessage(this, title, message);

    }

    public List<Integer> getAllPS_IDS() {
        return PS_IDS;
    }

    public List<String> getAllPS_VALUES() {
        return PS_VALUES;
    }

    /**
     * Returns null for an id that is not in the map.
     */
    public String getForwordMappingValue(int pSId) {
        return IDSToPS.get(pSId);
    }

    /**
     * Unboxes the map value, so a name missing from PSToIDS throws a NullPointerException.
     */
    public int getReverseMappingValue(String pSValue) {
        return PSToIDS.get(pSValue);
    }

    public boolean isHistoryChanged() {
        return isHistoryChanged;
    }

    public void setHistoryChanged(boolean isHistoryChanged) {
        this.isHistoryChanged = isHistoryChanged;
    }

    public boolean isEnableLinks() {
        return enableLinks;
    }

    public void setEnableLinks(boolean enableLinks) {
        this.enableLinks = enableLinks;
    }

    /**
     * Releases everything through forceFinish, then starts the package's launch intent with
     * CLEAR_TOP. If no launch intent exists, the resulting exception is logged.
     */
    public void restartApp() {
        try {
            forceFinish();
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.log(this, e);
        }

    }

    /**
     * Shows the loading child with no message, closes and deletes the database, and rebuilds the
     * tables and mappings off the UI thread. It then marks history as changed and broadcasts a
     * study-plan update. Whether or not the rebuild succeeded, the post step returns to the tabs
     * and unlocks finish.
     */
    public void resetDatabase() {
        new AsyncTask<String, String, String>() {

            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                    progressMessageView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }

            }

            @Override
            public String doInBackground(String... params) {
                try {

                    if (databaseAccessor != null) {
                        databaseAccessor.closeDB();
                        databaseAccessor = null;
                    }
                    DatabaseHelper.deleteDatabaseFile(DictionaryActivity.this);
                    DatabaseHelper.manageDatabase(DictionaryActivity.this, false);
                    databaseAccessor = new DatabaseAccessor(DictionaryActivity.this);
                    databaseAccessor.createTablesAndPorcess();
                    PS_VALUES.clear();
                    PS_IDS.clear();
                    databaseAccessor.initTypeMapping(IDSToPS, PSToIDS, PS_VALUES, PS_IDS);
                    setHistoryChanged(true);

                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                try {
                    mainViewAnimator.setDisplayedChild(1);
                    sendBroadcastMessage("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME", null);
                    isExitingOk = true;
                } catch (Exception e) {
                    LogUtils.log(DictionaryActivity.this, e);
                }

            }
        }.execute();
    }


    public boolean isBuiltInKeyboardAvailble() {
        return isBuiltInKeyboardAvailble;
    }

    public boolean isHeavyVersion() {
        return isHeavyVersion;
    }

    private boolean isHeavyVersion;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            super.onCreateOptionsMenu(menu);
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            switch (item.getItemId()) {
                case R.id.mi_history:
                    onTabTapped(2);
                    navigationView.getMenu().findItem(R.id.nav_history).setChecked(true);

                    return true;
                case R.id.mi_favorites:
                    onTabTapped(1);
                    navigationView.getMenu().findItem(R.id.nav_favorite).setChecked(true);
                    return true;
                case R.id.mi_settings:
                    onTabTapped(3);
                    navigationView.getMenu().findItem(R.id.nav_settings).setChecked(true);

                    return true;
                case R.id.mi_home:
                    onTabTapped(0);
                    navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);

                    return true;
                case R.id.mi_test:
                    showTestTypes();
                    return true;
                case R.id.mi_scores: {
                    AbstractTabRootManager abstractTabRootManager = tabRootManagers.get(getCurrentTab());
                    abstractTabRootManager.pushViewController(new ScoreListViewController(abstractTabRootManager));
                    return true;
                }
                case R.id.mi_backup_file:
                    browseFolderToBackup();
                    return true;
                case R.id.mi_restore_file:
                    browseFileToRestore();
                    return true;
                case R.id.mi_backup_online:
                    connectToGoogleDrive(true);
                    return true;
                case R.id.mi_restore_online:
                    restoreFromGoogleDrive();
                    return true;
                case R.id.mi_more:
                    if (Mob.isOnline(this) == false) {
                        Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Mob.acc_link)));
                    } catch (ActivityNotFoundException anf) {
                        Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }

                    return true;
                case R.id.mi_share: {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/*");
                    share.putExtra(Intent.EXTRA_TEXT, "Perfect your english using DIctionary Application " +
                            "  . So Download now" +
                            "  https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(share, "Share App"));
                    return true;
                }
                case R.id.mi_privacy:
                    if (Mob.isOnline(this) == false) {
                        Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    }
                    startActivity(new Intent(this, PrivacyPolicyActivity.class));

                    return true;
                case R.id.mi_rate:
                    if (Mob.isOnline(this)) {
                        Uri uri;
                        try {
                            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));

                        } catch (android.content.ActivityNotFoundException anfe) {
                            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet Available", Toast.LENGTH_SHORT).show();
                    }
                    return true;

                default:
                    return false;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lists ten test types. Each pair of neighbouring ids shares a word source, given by which /
     * 2, and the direction comes from the fixed id set. For example, id 7 gives wordsTypes[3], the
     * study-plan other-language words, and is in {0,3,5,7,9}, so it is English to other. Id 4
     * gives history English words and is not in the set.
     */
    private void showTestTypes() {
        final String[] testTypes = new String[10];
        for (int i = 0; i < testTypes.length; i++) {
            testTypes[i] = Utils.convertScoreTypeIdToDesc(this, i);
        }
        new AlertDialog.Builder(this).setItems(testTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int[] wordsTypes = {McqViewController.TYPE_ALL_WORDS, McqViewController.TYPE_STUDYPLAN_EN_WORDS, McqViewController.TYPE_HISTORY_EN_WORDS,
                        McqViewController.TYPE_STUDYPLAN_OTHER_WORDS, McqViewController.TYPE_HISTORY_OTHER_WORDS};
                Bundle bundle = new Bundle();
                bundle.putInt(McqViewController.KEY_TEST_TYPE_ID, which);
                bundle.putInt(McqViewController.KEY_WORDS_TYPE, wordsTypes[which / 2]);
                bundle.putBoolean(McqViewController.KEY_IS_EN_TO_OTHER, Arrays.asList(0, 3, 5, 7, 9).contains(which));
                AbstractTabRootManager abstractTabRootManager = tabRootManagers.get(getCurrentTab());
                abstractTabRootManager.pushViewController(new McqViewController(abstractTabRootManager, bundle));
            }
        }).show();
    }

    public boolean isShowingSettings() {
        return isShowingSettings;
    }

    public void setShowingSettings(boolean isShowingSettings) {
        this.isShowingSettings = isShowingSettings;
    }

    /**
     * Any exception is printed and swallowed, although the signature declares throws.
     */
    public void shareText(String text) throws Exception {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LAST_COPY_TIME is committed synchronously before the clip is set, so any code reading it
     * when the clipboard changes already sees the new time.
     */
    public void copyText(String text) throws Exception {
        sharedPreferences.edit().putLong("LAST_COPY_TIME", System.currentTimeMillis()).commit();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * In this switch, items 0 to 2 share "word:translation", the translation or the word, and
     * items 3 to 5 copy the same three texts. Choice mode NONE keeps the list from showing a
     * selected item.
     */
    public void showShareOrCopyOption(final String englishWord, final String foriegnText) {
        AlertDialog dialogue = new AlertDialog.Builder(DictionaryActivity.this)
                .setAdapter(new ShareCopyAdapter(DictionaryActivity.this, englishWord, foriegnText), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {

                            case 0: {
                                try {
                                    String text = englishWord + ":" + foriegnText;
                                    shareText(text);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                            case 1: {
                                try {
                                    shareText(foriegnText);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                            case 2: {
                                try {
                                    shareText(englishWord);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                            case 3: {
                                try {
                                    String text = englishWord + ":" + foriegnText;
                                    copyText(text);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                            case 4: {
                                try {
                                    copyText(foriegnText);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                            case 5: {
                                try {
                                    copyText(englishWord);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }

                    }

                }).create();

        dialogue.getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        dialogue.show();
    }

    public boolean isOtherTabInitialized() {
        return isOtherTabInitialized;
    }


    public void setOtherTabInitialized(boolean isOtherTabInitialized) {
        this.isOtherTabInitialized = isOtherTabInitialized;
    }


    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Looks for "<code>.htm" in the faq asset folder. For example, "bn" needs faq/bn.htm. Any
     * failure counts as not available.
     */
    public boolean isFAQAvailable() {
        try {
            AssetManager assetManager = getAssets();
            String[] files = assetManager.list("faq");
            List<String> fileList = Arrays.asList(files);
            return fileList.contains(languageCode + ".htm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * "Yes" opens the wireless settings and "no" only closes the alert.
     */
    public void showOfflineAlert() {
        Utils.showAlertMessage(this, getString(R.string.go_online_request), getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    public int getAppStartCount() {
        return appStartCount;
    }


    public boolean isOnlineTTSEnabled() {
        return isOnlineTTSEnabled;
    }

    public boolean isShowAntonyms() {
        return isShowAntonyms;
    }

    public void setShowAntonyms(boolean isShowAntonyms) {
        this.isShowAntonyms = isShowAntonyms;
    }

    public boolean isShowExample() {
        return isShowExample;
    }

    public void setShowExample(boolean isShowExample) {
        this.isShowExample = isShowExample;
    }

    public boolean isShowDef() {
        return false;
    }

    public void setShowDef(boolean showDef) {
        this.showDef = showDef;
    }

    public boolean isWordAdded() {
        return isWordAdded;
    }

    /**
     * After saving the flag, the suggestion setting is re-read with the new flag as its default.
     * Unless the user set that option explicitly, it now follows whether words were added.
     */
    public void setWordAdded(boolean isWordAdded) {
        try {
            this.isWordAdded = isWordAdded;
            sharedPreferences.edit().putBoolean("KEY_IS_WORD_ADDED", isWordAdded).commit();
            showAddedWordInWordSuggestion = sharedPreferences.getBoolean("KEY_SHOW_ADDED_WORDS_IN_SUGGESTION", isWordAdded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowAddedWordInWordSuggestion() {
        return showAddedWordInWordSuggestion;
    }

    public void setShowAddedWordInWordSuggestion(boolean showAddedWordInWordSuggestion) {
        this.showAddedWordInWordSuggestion = showAddedWordInWordSuggestion;
    }

    public boolean isShowPhoneticsSymbol() {
        return showPhoneticsSymbol;
    }

    public void setShowPhoneticsSymbol(boolean showPhoneticsSymbol) {
        this.showPhoneticsSymbol = showPhoneticsSymbol;
    }

    public int getWrongDrawbleColor() {
        return wrongDrawbleColor;
    }

    public int getCorrenctDrawbleColor() {
        return correnctDrawbleColor;
    }

    public int getWrongSignColor() {
        return wrongSignColor;
    }

    public int getCorrenctSignColor() {
        return correnctSignColor;
    }

    public boolean isShowBuiltinKeyboardPopup() {
        return showBuiltinKeyboardPopup;
    }

    /**
     * Both keyboard setters persist with commit in addition to updating the field.
     */
    public void setShowBuiltinKeyboardPopup(boolean showBuiltinKeyboardPopup) {
        try {
            this.showBuiltinKeyboardPopup = showBuiltinKeyboardPopup;
            sharedPreferences.edit().putBoolean("KEY_SHOW_BUILTIN_KEYBOARD", showBuiltinKeyboardPopup).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSelectedKeyboardIndex() {
        return selectedKeyboardIndex;
    }

    public void setSelectedKeyboardIndex(int selectedKeyboardIndex) {
        try {
            this.selectedKeyboardIndex = selectedKeyboardIndex;
            sharedPreferences.edit().putInt("KEY_SELECTED_KEYBOARD_INDEX", selectedKeyboardIndex).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts the browser at external storage in folder mode (1). onActivityResult writes
     * backup.txt into the chosen folder.
     */
    private void browseFolderToBackup() {
        try {
            // Create a new Intent for the file Browser Activity
            Intent intent = new Intent(getBaseContext(), FileDialog.class);

            // Set the initial directory to be the sdcard
            intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());

            // Filter by File/Directory or Both
            intent.putExtra("FILE_SELECTION_MODE", 1);

            // Starts the FileBrowser and waits to hear its result.
            startActivityForResult(intent, REQUEST_BROWSE_FOLDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same browser in file mode (0). The chosen path is passed straight to restore(File).
     */
    private void browseFileToRestore() {
        try {
            // Create a new Intent for the file Browser Activity
            Intent intent = new Intent(getBaseContext(), FileDialog.class);

            // Set the initial directory to be the sdcard
            intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());

            // Filter by File/Directory or Both
            intent.putExtra("FILE_SELECTION_MODE", 0);

            // Starts the FileBrowser and waits to hear its result.
            startActivityForResult(intent, REQUEST_BROWSE_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading child while the accessor writes the backup off the UI thread. The
     * exception flag decides between a "not a valid file" alert and one showing the saved path.
     */
    private void backupFile(final File file) {
        try {

            new AsyncTask<String, String, String>() {
                private boolean exception;

                @Override
                public void onPreExecute() {
                    try {
                        mainViewAnimator.setDisplayedChild(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public String doInBackground(String... arg0) {

                    try {
                        getDatabaseAccessor().backupFile(file);
                        exception = false;
                    } catch (Exception e) {
                        exception = true;
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                public void onPostExecute(String result) {

                    try {
                        mainViewAnimator.setDisplayedChild(1);
                        if (exception) {
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
                        } else {
                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.back_up_file_name) + "\n\n" + file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Restores from a local file with the same loading and result flow as the backup. Any
     * exception, such as one from a wrong file format, shows the "not a valid file" alert.
     */
    private void restore(final File file) {
        new AsyncTask<String, String, String>() {
            private boolean exception;

            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String doInBackground(String... arg0) {

                try {
                    getDatabaseAccessor().restoreFile(DictionaryActivity.this, file);
                    exception = false;
                } catch (Exception e) {
                    exception = true;
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(String result) {

                try {
                    mainViewAnimator.setDisplayedChild(1);
                    if (exception) {
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.not_a_valid_file));
                    } else {
                        Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.restored));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.execute();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {

            int id = item.getItemId();

            if (id == R.id.nav_home) {
                onTabTapped(0);
            } else if (id == R.id.nav_favorite) {
                onTabTapped(1);

            } else if (id == R.id.nav_history) {
                onTabTapped(2);
            } else if (id == R.id.nav_settings) {
                onTabTapped(3);
            } else if (id == R.id.nav_add_or_edit_words) {
                onTabTapped(4);
            }

            drawer.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return true;
    }

    /**
     * The backup title comes from the package name. For example, "a.b.bn" gives
     * "dictionary_backup_a_b_bn.zip". Every file with that title is deleted without waiting for
     * the result, then new contents are filled with the accessor's backup bytes and saved as a
     * starred file in the root folder. If reading the query result throws, the method returns
     * before uploading.
     */
    public void deletePreviousFileAndUploadNewFile() {
        try {
            final String title = String.format(Locale.ENGLISH, "dictionary_backup_%s.zip", getPackageName().replace(".", "_"));
            Drive.DriveApi.query(mGoogleApiClient, new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, title)).build()).setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                    try {
                        if (metadataBufferResult != null && metadataBufferResult.getStatus().isSuccess() && metadataBufferResult.getMetadataBuffer().getCount() > 0) {
                            try {
                                MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
                                if (metadataBuffer != null) {
                                    for (Metadata metadata : metadataBuffer) {
                                        if (metadata != null && metadata.isDataValid()) {
                                            DriveFile driveFile = metadata.getDriveId().asDriveFile();
                                            driveFile.delete(mGoogleApiClient);
                                        }
                                    }
                                }
                                if (metadataBuffer != null) {
                                    metadataBuffer.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        return;
                    }

                    Drive.DriveApi.newDriveContents(mGoogleApiClient)
                            .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                                @Override
                                public void onResult(DriveApi.DriveContentsResult result) {
                                    if (!result.getStatus().isSuccess()) {
                                        return;
                                    }
                                    try {
                                        result.getDriveContents().getOutputStream().write(getDatabaseAccessor().getBackupBytes());
                                        MetadataChangeSet metadata = new MetadataChangeSet.Builder()
                                                .setTitle(title)
                                                .setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip"))
                                                .setStarred(true)
                                                .build();


                                        Drive.DriveApi.getRootFolder(mGoogleApiClient)
                                                .createFile(mGoogleApiClient, metadata, result.getDriveContents())
                                                .setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
                                                    @Override
                                                    public void onResult(DriveFolder.DriveFileResult result) {
                                                        if (result.getStatus().isSuccess()) {

                                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.backed_up));
                                                        } else {
                                                            Utils.showAlertMessage(DictionaryActivity.this, getString(R.string.something_went_wrong));
                                                        }

                                                    }
                                                });
                                    } catch (Exception e) {

                                    }

                                }
                            });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaced by a new client on every backup or restore request. Its onConnected callback
     * decides which of the two runs.
     */
    public GoogleApiClient mGoogleApiClient;

    private void restoreFromGoogleDrive() {
        connectToGoogleDrive(false);
    }

    /**
     * Builds a Drive client with file scope and connects. A failure that has a resolution starts
     * it under a backup or restore request code, and onActivityResult retries on RESULT_OK. A
     * failure without one shows the platform error dialog.
     */
    private void connectToGoogleDrive(final boolean backup) {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            if (backup) {
                                deletePreviousFileAndUploadNewFile();
                            } else {
                                restoreFromGoogleDriveIfExist();
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            try {
                                if (!result.hasResolution()) {
                                    GoogleApiAvailability.getInstance().getErrorDialog(DictionaryActivity.this, result.getErrorCode(), 0).show();
                                } else {
                                    try {
                                        result.startResolutionForResult(DictionaryActivity.this, backup ? REQUEST_CODE_RESOLUTION_BACKUP : REQUEST_CODE_RESOLUTION_RESTORE);
                                    } catch (Exception e) {

                                    }

                                }
                            } catch (Exception e) {

                            }
                        }
                    })
                    .build();
            mGoogleApiClient.connect();
        } catch (Exception e) {

        }
    }

    /**
     * Searches by the same title used for backup. An empty result shows "backup not found". A
     * match is read fully in 8 KB chunks into a byte array, which restore(byte[]) then applies.
     */
    public void restoreFromGoogleDriveIfExist() {
        try {
            Drive.DriveApi.query(mGoogleApiClient, new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, String.format(Locale.ENGLISH, "dictionary_backup_%s.zip", getPackageName().replace(".", "_")))).build())
                    .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                        @Override
                        public void onResult(DriveApi.MetadataBufferResult metadataBufferResult) {
                            if (metadataBufferResult != null && metadataBufferResult.getStatus().isSuccess()) {
                                try {
                                    if (metadataBufferResult.getMetadataBuffer().getCount() > 0) {
                                        try {
                                            MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
                                            if (metadataBuffer != null) {
                                                for (Metadata metadata : metadataBuffer) {
                                                    if (metadata != null && metadata.isDataValid()) {
                                                        DriveFile file = metadata.getDriveId().asDriveFile();
                                                        file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null)
                                                                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                                                                    @Override
                                                                    public void onResult(DriveApi.DriveContentsResult result) {
                                                                        if (!result.getStatus().isSuccess()) {
                                                                            Log.i("DREG", "Error opening file");
                                                                            return;
                                                                        }
                                                                        try {
                                                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                                            byte[] temp = new byte[8192];
                                                                            int len;
                                                                            InputStream in = result.getDriveContents().getInputStream();
                                                                            while ((len = in.read(temp)) > 0) {
                                                                                baos.write(temp, 0, len);
                                                                            }
                                                                            in.close();
                                                                            byte[] data = baos.toByteArray();
                                                                            baos.close();
                                                                            restore(data);
                                                                        } catch (FileNotFoundException e) {
                                                                            e.printStackTrace();
                                                                        } catch (IOException e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                    }
                                                                });
                                                        // Only the first valid backup file is restored
                                                        break;
                                                    }
                                                }
                                            }
                                            if (metadataBuffer != null) {
                                                metadataBuffer.release();

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {

                                        Utils.showAlertMessage(DictionaryActivity.this, null, getString(R.string.online_backup_file_not_found));
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same loading and alert flow as the file restore. The accessor is given the raw bytes
     * downloaded from Drive.
     */
    public void restore(final byte[] data) {
        new AsyncTask<String, String, String>() {
            private boolean exception;

            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String doInBackground(String... arg0) {

                try {
                    Log.i("DREG", "data.length=" + data.length);
                    getDatabaseAccessor().restore(DictionaryActivity.this, data);
                    exception = false;
                } catch (Exception e) {
                    exception = true;
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(String result) {

                try {
                    mainViewAnimator.setDisplayedChild(1);
                    if (exception) {
                        Utils.showAlertMessage(DictionaryActivity.this, null, getString(R.string.not_a_valid_file));
                    } else {
                        Utils.showAlertMessage(DictionaryActivity.this, null, getString(R.string.restored));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.execute();
    }


    @Override
    public void onPause() {
        try {
            if (isFloatingIconEnabled && !Utils.shouldStartOverlayPermissionActivity(this)) {
                if (!Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                    startService(new Intent(this, FloatingViewAndClipboardService.class));
                }
            }
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        try {
            if (isFloatingIconEnabled && !Utils.shouldStartOverlayPermissionActivity(this)) {
                if (Utils.isServiceRunning(this, FloatingViewAndClipboardService.class)) {
                    stopService(new Intent(this, FloatingViewAndClipboardService.class));
                }
            }
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag before switching to home so the home tab can see that the keyboard should not
     * pop up. The tab reads the flag through its getter and clears it with
     * celarDontPopupKeyboardRequest.
     */
    public void showHome() {
        try {
            isDontPopupKeyboardRequestPending = true;
            onTabTapped(0);
            navigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a background index to a theme style. Indices 8 to 10 and any other value fall to the
     * default of 4.
     */
    public static int getThemeStyle(int index) {

        switch (index) {
            case 0:
                return 1;
            case 1:
                return 4;
            case 2:
                return 4;
            case 3:
                return 7;
            case 4:
                return 8;
            case 5:
                return 0;
            case 6:
                return 7;
            case 7:
                return 4;
            default:
                return 4;
        }

    }

    private boolean isDontPopupKeyboardRequestPending;

    public boolean isDontPopupKeyboardRequestPending() {
        return isDontPopupKeyboardRequestPending;
    }

    public void celarDontPopupKeyboardRequest() {
        isDontPopupKeyboardRequestPending = false;
    }

}
