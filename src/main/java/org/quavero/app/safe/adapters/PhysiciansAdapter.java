/*
 * Renders Physician entries as physician_item rows with a name, an address and an image. The image
 * is a Picasso-loaded profile photo, a laboratory or hospital icon, or a round initials drawable.
 * On first bind, onBindViewHolder derives the display name, the address and the initials drawable
 * and writes them back into the Physician, so later binds reuse them. The flow string decides
 * whether the primary badge can appear and what a click does. A supplied OnItemClickListener takes
 * every click; with none, the import flow logs the selection to Firebase, AppsFlyer and Segment
 * and opens ImportResultsFromPhysicianActivity.
 */
package org.quavero.app.safe.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.appsflyer.AppsFlyerLib;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.physician.ImportResultsFromPhysicianActivity;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.physician.Physician;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.TypefaceUtil;

public class PhysiciansAdapter extends RecyclerView.Adapter<PhysiciansAdapter.ViewHolder> {

    private String TAG = PhysiciansAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<Physician> list;
    /**
     * Set in onCreateViewHolder, so it is null until the first holder exists. onBindViewHolder
     * only reads it after a holder has been created.
     */
    private TextDrawable.IShapeBuilder mIShapeBuilder;
    private int backgroundColor;
    /**
     * Compared with MY_PHYSICIAN_FLOW, case-sensitively, for the primary badge, and with
     * IMPORT_FLOW, ignoring case, for the default click action.
     */
    String flow;
    public static final String MY_PHYSICIAN_FLOW = "my_physician_flow";
    public static final String IMPORT_FLOW = "import_flow";

    private OnItemClickListener onItemClickListener;

