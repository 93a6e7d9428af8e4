/*
 * Shows RecommendedTest entries as selectable panel_test rows with an upper-cased short name and a
 * checked or unchecked mark. For a disabled test, the row's parent_view is hidden. An enabled test
 * gets a pink border and a checked icon when selected, or a grey border and an unchecked icon
 * otherwise. Clicks reach the OnItemClickListener through ViewHolder.bind, which runs on every
 * bind of an enabled test; the adapter only reads isSelected and never changes selection itself.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.models.RecommendedTest;

public class PanelTestsAdapter extends RecyclerView.Adapter<PanelTestsAdapter.ViewHolder> {

    private String TAG = PanelTestsAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<RecommendedTest> arrayRecommendTest;
    private OnItemClickListener onItemClickListener;

    public PanelTestsAdapter(Context context, ArrayList<RecommendedTest> arrayRecommendTest, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.arrayRecommendTest = arrayRecommendTest;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Static, so it holds no reference to the adapter; the listener arrives through bind instead.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View parentView;
        private TextView nameTextView;
        private ImageView checkImg;


        public ViewHolder(View view) {
            super(view);
            parentView = view.findViewById(R.id.parent_view);
            nameTextView = view.findViewById(R.id.nameTextView);
            checkImg = view.findViewById(R.id.checkImg);
        }

        public void bind(final OnItemClickListener listener) {
            // getLayoutPosition is read when the tap happens, not when bind runs, so the reported
            // position follows the row if it has moved.
            parentView.setOnClickListener(view -> listener.onItemClick(getLayoutPosition()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.panel_test, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecommendedTest testItem = arrayRecommendTest.get(position);
        // Visibility is set in both branches because holders are reused; a row hidden for a
        // disabled test would otherwise stay hidden when rebound to an enabled one. Disabled rows
        // skip bind, so they keep whatever click listener an earlier bind left.
        if(!testItem.isTestEnabled()) {
            holder.parentView.setVisibility(View.GONE);
        }else {
            holder.parentView.setVisibility(View.VISIBLE);

            holder.nameTextView.setText(testItem.getShortName().toUpperCase());

            if(testItem.isSelected()){
                holder.parentView.setBackgroundResource(R.drawable.pink_border);
                holder.checkImg.setImageResource(R.drawable.ic_checked);
            }
            else{
                holder.parentView.setBackgroundResource(R.drawable.grey_border);
                holder.checkImg.setImageResource(R.drawable.ic_unchecked);
            }
            holder.bind(onItemClickListener);
        }

    }

    @Override
    public int getItemCount() {
        return arrayRecommendTest.size();
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }
}
