/*
 * Shows the "other" study plan as a checkable list and lets the user share or delete the checked
 * entries or open an entry in the search tab. Each row is a six-slot String array held in
 * studyPlanData, which the nested adapter renders and whose slot 5 ("1" or "0") records the check
 * state. Loading and deleting run as AsyncTasks that switch mainViewAnimator to child 0 first and
 * back to child 1 when done. listAndMessageViewAnimator then shows child 1 when there are rows and
 * child 0, the empty-plan message, when there are none. A broadcast only sets a flag, and the
 * reload happens on the next onResume.
 */
package com.velmeren.spiraapps.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.tab.AbstractTabRootManager;
import com.velmeren.spiraapps.tab.AbstractViewController;
import com.velmeren.spiraapps.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Row slots: 0 is the value passed to removeFromStudyPlanOther, 1 is the displayed English word, 2
 * is the formatted translation, 3 is the raw translation used for sharing and searching, 4 is the
 * time text, and 5 is the check flag.
 */
public class StudyPlanOtherViewController extends AbstractViewController {

    /**
     * Defaults to left gravity, but the constructor replaces it with the activity's gravity, and
     * getView applies it only to newly inflated rows.
     */
    public int gravity = Gravity.LEFT;
    /**
     * The list is final and is never replaced, because the adapter reads it directly; updates must
     * clear it and refill it in place, then notify the adapter.
     */
    public final List<String[]> studyPlanData = new ArrayList<>();
    public ViewAnimator mainViewAnimator, listAndMessageViewAnimator;
    public DictionaryActivity dictionaryActivity;
    public StudyPlanListAdapter studyPlanListAdapter;
    public Typeface toTypeface;

    private View v;
    private CheckBox checkBoxAll;
    /**
     * This is set by broadcastMessageReceived and consumed by onResume, so a data change only
     * triggers a reload when the view comes back into focus.
     */
    private boolean isStudyPlanChanged;

    private ListView listView;
    /**
     * This is passed unchanged to getStudyPlanOtherWidthWord to choose the row order of the query.
     */
    private String ordering;

