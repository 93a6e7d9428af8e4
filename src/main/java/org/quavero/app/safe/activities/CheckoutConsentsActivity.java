/*
 * Loads one static page by its doc type and strips its markup to plain text. That text is shown
 * inside the app's HTML template in a WebView. Continue checks the agree box only when the box is
 * shown. It then starts ESignatureActivity with the two extras copied from the incoming intent,
 * and this screen stays on the stack beneath it.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.gettested.ESignatureActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.StaticPages;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the consent document the caller names by "doc_type" (the HIPAA consent when none is named,
 * as from the import flow), then hands on to the signature. With "show_consent" the member must tick
 * the agree box first. The order data ("schedule_testing_data") or the import's physician
 * ("physician_item") travels on to ESignatureActivity, which picks its flow from them.
 */
public class CheckoutConsentsActivity extends BaseActivity implements ActionBarListener {

    /**
     * Its visibility, set once from "show_consent", doubles as the flag for whether agreeing is
     * required.
     */
    private CheckBox agreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_consents);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        agreeCheckBox = findViewById(R.id.checkbox_agree);
        agreeCheckBox.setVisibility(getIntent().getBooleanExtra("show_consent", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.continueBtn).setOnClickListener(v -> onContinueClicked());
        loadDocument(getIntent().getIntExtra(WebViewActivity.EXTRA_DOC_TYPE, WebViewActivity.HIPAA_CONSENT));
    }

    @Override
    public void onLeftIconClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View v) {
    }

    /**
     * Fetched and wrapped in the app's HTML template as WebViewActivity does it.
     */
    private void loadDocument(int docType) {
        // Offline, nothing loads and the page stays blank, yet Continue still works.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        APIUtils.getStaticPage(docType, new Callback<StaticPages>() {
            @Override
            public void onResponse(Call<StaticPages> call, Response<StaticPages> response) {
                dialog.dismiss();
                // A reply without a body gets the same message as a network failure.
                if (response.body() == null) {
                    Toast.makeText(CheckoutConsentsActivity.this, getString(R.string.err_unable_to_load_webPage), Toast.LENGTH_SHORT).show();
                    return;
                }
                // fromHtml followed by toString drops the tags, so only the document's text
                // reaches the template.
                String document = Html.fromHtml(response.body().getDocument()).toString();
                // The template takes sizes in dp, so pixel dimensions are divided by density.
                // Example: 48px at density 3.0 gives 16.0.
                float density = getResources().getDisplayMetrics().density;
                String html = getString(R.string.html, document, toHtmlColor(R.color.sign_up_text_color),
                        toHtmlColor(R.color.colorAccent), getResources().getDimension(R.dimen.btn_text_size) / density,
                        getResources().getDimension(R.dimen.activity_horizontal_margin) / density);
                ((WebView) findViewById(R.id.htmlTxt)).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }

            @Override
            public void onFailure(Call<StaticPages> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(CheckoutConsentsActivity.this, getString(R.string.err_unable_to_load_webPage), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String toHtmlColor(int colorRes) {
        // The mask drops the alpha byte and %06X keeps leading zeros. Example: 0xFF0080FF gives
        // "0080FF".
        return String.format("%06X", ContextCompat.getColor(this, colorRes) & 0xffffff);
    }

    private void onContinueClicked() {
        // A hidden box means no consent is required, so only a visible, unticked box blocks
        // Continue.
        if (agreeCheckBox.getVisibility() == View.VISIBLE && !agreeCheckBox.isChecked()) {
            Toast.makeText(this, "Please agree to the consent to continue.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ESignatureActivity.class);
        // Both extras are forwarded whether or not the caller set them; a missing one travels as
        // null.
        intent.putExtra(ESignatureActivity.EXTRA_SCHEDULE_TESTING_DATA,
                (Parcelable) getIntent().getParcelableExtra(ESignatureActivity.EXTRA_SCHEDULE_TESTING_DATA));
        intent.putExtra("physician_item", (Parcelable) getIntent().getParcelableExtra("physician_item"));
        startActivity(intent);
    }
}
