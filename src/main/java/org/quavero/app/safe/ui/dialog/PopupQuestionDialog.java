/*
 * Shows a question's title and one tappable row per answer in a title-less dialog that an outside
 * tap cannot close. Tapping a row passes the question and that row's answer index to the listener,
 * then dismisses.
 */
package org.quavero.app.safe.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quavero.app.safe.R;
import org.quavero.app.safe.models.questionnaire.Answer;
import org.quavero.app.safe.models.questionnaire.Question;

public class PopupQuestionDialog extends Dialog {

    public PopupQuestionDialog(Activity context, Question question, final PopupDialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_pop_up_question);
        setCanceledOnTouchOutside(false);

        TextView tvQuestion = findViewById(R.id.tv_question_popup);
        tvQuestion.setText(question.getTitle());
        LinearLayout container = findViewById(R.id.container_popup_question);

        // The background alternates only when there is more than one answer; a single answer
        // always uses the plain layout.
        boolean isSpacingEnabled = question.getAnswers().size() > 1;

        for (int i = 0; i < question.getAnswers().size(); i++) {
            Answer answer = (Answer) question.getAnswers().get(i);
            View answerView;
            // Example with three answers: indexes 0 and 2 use the white-background row and index 1
            // uses the plain one.
            if (isSpacingEnabled && i % 2 == 0) {
                answerView = getLayoutInflater().inflate(R.layout.item_pop_up_question_white_bg, null);
            } else {
                answerView = getLayoutInflater().inflate(R.layout.item_pop_up_question, null);
            }
            TextView textViewAnswer = answerView.findViewById(R.id.txt_answer);

            textViewAnswer.setText(answer.getTitle());

            // The tag stores the loop index so the click handler can read it back; it matches the
            // answer's position in getAnswers().
            textViewAnswer.setTag(i);
            textViewAnswer.setOnClickListener(v -> {
                int id = (int) v.getTag();
                if (listener != null) {
                    listener.onPopUpAnswerChosen(question, id);
                }
                dismiss();
            });
            container.addView(answerView);
        }
    }

    public interface PopupDialogListener {
        void onPopUpAnswerChosen(Question question, int answerIndex);
    }
}
