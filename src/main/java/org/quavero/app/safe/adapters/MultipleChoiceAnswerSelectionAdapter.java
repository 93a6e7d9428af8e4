/*
 * Shows Answer options in second_test_item rows with a checked or unchecked icon. When answer id
 * 46 is checked, the row gets a red background, a visible warning icon and red warning text. When
 * answer id 45 is checked, the row gets a yellow background and yellow text with the icon hidden.
 * Every other row hides the warning and uses a transparent background with grey text. The adapter
 * only reads each Answer's checked state, so the caller updates it and rebinds. Colours are
 * resolved once in the constructor.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.models.questionnaire.Answer;

public class MultipleChoiceAnswerSelectionAdapter extends RecyclerView.Adapter<MultipleChoiceAnswerSelectionAdapter.ViewHolder> {

    private String TAG = MultipleChoiceAnswerSelectionAdapter.class.getSimpleName();
    private ArrayList<Answer> values;
    public static boolean notChecked = true;
    private OnItemClickListener onItemClickListener;
    private int yellowColor, redColor, normalGreyColor, whiteColor;

    public MultipleChoiceAnswerSelectionAdapter(ArrayList<Answer> values, OnItemClickListener onItemClickListener, Context context) {
        this.values = values;
        this.onItemClickListener = onItemClickListener;
        yellowColor = ContextCompat.getColor(context, R.color.question_warning_yellow_color);
        redColor = ContextCompat.getColor(context, R.color.question_warning_red_color);
        normalGreyColor = ContextCompat.getColor(context, R.color.question_normal_text_color);
        whiteColor = ContextCompat.getColor(context, R.color.default_white_semi);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.second_test_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Answer answerOption = values.get(position);
        holder.nameTextView.setText(answerOption.getTitle());
        // Both branches set an image, so a recycled holder never shows a stale check state.
        if (answerOption.isChecked()) {
            holder.checkImg.setImageResource(R.drawable.ic_checked);
        } else {
            holder.checkImg.setImageResource(R.drawable.ic_unchecked);
        }

        //Critical symptoms check here
        if (answerOption.getId() == 46
                && answerOption.isChecked()) {
            // Only this red case shows the warning icon.
            holder.containerWarning.setVisibility(View.VISIBLE);
            holder.warningIv.setVisibility(View.VISIBLE);
            holder.warningTv.setTextColor(redColor);
            holder.warningTv.setText(R.string.pelvic_pain_text);
            //set red color on the questionnaire item
            holder.containerQuestion.setBackgroundColor(redColor);
            holder.nameTextView.setTextColor(whiteColor);
        } else if (answerOption.getId() == 45
                && answerOption.isChecked()) {
            //set yellow color to item
            holder.containerWarning.setVisibility(View.VISIBLE);
            // The icon is hidden explicitly, because a recycled holder may still show it from an
            // earlier red bind.
            holder.warningIv.setVisibility(View.GONE);
            holder.warningTv.setTextColor(yellowColor);
            holder.warningTv.setText(R.string.burning_discomfort_text);
            //set yellow color to question item
            holder.containerQuestion.setBackgroundColor(yellowColor);
            holder.nameTextView.setTextColor(whiteColor);
        } else {
            // Hiding the whole warning container also hides the icon inside it, so warningIv does
            // not need its own reset here.
            holder.containerWarning.setVisibility(View.GONE);
            holder.containerQuestion.setBackgroundColor(Color.TRANSPARENT);
            holder.nameTextView.setTextColor(normalGreyColor);
        }

        // The click listener is set again on every bind, replacing the previous one on this view.
        holder.bind(onItemClickListener);

    }


    @Override
    public int getItemCount() {
        return values.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View v;
        TextView nameTextView, warningTv;
        ImageView checkImg, warningIv;
        RelativeLayout containerWarning, containerQuestion;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            nameTextView = v.findViewById(R.id.nameTextView);
            checkImg = v.findViewById(R.id.checkImg);
            containerWarning = v.findViewById(R.id.container_warning);
            warningTv = v.findViewById(R.id.tv_warning_text);
            warningIv = v.findViewById(R.id.error_image);
            containerQuestion = v.findViewById(R.id.container_multi_question);
        }

        public void bind(final OnItemClickListener listener) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so the reported index matches the
                    // row's current place in the layout.
                    listener.onItemClick(getLayoutPosition());
                }
            });
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
