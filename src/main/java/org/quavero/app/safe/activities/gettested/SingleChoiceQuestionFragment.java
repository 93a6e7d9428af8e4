/*
 * Renders one single-choice questionnaire question from the fragment's arguments and reports the
 * tapped answer to the host QuestionnaireActivity. onCreateView inflates the layout and finds the
 * views, and onActivityCreated, which runs afterwards, fills them with one row per answer, storing
 * each answer's index as its view tag. onClick reads that tag back and passes the question and
 * index to the activity. onResume tells an optional visibility listener that the fragment is
 * showing.
 */
package org.quavero.app.safe.activities.gettested;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.QuestionnaireFragmentVisiblityListener;
import org.quavero.app.safe.models.questionnaire.Answer;
import org.quavero.app.safe.models.questionnaire.Question;

public class SingleChoiceQuestionFragment extends Fragment implements View.OnClickListener {
    public static final String EXTRA_QUESTION_DATA = "extra_question_data";

    private LinearLayout linearAnswerContainer;
    private TextView txtQuestion;
    private Question question;
    private QuestionnaireFragmentVisiblityListener fragmentVisibilityListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_single_choice_question, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        linearAnswerContainer = v.findViewById(R.id.linear_answer_container);
        txtQuestion = v.findViewById(R.id.txt_question);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments, or when the question parcelable is missing, the title stays unset, no
        // rows are added and question stays null.
        if (args == null) {
            return;
        }

        question = args.getParcelable(EXTRA_QUESTION_DATA);

        if (question != null) {
            LayoutInflater inflater = (LayoutInflater) requireActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            txtQuestion.setText(question.getTitle());

            if (question != null && question.getAnswers() != null) {
                for (int i = 0; i < question.getAnswers().size(); i++) {
                    Answer answer = question.getAnswers().get(i);
                    View answerView = inflater.inflate(R.layout.item_answer, null);
                    TextView txtAnswer = answerView.findViewById(R.id.txt_answer);
                    txtAnswer.setText(answer.getTitle());
                    // The index is stored instead of the answer object, so onClick can unbox the
                    // tag straight to an int.
                    txtAnswer.setTag(i);
                    txtAnswer.setOnClickListener(this);
                    linearAnswerContainer.addView(answerView);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int selectedAnswer = (int) view.getTag();
        // The cast needs QuestionnaireActivity as host; any other host throws ClassCastException
        // on the first tap.
        QuestionnaireActivity act = (QuestionnaireActivity) requireActivity();
        act.onAnswerClicked(question, selectedAnswer);
    }

    public void setFragmentVisibilityListener(QuestionnaireFragmentVisiblityListener listener) {
        this.fragmentVisibilityListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is optional and gets this call only if it is set before the fragment
        // resumes.
        if (fragmentVisibilityListener != null) {
            fragmentVisibilityListener.onVisibleChange(true);
        }
    }
}
