/*
 * Shows the image confirmation layout and binds its OK button, front image and header view to
 * fields.
 */
package org.quavero.app.safe.norrilin;

import android.os.Bundle;
import android.widget.ImageView;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.ui.CustomTextView;
import org.quavero.app.safe.ui.HeaderView;

public class NorrilinImageConfirmActivity extends BaseActivity {
    private CustomTextView okButton;
    private ImageView frontImage;
    private HeaderView mHeaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norrilin_image_confirm);
        initViews();
    }

    /**
     * Runs after setContentView in onCreate, since findViewById needs the inflated layout for
     * these IDs to resolve.
     */
    private void initViews() {
        okButton = findViewById(R.id.ok_btn);
        frontImage = findViewById(R.id.iv_front);
        mHeaderView = findViewById(R.id.header_view);
    }
}
