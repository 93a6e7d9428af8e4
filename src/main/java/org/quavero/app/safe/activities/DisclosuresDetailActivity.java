/*
 * Fills a title and a description from string resources according to the integer disclosure type
 * passed in the starting intent, and closes when the header's left icon is tapped. Types 1 to 8
 * each pick their own pair of strings.
 */
package org.quavero.app.safe.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;

public class DisclosuresDetailActivity extends BaseActivity implements ActionBarListener {

    /**
     * Intent extra key under which callers such as DisclosuresActivity put the type number, an int
     * expected in the range 1 to 8.
     */
    public static final String DISCLOSURE_TYPE = "disclosure_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclosures_detail);
        initViews();
    }

    private void initViews() {

        final TextView txtTitle = findViewById(R.id.txt_title);
        final TextView txtDescription = findViewById(R.id.txt_description);

        final HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);

        // A missing extra reads as 0, and 0 or any value outside 1 to 8 matches no case, so the
        // two text views keep whatever the layout gives them.
        int type = getIntent().getIntExtra(DISCLOSURE_TYPE, 0);

        // Each case number matches the option with the same number in DisclosuresActivity; for
        // example, 4, which is sent for txt_option4, shows txt_status_never_shared with
        // std_status_disp_txt.
        switch (type) {

            case 1:
                txtTitle.setText(getString(R.string.txt_personal_health_info));
                txtDescription.setText(getResources().getString(R.string.hipaa_txt));
                break;

            case 2:
                txtTitle.setText(getString(R.string.txt_licensed_healthcare_provider));
                txtDescription.setText(getResources().getString(R.string.primary_care_phy_txt));
                break;

            case 3:
                txtTitle.setText(getString(R.string.txt_medical_record_authorization));
                txtDescription.setText(getResources().getString(R.string.verify_text));
                break;

            case 4:
                txtTitle.setText(getString(R.string.txt_status_never_shared));
                txtDescription.setText(getResources().getString(R.string.std_status_disp_txt));
                break;

            case 5:
                txtTitle.setText(getString(R.string.txt_insurance_reimbursements));
                txtDescription.setText(getResources().getString(R.string.health_plan_txt));
                break;

            case 6:
                txtTitle.setText(getString(R.string.txt_medical_treatment_referrals));
                txtDescription.setText(getResources().getString(R.string.third_party_provider_txt));
                break;

            case 7:
                txtTitle.setText(getString(R.string.txt_use_safe_responsibly));
                txtDescription.setText(getResources().getString(R.string.no_guaranty_txt));
                break;

            case 8:
                txtTitle.setText(getString(R.string.txt_use_at_own_risk));
                txtDescription.setText(getResources().getString(R.string.tool_to_make_txt));
                break;
        }
    }

    @Override
    public void onLeftIconClicked(View view) {
        finish();
    }

    /**
     * Left empty, so the header's right option has no effect here.
     */
    @Override
    public void onRightOptionClicked(View view) {

    }
}
