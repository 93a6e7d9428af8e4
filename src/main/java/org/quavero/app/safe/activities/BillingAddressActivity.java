/*
 * Prefills five fields from the cached member and checks the typed values in saveAddress. It then
 * copies them onto the member object from SafeApp.getCurrentUser() and sends that object with
 * APIUtils.v2Update. A reply ends the screen with RESULT_OK; a failure keeps it open with a
 * message so the member can retry. AddressConfirmActivity reuses all of this and only changes the
 * title.
 */
package org.quavero.app.safe.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.UserDataResponse;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the member's street, apartment, city, state and zip and saves them with the member update.
 * The updated member is cached before RESULT_OK, so the caller reads the address from SafeApp.
 */
public class BillingAddressActivity extends BaseActivity implements ActionBarListener {

    /**
     * Apartment is the only field saveAddress does not check, so it may be left empty.
     */
    private EditText street, apartment, city, state, zip;
    /**
     * Protected so a subclass can retitle the header after calling super.onCreate.
     */
    protected HeaderView headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_address);
        headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        street = findViewById(R.id.et_street);
        apartment = findViewById(R.id.et_apt);
        city = findViewById(R.id.et_city);
        state = findViewById(R.id.et_state);
        zip = findViewById(R.id.et_zip);
        // The fields are filled from the cached member; a null value from a getter shows as an
        // empty field.
        User user = SafeApp.getCurrentUser();
        street.setText(user.getStreet());
        apartment.setText(user.getApartmentOrSuiteNumber());
        city.setText(user.getCity());
        state.setText(user.getState());
        zip.setText(user.getZip());
        findViewById(R.id.continueBtn).setOnClickListener(v -> saveAddress());
    }

    @Override
    public void onLeftIconClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View v) {
    }

    /**
     * Checks run in order: street, city, state, zip of 5 characters, connectivity. Only the first
     * failing one is reported.
     */
    private void saveAddress() {
        // Trimmed first, so a field of only spaces counts as empty.
        if (TextUtils.isEmpty(street.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.err_street), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(city.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.err_city), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(state.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.err_state), Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length after trimming is checked. Example: "12345" passes, while "1234" and
        // "12345-6789" both fail.
        if (zip.getText().toString().trim().length() != 5) {
            Toast.makeText(this, getString(R.string.zip_invalid_text), Toast.LENGTH_SHORT).show();
            return;
        }
        // Connectivity is checked last, so format errors are reported even offline.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The trimmed values are set on the member object before the request, and that same object
        // is what v2Update sends.
        User user = SafeApp.getCurrentUser();
        user.setStreet(street.getText().toString().trim());
        user.setApartmentOrSuiteNumber(apartment.getText().toString().trim());
        user.setCity(city.getText().toString().trim());
        user.setState(state.getText().toString().trim());
        user.setZip(zip.getText().toString().trim());
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        // The reply body is not read; receiving a reply is enough to close the screen.
        APIUtils.v2Update(user, new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                dialog.dismiss();
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                // Failure shows a message and leaves the typed values in place.
                dialog.dismiss();
                Toast.makeText(BillingAddressActivity.this, "User update failed.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
