/*
 * Shows a list of states inside a fragment and returns the picked state's two-letter code to the
 * caller as an activity result. onCreate sets the header title from the launching intent, finds
 * the fragment declared in the layout and registers this activity as its selection listener.
 * onStateSelected then puts the code under "extra_state", sets RESULT_OK and finishes. The
 * header's left icon runs the back action, which ends the screen without that result.
 */
package org.quavero.app.safe.helpers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.fragments.StatePickerFragment;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.OnStateSelectedListener;
import org.quavero.app.safe.ui.HeaderView;

public class StatePickerActivity extends BaseActivity implements OnStateSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_state_picker);

        // The caller puts the title under this key; getStringExtra returns null if it is absent.
        String title = getIntent().getStringExtra("state_screen_title");
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setTitle(title);

        // The layout must hold a StatePickerFragment with this id, because the result is used
        // without a null check.
        StatePickerFragment stateSelectionFragment =
                (StatePickerFragment) getSupportFragmentManager().findFragmentById(R.id.state_selection_fragment);

        stateSelectionFragment.setOnStateSelectedListener(this);

        headerView.setActionBarListener(new ActionBarListener() {
            @Override
            public void onLeftIconClicked(View view) {
                StatePickerActivity.this.onBackPressed();
            }

            @Override
            public void onRightOptionClicked(View view) {
            }
        });
    }

    @Override
    public void onStateSelected(State state) {
        Intent intent = new Intent();
        intent.putExtra("extra_state", state.getTwoLetterCode());
        // setResult has to come before finish so that the caller receives RESULT_OK together with
        // the code.
        setResult(RESULT_OK, intent);
        finish();
    }
}
