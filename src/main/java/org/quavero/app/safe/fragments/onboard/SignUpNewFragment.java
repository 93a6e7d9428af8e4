/*
 * Runs the sign-up step of onboarding. It collects first name, last name, email and password, and
 * keeps the continue button enabled only while the fields are filled and the password passes its
 * rules. On tap it validates the input locally, then asks the server to check the email. A
 * successful check, or the user keeping a flagged email in the dialog, leads to registerNewUser,
 * which registers the member and then logs in with the same email and password. The resulting
 * tokens, password and user data go to the host activity, which then shows its personal-info step.
 * Shared flags (the error flags, isValidPassword, isTermsChecked) tie the live field feedback to
 * the button state and the continue checks.
 */
package org.quavero.app.safe.fragments.onboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.TermsConditionActivity;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.activities.onboarding.SignUpNewActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.enums.CampaignTypeEnum;
import org.quavero.app.safe.enums.EmailValidationEnum;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.EmailValidationDialogListener;
import org.quavero.app.safe.models.EmailPhoneVerificationRes;
import org.quavero.app.safe.models.EmailValidationRequest;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.UserDataResponse;
import org.quavero.app.safe.models.referral.CIDAFIDByIP;
import org.quavero.app.safe.signupmodel.SignUpMember;
import org.quavero.app.safe.signupmodel.SignUpMemberReq;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.PasswordValidationView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as the header's action-bar listener, so the header's left icon goes back through the host
 * activity; the right option does nothing.
 */
public class SignUpNewFragment extends Fragment implements ActionBarListener {

    private TextView mErrorEmail;
    private TextView mContinueBtn;
    private EditText mEtEmail;
    private EditText mEtPassword;
    private ImageView mPwdShow;
    private View mLineEmail;
    private View mLinePassword;
    private EditText mEtLName;
    private EditText mEtFName;
    private ImageView tickFName, tickLName, tickEmail;

    private SwitchCompat bioMetricSwitch;
    /**
     * Each flag is set when its field is marked yellow by onContinueClicked or the email check. It
     * lets that field's watcher restore the grey underline once, on the next edit, rather than
     * recoloring on every keystroke.
     */
    private boolean isFNameError, isLNameError, isEmailError;
    private View mLineFName;
    private View mLineLName;

