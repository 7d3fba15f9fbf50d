/*
 * Supplies the suggestion rows for an AutoCompleteTextView owned by a DictionaryActivity, building
 * each row in code as a single-line TextView sized from the activity's English or other-language
 * font size. Each constructor first fixes the row height from the font size, then caps the
 * dropdown so that it shows only whole rows up to the activity's maximum height. getView reuses
 * rows through a tagged holder. For the non-English side it applies the activity's typeface and
 * formats the text. Count and text come from `strings`, which the six-argument constructor sets to
 * a list separate from the one handed to ArrayAdapter.
 */
package com.velmeren.spiraapps.adapters;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;

import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> {
    /**
     * Backing list for the count, the row text and the dropdown height; getCount and getView read
     * this list, not the superclass's.
     */
    private final List<String> strings;
    private final DictionaryActivity dictionaryActivity;
    private final int textBoxHeight;
    private Exception e;
    private boolean isEnglish;


    public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView autoCompleteTextView, int textViewResourceId, List<String> objects, List<String> totalObjects, boolean isEnglish) {
        super(dictionaryActivity, textViewResourceId, objects);
        this.dictionaryActivity = dictionaryActivity;
        this.strings = totalObjects;
        this.isEnglish = isEnglish;
        // computed once the activity and language are known
        this.textBoxHeight = getContentHeight();
        Log.e("sdfsdfsf", "getView: sdfsf");
        // Must stay after textBoxHeight and strings are assigned, because getDropdownHeight reads
        // both.
        autoCompleteTextView.setDropDownHeight(getDropdownHeight(dictionaryActivity.getMaxDrowdownHeight()));
    }

    public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView autoCompleteTextView, int textViewResourceId, List<String> objects, boolean isEnglish) {
        super(dictionaryActivity, textViewResourceId, objects);
        this.dictionaryActivity = dictionaryActivity;
        this.strings = objects;
        this.isEnglish = isEnglish;
        // computed once the activity and language are known
        this.textBoxHeight = getContentHeight();
        Log.e("sdfsdfsf", "getView: sdfsf");
        autoCompleteTextView.setDropDownHeight(getDropdownHeight(dictionaryActivity.getMaxDrowdownHeight()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("sdfsdfsf", "getView: sdfsf");
        ViewHolder viewHolder;
        // A new row is a bare TextView created in code; its holder is stored as the tag so a
        // recycled row skips the styling below.
        if (convertView == null) {
            View view;
            try {
                view = new TextView(getContext());
            } catch (Exception e) {
                this.e = e;
                e.printStackTrace();
                return convertView;
            }
            try {
                viewHolder = new ViewHolder();
            } catch (Exception e1) {
                this.e = e1;
                try {
                    e1.printStackTrace();
                    return view;
                } catch (Exception e2) {
                    this.e = e2;
                    e2.printStackTrace();
                    return view;
                }
            }
            try {
                viewHolder.textView = (TextView) view;
                viewHolder.textView.setSingleLine(true);
                viewHolder.textView.setGravity(Gravity.CENTER_VERTICAL);
                // Equal max and min heights pin every row to textBoxHeight, which is the per-row
                // height getDropdownHeight budgets for.
                viewHolder.textView.setMaxHeight(textBoxHeight);
                viewHolder.textView.setMinimumHeight(textBoxHeight);

                if (isEnglish) {
                    viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dictionaryActivity.getEnglishFontSize());
                    // Horizontal padding is a third of the font size, truncated: a 30 px font
                    // gives 10 px on each side.
                    viewHolder.textView.setPadding((int) (this.dictionaryActivity.getEnglishFontSize() / 3.0f), 0, (int) (this.dictionaryActivity.getEnglishFontSize() / 3.0f), 0);
                } else {
                    viewHolder.textView.setTypeface(this.dictionaryActivity.getToTypeface());
                    viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dictionaryActivity.getOtherFontSize());
                    viewHolder.textView.setPadding((int) (this.dictionaryActivity.getOtherFontSize() / 3.0f), 0, (int) (this.dictionaryActivity.getOtherFontSize() / 3.0f), 0);
                }
                view.setTag(viewHolder);

            } catch (Exception e) {
                viewHolder = null;
            }
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // English suggestions are shown as stored; the other language goes through the activity's
        // getFormattedString.
        if (isEnglish) {
            viewHolder.textView.setText(this.strings.get(position));
        } else {
            viewHolder.textView.setText(this.dictionaryActivity.getFormattedString(this.strings.get(position)));
        }
        return convertView;
    }

    /**
     * Row height is 2.2 times the chosen font size in pixels, truncated: a 20 px font gives 44 px.
     */
    private int getContentHeight() {
        if (isEnglish)
            return (int) (this.dictionaryActivity.getEnglishFontSize() * 2.2f);
        else
            return (int) (this.dictionaryActivity.getOtherFontSize() * 2.2f);
    }

    public int getCount() {
        return this.strings.size();
    }

    /**
     * Budgets textBoxHeight + 5 px per row. If every row fits within maxHeight, it returns
     * WRAP_CONTENT; otherwise it returns the height of the most whole rows that fit. Example: a
     * height of 44 gives 49 per row; 10 strings need 490 > 300, and 300 / 49 = 6, so the result is
     * 294. An empty list gives WRAP_CONTENT for any non-negative maximum.
     */
    public int getDropdownHeight(int maxHeight) {
        if ((this.textBoxHeight + 5) * this.strings.size() > maxHeight) {
            return (this.textBoxHeight + 5) * Math.min(maxHeight / (this.textBoxHeight + 5), this.strings.size());
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    class ViewHolder {
        TextView textView;

        ViewHolder() {
        }
    }
}
