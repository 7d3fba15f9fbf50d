/*
 * Lists share and copy actions for one English text and its other-language counterpart; each row
 * shows which of the two texts the action covers. Rows are inflated from share_content, and the
 * other-language view is styled once from the activity's typeface and gravity before being cached
 * in a tagged holder. On each bind both texts are set and the position decides what is visible.
 * Positions 0–2 are share actions and 3–5 copy actions, in the same order: both texts, other text
 * only, English only. Below Honeycomb only the three share rows are counted.
 */
package com.velmeren.spiraapps.adapters;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;

public class ShareCopyAdapter extends BaseAdapter {
    private String englishText;
    private String otherText;
    private final DictionaryActivity dictionaryActivity;
    private LayoutInflater mInflater;
    private Exception e;


    public ShareCopyAdapter(DictionaryActivity dictionaryActivity, String englishText, String otherText) {
        this.dictionaryActivity = dictionaryActivity;
        this.englishText = englishText;
        this.otherText = otherText;
        mInflater = LayoutInflater.from(dictionaryActivity);
    }

    /**
     * Returning 3 drops positions 3–5, so the copy rows are never requested on older devices.
     */
    public int getCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return 6;
        else
            return 3;
    }

    /**
     * Items carry no data and every id is 0, so click handling must go by position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            try {
                convertView = mInflater.inflate(R.layout.share_content, null);
                viewHolder = new ViewHolder();
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }
            try {

                viewHolder.tvEng = (TextView) convertView.findViewById(R.id.tv_eng);
                viewHolder.tvSeparator = (TextView) convertView.findViewById(R.id.tv_colon);
                viewHolder.tvOther = (TextView) convertView.findViewById(R.id.tv_other);
                viewHolder.tvOption = (TextView) convertView.findViewById(R.id.tv_option);

                viewHolder.tvOther.setTypeface(this.dictionaryActivity.getToTypeface());
                viewHolder.tvOther.setGravity(this.dictionaryActivity.getGravity());
                // For package names ending in ".bn", 40% of the text size is added between lines:
                // 30 px text adds 12 px of spacing.
                if (this.dictionaryActivity.getPackageName().endsWith(".bn")) {
                    viewHolder.tvOther.setLineSpacing(viewHolder.tvOther.getPaint().getTextSize() * 0.4f, 1.0f);
                }
                convertView.setTag(viewHolder);

            } catch (Exception e) {
                this.e = e;
                e.printStackTrace();
                return convertView;
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every bind; whether each one shows is decided by the position
        // switch below.
        viewHolder.tvEng.setText(englishText);
        viewHolder.tvOther.setText(dictionaryActivity.getFormattedString(otherText));

        // The separator is visible only when both texts are visible. Rows showing a single text
        // hide it along with the other text.
        switch (position) {
            case 0:
                viewHolder.tvEng.setVisibility(View.VISIBLE);
                viewHolder.tvSeparator.setVisibility(View.VISIBLE);
                viewHolder.tvOther.setVisibility(View.VISIBLE);
                viewHolder.tvOption.setText(dictionaryActivity.getString(R.string.share));
                break;
            case 1:
                viewHolder.tvEng.setVisibility(View.GONE);
                viewHolder.tvSeparator.setVisibility(View.GONE);
                viewHolder.tvOther.setVisibility(View.VISIBLE);
                viewHolder.tvOption.setText(dictionaryActivity.getString(R.string.share));
                break;
            case 2:
                viewHolder.tvEng.setVisibility(View.VISIBLE);
                viewHolder.tvSeparator.setVisibility(View.GONE);
                viewHolder.tvOther.setVisibility(View.GONE);
                viewHolder.tvOption.setText(dictionaryActivity.getString(R.string.share));
                break;
            case 3:
                viewHolder.tvEng.setVisibility(View.VISIBLE);
                viewHolder.tvSeparator.setVisibility(View.VISIBLE);
                viewHolder.tvOther.setVisibility(View.VISIBLE);
                viewHolder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
                break;
            case 4:
                viewHolder.tvEng.setVisibility(View.GONE);
                viewHolder.tvSeparator.setVisibility(View.GONE);
                viewHolder.tvOther.setVisibility(View.VISIBLE);
                viewHolder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
                break;
            case 5:
                viewHolder.tvEng.setVisibility(View.VISIBLE);
                viewHolder.tvSeparator.setVisibility(View.GONE);
                viewHolder.tvOther.setVisibility(View.GONE);
                viewHolder.tvOption.setText(dictionaryActivity.getString(R.string.copy));
                break;
        }
        return convertView;
    }

    /**
     * Caches the four views found in share_content so that recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView tvEng;
        TextView tvSeparator;
        TextView tvOption;
        TextView tvOther;

        ViewHolder() {
        }
    }
}
