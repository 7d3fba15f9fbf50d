/*
 * Builds the root view controller for one tab, chosen by index 0 to 4. Index 0 starts with word
 * details and falls back to the favorites menu if constructing it throws; any other index pushes
 * nothing.
 */
package com.velmeren.spiraapps.viewcontroller;

import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.velmeren.spiraapps.tab.AbstractTabActivity;
import com.velmeren.spiraapps.tab.AbstractTabRootManager;

public class TabRootManager extends AbstractTabRootManager {

	public TabRootManager(AbstractTabActivity tabActivity, LayoutInflater layoutInflater, ViewAnimator viewAnimator, int index) {
		super(tabActivity, layoutInflater, viewAnimator);
		switch (index) {
		case 0:
			try {
				pushViewController(new WordDetailsViewController(this));
			}
			catch (Exception e) {
				e.printStackTrace();
				pushViewController(new FavoritesMenuViewController(this));
			}
			break;
		case 1:
			pushViewController(new FavoritesMenuViewController(this));
			break;
		case 2:
			pushViewController(new HistoryMenuViewController(this));
			break;
		case 3:
			pushViewController(new SettingsViewController(this));
			break;
		case 4:
			pushViewController(new AddWordsViewController(this));
			break;
		}
	}
}
