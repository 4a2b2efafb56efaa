/*
 * Lets the user set or check a security question and answer, depending on the action code. In
 * reset mode any question can be picked and the answer is stored; in verify mode the stored
 * question is fixed and the typed answer is compared with the stored one. The chosen index lives
 * in questionId, which the spinner listener updates and onAcceptClick validates along with the
 * answer text, limited to 50 characters. Helper methods toggle error styling on the question and
 * answer lines, and edits clear it. Action code and place survive recreation through the saved
 * instance state, and the keyboard is hidden on back press and after a successful check.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.activity.SecurityQuestionActivity;
import com.alibaba.mobile.applock.app.view.SpinnerView;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 密保问题Page
 */
public class SecurityQuestionFragment extends BaseFragment {

    private static final String TAG = "SecurityQuestionFragment";
    /**
     * Action codes for the two-argument constructor; onAcceptClick acts only on these two values.
     */
    private static final int RESET_SECURITY_QUESTION_ANSWER = 1;
    private static final int VERIFY_SECURITY_QUESTION = 3;
    /**
     * Place codes accepted by the constructor and turned into the place string sent as a
     * statistics value.
     */
    private static final int SECURITY_QUESTION_PLACE_NOTIFICATION = 4;
    private static final int SECURITY_QUESTION_PLACE_DIALOG = 5;
    private static final int SECURITY_QUESTION_PLACE_SETTING = 6;
    /**
     * Preference keys for the chosen question index and the answer; the answer is stored encrypted
     * through PrefsUtils.
     */
    private static final String PREF_SECURITY_QUESTION_ID = "pref.security_question_id";
    private static final String PREF_SECURITY_QUESTION_ANSWER = "pref.security_question_answer";
    private TextView answerNotInput;
    private TextView questionNotInput;
    private SpinnerView spinnerView;

    private int actionCode;
    /**
     * Null when the constructor got an unknown place or the no-argument constructor was used,
     * unless saved state restores it.
     */
    private String place;

    private View answerLine;
    private View questionLine;
    /**
     * Answer length shown in the counter, capped at 50.
     */
    private int count = 0;
    private TextView countText;
    private ScrollView scrollView;
    private EditText editText;
    private Animation shakeX;
    private InputMethodManager imm;


    public SecurityQuestionFragment() {
    }

    /**
     * @param actionCode RESET_SECURITY_QUESTION_ANSWER/VERIFY_SECURITY_QUESTION
     * @param place      SECURITY_QUESTION_PLACE_NOTIFICATION/SECURITY_QUESTION_PLACE_DIALOG/SECURITY_QUESTION_PLACE_SETTING
     */
    @SuppressLint("ValidFragment")
    public SecurityQuestionFragment(int actionCode, int place) {
        // Only the three place codes map to a string; any other code is logged and leaves place
        // null, which also keeps place out of the create event.
        this.actionCode = actionCode;
        switch (place) {
            case SECURITY_QUESTION_PLACE_NOTIFICATION:
                this.place = "notification";
                break;
            case SECURITY_QUESTION_PLACE_DIALOG:
                this.place = "dialog";
                break;
            case SECURITY_QUESTION_PLACE_SETTING:
                this.place = "setting";
                break;
            default:
                LogUtil.error(TAG, "unknow SECURITY_QUESTION_PLACE: " + place);
        }
    }

    /**
     * -1 means no question chosen; verify mode loads it from preferences, reset mode starts at 0,
     * and the spinner listener overwrites it.
     */
    private int questionId = -1;

