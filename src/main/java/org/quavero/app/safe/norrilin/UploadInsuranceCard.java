/*
 * Shows the insurance card upload layout and binds its header, upload button and front image view
 * to fields.
 */
package org.quavero.app.safe.norrilin;

import android.os.Bundle;
import android.widget.ImageView;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.ui.CustomTextView;
import org.quavero.app.safe.ui.HeaderView;

public class UploadInsuranceCard extends BaseActivity {
    private HeaderView headerView;
    private CustomTextView uploadBtn;
    private ImageView frontImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_insurance_card);
        initViews();
    }

    /**
     * Runs after setContentView in onCreate, since findViewById needs the inflated layout for
     * these IDs to resolve.
     */
    private void initViews() {
        headerView = findViewById(R.id.header_view);
        uploadBtn = findViewById(R.id.uploadBtn);
        frontImg = findViewById(R.id.iv_front);
    }
}
