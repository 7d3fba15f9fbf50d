/*
 * Runs a four-option multiple-choice vocabulary quiz inside a tab. The constructor reads the
 * direction, word type and test id from the Bundle, wires the views and calls loadMcqData, which
 * fetches the question ids and the first question off the UI thread. showData lays out one
 * question with the correct answer at a random slot. Checking an option goes through
 * onCheckedChanged to optionPressed, which marks the result, updates the score and prefetches the
 * next question; the next button then calls showNext. After the last question the score-saving
 * view offers saveScore or cancel, and onDestroy undoes the orientation lock and hidden tab
 * widget.
 */
package com.velmeren.spiraapps.viewcontroller;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.cardview.widget.CardView;

import com.velmeren.spiraapps.Activity.DictionaryActivity;
import com.velmeren.spiraapps.R;
import com.velmeren.spiraapps.db.McqData;
import com.velmeren.spiraapps.tab.AbstractTabRootManager;
import com.velmeren.spiraapps.tab.AbstractViewController;
import com.velmeren.spiraapps.tts.TTSUtils;
import com.velmeren.spiraapps.utils.Constants;
import com.velmeren.spiraapps.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class McqViewController extends AbstractViewController implements OnClickListener,
		OnCheckedChangeListener {

	/**
	 * Word-type codes are read from the Bundle under KEY_WORDS_TYPE, passed to the database
	 * accessor to pick the word source, and used by showNoSufficientData to choose the alert text.
	 */
	public static final int TYPE_STUDYPLAN_EN_WORDS = 2;

	/**
	 * Bundle keys read once in the constructor; a missing direction defaults to English-to-other.
	 */
	public static final String KEY_IS_EN_TO_OTHER = "KEY_IS_EN_TO_OTHER";

	public static final String KEY_WORDS_TYPE = "KEY_WORDS_TYPE";

	public static final String KEY_TEST_TYPE_ID = "KEY_TEST_TYPE_ID";

	public static final int TYPE_ALL_WORDS = 1;

	public static final int TYPE_STUDYPLAN_OTHER_WORDS = 4;

	public static final int TYPE_HISTORY_EN_WORDS = 3;

	public static final int TYPE_HISTORY_OTHER_WORDS = 5;

	/**
	 * Both counts are printed zero-padded to two digits. The span offsets in showScore assume that
	 * width.
	 */
	private static final String SCORE_FORMAT = "%02d               %02d";

	/**
	 * The question currently shown, or the one prefetched for the next step once optionPressed has
	 * run.
	 */
	public McqData mcqData;

	public boolean isEnToOther;

	/**
	 * The four option texts in display order, rebuilt by showData for each question.
	 */
	private List<String> answers = new ArrayList<String>();

	public DictionaryActivity dictionaryActivity;

	public ViewAnimator mainViewAnimator;

	/**
	 * Slot (0 to 3) that holds the correct answer for the current question.
	 */
	public int correctIndex = 0;

	public int errorCount = 0;

	/**
	 * Gates option handling so that a question can be answered only once. It is false until
	 * showData has filled the options and again from the first answer until the next showData.
	 */
	public boolean isEnabled = true;

	public int successCount = 0;

	/**
	 * Position in mcqIds of the question held in mcqData. optionPressed advances it, so once it
	 * reaches mcqIds.size() the test is over.
	 */
	public int currentIndex;

	/**
	 * Question ids for the whole test. Each entry is passed whole to getMcqData to load one
	 * question.
	 */
	public List<String[]> mcqIds;

	/**
	 * currentWord and currentSerial identify the shown question for the study-plan button.
	 */
	public String currentWord;

	public String currentSerial;

	public int wordType;

	public int testTypeID;

	public EditText usernameField;

	private TextView scoreView;

	private TextView scoreSavingOptionView;

	public TextView topTextView;

	public Button buttonPronunce;

	public ImageView showNextButton;
	public TextView txtNext;

	public TextView txtFav;

	public ImageView addToStudyPlanButton;

	public CheckBox mcq1, mcq2, mcq3, mcq4;

	private Typeface toTypeface;

	private int gravity;

	private float englishFontSize;

	private float otherFontSize;

	private CardView card_1, card_2, card_3, card_4;
	private ImageView img_1, img_2, img_3, img_4;

	private View rootView;

	public McqViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
		super(tabRootManager, R.layout.mcq_mode);

		// Setup runs inside one try. If any step throws, the remaining wiring is skipped and only
		// the stack trace is printed.
		try {
			dictionaryActivity = (DictionaryActivity) getActivity();
			rootView = getView();

			// Portrait lock and hidden tabs last for the life of the quiz; onDestroy reverses
			// both.
			dictionaryActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			dictionaryActivity.hideTabWidget();

			mainViewAnimator = (ViewAnimator) rootView
					.findViewById(R.id.main_view_flipper);

			isEnToOther = bundle.getBoolean(KEY_IS_EN_TO_OTHER, true);
			wordType = bundle.getInt(KEY_WORDS_TYPE);
			testTypeID = bundle.getInt(KEY_TEST_TYPE_ID);
			currentIndex = 0;

			usernameField = (EditText) rootView
					.findViewById(R.id.username_field);
			scoreSavingOptionView = (TextView) rootView
					.findViewById(R.id.score_showing_view);
			scoreView = (TextView) rootView.findViewById(R.id.score_view);
			topTextView = (TextView) rootView.findViewById(R.id.top_text_view);

			buttonPronunce = (Button) rootView
					.findViewById(R.id.button_pronunce);

			showNextButton = (ImageView) rootView
					.findViewById(R.id.button_next);

			txtNext = (TextView) rootView.findViewById(R.id.txtNext);
			txtFav = (TextView) rootView.findViewById(R.id.txtFav);

			addToStudyPlanButton = (ImageView) rootView
					.findViewById(R.id.button_add_to_studyplan);
			// Chooses add or remove by comparing the label's current text with the resource
			// string, so the label, which showData sets from isInStudyPlan, is the only record of
			// the state. Both branches then broadcast the update key so other tabs can refresh
			// their study-plan data.
			addToStudyPlanButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (txtFav.getText().toString()
								.equals(getString(R.string.add_to_study_plan))) {
							// add
							txtFav.setText(getString(R.string.remove_from_study_plan));
							addToStudyPlanButton
									.setImageResource(R.drawable.ic_remove_fav);
							dictionaryActivity.getDatabaseAccessor()
									.addToStudyPlan(currentSerial, currentWord,
											System.currentTimeMillis());

						} else {
							// remove
							txtFav.setText(getString(R.string.add_to_study_plan));
							addToStudyPlanButton
									.setImageResource(R.drawable.ic_add_fav);
							dictionaryActivity.getDatabaseAccessor()
									.removeFromStudyPlan(currentSerial);
						}

						getTabRootManager()
								.sendBroadcastMessage(
										"KEY_CURRENT_STUDY_PLAN_DATA_UPDATE_TIME",
										null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});


			// The next button starts disabled and dimmed; optionPressed enables it once an answer
			// has been given.
			showNextButton.setEnabled(false);
			txtNext.setTextColor(getActivity().getResources().getColor(R.color.enble_color));
			showNextButton.setColorFilter(getActivity().getResources().getColor(R.color.enble_color));

			showNextButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showNext();
				}
			});

			// When the prompt is English, the button appears if device TTS for the source language
			// or Google TTS for English exists. On click, device TTS is preferred, then online
			// playback when it is enabled and the device is online, and otherwise speak is called
			// anyway.
			if (isEnToOther) {
				if (dictionaryActivity.isFromLanguageTTSAvailable()
						|| TTSUtils.isGoogleTTSAvailabe("en")) {
					buttonPronunce.setVisibility(View.VISIBLE);
					buttonPronunce.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dictionaryActivity
									.isFromLanguageTTSAvailable()) {
								dictionaryActivity
										.speak(topTextView.getText()
												.toString(), isEnToOther);
							} else if (dictionaryActivity.isOnlineTTSEnabled()
									&& Utils.isDeviceOnline(dictionaryActivity)) {
								TTSUtils.playBack("en", topTextView.getText()
										.toString(), dictionaryActivity,
										buttonPronunce);
							} else {
								dictionaryActivity.speak(topTextView.getText()
										.toString(), isEnToOther);
							}
						}
					});
				} else {
					buttonPronunce.setVisibility(View.GONE);
				}
			} else {
				// For the other-language prompt, the button appears if device TTS or Google TTS
				// exists for the app's language code.
				if (dictionaryActivity.isToLanguageTTSAvailable()
						|| TTSUtils.isGoogleTTSAvailabe(dictionaryActivity
								.getLanguageCode())) {
					buttonPronunce.setVisibility(View.VISIBLE);

					buttonPronunce.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without device TTS the online path is used. If online TTS is
							// switched off, the user is asked first; Yes stores true and plays at
							// once when online, and No stores false. If Google TTS is also
							// unavailable, a click does nothing.
							if (dictionaryActivity.isToLanguageTTSAvailable()) {
								dictionaryActivity
										.speak(topTextView.getText()
												.toString(), isEnToOther);
							} else {
								if (TTSUtils.isGoogleTTSAvailabe(dictionaryActivity
										.getLanguageCode())) {
									if (!dictionaryActivity.isOnlineTTSEnabled()) {
										Utils.showAlertMessage(
												dictionaryActivity,
												getString(R.string.enable_online_tts),
												getString(R.string.yes),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														try {

															getSharedPreferences()
																	.edit()
																	.putBoolean(
																			"KEY_ENABLE_ONLINE_TTS",
																			true)
																	.commit();

															if (Utils
																	.isDeviceOnline(dictionaryActivity)) {
																TTSUtils.playBack(
																		dictionaryActivity
																				.getLanguageCode(),
																		topTextView
																				.getText()
																				.toString(),
																		dictionaryActivity,
																		buttonPronunce);
															} else {
																dictionaryActivity
																		.showOfflineAlert();
															}
														} catch (Exception e) {
														}
													}
												},
												getString(R.string.no),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														getSharedPreferences()
																.edit()
																.putBoolean(
																		"KEY_ENABLE_ONLINE_TTS",
																		false)
																.commit();
													}
												});
									} else {
										if (Utils.isDeviceOnline(dictionaryActivity)) {
											TTSUtils.playBack(
													dictionaryActivity
															.getLanguageCode(),
													topTextView.getText()
															.toString(),
													dictionaryActivity,
													buttonPronunce);
										} else {
											dictionaryActivity
													.showOfflineAlert();
										}
									}

								}

							}
						}
					});
				} else {
					buttonPronunce.setVisibility(View.GONE);
				}
			}

			mcq1 = (CheckBox) rootView.findViewById(R.id.option_one);
			mcq2 = (CheckBox) rootView.findViewById(R.id.option_two);
			mcq3 = (CheckBox) rootView.findViewById(R.id.option_three);
			mcq4 = (CheckBox) rootView.findViewById(R.id.option_four);

			card_1 = (CardView) rootView.findViewById(R.id.card_1);
			card_2 = (CardView) rootView.findViewById(R.id.card_2);
			card_3 = (CardView) rootView.findViewById(R.id.card_3);
			card_4 = (CardView) rootView.findViewById(R.id.card_4);

			img_1 = (ImageView) rootView.findViewById(R.id.img_1);
			img_2 = (ImageView) rootView.findViewById(R.id.img_2);
			img_3 = (ImageView) rootView.findViewById(R.id.img_3);
			img_4 = (ImageView) rootView.findViewById(R.id.img_4);

			// The activity itself receives every checkbox change, so all four options share
			// onCheckedChanged.
			mcq1.setOnCheckedChangeListener(this);
			mcq2.setOnCheckedChangeListener(this);
			mcq3.setOnCheckedChangeListener(this);
			mcq4.setOnCheckedChangeListener(this);

			toTypeface = dictionaryActivity.getToTypeface();

			gravity = dictionaryActivity.getGravity();

			englishFontSize = dictionaryActivity.getEnglishFontSize();
			otherFontSize = dictionaryActivity.getOtherFontSize();

			// Whichever language is shown on the options gets the other-language typeface, size
			// and gravity; the English side keeps the default typeface and the English size. All
			// sizes are in pixels.
			if (isEnToOther) {
				mcq1.setTypeface(toTypeface);
				mcq2.setTypeface(toTypeface);
				mcq3.setTypeface(toTypeface);
				mcq4.setTypeface(toTypeface);

				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						englishFontSize);
				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSize);

				mcq1.setGravity(gravity | Gravity.CENTER_VERTICAL);
				mcq2.setGravity(gravity | Gravity.CENTER_VERTICAL);
				mcq3.setGravity(gravity | Gravity.CENTER_VERTICAL);
				mcq4.setGravity(gravity | Gravity.CENTER_VERTICAL);

				// For a package name ending in ".bn", extra line spacing of 0.4 times the current
				// text size is added; a 40 px text gets 16 px more per line.
				if (dictionaryActivity.getPackageName().endsWith(".bn")) {
					float lineSpacingExtra = mcq1.getPaint().getTextSize() * 0.4f;
					mcq1.setLineSpacing(lineSpacingExtra, 1f);
					mcq2.setLineSpacing(lineSpacingExtra, 1f);
					mcq3.setLineSpacing(lineSpacingExtra, 1f);
					mcq4.setLineSpacing(lineSpacingExtra, 1f);
				}
			} else {
				topTextView.setTypeface(toTypeface);
				topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						otherFontSize);

				mcq1.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq2.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq3.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);
				mcq4.setTextSize(TypedValue.COMPLEX_UNIT_PX, englishFontSize);

				if (dictionaryActivity.getPackageName().endsWith(".bn")) {
					float lineSpacingExtra = topTextView.getPaint().getTextSize() * 0.4f;
					topTextView.setLineSpacing(lineSpacingExtra, 1f);

				}
			}

			// Answers are blocked until the first question has been displayed.
			isEnabled = false;

			rootView.findViewById(R.id.button_save).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Saving needs a non-empty name; otherwise an alert asks for one and
							// the score view stays open.
							if (usernameField.getText().toString().length() > 0) {
								Utils.hideKeyboard(getActivity());
								saveScore();
							} else {
								Utils.showAlertMessage(
										getActivity(),
										null,
										getString(R.string.message_please_enter_your_name));
							}
						}
					});

			rootView.findViewById(R.id.button_cancel).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Utils.hideKeyboard(getActivity());
							finish();
						}
					});

			// Started last so that all views and listeners exist before the background task
			// finishes and calls showData.
			loadMcqData();



			topTextView.setTextColor(dictionaryActivity.getResources().getColor(R.color.colorPrimary));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Utils.hideKeyboard(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMcqData() {
		// Animator child 0 is shown while the fetch runs. Child 1 holds the quiz and child 2 the
		// score-saving form.
		new AsyncTask<String, String, String>() {

			private boolean hasSufficientData;

			@Override
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String doInBackground(String... params) {
				try {
					currentIndex = 0;
					hasSufficientData = false;
					// The test length comes from preferences, with the constant as fallback. If
					// the database returns fewer ids than that, the test does not start and
					// showNoSufficientData is shown instead.
					int numberOfQuestion = getSharedPreferences().getInt(
							"KEY_NUMBER_OF_QUESTIONS_IN_TEST", Constants.DEFAULT_NUMBER_OF_QUESTIONS_IN_TEST);

					mcqIds = dictionaryActivity.getDatabaseAccessor()
							.getMcqData(wordType, numberOfQuestion);
					hasSufficientData = mcqIds.size() >= numberOfQuestion;

					// Only the first question is loaded here; each later one is prefetched in
					// optionPressed.
					if (hasSufficientData) {
						mcqData = dictionaryActivity
								.getDatabaseAccessor()
								.getMcqData(mcqIds.get(currentIndex),
										isEnToOther, wordType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(String result) {
				try {
					if (hasSufficientData) {
						mainViewAnimator.setDisplayedChild(1);
						showScore();
						showData();
					} else {
						showNoSufficientData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Resets all four options to unchecked, enabled, default colours, plain backgrounds and no
	 * mark icon, then fills them. setChecked(false) fires onCheckedChanged, which returns at once
	 * because the change is an uncheck.
	 */
	public void showData() {
		try {
			// Math.random() is in [0,1), so the product truncates to a slot from 0 to 3.
			correctIndex = (int) (Math.random() * 4);
			answers.clear();

			mcq1.setChecked(false);
			mcq2.setChecked(false);
			mcq3.setChecked(false);
			mcq4.setChecked(false);

			mcq1.setEnabled(true);
			mcq2.setEnabled(true);
			mcq3.setEnabled(true);
			mcq4.setEnabled(true);

			mcq1.setTextColor(dictionaryActivity.getResources().getColor(R.color.colorPrimary));
			mcq2.setTextColor(dictionaryActivity.getResources().getColor(R.color.colorPrimary));
			mcq3.setTextColor(dictionaryActivity.getResources().getColor(R.color.colorPrimary));
			mcq4.setTextColor(dictionaryActivity.getResources().getColor(R.color.colorPrimary));

			card_1.setBackgroundResource(R.drawable.bg_rounded_corners_light1);
			card_2.setBackgroundResource(R.drawable.bg_rounded_corners_light1);
			card_3.setBackgroundResource(R.drawable.bg_rounded_corners_light1);
			card_4.setBackgroundResource(R.drawable.bg_rounded_corners_light1);

			img_1.setImageResource(0);
			img_2.setImageResource(0);
			img_3.setImageResource(0);
			img_4.setImageResource(0);

			answers.add(mcqData.getWrongAnswer1());
			answers.add(mcqData.getWrongAnswer2());
			answers.add(mcqData.getWrongAnswer3());
			// Inserting at correctIndex shifts later wrong answers right. With slot 1 the list
			// becomes wrong1, correct, wrong2, wrong3.
			answers.add(correctIndex, mcqData.getAnswer());

			currentSerial = mcqData.getSerial();

			// When the prompt is the question, the options are formatted through the activity. In
			// the other direction the question is formatted, the options are set as they are, and
			// the correct answer is stored as currentWord.
			if (isEnToOther) {
				currentWord = mcqData.getQuestion();
				topTextView.setText(mcqData.getQuestion());

				mcq1.setText(dictionaryActivity
						.getFormattedString(answers.get(0)));
				mcq2.setText(dictionaryActivity
						.getFormattedString(answers.get(1)));
				mcq3.setText(dictionaryActivity
						.getFormattedString(answers.get(2)));
				mcq4.setText(dictionaryActivity
						.getFormattedString(answers.get(3)));
			} else {
				currentWord = mcqData.getAnswer();
				topTextView
						.setText(dictionaryActivity.getFormattedString(mcqData
								.getQuestion()));
				mcq1.setText(answers.get(0));
				mcq2.setText(answers.get(1));
				mcq3.setText(answers.get(2));
				mcq4.setText(answers.get(3));
			}
			txtFav.setText(mcqData.isInStudyPlan() ? getString(R.string.remove_from_study_plan) :
					getString(R.string.add_to_study_plan));

			if(mcqData.isInStudyPlan()){
				addToStudyPlanButton.setImageResource(R.drawable.ic_remove_fav);
			}else{
				addToStudyPlanButton.setImageResource(R.drawable.ic_add_fav);
			}

			// Set last, so a half-built question cannot be answered.
			isEnabled = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the chosen slot from 0 to 3. The UI work in onPreExecute runs before the background
	 * step starts.
	 */
	private void optionPressed(final int index) {
		try {
			new AsyncTask<String, String, String>() {
				@Override
				public void onPreExecute() {
					try {
						// Blocks further answers to this question until showData runs again.
						isEnabled = false;

						// The correct slot is always marked. When the chosen slot differs, it is
						// also marked wrong and errorCount rises; otherwise successCount rises.
						switch (correctIndex) {
							case 0:

								card_1.setBackgroundResource(dictionaryActivity.getCorrenctDrawbleColor());
								img_1.setImageResource(dictionaryActivity.getCorrenctSignColor());

								break;
							case 1:
								card_2.setBackgroundResource(dictionaryActivity.getCorrenctDrawbleColor());
								img_2.setImageResource(dictionaryActivity.getCorrenctSignColor());
								break;
							case 2:
								card_3.setBackgroundResource(dictionaryActivity.getCorrenctDrawbleColor());
								img_3.setImageResource(dictionaryActivity.getCorrenctSignColor());
								break;
							case 3:
								card_4.setBackgroundResource(dictionaryActivity.getCorrenctDrawbleColor());
								img_4.setImageResource(dictionaryActivity.getCorrenctSignColor());
								break;
						}
						if (correctIndex != index) {
							errorCount++;

							switch (index) {
								case 0:
									card_1.setBackgroundResource(dictionaryActivity.getWrongDrawbleColor());
									img_1.setImageResource(dictionaryActivity.getWrongSignColor());
									break;
								case 1:
									card_2.setBackgroundResource(dictionaryActivity.getWrongDrawbleColor());
									img_2.setImageResource(dictionaryActivity.getWrongSignColor());
									break;
								case 2:
									card_3.setBackgroundResource(dictionaryActivity.getWrongDrawbleColor());
									img_3.setImageResource(dictionaryActivity.getWrongSignColor());
									break;
								case 3:
									card_4.setBackgroundResource(dictionaryActivity.getWrongDrawbleColor());
									img_4.setImageResource(dictionaryActivity.getWrongSignColor());
									break;
								default:
									break;
							}
						} else {
							successCount++;
						}
						showScore();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public String doInBackground(String... params) {
					try {
						// Advances and prefetches while the user looks at the marked result. When
						// the index reaches the list size, nothing is loaded and mcqData keeps the
						// answered question.
						currentIndex++;
						if (currentIndex < mcqIds.size()) {
							mcqData = dictionaryActivity
									.getDatabaseAccessor()
									.getMcqData(mcqIds.get(currentIndex),
											isEnToOther, wordType);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void onPostExecute(String result) {
					try {
						// The button label reads Next while questions remain and OK after the last
						// one, then the button is enabled and turns white.
						if (currentIndex < mcqIds.size()) {
							txtNext.setText(getString(R.string.next));
						} else {
							txtNext.setText(getString(R.string.ok));
						}

						showNextButton.setEnabled(true);
						txtNext.setTextColor(getActivity().getResources().getColor(R.color.white));
						showNextButton.setColorFilter(getActivity().getResources().getColor(R.color.white));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Disables and dims the next button again, then shows the prefetched question, or the score
	 * form once currentIndex has passed the last id.
	 */
	public void showNext() {
		try {
			showNextButton.setEnabled(false);

			txtNext.setTextColor(getActivity().getResources().getColor(R.color.enble_color));
			showNextButton.setColorFilter(getActivity().getResources().getColor(R.color.enble_color));

			if (currentIndex < mcqIds.size()) {
				showData();
			} else {
				showScoreSavingOption();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showScore() {
		try {
			// With 3 right and 1 wrong the text starts with "03" and ends with "01". Green covers
			// characters 0 to 2 and red covers 17 to 19, so a count of 100 or more moves the
			// digits out of the spans.
			Spannable spannable = new SpannableString(String.format(SCORE_FORMAT, successCount, errorCount));
			spannable.setSpan(
					new TextAppearanceSpan(getActivity(),
							R.style.text_view_span_green), 0, 2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(
					new TextAppearanceSpan(getActivity(),
							R.style.text_view_span_red), 17, 19,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			scoreView.setText(spannable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The name field is prefilled with the name saved by the last saveScore.
	 */
	private void showScoreSavingOption() {
		try {
			usernameField.setText(getSharedPreferences().getString(
					"KEY_USERNAME", ""));
			// Reached only through the next button, which is enabled only after an answer, so the
			// sum is positive. The percentage is truncated by integer division: 2 of 3 gives 66.
			scoreSavingOptionView.setText(String.format(
					getString(R.string.message_your_score),
					Integer.toString(successCount * 100 / (successCount + errorCount))));
			mainViewAnimator.setDisplayedChild(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showNoSufficientData() {
		String message = "";
		// Study-plan and history types each get their own message. For TYPE_ALL_WORDS no case
		// matches and the message keeps its initial value.
		switch (wordType) {
			case TYPE_STUDYPLAN_EN_WORDS:
			case TYPE_STUDYPLAN_OTHER_WORDS:
				message = getString(R.string.message_please_add_more_words_in_studyplan);
				break;
			case TYPE_HISTORY_EN_WORDS:
			case TYPE_HISTORY_OTHER_WORDS:
				message = getString(R.string.message_no_sufficient_words_in_history);
				break;
		}
		// Dismissing with OK closes the quiz.
		Utils.showAlertMessage(dictionaryActivity, message,
				getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	public void saveScore() {

		// Child 0 is shown while the score is written. The name is read on the UI thread before
		// the background step.
		new AsyncTask<String, String, String>() {
			private String userName;

			@Override
			public void onPreExecute() {
				try {
					mainViewAnimator.setDisplayedChild(0);
					userName = usernameField.getText().toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String doInBackground(String... params) {
				try {
					// Stores the same truncated percentage shown by showScoreSavingOption, tagged
					// with the test type id and the current time.
					dictionaryActivity.getDatabaseAccessor().saveScore(
							userName,
							successCount * 100 / (successCount + errorCount),
							testTypeID, System.currentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(String result) {
				try {
					// Remembers the name so the next test prefills it. Then the quiz closes and a
					// confirmation alert is shown.
					getSharedPreferences().edit()
							.putString("KEY_USERNAME", userName).commit();
					finish();
					Utils.showAlertMessage(getActivity(), null,
							getString(R.string.saved));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public void onDestroy() {
		try {
			// The activity may already be gone at this point, so the null check guards restoring
			// the free orientation and the tab widget.
			DictionaryActivity activity = (DictionaryActivity) getActivity();
			if (activity != null) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				activity.showTabWidget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			// Ignores changes while answers are blocked and every uncheck, including those caused
			// by the resets in showData.
			if (!isEnabled)
				return;
			if (!isChecked)
				return;

			// Disables all options right away so no second checkbox can be ticked before
			// optionPressed clears isEnabled.
			mcq1.setEnabled(false);
			mcq2.setEnabled(false);
			mcq3.setEnabled(false);
			mcq4.setEnabled(false);

			// Maps the checkbox id to its slot, in the same order that showData fills the options.
			switch (buttonView.getId()) {
				case R.id.option_one:
					optionPressed(0);
					break;
				case R.id.option_two:
					optionPressed(1);
					break;
				case R.id.option_three:
					optionPressed(2);
					break;
				case R.id.option_four:
					optionPressed(3);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes a view id to optionPressed like onCheckedChanged, gated only by isEnabled and without
	 * disabling the checkboxes.
	 */
	@Override
	public void onClick(View v) {
		if (!isEnabled)
			return;
		switch (v.getId()) {
			case R.id.option_one:
				optionPressed(0);
				break;
			case R.id.option_two:
				optionPressed(1);
				break;
			case R.id.option_three:
				optionPressed(2);
				break;
			case R.id.option_four:
				optionPressed(3);
				break;

		}
	}

}
