/*
 * Lists FAQ questions in item_help_center rows and, on tap, opens HelpCenterDetailsActivity with
 * that FAQ's answer and question as extras. Each holder attaches its click listener once, in its
 * constructor. onBindViewHolder then stores the row position as the container's tag, and the
 * listener reads it back to look up the FAQ in the same list. The activity is started from the
 * Context given to the constructor.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.HelpCenterDetailsActivity;
import org.quavero.app.safe.models.FAQ;

public class HelpCenterAdapter extends RecyclerView.Adapter<HelpCenterAdapter.ViewHolder>{
    private Context mContext;
    private List<FAQ> mList;

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView mTvQuestion;
        View mContainer;

        public ViewHolder(View v) {
            super(v);
            mTvQuestion = v.findViewById(R.id.text_faq);
            mContainer = v;
            mContainer.setOnClickListener(view -> {
                // The tag holds the position stored by onBindViewHolder as an Integer, and it is
                // read back through its string form.
                int pos = Integer.parseInt(view.getTag().toString());
                startHelpCenterActivity(pos);
            });
        }
    }

    public HelpCenterAdapter(Context mContext, List<FAQ> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mTvQuestion.setText(mList.get(position).getQuestion());
        holder.mContainer.setTag(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_help_center, parent, false);
        return new ViewHolder(v);
    }

    private void startHelpCenterActivity(int pos){
        Intent mIntent = new Intent(mContext, HelpCenterDetailsActivity.class);
        // These two extra keys are how the detail screen receives the answer text and the
        // question.
        mIntent.putExtra("extra_help_center_text", mList.get(pos).getAnswer());
        mIntent.putExtra("extra_help_center_question", mList.get(pos).getQuestion());
        mContext.startActivity(mIntent);
    }
}
