/*
 * Shows the history menu: four buttons, each pushing a history list onto the tab stack. Two open
 * HistoryViewController for English lookups and two open HistoryOtherViewController for the other
 * language. Each pair offers newest-first or alphabetical order, passed as an SQL-style ordering
 * string, "add_time DESC" or "word ASC", so it depends on the columns add_time and word.
 */
package com.velmeren.spiraapps.viewcontroller;

import android.view.View;
import android.widget.Button;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.tab.AbstractTabRootManager;
import com.velmeren.spiraapps.tab.AbstractViewController;
import com.velmeren.spiraapps.utils.Utils;

import java.util.Locale;

public class HistoryMenuViewController extends AbstractViewController {
	
	private View rootView;
	private DictionaryActivity dictionaryActivity;
	
	public HistoryMenuViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.histories);
		// One try covers every lookup, so a missing button leaves the buttons after it without
		// labels or listeners.
		try{
			dictionaryActivity = (DictionaryActivity) getActivity();
			rootView = getView();
	
			/*
			 * History buttons.
			 */
			Button historyOrderByTimeButton = (Button) rootView.findViewById(R.id.button_history_order_by_time);
			// Labels use Locale.ENGLISH. The English pair fills the placeholder with the literal
			// "English"; the other pair uses the language_name resource.
			historyOrderByTimeButton.setText(String.format(Locale.ENGLISH, getString(R.string.history_newest), "English"));
			historyOrderByTimeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Newest first: descending on add_time.
					pushViewController(new HistoryViewController(getTabRootManager(), "add_time DESC"));
				}
			});
			Button historyOrderByAlphabeticalButton = (Button) rootView.findViewById(R.id.button_history_order_by_alphabetical);
			historyOrderByAlphabeticalButton.setText(String.format(Locale.ENGLISH, getString(R.string.history_alphabeticallly), "English"));
			historyOrderByAlphabeticalButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Alphabetical: ascending on word.
					pushViewController(new HistoryViewController(getTabRootManager(), "word ASC"));
				}
			});
			
			/*
			 * History for others , others means other language to English.
			 */
			Button historyOtherOrderByTimeButton = (Button) rootView.findViewById(R.id.button_history_other_order_by_time);
			historyOtherOrderByTimeButton.setText(String.format(Locale.ENGLISH, getString(R.string.history_newest), getString(R.string.language_name)));
			historyOtherOrderByTimeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same ordering strings, but the screen lists the other language's history.
					pushViewController(new HistoryOtherViewController(getTabRootManager(), "add_time DESC"));
				}
			});
			Button historyOtherOrderByAlphabeticalButton = (Button) rootView.findViewById(R.id.button_history_other_order_by_alphabetical);
			historyOtherOrderByAlphabeticalButton.setText(String.format(Locale.ENGLISH, getString(R.string.history_alphabeticallly), getString(R.string.language_name)));
			historyOtherOrderByAlphabeticalButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pushViewController(new HistoryOtherViewController(getTabRootManager(), "word ASC"));
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try{
			// The keyboard is hidden whenever the menu resumes.
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back returns to the home screen and reports the press as handled.
		dictionaryActivity.showHome();
		return true;
	}
	
}
