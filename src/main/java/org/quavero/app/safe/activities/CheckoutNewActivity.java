/*
 * Shows the order summary for a scheduled lab test and decides when the user may move on to the
 * consent screens. The ScheduleTestingData passed in the intent is the shared state. The lab, date
 * and insurance screens are started for a result and hand back an updated copy, the pricing and
 * coupon code rewrite its price, and startCheckout forwards it together with the chosen card.
 * Credit cards, coupon validity, tokens and member data arrive through APIUtils callbacks, which
 * update fields and views. Continue checks, in order: terms accepted, phone, phone verified,
 * billing address, and a card when the price is nonzero. It highlights the first gap instead of
 * proceeding.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.facility.SelectFacilityActivity;
import org.quavero.app.safe.activities.gettested.ScheduleAppointmentActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.firebase.analytics.FirebaseAnalyticsHelper;
import org.quavero.app.safe.firebase.analytics.FirebaseEventType;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.CreditCard;
import org.quavero.app.safe.models.MemberInfo;
import org.quavero.app.safe.models.RecommendedTest;
import org.quavero.app.safe.models.TokenResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.models.appointment.CouponCodeRequest;
import org.quavero.app.safe.models.appointment.CouponCodeResponse;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.models.facility.Facility;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.ui.VideoPlayerDialog;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CheckoutNewActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {

    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell which
     * child screen returned. FACILITY_OPEN is shared by the lab and date screens, because both
     * return an updated schedule.
     */
    private static final int RESULT_CARD = 4444;
    private static final int PROFILE_OPEN = 4445;
    private static final int FACILITY_OPEN = 4446;
    private static final int RESULT_INSURANCE = 4447;
    private static final String PRICE_FORMAT = "$%1$,.2f";
    /**
     * Public request codes. REQUEST_ADD_CARD_CHECKOUT makes onActivityResult fetch the card list
     * again. REQUEST_ADD_ADDRESS is used by onAddressClicked and reloads the user's address text.
     */
    public static final int REQUEST_ADD_CARD_CHECKOUT = 1010;
    public static final int REQUEST_ADD_ADDRESS = 1011;

    private TextView mTvUserName, mTvTestNames, mTvLabName, mTvPhysicianName, mTvLabDetail, mTvLabAddress,
            mTvTestDate, mTvTestTime, mTvInsuranceName, mTvCardName;
    private ImageView mCardIcon;
    private TextView mTvSHPCharge, mTvTFee, mTvTotal, mTvCouponApply, mTvInvalidCoupon, mTvDiscount, mTvDiscountInfo,
            mTvBilling, mTvUserPhoneNo, mTvCardAddText, mTvPhoneLabel, mTvBillingTitle, mTvPaymentTitle, mTvCoPay;
    private EditText mCouponET;
    private RelativeLayout mContainerDiscount, mContainerBilling, mContainerPayment, mContainerPhone;
    private User mUser;
    /**
     * Order being checked out. It is replaced whenever a child screen returns a new copy, and its
     * price and coupon code are changed in place by setPricing and the coupon methods.
     */
    private ScheduleTestingData scheduleTestingData;
    /**
     * First card from the server or the card picked in CreditCardsActivity. Stays null until one
     * arrives, which blocks checkout only when the price is nonzero.
     */
    private CreditCard creditCard;
    private int colorGreen, colorYellow;
    private VideoPlayerDialog mVideoDialog;
    /**
     * Video shown by the HSV2 dialog, chosen in setHSV2VideoData. It stays null if no video is
     * found.
     */
    private Uri uri;
    private TextView mContinueButton;
    /**
     * isCouponApplied and isAppliedCouponInvalid choose what the coupon button does.
     * isPaymentRequired and isBillingRequired record that the section was highlighted in yellow,
     * so that a successful result can restore its normal look.
     */
    private boolean isCouponApplied, isAppliedCouponInvalid, isPaymentRequired,
            isBillingRequired;
    private ScrollView mScrollView;
    private View mLineCoupon;
    private boolean isInsuranceApplied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_new);
        // The schedule must be present in the intent; later code dereferences it without a null
        // check.
        scheduleTestingData = getIntent().getParcelableExtra("schedule_testing_data");
        mUser = SafeApp.getCurrentUser();
        // init must run before the lines below, because setInitialText and the pricing code inside
        // it read scheduleTestingData and mUser.
        init();
        initTermsAndConditions();
        // The HSV2 add-on row is hidden when HSV2 is already selected or the order is an extensive
        // panel, since it cannot be added then.
        findViewById(R.id.container_hsv2).setVisibility(isHSV2TestSelected()
                || scheduleTestingData.isExtensivePanel() ? View.GONE : View.VISIBLE);
        // Server-provided help text replaces the layout's terms text only when it is non-empty.
        String termsAndCondition = SafeApp.getVerbiageValueFromKey("TermsAndConditionHelpText");
        if (!TextUtils.isEmpty(termsAndCondition)) {
            ((TextView) findViewById(R.id.tv_t_n_c)).setText(termsAndCondition);
        }
    }

    @Override
    public void onLeftIconClicked(View v) {
        // Confirms before leaving checkout. Outside taps are disabled so that only Yes or No
        // closes the dialog. Yes records the quit event and calls clearActivities with
        // MainActivity.
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage("Are you sure you want to cancel this process?")
                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton("Yes", (dialog, which) -> {
                        trackLabOrderQuitFromCheckOut();
                        clearActivities(MainActivity.class);
                    })
                    .setNegativeButton("No", (dialog, which) -> {
                        // Do nothing
                    })
                    .show();
            alertDialog.setCanceledOnTouchOutside(false);
            AppUtil.updateDialogButtonColor(alertDialog, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same confirmation as the left icon, with the same two actions on Yes, run in the opposite
     * order.
     */
    @Override
    public void onRightOptionClicked(View v) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle)
                    .setTitle("")
                    .setMessage("Are you sure you want to cancel this process?")
                    .setPositiveButton("Yes", (dialog, which) -> {
                                clearActivities(MainActivity.class);
                                trackLabOrderQuitFromCheckOut();
                            }
                    )
                    .setNegativeButton("No", (dialog, which) -> {
                        // Do nothing
                    })
                    .show();
            alertDialog.setCanceledOnTouchOutside(false);
            AppUtil.updateDialogButtonColor(alertDialog, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the selection state of the first test whose short name matches "HSV2" ignoring case,
     * or false when no test matches.
     */
    private boolean isHSV2TestSelected() {
        ArrayList<RecommendedTest> recommendationList = scheduleTestingData.getArrayRecommendedTest();
        for (RecommendedTest test : recommendationList) {
            if (test.getShortName().equalsIgnoreCase("HSV2")) {
                return test.isSelected();
            }
        }
        return false;
    }

    /**
     * Binds every view and listener and fills the screen from mUser and scheduleTestingData. It
     * ends by fetching cards. fetchUpdatedUserApi calls it again after the phone changes, so the
     * whole screen is rebuilt from the refreshed user.
     */
    private void init() {
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvTestNames = findViewById(R.id.tv_sexual_panel_details);
        mTvLabName = findViewById(R.id.tv_lab_name);
        mTvPhysicianName = findViewById(R.id.tv_physician_name);
        mTvLabDetail = findViewById(R.id.tv_lab_detail);
        mTvLabAddress = findViewById(R.id.tv_lab_address);
        mTvTestDate = findViewById(R.id.tv_test_date);
        mTvTestTime = findViewById(R.id.tv_time);
        mTvInsuranceName = findViewById(R.id.tv_insurance_name);
        mTvCardName = findViewById(R.id.tv_card);
        mCardIcon = findViewById(R.id.iv_card_icon);
        mTvSHPCharge = findViewById(R.id.tv_health_panel_charge);
        mTvTFee = findViewById(R.id.tv_taxes_fee);
        mTvTotal = findViewById(R.id.tv_total_charge);
        mTvCouponApply = findViewById(R.id.tv_coupon_apply);
        mTvInvalidCoupon = findViewById(R.id.tv_invalid_coupon);
        mLineCoupon = findViewById(R.id.line_coupon);
        mContainerDiscount = findViewById(R.id.container_discount);
        mTvDiscount = findViewById(R.id.tv_discount);
        mTvDiscountInfo = findViewById(R.id.tv_discount_info);
        mTvBilling = findViewById(R.id.tv_billing_address);
        mContainerPhone = findViewById(R.id.container_phone);
        mTvUserPhoneNo = findViewById(R.id.tv_user_phone_number);
        mTvPhoneLabel = findViewById(R.id.tv_member_phone_label);
        mTvCardAddText = findViewById(R.id.tv_card_add);
        mTvBillingTitle = findViewById(R.id.tv_billing_title);
        mTvPaymentTitle = findViewById(R.id.tv_payment_title);
        mTvCoPay = findViewById(R.id.tv_co_pay);
        mScrollView = findViewById(R.id.scroll_view_checkout);
        mCouponET = findViewById(R.id.et_enter_code);
        // The coupon field controls the apply button. Typing the first character shows it;
        // clearing the field hides it and undoes any applied or invalid coupon.
        mCouponET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && mTvCouponApply.getVisibility() == View.GONE) {
                    mTvCouponApply.setVisibility(View.VISIBLE);
                } else if (s.length() == 0 && mTvCouponApply.getVisibility() == View.VISIBLE) {
                    // The button is hidden before the reset. The reset methods empty the field
                    // again, and if the watcher fires once more it then finds the button gone and
                    // does nothing.
                    mTvCouponApply.setVisibility(View.GONE);
                    if (isCouponApplied) {
                        onRemoveCoupon();
                    }
                    isCouponApplied = false;
                    onClearTextForInvalidCoupon();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.container_profile).setOnClickListener(view -> onProfileClicked());
        findViewById(R.id.container_phone).setOnClickListener(view -> onPhoneClicked(false));
        mContainerBilling = findViewById(R.id.container_billing_address);
        mContainerBilling.setOnClickListener(view -> onAddressClicked());
        findViewById(R.id.container_hsv2).setOnClickListener(view -> onHsv2Clicked());
        findViewById(R.id.container_lab).setOnClickListener(view -> onLabsClicked());
        findViewById(R.id.container_date).setOnClickListener(view -> onDateClicked());
        handleInsurance();
        mContainerPayment = findViewById(R.id.container_card);
        mContainerPayment.setOnClickListener(view -> onCardClicked());
        setInitialText();
        colorGreen = ContextCompat.getColor(this, R.color.green);
        colorYellow = ContextCompat.getColor(this, R.color.yellow);
        mTvCouponApply.setOnClickListener(v -> onCouponApplyClicked());
        mContinueButton = findViewById(R.id.continueBtn);
        // Alpha below 1 means the terms box is unchecked (see CheckChangeDetector). Otherwise the
        // checks run in order, and only the first failing one is highlighted and scrolled to.
        mContinueButton.setOnClickListener(view -> {
            if (mContinueButton != null && mContinueButton.getAlpha() < 1) {
                Toast.makeText(this, "Please agree to the terms & conditions!", Toast.LENGTH_SHORT).show();
            } else {
                // The shown phone text, after cleaning, must be exactly 10 characters. The
                // placeholder text fails this check.
                String phone = AppUtil.cleanPhoneNumberString(mTvUserPhoneNo.getText().toString());
                if (TextUtils.isEmpty(phone) || phone.length() != 10) {
                    mContainerPhone.setBackgroundResource(R.drawable.bg_white_yellow_border);
                    mTvUserPhoneNo.setText(R.string.add_phone);
                    mTvUserPhoneNo.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                    mScrollView.smoothScrollTo(0, mTvUserPhoneNo.getTop());
                } else if (!TextUtils.isEmpty(phone) && !mUser.isPhoneVerified()) {
                    mContainerPhone.setBackgroundResource(R.drawable.bg_white_yellow_border);
                    mTvUserPhoneNo.setText(R.string.verify_phone);
                    mTvUserPhoneNo.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                    mScrollView.smoothScrollTo(0, mTvUserPhoneNo.getTop());
                } else if (TextUtils.isEmpty(mUser.getState()) || TextUtils.isEmpty(mUser.getCity())
                        || TextUtils.isEmpty(mUser.getStreet()) || TextUtils.isEmpty(mUser.getZip())) {
                    mContainerBilling.setBackgroundResource(R.drawable.bg_white_yellow_border);
                    mTvBillingTitle.setText(R.string.add_billing_address);
                    mTvBillingTitle.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                    mScrollView.smoothScrollTo(0, mTvBillingTitle.getTop());
                    isBillingRequired = true;
                } else {
                    onCheckoutClicked();
                }
            }
        });
        findViewById(R.id.goBackBtn).setOnClickListener(view -> onBackPressed());
        final CheckBox cb = findViewById(R.id.checkbox_terms_n_condition);
        cb.setOnCheckedChangeListener(new CheckChangeDetector());
        // The dialog is created before the video URI is chosen. showVideoDialog reads the uri
        // field only when the row is tapped.
        createVideoDialog();
        setHSV2VideoData();
        // Runs last. The card lookup shows container_checkout once it answers.
        hitAPIToGetCreditCardInfo();
    }

    /**
     * Last check before leaving. A card is needed only when the price is nonzero, so a free order
     * goes ahead with creditCard still null. Otherwise the payment section is highlighted and
     * isPaymentRequired is set for the RESULT_CARD result.
     */
    private void onCheckoutClicked() {
        if ((scheduleTestingData.getPrice() != 0f && creditCard == null)) {
            mContainerPayment.setBackgroundResource(R.drawable.bg_white_yellow_border);
            mTvPaymentTitle.setText(R.string.add_payement_method);
            mTvPaymentTitle.setTextColor(ContextCompat.getColor(this, R.color.yellow));
            mScrollView.smoothScrollTo(0, mTvPaymentTitle.getTop());
            isPaymentRequired = true;
        } else {
            startCheckout();
        }
    }

    /**
     * Extensive panels show the no-insurance text and get no click listener on the insurance row.
     * Other orders open the insurance screen when the row is tapped.
     */
    private void handleInsurance() {
        if (scheduleTestingData.isExtensivePanel()) {
            mTvInsuranceName.setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_no_insurance).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_insurance).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_insurance_arrow).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.container_insurance).setOnClickListener(view -> onInsuranceClicked());
        }
    }

    /**
     * One button serves three states. An invalid code is cleared, an applied code is removed and
     * its price restored, and otherwise the typed code is sent to the server.
     */
    private void onCouponApplyClicked() {
        if (isCouponApplied || isAppliedCouponInvalid) {
            if (isAppliedCouponInvalid) {
                onClearTextForInvalidCoupon();
            } else {
                onRemoveCoupon();
            }
        } else {
            onApplyCouponClicked();
        }
    }

    /**
     * CreditCardsActivity returns the picked card as "credit_card", which onActivityResult reads
     * under RESULT_CARD.
     */
    private void onCardClicked() {
        Intent intent = new Intent(CheckoutNewActivity.this, CreditCardsActivity.class);
        intent.putExtra("is_from_checkout", true);
        startActivityForResult(intent, RESULT_CARD);
    }

    /**
     * Sends the insurance-selected event to Firebase, AppsFlyer and Segment, using user id 0 when
     * no user is signed in. It then opens the insurance screen with the current schedule.
     */
    private void onInsuranceClicked() {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.InsuranceLabOrderCheckOutSelected);
        AppsFlyerLib.getInstance().trackEvent(this, FirebaseEventType.InsuranceLabOrderCheckOutSelected.getTitle(), null);
        SafeApp.sendSegmentAnalytics(this, FirebaseEventType.InsuranceLabOrderCheckOutSelected.getTitle(),
                SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
        Intent intent = new Intent(CheckoutNewActivity.this, MyInsuranceActivityNew.class);
        intent.putExtra("schedule_testing_data", scheduleTestingData);
        intent.putExtra("extra_is_from_checkout", true);
        startActivityForResult(intent, RESULT_INSURANCE);
    }

    private void onLabsClicked() {
        Intent intent = new Intent(CheckoutNewActivity.this, SelectFacilityActivity.class);
        intent.putExtra("schedule_testing_data", scheduleTestingData);
        intent.putExtra("extra_is_from_checkout", true);
        startActivityForResult(intent, FACILITY_OPEN);

    }

    /**
     * Uses FACILITY_OPEN like the lab screen, so a new date comes back through the same branch and
     * redraws the whole summary.
     */
    private void onDateClicked() {
        Intent intent = new Intent(CheckoutNewActivity.this, ScheduleAppointmentActivity.class);
        intent.putExtra("schedule_testing_data", scheduleTestingData);
        intent.putExtra("extra_is_from_checkout", true);
        startActivityForResult(intent, FACILITY_OPEN);
    }

    /**
     * The video dialog's callback, set in createVideoDialog, is what actually adds the HSV2 test.
     */
    private void onHsv2Clicked() {
        showVideoDialog();
    }

    /**
     * On return mUser is reloaded from SafeApp and the name and address are redrawn.
     */
    private void onProfileClicked() {
        Intent intentMemberAccount = new Intent(this, MemberAccountActivity.class);
        intentMemberAccount.putExtra("extra_is_from_checkout", true);
        startActivityForResult(intentMemberAccount, PROFILE_OPEN);
    }

    private void onAddressClicked() {
        Intent addAddressIntent = new Intent(this, BillingAddressActivity.class);
        startActivityForResult(addAddressIntent, REQUEST_ADD_ADDRESS);
    }

    /**
     * Fills every summary row from mUser and scheduleTestingData and ends by recomputing the
     * price. Child screens that return a new schedule call it again.
     */
    private void setInitialText() {
        String fullName = mUser.getFirstName() + " " + mUser.getLastName();
        mTvUserName.setText(fullName);
        mTvPhoneLabel.setVisibility(View.GONE);
        // Shown when the user has no mobile number; the phone label then stays hidden.
        String phoneNo = "Add Phone Number";
        if (!TextUtils.isEmpty(mUser.getMobileNumber())) {
            phoneNo = mUser.getMobileNumber();
            // Numbers shorter than 11 characters are formatted whole. Longer ones are cut to their
            // last 10 characters first. "5551234567" becomes "(555) 123-4567". The pattern needs
            // at least 7 digits, otherwise the text is left as is.
            if (phoneNo.length() < 11) {
                phoneNo = phoneNo.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
            } else {
                phoneNo = phoneNo.substring(phoneNo.length() - 10).replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3");
            }
            mTvPhoneLabel.setVisibility(View.VISIBLE);
        }
        mTvUserPhoneNo.setText(phoneNo);
        setAddressText();

        // Joins the short names of the selected tests with ", ". Selecting "HIV" and "HSV2" gives
        // "HIV, HSV2", and selecting none leaves the row empty.
        ArrayList<RecommendedTest> recommendedTestList = scheduleTestingData.getArrayRecommendedTest();
        StringBuilder sb = new StringBuilder();
        for (RecommendedTest test : recommendedTestList) {
            if (test.isSelected()) {
                if (TextUtils.isEmpty(sb)) {
                    sb.append(test.getShortName());
                } else {
                    sb.append(", ").append(test.getShortName());
                }
            }
        }
        mTvTestNames.setText(sb);


        // A selected facility and an appointment request are assumed here; both are dereferenced
        // directly.
        Facility facility = scheduleTestingData.getSelectedFacility();
        mTvLabName.setText(scheduleTestingData.getSelectedFacility().getName());
        mTvPhysicianName.setText(scheduleTestingData.getPhysicianName());
        mTvLabDetail.setText(facility.getName());

        String facilityAddress = facility.getAddress1() + ", " + facility.getCity() + ", "
                + facility.getState();
        mTvLabAddress.setText(facilityAddress);
        mTvTestDate.setText(scheduleTestingData.getAppointmentRequest().getDateToShow());
        // getTime turns "14:05" into "2:05 PM", so the row reads "@ 2:05 PM".
        String time = "@ " + getTime(scheduleTestingData.getAppointmentRequest().getTime());
        mTvTestTime.setText(time);

        setInsuranceText();
    }

    /**
     * Shows the insurance name when insurance applies. The price is then recomputed. If a coupon
     * was applied, it is removed first, because its discount was based on the old price.
     */
    private void setInsuranceText() {
        if (scheduleTestingData.isInsuranceApplied()) {
            mTvInsuranceName.setText(scheduleTestingData.getInsuranceName());
        }
        if (isCouponApplied) {
            onRemoveCoupon();
        } else {
            setPricing();
        }
    }

    /**
     * Each consent row uses the same inner layout with a tv_terms_name label, so only the label
     * text differs. This activity handles every row's click in onClick.
     */
    private void initTermsAndConditions() {
        LinearLayout tos = findViewById(R.id.terms_of_service);
        LinearLayout privacyPolicy = findViewById(R.id.private_policy);
        LinearLayout telehealthServices = findViewById(R.id.telehealth_services);
        LinearLayout informedConsent = findViewById(R.id.informed_consent);
        LinearLayout hipaaConsent = findViewById(R.id.hipaa_consent);
        LinearLayout hivConsent = findViewById(R.id.hiv_consent);
        LinearLayout privacyPractices = findViewById(R.id.privacy_practices);
        TextView tosName = tos.findViewById(R.id.tv_terms_name);
        tosName.setText(R.string.terms_of_service);
        TextView privacyPolicyName = privacyPolicy.findViewById(R.id.tv_terms_name);
        privacyPolicyName.setText(R.string.header_privacy_policy);
        TextView telehealthServicesName = telehealthServices.findViewById(R.id.tv_terms_name);
        telehealthServicesName.setText(R.string.header_telehealth_services);
        TextView informedConsentName = informedConsent.findViewById(R.id.tv_terms_name);
        informedConsentName.setText(R.string.header_informed_consent);
        TextView hipaaConsentName = hipaaConsent.findViewById(R.id.tv_terms_name);
        hipaaConsentName.setText(R.string.header_hipaa_consent);
        TextView hivConsentName = hivConsent.findViewById(R.id.tv_terms_name);
        hivConsentName.setText(R.string.header_hiv_consent);
        TextView privacyPracticesName = privacyPractices.findViewById(R.id.tv_terms_name);
        privacyPracticesName.setText(R.string.header_notice_of_privacy_practices);
        tos.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        telehealthServices.setOnClickListener(this);
        informedConsent.setOnClickListener(this);
        hipaaConsent.setOnClickListener(this);
        hivConsent.setOnClickListener(this);
        privacyPractices.setOnClickListener(this);
    }

    /**
     * Maps the tapped consent row to the matching WebViewActivity document type. Other views are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.terms_of_service) {
            startWebViewActivity(WebViewActivity.TERMS_OF_SERVICE);
        } else if (view.getId() == R.id.private_policy) {
            startWebViewActivity(WebViewActivity.PRIVACY_POLICY);
        } else if (view.getId() == R.id.telehealth_services) {
            startWebViewActivity(WebViewActivity.TELEHEALTH_SERVICES);
        } else if (view.getId() == R.id.informed_consent) {
            startWebViewActivity(WebViewActivity.INFORMED_CONSENT);
        } else if (view.getId() == R.id.hipaa_consent) {
            startWebViewActivity(WebViewActivity.HIPAA_CONSENT);
        } else if (view.getId() == R.id.hiv_consent) {
            startWebViewActivity(WebViewActivity.HIV_CONSENT);
        } else if (view.getId() == R.id.privacy_practices) {
            startWebViewActivity(WebViewActivity.NOTICE_OF_PRIVACY_PRACTICES);
        }
    }

    private void startWebViewActivity(int docType) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("doc_type", docType);
        startActivity(intent);
    }

    /**
     * Offline, nothing is fetched and container_checkout keeps its layout visibility. A reply with
     * at least one card selects the first card and shows the container. An empty reply changes
     * nothing. A failure still shows the container, with no card set.
     */
    private void hitAPIToGetCreditCardInfo() {
        if (!AppUtil.isConnectedToInternet(this)) {
            return;
        }

        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.getCreditCards(new Callback<ArrayList<CreditCard>>() {
            @Override
            public void onResponse(Call<ArrayList<CreditCard>> call, Response<ArrayList<CreditCard>> response) {
                dialog.dismiss();
                if (response.body() != null && response.body().size() != 0) {
                    creditCard = response.body().get(0);
                    setCard(creditCard);
                    findViewById(R.id.container_checkout).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CreditCard>> call, Throwable t) {
                Timber.e(t, "Error while getting credit card information.");
                dialog.dismiss();
                findViewById(R.id.container_checkout).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the card as brand plus last four digits, for example "Visa ending in 4242", and swaps
     * the add prompt for it. Any exception is logged, leaving the row as it was.
     */
    private void setCard(CreditCard card) {
        try {
            String cardName = card.getBrand() + " ending in " + card.getLast4();
            mTvCardName.setText(cardName);
            mTvCardName.setVisibility(View.VISIBLE);
            mTvCardAddText.setVisibility(View.GONE);
            setCardIcon(card);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Each branch needs RESULT_OK. The phone result (request 400) is checked outside the chain,
     * after it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the payment section was highlighted, it is restored to its normal look before the new
        // card is shown.
        if (requestCode == RESULT_CARD && resultCode == RESULT_OK) {
            if (isPaymentRequired) {
                isPaymentRequired = false;
                mContainerPayment.setBackgroundResource(R.drawable.curve_bg_white);
                mTvPaymentTitle.setText(R.string.text_payment_method);
                mTvPaymentTitle.setTextColor(ContextCompat.getColor(this, R.color.sign_up_text_color));
            }
            creditCard = data.getParcelableExtra("credit_card");
            setCard(creditCard);
        } else if (requestCode == PROFILE_OPEN && resultCode == RESULT_OK) {
            mUser = SafeApp.getCurrentUser();
            String fullName = mUser.getFirstName() + " " + mUser.getLastName();
            mTvUserName.setText(fullName);
            setAddressText();
        } else if (requestCode == FACILITY_OPEN && resultCode == RESULT_OK) {
            if (data != null && null != data.getParcelableExtra("schedule_testing_data")) {
                scheduleTestingData = data.getParcelableExtra("schedule_testing_data");
                setInitialText();
            }
        } else if (requestCode == RESULT_INSURANCE && resultCode == RESULT_OK) {
            if (data != null && null != data.getParcelableExtra("schedule_testing_data")) {
                scheduleTestingData = data.getParcelableExtra("schedule_testing_data");
                setInsuranceText();
            }
        } else if (requestCode == REQUEST_ADD_CARD_CHECKOUT && resultCode == RESULT_OK) {
            hitAPIToGetCreditCardInfo();
        } else if (requestCode == REQUEST_ADD_ADDRESS && resultCode == RESULT_OK) {
            if (isBillingRequired) {
                isBillingRequired = false;
                mContainerBilling.setBackgroundResource(R.drawable.curve_bg_white);
                mTvBillingTitle.setText(R.string.text_billing_address);
                mTvBillingTitle.setTextColor(ContextCompat.getColor(this, R.color.sign_up_text_color));
            }
            mUser = SafeApp.getCurrentUser();
            setAddressText();
        }

        // Phone number was edited and verified
        if (requestCode == 400 && resultCode == RESULT_OK) {
            mContainerPhone.setBackgroundResource(R.drawable.curve_bg_white);
            mTvUserPhoneNo.setTextColor(ContextCompat.getColor(this, R.color.sign_up_text_color));
            fetchRefreshToken();
        }
    }

    /**
     * Sends the typed code to the server. A null body only dismisses the dialog. A valid reply has
     * the typed code copied into it before the discount is applied, so the stored code matches the
     * field.
     */
    private void onApplyCouponClicked() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.applyCouponCode(new CouponCodeRequest().setCouponCode(mCouponET.getText().toString())
                , new Callback<CouponCodeResponse>() {
                    @Override
                    public void onResponse(Call<CouponCodeResponse> call, Response<CouponCodeResponse> response) {
                        dialog.dismiss();
                        CouponCodeResponse couponCodeResponse = response.body();
                        if (couponCodeResponse == null) {
                            return;
                        }
                        if (!couponCodeResponse.isValid()) {
                            setInvalidCouponCode();
                        } else {
                            couponCodeResponse.setCouponCode(mCouponET.getText().toString());
                            applyDiscountAfterCoupon(couponCodeResponse);
                        }
                    }

                    @Override
                    public void onFailure(Call<CouponCodeResponse> call, Throwable t) {
                        Timber.e(t, "Error while applying coupon code.");
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Marks the code invalid and relabels the button REMOVE. The next tap then goes to
     * onClearTextForInvalidCoupon instead of another request.
     */
    private void setInvalidCouponCode() {
        isAppliedCouponInvalid = true;
        mTvCouponApply.setText("REMOVE");
        mLineCoupon.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow));
        mTvInvalidCoupon.setTextColor(colorYellow);
        mTvInvalidCoupon.setText(R.string.invalid_coupon);
        mTvInvalidCoupon.setVisibility(View.VISIBLE);
    }

    /**
     * Only "PercentageOff" and "AmountOff" (any case) change anything; other types leave the
     * screen as it was. Example at a price of 99: a 20 percent code gives 19.8 off and 79.2 to
     * pay, and an amount of 1500 cents gives 15.0 off and 84.0 to pay.
     */
    private void applyDiscountAfterCoupon(CouponCodeResponse response) {
        if (null != response && response.getDiscountType() != null) {
            boolean isPercentageOff = response.getDiscountType().equalsIgnoreCase("PercentageOff");
            boolean isCashOff = response.getDiscountType().equalsIgnoreCase("AmountOff");
            if (isPercentageOff || isCashOff) {
                float price = scheduleTestingData.getPrice();
                int discountFactor = response.getDiscount();
                float discountValue = 0f;
                if (isPercentageOff) {
                    // The discount is taken from the price currently stored on the schedule, which
                    // setPricing set.
                    discountValue = (price / 100) * discountFactor;
                } else if (isCashOff) {
                    // Amount discount is given in cents
                    discountValue = discountFactor / 100f;
                }
                float finalPrice = price - discountValue;
                mTvDiscount.setText("($" + AppUtil.roundOffTo2DecPlaces(discountValue) + ")");
                mTvTotal.setText("$" + AppUtil.roundOffTo2DecPlaces(finalPrice));
                // The reduced price is written back to the schedule, so startCheckout sends it on.
                // setPricing restores the full price when the coupon is removed.
                scheduleTestingData.setPrice(finalPrice);
                scheduleTestingData.setCouponCode(response.getCouponCode());
                mTvCouponApply.setText("REMOVE");
                isCouponApplied = true;
                mContainerDiscount.setVisibility(View.VISIBLE);
                mTvInvalidCoupon.setTextColor(colorGreen);
                mTvInvalidCoupon.setText(R.string.applied_successfully);
                mTvInvalidCoupon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets the invalid-coupon state: the field is emptied, the APPLY label restored, the button
     * and message hidden and the underline turned grey again.
     */
    private void onClearTextForInvalidCoupon() {
        isAppliedCouponInvalid = false;
        mTvCouponApply.setText("APPLY");
        mCouponET.setText("");
        mTvCouponApply.setVisibility(View.GONE);
        mTvInvalidCoupon.setVisibility(View.GONE);
        mLineCoupon.setBackgroundColor(ContextCompat.getColor(this, R.color.ultra_light_grey));
    }

    /**
     * Undoes an applied coupon. The coupon code is cleared from the schedule, and setPricing
     * writes back the undiscounted price. The button is hidden before the field is emptied, so the
     * text watcher finds it gone and does nothing.
     */
    private void onRemoveCoupon() {
        scheduleTestingData.setCouponCode(null);
        isCouponApplied = false;
        mLineCoupon.setBackgroundColor(ContextCompat.getColor(this, R.color.ultra_light_grey));
        mTvInvalidCoupon.setVisibility(View.GONE);
        mTvCouponApply.setText("APPLY");
        mTvCouponApply.setVisibility(View.GONE);
        mCouponET.setText("");
        mContainerDiscount.setVisibility(View.GONE);
        setPricing();
    }

    /**
     * Converts a 24-hour "H:mm" string for display. Hours from 12 on are "PM", 12 kept and later
     * hours less 12. Other hours are kept as written, with "AM". "14:05" gives "2:05 PM", "12:30"
     * gives "12:30 PM" and "09:30" gives "09:30 AM". Minutes are padded to two digits.
     */
    private String getTime(String time) {
        String[] split = time.split(":");
        StringBuilder sb = new StringBuilder();
        if (Integer.parseInt(split[0]) >= 12) {
            sb.append(Integer.parseInt(split[0]) == 12 ? 12 : Integer.parseInt(split[0]) - 12).append(":").append(AppUtil.getTwoDigitNumber(Integer.parseInt(split[1]))).append(" PM");
        } else {
            sb.append(split[0]).append(":").append(AppUtil.getTwoDigitNumber(Integer.parseInt(split[1]))).append(" AM");
        }
        return sb.toString();
    }

    /**
     * Picks the icon from the brand string. Only "Visa", "Amex", "DinersClub" and "JCB" have their
     * own icon; any other brand gets the Mastercard icon.
     */
    private void setCardIcon(CreditCard card) {
        switch (card.getBrand()) {
            case "Visa": {
                mCardIcon.setImageResource(R.drawable.stp_card_visa);
                break;
            }

            case "Amex": {
                mCardIcon.setImageResource(R.drawable.stp_card_amex);
                break;
            }

            case "DinersClub": {
                mCardIcon.setImageResource(R.drawable.stp_card_diners);
                break;

            }

            case "JCB": {
                mCardIcon.setImageResource(R.drawable.stp_card_jcb);
                break;
            }

            default:
                mCardIcon.setImageResource(R.drawable.stp_card_mastercard);
        }
        mCardIcon.setVisibility(View.VISIBLE);
    }

    /**
     * A URI already stored on the schedule wins. Otherwise the first media URL of the HSV2 test's
     * first video is parsed. If neither exists, uri stays null.
     */
    private void setHSV2VideoData() {
        if (scheduleTestingData != null && scheduleTestingData.getHsv2Uri() != null) {
            uri = scheduleTestingData.getHsv2Uri();
        } else {
            ArrayList<RecommendedTest> recommendationList = scheduleTestingData.getArrayRecommendedTest();
            for (RecommendedTest test : recommendationList) {
                if (test != null && test.getShortName() != null
                        && test.getShortName().equalsIgnoreCase("HSV2")
                        && test.getTestVideos() != null && test.getTestVideos().size() > 0
                        && test.getTestVideos().get(0).getMediaUrl() != null) {
                    uri = Uri.parse(test.getTestVideos().get(0).getMediaUrl());
                    break;
                }
            }
        }
    }

    /**
     * The dialog calls enableHSV2Test through this callback to add the HSV2 test.
     */
    private void createVideoDialog() {
        mVideoDialog = new VideoPlayerDialog(this, () -> enableHSV2Test());
    }

    private void showVideoDialog() {
        if (mVideoDialog != null) {
            mVideoDialog.showDialog(uri);
        }
    }

    /**
     * Marks every test named HSV2 as selected, hides the add-on row and rebuilds the test names
     * the same way setInitialText does. The price is not changed.
     */
    private void enableHSV2Test() {
        findViewById(R.id.container_hsv2).setVisibility(View.GONE);
        StringBuilder sb = new StringBuilder();
        ArrayList<RecommendedTest> recommendedTestList = scheduleTestingData.getArrayRecommendedTest();
        for (RecommendedTest test : recommendedTestList) {
            if (test.getShortName().equalsIgnoreCase("HSV2")) {
                test.setSelected(true);
            }
            if (test.isSelected()) {
                if (TextUtils.isEmpty(sb)) {
                    sb.append(test.getShortName());
                } else {
                    sb.append(", ").append(test.getShortName());
                }
            }
        }
        mTvTestNames.setText(sb);
    }

    /**
     * Pauses video playback when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoDialog != null) {
            mVideoDialog.pausePlayer();
        }
    }

    /**
     * Releases the video dialog and records the quit event before the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (mVideoDialog != null) {
            mVideoDialog.destroyDialog();
        }
        trackLabOrderQuitFromCheckOut();
        super.onBackPressed();
    }

    /**
     * Sends the quit event to Firebase, AppsFlyer and Segment. User id 0 stands for no signed-in
     * user.
     */
    private void trackLabOrderQuitFromCheckOut() {
        FirebaseAnalyticsHelper.logEvent(FirebaseEventType.LabOrderQuitFromCheckOut);
        AppsFlyerLib.getInstance()
                .trackEvent(this, FirebaseEventType.LabOrderQuitFromCheckOut.getTitle(), null);
        SafeApp.sendSegmentAnalytics(this, FirebaseEventType.LabOrderQuitFromCheckOut.getTitle(),
                SafeApp.getCurrentUser() != null ? SafeApp.getCurrentUser().getId() : 0);
    }

    /**
     * The button's transparency is the only record of agreement: 1.0 when checked and 0.3 when
     * not. The Continue handler reads it back.
     */
    private class CheckChangeDetector implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mContinueButton.setAlpha(isChecked ? 1.0f : 0.3f);
        }
    }

    @Override
    protected void onDestroy() {
        if (mVideoDialog != null) {
            mVideoDialog.destroyDialog();
        }
        super.onDestroy();
    }


    /**
     * Attaches the card, which may be null for a free order. The schedule then goes to the consent
     * screen, which opens on the informed consent document.
     */
    private void startCheckout() {
        scheduleTestingData.setCreditCard(creditCard);
        Intent intent = new Intent(CheckoutNewActivity.this,
                CheckoutConsentsActivity.class);
        intent.putExtra("doc_type", WebViewActivity.INFORMED_CONSENT);
        intent.putExtra("show_consent", true);
        intent.putExtra("schedule_testing_data", scheduleTestingData);
        startActivity(intent);
    }

    /**
     * With insurance, the total and panel rows show the amount read from the int extra
     * "schedule_testing_after_discount_api" (0 if absent), and the fee row shows the facility's
     * service fee. Without insurance, the price is fixed at 195 for an extensive panel and 99
     * otherwise, shown as "$195.00" or "$99.00" with "$0.00" fees. Either way the schedule's price
     * is overwritten, so any earlier discount is gone.
     */
    private void setPricing() {
        if (scheduleTestingData.isInsuranceApplied()) {
            String cost = "$" + AppUtil.roundOffTo2DecPlaces(scheduleTestingData.getSelectedFacility().getPrice()
                    .getServiceFee());
            float priceAfterApi = getIntent().getIntExtra("schedule_testing_after_discount_api", 0);
            String patientOutPcoket = "$" + AppUtil.roundOffTo2DecPlaces(priceAfterApi);
            scheduleTestingData.setPrice(priceAfterApi);
            mTvTotal.setText(patientOutPcoket);
            mTvSHPCharge.setText(patientOutPcoket);
            mTvTFee.setText(cost);
            mTvCoPay.setVisibility(View.VISIBLE);
        } else {
            float shpPrice;
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
            if (scheduleTestingData.isExtensivePanel()) {
                shpPrice = 195;
            } else {
                shpPrice = 99;
            }
            String price = formatter.format(shpPrice);
            scheduleTestingData.setPrice(shpPrice);
            mTvTotal.setText(price);
            mTvSHPCharge.setText(price);
            mTvTFee.setText(formatter.format(0.0));
            mTvCoPay.setVisibility(View.GONE);
        }
    }

    /**
     * Street and apartment each take their own line. City, state and zip are joined by ", " only
     * when something comes before them. With street "1 Main St", city "Springfield", state "IL"
     * and zip "62701", the result is "1 Main St\nSpringfield, IL, 62701". With no city, it is "1
     * Main St\nIL, 62701".
     */
    private void setAddressText() {
        String streetName = mUser.getStreet();
        String APTName = mUser.getApartmentOrSuiteNumber();
        String cityName = mUser.getCity();
        String stateName;
        String zipcode;
        if (TextUtils.isEmpty(cityName) || TextUtils.isEmpty(mUser.getState())) {
            stateName = mUser.getState();
        } else {
            stateName = ", " + mUser.getState();
        }
        if ((TextUtils.isEmpty(stateName) && TextUtils.isEmpty(cityName)) || TextUtils.isEmpty(mUser.getZip())) {
            zipcode = mUser.getZip();
        } else {
            zipcode = ", " + mUser.getZip();
        }

        String address = (!TextUtils.isEmpty(streetName) ? streetName + "\n" : "")
                + (!TextUtils.isEmpty(APTName) ? APTName + "\n" : "")
                + (TextUtils.isEmpty(cityName) ? "" : cityName)
                + (TextUtils.isEmpty(stateName) ? "" : stateName)
                + (TextUtils.isEmpty(zipcode) ? "" : zipcode);
        mTvBilling.setText(address);
    }

    /**
     * Opens the editor in phone mode with the current number. Request 400 brings the user back to
     * the token refresh in onActivityResult.
     */
    private void onPhoneClicked(boolean edit_email) {
        Intent intent = new Intent(CheckoutNewActivity.this,
                EditEmailPhoneActivity.class);
        intent.putExtra("edit_email", edit_email);
        intent.putExtra("extra_acc_data", mUser.getMobileNumber());

        startActivityForResult(intent, 400);
    }

    /**
     * The progress dialog stays up through both calls and is handed to fetchUpdatedUserApi to
     * dismiss. Tokens are saved only when present. A failure sends the user to login and resets
     * the stored credentials.
     */
    private void fetchRefreshToken() {
        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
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
                fetchUpdatedUserApi(dialog);
            }

            @Override
            public void onFailure(Call<TokenResponse> call, Throwable t) {
                Timber.e(t, "Error while refreshing token.");
                dialog.dismiss();
                SafeApp.getInstance().startLoginActivity();
                SafeApp.resetCredentials();
            }
        });
    }

    /**
     * Stores the refreshed user globally and copies its mobile number into the appointment
     * request, so the order uses the verified phone. init then redraws the screen before the
     * dialog is dismissed.
     */
    private void fetchUpdatedUserApi(LoadingProgressDialog dialog) {
        APIUtils.getMember(new Callback<MemberInfo>() {
            @Override
            public void onResponse(Call<MemberInfo> call, Response<MemberInfo> response) {
                mUser = response.body().getUser();
                SafeApp.setCurrentUser(mUser);
                scheduleTestingData.getAppointmentRequest().setPhone(mUser.getMobileNumber());
                init();
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<MemberInfo> call, Throwable t) {
                Timber.e(t, "Error while getting user information.");
                dialog.dismiss();
                AppUtil.showToastFromBackground(CheckoutNewActivity.this, "Something went wrong. Pleas try again.");
            }
        });
    }

}