    public PhysiciansAdapter(Context context, ArrayList<Physician> list, String flow, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.flow = flow;
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View v;
        TextView nameTextView;
        TextView address;
        ImageView physician;
        TextView txtPrimary;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            nameTextView = v.findViewById(R.id.doctor_name);
            address = v.findViewById(R.id.address);
            physician = v.findViewById(R.id.image);
            txtPrimary = v.findViewById(R.id.txt_primary);

            // The position comes from the tag set in onBindViewHolder. A non-null listener takes
            // precedence; otherwise only IMPORT_FLOW acts, and with any other flow the click does
            // nothing.
            this.v.setOnClickListener(view -> {
                int position = Integer.parseInt(view.getTag().toString());
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                } else {
                    if (flow.equalsIgnoreCase(IMPORT_FLOW)) {
                        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.ImportRequestPhysicianSelected);
                        AppsFlyerLib.getInstance().trackEvent(context, FirebaseEventType.ImportRequestPhysicianSelected.getTitle(), null);
                        // Segment receives the current user's id, or 0 when there is no current
                        // user.
                        SafeApp.sendSegmentAnalytics(context,FirebaseEventType.ImportRequestPhysicianSelected.getTitle(), SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);

                        Intent intent = new Intent(context, ImportResultsFromPhysicianActivity.class);
                        // The cast requires the Physician to be Parcelable; it travels under the
                        // physician_item key.
                        intent.putExtra("physician_item", (Parcelable) list.get(position));
                        context.startActivity(intent);
                    }
                }
            });
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.physician_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The color and the shape builder are recomputed for each new holder from the parent's
        // context. The builder's font size is 22dp converted to pixels.
        backgroundColor = ContextCompat.getColor(context, R.color.physician_img_bg);
        mIShapeBuilder = TextDrawable.builder()
                .beginConfig().fontSize(AppUtil.convertDpToPx(context, 22))
                .useFont(TypefaceUtil.getAvenirMediumTypeface(context))
                .endConfig();
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Physician physicianItem = list.get(position);
        // The full name is built only when it is empty and a first name exists, and it is stored
        // on the model so later binds skip this step. First name Ann, no middle name and last name
        // Lee give "Ann Lee"; with middle name B the result is "Ann B Lee".
        if (TextUtils.isEmpty(physicianItem.getFullName()) && !TextUtils.isEmpty(physicianItem.getFirstName())) {
            physicianItem.setFullName(new SpannableStringBuilder("" +
                    physicianItem.getFirstName() +
                    " " +
                    (TextUtils.isEmpty(physicianItem.getMiddleName()) ? "" : physicianItem.getMiddleName() + " ") +
                    physicianItem.getLastName()).toString());
        }

        // If no name could be built from the name parts, the title serves as the full name.
        if (TextUtils.isEmpty(physicianItem.getFullName()) && !TextUtils.isEmpty(physicianItem.getTitle())) {
            physicianItem.setFullName(physicianItem.getTitle());
        }

        if (flow.equals(MY_PHYSICIAN_FLOW) && physicianItem.isPrimary())
            holder.txtPrimary.setVisibility(View.VISIBLE);
        else
            holder.txtPrimary.setVisibility(View.GONE);

        // A null address means it has not been built yet, while an empty string counts as built.
        // The street is followed by a newline and the city by a comma and a space. Street 1 Main,
        // city Austin and state TX give "1 Main\nAustin, TX"; with no city the result is "1
        // Main\nTX".
        if (physicianItem.getFullAddress() == null) {
            StringBuilder addressBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(physicianItem.getStreet())) {
                addressBuilder.append(physicianItem.getStreet() + "\n");
            }
            if (!TextUtils.isEmpty(physicianItem.getCity())) {
                addressBuilder.append(physicianItem.getCity() + ", ");
            }
            physicianItem.setFullAddress(addressBuilder.append(physicianItem.getState()).toString());
        }

        holder.address.setText(physicianItem.getFullAddress());

        String letter;
        TextDrawable namesBg;
        String[] nameArray;

        // The initials drawable is made once per Physician and cached on it. With no first name
        // but a title, the title is split, and its first and last parts give the letters; a title
        // with a single part uses an empty last name. If the split yields nothing, no drawable is
        // cached.
        if (physicianItem.getRoundNameDrawable() == null) {
            if (TextUtils.isEmpty(physicianItem.getFirstName()) && !TextUtils.isEmpty(physicianItem.getTitle())) {
                nameArray = AppUtil.getFirstAndLastName(physicianItem.getTitle());
                if (nameArray != null && nameArray.length > 0) {
                    letter = AppUtil.getNameLetters(nameArray[0], (nameArray.length > 1 ? nameArray[nameArray.length - 1] : ""));
                    namesBg = mIShapeBuilder.buildRound(letter, backgroundColor);
                } else {
                    namesBg = null;
                }
            } else {
                letter = AppUtil.getNameLetters(physicianItem.getFirstName(), physicianItem.getLastName());
                namesBg = mIShapeBuilder.buildRound(letter, backgroundColor);
            }

            if (namesBg != null) {
                physicianItem.setRoundNameDrawable(namesBg);
                holder.physician.setBackground(namesBg);
            }
        }
        // Runs on every bind, so a recycled image view gets this physician's cached drawable, or
        // none if there is none.
        holder.physician.setBackground(physicianItem.getRoundNameDrawable());
        // A profile image takes priority over both the provider icons and the initials.
        if (!TextUtils.isEmpty(physicianItem.getProfileImageFileName())) {
            Picasso.with(context).load(physicianItem.getProfileImageFileName()).placeholder(null).into(holder.physician);
        } else {
            // Cancelling stops an earlier Picasso load for this recycled view from filling it
            // after the icon or initials are set.
            Picasso.with(context).cancelRequest(holder.physician);
            // provider types 5 and 2 show the laboratory icon, 9 and 3 the hospital icon
            if (physicianItem.getProviderType() == 5 || physicianItem.getProviderType() == 2) {
                holder.physician.setImageResource(R.drawable.ic_laboratory);
            } else if (physicianItem.getProviderType() == 9 || physicianItem.getProviderType() == 3) {
                holder.physician.setImageResource(R.drawable.ic_hospital);
            } else {
                // For other provider types the initials stay as the background and the image is
                // cleared, so no earlier photo or icon remains.
                holder.physician.setBackground(physicianItem.getRoundNameDrawable());
                holder.physician.setImageDrawable(null);
            }
        }

        holder.nameTextView.setText(physicianItem.getFullName());
        holder.v.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
