/*
 * Shows the "PrivacyProtection" verbiage text in a TextView and turns three phrases inside it into
 * tappable links. onCreate inflates the layout, then initViews binds the description view and
 * registers this activity as the header's listener. createLinksInText must run after initViews
 * because it writes into txtLearnMoreDesc. Each link first checks connectivity and, when offline,
 * shows a toast instead of opening its screen.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.TypefaceUtil;

public class LearnMoreActivity extends BaseActivity implements ActionBarListener {

    /**
     * Bound in initViews, then filled with the linked text by createLinksInText.
     */
    private TextView txtLearnMoreDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_more);
        initViews();
        createLinksInText();
    }

    private void initViews() {
        txtLearnMoreDesc = findViewById(R.id.txt_learn_more_desc);
        txtLearnMoreDesc.setTypeface(TypefaceUtil.getAvenirRomanTypeface(this));
        ((HeaderView) findViewById(R.id.header_view)).setActionBarListener(this);
    }

    private void createLinksInText() {
        // Any exception in this block, such as a null verbiage string or a setSpan call with an
        // out-of-range start, is caught below and only printed, which leaves the description view
        // without the text set here.
        try {
            String text = SafeApp.getVerbiageValueFromKey("PrivacyProtection");

            // The angle-bracket markers are stripped so each phrase can be found as plain text;
            // the third replacement also drops the trailing period from its phrase.
            text = text.replace("<Terms of Service>", "Terms of Service");
            text = text.replace("<Resources>", "Resources");
            text = text.replace("<SAFE Health Messenger.>", "SAFE Health Messenger");

            SpannableString spannableString = new SpannableString(text);
            // lastIndexOf picks the final occurrence, so a phrase that appears twice is linked
            // only at its last copy; a missing phrase yields -1, which makes its setSpan call
            // throw.
            int startCloseMsgTermsOfService = text.lastIndexOf("Terms of Service");
            int startCloseMsgResources = text.lastIndexOf("Resources");
            int startCloseMsgSafeHealthMessenger = text.lastIndexOf("SAFE Health Messenger");

            ClickableSpan clickableSpanTermsOfService = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if (!AppUtil.isConnectedToInternet(LearnMoreActivity.this)) {
                        Toast.makeText(LearnMoreActivity.this, LearnMoreActivity.this.getString(R.string.err_no_internet),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Passes WebViewActivity.TERMS_OF_SERVICE under the doc_type extra for
                    // WebViewActivity to read.
                    Intent intent = new Intent(LearnMoreActivity.this, WebViewActivity.class);
                    intent.putExtra("doc_type", WebViewActivity.TERMS_OF_SERVICE);
                    LearnMoreActivity.this.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Calling super keeps the default link color from the paint, and the next line
                    // turns off only the underline.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan clickableSpanResources = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if (!AppUtil.isConnectedToInternet(LearnMoreActivity.this)) {
                        Toast.makeText(LearnMoreActivity.this, LearnMoreActivity.this.getString(R.string.err_no_internet),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(new Intent(LearnMoreActivity.this, ResourcesActivity.class));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan clickableSpanSafeHealthMessenger = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if (!AppUtil.isConnectedToInternet(LearnMoreActivity.this)) {
                        Toast.makeText(LearnMoreActivity.this, LearnMoreActivity.this.getString(R.string.err_no_internet),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    startActivity(new Intent(LearnMoreActivity.this, MessagesActivity.class));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            // Each end offset is the start plus the phrase length: "Terms of Service" is 16
            // characters, "Resources" 9 and "SAFE Health Messenger" 21. For example, if
            // "Resources" starts at index 40, its span covers 40 up to 49. Exclusive-exclusive
            // flags keep a span from growing when text is inserted at either edge.
            spannableString.setSpan(clickableSpanTermsOfService, startCloseMsgTermsOfService,
                    startCloseMsgTermsOfService + 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            spannableString.setSpan(clickableSpanResources, startCloseMsgResources,
                    startCloseMsgResources + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(clickableSpanSafeHealthMessenger, startCloseMsgSafeHealthMessenger,
                    startCloseMsgSafeHealthMessenger + 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            txtLearnMoreDesc.setText(spannableString);
            // LinkMovementMethod routes taps on the text to the ClickableSpan onClick handlers;
            // without it the spans would draw but never react. The transparent highlight hides the
            // color shown while a link is pressed.
            txtLearnMoreDesc.setMovementMethod(LinkMovementMethod.getInstance());
            txtLearnMoreDesc.setHighlightColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLeftIconClicked(View v) {
        // The header's left icon closes this screen directly.
        finish();
    }

    @Override
    public void onRightOptionClicked(View v) {
    }
}
