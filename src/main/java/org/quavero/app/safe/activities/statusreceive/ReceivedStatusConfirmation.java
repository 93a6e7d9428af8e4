/*
 * Handles an incoming link whose data URI carries linkid, avatarurl, fname and lname query
 * parameters, and asks the signed-in user whether to view the shared status. onCreate parses the
 * URI first, then sends users with no stored email to login with the full URL. Otherwise the
 * screen shows the host's avatar or initials and name. A long press on accept, when online, opens
 * ReceivedStatusDetailsActivity with accepted set to true and closes this screen. Back, the
 * header's left icon and reject all open a Yes/No dialog, and Yes closes the screen. On every
 * resume a PIN check may run, and any result other than OK backs out.
 */
package org.quavero.app.safe.activities.statusreceive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.onboarding.LoginActivity;
import org.quavero.app.safe.activities.onboarding.PinDialerActivity;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.TypefaceUtil;

public class ReceivedStatusConfirmation extends BaseActivity implements ActionBarListener {

    private String mAvatarurl;
    private String mLinkid;
    private String url = "";
    private TextView mRejectBtn;
    private TextView mAcceptBtn;
    private String mFname = "";
    private String mLname = "";
    /**
     * Request code for the PIN dialer launch; onActivityResult reacts only to results carrying
     * this code.
     */
    private static final int EXTRA_FROM_SETTING = 1011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_receive);

        // Parsing runs before the login check so that url already holds the full link when it is
        // passed to LoginActivity.
        initBundle();
        // With an empty stored email, the link URL and a flag naming this source go to
        // LoginActivity, and this screen finishes.
        if (SafeApp.getUserEmail().equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("is_coming_from_received_status", true);
            intent.putExtra("received_status_url_for_login", url);
            startActivity(intent);
            finish();
        }
    }

    private void initBundle() {
        Uri uri = getIntent().getData();
        // The whole link is kept as url, separate from the parsed query parameters.
        url = uri.toString();
        mLinkid = uri.getQueryParameter("linkid");
        mAvatarurl = uri.getQueryParameter("avatarurl");
        mFname = uri.getQueryParameter("fname");
        mLname = uri.getQueryParameter("lname");
        // A missing or empty linkid shows a toast and finishes the screen, and the views are never
        // set up.
        if (TextUtils.isEmpty(mLinkid)) {
            failed(getResources().getString(R.string.went_wront_msg));
        } else
            initViews();
    }


    private void initViews() {
        HeaderView headerView = findViewById(R.id.header_view_status_receive);
        headerView.setHeaderLineVisiblity(View.GONE);
        headerView.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        headerView.setBackground(ContextCompat.getColor(this, R.color.profile_pic_red));
        headerView.setLeftIcon(R.drawable.ic_white_back);
        headerView.setActionBarListener(this);

        ImageView imageView = findViewById(R.id.status_receive_profile);
        TextView hostNameTv = findViewById(R.id.tv_name);
        TextView statusInfoTv = findViewById(R.id.share_status_info);
        mRejectBtn = findViewById(R.id.btn_reject_status);
        mAcceptBtn = findViewById(R.id.btn_allow);

        // Avatar order: the remote image when avatarurl is set, else round initials built from
        // fname, else the layout's own image.
        if (!TextUtils.isEmpty(mAvatarurl)) {
            Picasso.with(this)
                    .load(mAvatarurl)
                    .placeholder(null)
                    .into(imageView);
        } else if (!TextUtils.isEmpty(mFname)) {
            imageView.setBackground(getRoundNameDrawable());
            imageView.setImageDrawable(null);
        }
        // The name is shown only when both parts are non-empty; for example, fname "Ana" with no
        // lname shows an empty name.
        String hostName = !TextUtils.isEmpty(mFname)
                && !TextUtils.isEmpty(mLname) ? mFname + " " + mLname : "";
        hostNameTv.setText(hostName);
        statusInfoTv.setText(R.string.receive_status_info);
        setClickListener();

    }


    @Override
    public void onLeftIconClicked(View view) {
        openConfirmationDialog();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so leaving always goes through the
        // confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openConfirmationDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void failed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Initials are the first character of the first piece from AppUtil.getFirstAndLastName, plus
     * the first character of the last piece when there is more than one. If the pieces are
     * ["Mary", "Ann"] the drawable shows "MA", and ["Mary"] shows "M". The first piece must be
     * non-empty for charAt(0). The fill colour is a fixed resource, whatever the variable is
     * called.
     */
    private Drawable getRoundNameDrawable() {
        String[] strings = AppUtil.getFirstAndLastName(mFname);
        String firstLetter = Character.toString(strings[0].charAt(0));
        String secondLetter = strings.length > 1 ? strings[strings.length - 1].charAt(0) + "" : "";
        int randomColor = ContextCompat.getColor(this, R.color.physician_img_bg);
        return TextDrawable.builder()
                .beginConfig()
                .fontSize(AppUtil.convertDpToPx(this, 18))
                .useFont(TypefaceUtil.getAvenirMediumTypeface(this))
                .endConfig()
                .buildRound(firstLetter + secondLetter, randomColor);
    }

    private void setClickListener() {
        // Accept reacts to a long press, not a tap; returning false leaves the long press
        // unconsumed.
        mAcceptBtn.setOnLongClickListener(v -> {
            performOnClick();
            return false;
        });

        mRejectBtn.setOnClickListener(v -> openConfirmationDialog());
    }

    /**
     * Offline, only a toast is shown and the user stays on this screen.
     */
    private void performOnClick() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        proceedToNextScreen();
    }

    /**
     * Yes finishes this screen without opening the details; No only closes the dialog. Touching
     * outside does not close it.
     */
    private void openConfirmationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(ReceivedStatusConfirmation.this, R.style.AlertDialogStyle)
                .setTitle("SAFELY")
                .setMessage(getString(R.string.reject_status_warning))
                .setPositiveButton("Yes", (dialog1, which) -> {
                    dialog1.dismiss();
                    finish();
                })
                .setNegativeButton("No", (dialog1, which) -> dialog1.dismiss())
                .show();
        dialog.setCanceledOnTouchOutside(false);
        AppUtil.updateDialogButtonColor(dialog, this);
    }

    private void proceedToNextScreen() {
        // Passes accepted = true, then finishes so that going back from the details screen does
        // not return here.
        ReceivedStatusDetailsActivity.getInstance(this, mLinkid, true);
        finish();
    }


    /**
     * Nothing happens when no passcode is set; otherwise the dialer opens for a result under
     * EXTRA_FROM_SETTING.
     */
    private void showPinLockActivity() {
        if (SafeApp.isPasscodeEnabled()) {
            Intent intent = new Intent(this, PinDialerActivity.class);
            intent.putExtra("is_coming_from_settings", true);
            startActivityForResult(intent, EXTRA_FROM_SETTING);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EXTRA_FROM_SETTING) {
            // Any result other than OK, such as a cancelled PIN entry, calls onBackPressed
            // directly, which does not go through the onKeyDown dialog.
            if (resultCode != Activity.RESULT_OK) {
                onBackPressed();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first. It is skipped while the app reports the
        // PIN dialer as its current activity.
        if (!(SafeApp.getInstance().getCurrentActivity() instanceof PinDialerActivity)) {
            showPinLockActivity();
        }
    }

}
