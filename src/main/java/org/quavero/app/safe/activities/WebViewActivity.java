/*
 * Fetches a legal document by numeric type and renders it in a WebView. onCreate reads the type,
 * titles the header through setHeader, checks connectivity, then requests the page with
 * APIUtils.getStaticPage while a progress dialog is shown. On success the returned HTML is reduced
 * to text and passed to setHtml. setHtml inserts that text into the R.string.html template
 * together with colors from the current theme and sizes converted from pixels. A null body or a
 * network failure shows a dialog whose OK button finishes the activity.
 */
package org.quavero.app.safe.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.quavero.app.safe.R;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.StaticPages;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewActivity extends BaseActivity  {

	public static final String EXTRA_DOC_TYPE = "doc_type";
	public static final String EXTRA_IS_COMING_FROM_TERMS_N_COND = "is_coming_from_terms_condition";
	/**
	 * These codes match the ones TermsConditionActivity sends. Any other value, including the -1
	 * default when the extra is absent, makes setHeader call finish().
	 */
	public static final int TERMS_OF_SERVICE = 2;
	public static final int PRIVACY_POLICY = 3;
	public static final int NOTICE_OF_PRIVACY_PRACTICES = 4;
	public static final int HIPAA_CONSENT = 5;
	public static final int TELEHEALTH_SERVICES = 6;
	public static final int INFORMED_CONSENT = 7;
	public static final int HIV_CONSENT = 8;


	private WebView html;
	private TextView txtHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		html = findViewById(R.id.htmlTxt);
		HeaderView headerView = findViewById(R.id.header_view);
		txtHeader = headerView.findViewById(R.id.e_header_title);

		//If the legal data is being loaded from Terms & Conditions page then show cross button
		if (getIntent().getBooleanExtra(EXTRA_IS_COMING_FROM_TERMS_N_COND, false)) {
			headerView.setLeftIcon(R.drawable.ic_cross);
		}
		headerView.setActionBarListener(new ActionBarListener() {

			@Override
			public void onRightOptionClicked(View view) {

			}

			@Override
			public void onLeftIconClicked(View view) {
				onBackPressed();
			}
		});

		// setHeader runs before the connectivity check. finish() does not return from onCreate, so
		// the steps below still execute for an unknown type.
		int docType = getIntent().getIntExtra(EXTRA_DOC_TYPE, -1);
		setHeader(docType);
		// When offline, only a toast is shown: no request is made and no progress dialog appears,
		// so the header is titled but the page stays blank.
		if (!AppUtil.isConnectedToInternet(this)) {
			Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
			return;

		}
		// Every callback path dismisses this dialog: before the error dialog on a null body or a
		// failure, and after setHtml on success.
		final LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);

		APIUtils.getStaticPage(docType, new Callback<StaticPages>() {
			@Override
			public void onResponse(Call<StaticPages> call, Response<StaticPages> response) {
				if (response.body() == null) {
					loadingProgressDialog.dismiss();
					showUnableToLoadDialog(getString(R.string.err_unable_to_load_webPage));
				} else {
					String document = response.body().getDocument();
					// Html.fromHtml followed by toString keeps only the text of the document, so
					// markup from the server is dropped before the text goes into the template.
					String htmlDoc = Html.fromHtml(document).toString();
					// Theme attribute ids are passed here rather than colors, and setHtml resolves
					// them against the current theme; the two dimensions arrive in pixels.
					setHtml(html,htmlDoc, android.R.attr.colorBackground, android.R.attr.textColorTertiary, android.R.attr.textColorLink, getResources().getDimension(R.dimen.btn_text_size), getResources().getDimension(R.dimen.activity_horizontal_margin));
					loadingProgressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Call<StaticPages> call, Throwable t) {
				loadingProgressDialog.dismiss();
				showUnableToLoadDialog(getString(R.string.err_unable_to_load_webPage));
			}
		});

	}

	/**
	 * Outside taps do not dismiss the dialog, and OK finishes the activity. Any exception from
	 * building or showing it is only printed, which leaves the activity open.
	 */
	private void showUnableToLoadDialog(String message) {
		try {
			AlertDialog alertDialog = new AlertDialog.Builder(this,R.style.AlertDialogStyle)
					.setTitle("")
					.setMessage(message)
					.setPositiveButton("OK", (dialog, which) ->
							finish())
					.show();

			alertDialog.setCanceledOnTouchOutside(false);
			AppUtil.updateDialogButtonColor(alertDialog,this);

		} catch (Exception e){
			e.printStackTrace();
		}

	}

	private void setHeader(int type) {
		switch (type) {
			case TERMS_OF_SERVICE:
				txtHeader.setText(getString(R.string.header_terms_of_service));
				break;
			case PRIVACY_POLICY:
				txtHeader.setText(getString(R.string.header_privacy_policy));
				break;
			case NOTICE_OF_PRIVACY_PRACTICES:
				txtHeader.setText(getString(R.string.header_notice_of_privacy_practices));
				break;
			case HIPAA_CONSENT:
				txtHeader.setText(getString(R.string.header_hipaa_consent));
				break;
			case TELEHEALTH_SERVICES:
				txtHeader.setText(getString(R.string.header_telehealth_services));
				break;
			case INFORMED_CONSENT:
				txtHeader.setText(getString(R.string.header_informed_consent));
				break;
			case HIV_CONSENT:
				txtHeader.setText(getString(R.string.header_hiv_consent));
				break;
			default:
				finish();
				break;
		}
	}


	private void setHtml(WebView html, String text, int backgroundRes, int foregroundRes, int linkRes, float textSize, float horizontalMargin) {
		// Null or empty text returns before the WebView is touched, so the view keeps its default
		// background and shows nothing.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		html.setBackgroundColor(ContextCompat.getColor(html.getContext(), getIdRes(html.getContext(), backgroundRes)));
		html.loadDataWithBaseURL(null, wrapHtml(html.getContext(), text, foregroundRes, linkRes, textSize, horizontalMargin), "text/html", "UTF-8", null);

	}

	private String wrapHtml(Context context, String html, int foregroundRes, int linkRes, float textSize, float horizontalMargin) {
		return context.getString(R.string.html, html,
				toHtmlColor(context, foregroundRes),
				toHtmlColor(context, linkRes),
				toHtmlPx(context, textSize),
				toHtmlPx(context, horizontalMargin)
		);
	}

	/**
	 * Masking drops the alpha byte so the value fits six hex digits, e.g. 0xFF336699 becomes
	 * 0x336699 and formats as "336699".
	 */
	private String toHtmlColor(Context context, int res) {
		int color = ContextCompat.getColor(context, getIdRes(context, res));
		color = color & 0xffffff;
		return String.format(FORMAT_HTML_COLOR, color);
	}

	/**
	 * Converts pixels to density-independent units, e.g. 48 px at density 3.0 gives 16.0.
	 */
	private float toHtmlPx(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Resolves a theme attribute to the resource it references; 0 is returned when the attribute
	 * holds no reference. The TypedArray is recycled right after reading.
	 */
	private int getIdRes(Context context, int res) {
		int[] attrs = new int[] {res};
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
		int id = a.getResourceId(0, 0);
		a.recycle();
		return id;
	}

	private static final String FORMAT_HTML_COLOR = "%06X";


}
