/*
 * Shows the result of an insurance discount step and lets the user either go on to testing or back
 * out. Opened with is_from_get_tested, it shows the passed message and a button priced at 99 minus
 * the discount. Otherwise it shows a not-policy-holder message and offers to update policy
 * details. Continuing returns RESULT_OK. Cancelling an order first reports the discount through
 * the API, then asks whether to abandon the test schedule.
 */
package org.quavero.app.safe.models.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InsuranceDiscountActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvMsg, getTestedButton, cancelButton;
    private String msg;
    private boolean isFromGetTested;
    /**
     * price is the discount read from the intent, and finalAmt is the amount shown on the
     * get-tested button.
     */
    private int price, finalAmt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_discount);

        setBundleValues();
        initViews();
    }

    private void setBundleValues() {
        isFromGetTested = getIntent().getBooleanExtra("is_from_get_tested", false);
        if (isFromGetTested) {
            msg = getIntent().getStringExtra("insurance_discount_msg");
            price = getIntent().getIntExtra("insurance_discount_price", 0);
            // With a price extra of 30, finalAmt is 69. A missing extra defaults to 0 and leaves
            // 99.
            finalAmt = 99 - price;
        }
    }

    private void initViews() {
        tvMsg = findViewById(R.id.txt_msg);
        getTestedButton = findViewById(R.id.txt_get_tested);
        cancelButton = findViewById(R.id.txt_cancel);

        if (isFromGetTested) {
            tvMsg.setText(msg);
            getTestedButton.setText(String.format(getResources().getString(R.string.getTestedFor), finalAmt));
            cancelButton.setText(getResources().getString(R.string.cancel_order));
        } else {
            tvMsg.setText(getResources().getString(R.string.insurance_discount_not_policy_msg));
            // Outside the get-tested flow the pay button is hidden and the second button is
            // relabelled to update policy details.
            getTestedButton.setVisibility(View.GONE);
            cancelButton.setText(getResources().getString(R.string.update_policy_info));
        }

        getTestedButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_get_tested:
                // Sets RESULT_OK for the activity that started this one, then closes through back
                // navigation.
                setResult(RESULT_OK);
                onBackPressed();
                break;
            case R.id.txt_cancel:
                // Outside the get-tested flow this button only closes the screen. Inside it, the
                // discount is sent first.
                if (!isFromGetTested)
                    finish();
                else
                    sendDiscountDetails();
                break;
        }
    }

    private void sendDiscountDetails() {
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        // The progress dialog is dismissed on both paths. Any HTTP response, whatever its status,
        // leads on to the confirmation prompt, while a network failure leaves the user on this
        // screen.
        APIUtils.v3SendInsuranceDiscount(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                dialog.dismiss();

                onCancelClicked();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                dialog.dismiss();
            }
        });
    }

    private void onCancelClicked() {
        try {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).setTitle("").setMessage("Are you sure you want to cancel test schedule?").setPositiveButton("Yes", (dialog2, which) -> {
                Intent intent = new Intent(this, MainActivity.class);
                // Clearing the task and starting a new one makes MainActivity the only screen
                // left, so back cannot return into the cancelled order.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }).setNegativeButton("No", (dialog2, which) -> {
            }).show();
            // Taps outside the prompt do not dismiss it.
            dialog.setCanceledOnTouchOutside(false);

            AppUtil.updateDialogButtonColor(dialog, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
