/*
 * Displays one physician passed in the "extra_physician" parcelable: name, an initials avatar or
 * type icon, city and state, full address, and phone. Two intent flags decide the labels.
 * Already-added shows a remove action instead of add, and already-primary hides the make-primary
 * button. Add, remove and make-primary each call the API behind a progress dialog, and on a
 * response they return RESULT_OK and finish so the caller reloads. Making a physician primary
 * before they are added chains two calls, add then toggle, tracked by isFromMakePrimary. Tapping
 * the phone or the address hands it to a dialer or a map app.
 */
package org.quavero.app.safe.activities.physician;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.physician.Physician;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.LetterImageUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhysicianDetailsActivity extends BaseActivity implements ActionBarListener, View.OnClickListener {

    /**
     * Both keys are read in initViews with a default of false, so a caller that omits them gets
     * the add-and-make-primary layout.
     */
    public static final String IS_PHYSICIAN_ALREADY_ADDED = "is_physician_already_added";
    public static final String IS_PHYSICIAN_ALREADY_PRIMARY = "is_physician_already_primary";
    private Physician selectedPhysician;
    private boolean isPhysicianAlreadyPrimary;
    private boolean isPhysicianAlreadyAdded;
    /**
     * Carries intent across the asynchronous add call so its callback knows whether to continue
     * into makePrimaryPhysician. It is reset on both success and failure.
     */
    private boolean isFromMakePrimary = false;
    private TextView txtAddressBottom;
    private TextView phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physician_details);
        initViews();
    }

    private void initViews() {
        TextView physicianName = findViewById(R.id.physician_name);
        TextView physicianDetails = findViewById(R.id.physician_details);
        ImageView physicianProfile = findViewById(R.id.physician_profile);
        TextView addremovephysician = findViewById(R.id.addremovephysician);
        TextView makePrimaryPhysician = findViewById(R.id.makePrimaryPhysician);
        txtAddressBottom = findViewById(R.id.txt_address_bottom);
        phoneNumber = findViewById(R.id.phone_number);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        phoneNumber.setOnClickListener(this);
        findViewById(R.id.icon_phone).setOnClickListener(this);
        txtAddressBottom.setOnClickListener(this);
        findViewById(R.id.icon_location).setOnClickListener(this);

        isPhysicianAlreadyAdded = getIntent().getBooleanExtra(IS_PHYSICIAN_ALREADY_ADDED, false);
        isPhysicianAlreadyPrimary = getIntent().getBooleanExtra(IS_PHYSICIAN_ALREADY_PRIMARY, false);
        makePrimaryPhysician.setVisibility(isPhysicianAlreadyPrimary ? View.GONE : View.VISIBLE);
        if (isPhysicianAlreadyAdded)
            addremovephysician.setText(getString(R.string.txt_remove_physician));
        else
            addremovephysician.setText(getString(R.string.txt_add_physician));

        selectedPhysician = getIntent().getParcelableExtra("extra_physician");
        // Without a physician the screen closes. The return also skips registering the click
        // listeners below.
        if (selectedPhysician == null) {
            Toast.makeText(this, R.string.something_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (selectedPhysician != null) {
            try {
                String physicianNameText = "";
                // With a first name the display is "Dr. First [Middle ]Last"; for example, Ann /
                // no middle / Lee gives "Dr. Ann Lee", with initials from Ann and Lee. Otherwise
                // the title is shown as-is and its words feed the initials.
                if (!TextUtils.isEmpty(selectedPhysician.getFirstName())) {
                    physicianNameText = "Dr. " + selectedPhysician.getFirstName() + " " + (TextUtils.isEmpty(selectedPhysician.getMiddleName()) ? "" : selectedPhysician.getMiddleName() + " ") + selectedPhysician.getLastName();
                    physicianProfile.setBackground(LetterImageUtil.getLetterImageUtil(this).getTextDrawable(AppUtil.getNameLetters(selectedPhysician.getFirstName(), selectedPhysician.getLastName()), 80));
                } else if (!TextUtils.isEmpty(selectedPhysician.getTitle())) {
                    physicianNameText = selectedPhysician.getTitle();
                    String[] firstLastName = AppUtil.getFirstAndLastName(selectedPhysician.getTitle());
                    // The first and last words of the title supply the initials; a one-word title
                    // passes an empty string as the second part.
                    if (firstLastName != null && firstLastName.length > 0)
                        physicianProfile.setBackground(LetterImageUtil.getLetterImageUtil(this).getTextDrawable(AppUtil.getNameLetters(firstLastName[0], (firstLastName.length > 1 ? firstLastName[firstLastName.length - 1] : "")), 80));
                }
                physicianName.setText(physicianNameText);

            } catch (Exception e) {
                // Any exception while building the name or avatar is only printed, and the rest of
                // the setup continues. In that case the name text may stay unset.
                e.printStackTrace();
            }

            // A comma separates city and state only when both are present: "Austin" and "TX" give
            // "Austin, TX", while a state alone gives "TX".
            StringBuilder detail = new StringBuilder();
            if (!TextUtils.isEmpty(selectedPhysician.getCity())) {
                detail.append(selectedPhysician.getCity());
            }
            if (!TextUtils.isEmpty(selectedPhysician.getState())) {
                if (detail.length() == 0)
                    detail.append(selectedPhysician.getState());
                else
                    detail.append(", " + selectedPhysician.getState());
            }
            physicianDetails.setText(detail);

            // These provider types replace the foreground image with an icon. The initials
            // drawable stays as the view's background, and other types show only the initials.
            if (selectedPhysician.getProviderType() == 5 || selectedPhysician.getProviderType() == 2) {
                physicianProfile.setImageResource(R.drawable.ic_laboratory);
            } else if (selectedPhysician.getProviderType() == 9 || selectedPhysician.getProviderType() == 3) {
                physicianProfile.setImageResource(R.drawable.ic_hospital);
            }

            // A non-empty profile image value is loaded by Picasso into the same view, replacing
            // any icon set above once it arrives.
            if (selectedPhysician.getProfileImageFileName() != null && !selectedPhysician.getProfileImageFileName().isEmpty()) {
                Picasso.with(this).load(selectedPhysician.getProfileImageFileName()).into(physicianProfile);
            }

            // Null parts count as empty strings, and each separator is added only if something
            // precedes it. For example, "4B", "1 Main St", "Austin" and "TX" give "4B, 1 Main
            // St\nAustin, TX".
            String address = selectedPhysician.getApartmentOrSuiteNumber() != null ? selectedPhysician.getApartmentOrSuiteNumber() : "";
            address = address.isEmpty() ? address : address + ", ";
            address = address + (selectedPhysician.getStreet() != null ? selectedPhysician.getStreet() : "");
            address = address.isEmpty() ? address : address + "\n";
            address = address + (selectedPhysician.getCity() != null ? selectedPhysician.getCity() : "");
            address = address.isEmpty() ? address : address + ", ";
            address = address + (selectedPhysician.getState() != null ? selectedPhysician.getState() : "");

            txtAddressBottom.setText(address);
            // setPhoneNoViewVisibility reads the text back from this view, so it must run after
            // setText.
            phoneNumber.setText(selectedPhysician.getPhone());
            setPhoneNoViewVisibility();

            // The model's own primary flag can also hide the button, even when the intent flag
            // said not primary.
            if (selectedPhysician.isPrimary()) {
                makePrimaryPhysician.setVisibility(View.GONE);
            }
        }

        // Connectivity is checked before any call. isPhysicianAlreadyAdded decides between
        // removing and adding.
        addremovephysician.setOnClickListener(view -> {
            if (!AppUtil.isConnectedToInternet(PhysicianDetailsActivity.this)) {
                Toast.makeText(PhysicianDetailsActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            } else {
                if (isPhysicianAlreadyAdded)
                    removePhyscian(selectedPhysician.getId());
                else
                    addPhysician(selectedPhysician.getId());
            }
        });

        makePrimaryPhysician.setOnClickListener(view -> {
            if (!AppUtil.isConnectedToInternet(PhysicianDetailsActivity.this)) {
                Toast.makeText(PhysicianDetailsActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            } else {
                // A physician who is not yet a favourite is added first, and the flag makes the
                // add callback continue with the primary toggle.
                if (!isPhysicianAlreadyAdded) {
                    isFromMakePrimary = true;
                    addPhysician(selectedPhysician.getId());
                } else {
                    makePrimaryPhysician(selectedPhysician.getId());
                }
            }
        });
    }

    /**
     * The phone row and its divider are only ever hidden here, never shown again.
     */
    private void setPhoneNoViewVisibility() {
        if (TextUtils.isEmpty(phoneNumber.getText().toString())) {
            findViewById(R.id.divider_above_phone).setVisibility(View.GONE);
            findViewById(R.id.phone_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeftIconClicked(View view) {
        finish();
    }

    @Override
    public void onRightOptionClicked(View view) {
    }

    /**
     * In make-primary mode a response marks the physician added, clears the flag and starts
     * makePrimaryPhysician, which shows its own dialog and does the finishing. Otherwise the
     * screen returns RESULT_OK straight away. On failure the screen stays open with the flag
     * cleared.
     */
    private void addPhysician(long physicianId) {
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.addFavoritePhysician(physicianId, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                dialog.dismiss();
                if (isFromMakePrimary) {
                    isPhysicianAlreadyAdded = true;
                    isFromMakePrimary = false;
                    makePrimaryPhysician(physicianId);
                } else {
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                dialog.dismiss();
                isFromMakePrimary = false;
            }
        });
    }

    /**
     * A response returns RESULT_OK so MyPhysiciansActivity refetches. A failure only closes the
     * dialog and leaves the screen open.
     */
    private void removePhyscian(long physicianId) {
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.removeFavoritePhysician(physicianId, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                dialog.dismiss();
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reached directly for an existing favourite or through the add callback; either way a
     * response ends the screen with RESULT_OK.
     */
    private void makePrimaryPhysician(long physicianId) {
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.togglePrimaryPhysician(physicianId, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                dialog.dismiss();
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Catching ActivityNotFoundException keeps the screen running when no app can handle the
        // dial or map intent.
        try {
            switch (view.getId()) {
                case R.id.phone_number:
                case R.id.icon_phone:
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the displayed number filled in but does
                    // not place the call.
                    intent.setData(Uri.parse("tel:" + phoneNumber.getText().toString()));
                    startActivity(intent);
                    break;
                case R.id.icon_location:
                case R.id.txt_address_bottom:
                    // Newlines become spaces and the text is URI-encoded into a geo search query.
                    // For example, "4B, 1 Main St\nAustin, TX" is searched as "4B, 1 Main St
                    // Austin, TX".
                    String uri = "geo:0,0?q=" + Uri.encode(txtAddressBottom.getText().toString().replace("\n", " "));
                    Uri gmmIntentUri = Uri.parse(uri);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricting the intent to one package means that, when that package is
                    // absent, startActivity throws the exception caught below rather than offering
                    // another app.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                    break;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
