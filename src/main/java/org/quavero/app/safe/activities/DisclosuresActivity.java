/*
 * Shows a list of eight disclosure options and opens DisclosuresDetailActivity with the chosen
 * option's number, 1 to 8, under DISCLOSURE_TYPE. The activity itself is the click listener for
 * every option view and the header's listener, and the header's left icon closes the screen.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;

public class DisclosuresActivity extends BaseActivity implements View.OnClickListener, ActionBarListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclosures);
        initViews();
    }

    private void initViews() {

        findViewById(R.id.txt_option1).setOnClickListener(this);
        findViewById(R.id.txt_option2).setOnClickListener(this);
        findViewById(R.id.txt_option3).setOnClickListener(this);
        findViewById(R.id.txt_option4).setOnClickListener(this);
        findViewById(R.id.txt_option5).setOnClickListener(this);
        findViewById(R.id.txt_option6).setOnClickListener(this);
        findViewById(R.id.txt_option7).setOnClickListener(this);
        findViewById(R.id.txt_option8).setOnClickListener(this);

        final HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
    }

    @Override
    public void onClick(View v) {
        int disclosuresType = 0;

        // Each option view id maps to its position in the list, so txt_option3 yields 3; these
        // numbers must stay in step with the cases in DisclosuresDetailActivity.
        switch (v.getId()) {

            case R.id.txt_option1:
                disclosuresType = 1;
                break;

            case R.id.txt_option2:
                disclosuresType = 2;
                break;

            case R.id.txt_option3:
                disclosuresType = 3;
                break;

            case R.id.txt_option4:
                disclosuresType = 4;
                break;

            case R.id.txt_option5:
                disclosuresType = 5;
                break;

            case R.id.txt_option6:
                disclosuresType = 6;
                break;

            case R.id.txt_option7:
                disclosuresType = 7;
                break;

            case R.id.txt_option8:
                disclosuresType = 8;
                break;
        }

        // A view not matched above leaves the type at 0, and this guard stops it before any screen
        // is started.
        if (disclosuresType < 1 || disclosuresType > 8) {
            return;
        }

        Intent intent = new Intent(this, DisclosuresDetailActivity.class);
        intent.putExtra(DisclosuresDetailActivity.DISCLOSURE_TYPE, disclosuresType);
        startActivity(intent);

    }

    @Override
    public void onLeftIconClicked(View view) {
        finish();
    }

    /**
     * Left empty, so the header's right option does nothing on this screen.
     */
    @Override
    public void onRightOptionClicked(View view) {

    }
}
