/*
 * Shows the member's emergency contact in an editable form, lets them change it, and posts it back
 * to the server. onCreate binds the views and then fetches the current contact; initializeFormData
 * fills the fields and records each loaded value in mViews. Relationship and state are picked from
 * bottom sheets, which report the choice back through onDismiss. The state list is fetched only
 * when it is first needed. Saving, started from the header's right option, runs in this order: a
 * change check, validation of phone, email and zip, a confirmation dialog, the upload, and a
 * success dialog that closes the screen.
 */
package org.quavero.app.safe.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quavero.app.safe.R;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.api.ApiCallManagerReceiver;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.member.EmergencyContact;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.BottomSheetDialog;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PhoneTextWatcher;
import org.quavero.app.safe.utils.ValidationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmergencyContactActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        ActionBarListener, BottomSheetDialog.OnBottomSheetDismmissListener {
    private HeaderView headerView;
    private EditText editFirstName, editLastName, editPhNo, editEmail, editRelationShip, editAddress1;
    private EditText editAddress2, editCity, editState, editZipCode;
    private ArrayList<String> listRelations;
    /**
     * Index of the current choice in listRelations and listStates. Each is passed to the bottom
     * sheet as its preselected row and updated from onDismiss, setRelation or setState.
     */
    private int selectedStatePos = 0, selectedRelationPos = 0;
    private ArrayList<State> listStates;
    /**
     * Server copy of the contact. It stays null until a fetch returns a body, and getAllStates
     * reads it to apply the saved state once the states arrive.
     */
    private EmergencyContact savedData;
    /**
     * Value each field held right after loading, keyed by its field. It stays empty when no
     * contact was loaded, which switches isChangesMadeByUser to its "any field filled" mode.
     */
    private HashMap<EditText, String> mViews = new HashMap<>();
    boolean isMadeAnyChanges;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_emergency_contact_new);
        // Views must be bound before the fetch, because initializeFormData writes into them when
        // the reply arrives.
        initViews();
        getCurrentEmergencyContact();
    }

    private void initViews() {

        headerView = findViewById(R.id.header_view);
        editFirstName = findViewById(R.id.edit_first_name);
        editLastName = findViewById(R.id.edit_last_name);
        editPhNo = findViewById(R.id.edit_phone_number);
        editEmail = findViewById(R.id.edit_email);
        editRelationShip = findViewById(R.id.et_relationship);
        editAddress1 = findViewById(R.id.edit_address1);
        editAddress2 = findViewById(R.id.edit_address2);
        editCity = findViewById(R.id.edit_city);
        editState = findViewById(R.id.et_state);
        editZipCode = findViewById(R.id.edit_zip_code);

        headerView.setActionBarListener(this);
        // Relationship choices come from a string-array resource and are copied into a list the
        // bottom sheet can use.
        listRelations = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.array_relationship)));
        editRelationShip.setOnClickListener(view -> onRelationShipClicked());
        editState.setOnClickListener(view -> onStateClicked());
        editPhNo.addTextChangedListener(new PhoneTextWatcher(editPhNo, s -> {
        }));
    }


    private void onRelationShipClicked() {
        // The field itself is passed as the anchor view, so onDismiss can tell which picker the
        // result belongs to.
        BottomSheetDialog.show("", listRelations, selectedRelationPos, this, editRelationShip, this, false);
    }

    private void onStateClicked() {
        // The first tap with no states loaded fetches them with a loader, and getAllStates then
        // calls this method again to open the sheet.
        if (listStates != null) {
            BottomSheetDialog.show("", listStates, selectedStatePos, this, editState, this, false);
        } else {
            getAllStates(true);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onDismiss(int i, Object valueAt, View view) {
        // i is the row picked in the sheet; it is stored so the next opening preselects it, and
        // valueAt's text becomes the field's value.
        if (view == this.editState) {
            selectedStatePos = i;
            editState.setText(valueAt.toString());
        }
        if (view == this.editRelationShip) {
            selectedRelationPos = i;
            editRelationShip.setText(valueAt.toString());
        }
    }

    /**
     * Matches case-insensitively but shows the server's spelling, which is also recorded in
     * mViews. With no match the field stays blank and the selection is unchanged.
     */
    private void setRelation(String value) {
        for (int i = 0; i < listRelations.size(); i++) {
            if (value.equalsIgnoreCase(listRelations.get(i))) {
                editRelationShip.setText(value);
                mViews.put(editRelationShip, value);
                selectedRelationPos = i;
                break;
            }
        }
    }

    /**
     * Compares against each State's toString() and skips null entries. When listStates is null,
     * getAllStates(false) loads it and then calls this again with savedData's state.
     */
    private void setState(String value) {
        if (listStates != null)
            for (int i = 0; i < listStates.size(); i++) {
                if (listStates.get(i) != null)
                    if (value.equalsIgnoreCase(listStates.get(i).toString())) {
                        editState.setText(value);
                        selectedStatePos = i;
                        break;
                    }
            }
        else
            // states not loaded yet; fetch them and retry once they arrive
            getAllStates(false);
    }

    private void onSaveClicked() {
        // The change check runs first, so an untouched form gets a toast instead of a validation
        // error.
        if (!isChangesMadeByUser()) {
            Toast.makeText(this, R.string.no_changes_made, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isFormValid()) {
            showConfirmationDialog();
        }
    }


    private void getCurrentEmergencyContact() {
        // The loader is shown before the connectivity check, so the offline branch must dismiss it
        // before leaving the screen.
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            onBackPressed();
            return;
        }
        APIUtils.getEmergencyContact(new Callback<EmergencyContact>() {
            @Override
            public void onResponse(Call<EmergencyContact> call, Response<EmergencyContact> response) {
                dialog.dismiss();
                // The form is revealed on success, on an empty body and on failure alike. In the
                // latter two cases savedData and mViews stay empty.
                findViewById(R.id.container_emergency_contact).setVisibility(View.VISIBLE);
                if (response.body() == null) {
                    return;
                }
                savedData = response.body();
                initializeFormData(savedData);
            }

            @Override
            public void onFailure(Call<EmergencyContact> call, Throwable t) {
                findViewById(R.id.container_emergency_contact).setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
    }

    private void initializeFormData(EmergencyContact data) {
        editFirstName.setText(data.getFirstName());
        editLastName.setText(data.getLastName());
        editPhNo.setText(data.getPhone());
        editEmail.setText(data.getEmail());
        // The relationship snapshot starts as "" so the field is tracked even when the server's
        // value matches no list entry; setRelation overwrites it on a match.
        mViews.put(editRelationShip, "");
        if (!TextUtils.isEmpty(data.getRelationship())) {
            setRelation(data.getRelationship());
        }
        editAddress1.setText(data.getAddress1());
        editAddress2.setText(data.getAddress2());
        editCity.setText(data.getCity());
        if (!TextUtils.isEmpty(data.getState())) {
            setState(data.getState());
            // The snapshot takes the server's state even if the state list is not loaded yet and
            // the field is still blank.
            mViews.put(editState, data.getState());
        } else {
            mViews.put(editState, "");
        }
        editZipCode.setText(data.getZip());

        mViews.put(editFirstName, data.getFirstName());
        mViews.put(editLastName, data.getLastName());
        // The phone snapshot is read back from the field rather than from data, so it matches
        // whatever the field shows after setText, including any change made by the text watcher
        // attached to it.
        mViews.put(editPhNo, editPhNo.getText().toString());
        mViews.put(editAddress1, data.getAddress1());
        mViews.put(editAddress2, data.getAddress2());
        mViews.put(editCity, data.getCity());
        mViews.put(editEmail, data.getEmail());
        mViews.put(editZipCode, data.getZip());
    }


    /**
     * Runs three independent checks, each setting its flag to 1 on failure. The phone must clean
     * to exactly 10 characters, the email must pass ValidationHelper, and the zip must have at
     * least 5 characters ("1234" fails, "12345" passes). Returns false and shows one combined
     * message if any check fails.
     */
    public boolean isFormValid() {
        boolean health = true;
        int iPhnFlag;
        if (TextUtils.isEmpty(editPhNo.getText()) || AppUtil.cleanPhoneNumberString(editPhNo.getText().toString()).length() != 10) {
            health = false;
            iPhnFlag = 1;
        } else {
            iPhnFlag = 0;
        }
        int iEmailFlag;
        if (TextUtils.isEmpty(editEmail.getText()) || !ValidationHelper.isValidEmail(editEmail.getText().toString())) {
            health = false;
            iEmailFlag = 1;
        } else {
            iEmailFlag = 0;
        }
        int iZipCodeFlag;
        if (TextUtils.isEmpty(editZipCode.getText()) || editZipCode.getText().toString().length() < 5) {
            health = false;
            iZipCodeFlag = 1;
        } else {
            iZipCodeFlag = 0;
        }


        String errMsg = "";
        // The flags are only 0 or 1, so these seven branches cover every failing combination. For
        // example, flags 1,0,1 give the phone-and-zip message. When all flags are 0, errMsg stays
        // empty but is never shown.
        if (iPhnFlag != 0 && iEmailFlag == 0 && iZipCodeFlag == 0) {
            errMsg = "Please enter correct phone number.";
        } else if (iPhnFlag == 0 && iEmailFlag != 0 && iZipCodeFlag == 0) {
            errMsg = "Please enter a valid email.";
        } else if (iPhnFlag == 0 && iEmailFlag == 0 && iZipCodeFlag != 0) {
            errMsg = "Please enter a valid zip code.";
        } else if (iPhnFlag != 0 && iEmailFlag != 0 && iZipCodeFlag == 0) {
            errMsg = "Please enter correct phone number and a valid email.";
        } else if (iPhnFlag == 0 && iEmailFlag != 0 && iZipCodeFlag != 0) {
            errMsg = "Please enter a valid email and a valid zip code.";
        } else if (iPhnFlag != 0 && iEmailFlag == 0 && iZipCodeFlag != 0) {
            errMsg = "Please enter correct phone number and valid zip code.";
        } else if ((iPhnFlag != 0 && iEmailFlag != 0 && iZipCodeFlag != 0)) {
            errMsg = "Please enter correct phone number, a valid email and a valid zip code.";
        }
        if (!health) {
            showErrorMessageDialog(errMsg);
        }
        return health;
    }

    private void showErrorMessageDialog(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle("Oops, try again")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        // Touching outside does not close the dialog; only its button does.
        alertDialog.setCanceledOnTouchOutside(false);
        AppUtil.updateDialogButtonColor(alertDialog, this);
    }

    private void showConfirmationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle("")
                .setMessage(getString(R.string.dialog_msg_save_emergency_contact))
                .setPositiveButton("YES", (dialog, which) -> saveContactOnServer())
                .setNegativeButton("No", (dialog, which) -> {
                })
                .show();
        alertDialog.setCanceledOnTouchOutside(false);
        AppUtil.updateDialogButtonColor(alertDialog, this);
    }

    private void saveContactOnServer() {
        // Connectivity is checked before the loader is created, so there is nothing to dismiss
        // here.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        EmergencyContact request = new EmergencyContact();
        // The phone is sent in its cleaned form; all other fields, including the picked
        // relationship and state, are sent as displayed.
        request.setFirstName(editFirstName.getText().toString())
                .setLastName(editLastName.getText().toString())
                .setPhone(AppUtil.cleanPhoneNumberString(editPhNo.getText().toString()))
                .setEmail(editEmail.getText().toString())
                .setRelationship(editRelationShip.getText().toString())
                .setAddress1(editAddress1.getText().toString())
                .setAddress2(editAddress2.getText().toString())
                .setCity(editCity.getText().toString())
                .setState(editState.getText().toString())
                .setZip(editZipCode.getText().toString());
        APIUtils.saveEmergencyContact(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dialog.dismiss();
                // The success dialog is shown only for a successful response.
                if (response.isSuccessful()) {
                    showSuccessDialog();
                } else {
                    showErrorMessageDialog("Unable to save the emergency contact. Please try again.");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                dialog.dismiss();
                // On failure the same message is shown and the user stays on the form with their
                // edits intact.
                showErrorMessageDialog("Unable to save the emergency contact. Please try again.");
            }
        }, request);
    }

    private void showSuccessDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                .setTitle("")
                .setMessage(getString(R.string.success_emergency_contact_saved))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen closes only when the success dialog is acknowledged.
                        finish();
                    }
                })
                .show();
        alertDialog.setCanceledOnTouchOutside(false);
        AppUtil.updateDialogButtonColor(alertDialog, this);
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {
        onSaveClicked();
    }


    /**
     * isToShowLoader separates the two callers. A user tap shows a loader and reopens the picker,
     * while the silent load started from setState applies savedData's state. The dialog is copied
     * into a final variable so the callback can capture it.
     */
    private void getAllStates(final boolean isToShowLoader) {
        LoadingProgressDialog dialog = null;
        if (isToShowLoader) {
            dialog = LoadingProgressDialog.show(this);
        }
        final LoadingProgressDialog finalDialog = dialog;
        APIUtils.getAllStates(new ApiCallManagerReceiver() {
            @Override
            public void success(Object list) {
                if (finalDialog != null)
                    finalDialog.dismiss();
                // The payload is cast to a State list and copied into a new list the picker can
                // use.
                listStates = new ArrayList<>((List<State>) list);
                if (isToShowLoader) {
                    onStateClicked();
                } else if (savedData != null) {
                    setState(savedData.getState());
                }
            }

            @Override
            public void failure(Object error) {
                // On failure listStates stays null, so the next tap on the state field retries the
                // fetch.
                if (finalDialog != null)
                    finalDialog.dismiss();
            }
        }, getApplicationContext());
    }


    /**
     * Reports whether the form differs from what was loaded. Each field is trimmed and compared
     * with its snapshot, and a null snapshot counts as "". For example, snapshot city "Austin" and
     * field text "Austin " compare equal.
     */
    private boolean isChangesMadeByUser() {
        boolean isChanged = false;
        // With nothing loaded, any non-empty field counts as a change.
        if (mViews.size() == 0) {
            isChanged = !TextUtils.isEmpty(editFirstName.getText()) ||
                    !TextUtils.isEmpty(editLastName.getText()) ||
                    !TextUtils.isEmpty(editPhNo.getText()) ||
                    !TextUtils.isEmpty(editEmail.getText()) ||
                    !TextUtils.isEmpty(editRelationShip.getText()) ||
                    !TextUtils.isEmpty(editAddress1.getText()) ||
                    !TextUtils.isEmpty(editAddress2.getText()) ||
                    !TextUtils.isEmpty(editCity.getText()) ||
                    !TextUtils.isEmpty(editState.getText()) ||
                    !TextUtils.isEmpty(editZipCode.getText());
        } else {
            for (Map.Entry<EditText, String> entry : mViews.entrySet()) {
                EditText editText = entry.getKey();
                String value = entry.getValue();
                String fieldValue = editText.getText().toString().trim();
                String orignalValue = TextUtils.isEmpty(value) ? "" : entry.getValue();
                if (!fieldValue.equals(orignalValue)) {
                    isChanged = true;
                    break;
                }
            }

        }
        return isChanged;
    }

}
