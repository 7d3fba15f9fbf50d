/*
 * Shows the user's study plan as a checkable word list, loading rows from the activity's database
 * accessor on a background task and switching between a loading view, an empty-list message and
 * the list through two view animators. Each row is a six-slot String array kept in studyPlanData,
 * which the adapter, the select-all checkbox, share and delete all use; slot 5 holds the "1"/"0"
 * selection flag those actions read. A broadcast with the update-time key marks the data stale so
 * that the next onResume reloads it, and font preference changes only redraw rows so getView
 * reapplies text sizes.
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
import java.util.Locale;

/**
 * StudyPlanViewController.java
 * 
 * Implementation of the view controll for study plan
 * 
 */
public class StudyPlanViewController extends AbstractViewController {

	private View rootView;
	public ViewAnimator mainViewAnimator;
	public ViewAnimator listAndMessageViewAnimator;
	/**
	 * Turns each row's stored millisecond timestamp into the minute-precision time text, always
	 * with English month and digit forms whatever the device locale.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
	public DictionaryActivity dictionaryActivity;
	private ListView listView;
	public StudyPlanListAdapter studyPlanListAdapter;
	/**
	 * Set by broadcastMessageReceived and cleared in onResume, so one change causes exactly one
	 * reload when the screen is next shown.
	 */
	private boolean isStudyPlanChanged;
	private CheckBox checkBoxAll;
	public Typeface toTypeface;
	public int gravity = Gravity.LEFT;
	private String ordering;
	/**
	 * Row layout: [0] key passed to removeFromStudyPlan, [1] word shown and searched, [2]
	 * translation formatted for display, [3] raw translation, [4] formatted time, [5] selection
	 * flag. The list object is never replaced, only cleared and refilled, so the adapter always
	 * reads the same reference.
	 */
	public final List<String[]> studyPlanData = new ArrayList<String[]>();

	/**
	 * The ordering string is kept and handed unchanged to getStudyPlanWidthWord on every load.
	 */
	public StudyPlanViewController(AbstractTabRootManager tabRootManager, String ordering) {
		super(tabRootManager, R.layout.study_plan_or_history);
		try {
			this.ordering = ordering;
			this.dictionaryActivity = (DictionaryActivity) getActivity();
			this.studyPlanListAdapter = new StudyPlanListAdapter(getActivity());

			this.isStudyPlanChanged = false;

			this.rootView = getView();
			this.listView = (ListView) this.rootView.findViewById(R.id.list_view);
			this.mainViewAnimator = (ViewAnimator) this.rootView.findViewById(R.id.main_view_flipper);
			this.listAndMessageViewAnimator = (ViewAnimator) this.rootView.findViewById(R.id.list_and_message_view_flipper);

			TextView messageView = (TextView) this.rootView.findViewById(R.id.message_view);
			messageView.setText(getString(R.string.message_no_data_in_studyplan));

			this.checkBoxAll = (CheckBox) this.rootView.findViewById(R.id.check_box_all);

			this.rootView.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
				public void onClick(View button) {
					shareWordsFromStudyPlan();
				}
			});

