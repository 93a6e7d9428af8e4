/*
 * Lists State entries as state_item rows with the state name and its two-letter code, all in one
 * text color read in initFields. Each row's position is kept in its tag. A tap sends that position
 * to the OnItemClickListener when one was given; otherwise it opens SelectPhysicianActivity with
 * the tapped State and the flow string as extras. The first constructor supplies a flow and no
 * listener, so its clicks take the activity path.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.physician.SelectPhysicianActivity;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.interfaces.OnItemClickListener;

public class StatesAdapter extends RecyclerView.Adapter<StatesAdapter.ViewHolder>  {

    private String TAG = StatesAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<State> list;
    private int textColor;
    private Drawable backgroundDrwable;
    private String flow;
    private OnItemClickListener onItemClickListener;

    /**
     * With no listener set, every click on an adapter built here starts SelectPhysicianActivity.
     */
    public StatesAdapter(Context context, ArrayList<State> list, String flow) {
        this.context = context;
        this.list = list;
        this.flow = flow;
        initFields();
    }

    public StatesAdapter(Context context, ArrayList<State> list, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.flow = flow;
        this.onItemClickListener = onItemClickListener;
        initFields();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        View v;
        TextView nameTextView;
        RelativeLayout stateLayout;
        TextView catLetter;

        public ViewHolder(View v) {
            super(v);
            this.v=v;
            nameTextView = v.findViewById(R.id.state_name);
            stateLayout = v.findViewById(R.id.state_layout);
            catLetter = v.findViewById(R.id.catLetter);

            this.v.setOnClickListener(view -> {
                // v here is the holder's root view, the same view the listener is attached to. Its
                // tag is the position set in onBindViewHolder.
                int position = Integer.parseInt(v.getTag().toString());
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(position);
                }
                else {
                    Intent intent = new Intent(context, SelectPhysicianActivity.class);
                    intent.putExtra("extra_state", (Parcelable) list.get(position));
                    // The State travels as a Parcelable under extra_state, and the flow string
                    // under flow.
                    intent.putExtra("flow", flow);
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.state_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    /**
     * Called by both constructors after context is assigned, since it reads the color from the
     * context's resources.
     */
    private void initFields() {
        textColor = context.getResources().getColor(R.color.grey_btn_color);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        State stateItem = list.get(position);

        holder.nameTextView.setBackground(backgroundDrwable);
        holder.nameTextView.setTextColor(textColor);
        holder.nameTextView.setText(stateItem.getName());
        holder.catLetter.setText(stateItem.getTwoLetterCode());
        holder.v.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
