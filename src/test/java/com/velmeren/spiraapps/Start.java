package com.velmeren.spiraapps;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.velmeren.spiraapps.Activity.DictionaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Starts the app (mvn test -Dtest=Start): the launcher activity of the manifest comes up under Robolectric,
// and its main screen is printed as the user would see it
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        Intent intent = AppRunner.launchIntent();
        System.out.println("Launching " + intent.getComponent().flattenToShortString());
        DictionaryActivity activity = AppRunner.start(intent).get();
        System.out.println("Title: " + activity.getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        StringBuilder screens = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // The separator goes before every title but the first, giving e.g. "Home | Favorites".
            screens.append(i == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
        }
        System.out.println("Screens: " + screens);
        print(activity.findViewById(R.id.tab_content), "");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Text wins; an empty field prints its hint in parentheses, and one with neither
            // prints nothing.
            if (textView.getText().length() > 0) {
                // Newlines become spaces so each view stays on one output line.
                System.out.println(indent + view.getClass().getSimpleName() + ": " + textView.getText().toString().replace('\n', ' '));
            } else if (textView.getHint() != null) {
                System.out.println(indent + view.getClass().getSimpleName() + ": (" + textView.getHint() + ")");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting indents by two more spaces.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
