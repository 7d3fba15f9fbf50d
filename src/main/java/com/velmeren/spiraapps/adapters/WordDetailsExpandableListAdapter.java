/*
 * Renders a word's details as an expandable list. Each ListItem is a group titled by its key, and
 * each of its vals is a child given as a list of strings. Element 0 is the top line, in the
 * other-language typeface and size; the remaining elements form the bottom line, at English size.
 * In DEFINITION and EXAMPLE groups the remaining elements are stacked on separate lines; in other
 * groups they are joined with commas after initCap. When the activity enables links, the
 * underlined ranges become clickable and send their text to the WordDetailsViewController, and a
 * long press on a child sends its first string. A group expands itself the first time it is drawn,
 * driven by the ListItem's first-time flag. Observers live in the adapter's own DataSetObservable.
 */
package com.velmeren.spiraapps.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.items.ListItem;
import com.velmeren.spiraapps.utils.Utils;
import com.velmeren.spiraapps.viewcontroller.WordDetailsViewController;

import java.util.List;

public class WordDetailsExpandableListAdapter extends BaseExpandableListAdapter {
    private final List<ListItem> listItems;
    /**
     * The register, unregister and notify overrides below all route through this instance, so
     * observers added here are the ones notified.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    public final WordDetailsViewController wordDetailsViewController;
    public DictionaryActivity dictionaryActivity;
    /**
     * Pixel size of button_padding_left, used in full for the group header's horizontal padding
     * and halved for its vertical padding.
     */
    int groupViewPadding;
    private LayoutInflater mInflater;
    private Exception e;

    public WordDetailsExpandableListAdapter(DictionaryActivity dictionaryActivity, List<ListItem> listItems, WordDetailsViewController wordDetailsViewController) {
        this.dictionaryActivity = dictionaryActivity;
        groupViewPadding = dictionaryActivity.getResources().getDimensionPixelSize(R.dimen.button_padding_left);
        this.wordDetailsViewController = wordDetailsViewController;
        this.listItems = listItems;
        mInflater = LayoutInflater.from(dictionaryActivity);
    }

