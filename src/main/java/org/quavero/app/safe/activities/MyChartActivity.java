/*
 * Shows a chart screen of eight collapsible sections. Each header row toggles the visibility of
 * its matching body layout when clicked, and the header's left icon goes back. initView must run
 * after setContentView, because it looks up every view by id.
 */
package org.quavero.app.safe.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;

public class MyChartActivity extends BaseActivity implements ActionBarListener {
    /**
     * Clickable header rows, one for each section.
     */
    private RelativeLayout layoutMainVitals,layoutMainMedication,layoutMainvaccination,layoutMainalergies,layoutMaincondition,layoutMainprocedures,layoutMainsocialHistory,layoutMainfamilyHistory;
    /**
     * Section bodies that the matching header row shows or hides.
     */
    private LinearLayout layoutVitals,layoutmedication,layoutvaccination,layoutalergies,layoutcondition,layoutprocedures,layoutsocialHistory,layoutfamilyHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mychart);
        // The layout must already be inflated here, because findViewById returns nothing for ids
        // that are not in it.
        initView();
    }

    /**
     * Looks up all sixteen section views and the header, then gives each header row a listener
     * that toggles only its own body, so sections open and close independently.
     */
    private void initView() {
       layoutMainVitals = findViewById(R.id.layoutMainVitals);
       layoutVitals = findViewById(R.id.layoutVitals);
       layoutMainMedication=findViewById(R.id.layoutMainMedication);
       layoutmedication=findViewById(R.id.layoutmedication);
       layoutMainvaccination=findViewById(R.id.layoutMainvaccination);
       layoutvaccination=findViewById(R.id.layoutvaccination);
       layoutMainalergies=findViewById(R.id.layoutMainalergies);
       layoutalergies=findViewById(R.id.layoutalergies);
       layoutMaincondition=findViewById(R.id.layoutMaincondition);
       layoutcondition=findViewById(R.id.layoutcondition);
       layoutMainprocedures=findViewById(R.id.layoutMainprocedures);
       layoutprocedures=findViewById(R.id.layoutprocedures);
       layoutMainsocialHistory=findViewById(R.id.layoutMainsocialHistory);
       layoutsocialHistory=findViewById(R.id.layoutsocialHistory);
       layoutMainfamilyHistory=findViewById(R.id.layoutMainfamilyHistory);
       layoutfamilyHistory=findViewById(R.id.layoutfamilyHistory);
       HeaderView headerView = findViewById(R.id.header_view);
        // Routes the header's icon clicks to onLeftIconClicked and onRightOptionClicked.
        headerView.setActionBarListener(this);
        // A visible body becomes GONE, so the layout space it took is freed; any other state, GONE
        // or INVISIBLE, becomes VISIBLE.
        layoutMainVitals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutVitals.getVisibility() == View.VISIBLE) {
                    layoutVitals.setVisibility(View.GONE);
                } else {
                    layoutVitals.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle as for vitals, applied to the medication body.
        layoutMainMedication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutmedication.getVisibility() == View.VISIBLE) {
                    layoutmedication.setVisibility(View.GONE);
                } else {
                    layoutmedication.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle, applied to the vaccination body.
        layoutMainvaccination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutvaccination.getVisibility() == View.VISIBLE) {
                    layoutvaccination.setVisibility(View.GONE);
                } else {
                    layoutvaccination.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle, applied to the allergies body.
        layoutMainalergies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutalergies.getVisibility() == View.VISIBLE) {
                    layoutalergies.setVisibility(View.GONE);
                } else {
                    layoutalergies.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle, applied to the condition body.
        layoutMaincondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutcondition.getVisibility() == View.VISIBLE) {
                    layoutcondition.setVisibility(View.GONE);
                } else {
                    layoutcondition.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle, applied to the procedures body.
        layoutMainprocedures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutprocedures.getVisibility() == View.VISIBLE) {
                    layoutprocedures.setVisibility(View.GONE);
                } else {
                    layoutprocedures.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle, applied to the social history body.
        layoutMainsocialHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutsocialHistory.getVisibility() == View.VISIBLE) {
                    layoutsocialHistory.setVisibility(View.GONE);
                } else {
                    layoutsocialHistory.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle, applied to the family history body.
        layoutMainfamilyHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutfamilyHistory.getVisibility() == View.VISIBLE) {
                    layoutfamilyHistory.setVisibility(View.GONE);
                } else {
                    layoutfamilyHistory.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Goes through onBackPressed rather than finish, so whatever back handling BaseActivity
     * applies also runs for the header icon.
     */
    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    /**
     * The right option has no action on this screen.
     */
    @Override
    public void onRightOptionClicked(View view) {

    }
}
