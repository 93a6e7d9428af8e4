/*
 * Renders Prediction results as physician_item rows. Each row shows the main text as the name, the
 * secondary text as the address, and a round letter avatar built with TextDrawable. The avatar
 * builder and its background colour are created in onCreateViewHolder from the parent's context
 * and reused in onBindViewHolder, which relies on RecyclerView creating a holder before binding
 * it. Taps follow the tag-position pattern and go to the shared OnItemClickListener interface.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.physician.google.Prediction;
import org.quavero.app.safe.models.physician.google.StructuredFormatting;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.TypefaceUtil;

public class ManualPhysicianAdapter extends RecyclerView.Adapter<ManualPhysicianAdapter.ViewHolder> {

    public static final String IMPORT_FLOW = "import_flow";
    public static final String MY_PHYSICIAN_FLOW = "my_physician_flow";

    private String TAG = PhysiciansAdapter.class.getSimpleName();
    private Context context;
    private List<Prediction> list;
    private OnItemClickListener onItemClickListener;
    private TextDrawable.IShapeBuilder mIShapeBuilder;
    private int backgroundColor;
    String flow;

    public ManualPhysicianAdapter(Context context, List<Prediction> list, String flow, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.flow = flow;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.physician_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The builder and colour are rebuilt on every holder creation. The inputs are fixed
        // resources, so each rebuild yields equivalent values, and the fields keep the latest one.
        backgroundColor = ContextCompat.getColor(context, R.color.physician_img_bg);
        // The font size is 22dp converted to pixels for the current display, so the letter size
        // tracks screen density.
        mIShapeBuilder = TextDrawable
                .builder()
                .beginConfig()
                .fontSize(AppUtil.convertDpToPx(context, 22))
                .useFont(TypefaceUtil.getAvenirMediumTypeface(context))
                .endConfig();
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StructuredFormatting sf = list.get(position).getStructuredFormatting();
        // The avatar letters come from the main text through AppUtil.getNameLettersFromGoogle and
        // are drawn on a circle filled with backgroundColor.
        TextDrawable drawable = mIShapeBuilder.buildRound(AppUtil.getNameLettersFromGoogle(sf.getMainText()), backgroundColor);
        holder.physician.setBackground(drawable);
        holder.nameTextView.setText(sf.getMainText());
        holder.address.setText(sf.getSecondaryText());
        holder.v.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        TextView address;
        TextView txtPrimary;
        ImageView physician;
        View v;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            v.setOnClickListener(view -> {
                // The tag is the Integer position from the latest bind, parsed back through its
                // string form.
                int intPosition = Integer.parseInt(view.getTag().toString());
                // With no listener set, taps do nothing.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(intPosition);

            });
            nameTextView = v.findViewById(R.id.doctor_name);
            address = v.findViewById(R.id.address);
            physician = v.findViewById(R.id.image);
            txtPrimary = v.findViewById(R.id.txt_primary);
        }
    }
}
