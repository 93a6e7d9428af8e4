/*
 * Hosts the email or phone editing flow in one container. The edit_email extra picks
 * EditEmailFragment or EditPhoneFragment, and each gets the caller's account data with
 * edit_profile set. For phone, phoneCodeFragment stacks an EditVerificationCodeFragment on top
 * with a back-stack entry; for email, emailCodeFragment ends the activity at once with the email.
 * Results go back to the caller through setResultOk. onBackPressed also returns one when
 * isEditPerformedForOld has recorded an edit that the current user has not yet verified.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.fragments.EditEmailFragment;
import org.quavero.app.safe.fragments.EditPhoneFragment;
import org.quavero.app.safe.fragments.EditVerificationCodeFragment;
import org.quavero.app.safe.models.User;

public class EditEmailPhoneActivity extends BaseActivity {

    public static final String EXTRA_FROM_EDIT_EMAIL = "edit_email";
    private LoadingProgressDialog loadingProgressDialog;
    private boolean isEmailEdit;
    /**
     * registerAcc is the caller's account data from extra_acc_data and is null if that extra is
     * absent; newEmail is set only through isEditPerformedForOld.
     */
    private String registerAcc = "", newEmail = "";
    private boolean isEditPerformedForOld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_new);
        registerAcc = getIntent().getStringExtra("extra_acc_data");
        isEmailEdit = getIntent().getBooleanExtra(EXTRA_FROM_EDIT_EMAIL, false);
        if (isEmailEdit) {
            openEditEmail();
        } else {
            openEditPhone();
        }

    }

    public void openEditPhone() {
        // Pops any stacked entry, such as a code screen, before swapping in the edit form. The
        // replace itself is not added to the back stack, so back from the form reaches the root
        // branch of onBackPressed.
        getSupportFragmentManager().popBackStack();
        EditPhoneFragment verificationFragment = new EditPhoneFragment();
        verificationFragment.setArguments(getBundle());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.sign_up_container, verificationFragment);
        fragmentTransaction.commit();
    }

    public void openEditEmail() {
        getSupportFragmentManager().popBackStack();
        EditEmailFragment verificationFragment = new EditEmailFragment();
        verificationFragment.setArguments(getBundle());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.sign_up_container, verificationFragment);
        fragmentTransaction.commit();
    }

    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_acc_data", registerAcc);
        bundle.putBoolean("edit_profile", true);
        return bundle;
    }


    public void showProgressDialog() {
        // One dialog instance is created on first use and shown again on later calls, so
        // hideProgressDialog dismisses that same instance.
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
     * Stores the flag and email that onBackPressed reads when the user leaves from the edit form.
     */
    public void isEditPerformedForOld(boolean editPerformed,String emailId) {
        isEditPerformedForOld = editPerformed;
        newEmail = emailId;
        Log.e("TestisE",emailId);
    }

    /**
     * No code screen is added for email: the email goes straight back as an OK result and the
     * activity closes.
     */
    public void emailCodeFragment(String email) {

        setResultOk(true, email);
    }


    public void phoneCodeFragment(String mobileFormatted) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_verification_email", false);
        bundle.putString("extra_verification_title", "Verify Your Phone");
        bundle.putString("extra_acc_data", mobileFormatted);
        addCodeFragment(bundle);
    }


    /**
     * The code screen is added on top rather than replacing the form, with a back-stack entry, so
     * back removes it and shows the phone form again underneath. The four animations cover enter,
     * exit, pop enter and pop exit.
     */
    private void addCodeFragment(Bundle bundle) {

        EditVerificationCodeFragment verificationFragment = new EditVerificationCodeFragment();
        verificationFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right, R.anim.right_to_left, R.anim.left_to_right);
        fragmentTransaction.add(R.id.sign_up_container, verificationFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * The caller reads extra_verification_email to tell an email result from a phone one, and
     * extra_updated_verfication_email for the new value; finishAct closes the activity right
     * after.
     */
    public void setResultOk(boolean isEmail, String accountData) {
        Intent intent = new Intent();
        intent.putExtra("extra_verification_email", isEmail);
        intent.putExtra("extra_updated_verfication_email", accountData);
        setResult(RESULT_OK, intent);
        finishAct();
    }

    public void finishAct() {
        finish();
    }

    @Override
    public void onBackPressed() {
        Log.e("TestOn back pressed", "Onback" + getSupportFragmentManager().getBackStackEntryCount());
        // This branch runs only when no code screen is stacked. After an email edit with an
        // unverified email, the new email is returned; otherwise an unverified phone returns an
        // empty phone result. For example, an email edit where the email is already verified but
        // the phone is not falls to the phone branch and returns false with "".
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            User currentUser = SafeApp.getCurrentUser();
            Log.e("TestOn back pressed", "Entered");
            if (isEditPerformedForOld) {
                Log.e("TestOn back pressed", "isEditPerformedForOld" + isEditPerformedForOld);
                if (!currentUser.getEmailVerified() && isEmailEdit) {
                    Log.e("TestOn back pressed", "getEmailVerified" + isEmailEdit);
                    setResultOk(true, newEmail);
                } else if (!currentUser.isPhoneVerified()) {
                    Log.e("TestOn back pressed", "isPhoneVerified");
                    setResultOk(false, "");
                }
            }
        }
        // Still runs after setResultOk, and either pops a stacked code screen or finishes as
        // usual.
        super.onBackPressed();
    }
}