    protected boolean interceptBackPressed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.security_question_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the system recreates the fragment it uses the no-argument constructor, so
        // actionCode and place come back from the bundle written in onSaveInstanceState; the
        // current values serve as fallbacks.
        if (savedInstanceState != null) {
            actionCode = savedInstanceState.getInt("security_question_action_code", actionCode);
            place = savedInstanceState.getString("security_question_place", place);
        }
        // Registers with the base class for back-press handling; onBackPressed below hides the
        // keyboard before delegating.
        requestInterceptOnBackPressed(this);
        shakeX = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_x);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        spinnerView = (SpinnerView) view.findViewById(R.id.spinner_view);
        String[] questionArray = getResources().getStringArray(R.array.security_questions);
        spinnerView.setSpinnerData(questionArray);
        editText = (EditText) view.findViewById(R.id.security_questions_edit_text);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        // The listener set at the end of this method replaces this one. This one stays in effect
        // only when the verify branch returns early, while answerLine is still null, and the try
        // block absorbs the exception changeEditLine then throws.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                try {
                    changeEditLine(hasFocus, answerLine);
                } catch (Exception e) {
                    LogUtil.warn(TAG, e.toString());
                }
            }
        });
        if (actionCode == VERIFY_SECURITY_QUESTION) {
            // -1 marks that no question index is stored; a toast is shown and the method returns
            // before the spinner listener, answer views, counter and submit listener are set up.
            int questionId = PrefsUtils.getIntOrMinusOne(PREF_SECURITY_QUESTION_ID);
            if (questionId == -1) {
                Toast.makeText(getActivity(), "没有设置密保问题", Toast.LENGTH_SHORT).show();
                return;
            } else {
                this.questionId = questionId;
                // The stored index must lie within the questions array; in verify mode the
                // question is shown and spinner selection mode switched off.
                spinnerView.setSpinnerText(questionArray[questionId], getResources().getColor(R.color.color_333333));
                spinnerView.setSelectionMode(false);
            }
        } else {
            // Reset mode preselects the first question, so questionId starts valid.
            questionId = 0;
            spinnerView.setSpinnerText(questionArray[0], getResources().getColor(R.color.color_333333));
        }
        spinnerView.setOnItemSelectedListener(new SpinnerView.OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                questionId = position;
                // Picking a question clears any question error.
                showQuestionError(false);
            }
        });

        answerNotInput = (TextView) view.findViewById(R.id.security_question_answer_not_input);
        questionNotInput = (TextView) view.findViewById(R.id.security_question_category_not_input);

        answerLine = view.findViewById(R.id.answer_line);
        questionLine = view.findViewById(R.id.question_line);

        countText = (TextView) view.findViewById(R.id.security_question_text_count);
        // Shows the current length over 50, the same limit onAcceptClick enforces; both numbers go
        // through the global_count format.
        countText.setText(String.format(getString(R.string.global_count), 0) + "/" + String.format(getString(R.string.global_count), 50));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // getString needs the fragment attached, so text changes arriving after detach are
                // ignored.
                if (!isAdded()) {
                    return;
                }

                // Any edit clears the answer error.
                showAnswerError(false, R.string.security_question_empty_answer);

                SecurityQuestionFragment.this.count = editText.getText().length();
                // The counter caps at 50: a 57-character answer shows 50/50, while onAcceptClick
                // still rejects it as too long.
                if (SecurityQuestionFragment.this.count >= 50) {
                    SecurityQuestionFragment.this.count = 50;
                }
                countText.setText(String.format(getString(R.string.global_count), SecurityQuestionFragment.this.count) + "/" + String.format(getString(R.string.global_count), 50));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAcceptClick();
            }
        });
        // Replaces the first focus listener: focus styles the answer line and scrolls the page 500
        // pixels down.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                changeEditLine(hasFocus, answerLine);
                if (hasFocus) {
                    scrollView.scrollBy(0, 500);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("security_question_action_code", actionCode);
        outState.putString("security_question_place", place);
    }

    @Override
    public Menu prepareActionBarMenu(MenuInflater inflater, Menu menu) {
        return null;
    }

    /**
     * Focused lines get the thicker height and blue color; unfocused lines go back to the divider
     * height and section color.
     */
    private void changeEditLine(boolean focus, View line) {
        if (focus) {
            ViewGroup.LayoutParams params = line.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.edit_focus_height);
            line.setLayoutParams(params);
            line.setBackgroundColor(getResources().getColor(R.color.color_0d86ff));
        } else {
            ViewGroup.LayoutParams params = line.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.item_divider_height);
            line.setLayoutParams(params);
            line.setBackgroundColor(getResources().getColor(R.color.item_section));
        }
    }

    /**
     * Showing the error thickens the question line in red, reveals the message and shakes the
     * spinner; hiding it restores the plain divider.
     */
    private void showQuestionError(boolean show) {
        if (show) {
            ViewGroup.LayoutParams params = questionLine.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.edit_focus_height);
            questionLine.setLayoutParams(params);
            questionLine.setBackgroundColor(getResources().getColor(R.color.color_ff3333));
            questionNotInput.setVisibility(View.VISIBLE);
            spinnerView.startAnimation(shakeX);
        } else {
            ViewGroup.LayoutParams params = questionLine.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.item_divider_height);
            questionLine.setLayoutParams(params);
            questionLine.setBackgroundColor(getResources().getColor(R.color.item_section));
            questionNotInput.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Showing sets the given message, turns the line red and shakes the field. Unlike
     * showQuestionError, hiding leaves the line thick and blue, the focused style, because it runs
     * while the user is typing.
     */
    private void showAnswerError(boolean show, int msgRes) {
        if (show) {
            answerNotInput.setText(msgRes);
            ViewGroup.LayoutParams params = answerLine.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.edit_focus_height);
            answerLine.setLayoutParams(params);
            answerLine.setBackgroundColor(getResources().getColor(R.color.color_ff3333));
            answerNotInput.setVisibility(View.VISIBLE);
            editText.startAnimation(shakeX);
        } else {
            ViewGroup.LayoutParams params = answerLine.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.edit_focus_height);
            answerLine.setLayoutParams(params);
            answerLine.setBackgroundColor(getResources().getColor(R.color.color_0d86ff));
            answerNotInput.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks run in order: question chosen, answer non-empty, at most 50 characters. The first
     * failure shows its error, and nothing is saved or compared.
     */
    private void onAcceptClick() {
        String answer = (editText.getText() != null) ? editText.getText().toString() : null;
        if (questionId == -1) {
            showQuestionError(true);
        } else if (TextUtils.isEmpty(answer)) {
            showAnswerError(true, R.string.security_question_empty_answer);
        } else if (answer.length() > 50) {
            showAnswerError(true, R.string.security_question_character_out_of_bounds);
        } else {
            Statistics.onEvent("applock_question_page_btn_click");
            if (actionCode == RESET_SECURITY_QUESTION_ANSWER) {
                // 重设密保问题

                String oldAnswer = PrefsUtils.getDecryptedString(PREF_SECURITY_QUESTION_ANSWER);
                Map<String, String> kvs = new HashMap<>();
                // Place is logged only when no answer was stored before, so the event carries it
                // on a first creation but not on a later reset.
                if (!TextUtils.isEmpty(place) && TextUtils.isEmpty(oldAnswer)) {
                    kvs.put("security_question_place", place);
                }
                // Both the question index and the encrypted answer are written before the activity
                // is told of the reset and closed.
                PrefsUtils.getEditor().putInt(PREF_SECURITY_QUESTION_ID, questionId).apply();
                PrefsUtils.putEncryptedString(PREF_SECURITY_QUESTION_ANSWER, answer).apply();

                ((SecurityQuestionActivity) getActivity()).finishWithResetResult();

                Statistics.onEvent("create_security_question", kvs);
                getActivity().finish();

            } else if (actionCode == VERIFY_SECURITY_QUESTION) {
                // 验证密保问题
                boolean answerValid = answer.equals(PrefsUtils.getDecryptedString(PREF_SECURITY_QUESTION_ANSWER));
                // The match is exact and case-sensitive against the decrypted stored answer, and a
                // null stored answer never matches. A mismatch only shows the wrong-answer error
                // and leaves the page open for another try.
                if (answerValid) {
                    ((SecurityQuestionActivity) getActivity()).setConfirmResult(answerValid);
                    Statistics.onEvent("validate_security_question");
                    // The keyboard is hidden before the activity finishes.
                    hidSoftInput();
                    getActivity().finish();
                } else {
                    showAnswerError(true, R.string.security_question_wrong_answer);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Drawable setNavigationButton() {
        return getDrawable(R.drawable.icon_back);
    }

    @Override
    public String setTitle() {
        return getString(R.string.security_question_title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void hidSoftInput() {
        // peekDecorView returns null when the window has no decor view yet, and then there is
        // nothing to hide.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before the base class handles the back press.
        hidSoftInput();
        return super.onBackPressed();
    }
}
