/*
 * Shows a list of seven legal-document rows and opens WebViewActivity with a numeric document type
 * when a row is tapped. Launch extras change the layout: either "is_for_legal" or "is_from_signup"
 * hides four of the rows. "is_for_legal" also shows a got-it button and retitles the header, while
 * the signup entry only gets a back arrow. An optional server verbiage string replaces the
 * important notice text.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;

public class TermsConditionActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_conditions);
		initViews();
	}

	private void initViews() {
		HeaderView header = findViewById(R.id.header_view);
		header.setActionBarListener(this);

		// Each row is an included layout that reuses the child id tv_terms_name, so each label has
		// to be looked up inside its own row rather than through the activity.
		LinearLayout term_condition1 = findViewById(R.id.terms_of_service);
		LinearLayout term_condition2 = findViewById(R.id.private_policy);
		LinearLayout term_condition3 = findViewById(R.id.telehealth_services);
		LinearLayout term_condition4 = findViewById(R.id.informed_consent);
		LinearLayout term_condition5 = findViewById(R.id.hipaa_consent);
		LinearLayout term_condition6 = findViewById(R.id.hiv_consent);
		LinearLayout term_condition7 = findViewById(R.id.privacy_practices);

		( (TextView) term_condition1.findViewById(R.id.tv_terms_name) ).setText(R.string.terms_of_service);
		( (TextView) term_condition2.findViewById(R.id.tv_terms_name) ).setText(R.string.header_privacy_policy);
		( (TextView) term_condition3.findViewById(R.id.tv_terms_name) ).setText(R.string.header_telehealth_services);
		( (TextView) term_condition4.findViewById(R.id.tv_terms_name) ).setText(R.string.header_informed_consent);
		( (TextView) term_condition5.findViewById(R.id.tv_terms_name) ).setText(R.string.header_hipaa_consent);
		( (TextView) term_condition6.findViewById(R.id.tv_terms_name) ).setText(R.string.header_hiv_consent);
		( (TextView) term_condition7.findViewById(R.id.tv_terms_name) ).setText(R.string.header_notice_of_privacy_practices);

		// All rows share this activity as their listener, and onClick tells them apart by the
		// row's view id.
		term_condition1.setOnClickListener(this);
		term_condition2.setOnClickListener(this);
		term_condition3.setOnClickListener(this);
		term_condition4.setOnClickListener(this);
		term_condition5.setOnClickListener(this);
		term_condition6.setOnClickListener(this);
		term_condition7.setOnClickListener(this);

		// Either flag hides the telehealth, informed consent, HIPAA and HIV rows, which leaves
		// terms of service, privacy policy and notice of privacy practices.
		if (getIntent().getBooleanExtra("is_for_legal", false)||getIntent().getBooleanExtra("is_from_signup",false)) {
			term_condition3.setVisibility(View.GONE);
			term_condition4.setVisibility(View.GONE);
			term_condition5.setVisibility(View.GONE);
			term_condition6.setVisibility(View.GONE);
			// Only the legal entry shows container_got_it and registers it for clicks; without
			// that registration its case in onClick could never run.
			if (getIntent().getBooleanExtra("is_for_legal", false)) {
				findViewById(R.id.container_got_it).setVisibility(View.VISIBLE);
				findViewById(R.id.container_got_it).setOnClickListener(this);
				header.setTitle(getString(R.string.terms_and_condition));
			} else {
				header.setLeftIcon(R.drawable.ic_back_arrow);
			}
		}

		// The notice keeps its layout text unless SafeApp returns a non-empty value for this key,
		// because TextUtils.isEmpty treats both null and "" as empty.
		TextView importantText = findViewById(R.id.tv_important);
		String importantTextValue = SafeApp.getVerbiageValueFromKey("ImportantAboutTermsAndCondition");
		if (!TextUtils.isEmpty(importantTextValue)) {
			importantText.setText(importantTextValue);
		}
	}

	@Override
	public void onClick(View view) {
		// Row ids map to the WebViewActivity type constants: terms of service 2, privacy policy 3,
		// notice of privacy practices 4, HIPAA 5, telehealth 6, informed consent 7, HIV 8.
		switch (view.getId()) {
			case R.id.terms_of_service:
				startWebViewActivity(2);
				break;
			case R.id.private_policy:
				startWebViewActivity(3);
				break;

			case R.id.telehealth_services:
				startWebViewActivity(6);
				break;
			case R.id.informed_consent:
				startWebViewActivity(7);
				break;
			case R.id.hipaa_consent:
				startWebViewActivity(5);
				break;
			case R.id.hiv_consent:
				startWebViewActivity(8);
				break;
			case R.id.privacy_practices:
				startWebViewActivity(4);
				break;
			case R.id.container_got_it:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onLeftIconClicked(View view) {
		onBackPressed();
	}

	@Override
	public void onRightOptionClicked(View view) {
	}


	/**
	 * The second extra tells WebViewActivity that it was opened from this list, so it swaps its
	 * left header icon for a cross.
	 */
	private void startWebViewActivity(int docTypeId) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_DOC_TYPE, docTypeId);
		intent.putExtra(WebViewActivity.EXTRA_IS_COMING_FROM_TERMS_N_COND, true);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
