/*
 * Shows a result screen with a message, an optional icon and an OK button that closes it.
 * getInstance packs the message and two flags into the launching intent, and onCreate reads them
 * back in initBundle before initViews uses them, so initBundle has to run first or the views would
 * be set up with default values.
 */
package org.quavero.app.safe.activities.statusreceive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;

public class ReceivedStatusSuccessActivity extends BaseActivity{

    private ImageView mSuccessIcon;
    private TextView mSuccessText,mOkButton;
    private String mMessage;
    private boolean isSharedBack, isShowIcon;

    /**
     * Static launcher visible only inside this package; the three extra keys must match the ones
     * initBundle reads, or the screen falls back to a null message and false flags.
     */
    static void getInstance(Context context,String message ,boolean isSharedBack ,boolean isShowIcon) {
        Intent intent = new Intent(context,ReceivedStatusSuccessActivity.class);
        intent.putExtra("extra_message",message);
        intent.putExtra("extra_shared_back",isSharedBack);
        intent.putExtra("extra_show_icon",isShowIcon);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_received_status_success);
        initBundle();
        initViews();

    }

    private void initBundle()
    {
        mMessage = getIntent().getStringExtra("extra_message");
        // Missing flags default to false, so a launch without extras hides the icon entirely.
        isSharedBack = getIntent().getBooleanExtra("extra_shared_back", false);
        isShowIcon = getIntent().getBooleanExtra("extra_show_icon", false);
    }
    private void initViews()
    {
        mSuccessIcon = findViewById(R.id.icon);
        mOkButton = findViewById(R.id.ok_btn);
        mSuccessText = findViewById(R.id.success_text);
        // With the icon shown and shared-back false, the layout's image is replaced by the error
        // drawable; with shared-back true, the layout's own image stays.
        if(isShowIcon) {
            if (!isSharedBack) {
                mSuccessIcon.setImageResource(R.drawable.recieve_status_error);
            }
        }
        else {
            mSuccessIcon.setVisibility(View.GONE);
        }
        mSuccessText.setText(mMessage);

        setClickListener();
    }

    private void setClickListener() {
        mOkButton.setOnClickListener(v-> finish());
    }

}
