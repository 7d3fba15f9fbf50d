/*
 * Lets the user edit the other-language meanings of one English word and save them to the local
 * database. The constructor reads display settings from DictionaryActivity, wires the views in
 * init, then calls process, which looks the word up on a background thread and rebuilds listItems
 * on the UI thread. listItems is the shared model: one ListItem per key, each holding value lists
 * of the form [spelling, formatted spelling, English word, ...]. MyExpandableListAdapter renders
 * that model, and the dialog methods change it in place before calling notifyDataSetChanged. save
 * turns the model into JSON, stores it, and closes the screen if no exception occurs.
 */
package com.velmeren.spiraapps.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.items.ListItem;
import com.velmeren.spiraapps.tab.AbstractTabRootManager;
import com.velmeren.spiraapps.tab.AbstractViewController;
import com.velmeren.spiraapps.utils.EncryptionUtils;
import com.velmeren.spiraapps.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddWordsDetailsViewController extends AbstractViewController {
	private Exception e;
	private View v;
	/**
	 * Set to true while save runs; onBackPressed checks it so the screen cannot be left mid-save.
	 */
	public boolean isSaving;
	
	/**
	 * Child 0 is shown while a save is running and child 1 at all other times, including after a
	 * failed save.
	 */
	public ViewAnimator mainViewAnimator;
	
	public Typeface toTypeface;
	/**
	 * Starts as LEFT and is replaced in the constructor by the activity's gravity; applied to the
	 * other-language text of each child row.
	 */
	public int otherLanguageGravity = Gravity.LEFT;

	public MyExpandableListAdapter mAdapter;
	public ExpandableListView elv = null;
	/**
	 * Pixel sizes passed with COMPLEX_UNIT_PX; refreshed by handleFontSizeChanged when font
	 * preferences change.
	 */
	public float englishTextSize = 0;
	public float otherTextSize = 0;

	private EditText inputField = null;
	public EditText outputField = null;
	
	private String engWord;
	public String engWordUpperCase;
	/**
	 * Stays null unless a lookup returns details, in which case it holds detailsInfo[0]; save uses
	 * it to choose between updating an existing entry and adding a new one.
	 */
	public String serial;
	/**
	 * Shared model read by the adapter, changed by the dialogs and serialized by save; it is
	 * final, so it is always cleared and refilled, never replaced.
	 */
	public final List<ListItem> listItems = new ArrayList<ListItem>();
	public DictionaryActivity dictionaryActivity;
	
	public AddWordsDetailsViewController(AbstractTabRootManager tabRootManager, String engWord) {
		super(tabRootManager, R.layout.add_word_details);
		try {
			// Settings are read before init because init applies the font sizes to the input and
			// output fields.
			dictionaryActivity = (DictionaryActivity) getActivity();
			v = getView();
			this.engWord = engWord;
			this.engWordUpperCase = engWord.toUpperCase();
			this.isSaving = false;
			this.mAdapter = new MyExpandableListAdapter(getActivity());
			toTypeface = dictionaryActivity.getToTypeface();
			otherLanguageGravity = dictionaryActivity.getGravity();			
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();		
			
			// init must run before the next two lines, because it is what assigns inputField and
			// the views that process fills.
			init();
			
			inputField.setText(engWord);
			process(engWord);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		try {
			super.onResume();
			
			// Hides the soft keyboard each time the screen resumes.
			Utils.hideKeyboard(getActivity());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning true consumes the back press, so the screen stays open until onPostExecute
		// clears isSaving.
		if(isSaving){
			return true;
		}else{
			return super.onBackPressed();
		}
	}
	
	private void init() throws Exception{
		mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
		elv = (ExpandableListView) v.findViewById(R.id.expandable_list_view);
		
		v.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		v.findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The main meaning is uppercased before saving, and an empty field is refused with
				// an alert.
				String mainMeaning = outputField.getText().toString();
				Utils.hideKeyboard(dictionaryActivity);
				
				if(mainMeaning.length()>0){
					save(mainMeaning.toUpperCase());
				}else{
					Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.message_empty_main_meaning));
				}
			}
		});
		
		inputField = (EditText) v.findViewById(R.id.input_text_view);
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
		inputField.setMaxLines(1);
		outputField = (EditText) v.findViewById(R.id.output_view);
		outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
		
		String packgeName = getActivity().getPackageName();
		// When the package name ends in .bn, extra line spacing of 40% of the text size is added;
		// for example, a 30 px text size adds 12 px between lines.
		if(packgeName.endsWith(".bn")){
			outputField.setLineSpacing(outputField.getPaint().getTextSize()*0.4f, 1);
		}
		
		mainViewAnimator.setDisplayedChild(1);
		
		// Removes the default group arrow, since getGroupView draws its own indicator image.
		elv.setGroupIndicator(null);
		elv.setAdapter(mAdapter);
	}	
	
	private void process(final String newText) throws Exception{
		// doInBackground does the lookup off the UI thread, then calls publishProgress so that
		// onProgressUpdate can rebuild listItems on the UI thread; detailsInfo is the field that
		// carries the result between the two.
		new AsyncTask<String, String, String>() {
			private String[] detailsInfo;
			@Override
			public void onProgressUpdate(String... progress) {
				try{
					List<String> mappedIds = new ArrayList<String>();
					// No details means the word was not found or was empty, so one empty group is
					// created for each entry in getAllPS_VALUES.
					if(detailsInfo==null){
						listItems.clear();
						int mpsSize = dictionaryActivity.getAllPS_VALUES().size();
						for(int ps=0; ps<mpsSize; ps++){
							String key = dictionaryActivity.getAllPS_VALUES().get(ps);
							if(!mappedIds.contains(key)){
								List<List<String>> valuesList = new ArrayList<List<String>>();
								ListItem item = new ListItem();
								item.setKey(key);
								item.setFirstTime(true);
								item.setVals(valuesList);
								listItems.add(item);
							}								
						}
						outputField.setText("");
						mAdapter.notifyDataSetChanged();
					}else{
						listItems.clear();
						outputField.setText("");
						// detailsInfo[0] is the stored entry's id, detailsInfo[1] is the main
						// meaning and detailsInfo[3] is the JSON of grouped meanings.
						serial=detailsInfo[0];
						if(detailsInfo[3]!=null){
							// Each element of rootArray has the form [keyId, [spelling, eng, ...],
							// ...]; position 0 is the key id, which is why the loop below starts
							// at 1.
							JSONArray rootArray = new JSONArray(detailsInfo[3]);
							for(int i=0; i<rootArray.length(); i++){
								JSONArray jArray = rootArray.getJSONArray(i);				
								List<List<String>> valuesList = new ArrayList<List<String>>();
								for(int vi=1; vi<jArray.length(); vi++){
									JSONArray finalJArray = jArray.getJSONArray(vi);
									List<String> vls = new ArrayList<String>();
									if(finalJArray.length()>0){
										// Each value list stores the raw spelling at index 0 and
										// its formatted display form at index 1, and English words
										// start at index 2; save and the adapter both rely on this
										// layout.
										vls.add(finalJArray.getString(0));
										vls.add(dictionaryActivity.getFormattedString(finalJArray.getString(0)));
										for(int j=1; j<finalJArray.length(); j++){
											String word = finalJArray.getString(j);
											// An empty English entry is replaced by the searched
											// word in uppercase, so [x, ""] becomes [x, fmt(x),
											// WORD] for the search "word".
											if("".equals(word)){
												vls.add(newText.toUpperCase());
											}else{
												vls.add(word);
											}
										}
									}
									valuesList.add(vls);
								}
								int fpsId = jArray.getInt(0);
								String key = dictionaryActivity.getForwordMappingValue(fpsId);
								// Keys that already came from the lookup are recorded so that the
								// loop below adds empty groups only for the keys that are still
								// missing; found groups therefore come first, in JSON order.
								mappedIds.add(key);
								ListItem item = new ListItem();
								item.setKey(key);
								item.setFirstTime(true);
								item.setVals(valuesList);
								listItems.add(item);
							}
						}
						int mpsSize = dictionaryActivity.getAllPS_VALUES().size();
						for(int ps=0; ps<mpsSize; ps++){
							String key = dictionaryActivity.getAllPS_VALUES().get(ps);
							if(!mappedIds.contains(key)){
								List<List<String>> valuesList = new ArrayList<List<String>>();
								ListItem item = new ListItem();
								item.setKey(key);
								item.setFirstTime(true);
								item.setVals(valuesList);
								listItems.add(item);
							}							
						}
						outputField.setText(detailsInfo[1]);
						mAdapter.notifyDataSetChanged();
					}
					// Every group is expanded after each rebuild, so all meanings are visible at
					// once.
					for(int i=0; i<listItems.size(); i++){
						elv.expandGroup(i);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public String doInBackground(String... params) {
				try{
					if(newText!=null && newText.length()>0){
						detailsInfo = dictionaryActivity.getDatabaseAccessor().getDataFromWord(newText, 
								dictionaryActivity.isShowPhoneticsSymbol(), dictionaryActivity.isShowAntonyms(), dictionaryActivity.isShowExample(), dictionaryActivity.isShowDef());
					}					
					// The UI is updated before the history write, so the screen does not wait on
					// addToHistory.
					publishProgress();
					if(detailsInfo != null){
						// History is written only when the word was found, keyed by its id and
						// stamped with the current time, with the activity's maximum number of
						// history entries passed along.
						dictionaryActivity.getDatabaseAccessor().addToHistory(detailsInfo[0], newText, System.currentTimeMillis(), dictionaryActivity.getMaximimNumberOfHistoryEntries());
						dictionaryActivity.setHistoryChanged(true);
					}					
				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only changes to these two font-factor preferences trigger a refresh; all other keys
			// are ignored.
			if("KEY_FONT_FACTOR_ENGLISH".equals(key) || "KEY_FONT_FACTOR_BENGALI".equals(key)){
				handleFontSizeChanged();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void handleFontSizeChanged(){
		try{
			englishTextSize = dictionaryActivity.getEnglishFontSize();
			otherTextSize = dictionaryActivity.getOtherFontSize();			
			inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			outputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
			
			if(mAdapter!=null){
				// notifyDataSetChanged rebinds the rows, and getChildView and getGroupView set
				// their text sizes on every bind, so the visible rows pick up the new sizes.
				mAdapter.notifyDataSetChanged();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}	
	
	public void addOtherMeaning(final ListItem listItem) {
		try{
			
			View vi = LayoutInflater.from(dictionaryActivity).inflate(R.layout.add_other_word_dialog, null);
			final EditText etOtherMeaning = (EditText) vi.findViewById(R.id.et_other_words);
			TextView psView = (TextView) vi.findViewById(R.id.tv_ps);	
			psView.setText(listItem.getKey());
			etOtherMeaning.setHint("Other "+getString(R.string.language_name)+" meaning");
			
			Utils.showAlertMessage(dictionaryActivity, engWord, vi, getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						Utils.hideKeyboard(dictionaryActivity);
						String meaning = etOtherMeaning.getText().toString();
						// Duplicates are detected by comparing against index 0 of each value list
						// without regard to case; a new entry starts with only its spelling and
						// formatted form and has no English words yet.
						if(meaning.length()>0){
							boolean isExists = false;
							List<List<String>> vals = listItem.getVals();
							for(int i=0; i<vals.size(); i++){
								List<String> wordsList = vals.get(i);
								if(wordsList.size()>0 && meaning.equalsIgnoreCase(wordsList.get(0))){
									isExists = true;
									break;
								}
							}
							if(!isExists){
								List<String> wordsList = new ArrayList<String>();
								wordsList.add(meaning);
								wordsList.add(dictionaryActivity.getFormattedString(meaning));
								vals.add(wordsList);
								mAdapter.notifyDataSetChanged();
							}else{
								Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.message_aleray_exists));
							}
						}else{
							Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.message_empty_word));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Utils.hideKeyboard(dictionaryActivity);
				}
			}, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void addEnglishMeaning(final ListItem listItem, final List<String> words) {
		try {
			View vi = LayoutInflater.from(dictionaryActivity).inflate(R.layout.add_eng_word_dialog, null);
			TextView enOutView = (TextView) vi.findViewById(R.id.tv_other_word);
			final EditText etEngWord = (EditText) vi.findViewById(R.id.et_eng_words);
			TextView psView = (TextView) vi.findViewById(R.id.tv_ps);	
			psView.setText(listItem.getKey());
			enOutView.setTypeface(toTypeface);
			enOutView.setText(words.get(1));
			
			Utils.showAlertMessage(dictionaryActivity, engWord, vi, getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						Utils.hideKeyboard(dictionaryActivity);
						// English words are uppercased before the duplicate check, which starts at
						// index 2 and so skips the spelling and its formatted form.
						String meaning = etEngWord.getText().toString().toUpperCase();
						if(meaning.length()>0){
							boolean isExists = false;						
							for(int i=2; i<words.size(); i++){
								if(meaning.equalsIgnoreCase(words.get(i))){
									isExists = true;
									break;
								}
							}
							if(!isExists){
								// The word is appended to the same list object the adapter
								// returned, so the change shows up in place without rebuilding
								// listItems.
								words.add(meaning);
								mAdapter.notifyDataSetChanged();
							}else{
								Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.message_aleray_exists));
							}
						}else{
							Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.message_empty_word));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Utils.hideKeyboard(dictionaryActivity);
				}
			}, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void otherWordDeleteConfirmation(final ListItem listItem, final List<String> removingArray) {
		try {
			View vi = LayoutInflater.from(dictionaryActivity).inflate(R.layout.delete_word_dialog, null);
			TextView deleteMessageView = (TextView) vi.findViewById(R.id.tv_message_2);
			deleteMessageView.setTypeface(toTypeface);
			deleteMessageView.setText(removingArray.get(1));
			Utils.showAlertMessage(dictionaryActivity, engWord, vi, getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try{
						// List.remove(Object) matches by equals, which compares lists element by
						// element, so the first value list equal to the tapped one is removed.
						listItem.getVals().remove(removingArray);
						mAdapter.notifyDataSetChanged();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void englishWordDeleteConfirmation(final List<String> meanings, final String word) {
		try { 
			View vi = LayoutInflater.from(dictionaryActivity).inflate(R.layout.delete_word_dialog, null);
			TextView deleteMessageView = (TextView) vi.findViewById(R.id.tv_message_2);;
			deleteMessageView.setText(word);
			Utils.showAlertMessage(dictionaryActivity, engWord, vi, getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					try{
						// The tapped text went through Utils.initCap for display, so it is
						// uppercased to match words stored in uppercase; if nothing matches, the
						// list is left unchanged.
						meanings.remove(word.toUpperCase());
						mAdapter.notifyDataSetChanged();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void save(final String mainMeaning) {
		isSaving = true;
		new AsyncTask<String, String, String>() {
			private boolean exception;
			@Override
			public void onPreExecute(){
				// Switches to child 0 before the background work starts, and isSaving is already
				// true to block back presses.
				mainViewAnimator.setDisplayedChild(0);
			}
			@Override
			public String doInBackground(String... params) {
				try{
					JSONArray rootArray = new JSONArray();
					int listItemsSize = listItems.size();
					for(int i=0; i<listItemsSize; i++){
						ListItem listItem = listItems.get(i);
						// Groups with no values are left out, so a key with nothing under it is
						// never stored.
						if(listItem.getVals().size()>0){
							String key = listItem.getKey();
							JSONArray valuesArraray = new JSONArray();
							List<List<String>> vals = listItem.getVals();
							int valsSize = vals.size();
							for(int j=0; j<valsSize; j++){
								List<String> wordList = vals.get(j);
								JSONArray wordsArraay = new JSONArray();
								// index 1 holds the formatted display text and is not stored
								wordsArraay.put(wordList.get(0));
								int wordListSize = wordList.size();
								for(int k=2; k<wordListSize; k++){
									wordsArraay.put(wordList.get(k));
								}
								valuesArraray.put(wordsArraay);
							}
							// rootArray gains entries of the form {"k": key, "v": [[spelling, ENG,
							// ...], ...]}, which is the same structure later written with
							// addUserWord.
							if(valuesArraray.length()>0){
								JSONObject rootObj = new JSONObject();
								rootObj.put("k", key);
								rootObj.put("v", valuesArraray);
								rootArray.put(rootObj);
							}
						}						
					}	
					
					List<String> otherWords = new ArrayList<String>();
					// otherWords begins with the main meaning and then collects every spelling, so
					// all of them are passed to addWordsInOtherWordsTable together.
					otherWords.add(mainMeaning);
					JSONArray wordsToStore = new JSONArray();
					int rootSize = rootArray.length();
					for(int i=0; i<rootSize; i++){
						JSONObject eachMeaning = rootArray.getJSONObject(i);
						
						// Each key is turned back into its numeric id, so an output row has the
						// form [keyId, otEnId, ...]; for example, a key with id 3 and one meaning
						// becomes [3, id of that meaning].
						long mappingId = dictionaryActivity.getReverseMappingValue(eachMeaning.getString("k"));
						
						JSONArray wordsArray = new JSONArray();
						wordsArray.put(mappingId);
						
						JSONArray words = eachMeaning.getJSONArray("v");
						int wordsSize = words.length();
						for(int j=0; j<wordsSize; j++){
							JSONArray fullWords = words.getJSONArray(j);
							JSONArray partWords = new JSONArray();
							int fullWordsSize = fullWords.length();
							// Index 0 of fullWords is the spelling, so only the English words from
							// index 1 onward are uppercased and encrypted into the payload given
							// to getOtEnId.
							for(int k=1; k<fullWordsSize; k++){
								partWords.put(fullWords.getString(k).toUpperCase());
							}
							String otherWordsString = partWords.toString();
							String otherSpelling = fullWords.getString(0);
							otherWords.add(otherSpelling);
							byte[] encrypts = EncryptionUtils.encrypt(otherWordsString.getBytes());
							long otEnId = dictionaryActivity.getDatabaseAccessor().getOtEnId(otherSpelling, encrypts);
							wordsArray.put(otEnId);
						}
						
						wordsToStore.put(wordsArray);
					}
					
					if(wordsToStore.length()>0){
						String wordsJson = wordsToStore.toString();
						// A non-null serial means process found an existing entry, so that entry
						// is updated; otherwise the English word is added first and its id is used
						// to add the meaning.
						if(serial!=null){
							dictionaryActivity.getDatabaseAccessor().updateWord(serial, mainMeaning, EncryptionUtils.encrypt(wordsJson.getBytes()));
						}else{
							long engId = dictionaryActivity.getDatabaseAccessor().addWord(engWordUpperCase);
							dictionaryActivity.getDatabaseAccessor().addWord(engId, mainMeaning, EncryptionUtils.encrypt(wordsJson.getBytes()));
						}						
					}else{
						// When no group has any values, the main meaning is stored with a null
						// payload.
						if(serial!=null){
							dictionaryActivity.getDatabaseAccessor().updateWord(serial, mainMeaning, null);
						}else{
							long engId = dictionaryActivity.getDatabaseAccessor().addWord(engWordUpperCase);
							dictionaryActivity.getDatabaseAccessor().addWord(engId, mainMeaning, null);
						}
					}	
					
					dictionaryActivity.getDatabaseAccessor().addWordsInOtherWordsTable(otherWords);
					
					// The user's own copy is stored as {"m": main meaning, "o": rootArray}, keyed
					// by the uppercased English word.
					JSONObject rootObj = new JSONObject();
					rootObj.put("m", mainMeaning);
					rootObj.put("o", rootArray);
					String finalForSQLite = rootObj.toString();
					dictionaryActivity.getDatabaseAccessor().addUserWord(engWordUpperCase, finalForSQLite);
					
				}catch(Exception e){
					exception = true;
					e.printStackTrace();
				}
				return null;
			}			
			@Override
			public void onPostExecute(String result){
				try{
					if(!exception){
						// The activity is told a word was added only on success; on failure the
						// editor comes back with its edits intact and an alert is shown.
						dictionaryActivity.setWordAdded(true);
					}
					mainViewAnimator.setDisplayedChild(1);
					isSaving = false;
					if(exception){
						Utils.showAlertMessage(dictionaryActivity, null, getString(R.string.something_went_wrong));
					}else{
						finish();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.execute();		
	}
	
	/**
	 * Holds the row views so that recycled group rows skip findViewById.
	 */
	class GroupViewHolder {
		TextView titleTextView;
		Button addButton;
		ImageView indicatorView;
	}
	class ChildViewHolder {
		TextView topTextView;
		TextView bottomTextView;
		Button addButton;
		Button removeButton;
	}
	/**
	 * Reads listItems directly: groups are ListItem keys and children are their value lists; both
	 * ids are positions.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;
		public MyExpandableListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public Object getChild(int groupPosition, int childPosition) {
			try {
				// Returns null when the group or child position is out of range, after printing
				// the exception.
				return listItems.get(groupPosition).getVals().get(childPosition);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
 
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
 
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				try {
					convertView = mInflater.inflate(R.layout.group_child_content_add, null);
					holder = new ChildViewHolder();	
					holder.topTextView = (TextView) convertView.findViewById(R.id.top_view);
					holder.bottomTextView = (TextView) convertView.findViewById(R.id.bottom_view);
					holder.addButton = (Button) convertView.findViewById(R.id.button_add);
					holder.removeButton = (Button) convertView.findViewById(R.id.button_remove);	
					
					// Typeface, gravity and line spacing are set only when a row is inflated,
					// because they do not change during the screen's life.
					holder.topTextView.setTypeface(toTypeface);
					holder.topTextView.setGravity(otherLanguageGravity);
					
					String packgeName = getActivity().getPackageName();
					if(packgeName.endsWith(".bn")){
						holder.topTextView.setLineSpacing(holder.topTextView.getPaint().getTextSize()*0.4f, 1);
					}
					
					convertView.setTag(holder);					
				} catch (Exception e) {
					e.printStackTrace();
					return convertView;
				}
			}else{
				holder = (ChildViewHolder)convertView.getTag();
			}
			
			final List<String> values = (List<String>) getChild(groupPosition, childPosition);			
			
			// Listeners are rebound on every bind because recycled rows would otherwise act on the
			// list of the row they last showed.
			holder.addButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						addEnglishMeaning(listItems.get(groupPosition), values);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			holder.removeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						otherWordDeleteConfirmation(listItems.get(groupPosition), values);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});			

			holder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextSize);
			holder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			// Index 1, the formatted spelling, is shown on top; the English words from index 2
			// onward go in the bottom view.
			holder.topTextView.setText(values.get(1));
			
			if(values.size()>2){
				String bottomString = null;
				for(int i=2; i<values.size(); i++){
					if(bottomString == null){
						// Each English word is wrapped in underline markup and the words are
						// joined with ", ", so [x, fmt, APPLE, PEAR] yields two underlined words.
						bottomString = "<u>"+Utils.initCap(values.get(i)) +"</u>";
					}else{
						bottomString = bottomString +", <u>"+Utils.initCap(values.get(i))+"</u>";
					}					
				}
				final Spanned html = Utils.fromHtml(bottomString);
				final SpannableStringBuilder strBuilder = new SpannableStringBuilder(html);
				UnderlineSpan[] spans = strBuilder.getSpans(0, html.length(), UnderlineSpan.class);
				// each underlined English word becomes tappable to delete it
				for (final UnderlineSpan span : spans){
					final int start = strBuilder.getSpanStart(span);
					final int end = strBuilder.getSpanEnd(span);
					
					ClickableSpan myClickable = new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							try {
								englishWordDeleteConfirmation(values, strBuilder.subSequence(start, end).toString());
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					// The clickable span copies the underline's range and flags, so each tap
					// deletes the word it lands on.
					strBuilder.setSpan(myClickable, start, end, strBuilder.getSpanFlags(span));
				}
				holder.bottomTextView.setText(strBuilder);
				// LinkMovementMethod is what sends taps to the ClickableSpans; without it, taps on
				// the words do nothing.
				holder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.bottomTextView.setVisibility(View.VISIBLE);
			}else{
				// With only the spelling and its formatted form, there are no English words, so
				// the bottom view is hidden.
				holder.bottomTextView.setVisibility(View.GONE);
			}
			
			return convertView;
		}
 
		public int getChildrenCount(int groupPosition) {
			return listItems.get(groupPosition).getVals().size();
		}
 
		public Object getGroup(int groupPosition) {
			if(listItems != null && listItems.size() > groupPosition){
				return listItems.get(groupPosition).getKey();
			}
			// Out-of-range positions give an empty title rather than an exception.
			return "";
		}
 
		public int getGroupCount() {
			return listItems.size();
		}
 
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
 
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			
			if (convertView == null){
				try{
					convertView = mInflater.inflate(R.layout.group_content_add, null);
					holder = new GroupViewHolder();
					holder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
					holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator_view);
					holder.addButton = (Button) convertView.findViewById(R.id.button_add);
					convertView.setTag(holder);
				}catch (Exception e) {
					e.printStackTrace();
					return convertView;
				}				
			}else{
				holder = (GroupViewHolder)convertView.getTag();
			}			
			
			String string = getGroup(groupPosition).toString();
			
			// The indicator image follows the expanded state passed in on each bind.
			if(isExpanded){
				holder.indicatorView.setImageResource(R.drawable.shrink);
			}else{
				holder.indicatorView.setImageResource(R.drawable.expand);
			}
			holder.titleTextView.setText(string);
			holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishTextSize);
			
			holder.addButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addOtherMeaning(listItems.get(groupPosition));
				}
			});
			
			// Tapping the row toggles its group, because the default group indicator was removed
			// in init.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(elv.isGroupExpanded(groupPosition)){
						elv.collapseGroup(groupPosition);
					}else{
						elv.expandGroup(groupPosition);
					}
				}
			});
			
			return convertView;
		}
 
		public boolean hasStableIds() {
			// Ids are positions, and the model is rebuilt or changed in place before each
			// notifyDataSetChanged.
			return true;
		}
 
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		
        /**
         * Observers are registered on this observable and notifyDataSetChanged notifies the same
         * one, so the list view receives the changes made here.
         */
        private final DataSetObservable dataSetObservable = new DataSetObservable();
        public DataSetObservable getDataSetObservable() { return dataSetObservable; }
        @Override public void notifyDataSetChanged() { getDataSetObservable().notifyChanged(); }
        @Override public void notifyDataSetInvalidated() { getDataSetObservable().notifyInvalidated(); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { getDataSetObservable().registerObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { getDataSetObservable().unregisterObserver(observer); }
		
	}
}
