/*
 * Drives the first step of adding a word: a screen with an English text field, a clear button and
 * an OK button. The constructor inflates add_words through the base class and wires the buttons.
 * It hides the charset message when DictionaryActivity reports a charset similar to English;
 * otherwise the message shows which language can be written. OK calls next(), which pushes
 * AddWordsDetailsViewController with the typed text onto the tab stack, and back returns to the
 * home screen.
 */
package com.velmeren.spiraapps.viewcontroller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.tab.AbstractTabRootManager;
import com.velmeren.spiraapps.tab.AbstractViewController;
import com.velmeren.spiraapps.utils.Utils;

public class AddWordsViewController extends AbstractViewController {
    public EditText englishEditText;

    private View rootView;
    private DictionaryActivity dictionaryActivity;
    private ViewAnimator mainViewAnimator;
    private TextView messageView;

    public AddWordsViewController(AbstractTabRootManager tabRootManager) {
        super(tabRootManager, R.layout.add_words);
        // All view lookups share one try block, so a failure leaves later fields null and the
        // remaining listeners unset.
        try{
            dictionaryActivity = (DictionaryActivity) getActivity();
            rootView = getView();

            mainViewAnimator = (ViewAnimator) rootView.findViewById(R.id.main_view_flipper);
            messageView = (TextView) rootView.findViewById(R.id.message_view);
            englishEditText = (EditText) rootView.findViewById(R.id.english_word_field);
            if (((DictionaryActivity) getActivity()).isCharsetSimilarToEnglish()) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(String.format(getString(R.string.writing_supported), getString(R.string.language_name)));
            }

            rootView.findViewById(R.id.button_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        englishEditText.setText("");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            rootView.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        next();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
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
            // Hides the keyboard each time this screen is resumed.
            Utils.hideKeyboard(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void next() {
        try{
            final String englishWord = englishEditText.getText().toString();
            // Only empty text is rejected. There is no trim, so "  " (length 2) is pushed as a
            // word.
            if(englishWord.length() > 0) {
                pushViewController(new AddWordsDetailsViewController(getTabRootManager(), englishWord));
            } else {
                Utils.showAlertMessage(getActivity(), null, getString(R.string.messge_empty_string));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes back to the home screen.
     */
    @Override
    public boolean onBackPressed() {
        // Depends on dictionaryActivity having been set in the constructor; true reports the press
        // as handled.
        dictionaryActivity.showHome();
        return true;
    }
}