			this.rootView.findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View button) {
					deleteSelectedWordsFromStudyPlan();
				}
			});

			// Writes the same flag into every row and then notifies the adapter so each visible
			// checkbox is rebound from slot 5; rows checked one by one are overwritten either way.
			this.checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						try {
							int n = studyPlanData.size();
							for (int i = 0; i < n; i++) {
								String[] data = studyPlanData.get(i);
								data[5] = "1";
							}
						}
						catch (Exception e) {
							e.printStackTrace();
							return;
						}
					}
					else {
						int n = studyPlanData.size();
						for (int i = 0; i < n; i++) {
							String[] data = studyPlanData.get(i);
							data[5] = "0";
						}
					}
					studyPlanListAdapter.notifyDataSetChanged();
				}
			});

			// Typeface and gravity are read once here and applied only when a row view is first
			// inflated, not when a recycled row is reused.
			this.toTypeface = ((DictionaryActivity) getActivity()).getToTypeface();
			this.gravity = ((DictionaryActivity) getActivity()).getGravity();

			// The adapter is attached before the first load so the notify in onPostExecute
			// refreshes the list.
			this.listView.setAdapter(this.studyPlanListAdapter);

			loadStudyPlanAndDisplay();

			this.rootView.findViewById(R.id.container_outer_message_view).setBackgroundResource(R.drawable.shadow_outer_background);
			this.rootView.findViewById(R.id.container_inner_message_view).setBackgroundResource(R.drawable.shadow_inner_background);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());

			// The flag is cleared before reloading so a further broadcast arriving during the load
			// still marks the data stale again.
			if (this.isStudyPlanChanged) {
				this.isStudyPlanChanged = false;
				loadStudyPlanAndDisplay();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows child 0 of the main animator while loading and child 1 afterwards; the inner animator
	 * shows child 1 (the list) when rows exist and child 0 (the message) when the result is empty.
	 */
	private void loadStudyPlanAndDisplay() {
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
				// The database read builds a separate list here; studyPlanData itself is only
				// replaced in onPostExecute on the UI thread, so the adapter never sees a
				// half-filled list.
				loaded = loadStudyPlanFromDatabase();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					studyPlanData.clear();
					studyPlanData.addAll(loaded);
					studyPlanListAdapter.notifyDataSetChanged();
					if (studyPlanData.size() > 0) {
						listAndMessageViewAnimator.setDisplayedChild(1);
					}
					else {
						listAndMessageViewAnimator.setDisplayedChild(0);
					}
					mainViewAnimator.setDisplayedChild(1);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	public void broadcastMessageReceived(String key, String message) {
		if ("KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME".equals(key)) {
			this.isStudyPlanChanged = true;
		}
	}

	/**
	 * Maps each database row {key, word, translation, millis} to {key, word,
	 * formatted(translation), translation, time text, "0"}, so every loaded row starts unselected.
	 * If any step throws, the rows converted so far are returned, which may be an empty list.
	 */
	public List<String[]> loadStudyPlanFromDatabase() {
		List<String[]> loaded = new ArrayList<String[]>();
		List<String[]> list;
		String[] data;
		try {
			list = dictionaryActivity.getDatabaseAccessor().getStudyPlanWidthWord(this.ordering);
			for (int i = 0; i < list.size(); i++) {
				data = list.get(i);
				String[] mydata = new String[6];
				mydata[0] = data[0];
				mydata[1] = data[1];
				mydata[3] = data[2];
				mydata[4] = DATE_FORMAT.format(new Date((Long.parseLong(data[3]))));
				mydata[5] = "0";
				// Slot 3 must be filled first because the display text in slot 2 is derived from
				// it.
				mydata[2] = ((DictionaryActivity) getActivity()).getFormattedString(mydata[3]);
				loaded.add(mydata);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return loaded;
	}

	/**
	 * Walks rows from last to first, so the shared text lists selected rows in reverse display
	 * order, one "word:translation" line each; wordList only serves to count the selection. With
	 * nothing selected an alert is shown instead of the chooser.
	 */
	public void shareWordsFromStudyPlan() {
		try {
			List<String> wordList = new ArrayList<String>();
			String textToShare = "";
			for (int i = this.studyPlanData.size() - 1; i >= 0; i--) {
				if ("1".equals(this.studyPlanData.get(i)[5])) {
					wordList.add(this.studyPlanData.get(i)[0]);
					textToShare += this.studyPlanData.get(i)[1] + ":" + this.studyPlanData.get(i)[3] + "\n";
				}
			}
			if (wordList.size() > 0) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
				getActivity().startActivity(Intent.createChooser(shareIntent, "Share"));
			}
			else {
				Utils.showAlertMessage(getActivity(), getString(R.string.no_words_selected));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletion runs only from the "yes" button; the "no" listener is empty and leaves the
	 * selection untouched.
	 */
	public void deleteSelectedWordsFromStudyPlan() {
		try {
			Utils.showAlertMessage(
					getActivity(),
					getString(R.string.message_delete_selected_words_confirm_studyplan),
					getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteSelectedWordsFromStudyPlanConfirmed();
						}
					}, getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selected rows are collected and their keys deleted in the background, then the same array
	 * objects are dropped from the list on the UI thread.
	 */
	public void deleteSelectedWordsFromStudyPlanConfirmed() {

		new AsyncTask<String, String, String>() {
			private List<String[]> removed = new ArrayList<String[]>();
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
				try {
					List<String> wordList = new ArrayList<String>();
					for (int i = studyPlanData.size() - 1; i >= 0; i--) {
						if ("1".equals(studyPlanData.get(i)[5])) {
							wordList.add(studyPlanData.get(i)[0]);
							removed.add(studyPlanData.get(i));
						}
					}
					if (wordList.size() > 0) {
						// remove from database
						dictionaryActivity.getDatabaseAccessor().removeFromStudyPlan(wordList);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Arrays compare by reference, so removeAll drops exactly the objects gathered
					// in doInBackground even when two rows hold the same text.
					studyPlanData.removeAll(removed);
					studyPlanListAdapter.notifyDataSetChanged();
					if (studyPlanData.size() > 0) {
						listAndMessageViewAnimator.setDisplayedChild(1);
					}
					else {
						listAndMessageViewAnimator.setDisplayedChild(0);
					}
					mainViewAnimator.setDisplayedChild(1);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Serves rows straight from studyPlanData; getItemId returns 0 for every position.
	 */
	public class StudyPlanListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public StudyPlanListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return studyPlanData.size();
		}

		public Object getItem(int position) {
			if (studyPlanData != null && studyPlanData.size() > position) {
				return studyPlanData.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A new row view gets a holder and all styling; a recycled one only has its sizes
			// reapplied, which is what makes a font-size change show after notifyDataSetChanged.
			if (convertView == null) {
				try {
					convertView = mInflater.inflate(R.layout.study_plan_or_history_list_content, null);
					holder = new ViewHolder();
					holder.englishTextView = (TextView) convertView.findViewById(R.id.english_word);
					holder.transTextView = (TextView) convertView.findViewById(R.id.trans_word);
					holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);

					holder.englishTextView
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
					holder.transTextView.setTypeface(toTypeface);
					holder.transTextView.setGravity(gravity);
					holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
					// Adds extra line spacing of 40% of the text size, e.g. a 20 px size gives 8
					// px more per line.
					if (getActivity().getPackageName().endsWith(".bn")) {
						holder.transTextView.setLineSpacing(holder.transTextView.getPaint().getTextSize() * 0.4f, 1.0f);
					}
					holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
					// Time text is 0.7 of the English size, e.g. 30 px becomes 21 px.
					holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);

					convertView.setTag(holder);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				holder = (ViewHolder) convertView.getTag();
				holder.englishTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize());
				holder.transTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getOtherFontSize());
				holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((DictionaryActivity) getActivity()).getEnglishFontSize() * 0.7f);
			}

			// bind data to view elements
			final String[] data = studyPlanData.get(position);
			holder.englishTextView.setText(data[1]);
			holder.transTextView.setText(data[2]);
			holder.timeTextView.setText(data[4]);
			// Removing the old listener before setChecked keeps a recycled checkbox from writing
			// its new state into the previous row's array.
			holder.checkbox.setOnCheckedChangeListener(null);
			holder.checkbox.setChecked("1".equals(data[5]));
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						data[5] = "1";
					}
					else {
						data[5] = "0";
					}
				}
			});

			// Tapping a row broadcasts its word as a search key and switches to tab 0.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					getTabRootManager().sendBroadcastMessage("BROADCAST_SEARCH_KEY", data[1]);
					((DictionaryActivity) getActivity()).setCurrentTab(0);
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView englishTextView;
			TextView transTextView;
			TextView timeTextView;
			CheckBox checkbox;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only these two preference keys trigger a redraw; any other key is ignored.
			if ("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)) {
				handleFontSizeChanged();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void handleFontSizeChanged() {
		try {
			if (this.studyPlanListAdapter != null) {
				this.studyPlanListAdapter.notifyDataSetChanged();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
