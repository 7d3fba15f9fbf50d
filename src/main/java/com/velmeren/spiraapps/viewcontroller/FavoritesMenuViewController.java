/*
 * Shows the favorites menu: four buttons, each pushing a study plan list onto the tab stack. Two
 * open StudyPlanViewController for English words and two open StudyPlanOtherViewController for the
 * other language. Each pair offers newest-first or alphabetical order. The order is passed as a
 * string in SQL ORDER BY form, "add_time DESC" or "word ASC", so it is tied to the column names
 * add_time and word.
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

public class FavoritesMenuViewController extends AbstractViewController {
	
	private View rootView;
	private DictionaryActivity dictionaryActivity;
	
	public FavoritesMenuViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.favorites);
		// One try covers every lookup, so a missing button leaves the buttons after it without
		// labels or listeners.
		try{
			dictionaryActivity = (DictionaryActivity) getActivity();
			rootView = getView();
	
			/*
			 * Study plan buttons.
			 */
			Button studyPlanOrderByTimeButton = (Button) rootView.findViewById(R.id.button_study_plan_order_by_time);
			// Labels are formatted with Locale.ENGLISH. The English pair fills the placeholder
			// with the literal "English"; the other pair uses the language_name resource.
			studyPlanOrderByTimeButton.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_newest), "English"));
			studyPlanOrderByTimeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Newest first: sorts descending on add_time.
					pushViewController(new StudyPlanViewController(getTabRootManager(), "add_time DESC"));
				}
			});
			Button studyPlanOrderByAlphabeticalButton = (Button) rootView.findViewById(R.id.button_study_plan_order_by_alphabetical);
			studyPlanOrderByAlphabeticalButton.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_alphabeticallly), "English"));
			studyPlanOrderByAlphabeticalButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Alphabetical: sorts ascending on word.
					pushViewController(new StudyPlanViewController(getTabRootManager(), "word ASC"));
				}
			});
			
			/*
			 * Study plan for others , others means other language to English.
			 */
			Button studyPlanOtherOrderByTimeButton = (Button) rootView.findViewById(R.id.button_study_plan_other_order_by_time);
			studyPlanOtherOrderByTimeButton.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_newest), getString(R.string.language_name)));
			studyPlanOtherOrderByTimeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same ordering strings, but the screen lists the other language's study plan.
					pushViewController(new StudyPlanOtherViewController(getTabRootManager(), "add_time DESC"));
				}
			});
			Button studyPlanOtherOrderByAlphabeticalButton = (Button) rootView.findViewById(R.id.button_study_plan_other_order_by_alphabetical);
			studyPlanOtherOrderByAlphabeticalButton.setText(String.format(Locale.ENGLISH, getString(R.string.study_plan_alphabeticallly), getString(R.string.language_name)));
			studyPlanOtherOrderByAlphabeticalButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pushViewController(new StudyPlanOtherViewController(getTabRootManager(), "word ASC"));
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
		// Back leaves the menu for the home screen and returns true as handled.
		dictionaryActivity.showHome();
		return true;
	}
	
}
