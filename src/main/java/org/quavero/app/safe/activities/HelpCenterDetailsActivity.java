/*
 * Shows a help-center question and its HTML answer, both read from intent extras, and lets the
 * header open the feedback screen.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.TypefaceUtil;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class HelpCenterDetailsActivity extends BaseActivity implements ActionBarListener{

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center_details);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        String htmlString = getIntent().getStringExtra("extra_help_center_text");
        String question = getIntent().getStringExtra("extra_help_center_question");
        TextView tvQuestion = findViewById(R.id.tv_question);
        tvQuestion.setText(question);

        HtmlTextView htmlTextView = findViewById(R.id.html_text);
        htmlTextView.setTypeface(TypefaceUtil.getAvenirMediumTypeface(this));
        // setHtml renders the answer markup as styled text inside the TextView.
        htmlTextView.setHtml(htmlString);
    }

    @Override
    public void onLeftIconClicked(View view) {
        // The header's left icon acts like the system back button.
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {
        // The header's right option opens SendFeedbackActivity as a new screen without waiting for
        // a result.
        Intent intent = new Intent(HelpCenterDetailsActivity.this, SendFeedbackActivity.class);
        startActivity(intent);
    }
}
