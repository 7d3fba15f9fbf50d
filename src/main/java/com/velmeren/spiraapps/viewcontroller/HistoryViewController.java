/*
 * Shows a list of stored history rows read through the activity's database accessor and lets the
 * user check rows, then share or delete them. loadHistoryFromDatabase turns each raw row into a
 * six-slot String array kept in historyData, which the inner adapter draws; slot 5 holds the
 * "1"/"0" check flag that the header checkbox, row checkboxes, share and delete all read or write.
 * Loading and deleting run as AsyncTasks that show mainViewAnimator child 0 while working and
 * child 1 afterwards, and pick listAndMessageViewAnimator child 0 (empty message) or 1 (list).
 * Tapping a row broadcasts its word and switches to tab 0.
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

public class HistoryViewController extends AbstractViewController {
	/**
	 * Row layout: [0] key passed to removeFromHistory, [1] word shown and broadcast on tap, [2]
	 * formatted form of [3], [3] raw text from the query, [4] formatted time, [5] check flag "1"
	 * or "0". The list is cleared, refilled or trimmed only in onPostExecute, on the main thread.
	 */
	public final List<String[]> historyData = new ArrayList<String[]>();
	public HistoryListAdapter historyListAdapter;
	private ListView listView;
	private CheckBox checkBoxAll;
	public ViewAnimator mainViewAnimator;
	public ViewAnimator listAndMessageViewAnimator;

	/**
	 * dictionaryActivity must be assigned before loadHistoryAndDisplay runs, because the
	 * background load reads it. Field initializers such as gravity = Gravity.LEFT run before this
	 * body, so the value taken from the activity below replaces them.
	 */
	public HistoryViewController(AbstractTabRootManager tabRootManager, String ordering) {
		super(tabRootManager, R.layout.study_plan_or_history);

        try {
            this.ordering = ordering;
            dictionaryActivity = (DictionaryActivity) getActivity();
            historyListAdapter = new HistoryListAdapter(getActivity());
            v = this.getView();
            listView = (ListView) v.findViewById(R.id.list_view);
            this.mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
            this.listAndMessageViewAnimator = (ViewAnimator) v.findViewById(R.id.list_and_message_view_flipper);
            TextView messageTextView = (TextView) v.findViewById(R.id.message_view);
            messageTextView.setText(this.getString(R.string.message_no_data_in_history));

            checkBoxAll = (CheckBox) v.findViewById(R.id.check_box_all);

            v.findViewById(R.id.button_share).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							shareWordsFromHistory();
						}
					});

            v.findViewById(R.id.button_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							deleteSelectedWordsFromHistory();
						}
					});

            // Writes the same flag into every row, then redraws; getView detaches each row
            // listener before calling setChecked, so the redraw does not fire row listeners again.
            checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(
                        CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            int count = historyData.size();
                            for (int i = 0; i < count; i++) {
                                (historyData.get(i))[5] = "1";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        int count = historyData.size();
                        for (int i = 0; i < count; i++) {
                            (historyData.get(i))[5] = "0";
                        }
                    }

                    historyListAdapter.notifyDataSetChanged();
                }
            });


            // Cached here because getView applies them to each newly inflated row.
            this.toTypeface = ((DictionaryActivity) this.getActivity()).getToTypeface();
            this.gravity = ((DictionaryActivity) this.getActivity()).getGravity();

            listView.setAdapter(historyListAdapter);
            loadHistoryAndDisplay();

            v.findViewById(R.id.container_outer_message_view).setBackgroundResource(R.drawable.shadow_outer_background);
            v.findViewById(R.id.container_inner_message_view).setBackgroundResource(R.drawable.shadow_inner_background);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    public void onResume() {
        super.onResume();

        try {
            Utils.hideKeyboard(this.getActivity());

            // The flag is cleared before reloading, so a single change from elsewhere causes
            // exactly one reload here.
            if (((DictionaryActivity) this.getActivity()).isHistoryChanged()) {
                ((DictionaryActivity) this.getActivity()).setHistoryChanged(false);
                loadHistoryAndDisplay();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The query runs off the main thread; its result is held in the task's loaded field and copied
	 * into historyData only in onPostExecute, on the main thread where notifyDataSetChanged has to
	 * run.
	 */
	private void loadHistoryAndDisplay() {
		new AsyncTask<String, String, String>() {
			private List<String[]> loaded;
			@Override
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				// loadHistoryFromDatabase never returns null; on failure it returns the rows
				// converted so far, so addAll below is safe from a null list.
				loaded = loadHistoryFromDatabase();
                return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					historyData.clear();
					historyData.addAll(loaded);
					historyListAdapter.notifyDataSetChanged();

					// An empty result shows the no-data message child instead of the list.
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
	 * Each query row {key, word, text, millis} becomes {key, word, formatted text, text, time
	 * string, "0"}. Slot 2 is set last because it is derived from slot 3. A row whose fourth
	 * column does not parse as a long throws, stopping the loop, and the rows converted before it
	 * are still returned.
	 */
	public List<String[]> loadHistoryFromDatabase() {
		List<String[]> loaded = new ArrayList<String[]>();
		try {
			List<String[]> historyWidthWord = dictionaryActivity.getDatabaseAccessor().getHistoryWidthWord(ordering);
            String[] history;
            String[] historyItem;
			for (int i = 0; i < historyWidthWord.size(); i++) {
                history = historyWidthWord.get(i);
                historyItem = new String[6];
                historyItem[0] = history[0];
                historyItem[1] = history[1];
                historyItem[3] = history[2];
                // The fourth column is read as milliseconds since the epoch and printed with
                // DATE_FORMAT.
                historyItem[4] = DATE_FORMAT.format(new Date(Long.parseLong(history[3])));
                historyItem[5] = "0";
                historyItem[2] = ((DictionaryActivity) this.getActivity())
                        .getFormattedString(historyItem[3]);

                loaded.add(historyItem);
            }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return loaded;
	}

	/**
	 * Builds one "word:text" line per checked row. The loop runs from last to first, so with rows
	 * 0 = ("a","x") and 1 = ("b","y") both checked the text is "b:y\na:x\n". selectedWordList only
	 * serves to count the selection.
	 */
	public void shareWordsFromHistory() {
		try {
			List<String> selectedWordList = new ArrayList<String>();
			String textToShare = "";
            String[] history;
			for (int i = historyData.size() - 1; i >= 0; i--) {
                history = historyData.get(i);

				if ("1".equals(history[5])) {
					selectedWordList.add(history[0]);
					textToShare += (history[1] + ":" + history[3] + "\n");
				}
			}

			// With nothing checked no share chooser opens; the user gets an alert instead.
			if (selectedWordList.size() > 0) {
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);

				getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));

			}
			else {
				Utils.showAlertMessage(getActivity(), this.getString(R.string.no_words_selected));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the yes button leads to deletion; the no handler does nothing, so checked flags and the
	 * list stay as they were.
	 */
	public void deleteSelectedWordsFromHistory() {
		try {
			Utils.showAlertMessage(getActivity(), this.getString(R.string.message_delete_selected_words_confirm_history), this.getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					deleteSelectedWordsFromHistoryConfirmed();
				}
			}, this.getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					/* User clicked Cancel */
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The background step collects the keys and the row arrays of all checked rows and calls
	 * removeFromHistory only when at least one row is checked; the UI step then drops those same
	 * arrays from historyData.
	 */
	public void deleteSelectedWordsFromHistoryConfirmed() {
		new AsyncTask<String, String, String>() {
			private List<String[]> removed = new ArrayList<String[]>();
			@Override
			protected void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				try {
                    List<String> wordsToRemove = new ArrayList<String>();
                    // Reads the flags off the main thread; rows are gathered from last to first,
                    // the same order shareWordsFromHistory uses.
                    for (int i = historyData.size() - 1; i >= 0; i--) {
                        if ("1".equals((historyData.get(i))[5])) {
                            wordsToRemove.add((historyData.get(i))[0]);
                            removed.add(historyData.get(i));
                        }
                    }

                    if (wordsToRemove.size() > 0) {
                        dictionaryActivity.getDatabaseAccessor().removeFromHistory(wordsToRemove);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}

                return null;
			}

			@Override
			protected void onPostExecute(String result) {
				//Done loading
				try {
					// Arrays compare by identity, so removeAll drops exactly the row objects
					// collected above, even if two rows hold the same text.
					historyData.removeAll(removed);
					historyListAdapter.notifyDataSetChanged();

					if (historyData.size() > 0) {
						listAndMessageViewAnimator.setDisplayedChild(1);
					}
					else {
                        listAndMessageViewAnimator.setDisplayedChild(0);
                    }

					mainViewAnimator.setDisplayedChild(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	public class HistoryListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public HistoryListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return historyData.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end give null instead of throwing.
			if (historyData == null || historyData.size() <= position) {
                return null;
            }
			return historyData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rows are inflated once and their views are cached in a ViewHolder kept as the view's
		 * tag. Typeface and gravity are applied only when a row is inflated, but text sizes are
		 * applied again on every reuse, so a font-size change followed by notifyDataSetChanged
		 * also resizes recycled rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

            if (convertView == null) {
                try {
                    convertView = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);
                    holder = new ViewHolder();
                    holder.englishTextView = (TextView) convertView.findViewById(R.id.english_word);
                    holder.transTextView = (TextView) convertView.findViewById(R.id.trans_word);
                    holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);
                    holder.englishTextView
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    ((DictionaryActivity) getActivity())
                                            .getEnglishFontSize());

                    holder.transTextView.setTypeface(toTypeface);
                    holder.transTextView.setGravity(gravity);

                    holder.transTextView
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    ((DictionaryActivity) getActivity())
                                            .getOtherFontSize());

                    // Builds whose package name ends in ".bn" get extra line spacing of 0.4 times
                    // the text size; at 40 px that adds 16 px per line.
                    if (getActivity().getPackageName().endsWith(".bn")) {
                        holder.transTextView.setLineSpacing(holder.transTextView.getPaint().getTextSize() * 0.4f, 1f);
                    }

                    holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
                    // The time is drawn at 70% of the English font size, so 30 px becomes 21 px.
                    holder.timeTextView
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    ((DictionaryActivity) getActivity())
                                            .getEnglishFontSize() * .7f);

                    convertView.setTag(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled view may have been inflated under older font settings, so its sizes
				// are refreshed here.
				holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
				holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
				holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * .7f);
			}

            final String[] history = historyData.get(position);

            holder.englishTextView.setText(history[1]);
            holder.transTextView.setText(history[2]);
            holder.timeTextView.setText(history[4]);

            // A recycled checkbox still carries the listener for the row it showed before;
            // removing it first keeps setChecked from writing this row's state into that old row's
            // array.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked("1".equals(history[5]));

            // The listener captures this row's array, so a toggle changes slot 5 of the row on
            // screen, the same flag share and delete read.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(
                        CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            history[5] = "1";
                        } else {
                            history[5] = "0";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sends the row's word to the search tab through the tab root manager's broadcast,
            // then switches to tab 0.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", history[1]);
                    ((DictionaryActivity) getActivity()).setCurrentTab(0);
                }
            });

			return convertView;
		}
		
		/**
		 * Holds a row's child views so a recycled row skips the findViewById lookups.
		 */
		class ViewHolder {
			TextView englishTextView;
            TextView transTextView;
            TextView timeTextView;
			CheckBox checkbox;
		}
	}

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        try {
            // Only the two font-factor keys cause a redraw; every other preference change is
            // ignored here.
            if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
                handleFontSizeChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleFontSizeChanged() {
        try {
            // The constructor swallows its exceptions, so the adapter can still be null if setup
            // failed before it was built.
            if (historyListAdapter != null) {
                historyListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public DictionaryActivity dictionaryActivity;
	/**
	 * Minute precision, using the default locale and time zone; it is static, so every instance
	 * shares it.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private View v;
	/**
	 * Default row gravity; the constructor replaces it with the activity's value.
	 */
	public int gravity = Gravity.LEFT;
	public Typeface toTypeface;
	/**
	 * Passed unchanged to getHistoryWidthWord to choose the query order.
	 */
	private String ordering;
}
