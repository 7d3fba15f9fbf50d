/*
 * Shows the saved scores in a tab: it loads them from the activity's database accessor on a
 * background task, lists them with one checkbox per row and a select-all box, and deletes either
 * all scores or the checked ones after a yes/no dialog. Each score is a String array: index 0 is
 * the id, 1 the time, 2 the name line, 3 the number printed before " % ", 4 the score type and 5
 * the selection flag "1" or "0". Every async task shows the progress child in onPreExecute, does
 * database work in doInBackground, then updates scoreData and notifies the adapter in
 * onPostExecute. The adapter, the select-all box and the delete tasks all read and write the same
 * scoreData list.
 */
package com.velmeren.spiraapps.viewcontroller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.TypedValue;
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

public class ScoreListViewController
extends AbstractViewController {
	public DictionaryActivity dictionaryActivity;
	
	private View v;
	/**
	 * Backing list for the adapter, which reads it directly. It is changed in place with clear,
	 * addAll and removeAll rather than replaced, so the adapter keeps the same reference and only
	 * needs notifyDataSetChanged.
	 */
	public List<String[]> scoreData = new ArrayList<String[]>();
	private ListView listView;
	public ScoreListAdapter scoreListAdapter;
    /**
     * Child 0 holds the progress bar and child 1 the content. Every async task flips to 0 before
     * its work and back to 1 when done.
     */
    public ViewAnimator mainViewAnimator;
    /**
     * Child 0 is the empty-list message and child 1 the list. It is picked from scoreData's size
     * after each load or delete.
     */
    public ViewAnimator listAndMessageViewAnimator;
	/**
	 * Turns the stored epoch-millisecond time in index 1 into text while scores load.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private CheckBox checkBoxAll;
    
	
	public ScoreListViewController(
			final AbstractTabRootManager tabRootManager) {
		// getActivity and getView come from the base class and are used below. The view is built
		// from the score_list layout passed here.
		super(tabRootManager, R.layout.score_list);
		
		// Any failure while wiring the views is only printed, so the controller can end up partly
		// set up.
		try
		{
			dictionaryActivity = (DictionaryActivity)getActivity();
			
			v = getView();
			
	        scoreListAdapter = new ScoreListAdapter(getActivity());
	        listView = (ListView) v.findViewById(R.id.list_view);
	        mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
	        listAndMessageViewAnimator = (ViewAnimator) v.findViewById(R.id.list_and_message_view_flipper);
			checkBoxAll = (CheckBox)v.findViewById(R.id.check_box_all);

			
			//set event handlers
			v.findViewById(R.id.button_delete_all).setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 deleteAllScores();
		         }});
			
			v.findViewById(R.id.button_delete_selected).setOnClickListener(new View.OnClickListener() {
		         public void onClick(View v) {
		        	 deleteSelectedScores();
		         }});
			
			// Writes the flag into every row and then notifies the adapter, so the visible row
			// checkboxes are rebound to match. Ticking rows one by one never changes this box.
			checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            	if (isChecked)
	            	{
	            		try
	            		{
	            			// If setting a flag throws, this branch returns before notifying, so
	            			// the list is not redrawn.
	            			for (int i = 0, iCount = scoreData.size(); i < iCount; i++)
	            				scoreData.get(i)[5] = "1";
	            		} catch (Exception e) { e.printStackTrace(); return; }
	            	} else {
	            		for (int i = 0, iCount = scoreData.size(); i < iCount; i++)
	            			scoreData.get(i)[5] = "0";            		
	            	}
	            	
	            	scoreListAdapter.notifyDataSetChanged();
	            }
	        });
	        
	        // The adapter is attached before loadScores runs, so the notify in onPostExecute
	        // reaches the list.
	        listView.setAdapter(scoreListAdapter);        
	        loadScores();
	        
			v.findViewById(R.id.container_outer_message_view).setBackgroundResource(R.drawable.shadow_outer_background);
			v.findViewById(R.id.container_inner_message_view).setBackgroundResource(R.drawable.shadow_inner_background);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void onResume() {
		super.onResume();
		try
		{
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) { e.printStackTrace(); }
	}

	
	
	/**
	 * Reloads scoreData from the database without blocking the UI thread. Failures are printed,
	 * and whatever rows were converted before the failure are still shown.
	 */
	private void loadScores() {
		new AsyncTask<String, String, String>() {    	
			// Filled on the background thread and only copied into scoreData in onPostExecute.
			// Because of this, the list the adapter reads changes only on the UI thread.
			private List<String[]> loaded = new ArrayList<String[]>();
	    	@Override
	        public void onPreExecute()
	    	{  
				try
				{
			    	mainViewAnimator.setDisplayedChild(0); //show progress bar
				} catch (Exception e) { e.printStackTrace(); }
	        }
									
			@Override
			public String doInBackground(String... aParams) {
				try
				{
					List<String[]> scores = dictionaryActivity.getDatabaseAccessor().getScores();
					for (int i = 0; i < scores.size(); i++)
					{
						// Rewrites the arrays from the accessor in place. Index 4 goes from a
						// numeric type id to its description, and index 1 from epoch milliseconds
						// to DATE_FORMAT text. A parse failure on one row stops the loop, so later
						// rows are not added.
						scores.get(i)[4] = Utils.convertScoreTypeIdToDesc(getActivity(), Integer.parseInt(scores.get(i)[4]));
						scores.get(i)[1] = DATE_FORMAT.format(new Date(Long.parseLong(scores.get(i)[1])));

						loaded.add(scores.get(i));
					}
				} catch (Exception e) { e.printStackTrace(); }
    			
				return null;
			}
			
			@Override
	        public void onPostExecute( final String success )
	    	{  			
				try
				{
					scoreData.clear();
					scoreData.addAll(loaded);
					scoreListAdapter.notifyDataSetChanged();
	
			        // With no rows left, the message child is shown instead of an empty list.
			        if (scoreData.size() > 0)
			        	listAndMessageViewAnimator.setDisplayedChild(1);
			        else
			        	listAndMessageViewAnimator.setDisplayedChild(0);
			        
					mainViewAnimator.setDisplayedChild(1); //show lists
				} catch (Exception e) { e.printStackTrace(); }
	        }}.execute();
	}
	
	

	
	/**
	 * Asks for confirmation first. Yes runs deleteAllScoresConfirmed; no dismisses the dialog
	 * without doing anything.
	 */
	public void deleteAllScores()
	{
		try
		{
			Utils.showAlertMessage(getActivity(), getString(R.string.message_delete_all_scores_confirm),
					getString(R.string.yes),
					new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				        	deleteAllScoresConfirmed();
				        }},
				    getString(R.string.no),
				    new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				        }});
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	
	/**
     * After user has clicked yes to delete all scores
     * delete all the scores and show the empty score list
     */
	public void deleteAllScoresConfirmed()
	{
		new AsyncTask<String, String, String>() {    	
	    	@Override
	        public void onPreExecute()
	    	{  
				try
				{
			    	mainViewAnimator.setDisplayedChild(0); //show progress bar
				} catch (Exception e) { e.printStackTrace(); }
	        }
									
			@Override
			public String doInBackground(String... aParams) {
				try
				{
					// The call without arguments is the delete-all path. The ids are not passed
					// here, unlike in the selected-rows path.
					dictionaryActivity.getDatabaseAccessor().deleteScores();
				} catch (Exception e) { e.printStackTrace(); }
    			
				return null;
			}
			
			@Override
	        public void onPostExecute( final String success )
	    	{  			
				try
				{
					// The list is cleared locally instead of reloaded, so it shows empty even if
					// the database call above failed.
					scoreData.clear();
					scoreListAdapter.notifyDataSetChanged();
	
			        listAndMessageViewAnimator.setDisplayedChild(0); //display "none found"
					
					mainViewAnimator.setDisplayedChild(1); //show lists
				} catch (Exception e) { e.printStackTrace(); }
	        }}.execute();		    	
	}
	
	
	/**
	 * Ask for confirmation before deleting the selected scores
	 */
	public void deleteSelectedScores()
	{
		try
		{
			//collect the ids of the selected scores
			ArrayList<String> scoreIdsToDelete = new ArrayList<String>();
			// The ids are only counted here to decide which dialog to show. They are gathered
			// again after confirmation, so boxes changed while the dialog is open still count.
			for (int i = scoreData.size()-1; i >= 0; i--)
			{
				if ("1".equals(scoreData.get(i)[5]))
				{
					scoreIdsToDelete.add(scoreData.get(i)[0]);
				}
			}
			
			if (scoreIdsToDelete.size() > 0)
			{
				Utils.showAlertMessage(dictionaryActivity, getString(R.string.message_delete_selected_scores_confirm),
						getString(R.string.yes),
						new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) {
					        	deleteSelectedScoresConfirmed();
					        }},
					    getString(R.string.no),
					    new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) {
					        
					        }});
			} else {
				// With nothing checked, a notice is shown and no dialog asks for confirmation.
				Utils.showAlertMessage(dictionaryActivity, getString(R.string.please_select_checkbox));
			}
			
		} catch (Exception e) { e.printStackTrace(); }

	}
	
	
	/**
     * After user has clicked yes to delete the selected scores
     * delete them and refresh the score list
     */
	public void deleteSelectedScoresConfirmed()
	{	

		new AsyncTask<String, String, String>() {    	
			// Holds the same array objects as scoreData. String arrays compare by identity, so
			// removeAll in onPostExecute drops exactly these rows, even when two rows have equal
			// contents.
			private List<String[]> removed = new ArrayList<String[]>();
	    	@Override
	        public void onPreExecute()
	    	{  
				try
				{
			    	mainViewAnimator.setDisplayedChild(0); //show progress bar
				} catch (Exception e) { e.printStackTrace(); }
	        }
									
			@Override
			public String doInBackground(String... aParams) {
				try
				{
					//collect the ids of the selected scores and remove them from the list
					List<String> scoreIdsToDelete = new ArrayList<String>();
					for (int i = scoreData.size()-1; i >= 0; i--)
					{
						if ("1".equals(scoreData.get(i)[5]))
						{
							scoreIdsToDelete.add(scoreData.get(i)[0]);
							removed.add(scoreData.get(i));
						}
					}
					
					// The database is only called when at least one row is checked.
					if (scoreIdsToDelete.size() > 0)
						dictionaryActivity.getDatabaseAccessor().deleteScores(scoreIdsToDelete);
				} catch (Exception e) { e.printStackTrace(); }
    			
				return null;
			}
			
			@Override
	        public void onPostExecute( final String success )
	    	{  			
				try
				{
					// Rows are removed locally whether or not the database delete succeeded.
					scoreData.removeAll(removed);
					scoreListAdapter.notifyDataSetChanged();
	
			        if (scoreData.size() > 0)
			        	listAndMessageViewAnimator.setDisplayedChild(1);
			        else
			        	listAndMessageViewAnimator.setDisplayedChild(0);
					
					mainViewAnimator.setDisplayedChild(1); //show lists
				} catch (Exception e) { e.printStackTrace(); }
	        }}.execute();
		
	}
	
	
	
	/**
	 * Binds each scoreData array to one row view. It reads the outer controller's list directly,
	 * so it holds no copy of the data.
	 */
	public class ScoreListAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;

	    public ScoreListAdapter(Context context) {
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        mInflater = LayoutInflater.from(context);
	    }

	    /**
	     * The number of items in the list is the number of loaded scores.
	     *
	     * @see android.widget.ListAdapter#getCount()
	     */
	    public int getCount() {
	        return scoreData.size();
	    }

	    /**
	     * Returns the score row at the given position, or null if there is none.
	     *
	     * @see android.widget.ListAdapter#getItem(int)
	     */
	    public Object getItem(int position) {
	    	// A position past the end returns null instead of throwing.
	    	if (scoreData != null && scoreData.size() > position)
	    		return scoreData.get(position);
	    	else
	    		return null;
	    }

	    /**
	     * @see android.widget.ListAdapter#getItemId(int)
	     */
	    public long getItemId(int position) {
	        // Every row reports the same id, so callers cannot tell rows apart by id.
	        return 0;
	    }

	    /**
	     * Make a view to hold each row.
	     *
	     * @see android.widget.ListAdapter#getView(int, android.view.View,
	     *      android.view.ViewGroup)
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        // A ViewHolder keeps references to children views to avoid unneccessary calls
	        // to findViewById() on each row.
	        ViewHolder holder = null;

	        // When convertView is not null, we can reuse it directly, there is no need
	        // to reinflate it. We only inflate a new View when the convertView supplied
	        // by ListView is null.
	        if (convertView == null) {
	            try
	            {
		            convertView = mInflater.inflate(R.layout.score_list_content, null);
	
		            // Creates a ViewHolder and store references to the children views
		            // we want to bind data to.
		            holder = new ViewHolder();
		            holder.scoreTextView = (TextView) convertView.findViewById(R.id.score_view);
		            holder.nameTextView = (TextView) convertView.findViewById(R.id.score_type);
		            holder.checkbox = (CheckBox) convertView.findViewById(R.id.check_box);

		            
					// The font size is given in pixels by the activity. The time line below uses
					// 0.7 of it, so a size of 20px gives 14px.
					holder.scoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							((DictionaryActivity)getActivity()).getEnglishFontSize());
					holder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							((DictionaryActivity)getActivity()).getEnglishFontSize());
					
					holder.timeTextView = (TextView) convertView.findViewById(R.id.time_view);
					holder.timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							((DictionaryActivity)getActivity()).getEnglishFontSize() * 0.7f);


	
	                // Bind the data efficiently with the holder.
	                convertView.setTag(holder);
	            } catch (Exception e) { e.printStackTrace(); }
	        } else {
	            // Get the ViewHolder back to get fast access to the TextViews.
	            holder = (ViewHolder) convertView.getTag();
	        }

	        // The row's array is read fresh on every bind, so a recycled view always shows the row
	        // at its current position.
	        final String[] score = scoreData.get(position);

	        //list view
	        holder.scoreTextView.setText(score[3] + " % " + score[4]);
	        holder.nameTextView.setText(score[2]);            
            holder.timeTextView.setText(score[1]);
	        
			//checkboxes
			holder.checkbox.setOnCheckedChangeListener(null); //remove the old listener so setting the state below does not change the row data
            holder.checkbox.setChecked("1".equals(score[5]));
            // The listener captures this row's own array, so ticking the box changes only this
            // row's flag. Each bind installs a new listener, so a recycled view never writes into
            // the row it showed before.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            	if (isChecked)
	            		score[5] = "1";
	            	else
	            		score[5] = "0";
                }
            });

	        
	        return convertView;
	    }

	    /**
	     * Caches the child views of one inflated row. It is stored as the row view's tag and read
	     * back when the view is recycled.
	     */
	    class ViewHolder {
	        TextView scoreTextView;
	        TextView nameTextView;
	        TextView timeTextView;
	        CheckBox checkbox;
	    }
	    
	}


}
