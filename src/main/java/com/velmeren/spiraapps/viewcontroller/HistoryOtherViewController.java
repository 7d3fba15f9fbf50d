/*
 * Shows the stored history rows in a checkable list, lets the user share or delete the checked
 * rows, and starts a search when a row is tapped. The constructor finds the views, wires the
 * buttons and the select-all box, binds the HistoryListAdapter and starts the first load; onResume
 * reloads when the activity reports the history as changed. Loads and deletes run in AsyncTasks
 * that show the first child of mainViewAnimator while working and the second once done. All parts
 * share historyData, whose six-element rows carry at index 5 a selection flag that the checkboxes
 * write and the share and delete paths read.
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

public class HistoryOtherViewController extends AbstractViewController {
    /**
     * Turns the stored epoch-millisecond value into the row's time label; for example 0 ms formats
     * as "1970-01-01 00:00" when the device time zone is UTC.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Rows shown by the list: index 0 is the key passed to deletion, 1 the word, 2 the activity's
     * formatted form of index 3, 3 the text used for searching and sharing, 4 the formatted time,
     * and 5 is "1" when checked and "0" otherwise.
     */
    public final List<String[]>        historyData     = new ArrayList<String[]>();
    /**
     * Overwritten in the constructor with the activity's gravity and applied to the translation
     * text of newly inflated rows.
     */
    public       int                   gravity         = Gravity.LEFT;
    /**
     * mainViewAnimator shows child 0 while a task runs and child 1 afterwards;
     * listAndMessageViewAnimator shows child 1 (the list) when rows exist and child 0 (the no-data
     * message) when there are none.
     */
    public       ViewAnimator          mainViewAnimator,
                                       listAndMessageViewAnimator;
    public       HistoryListAdapter                       historyListAdapter;
    public       Typeface toTypeface;
    /**
     * Passed unchanged to the database query, so it decides the order of rows in the list.
     */
    private      String   ordering;
    private      CheckBox checkBoxAll;
    private      ListView listView;
    public       DictionaryActivity dictionaryActivity;
    private      View     v;

    /**
     * Everything runs inside one try, so an exception in any step prints a stack trace and leaves
     * the later steps, such as binding the adapter and the first load, undone.
     */
    public HistoryOtherViewController(AbstractTabRootManager tabRootManager, String ordering) {
        super(tabRootManager, R.layout.study_plan_or_history);
        try {
            this.ordering = ordering;
            dictionaryActivity = (DictionaryActivity) getActivity();
            historyListAdapter = new HistoryListAdapter(getActivity());
            v = getView();
            listView = (ListView) v.findViewById(R.id.list_view);
            mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
            listAndMessageViewAnimator = (ViewAnimator) v.findViewById(R.id.list_and_message_view_flipper);
            TextView messageView = (TextView) v.findViewById(R.id.message_view);
            messageView.setText(getString(R.string.message_no_data_in_history));
            checkBoxAll = (CheckBox) v.findViewById(R.id.check_box_all);
            View buttonShare = v.findViewById(R.id.button_share);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareWordsFromHistory();
                }
            });
            View buttonDelete = v.findViewById(R.id.button_delete);
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelectedWordsFromHistory();
                }
            });

            // Writes the flag into every row's data rather than into the row checkboxes; the
            // refresh below makes getView re-read index 5 for the visible rows.
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            for (int i = 0, size = historyData.size(); i < size; i++) {
                                (historyData.get(i))[5] = "1";
                            }
                        } catch (Exception e) {
                            // On an error the method returns before the refresh, so rows already
                            // flagged stay flagged, but the visible checkboxes may not show it
                            // until the next redraw.
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        for (int i = 0, size = historyData.size(); i < size; i++) {
                            (historyData.get(i))[5] = "0";
                        }
                    }
                    historyListAdapter.notifyDataSetChanged();
                }
            });
            // Read after the adapter is created but before rows are inflated, so the first rows
            // already use the activity's typeface and gravity.
            toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
            gravity = ((DictionaryActivity) getActivity()).getGravity();
            listView.setAdapter(historyListAdapter);
            loadHistoryAndDisplay();
            v.findViewById(R.id.container_outer_message_view)
                    .setBackgroundResource(R.drawable.shadow_outer_background);
            v.findViewById(R.id.container_inner_message_view)
                    .setBackgroundResource(R.drawable.shadow_inner_background);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Utils.hideKeyboard(getActivity());
            // The flag is cleared before the reload starts, so a later resume with no new change
            // does not reload again.
            if (((DictionaryActivity) getActivity()).isHistoryChanged()) {
                ((DictionaryActivity) getActivity()).setHistoryChanged(false);
                loadHistoryAndDisplay();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The database read runs off the UI thread into a private list; historyData is only replaced
     * in onPostExecute, so the adapter never sees a half-filled list.
     */
    private void loadHistoryAndDisplay() {
        new AsyncTask<String, String, String>() {
            private List<String[]> loaded;
            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String doInBackground(String... params) {
                loaded = loadHistoryFromDatabase();
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                try {
                    // Clearing and refilling keeps the same list object that the adapter reads,
                    // instead of assigning a new one.
                    historyData.clear();
                    historyData.addAll(loaded);
                    historyListAdapter.notifyDataSetChanged();
                    // For example zero loaded rows select child 0 and show the no-data message set
                    // in the constructor, while three rows select child 1, the list.
                    if (historyData.size() > 0) {
                        listAndMessageViewAnimator.setDisplayedChild(1);
                    } else {
                        listAndMessageViewAnimator.setDisplayedChild(0);
                    }
                    mainViewAnimator.setDisplayedChild(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Reshapes each four-value database row into a six-value list row and starts every row
     * unchecked. Because the try wraps the whole loop, a failing row stops the loop, and the rows
     * built before it are still returned.
     */
    public List<String[]> loadHistoryFromDatabase() {
        List<String[]> loaded = new ArrayList<String[]>();
        try {
            List<String[]> list = dictionaryActivity.getDatabaseAccessor().getHistoryOtherWidthWord(ordering);
            for (int i = 0; i < list.size(); i++) {
                final String[] history = list.get(i);
                // Index 2 is filled last because it is derived from index 3, which must already be
                // set.
                final String[] historyItem = new String[6];
                historyItem[0] = history[0];
                historyItem[1] = history[1];
                historyItem[3] = history[2];
                // The fourth database value is parsed as milliseconds; a non-numeric value throws
                // NumberFormatException and ends the loop.
                historyItem[4] = DATE_FORMAT.format(new Date(
                        Long.parseLong(history[3])));
                historyItem[5] = "0";
                historyItem[2] = ((DictionaryActivity) getActivity())
                        .getFormattedString(historyItem[3]);
                loaded.add(historyItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loaded;
    }

    /**
     * Collects checked rows from the last index to the first, so the shared text lists them in
     * reverse order, one "word:value" line each; for example checked rows at indices 0 and 2 put
     * the line for index 2 first. With nothing checked it shows an alert instead of opening the
     * chooser.
     */
    public void shareWordsFromHistory() {
        try {

            // Only its size is used here, to tell whether anything was checked.
            List<String> selectedKeys = new ArrayList<String>();
            StringBuilder selectedWords = new StringBuilder();
            for (int i = historyData.size() - 1; i >= 0; i--) {
                if ("1".equals((historyData.get(i))[5])) {
                    selectedKeys.add((historyData.get(i))[0]);
                    selectedWords.append((historyData.get(i))[1]).append(":").append((historyData.get(i))[3])
                            .append("\n");
                }
            }
            if (selectedKeys.size() > 0) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, selectedWords.toString());
                getActivity().startActivity(
                        Intent.createChooser(sendIntent, "Share"));
            } else {
                Utils.showAlertMessage(getActivity(),
                        getString(R.string.no_words_selected));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only asks for confirmation; the removal runs from the Yes button through
     * deleteSelectedWordsFromHistoryConfirmed, and the No button just closes the dialog.
     */
    public void deleteSelectedWordsFromHistory() {
        try {
            Utils.showAlertMessage(getActivity(),
                    getString(R.string.message_delete_selected_words_confirm_history),
                    getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedWordsFromHistoryConfirmed();
                        }
                    }, getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the checked rows and their keys in the background and removes the keys from the
     * database. In onPostExecute it drops the same row arrays from historyData and picks the list
     * or message view the same way the load does.
     */
    public void deleteSelectedWordsFromHistoryConfirmed() {
        new AsyncTask<String, String, String>() {
            // Holds the very array objects taken from historyData; arrays compare by identity, so
            // removeAll drops exactly these rows even when two rows hold equal text.
            private List<String[]> removed = new ArrayList<String[]>();
            @Override
            public void onPreExecute() {
                try {
                    mainViewAnimator.setDisplayedChild(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String doInBackground(String... params) {
                try {
                    List<String> selectedKeys = new ArrayList<String>();
                    for (int i = historyData.size() - 1; i >= 0; i--) {
                        if ("1".equals((historyData.get(i))[5])) {
                            selectedKeys.add((historyData.get(i))[0]);
                            removed.add(historyData.get(i));
                        }
                    }
                    // Skips the database call when nothing is checked; the list then stays as it
                    // was and the view just returns to child 1.
                    if (selectedKeys.size() > 0) {
                        dictionaryActivity.getDatabaseAccessor()
                                .removeFromHistoryOther(selectedKeys);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(String result) {
                try {
                    historyData.removeAll(removed);
                    historyListAdapter.notifyDataSetChanged();
                    if (historyData.size() > 0) {
                        listAndMessageViewAnimator.setDisplayedChild(1);
                    } else {
                        listAndMessageViewAnimator.setDisplayedChild(0);
                    }
                    mainViewAnimator.setDisplayedChild(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * A font size preference change only needs a refresh, because getView reapplies sizes to
     * reused rows on every bind.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        try {
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key)
                    || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleFontSizeChanged() {
        try {
            if (historyListAdapter != null) {
                historyListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over historyData; it reads the outer list directly, so every change to that list
     * must be followed by notifyDataSetChanged on the UI thread.
     */
    public class HistoryListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public HistoryListAdapter(Context context) {
            // Cache the LayoutInflater to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        // The number of items in the list is the number of history entries.
        public int getCount() {
            return historyData.size();
        }

        /**
         * Returns the history entry at the given position, or null if out of range.
         */
        public Object getItem(int position) {
            // Returns null for a position at or past the end, for example position 5 when there
            // are 5 rows.
            if (historyData != null && historyData.size() > position)
                return historyData.get(position);
            else
                return null;
        }

        /**
         * Every row reports id 0; nothing in this class reads row ids.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Make a view to hold each row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no
            // need
            // to reinflate it. We only inflate a new View when the convertView
            // supplied
            // by ListView is null.
            if (convertView == null) {
                holder = null;
                try {
                    convertView = mInflater.inflate(
                            R.layout.study_plan_or_history_other_list_content, null);

                    holder = new ViewHolder();
                    holder.englishTextView = (TextView) convertView.findViewById(R.id.english_word);
                    holder.transTextView = (TextView) convertView.findViewById(R.id.trans_word);
                    holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
                    holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ((DictionaryActivity) getActivity()).getEnglishFontSize());
                    // Typeface and gravity are set only when a row is inflated, so later changes
                    // to toTypeface or gravity reach only rows inflated afterwards.
                    holder.transTextView.setTypeface(toTypeface);
                    holder.transTextView.setGravity(gravity);
                    holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ((DictionaryActivity) getActivity()).getOtherFontSize());
                    // Adds line spacing of 0.4 times the text size, so 40 px text gets 16 px more
                    // between lines; this applies only when the package name ends in ".bn".
                    if (getActivity().getPackageName().endsWith(".bn")) {
                        holder.transTextView.setLineSpacing(holder.transTextView.getPaint().getTextSize() * 0.4f, 1.0f);
                    }
                    holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
                    // The time label uses 0.7 times the English size, so 30 px gives 21 px.
                    holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);
                    convertView.setTag(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
                // Sizes are reapplied on reuse so that a font preference change also reaches rows
                // inflated before it.
                holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
                holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
                holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);
            }
            // Bind the data efficiently with the holder.
            final String[] history = historyData.get(position);
            holder.englishTextView.setText(history[1]);
            holder.transTextView.setText(history[2]);
            holder.timeTextView.setText(history[4]);
            // Without removing the old listener, setChecked would fire the listener bound to this
            // row's previous data and overwrite that row's flag.
            holder.checkbox.setOnCheckedChangeListener(null); // first nullify
            holder.checkbox.setChecked("1".equals(history[5]));
            // The new listener captures this row's array, so a tap writes the flag straight into
            // historyData for sharing and deletion to read.
            holder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                history[5] = "1";
                            } else {
                                history[5] = "0";
                            }
                        }
                    });

            // A tap sends the index 3 text as a search key through the tab root manager and
            // switches to tab 0.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTabRootManager().sendBroadcastMessage(
                            "BROADCAST_SEARCH_KEY", history[3]);
                    ((DictionaryActivity) getActivity()).setCurrentTab(0);
                }
            });
            return convertView;
        }

        /**
         * Holds the views of one row for fast access.
         */
        class ViewHolder {
            /**
             * Stored as the row's tag when the row is inflated, so reused rows can skip
             * findViewById.
             */
            CheckBox checkbox;
            TextView englishTextView, transTextView, timeTextView;
        }
    }
}
