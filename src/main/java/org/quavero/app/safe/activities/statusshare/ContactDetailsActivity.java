/*
 * Shows one contact's name, photo or initials badge, and a tappable row for each typed phone
 * number. The contact arrives as JSON in the "extra_contact_details" extra and Gson parses it in
 * initBundle; if that extra is absent the activity finishes without building any views. Tapping a
 * number opens ShareStatusActivity with the name, number and type, sets RESULT_OK and finishes,
 * which lets ContactSearchActivity, waiting on request code 100, close itself too.
 */
package org.quavero.app.safe.activities.statusshare;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.TypefaceUtil;

public class ContactDetailsActivity extends BaseActivity implements ActionBarListener {

    /**
     * Parsed once from the intent; it stays null when no details extra was sent.
     */
    private ContactDetailsDto mContactDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        initBundle();
        // Every view binding reads this object, so without it the screen closes instead of
        // binding.
        if (mContactDetails != null)
            initViews();
        else
            finish();

    }

    /*this method use to handle action bar left option click*/
    @Override
    public void onLeftIconClicked(View view) {
        finish();
    }

    /*this method use to handle action bar right option click*/
    @Override
    public void onRightOptionClicked(View view) {

    }

    private void initBundle() {
        if (getIntent().hasExtra("extra_contact_details")) {
            String contactesDTOStr = getIntent().getStringExtra("extra_contact_details");
            mContactDetails = new Gson().fromJson(contactesDTOStr, ContactDetailsDto.class);
        }
    }

    private void initViews() {
        HeaderView headerView = findViewById(R.id.header_view_contact_details);
        TextView mUserName = findViewById(R.id.contact_name);
        ImageView mProfileImage = findViewById(R.id.contact_profile);
        headerView.setActionBarListener(this);

        // A non-empty image URI is loaded by Picasso; otherwise the initials badge becomes the
        // background and the image is cleared so only the badge shows.
        if (!TextUtils.isEmpty(mContactDetails.getImagUri())) {
            Picasso.with(this).load(mContactDetails.getImagUri()).placeholder(null).into(mProfileImage);
        } else {
            mProfileImage.setBackground(getRoundNameDrawable());
            mProfileImage.setImageDrawable(null);
        }

        mUserName.setText(mContactDetails.getName());
        bindLayoutForNo();
    }

    private void bindLayoutForNo() {
        LinearLayout ll_contact_No = findViewById(R.id.ll_contact_no);
        for (int i = 0; i < mContactDetails.getPhoneNoList().size(); i++) {
            ContactTypeDTO contactTypeDTO = mContactDetails.getPhoneNoList().get(i);
            // Entries with an empty type get no row, so only labelled numbers can be tapped.
            if (!contactTypeDTO.getType().isEmpty()) {
                View childView = inflateItem(contactTypeDTO);
                childView.setOnClickListener(v -> {
                    // RESULT_OK tells the search screen to finish as well, so leaving the share
                    // screen does not return to this screen or to the search list.
                    ShareStatusActivity.getInstance(this, mContactDetails.getName(),
                            contactTypeDTO.getNumber(), contactTypeDTO.getType());
                    setResult(Activity.RESULT_OK);
                    finish();
                });
                ll_contact_No.addView(childView);
            }
        }
    }

    private View inflateItem(ContactTypeDTO mContactType) {
        // Inflated without a parent, so the row's root layout attributes are not applied; the row
        // is attached to the LinearLayout only after binding.
        View itemView = getLayoutInflater().inflate(R.layout.item_contact_no, null);
        TextView mType = itemView.findViewById(R.id.type);
        TextView mNumber = itemView.findViewById(R.id.number);

        mType.setText(mContactType.getType());
        mNumber.setText(mContactType.getNumber());


        return itemView;
    }

    private Drawable getRoundNameDrawable() {
        String[] name = AppUtil.getFirstAndLastName(mContactDetails.getName());
        TextDrawable.IShapeBuilder builder = TextDrawable.builder().beginConfig()
                .fontSize(AppUtil.convertDpToPx(this, 18))
                .useFont(TypefaceUtil.getAvenirMediumTypeface(this))
                .endConfig();
        int color = ContextCompat.getColor(this, R.color.physician_img_bg);
        // Initials are the first character of the first name part plus the first character of the
        // last part when there are two or more parts; for a returned array {"Ana","Lee"} the badge
        // reads "AL", for {"Ana"} just "A".
        return builder.buildRound(Character.toString(name[0].charAt(0)) + (name.length > 1 ? Character.toString(name[name.length - 1].charAt(0)) : ""), color);
    }


}
