/*
 * Runs a branching health questionnaire that is fetched from the server, showing one question at a
 * time in fragments and recording each answer in an insertion-ordered map keyed by question. Each
 * answer names the id of the next question, and onAnswerClicked uses it to push a new fragment,
 * open a popup dialog, finish, or launch a recommended-panel activity. On that last path it passes
 * along the comma-joined answers. Back presses pop a fragment and drop the newest map entry.
 * Progress is recomputed after every move from a recursive estimate of the longest remaining path.
 */
package org.quavero.app.safe.activities.gettested;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.segment.analytics.Properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.LearnMoreActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.firebase.analytics.OtherEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.QuestionnaireFragmentVisiblityListener;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.models.questionnaire.Answer;
import org.quavero.app.safe.models.questionnaire.Question;
import org.quavero.app.safe.models.questionnaire.QuestionnaireResult;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.PopupQuestionDialog;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class QuestionnaireActivity extends BaseActivity
        implements View.OnClickListener, ActionBarListener, QuestionnaireFragmentVisiblityListener {

    /**
     * Request code that lets onActivityResult pick out the result of the recommended-panel launch.
     */
    private static final int CODE_RECOMMENDED_PANEL = 1031;

    private ProgressBar mProgressBar;
    private View mBottomNoteContainer;

    /**
     * Answers in the order given, one entry per question; each string is
     * "questionId:answerId:consultationQuestionId". Re-putting an existing key keeps its old
     * position, and a question answered again after going back was removed first, so it moves to
     * the end.
     */
    private final LinkedHashMap<Question, ArrayList<String>> arrayQuestionAnswerPairing = new LinkedHashMap<>();

    private QuestionnaireResult questionnaireResult;
    /**
     * Blocks a second answer tap while one is being handled; every branch of onAnswerClicked
     * resets it, the panel launch only after two seconds.
     */
    private boolean isClicked;
    /**
     * Set only from question 39, and read when choosing which panel activity to launch.
     */
    private boolean showExtensivePanel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        initViews();
        showExtensivePanel = false;

        Properties properties = new Properties();
        properties.putValue("userId", SafeApp.getCurrentUser().getEmail());
        properties.putValue("First Name", SafeApp.getCurrentUser().getFirstName());
        properties.putValue("Last Name", SafeApp.getCurrentUser().getLastName());
        properties.putValue(OtherEventType.QUESTIONS.getTitle(), true);
        SafeApp.sendSegmentAnalytics(QuestionnaireActivity.this, OtherEventType.QUESTIONS.getTitle(), properties);

        // The questionnaire is loaded only after the views exist, because the response handler
        // writes to the progress bar and adds a fragment into the container.
        getQuestionnaireFromServer();
    }

    /**
     * Shows a blocking loading dialog and dismisses it on both success and failure; on failure or
     * an empty body no question is ever shown.
     */
    private void getQuestionnaireFromServer() {

        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.getQuestionnaire(new Callback<ArrayList<QuestionnaireResult>>() {
            @Override
            public void onResponse(Call<ArrayList<QuestionnaireResult>> call, Response<ArrayList<QuestionnaireResult>> response) {
                dialog.dismiss();
                if (response.body() != null) {
                    // Only the first result of the returned list is used as the questionnaire.
                    questionnaireResult = response.body().get(0);

                    setQuestionnaireAdapterData();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<QuestionnaireResult>> call, Throwable t) {
                Timber.e(t, "Error getting questionnaire from the server");
                dialog.dismiss();
            }
        });

    }

    /**
     * Adds the first question without a back-stack entry, so a back press on it finds nothing to
     * pop and leaves the activity.
     */
    private void setQuestionnaireAdapterData() {

        try {
            int maxQuestionLeft = getMaxQuestionsLeft(
                    questionnaireResult.getQuestions().get(0).getId(),
                    0,

                    0,
                    SafeApp.getCurrentUser().getGender()
            );

            // No answers exist yet, so this is 0 unless the estimate is 0, where 0/0 throws
            // ArithmeticException and is caught below. The fragment is still added either way.
            int progress = (100 * arrayQuestionAnswerPairing.size()) / (arrayQuestionAnswerPairing.size() + maxQuestionLeft);

            mProgressBar.setProgress(progress);

            // An estimate past the endless limit is thrown only so that it is logged.
            if (isQuestionnaireEndless(maxQuestionLeft)) {
                throw new Exception();
            }
        } catch (Exception e) {
            Timber.e(e, "Error while getting max number of Question left.");

        }

        Fragment fragment = new SingleChoiceQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_question_data", questionnaireResult.getQuestions().get(0));
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frame_questions_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Caps the path length at three times the question count, for example 30 for 10 questions.
     * getMaxQuestionsLeft uses it to stop recursion through answers that loop back to the same
     * question.
     */
    private boolean isQuestionnaireEndless(int maxQuestionLeft) {
        return maxQuestionLeft > (3 * questionnaireResult.getQuestions().size());
    }

    private void initViews() {
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        headerView.setLeftIcon(R.drawable.ic_cross);
        headerView.setHeaderLineVisiblity(View.GONE);

        mProgressBar = findViewById(R.id.progress_bar_question);
        TextView mTextViewFootNotes = findViewById(R.id.bottom_footnotes);
        mTextViewFootNotes.setText(getString(R.string.hipaa_bottom_disclaimer));
        mBottomNoteContainer = findViewById(R.id.bottom_disclaimer);

        // Tapping the disclaimer footer opens the learn-more screen.
        mBottomNoteContainer.setOnClickListener(v -> startActivity(new Intent(QuestionnaireActivity.this, LearnMoreActivity.class)));
    }

    @Override
    public void onLeftIconClicked(View view) {
        onCancelClicked();
    }

    private void trackLabOrderQuitFromQuestionainnaire() {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderQuitFromQuestionnaire);
        AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.LabOrderQuitFromQuestionnaire.getTitle(), null);
        SafeApp.sendSegmentAnalytics(QuestionnaireActivity.this, FirebaseEventType.LabOrderQuitFromQuestionnaire.getTitle(),
                (SafeApp.getCurrentUser() != null) ? SafeApp.getCurrentUser().getId() : 0);
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns true only when a question fragment was popped, and that
        // popped answer's map entry must go with it. Otherwise the user is on the first question
        // and the quit is tracked before closing.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            //Remove last question from map
            removeLastQuestion();
        } else {
            trackLabOrderQuitFromQuestionainnaire();
            finish();

            super.onBackPressed();
        }
    }

    /**
     * The key list is copied before removal, so its last element is the question just removed,
     * which is the one on screen again. The estimate is restarted from it with count 0. Any
     * failure, including divide by zero, is only logged.
     */
    private void removeLastQuestion() {

        try {
            ArrayList<Question> keySet = new ArrayList<>(arrayQuestionAnswerPairing.keySet());

            if (arrayQuestionAnswerPairing.size() > 0) {
                Question question = keySet.get(arrayQuestionAnswerPairing.size() - 1);
                arrayQuestionAnswerPairing.remove(question);
            }

            if (keySet.size() > 0) {
                int maxQuestionLeft = getMaxQuestionsLeft(
                        keySet.get(keySet.size() - 1).getId(),
                        0,

                        0,
                        SafeApp.getCurrentUser().getGender()
                );

                Timber.i("removedLastQuestion_MAX QUESTION LEFT = %s", maxQuestionLeft);

                // Example: 2 answers remain and the estimate is 3, so progress = 200 / 5 = 40.
                int progress = (100 * arrayQuestionAnswerPairing.size()) / (maxQuestionLeft + arrayQuestionAnswerPairing.size());
                mProgressBar.setProgress(progress);
            } else {
                mProgressBar.setProgress(0);
            }

        } catch (Exception e){
            Timber.e(e);
        }

    }

    @Override
    public void onRightOptionClicked(View view) {
        trackLabOrderQuitFromQuestionainnaire();
        finish();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Records the answer to question, then moves on to the question it leads to. For single-choice
     * and popup questions, position is an answer index that is replaced by that answer's
     * next-question id. For multiple-choice questions it is used unchanged as the next question's
     * id.
     */
    public void onAnswerClicked(Question question, int position) {

        if (isClicked) {
            return;
        }
        isClicked = true;

        // Multiple-choice answers are read from the answers' checked flags rather than from
        // position.
        if (question.getFormType().equalsIgnoreCase("MultichoiceQuestion")) {
            addMultipleChoiceAnswerInArray(question);
        } else if (question.getFormType().equalsIgnoreCase("PopupQuestion")) {
            Answer ans = question.getAnswers().get(position);

            String uniqueAnsIndexString = question.getId() + ":" + ans.getId() + ":" + ans.getConsultationQuestionID();
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(uniqueAnsIndexString);
            arrayQuestionAnswerPairing.put(question, arrayList);

            position = question.getAnswers().get(position).getOnAnswerButtonClick();
        } else {
            Answer answer = question.getAnswers().get(position);
            // The answer to question 39 decides the later panel: answer 125 selects the extensive
            // panel, and any other answer clears the flag.
            if (question.getId() == 39) {
                showExtensivePanel = answer.getId() == 125;
            }
            FirebaseAnalyticsHelper.onSelectSingleChoiceQuestionnaire(this, question, answer);
            SafeApp.sendSegmentAnalytics(QuestionnaireActivity.this, FirebaseAnalyticsHelper.getFirebaseQuestionnaireByNameFromId(answer.getId()),
                    (SafeApp.getCurrentUser() != null) ? SafeApp.getCurrentUser().getId() : 0);

            String uniqueAnsIndexString = question.getId() + ":" + answer.getId() + ":" + answer.getConsultationQuestionID();
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(uniqueAnsIndexString);

            arrayQuestionAnswerPairing.put(question, arrayList);

            position = question.getAnswers().get(position).getOnAnswerButtonClick();
        }

        // From here position holds the id of the question to show next.
        Question currentQuestion = questionnaireResult.getQuestionById(position);

        // 13 is only what gets logged if the estimate below throws; progress is then left
        // unchanged.
        int maxQuestionLeft = 13;
        try {
            maxQuestionLeft = getMaxQuestionsLeft(
                    position,
                    0,

                    0,
                    SafeApp.getCurrentUser().getGender()
            );

            // Example: 4 answers recorded and 6 left at most gives 400 / 10 = 40 percent.
            int progress = (100 * arrayQuestionAnswerPairing.size()) / (arrayQuestionAnswerPairing.size() + maxQuestionLeft);

            mProgressBar.setProgress(progress);
        } catch (Exception e) {
            Timber.e(e);
        }

        Timber.tag("KORA").e("MIN QUESTION LEFT = %s", maxQuestionLeft);

        Fragment mFragment = null;

        // A popup question is shown as a dialog instead of a fragment. Its choice re-enters
        // onAnswerClicked through the popup branch, so isClicked is cleared first or that call
        // would be ignored.
        if (currentQuestion.getFormType().equalsIgnoreCase("PopupQuestion")) {
            isClicked = false;
            new PopupQuestionDialog(this, currentQuestion,
                    (question1, indexPosition) ->
                            onAnswerClicked(currentQuestion, indexPosition)
            ).show();
            return;
        } else if (currentQuestion.getFormType().equalsIgnoreCase("OneChoiceQuestion")) {
            // Single choice Fragment
            mFragment = new SingleChoiceQuestionFragment();
            ((SingleChoiceQuestionFragment) mFragment).setFragmentVisibilityListener(this);

        } else if (currentQuestion.getFormType().equalsIgnoreCase("MultichoiceQuestion") && currentQuestion.getId() != 12) {

            //Multiple choice fragment
            mFragment = new MultipleChoiceQuestionFragment();
            ((MultipleChoiceQuestionFragment) mFragment).setFragmentVisibilityListener(this);
            // Question objects are shared with questionnaireResult, so this clears earlier checks
            // and pre-checks only answers titled "none" each time the question is shown.
            resetAnswerSelection(currentQuestion);

        } else if (currentQuestion.getFormType().equalsIgnoreCase("NoRecomendation")) {

            // NoRecomendation ends the questionnaire with RESULT_OK and nothing else recorded.
            setResult(RESULT_OK);
            finish();
            isClicked = false;
            return;
        } else if (currentQuestion.getFormType().equalsIgnoreCase("DoctorRecomendation") || currentQuestion.getId() == 12) {
            // Question 12 is routed here even though it is multiple-choice, matching the terminal
            // test in getMaxQuestionsLeft. The launching intent must carry schedule_testing_data,
            // or the user is sent back to the main screen.
            ScheduleTestingData mData =
                    getIntent().getParcelableExtra("schedule_testing_data");
            if (mData == null) {
                Toast.makeText(this, R.string.get_tested_data_null_error, Toast.LENGTH_SHORT).show();
                clearBackStack(MainActivity.class);
                finish();
                isClicked = false;
                return;
            }
            // All answers so far are flattened into the data handed to the panel screen.
            mData.setQuestionnaire(getQuestionnaireString());


            /*Launch recommended panel activity*/
            Class className = showExtensivePanel ? ExtensiveRecPanelActivity.class : RecommendedPanelActivity.class;
            // No fragment is pushed here, so the question that led to the recommendation stays on
            // screen under the panel activity.
            Intent intent = new Intent(QuestionnaireActivity.this, className);

            intent.putExtra("schedule_testing_data", mData);
            startActivityForResult(intent, CODE_RECOMMENDED_PANEL);
            // Taps stay blocked for two seconds so that a fast second tap cannot launch the panel
            // twice.
            mProgressBar.postDelayed(() -> isClicked = false, 2000);
            return;
        }

        // Also reached when the form type matches no branch; then mFragment is null and the
        // current question simply stays.
        isClicked = false;

        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_question_data", currentQuestion);

        if (mFragment != null) {
            mFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_in_right, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.replace(R.id.frame_questions_container, mFragment);
            // Each later question is added to the back stack, so a back press returns to the
            // previous question.
            fragmentTransaction.addToBackStack("replaced");
            fragmentTransaction.commit();
        }


    }

    /**
     * Joins all recorded answer strings in answering order with commas and no trailing comma. For
     * example, {Q5:["5:17:0"], Q8:["8:30:2","8:31:2"]} gives "5:17:0,8:30:2,8:31:2". An empty map
     * gives "".
     */
    private String getQuestionnaireString() {
        StringBuilder answersString = new StringBuilder();
        for (Map.Entry<Question, ArrayList<String>> mapElement : arrayQuestionAnswerPairing.entrySet()) {
            ArrayList<String> arrAns = mapElement.getValue();

            for (String entry : arrAns) {

                if (answersString.length() == 0)
                    answersString.append(entry);
                else {
                    answersString.append(",");
                    answersString.append(entry);
                }
            }
        }
        return answersString.toString();
    }

    /**
     * Replaces any earlier entry for que with one string per checked answer.
     */
    private void addMultipleChoiceAnswerInArray(Question que) {
        int questionId = que.getId();

        ArrayList<String> arrayList = new ArrayList<>();

        for (Answer ans : que.getAnswers()) {
            if (ans.isChecked()) {
                arrayList.add(questionId + ":" + ans.getId() + ":" + ans.getConsultationQuestionID());

                // A checked answer with a follow-up question id also pulls in that follow-up's
                // checked answers. They are stored under the same key, so one back press removes
                // both.
                if (ans.getOnAnswerButtonClick() != 0) {
                    Question question = questionnaireResult.getQuestionById(ans.getOnAnswerButtonClick());

                    for (int index = 0; index < question.getAnswers().size(); index++) {
                        if (question.getAnswers().get(index).isChecked()) {
                            arrayList.add(question.getId() + ":" + question.getAnswers().get(index).getId() +
                                    ":" + question.getAnswers().get(index).getConsultationQuestionID());
                            Timber.tag("KORA").i("ANS ADDED");
                        }
                    }
                }
            }

        }

        arrayQuestionAnswerPairing.put(que, arrayList);
    }


    private void resetAnswerSelection(Question currentQuestion) {
        for (Answer mAnswer : currentQuestion.getAnswers()) {
            // Only answers titled "none" (any case) start checked; all others are unchecked.
            mAnswer.setChecked(mAnswer.getTitle().equalsIgnoreCase("none"));
        }
    }

    /**
     * Shows an alert dialog when user presses cancel button.
     */
    private void onCancelClicked() {
        try {
            AlertDialog alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage("Are you sure you want to cancel this process?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                                trackLabOrderQuitFromQuestionainnaire();
                                clearActivities(MainActivity.class);
                            }
                    )
                    .setNegativeButton("No", (dialog, which) -> {
                    })
                    .show();
            alert.setCanceledOnTouchOutside(false);
            AppUtil.updateDialogButtonColor(alert, this);
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    /**
     * Returns the depth of the longest path from currentQuestionId to a terminal question, with
     * count as the depth so far and max as the best found. Terminal means DoctorRecomendation, id
     * 12, or past the endless cap. Example: Q1 leads to Q2 or Q3, Q2 goes to the doctor node, and
     * Q3 goes to Q4 and then the doctor node. From Q1 at count 0 the paths give 2 and 3, so the
     * result is 3.
     */
    private int getMaxQuestionsLeft(int currentQuestionId, int max, int count, String gender) throws Exception {

        Question currentQuestion = questionnaireResult.getQuestionById(currentQuestionId);


        if (currentQuestion.getFormType().equalsIgnoreCase("DoctorRecomendation") ||
                currentQuestion.getId() == 12 || isQuestionnaireEndless(count)) {
            return count;
        } else if (currentQuestion.getFormType().equalsIgnoreCase("MultichoiceQuestion")) {

            int recommendationIndexWhenAnsChecked = getNextQuestionIndexOnMultipleAns(currentQuestion, true, gender);
            int recommendationIndexWhenAnsUnchecked = getNextQuestionIndexOnMultipleAns(currentQuestion, false, gender);
            // A multiple-choice question has only two possible exits, so just those two paths are
            // explored.
            max = Math.max(getMaxQuestionsLeft(recommendationIndexWhenAnsChecked, max, count + 1, gender),
                    getMaxQuestionsLeft(recommendationIndexWhenAnsUnchecked, max, count + 1, gender));
        } else {
            for (Answer answer : currentQuestion.getAnswers()) {

                // An answer with next id 0 recurses on the same question. That loop only ends at
                // the endless cap. A question with no answers returns the max it was handed rather
                // than its own depth.
                max = Math.max(getMaxQuestionsLeft((answer.getOnAnswerButtonClick() == 0) ? currentQuestionId : answer.getOnAnswerButtonClick(),
                        max, count + 1, gender), max);
            }
        }
        return max;
    }

    /**
     * Called with isChecked false, the nonzero "any" target wins; called with true, the nonzero
     * "none" target wins. Otherwise the next-button target is used, and if that is 0 the male or
     * female target is chosen by a case-insensitive "male" test.
     */
    private int getNextQuestionIndexOnMultipleAns(Question currentQuestion, boolean isChecked, String gender) {
        if (currentQuestion.getWhenAnyAnswerButtonIsSelected() != 0 && !isChecked) {
            return currentQuestion.getWhenAnyAnswerButtonIsSelected();
        } else if (currentQuestion.getWhenNoneAnswerButtonIsSelected() != 0 && isChecked) {
            return currentQuestion.getWhenNoneAnswerButtonIsSelected();
        } else
            return (currentQuestion.getOnNextButtonClick() != 0) ? currentQuestion.getOnNextButtonClick()
                    : ((gender.equalsIgnoreCase("male")) ?
                    currentQuestion.getOnNextWhenMemberIsMale() : currentQuestion.getOnNextWhenMemberIsFemale());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful return from the panel drops the last recorded answer, so the question on
        // screen can be answered again.
        if (requestCode == CODE_RECOMMENDED_PANEL) {
            if (resultCode == RESULT_OK)
                removeLastQuestion();
        }
    }


    /**
     * Used by the multiple-choice screen for follow-up questions; nothing opens unless the target
     * question is a popup.
     */
    public void showPopUpQuestionFromMultiAnswers(int currentQuestionId, PopupQuestionDialog.PopupDialogListener listener) {

        Question currentQuestion = questionnaireResult.getQuestionById(currentQuestionId);

        if (currentQuestion.getFormType().equalsIgnoreCase("PopupQuestion")) {
            new PopupQuestionDialog(this, currentQuestion, listener).show();
        }
    }

    @Override
    public void onVisibleChange(boolean isVisible) {
        // The footer reappears 400 ms after a question becomes visible, only if it is hidden. It
        // hides immediately when the question is not visible.
        if (isVisible && mBottomNoteContainer.getVisibility() == View.GONE) {
            new Handler().postDelayed(() -> mBottomNoteContainer.setVisibility(View.VISIBLE), 400);
        } else if (!isVisible) {
            mBottomNoteContainer.setVisibility(View.GONE);
        }
    }
}