    /**
     * Returns the string list for one child, or null instead of throwing when either index is out
     * of range.
     */
    public Object getChild(int groupPosition, int childPosition) {
        try {
            return this.listItems.get(groupPosition).getVals().get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        if (convertView == null) {
            try {
                convertView = mInflater.inflate(R.layout.group_child_content, null);
                childViewHolder = new ChildViewHolder();
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }
            try {

                childViewHolder.mainChildView = convertView.findViewById(R.id.main_outer_view);
                childViewHolder.topTextView = (TextView) convertView.findViewById(R.id.top_view);
                childViewHolder.bottomTextView = (TextView) convertView.findViewById(R.id.bottom_view);
                childViewHolder.topTextView.setTypeface(this.dictionaryActivity.getToTypeface());
                childViewHolder.topTextView.setGravity(this.dictionaryActivity.getGravity());
                // For ".bn" packages, 40% of the text size is added as line spacing. For ".my"
                // packages, padding of 48% of the text size goes above and below the text, for
                // example 12 px for 25 px text. Both are measured from the layout's text size,
                // because the activity's font size is applied only later in the bind.
                if (this.dictionaryActivity.getPackageName().endsWith(".bn")) {
                    childViewHolder.topTextView.setLineSpacing(childViewHolder.topTextView.getPaint().getTextSize() * 0.4f, 1.0f);
                } else if (this.dictionaryActivity.getPackageName().endsWith(".my")) {
                    int yPadding = (int) (childViewHolder.topTextView.getTextSize() * 0.48f);
                    childViewHolder.topTextView.setPadding(0, yPadding, 0, yPadding);
                }
                convertView.setTag(childViewHolder);

            } catch (Exception e) {
                this.e = e;
                e.printStackTrace();
                return convertView;
            }
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        final List<String> childArray = (List<String>) getChild(groupPosition, childPosition);

        // Font sizes are reapplied on every bind, so recycled rows follow the activity's current
        // sizes.
        childViewHolder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dictionaryActivity.getOtherFontSize());
        childViewHolder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dictionaryActivity.getEnglishFontSize());
        final String firstText = childArray.get(0);
        // A null first string hides the top line; the long-press handler below also ignores such a
        // child.
        if (firstText == null) {
            childViewHolder.topTextView.setVisibility(View.GONE);
        } else {
            childViewHolder.topTextView.setText(dictionaryActivity.getFormattedString(firstText));
            childViewHolder.topTextView.setVisibility(View.VISIBLE);
        }

        // The bottom line exists only when the child has more than one string; otherwise it is
        // hidden.
        if (childArray.size() > 1) {
            ListItem listItem = this.listItems.get(groupPosition);
            String bottomString = null;
            // In DEFINITION and EXAMPLE groups with links on, each remaining string passes through
            // getModifiedLinkedString, and the results are joined with <br> and parsed as HTML.
            // Every UnderlineSpan produced by that markup then receives a ClickableSpan over the
            // same range.
            if ("DEFINITION".equals(listItem.getKey()) || "EXAMPLE".equals(listItem.getKey())) {
                if (dictionaryActivity.isEnableLinks()) {
                    for (int j = 1; j < childArray.size(); j++) {
                        if (bottomString == null) {
                            bottomString = Utils.getModifiedLinkedString(childArray.get(j));
                        } else {
                            bottomString = bottomString + "<br>" + Utils.getModifiedLinkedString(childArray.get(j));
                        }
                    }
                    Spanned html = Utils.fromHtml(bottomString);

                    final SpannableStringBuilder sp = new SpannableStringBuilder(html);
                    for (UnderlineSpan u : sp.getSpans(0, html.length(), UnderlineSpan.class)) {
                        final int start = sp.getSpanStart(u);
                        final int end = sp.getSpanEnd(u);
                        final int flags = sp.getSpanFlags(u);
                        ClickableSpan linkSpan = new ClickableSpan() {
                            public void onClick(View view) {
                                try {
                                    // Sends the underlined text itself, with true, which the long
                                    // press below does not pass.
                                    wordDetailsViewController.textLinkClicked(sp.subSequence(start, end).toString(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // The ClickableSpan is added alongside the UnderlineSpan, with the same
                        // range and flags, so the text stays underlined.
                        sp.setSpan(linkSpan, start, end, flags);
                    }
                    childViewHolder.bottomTextView.setText(sp);
                    // Without LinkMovementMethod the TextView would not route taps to the
                    // ClickableSpans.
                    childViewHolder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());

                } else {
                    // With links off, the strings are joined plainly with newlines instead of HTML
                    // line breaks.
                    for (int j = 1; j < childArray.size(); j++) {
                        if (bottomString == null) {
                            bottomString = childArray.get(j);
                        } else {
                            bottomString = bottomString + "\n" + childArray.get(j);
                        }
                    }
                    childViewHolder.bottomTextView.setText(bottomString);
                }
            } else {

                // For other groups with links on, each string is wrapped in its own <u> tag after
                // initCap and joined with ", ", so every entry becomes a separate link. For
                // ["x","a","b"] the markup is "<u>initCap(a)</u>, <u>initCap(b)</u>".
                if (dictionaryActivity.isEnableLinks()) {
                    for (int j = 1; j < childArray.size(); j++) {
                        if (bottomString == null) {
                            bottomString = "<u>" + Utils.initCap(childArray.get(j)) + "</u>";
                        } else {
                            bottomString = bottomString + ", <u>" + Utils.initCap(childArray.get(j)) + "</u>";
                        }
                    }

                    Spanned html = Utils.fromHtml(bottomString);

                    final SpannableStringBuilder sp = new SpannableStringBuilder(html);

                    for (UnderlineSpan u : sp.getSpans(0, html.length(), UnderlineSpan.class)) {
                        final int start = sp.getSpanStart(u);
                        final int end = sp.getSpanEnd(u);
                        final int flags = sp.getSpanFlags(u);
                        ClickableSpan linkSpan = new ClickableSpan() {
                            public void onClick(View view) {
                                try {
                                    wordDetailsViewController.textLinkClicked(sp.subSequence(start, end).toString(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        sp.setSpan(linkSpan, start, end, flags);
                    }
                    childViewHolder.bottomTextView.setText(sp);
                    childViewHolder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // With links off, the same initCap values are joined with ", " and no markup.
                    for (int j = 1; j < childArray.size(); j++) {
                        if (bottomString == null) {
                            bottomString = Utils.initCap(childArray.get(j));
                        } else {
                            bottomString = bottomString + ", " + Utils.initCap(childArray.get(j));
                        }
                    }
                    childViewHolder.bottomTextView.setText(bottomString);
                }
            }
            childViewHolder.bottomTextView.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.bottomTextView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so that it captures this child's firstText. It
        // returns false when links are off or there is no first text, leaving the long press
        // unconsumed.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if (dictionaryActivity.isEnableLinks() && firstText != null) {
                    wordDetailsViewController.textLinkClicked(firstText, false);
                    return true;
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Reads the group directly, so unlike getGroup it has no bounds guard.
     */
    public int getChildrenCount(int groupPosition) {

        return this.listItems.get(groupPosition).getVals().size();
    }

    /**
     * Returns an empty string when there is no list or the position is past its end; otherwise it
     * returns the group's key.
     */
    public Object getGroup(int groupPosition) {

        if (this.listItems == null || this.listItems.size() <= groupPosition) {
            return "";
        }
        return this.listItems.get(groupPosition).getKey();
    }


    public int getGroupCount() {
        return this.listItems.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder groupViewHolder;
        if (convertView == null) {
            try {
                convertView = mInflater.inflate(R.layout.group_content, null);
                groupViewHolder = new GroupViewHolder();
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }
            try {
                groupViewHolder.mainGroupView = convertView.findViewById(R.id.main_group_inner_view);
                groupViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
                groupViewHolder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator_view);
                // The group header gets full horizontal padding and half of it vertically: 16 px
                // gives 16 left and right, 8 top and bottom.
                groupViewHolder.mainGroupView.setPadding(this.groupViewPadding, this.groupViewPadding / 2, this.groupViewPadding, this.groupViewPadding / 2);
                convertView.setTag(groupViewHolder);

            } catch (Exception e) {
                this.e = e;
                e.printStackTrace();
                return convertView;
            }
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        final ListItem listItem = this.listItems.get(groupPosition);
        // The flag is cleared first, so the automatic expansion happens once per ListItem. The
        // cast requires that this adapter is attached to an ExpandableListView. The indicator is
        // set to the shrink image whatever isExpanded is, because the group is being expanded.
        if (listItem.isFirstTime()) {
            listItem.setFirstTime(false);
            if (!isExpanded) {

                final ExpandableListView list = (ExpandableListView) parent;
                list.expandGroup(groupPosition);
            }

            if (dictionaryActivity.getThemeStyle() == 0) {
                groupViewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
            } else if (dictionaryActivity.getThemeStyle() == 4) {
                groupViewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
            } else if (dictionaryActivity.getThemeStyle() == 7) {
                groupViewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
            } else if (dictionaryActivity.getThemeStyle() == 8) {
                groupViewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
            } else if (dictionaryActivity.getThemeStyle() == 1) {
                groupViewHolder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
            } else {
                groupViewHolder.indicatorView.setImageResource(R.drawable.shrink);
            }

        } else if (dictionaryActivity.getThemeStyle() == 0) {
            groupViewHolder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
        } else if (dictionaryActivity.getThemeStyle() == 4) {
            groupViewHolder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
        } else if (dictionaryActivity.getThemeStyle() == 7) {
            groupViewHolder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
        } else if (dictionaryActivity.getThemeStyle() == 8) {
            groupViewHolder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
        } else if (dictionaryActivity.getThemeStyle() == 1) {
            groupViewHolder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
        } else {
            groupViewHolder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink : R.drawable.expand);
        }


        // The header shows the raw key, for example DEFINITION, at the English font size.
        groupViewHolder.titleTextView.setText(listItem.getKey());
        groupViewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.dictionaryActivity.getEnglishFontSize());

        return convertView;
    }

    public DataSetObservable getDataSetObservable() {
        return this.dataSetObservable;
    }

    public void notifyDataSetChanged() {
        getDataSetObservable().notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        getDataSetObservable().notifyInvalidated();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        getDataSetObservable().registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        getDataSetObservable().unregisterObserver(observer);
    }

    /**
     * Reports ids as stable, so the list may keep expansion and selection state keyed by
     * getGroupId and getChildId.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's views; mainChildView is looked up but not otherwise used in binding.
     */
    class ChildViewHolder {
        View mainChildView;
        TextView topTextView;
        TextView bottomTextView;

        ChildViewHolder() {
        }
    }

    /**
     * Caches the header's views so that recycled headers skip the lookup and padding setup.
     */
    class GroupViewHolder {
        View mainGroupView;
        TextView titleTextView;
        ImageView indicatorView;

        GroupViewHolder() {
        }
    }
}
