/*
 * Shows one questionnaire question whose answers can be multi-selected in a RecyclerView, with
 * selection kept on the Answer objects of the question passed in the arguments. Each tap goes
 * through onItemClick, which toggles the answer, may open a popup question through the host,
 * applies the "none" exclusivity rule and then refreshes the adapter. Continue enforces the
 * required minimum, chooses the next question id and hands it to
 * QuestionnaireActivity.onAnswerClicked. The host must be a QuestionnaireActivity, because
 * getActivity() is cast to that type.
 */
package org.quavero.app.safe.activities.gettested;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.adapters.MultipleChoiceAnswerSelectionAdapter;
import org.quavero.app.safe.interfaces.QuestionnaireFragmentVisiblityListener;
import org.quavero.app.safe.models.questionnaire.Answer;
import org.quavero.app.safe.models.questionnaire.Question;

public class MultipleChoiceQuestionFragment extends Fragment implements MultipleChoiceAnswerSelectionAdapter.OnItemClickListener {
    private TextView txtQuestion;
    private MultipleChoiceAnswerSelectionAdapter multipleChoiceAnswerSelectionAdapter;
    private Question question;
    private Context mContext;
    private QuestionnaireFragmentVisiblityListener fragmentVisibilityListener;
    private RecyclerView recyclerMultipleChoiceAnswers;
    /**
     * This is computed once from the answer titles in onCreateView, and onItemClick reads it on
     * every tap.
     */
    private boolean isAnswerHaveNoneOption;