    /**
     * This formatter is shared by all instances, and it formats time values from the database, for
     * example "0" becomes "1970-01-01 00:00" in a UTC zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    public StudyPlanOtherViewController(AbstractTabRootManager tabRootManager, String ordering) {

        super(tabRootManager, R.layout.study_plan_or_history);

        // All of the setup shares one try block, so an exception at any step skips every step
        // after it, including attaching the adapter and the first load.
        try {
            this.ordering = ordering;
            dictionaryActivity = (DictionaryActivity) getActivity();
            studyPlanListAdapter = new StudyPlanListAdapter(getActivity());

            isStudyPlanChanged = false;

            v = getView();

            listView = (ListView) v.findViewById(R.id.list_view);
            mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
            listAndMessageViewAnimator = (ViewAnimator) v.findViewById(R.id.list_and_message_view_flipper);
            ((TextView) v.findViewById(R.id.message_view)).setText(getString(R.string.message_no_data_in_studyplan));
            checkBoxAll = (CheckBox) v.findViewById(R.id.check_box_all);
            v.findViewById(R.id.button_share).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareWordsFromStudyPlan();
                }
            });

            v.findViewById(R.id.button_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedWordsFromStudyPlan();
                }
            });

            // The "all" box rewrites the flag of every row and then refreshes, so visible row
            // checkboxes follow it; a row checkbox changed by hand does not update this box.
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        try {
                            int size = studyPlanData.size();
                            for (int i = 0; i < size; i++) {
                                studyPlanData.get(i)[5] = "1";
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                            return;
                        }
                    } else {
                        int size = studyPlanData.size();
                        for (int i = 0; i < size; i++) {
                            studyPlanData.get(i)[5] = "0";
                        }
                    }
                    studyPlanListAdapter.notifyDataSetChanged();
                }
            });

            // The typeface and gravity are read once here; rows inflated later use these cached
            // values, and recycled rows keep the ones they were inflated with.
            toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
            gravity = ((DictionaryActivity) getActivity()).getGravity();

            // The adapter is attached before the load starts, so the list first renders empty and
            // then fills when onPostExecute notifies it.
            listView.setAdapter(studyPlanListAdapter);

            loadStudyPlanAndDisplay();

            v.findViewById(R.id.container_outer_message_view).setBackgroundResource(R.drawable.shadow_outer_background);
            v.findViewById(R.id.container_inner_message_view).setBackgroundResource(R.drawable.shadow_inner_background);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Utils.hideKeyboard(getActivity());
            if (isStudyPlanChanged) {
                // The flag is cleared before reloading, so one broadcast causes only one reload.
                isStudyPlanChanged = false;
                loadStudyPlanAndDisplay();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Runs the query in doInBackground and swaps the new rows into studyPlanData only in
     * onPostExecute, so the shared list and the adapter change on the UI thread.
     */
    private void loadStudyPlanAndDisplay() {
        new AsyncTask<String, String, String>() {
            private List<String[]> loaded;

            @Override
            protected void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // Loading study plan data
                loaded = loadStudyPlanFromDatabase();
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // Clearing and refilling in place keeps the adapter bound to the same list
                    // object.
                    studyPlanData.clear();
                    studyPlanData.addAll(loaded);
                    studyPlanListAdapter.notifyDataSetChanged();
                    if (studyPlanData.size() > 0) {
                        listAndMessageViewAnimator.setDisplayedChild(1);
                    } else {
                        listAndMessageViewAnimator.setDisplayedChild(0);
                    }
                    mainViewAnimator.setDisplayedChild(1);

                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void broadcastMessageReceived(String key, String message) {
        // Only this key matters here; any other broadcast key is ignored.
        if ("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME".equals(key)) {
            isStudyPlanChanged = true; // reload study plan data on resume
        }
    }

    /**
     * Turns each four-column result row into the six-slot display array; if any row throws, for
     * example a time value that is not a number, the rows built before it are returned and the
     * rest are dropped.
     */
    public List<String[]> loadStudyPlanFromDatabase() {
        List<String[]> loaded = new ArrayList<String[]>();

        try {
            List<String[]> list = dictionaryActivity.getDatabaseAccessor().getStudyPlanOtherWidthWord(ordering);
            for (int i = 0; i < list.size(); i++) {
                String[] item = list.get(i);
                String[] data = new String[6];
                data[0] = item[0];
                data[1] = item[1];
                // Slot 3 is filled before slot 2 because the formatted translation in slot 2 is
                // derived from it.
                data[3] = item[2];
                // Formatting time string
                data[4] = DATE_FORMAT.format(new Date(Long.parseLong(item[3])));
                // Every freshly loaded row starts unchecked, so checks do not survive a reload.
                data[5] = "0"; // initial value is not checked
                data[2] = ((DictionaryActivity) getActivity()).getFormattedString(data[3]);
                loaded.add(data);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return loaded;
    }

    /**
     * Builds one line per checked row as word, a colon and raw translation, and scans from the
     * last row to the first. For example, checked rows ("a","x") at position 0 and ("b","y") at
     * position 1 give "b:y\na:x\n". With nothing checked, an alert is shown instead of the
     * chooser.
     */
    public void shareWordsFromStudyPlan() {

        try {
            List<String> checkedWordsList = new ArrayList<>();
            String shareData = "";
            int size = studyPlanData.size();
            for (int i = size - 1; i >= 0; i--) {
                if ("1".equals(studyPlanData.get(i)[5])) {
                    checkedWordsList.add(studyPlanData.get(i)[0]);
                    shareData = shareData + studyPlanData.get(i)[1] + ":" + studyPlanData.get(i)[3] + "\n";
                }
            }
            // checkedWordsList is used only to test whether anything was checked; its contents are
            // not sent.
            if (checkedWordsList.size() > 0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareData);

                getActivity().startActivity(Intent.createChooser(sendIntent, "Share"));

            } else {
                Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Asks for confirmation first; only the yes button starts the deletion, and the no button's
     * listener does nothing.
     */
    public void deleteSelectedWordsFromStudyPlan() {

        try {
            Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_selected_words_confirm_studyplan), getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteSelectedWordsFromStudyPlanConfirmed();
                        }
                    }, getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }
            );
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Deletes the checked rows from the database in the background, then removes the same row
     * arrays from the list on the UI thread.
     */
    public void deleteSelectedWordsFromStudyPlanConfirmed() {
        new AsyncTask<String, String, String>() {
            private List<String[]> removed = new ArrayList<String[]>();

            @Override
            protected void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    List<String> checkedWordsList = new ArrayList<>();
                    int size = studyPlanData.size();
                    for (int i = size - 1; i >= 0; i--) {
                        if ("1".equals(studyPlanData.get(i)[5])) {
                            checkedWordsList.add(studyPlanData.get(i)[0]);
                            // Keeps the row array itself so that removeAll can match it later;
                            // String[] uses identity equality, so only these exact objects are
                            // removed.
                            removed.add(studyPlanData.get(i));
                        }
                    }
                    // The database is called only when at least one row is checked, so an empty
                    // selection just toggles the animators.
                    if (checkedWordsList.size() > 0) {
                        dictionaryActivity.getDatabaseAccessor().removeFromStudyPlanOther(checkedWordsList);
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // This runs even if the database call threw in doInBackground, because that
                    // exception was caught there and removed was already filled.
                    studyPlanData.removeAll(removed);
                    studyPlanListAdapter.notifyDataSetChanged();
                    if (studyPlanData.size() > 0) {
                        listAndMessageViewAnimator.setDisplayedChild(1);
                    } else {
                        listAndMessageViewAnimator.setDisplayedChild(0);
                    }
                    mainViewAnimator.setDisplayedChild(1);

                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only the two font-factor keys cause a refresh; any other preference change is
            // ignored.
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * A refresh is enough here because getView reapplies the activity's current font sizes to
     * recycled rows as well as new ones.
     */
    private void handleFontSizeChanged() {
        try {
            if (studyPlanListAdapter != null) {
                studyPlanListAdapter.notifyDataSetChanged();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public class StudyPlanListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public StudyPlanListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return studyPlanData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            if (studyPlanData != null && studyPlanData.size() > position) {
                return studyPlanData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so no row can be told apart by its id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Typeface, gravity, line spacing and the holder are set only when a row is inflated;
            // recycled rows keep them and only get their sizes refreshed below.
            if (convertView == null) {
                try {
                    convertView = mInflater.inflate(R.layout.study_plan_or_history_other_list_content, null);

                    holder = new ViewHolder();
                    holder.englishTextView = (TextView) convertView.findViewById(R.id.english_word);
                    holder.transTextView = (TextView) convertView.findViewById(R.id.trans_word);
                    holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
                    holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
                    holder.transTextView.setTypeface(toTypeface);
                    holder.transTextView.setGravity(gravity);
                    holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
                    // Apps whose package name ends in ".bn" get extra line spacing of 0.4 times
                    // the text size, for example a 30px text size adds 12px.
                    if (getActivity().getPackageName().endsWith(".bn")) {
                        holder.transTextView.setLineSpacing(holder.transTextView.getPaint().getTextSize() * 0.4f, 1.0f);
                    }

                    holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
                    // The time is drawn at 70 percent of the English font size, for example 40px
                    // becomes 28px.
                    holder.timeTextView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f
                    );

                    convertView.setTag(holder);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }

            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
                holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
                holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);
            }

            final String[] studyPlan = studyPlanData.get(position);
            holder.englishTextView.setText(studyPlan[1]);
            holder.transTextView.setText(studyPlan[2]);
            holder.timeTextView.setText(studyPlan[4]);

            // The old listener is removed before setChecked, otherwise a recycled view would write
            // this row's state into the array of the row it last showed.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked("1".equals(studyPlan[5]));
            // The new listener writes straight into this row's array, so shareWordsFromStudyPlan
            // and deleteSelectedWordsFromStudyPlanConfirmed see the change without a refresh.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        studyPlan[5] = "1";
                    } else {
                        studyPlan[5] = "0";
                    }
                }
            });

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the raw translation in slot 3 as the search key, then switches to tab
                    // 0.
                    getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", studyPlan[3]);
                    ((DictionaryActivity) getActivity()).setCurrentTab(0);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views in the view's tag so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            TextView englishTextView;
            TextView transTextView;
            CheckBox checkbox;
            TextView timeTextView;
        }
    }
}
