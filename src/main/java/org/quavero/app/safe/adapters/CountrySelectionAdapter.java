/*
 * Lists country names and reports the tapped row's position to an optional listener. The position
 * is stored as a tag on the name view during bind. The click listener, set once per holder, reads
 * that tag, so a recycled holder reports whichever position it was last bound to.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.Country;

public class CountrySelectionAdapter extends RecyclerView.Adapter<CountrySelectionAdapter.ViewHolder> {
    private ArrayList<Country> arrayCountry;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public CountrySelectionAdapter(ArrayList<Country> arrayCountry, OnItemClickListener onItemClickListener) {
        this.arrayCountry = arrayCountry;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context is captured from the parent here, the only place it is set.
        context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_country, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.countryName.setText(arrayCountry.get(position).getCountryName());
        // Rebinding overwrites the tag, which keeps the reported index in step with the displayed
        // country.
        holder.countryName.setTag(position);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView countryName;

        public ViewHolder(View view) {
            super(view);
            countryName = view.findViewById(R.id.country_name);

            countryName.setOnClickListener(view1 -> {
                // A null listener makes taps do nothing.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick((int) view1.getTag());
            });
        }
    }

    @Override
    public int getItemCount() {
        return arrayCountry.size();
    }
}