    /**
     * The framework needs an empty public constructor to recreate the fragment, so all data
     * arrives through the arguments bundle instead.
     */
    public MultipleChoiceQuestionFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_choice_question, container, false);
        // The arguments must contain "extra_question_data". If getArguments() is null or the key
        // is missing, later calls on question throw.
        question = getArguments().getParcelable("extra_question_data");
        // This is set before initViews so that the flag is ready before the first tap can reach
        // onItemClick.
        isAnswerHaveNoneOption = isAnsHaveNoneOption(question);
        // The hosting activity serves as the context for both the adapter and the Toast.
        mContext = getActivity();
        initViews(view);
        return view;
    }

    /**
     * Returns true if any answer title, wherever it sits in the list, equals "none" ignoring case.
     */
    private boolean isAnsHaveNoneOption(Question question) {
        for (Answer answer : question.getAnswers()) {
            if (answer.getTitle().equalsIgnoreCase("none")) {
                return true;
            }
        }
        return false;
    }

    private void initViews(View view) {
        recyclerMultipleChoiceAnswers = view.findViewById(R.id.recycler_multiple_choice_answers);
        txtQuestion = view.findViewById(R.id.txt_question);
        txtQuestion.setText(question.getTitle());
        recyclerMultipleChoiceAnswers.setLayoutManager(new LinearLayoutManager(getActivity()));
        multipleChoiceAnswerSelectionAdapter = new MultipleChoiceAnswerSelectionAdapter(question.getAnswers(), this, mContext);
        recyclerMultipleChoiceAnswers.setAdapter(multipleChoiceAnswerSelectionAdapter);
        view.findViewById(R.id.txt_continue).setOnClickListener(v -> {
            // Any required minimum asks for at least one answer; "none" excludes the others.
            if (question.getRequiredMinimumAnswersButtonsSelected() > 0 && !isAnyOptionSelected()) {
                Toast.makeText(mContext, getString(R.string.err_select_atleast_one_answer),
                        Toast.LENGTH_SHORT).show();
            } else {
                onContinueClicked();
            }
        });
    }

    /**
     * Scans the checked flags in order and stops at the first hit. An empty answer list gives
     * false.
     */
    private boolean isAnyOptionSelected() {
        for (Answer answer : question.getAnswers()) {
            if (answer.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the next question id by priority, and a value of 0 means "not set". First comes the
     * any-answer target if something is checked, then the none-answer target if nothing is
     * checked, then the next-button target, then a target based on gender. For example, with
     * any-answer 5, none-answer 0, nothing checked, next-button 0 and a male member, the male
     * target is chosen.
     */
    private void onContinueClicked() {
        int whenYesGoToQuestion;
        // Gender is read before any branch, so a signed-in user is required even when routing
        // never uses the gender.
        String memberGender = SafeApp.getCurrentUser().getGender();
        if (question.getWhenAnyAnswerButtonIsSelected() != 0 && isAnyOptionSelected()) {
            whenYesGoToQuestion = question.getWhenAnyAnswerButtonIsSelected();
            ((QuestionnaireActivity) getActivity()).onAnswerClicked(question, whenYesGoToQuestion);
        } else if (question.getWhenNoneAnswerButtonIsSelected() != 0 && !isAnyOptionSelected()) {
            whenYesGoToQuestion = question.getWhenNoneAnswerButtonIsSelected();
            ((QuestionnaireActivity) getActivity()).onAnswerClicked(question, whenYesGoToQuestion);
        } else {
            if (question.getOnNextButtonClick() != 0) {
                whenYesGoToQuestion = question.getOnNextButtonClick();
            } else {
                // Any gender other than "male" (ignoring case), including an empty string, takes
                // the female target.
                if (memberGender.equalsIgnoreCase("male")) {
                    whenYesGoToQuestion = question.getOnNextWhenMemberIsMale();
                } else {
                    whenYesGoToQuestion = question.getOnNextWhenMemberIsFemale();
                }
            }

            ((QuestionnaireActivity) getActivity()).onAnswerClicked(question, whenYesGoToQuestion);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter's position indexes directly into the question's answer list, and each tap
        // flips that answer's checked state.
        Answer answer = question.getAnswers().get(position);
        answer.setChecked(!answer.isChecked());

        // A follow-up popup opens only when this tap checked the answer, not when it unchecked it.
        if (answer.getOnAnswerButtonClick() != 0 && answer.isChecked()) {
            QuestionnaireActivity activity = (QuestionnaireActivity) getActivity();
            if (activity != null) {
                // The callback treats the popup question as single-choice. Selecting position 1 of
                // three answers leaves them as [false, true, false].
                activity.showPopUpQuestionFromMultiAnswers(answer.getOnAnswerButtonClick(), (question, selectedPosition) -> {
                    if (question != null && question.getAnswers() != null) {
                        for (int i = 0; i < question.getAnswers().size(); i++) {
                            question.getAnswers().get(i).setChecked(i == selectedPosition);
                            if (question.getAnswers().get(i).isChecked()) {
                                Log.e("MEER", "pop up id " + question.getId() + "  ans id " +
                                        question.getAnswers().get(i).getId());
                            }
                        }
                    }
                });
            }
        }

        // "none" is the first answer and excludes every other answer
        if (isAnswerHaveNoneOption && question.getAnswers().get(0).isChecked()
                && !answer.getTitle().equalsIgnoreCase("none") && answer.isChecked()) {
            // Checking any other answer clears index 0. For example, [none checked, A, B] followed
            // by a tap on A becomes [false, true, false].
            question.getAnswers().get(0).setChecked(false);
        }
        // Checking "none" unchecks every answer from index 1 onward and keeps index 0 checked. For
        // example, tapping none on [none, A checked, B] gives [true, false, false].
        if (isAnswerHaveNoneOption && answer.getTitle().equalsIgnoreCase("none") &&
                answer.isChecked()) {
            for (int index = 1; index < question.getAnswers().size(); index++) {
                question.getAnswers().get(index).setChecked(false);
            }
        }
        // A full refresh is used because one tap can change several rows.
        multipleChoiceAnswerSelectionAdapter.notifyDataSetChanged();
    }

    /**
     * The listener is optional, and the host sets it before the fragment resumes.
     */
    public void setFragmentVisibilityListener(QuestionnaireFragmentVisiblityListener listener) {
        fragmentVisibilityListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentVisibilityListener != null) {
            // Reports false to the listener on every resume, including when the fragment is
            // resumed again after being paused.
            fragmentVisibilityListener.onVisibleChange(false);
        }
    }
}
