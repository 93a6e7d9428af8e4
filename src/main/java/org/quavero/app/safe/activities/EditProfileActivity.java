/*
 * Lets a signed-in user view and edit their profile. onCreate fills the form from the cached
 * SafeApp user, then fetches the member again and refills it. Save validates the fields, copies
 * them into that User and sends it with APIUtils.v2Update. mViews keeps the text each field showed
 * when last loaded, and isChangesMadeByUser compares against it so an unchanged form is not sent.
 * The verification status read in onCreate locks last name, birth date and gender for pending or
 * verified users, while intent extras choose between the get-tested flow, which requires an
 * address and continues to InsuranceOptionActivity, and the SSN flow, which blocks back
 * navigation.
 */
package org.quavero.app.safe.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.textfield.TextInputLayout;
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.gettested.InsuranceOptionActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.api.ApiCallManagerReceiver;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.MemberInfo;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.UserDataResponse;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.dialog.BottomSheetDialog;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PhoneTextWatcher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Implements the header's action-bar callbacks, the focus callback used by the country field, and
 * the bottom-sheet dismissal that delivers state and gender picks.
 */
public class EditProfileActivity extends BaseActivity implements ActionBarListener, View.OnFocusChangeListener,
        BottomSheetDialog.OnBottomSheetDismmissListener {


    /**
     * Boolean intent extra. When true, the header and button switch to the get-tested wording,
     * street, city and state become required, and a successful save moves on to
     * InsuranceOptionActivity.
     */
    public static final String EXTRA_IS_FROM_GET_TESTED = "is_from_get_tested";


    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText phoneNumberEditText;
    private EditText birthdayEditText;
    private EditText streetEditText, aptSteEditText;
    private EditText cityEditText;
    private EditText zipEditText;
    private TextView saveBtn;
    private HeaderView headerView;
    private EditText editCountry;
    private EditText editState, editGender;
    private boolean isFromGetTested;

    /**
     * Set when opened from the SSN flow; back navigation is then disabled.
     */
    private boolean isFromSSN;
    private User user;
    /**
     * Holds the last date picked in the birth-date picker. updateLabel and getBirthDateForSave
     * both read it, so the shown text and the saved value come from the same date.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    /**
     * Null until getAllStates succeeds. selectedStatePos is the index the state sheet highlights,
     * kept in step by the match loops and by onDismiss.
     */
    private ArrayList<State> arrayStates;
    private int selectedStatePos = 0;
    /**
     * Order matters: onDismiss treats indexes 2 and 3 as the choices that open the explanation
     * dialog, and setGender maps saved text back to an index in this array.
     */
    final String[] genderList = {"Male", "Female", "Intersex", "Other"};
    private int selectedGenderPosition = 0;
    private TextView mEditPhone;
    private TextView mEditMail;
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Set from user.getIsVerified() in onCreate and left null for any value other than 0, 1 or 2.
     * Every check compares with NOT_VERIFIED, so null locks the fields just as PENDING and
     * VERIFIED do.
     */
    private VERIFICATION_STATUS verificationStatus;
    /**
     * Baseline text per field, filled by setProfileInfo and the state lookups. The keys are the
     * views themselves, so each reload overwrites the previous baseline instead of adding entries.
     */
    private final HashMap<EditText, String> mViews = new HashMap<>();
    /**
     * Set from the EditEmailPhoneActivity result and used by fetchToken as the login name when
     * requesting new tokens.
     */
    private String updatedEmail = "";


    /**
     * Rejects an insertion when the inserted text occurs as a whole within the symbol string, so
     * typing any single listed character is dropped; returning null keeps the input unchanged. A
     * pasted run is rejected only if it appears contiguously in that string, so "()" is dropped
     * but "a!" is kept.
     */
    private final InputFilter filter = (source, start, end, dest, destStart, destEnd) -> {
        if (source != null && "~!@#$%^&*()\\-_=+\\\\|\\[{\\]};:'\",<.>/?".contains(source)) {
            return "";
        }
        return null;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_new);
        initViews();
        settingsForDifferentFlow();
        // The cached user fills the form at once; the member fetch further down replaces it when
        // the network answers.
        user = SafeApp.getCurrentUser();
        //check user verification status
        if (user.getIsVerified() == 2) {
            verificationStatus = VERIFICATION_STATUS.VERIFIED;
        } else if (user.getIsVerified() == 1) {
            verificationStatus = VERIFICATION_STATUS.PENDING;
        } else if (user.getIsVerified() == 0) {
            verificationStatus = VERIFICATION_STATUS.NOT_VERIFIED;
        }
        setProfileInfo();
        // Writes the pick into myCalendar before formatting, because updateLabel and later
        // getBirthDateForSave read the date from there.
        DatePickerFragmentDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateLabel(birthdayEditText);
        };


        DatePickerFragmentDialog birthDayPicker;
        // Starts the picker on the stored birth date when it parses; otherwise newInstance is
        // called without a date. This reads the cached user, so a birth date changed by the later
        // fetch does not move the picker's start.
        Calendar calendar = getDobDate();
        if (calendar != null) {
            birthDayPicker = DatePickerFragmentDialog.newInstance(date, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            birthDayPicker = DatePickerFragmentDialog.newInstance(date);
        }
        //calculate upto 18 years to show on date picker
        long dayCount = TimeUnit.DAYS.toMillis(6574);
        birthDayPicker.setMaxDate(System.currentTimeMillis() - dayCount);

        // A locked status shows the explanation dialog instead of the picker; the same check
        // guards gender in initViews.
        birthdayEditText.setOnClickListener(view -> {
            if (verificationStatus != VERIFICATION_STATUS.NOT_VERIFIED) {
                showCantEditMessageDialog();
            } else {
                birthDayPicker.show(getSupportFragmentManager(), "nothing");
            }
        });
        saveBtn.setOnClickListener(view ->
                v2SaveProfileData());
        Timber.i("User is verified: %s", user.getIsVerified());
        // For locked users the last-name field and its layout stop being focusable but stay
        // clickable, so a tap reaches the click listener and shows the dialog instead of opening
        // the keyboard.
        if (verificationStatus != VERIFICATION_STATUS.NOT_VERIFIED) {
            lastNameEditText.setFocusable(false);
            lastNameEditText.setFocusableInTouchMode(false);
            lastNameEditText.setClickable(true);
            TextInputLayout inputLayoutLastName = findViewById(R.id.input_layout_last_name);
            inputLayoutLastName.setFocusable(false);
            inputLayoutLastName.setFocusableInTouchMode(false);
            inputLayoutLastName.setClickable(true);
            lastNameEditText.setOnClickListener(view ->
                    showCantEditMessageDialog());
        } else {
            // Sets both views explicitly so the field is editable for unverified users whatever
            // the layout's defaults are.
            lastNameEditText.setFocusable(true);
            lastNameEditText.setFocusableInTouchMode(true);
            lastNameEditText.setClickable(true);
            TextInputLayout inputLayoutLastName = findViewById(R.id.input_layout_last_name);
            inputLayoutLastName.setFocusable(true);
            inputLayoutLastName.setFocusableInTouchMode(true);
            inputLayoutLastName.setClickable(true);
        }
        final LinearLayout container = findViewById(R.id.layout_edit_profile);

        // Offline, the cached data stays in the form and no member fetch is made. The container is
        // made visible on every path, so the form is shown either way.
        if (!AppUtil.isConnectedToInternet(this)) {
            container.setVisibility(View.VISIBLE);
            return;
        }
        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        // On success the returned user replaces the cached one, and setProfileInfo rebuilds both
        // the fields and the mViews baseline, so later change detection compares against the
        // server's data.
        APIUtils.getMember(new Callback<MemberInfo>() {
            @Override
            public void onResponse(Call<MemberInfo> call, Response<MemberInfo> response) {
                user = response.body().getUser();
                setProfileInfo();
                container.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<MemberInfo> call, Throwable t) {
                Timber.e(t, "Error getting member information.");
                dialog.dismiss();
                container.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * In this class only editCountry registers this listener, so focusing it shows the United
     * States notice. The state and gender branches clear focus first, so that the next focus gain
     * can trigger the picker again.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == editState && hasFocus) {
            editState.clearFocus();
            onStateClicked();
        } else if (view == editGender && hasFocus) {
            editGender.clearFocus();
            onGenderClicked();
        } else if (view == editCountry && hasFocus) {
            Toast.makeText(this, "United States supported only.", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Opens the sheet with the four fixed choices and highlights selectedGenderPosition; the pick
     * comes back through onDismiss.
     */
    private void onGenderClicked() {
        BottomSheetDialog.show("", new ArrayList<>(Arrays.asList(genderList)),
                selectedGenderPosition, this, editGender, this, false);
    }

    /**
     * When the list is not loaded yet, fetches it with a loader; that callback calls back into
     * this method, and the sheet then opens.
     */
    private void onStateClicked() {
        if (arrayStates != null) {
            BottomSheetDialog.show("", arrayStates,
                    selectedStatePos, this, editState, this, false);
        } else {
            getAllStates(true);
        }
    }

    /**
     * Loads the states; opens the state picker when isToShowLoader is set, otherwise fills in the user's state.
     */
    private void getAllStates(boolean isToShowLoader) {
        LoadingProgressDialog finalDialog = isToShowLoader ? LoadingProgressDialog.show(this) : null;
        APIUtils.getAllStates(new ApiCallManagerReceiver() {
            @Override
            public void success(Object obj) {
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }
                // Caches the list on success, so later opens of the picker skip the request.
                List<State> allStates = (List<State>) obj;
                EditProfileActivity.this.arrayStates = new ArrayList<>(allStates);
                if (isToShowLoader) {
                    onStateClicked();
                } else {
                    // Without the loader this is the initial fill. The saved state is matched by
                    // name, ignoring case, to set selectedStatePos; the field text is set from the
                    // saved value, and that value becomes the editState baseline.
                    if (user.getState() != null) {
                        for (int i = 0; i < arrayStates.size(); i++) {
                            State state = arrayStates.get(i);
                            if (state.getName().equalsIgnoreCase(user.getState())) {
                                editState.setText(state.getName());
                                selectedStatePos = i;
                                break;
                            }
                        }
                        editState.setText(user.getState());

                        if (!isToShowLoader) {
                            mViews.put(editState, user.getState());
                        }
                    }
                }
            }

            @Override
            public void failure(Object message) {
                if (finalDialog != null) {
                    finalDialog.dismiss();
                }

            }
        }, getApplicationContext());

    }

    /**
     * Used when the list is already cached. Matches the saved value against each state's
     * two-letter code and shows the full name, which also becomes the baseline; when no code
     * matches, nothing changes.
     */
    private void setStateHavingStateCode(String twoLetterCode) {
        for (int i = 0; i < arrayStates.size(); i++) {
            State state = arrayStates.get(i);
            if (state.getTwoLetterCode().equalsIgnoreCase(twoLetterCode)) {
                editState.setText(state.getName());
                mViews.put(editState, state.getName());
                selectedStatePos = i;
                break;
            }
        }
    }

    /**
     * Initialize the UI according to the flow like updateProfile,getTested and ssn flow
     */
    private void settingsForDifferentFlow() {
        // Get-tested is checked first, so when both extras are set the get-tested title and icon
        // win, though isFromSSN still blocks back navigation.
        isFromGetTested = getIntent().getBooleanExtra(EXTRA_IS_FROM_GET_TESTED, false);
        isFromSSN = getIntent().getBooleanExtra("is_from_ssn", false);
        if (isFromGetTested) {
            headerView.setTitle(getString(R.string.header_complete_profile_first));
            headerView.setLeftIcon(R.drawable.ic_cross);
            saveBtn.setText(getString(R.string.txt_continue));
        } else if (isFromSSN) {
            headerView.setTitle("Update Account Info");
            // Hiding the left icon removes the header's route to onBackPressed in this flow.
            headerView.setLeftVisiblity(View.GONE);
            saveBtn.setText(getString(R.string.txt_continue));
        }
    }

    /**
     * Shown by onDismiss for the third and fourth gender choices. Outside taps do not close it;
     * only the OK text does.
     */
    private void showWhySexDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_why_sex, null, false);
        TextView txtOk = view.findViewById(R.id.txt_ok);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shap);
        dialog.setCanceledOnTouchOutside(false);
        txtOk.setOnClickListener(view1 -> dialog.dismiss());
    }

    /**
     * Must run before settingsForDifferentFlow and setProfileInfo in onCreate, since both use the
     * views found here.
     */
    private void initViews() {
        headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        firstNameEditText = findViewById(R.id.et_first_name);
        lastNameEditText = findViewById(R.id.et_last_name);
        phoneNumberEditText = findViewById(R.id.et_phone);
        birthdayEditText = findViewById(R.id.et_birthday);
        streetEditText = findViewById(R.id.et_street);
        aptSteEditText = findViewById(R.id.et_apt);
        cityEditText = findViewById(R.id.et_city);
        zipEditText = findViewById(R.id.et_zip);
        saveBtn = findViewById(R.id.continueBtn);
        editCountry = findViewById(R.id.et_country);
        editState = findViewById(R.id.et_state);
        editGender = findViewById(R.id.et_sex);
        mEditPhone = findViewById(R.id.phone_edit);
        mEditMail = findViewById(R.id.email_edit);
        firstNameEditText.setFilters(new InputFilter[]{filter});
        lastNameEditText.setFilters(new InputFilter[]{filter});
        editCountry.setOnFocusChangeListener(this);
        // The phone field cannot be edited in place; changes go through EditEmailPhoneActivity via
        // the edit link below.
        phoneNumberEditText.setEnabled(false);
        phoneNumberEditText.addTextChangedListener(new PhoneTextWatcher(phoneNumberEditText, null));
        editGender.setOnClickListener(view -> {
            if (verificationStatus != VERIFICATION_STATUS.NOT_VERIFIED) {
                showCantEditMessageDialog();
            } else {
                onGenderClicked();
            }
        });
        //setting clicks on views
        editState.setOnClickListener(view -> onStateClicked());

        mEditPhone.setOnClickListener(view -> {
            opentEditPhoneEmailActivity(false);
        });
        mEditMail.setOnClickListener(v -> {
            opentEditPhoneEmailActivity(true);
        });
    }

    /**
     * Logs the lab-order start to Firebase, AppsFlyer and SafeApp's segment analytics, using user
     * id 0 when no user is cached. It then opens InsuranceOptionActivity and finishes, so this
     * screen leaves the back stack.
     */
    private void startGetTestedFlow() {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderInitiated);
        AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.LabOrderInitiated.getTitle(), null);
        SafeApp.sendSegmentAnalytics(this, FirebaseEventType.LabOrderInitiated.getTitle(),
                SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
        Intent intent = new Intent(this, InsuranceOptionActivity.class);
        intent.putExtra("is_from_edit_profile", true);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on first load, after the member fetch and from updateUI. Each call rewrites every field
     * and its mViews entry, so edits not yet saved are replaced.
     */
    private void setProfileInfo() {
        firstNameEditText.setText(AppUtil.getCapsWords(user.getFirstName()));
        lastNameEditText.setText(AppUtil.getCapsWords(user.getLastName()));
        phoneNumberEditText.setText(user.getMobileNumber());
        birthdayEditText.setText(user.getBirthDate());
        streetEditText.setText(user.getStreet());
        aptSteEditText.setText(user.getApartmentOrSuiteNumber());
        cityEditText.setText(user.getCity());
        zipEditText.setText(user.getZip());
        editCountry.setText(user.getCountry());
        EditText etEmailAddress = findViewById(R.id.et_email);
        etEmailAddress.setText(user.getEmail());
        etEmailAddress.setEnabled(false);
        if (TextUtils.isEmpty(user.getEmail())) {
            mEditMail.setText(R.string.activity_profile_information_add);
        } else {
            mEditMail.setText(R.string.activity_profile_information_edit);
        }
        if (TextUtils.isEmpty(user.getMobileNumber())) {
            mEditPhone.setText(R.string.activity_profile_information_add);
        } else {
            mEditPhone.setText(R.string.activity_profile_information_edit);
        }
        //Set Date of Birth
        DateFormat displayFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        DateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        mViews.put(birthdayEditText, user.getBirthDate());
        if (user.getBirthDate() != null) {
            try {
                Date date = parseFormat.parse(user.getBirthDate());
                String formattedDate = displayFormat.format(date);
                birthdayEditText.setText(formattedDate);
                mViews.put(birthdayEditText, formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // With states cached, the value is matched by two-letter code at once; otherwise the
        // asynchronous fetch sets the text and the baseline later.
        if (!TextUtils.isEmpty(user.getState())) {
            if (arrayStates != null) {
                setStateHavingStateCode(user.getState());
            } else {
                getAllStates(false);
            }
        }
        if (!TextUtils.isEmpty(user.getGender())) {
            setGender(user.getGender());
        }

        mViews.put(firstNameEditText, AppUtil.getCapsWords(user.getFirstName()));
        mViews.put(lastNameEditText, AppUtil.getCapsWords(user.getLastName()));
        // The phone baseline is read back from the field instead of from the user, so it equals
        // the field's exact text, including anything the text watcher changed.
        mViews.put(phoneNumberEditText, phoneNumberEditText.getText().toString());
        mViews.put(streetEditText, user.getStreet());
        mViews.put(aptSteEditText, user.getApartmentOrSuiteNumber());
        mViews.put(cityEditText, user.getCity());
        mViews.put(zipEditText, user.getZip());
        mViews.put(editCountry, user.getCountry());
        mViews.put(etEmailAddress, user.getEmail());
        mViews.put(editGender, user.getGender());
    }

    /**
     * Matches ignoring case, and leaves the field and the index untouched when the value is not
     * one of the four choices.
     */
    private void setGender(String gender) {
        for (int i = 0; i < genderList.length; i++) {
            if (gender.equalsIgnoreCase(genderList[i])) {
                editGender.setText(genderList[i]);
                selectedGenderPosition = i;
                return;
            }
        }
    }

    /**
     * Picked dates show as MM/dd/yy, for example 7 March 1990 becomes "03/07/90". The loaded date
     * shows as MM-dd-yyyy, so any pick differs from the baseline. Save sends the date in the
     * server's yyyy-MM-dd form (getBirthDateForSave).
     */
    private void updateLabel(EditText editText) {

        String myFormat = "MM/dd/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        editText.setText(sdf.format(myCalendar.getTime()));


    }


    /**
     * Returns null when the stored birth date is null or not in yyyy-MM-dd form, because any
     * exception from parsing is caught here.
     */
    private Calendar getDobDate() {
        Calendar minDate = null;
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar date = Calendar.getInstance();
            date.setTime(sdf.parse(user.getBirthDate()));
            minDate = date;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minDate;
    }

    /**
     * Chooses the value to send. Unchanged text returns the user's stored date as it is. Text
     * equal to myCalendar in MM/dd/yy form is a fresh pick and is rewritten, so "03/07/90" becomes
     * "1990-03-07". Any other text is returned unchanged.
     */
    private String getBirthDateForSave() {
        String text = birthdayEditText.getText().toString();
        if (text.equals(mViews.get(birthdayEditText))) {
            return user.getBirthDate();
        }
        DateFormat pickedFormat = new SimpleDateFormat("MM/dd/yy", Locale.US);
        if (text.equals(pickedFormat.format(myCalendar.getTime()))) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(myCalendar.getTime());
        }
        return text;
    }


    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    @Override
    public void onDismiss(int position, Object object, View view) {
        if (view == editState) {
            selectedStatePos = position;
            editState.setText(object.toString());
        }
        if (view == editGender) {
            selectedGenderPosition = position;
            // Indexes 2 and 3 store the position but leave the field text as it was, and open the
            // explanation dialog instead.
            if (position == 2 || position == 3) {
                showWhySexDialog();
            } else {
                editGender.setText(object.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isFromSSN) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true at the first field whose trimmed text differs from its baseline. A null or
     * empty baseline compares as "", so a field that loaded empty and is still empty counts as
     * unchanged.
     */
    private boolean isChangesMadeByUser() {
        for (Map.Entry<EditText, String> entry : mViews.entrySet()) {
            String value = TextUtils.isEmpty(entry.getValue()) ? "" : entry.getValue();
            if (!entry.getKey().getText().toString().trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the current email or number so the next screen can show it; request code 400 is what
     * onActivityResult checks for.
     */
    private void opentEditPhoneEmailActivity(boolean isEditEmail) {
        Intent intent = new Intent(this, EditEmailPhoneActivity.class);
        intent.putExtra("edit_email", isEditEmail);
        if (isEditEmail) {
            intent.putExtra("extra_acc_data", user.getEmail());
        } else {
            intent.putExtra("extra_acc_data", user.getMobileNumber());
        }
        startActivityForResult(intent, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400 && resultCode == RESULT_OK) {
            //here check for email verification
            boolean isEmailNotVerified = data.getBooleanExtra("extra_verification_email", false);
            showProgressDialog();
            if (isEmailNotVerified) {
                updatedEmail = data.getStringExtra("extra_updated_verfication_email");
                fetchToken();
            } else
                fetchRefreshToken();
        }
    }

    /**
     * Stops at the first failing rule with a toast, in this order: get-tested address fields,
     * connectivity, unchanged form, names, phone, zip, country. Only after all of them pass are
     * the values copied into user and sent.
     */
    private void v2SaveProfileData() {

        String street = streetEditText.getText().toString().trim();
        String city = cityEditText.getText().toString().trim();
        String state = editState.getText().toString().trim();
        String firstName = firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText().toString().trim();
        // The phone is cleaned by AppUtil first, and the 10-character rule below applies to that
        // cleaned string.
        String phone = AppUtil.cleanPhoneNumberString(phoneNumberEditText.getText().toString());
        String zip = zipEditText.getText().toString().trim();
        String country = editCountry.getText().toString().trim();
        // Street, city and state are required only in the get tested flow

        if (isFromGetTested) {
            if (TextUtils.isEmpty(street)) {
                Toast.makeText(this, getString(R.string.err_street), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(city)) {
                Toast.makeText(this, getString(R.string.err_city), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(state)) {
                Toast.makeText(this, getString(R.string.err_state), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(EditProfileActivity.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isChangesMadeByUser()) {
            Toast.makeText(EditProfileActivity.this, R.string.no_changes_made, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(firstName)) {
            Toast.makeText(EditProfileActivity.this, getString(R.string.first_name_blank_text), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (TextUtils.isEmpty(lastName)) {
            Toast.makeText(EditProfileActivity.this, getString(R.string.last_name_blank_text), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // An empty phone is accepted; any length other than 10 is rejected.
        if (!TextUtils.isEmpty(phone) && phone.length() != 10) {
            Toast.makeText(EditProfileActivity.this, getString(R.string.error_phone_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        // Zip is required in every flow and must be exactly five characters, so "1234" and
        // "123456" both fail.
        if (TextUtils.isEmpty(zip) || zip.length() != 5) {
            Toast.makeText(EditProfileActivity.this, getString(R.string.zip_invalid_text), Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty country, or United States in any letter case, passes.
        if (!(TextUtils.isEmpty(country) || country.equalsIgnoreCase("United States"))) {
            Toast.makeText(this, "Please set country as United States.", Toast.LENGTH_SHORT).show();
            return;
        }
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setState(state);
        user.setCountry(country);
        user.setMobileNumber(phone);
        user.setGender(editGender.getText().toString());
        user.setBirthDate(getBirthDateForSave());
        user.setStreet(street);
        user.setApartmentOrSuiteNumber(aptSteEditText.getText().toString().trim());
        user.setCity(city);
        user.setZip(zip);
        user.setAddressCanbeBlank(true);
        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        // On response the loader closes and the edit is logged. The get-tested flow then moves on
        // to InsuranceOptionActivity; other flows return RESULT_OK to the caller and finish.
        APIUtils.v2Update(user, new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                dialog.dismiss();
                FirebaseAnalyticsHelper.logEvent(FirebaseEventType.ProfileEdit, null);
                SafeApp.sendSegmentAnalytics(EditProfileActivity.this, FirebaseEventType.ProfileEdit.getTitle(),
                        SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
                if (isFromSSN) {
                    setResult(RESULT_OK);
                    finish();
                }
                if (isFromGetTested) {
                    startGetTestedFlow();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                Timber.e(t, "Error while updating user profile");
                Toast.makeText(EditProfileActivity.this, "User update failed.", Toast.LENGTH_SHORT).show();
                dialog.dismiss();

            }
        });
    }

    /**
     * Logs in under updatedEmail with the stored password. The new access token is stored as
     * credentials and as the auth token, and the refresh token is stored when present; then the
     * member is fetched again. A failed call closes the dialog, opens login and clears
     * credentials.
     */
    private void fetchToken() {
        APIUtils.loginIdentityServer(updatedEmail, SafeApp.getUserPassword(),
                new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                        if (response.body() != null) {
                            if (response.body().getAccess_token() != null) {
                                SafeApp.setCredentials(updatedEmail, SafeApp.getUserPassword(), response.body().getAccess_token());
                                SafeApp.setAuthToken(response.body().getAccess_token());

                            }
                            if (response.body().getRefresh_token() != null) {
                                SafeApp.setRefreshToken(response.body().getRefresh_token());
                            }
                            fetchUpdatedUserApi();
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenResponse> call, Throwable t) {
                        hideProgressDialog();
                        SafeApp.getInstance().startLoginActivity();
                        SafeApp.resetCredentials();
                    }
                });
    }

    /**
     * Renews tokens when the email was not changed. fetchUpdatedUserApi runs even when the body is
     * empty, while a network failure sends the user to login and clears credentials.
     */
    private void fetchRefreshToken() {
        APIUtils.refreshToken(new Callback<TokenResponse>() {
            @Override
            public void onResponse(Call<TokenResponse> call, Response<TokenResponse> response) {
                if (response.body() != null) {
                    if (response.body().getAccess_token() != null) {
                        SafeApp.setAuthToken(String.valueOf(response.body().getAccess_token()));
                    }
                    if (response.body().getRefresh_token() != null) {
                        SafeApp.setRefreshToken(String.valueOf(response.body().getRefresh_token()));
                    }
                }
                fetchUpdatedUserApi();
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Timber.e(t);
                SafeApp.getInstance().startLoginActivity();
                SafeApp.resetCredentials();
            }

        });
    }

    /**
     * The response body is not read here; updateUI reloads from SafeApp.getCurrentUser(), so the
     * form shows the user as SafeApp holds it.
     */
    private void fetchUpdatedUserApi() {
        APIUtils.getMember(new Callback<MemberInfo>() {
            @Override
            public void onResponse(Call<MemberInfo> call, Response<MemberInfo> response) {
                updateUI();
                hideProgressDialog();

            }

            @Override
            public void onFailure(Call<MemberInfo> call, Throwable t) {
                Timber.e(t);
                hideProgressDialog();
                AppUtil.showToastFromBackground(EditProfileActivity.this, "Something went wrong. Pleas try again.");
            }
        });
    }

    /**
     * Reuses one dialog instance across calls and creates it on first use; hideProgressDialog
     * dismisses it without clearing the field.
     */
    public void showProgressDialog() {
        if (loadingProgressDialog == null) {
            loadingProgressDialog = LoadingProgressDialog.show(this);
        } else {
            loadingProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (loadingProgressDialog != null) {
            loadingProgressDialog.dismiss();
        }
    }

    /**
     * Replaces the local user and rebuilds the form and its baselines from it.
     */
    private void updateUI() {
        user = SafeApp.getCurrentUser();
        setProfileInfo();
    }

    /**
     * Shared by the last-name, birth-date and gender locks.
     */
    private void showCantEditMessageDialog() {
        AppUtil.showDialogWithMessageWithTitle(this, getString(R.string.app_name), getString(R.string.cant_update_info));

    }

    /**
     * NOT_VERIFIED is the only status that unlocks last name, birth date and gender.
     */
    private enum VERIFICATION_STATUS {
        VERIFIED, PENDING, NOT_VERIFIED
    }
}
