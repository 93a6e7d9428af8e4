/*
 * Binds contacts to rows that show a name and either a thumbnail or an initials badge, and filters
 * them by case-insensitive name prefix. mOriginalList holds the full list and mDisplayedList what
 * is currently shown. performFiltering builds a new list, and publishResults swaps it in,
 * refreshes the rows and reports the match count to SearchListener. A tap sends SearchItemClick
 * the contact at that position in the displayed list.
 */
package org.quavero.app.safe.activities.statusshare;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.quavero.app.safe.R;

class ContactSearchAdapter extends RecyclerView.Adapter<ContactSearchAdapter.ViewHolder> implements Filterable {

    private ArrayList<ContactDTO> mDisplayedList;
    private ArrayList<ContactDTO> mOriginalList;
    private Context context;
    private SearchItemClick mListener;
    private final SearchListener searchListener;

    /**
     * Both lists start as the same object passed in, until a filter result replaces
     * mDisplayedList.
     */
    public ContactSearchAdapter(Context context, ArrayList<ContactDTO> refillableList, SearchItemClick searchItemClick, SearchListener searchListener) {
        this.context = context;
        this.mOriginalList = refillableList;
        this.mDisplayedList = refillableList;
        this.mListener = searchItemClick;
        this.searchListener = searchListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_search, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.nameTextView.setText(mDisplayedList.get(position).getName());

        // Rows without a URI cancel any pending Picasso load on the recycled view, so an earlier
        // contact's image cannot land late, then show the badge as background with the image
        // cleared.
        if (!TextUtils.isEmpty(mDisplayedList.get(position).getImagUri())) {
            Picasso.with(context)
                    .load(mDisplayedList.get(position).getImagUri())
                    .placeholder(null)
                    .into(holder.icon);
        } else {
            Picasso.with(context).cancelRequest(holder.icon);
            holder.icon.setBackground(mDisplayedList.get(position).getRoundNameDrawable());
            holder.icon.setImageDrawable(null);
        }

        // The position is captured at bind time and looked up in whatever mDisplayedList holds
        // when the tap happens.
        holder.itemView.setOnClickListener(view -> {
            if (mListener != null) mListener.onItemClick(mDisplayedList.get(position));
        });
    }

    @Override
    public int getItemCount() {
        return mDisplayedList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // performFiltering always stores an ArrayList of ContactDTO here, so the cast
                // holds.
                mDisplayedList = (ArrayList<ContactDTO>) results.values;
                notifyDataSetChanged();
                if (searchListener != null)
                    searchListener.onSearchFound(results.count);
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ContactDTO> filteredObjects = new ArrayList<>();
                // An empty query restores mOriginalList itself rather than a copy.
                if (constraint == null || constraint.length() == 0) {
                    results.count = mOriginalList.size();
                    results.values = mOriginalList;
                } else {
                    // For example, "Jo" becomes "jo" and matches "John" and "JOANNA" but not "Mary
                    // Jo", because only the start of the name is compared.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalList.size(); i++) {

                        if (mOriginalList.get(i).getName().toLowerCase()
                                .startsWith(constraint.toString())) {
                            filteredObjects.add(mOriginalList.get(i));
                        }
                    }
                    results.count = filteredObjects.size();
                    results.values = filteredObjects;
                }


                return results;
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        ImageView icon;
        TextView txtConnect;

        public ViewHolder(View rowView) {
            super(rowView);
            nameTextView = rowView.findViewById(R.id.tv_name_one_up);
            icon = rowView.findViewById(R.id.iv_icon);
            txtConnect = rowView.findViewById(R.id.tv_connect);

        }
    }


    /*This interface for handle search item click*/
    interface SearchItemClick {
        void onItemClick(ContactDTO c);
    }


    /**
     * Receives the match count after each filter pass, including the full count when the query is
     * cleared.
     */
    interface SearchListener {
        void onSearchFound(int foundCount);
    }
}
