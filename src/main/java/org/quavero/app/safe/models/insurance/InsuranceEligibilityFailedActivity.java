/*
 * Explains a failed insurance eligibility check and offers next steps. Opened from the home
 * screen, it only shows a reason. Otherwise it sets the shared price to 99 and counts each failure
 * in MyInsuranceActivityNew.failedCount. The first failure gets a priced get-tested button; later
 * ones get a proceed-anyway button and no self-pay option.
 */
package org.quavero.app.safe.models.insurance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.MyInsuranceActivityNew;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;

/**
 * Activity to show various options after eligibility fails due to insurance details
 */
public class InsuranceEligibilityFailedActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_eligibility_failed);

        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LaborderInsuranceFailed);
        initViews();
    }

    private void initViews() {
        TextView getTestedButton = findViewById(R.id.txt_get_tested);

        // From the home screen the get-tested button is removed and never gets a click listener.
        if (getIntent().getBooleanExtra("is_from_home_screen", false)) {
            findViewById(R.id.txt_free_clinic).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.txt_eligibility_failed_reason)).setText(getString(R.string.err_insurance_eligibility_failed_no_options));
            getTestedButton.setVisibility(View.GONE);
        } else {
            // Writes the shared static price, which the reason text below formats in.
            MyInsuranceActivityNew.price = 99;
            // A count of 0 means no failure has been counted yet.
            if (MyInsuranceActivityNew.failedCount == 0) {
                getTestedButton.setText(String.format(getResources().getString(R.string.getTestedFor), 99));
            } else {
                getTestedButton.setText(getResources().getString(R.string.proceed_anyway));
                findViewById(R.id.txt_self_pay_option).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.txt_eligibility_failed_reason)).setText(String.format(getString(R.string.err_insurance_eligibility_failed_get_tested),
                    MyInsuranceActivityNew.price));
            // Incremented after the labels are chosen, so a second visit with a count of 1 shows
            // proceed anyway and hides the self-pay option.
            MyInsuranceActivityNew.failedCount++;

            getTestedButton.setOnClickListener(this);
        }

        findViewById(R.id.txt_free_clinic).setOnClickListener(this);
        findViewById(R.id.txt_self_pay_option).setOnClickListener(this);
        findViewById(R.id.icon_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.txt_free_clinic:
                Toast.makeText(this, getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                break;
            // Self-pay and back both just close the screen without setting a result.
            case R.id.txt_self_pay_option:
                finish();
                break;
            case R.id.txt_get_tested:
                // RESULT_OK is the only result this screen sets; the other exits leave the default
                // cancelled result.
                setResult(RESULT_OK);
                onBackPressed();
                break;
        }
    }
}
