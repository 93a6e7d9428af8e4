/*
 * Shows a welcome card that greets the current user by first name and offers buttons to close it,
 * import test results or get tested. Each button casts the hosting activity to a listener:
 * GetStartedFragmentListener for close and StatusFragment.StatusCardListener for the other two, so
 * the host has to implement both. newInstance stores a page number and title in the fragment
 * arguments.
 */
package org.quavero.app.safe.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;

public class GetStartedFragment extends Fragment {

    /**
     * Static, so it holds the activity from the most recent onCreate across every instance of this
     * class.
     */
    private static Context context;
    private static ImageView profileImg;

    // Store instance variables
    private String title;
    private int page;

    // newInstance constructor for creating fragment with arguments
    public static GetStartedFragment newInstance(int page, String title) {
        GetStartedFragment fragmentFirst = new GetStartedFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        // Values go in the arguments bundle rather than fields so they are restored when the
        // system recreates the fragment.
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.get_started_fragment, container, false);

        TextView profileTxt = view.findViewById(R.id.profileName);
        // Requires SafeApp to have a current user; the first name is inserted as stored, without
        // capitalisation.
        profileTxt.setText("Hi " + SafeApp.getCurrentUser().getFirstName() + ",\nWelcome to SAFE!");
        ImageView closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(v -> {
            GetStartedFragmentListener listener = (GetStartedFragmentListener) getActivity();
            listener.onGetStartedFragmentClose();
        });

        TextView getTestedBtn = view.findViewById(R.id.get_tested_btn);
        TextView importBtn = view.findViewById(R.id.importTestResults);

        importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the order-history flag held by SafeApp before import is requested; the
                // get-tested button leaves that flag untouched.
                SafeApp.setIsFromOrderHistory(false);
                StatusFragment.StatusCardListener listener = (StatusFragment.StatusCardListener) getActivity();
                listener.onImportResultsClicked();
            }
        });

        getTestedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatusFragment.StatusCardListener listener = (StatusFragment.StatusCardListener) getActivity();
                listener.onGetTestedClicked();
            }
        });
        return view;
    }

    /**
     * Implemented by the host activity; called when the card's close button is tapped.
     */
    public interface GetStartedFragmentListener {
        void onGetStartedFragmentClose();
    }
}