    /**
     * Underline colors resolved in onCreateView: yellow marks a rejected field and grey is the
     * normal state.
     */
    private int yellowColor;
    private int greyColor;
    /**
     * Accepts a local part of letters, digits and _+&*- with optional dot-separated segments, then
     * @, then one or more labels each followed by a dot, then a final part of 2 to 7 letters. A
     * domain with no dot fails because the label group needs at least one match.
     */
    private final String emailRegex = "^[a-zA-Z0-9_+&*-]+(?:\\." +
            "[a-zA-Z0-9_+&*-]+)*@" +
            "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
            "A-Z]{2,7}$";
    /**
     * isValidPassword is recomputed on each password edit by checkPasswordCombinations and read by
     * nextButtonState. isTermsChecked mirrors the checkbox and is checked only when continue is
     * tapped, not when enabling the button.
     */
    private boolean isValidPassword = false, isTermsChecked = false;
    private boolean isPasswordShowModeOn;
    private PasswordValidationView passwordValidationView;
    /**
     * Host activity, set in onAttach when the context is a SignUpNewActivity, with
     * onActivityCreated as a fallback. Almost every callback uses it for dialogs, toasts and
     * storing results.
     */
    private SignUpNewActivity mActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity == null) {
            // Only reached when onAttach did not already set the activity.
            mActivity = (SignUpNewActivity) getActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SignUpNewActivity) {
            mActivity = (SignUpNewActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup_new, container, false);
        mErrorEmail = rootView.findViewById(R.id.tv_error_email);
        mLineEmail = rootView.findViewById(R.id.line_email);
        mLinePassword = rootView.findViewById(R.id.line_password);
        mLineFName = rootView.findViewById(R.id.line_f_name);
        mLineLName = rootView.findViewById(R.id.line_l_name);
        bioMetricSwitch = rootView.findViewById(R.id.switch_touchid);
        // Turn biometric on during onboarding by default
        bioMetricSwitch.setChecked(true);
        mEtFName = rootView.findViewById(R.id.et_first_name);
        mEtLName = rootView.findViewById(R.id.et_last_name);
        mEtEmail = rootView.findViewById(R.id.et_email);
        mEtPassword = rootView.findViewById(R.id.et_password);
        tickEmail = rootView.findViewById(R.id.iv_email);
        tickFName = rootView.findViewById(R.id.iv_f_name);
        tickLName = rootView.findViewById(R.id.iv_l_name);
        CheckBox checkBoxTerms = rootView.findViewById(R.id.checkbox_terms_n_condition);
        checkBoxTerms.setOnCheckedChangeListener(new CheckChangeDetector());
        TextView mTvSignin = rootView.findViewById(R.id.signup_hint);
        mTvSignin.setOnClickListener(view -> onSignInClicked());
        TextView mTvTerm = rootView.findViewById(R.id.tv_term_and_condition);
        mTvTerm.setOnClickListener(view -> onTermsAndConditionsClicked());
        mContinueBtn = rootView.findViewById(R.id.continueBtn);
        mContinueBtn.setOnClickListener(view -> onContinueClicked());
        // Colors need a context, so they are read here rather than in field initializers.
        yellowColor = ContextCompat.getColor(requireContext(), R.color.yellow);
        greyColor = ContextCompat.getColor(requireContext(), R.color.lightGrey);
        mPwdShow = rootView.findViewById(R.id.iv_password);
        mPwdShow.setOnClickListener(view -> onPasswordShow());
        passwordValidationView = rootView.findViewById(R.id.layout_password);
        // Only the name fields get the special-character filter; email and password are
        // unfiltered.
        mEtFName.setFilters(new InputFilter[]{filter});
        mEtLName.setFilters(new InputFilter[]{filter});
        // Runs before any watcher is attached, so the button starts disabled: isValidPassword is
        // still false and the fields are empty.
        nextButtonState();
        setTextWatcherOnPwd();
        setValidators();
        HeaderView headerView = rootView.findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        return rootView;
    }

    /**
     * toggle password visibility and its icon
     */
    private void onPasswordShow() {
        // A null transformation shows the password as plain text; a new
        // PasswordTransformationMethod masks it again.
        isPasswordShowModeOn = !isPasswordShowModeOn;
        mPwdShow.setImageResource(isPasswordShowModeOn ? R.drawable.ic_show : R.drawable.ic_hide);
        mEtPassword.setTransformationMethod(isPasswordShowModeOn ? null : new PasswordTransformationMethod());
        // Puts the cursor back at the end of the text after the transformation swap.
        mEtPassword.setSelection(mEtPassword.getText().toString().length());
    }

    /**
     * open login screen
     */
    private void onSignInClicked() {
        Intent i = new Intent(mActivity, LoginActivity.class);
        // SINGLE_TOP reuses a LoginActivity already at the top of the task instead of stacking
        // another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    /**
     * open terms and condition screen
     */
    private void onTermsAndConditionsClicked() {
        Intent i = new Intent(mActivity, TermsConditionActivity.class);
        // Tells the terms screen it was opened from sign-up; that activity decides what the flag
        // changes.
        i.putExtra("is_from_signup", true);
        startActivity(i);
    }

    /**
     * validate details and verify email
     */
    private void onContinueClicked() {
        AppUtil.hideSoftKeyboard(mActivity, mActivity.getCurrentFocus());
        // Checks run in order and stop at the first failure, so each tap shows one toast and marks
        // at most one field.
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // Names are trimmed only for this emptiness check. registerNewUser sends the untrimmed
        // text, so ' A ' passes here and is sent with its spaces.
        String firstName = this.mEtFName.getText().toString().trim();
        String lastName = this.mEtLName.getText().toString().trim();

        if (TextUtils.isEmpty(firstName)) {
            mLineFName.setBackgroundColor(yellowColor);
            isFNameError = true;
            Toast.makeText(mActivity, "Please enter your first name", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(lastName)) {
            mLineLName.setBackgroundColor(yellowColor);
            isLNameError = true;
            Toast.makeText(mActivity, "Please enter your last name", Toast.LENGTH_SHORT).show();
            return;
        }

        // The email is matched untrimmed here, unlike the live check in the email watcher, which
        // trims before matching.
        String email = getEmail();
        if (!isValidEmail(email)) {
            Toast.makeText(mActivity, "Please enter a valid email", Toast.LENGTH_SHORT).show();

            mLineEmail.setBackgroundColor(yellowColor);
            isEmailError = true;
            return;
        }
        if (!isTermsChecked) {
            Toast.makeText(mActivity, "Please agree to the Terms & Conditions!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog stays up through the whole server chain until a branch below or in
        // registerNewUser hides it.
        mActivity.showProgressDialog();
        EmailValidationRequest emailValidation = new EmailValidationRequest();
        emailValidation.setEmail(email);
        // Sent as false on this first check. The dialog's continue choice goes straight to
        // registerNewUser without another verification call.
        emailValidation.setOverrideValidation(false);
        APIUtils.verifyEmailValid(emailValidation, new Callback<EmailPhoneVerificationRes>() {
            @Override
            public void onResponse(@NonNull Call<EmailPhoneVerificationRes> call, @NonNull Response<EmailPhoneVerificationRes> response) {
                // A null parse result is treated as an invalid email and ends the flow.
                EmailPhoneVerificationRes verificationRes = AppUtil.getEmailPhoneVerificationParse(response);
                if (verificationRes == null) {
                    AppUtil.showToastFromBackground(mActivity, "Please enter a valid email!");
                    mActivity.hideProgressDialog();
                    return;
                }
                // An unsuccessful result marks the email field, then picks a dialog by code. An
                // existing account gets a single OK. A failed validation offers modify or
                // continue, with the email inserted into the message. Any other code shows the
                // server's own message.
                if (!verificationRes.isSuccess()) {
                    mActivity.hideProgressDialog();
                    mLineEmail.setBackgroundColor(yellowColor);
                    isEmailError = true;
                    if (verificationRes.getCode() == EmailValidationEnum.ALREADY_EXISTS.getValue()) {
                        AppUtil.showValidationDialogWithOneBtn(mActivity,
                                mActivity.getString(R.string.dialog_title_oops),
                                mActivity.getString(R.string.email_exists_msg),
                                mActivity.getString(R.string.ok), emailValid);
                    } else if (verificationRes.getCode() == EmailValidationEnum.VALIDATION_FAILED.getValue()) {
                        AppUtil.showValidationDialogWithTwoBtn(mActivity, mActivity.getString(R.string.safe),
                                String.format(mActivity.getString(R.string.email_validation_msg), email),
                                mActivity.getString(R.string.modify), mActivity.getString(R.string.continue_txt),
                                emailValid);
                    } else {
                        AppUtil.showValidationDialogWithOneBtn(mActivity, mActivity.getString(R.string.safe),
                                response.body().getMessage(), mActivity.getString(R.string.ok), emailValid);
                    }
                    return;
                }
                // Only a successful check reaches registration, with the progress dialog from
                // above still showing.
                registerNewUser();
            }

            @Override
            public void onFailure(@NonNull Call<EmailPhoneVerificationRes> call, @NonNull Throwable t) {
                mActivity.hideProgressDialog();
                AppUtil.showToastFromBackground(mActivity, t.getMessage());
                Timber.e(t, "Error while verifying email.");
            }
        });


    }

    /**
     * Receives the dialog buttons. Continue keeps the entered email, shows progress and registers
     * at once. Modify reopens the keyboard on the email field; the email error flag stays set
     * until the watcher clears it on the next edit.
     */
    EmailValidationDialogListener emailValid = new EmailValidationDialogListener() {
        @Override
        public void continueWithSameEmail() {
            mActivity.showProgressDialog();
            registerNewUser();
        }

        @Override
        public void modify() {
            AppUtil.showSoftKeyboard(mActivity, mEtEmail);
        }
    };
    /**
     * Characters refused in name fields. The doubled backslashes are Java escapes, so the
     * resulting string also contains a backslash.
     */
    private String blockCharacterSet = "~!@#$%^&*()\\-_=+\\\\|\\[{\\]};:'\",<.>/?";

    /**
     * block special characters from first and last name
     */
    private InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // source is the text being inserted, and it is dropped only when all of it occurs inside
        // blockCharacterSet. Typing '@' gives source '@', which is found, so '' is returned and
        // nothing is inserted. Pasting 'A@' is not a substring of the set, so null keeps it
        // unchanged.
        if (source != null && blockCharacterSet.contains("" + source)) {
            return "";
        }
        return null;
    };

    /**
     * Attaches live feedback to the name and email fields. It chains the keyboard's next/done
     * action from first name to last name to email to password. It must run after onCreateView has
     * found the views.
     */
    private void setValidators() {
        mEtFName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The tick shows for any non-blank text; because of the trim, spaces alone hide
                // it.
                if (charSequence.toString().trim().length() > 0) {
                    tickFName.setVisibility(View.VISIBLE);
                } else {
                    tickFName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the yellow underline left by a failed continue tap, once, on the first
                // edit after it.
                if (isFNameError) {
                    mLineFName.setBackgroundColor(greyColor);
                    isFNameError = false;
                }
                // Capitalizes the first character when the field holds exactly one: typing 'a'
                // into an empty field gives 'A'. The watcher is removed around setText because
                // setText fires the watchers again and would re-enter this method. setSelection(1)
                // puts the cursor back after the letter, since setText moves it.
                if (editable.toString().length() == 1) {
                    mEtFName.removeTextChangedListener(this);
                    mEtFName.setText(editable.toString().toUpperCase());
                    mEtFName.setSelection(1);
                    mEtFName.addTextChangedListener(this);
                }
                // Runs after every edit so the button follows the field being emptied or filled.
                nextButtonState();
            }
        });

        // Same behavior as the first-name watcher, applied to the last name.
        mEtLName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().length() > 0) {
                    tickLName.setVisibility(View.VISIBLE);
                } else {
                    tickLName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isLNameError) {
                    mLineLName.setBackgroundColor(greyColor);
                    isLNameError = false;
                }
                if (editable.toString().length() == 1) {
                    mEtLName.removeTextChangedListener(this);
                    mEtLName.setText(editable.toString().toUpperCase());
                    mEtLName.setSelection(1);
                    mEtLName.addTextChangedListener(this);
                }
                nextButtonState();
            }
        });

        mEtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Unlike the names, the email tick needs a full regex match on the trimmed text,
                // not just non-blank input.
                if (isValidEmail(charSequence.toString().trim())) {
                    tickEmail.setVisibility(View.VISIBLE);
                } else {
                    tickEmail.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The grey underline and hidden error text are restored only once per flagged
                // error.
                if (isEmailError) {
                    mLineEmail.setBackgroundColor(greyColor);
                    mErrorEmail.setVisibility(View.GONE);
                    isEmailError = false;
                }
                nextButtonState();
            }
        });

        // Returning true consumes the action so the keyboard's default handling does not also run;
        // NEXT and DONE both move focus on.
        mEtFName.setOnEditorActionListener((v, actionId, event) -> {
            if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                mEtLName.requestFocus();
                mEtFName.clearFocus();
                return true;
            }
            return false;
        });

        mEtLName.setOnEditorActionListener((v, actionId, event) -> {
            if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                mEtEmail.requestFocus();
                mEtLName.clearFocus();
                return true;
            }
            return false;
        });

        // Email hands focus to the password field; the password field gets no action listener
        // here.
        mEtEmail.setOnEditorActionListener((v, actionId, event) -> {
            if ((actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                mEtPassword.requestFocus();
                mEtEmail.clearFocus();
                return true;
            }
            return false;
        });
    }


    /**
     * Re-derives isValidPassword on each call: it starts true and any failed rule clears it, while
     * each rule's own result goes to the checklist view. For 'Abcdefg1', lowercase, uppercase and
     * digit are found and eight non-whitespace characters reach the end, so all four rules pass
     * and the button can enable. 'abcdefg1' fails only the uppercase rule.
     */
    private void checkPasswordCombinations(String password) {
        isValidPassword = true;
        boolean hasLowerChar = true, hasUpperChar = true, hasNumberOrSplChar = true, hasEightChar = true;

        if (!Pattern.compile(".*[a-z].*").matcher(password).find()) {
            isValidPassword = false;
            hasLowerChar = false;
        }
        passwordValidationView.isLowerCharValid(hasLowerChar);

        if (!Pattern.compile(".*[A-Z].*").matcher(password).find()) {
            isValidPassword = false;
            hasUpperChar = false;
        }
        passwordValidationView.isUpperCharValid(hasUpperChar);

        // Digits and special characters are alternatives here; either one satisfies the rule, so
        // 'Abcdefgh!' passes with no digit.
        Matcher m1 = Pattern.compile(".*\\d.*").matcher(password);
        Matcher m2 = Pattern.compile(".*[`~!@#$%^&*()\\-_=+\\\\|\\[{\\]};:'\",<.>/?].*").matcher(password);
        if (!(m1.find() || m2.find())) {
            isValidPassword = false;
            hasNumberOrSplChar = false;
        }
        passwordValidationView.isSpecialCharValid(hasNumberOrSplChar);

        // With find, the lookahead needs some position followed only by non-whitespace up to the
        // end, and .{8,} needs at least eight characters after it. So the text must end in at
        // least eight non-whitespace characters: 'Abcdefg1' passes, while 'Abcdef1', with seven,
        // fails.
        if (!Pattern.compile("(?=\\S+$).{8,}$").matcher(password).find()) {
            isValidPassword = false;
            hasEightChar = false;
        }
        passwordValidationView.isEightCharValid(hasEightChar);

        // Restores the grey underline when valid; this method never sets it yellow.
        if (isValidPassword) {
            mLinePassword.setBackgroundColor(greyColor);
        }

        // Called because isValidPassword may have just changed.
        nextButtonState();
    }

    private void setTextWatcherOnPwd() {
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Validation runs in onTextChanged on the full new text, so the checklist and
                // button update on every keystroke.
                checkPasswordCombinations(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onLeftIconClicked(View view) {
        // The header's left icon behaves like the system back button.
        mActivity.onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    /**
     * Chains two calls: register the member, then log in with the same email and password to
     * obtain tokens. The login starts from the registration's onResponse.
     */
    private void registerNewUser(SignUpMemberReq user, String finalPassword) {
        // Connectivity is checked again because the dialog's continue path reaches here without
        // passing through onContinueClicked.
        if (!AppUtil.isConnectedToInternet(mActivity)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            mActivity.hideProgressDialog();
            return;
        }
        APIUtils.registerMember(user, new Callback<UserDataResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserDataResponse> call, @NonNull Response<UserDataResponse> memberResponse) {
                APIUtils.loginIdentityServer(user.getMember().getEmail(), finalPassword, new Callback<TokenResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<TokenResponse> call, @NonNull Response<TokenResponse> response) {
                        // All post-login steps run only when the token response has a body.
                        if (response.body() != null) {
                            CIDAFIDByIP cidafidByIP = SafeApp.getCIDAFIDByIPForSignUp();
                            // Links the sign-up campaign only when stored referral data exists and
                            // its campaign type equals SIGN_UP's text; otherwise no link call is
                            // made.
                            if (cidafidByIP != null && !TextUtils.isEmpty(cidafidByIP.getCampaignType()) &&
                                    cidafidByIP.getCampaignType().equals(CampaignTypeEnum.SIGN_UP.getText())) {
                                APIUtils.callAPIToLinkTrustAPI(CampaignTypeEnum.SIGN_UP.getText(),
                                        cidafidByIP.getAfid(), cidafidByIP.getCid());
                            }
                            // Tokens and the password are stored on the activity only when an
                            // access token was returned.
                            if (response.body().getAccess_token() != null) {
                                if (mActivity != null) {
                                    mActivity.setUserToken(response.body().getAccess_token());
                                    mActivity.setPassword(finalPassword);
                                    mActivity.setRefreshToken(response.body().getRefresh_token());
                                }
                            }
                            response.body().getRefresh_token();
                            SignUpMember person = user.getMember();
                            // Analytics get the first and last name joined by one space, plus the
                            // email. The user-created event is then logged and sent through the
                            // AppsFlyer and sendSegmentAnalytics calls.
                            FirebaseAnalyticsHelper.logSignInUserCreated(person.getFirstName() + " " +
                                    person.getLastName(), person.getEmail());
                            FirebaseAnalyticsHelper.logEvent(FirebaseEventType.SignUpUserCreated);
                            AppsFlyerLib.getInstance().trackEvent(mActivity, FirebaseEventType.SignUpUserCreated.getTitle(), null);

                            // Attaches the new member id from the registration response, or 0 when
                            // that response has no body or no data.
                            SafeApp.sendSegmentAnalytics(mActivity, FirebaseEventType.SignUpUserCreated.getTitle(),
                                    (memberResponse.body() != null && memberResponse.body().getData() != null) ? memberResponse.body().getData().getId() : 0);
                            SafeApp.setShouldShowEnableDialog(false);
                            if (mActivity != null) {
                                mActivity.setLocalUser(memberResponse.body().getData());
                            }
                            // Credentials are reset and the progress dialog hidden before the
                            // activity switches to its personal-info step.
                            SafeApp.resetCredentials();
                            mActivity.hideProgressDialog();
                            mActivity.addPersonalInfoFragment();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<TokenResponse> call, @NonNull Throwable t) {
                        mActivity.hideProgressDialog();
                        Toast.makeText(mActivity, t.getMessage(), Toast.LENGTH_SHORT).show();
                        Timber.e(t);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull Call<UserDataResponse> call, @NonNull Throwable t) {
                mActivity.hideProgressDialog();
                Toast.makeText(mActivity, t.getMessage(), Toast.LENGTH_SHORT).show();
                Timber.e(t);
            }
        });
    }

    /**
     * Empty or null input is rejected before matching. The pattern is compiled anew on each call,
     * including once per keystroke from the email watcher.
     */
    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile(emailRegex);

        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return pattern.matcher(email).matches();
        }
    }

    /**
     * Enables the button at full opacity when the password passes every rule and email, first and
     * last name are non-empty; otherwise disables it at half opacity. Email format, blank-only
     * names and the terms box are left to onContinueClicked, so '   ' as a name enables the button
     * but is refused on tap.
     */
    public void nextButtonState() {
        if (isValidPassword && !TextUtils.isEmpty(mEtEmail.getText())
                && !TextUtils.isEmpty(mEtFName.getText().toString()) &&
                !TextUtils.isEmpty(mEtLName.getText().toString())) {
            mContinueBtn.setEnabled(true);
            mContinueBtn.setAlpha(1.0f);
        } else {
            mContinueBtn.setEnabled(false);
            mContinueBtn.setAlpha(0.5f);
        }
    }

    /**
     * Builds the request from the current field values, with badge sharing always on and
     * biometrics taken from the switch, which starts checked. The password is read twice: once for
     * the request body and once for the login step.
     */
    private void registerNewUser() {
        SignUpMemberReq user = new SignUpMemberReq();
        SignUpMember person = new SignUpMember();

        person.setEmail(getEmail());
        person.setFirstName(mEtFName.getText().toString());
        person.setLastName(mEtLName.getText().toString());
        person.setBadgeSharingEnabled(true);
        person.setBiometricEnabled(bioMetricSwitch.isChecked());

        user.setMember(person);
        user.setPassword(getPassword());
        registerNewUser(user, getPassword());
    }

    /**
     * Returns the raw field text, untrimmed; both the continue check and the request use it as is.
     */
    private String getEmail() {
        return mEtEmail.getText().toString();
    }

    private String getPassword() {
        return mEtPassword.getText().toString();
    }

    /**
     * Keeps isTermsChecked in step with the terms checkbox; the flag only gates onContinueClicked.
     */
    private class CheckChangeDetector implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            isTermsChecked = b;
        }
    }
}
