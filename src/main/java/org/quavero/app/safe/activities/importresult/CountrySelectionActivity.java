/*
 * Shows a searchable list of countries passed in by the caller and returns the chosen country's
 * code as the activity result. The incoming list is copied once into originalList, while
 * arrayCountry is the same list object the adapter displays, so filtering and clearing rewrite it
 * in place and then call notifyDataSetChanged. Typing filters the list, emptying the field or
 * tapping the cross restores every country, and tapping a row finishes with RESULT_OK.
 */
package org.quavero.app.safe.activities.importresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.adapters.CountrySelectionAdapter;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.interfaces.OnItemClickListener;
import org.quavero.app.safe.models.Country;
import org.quavero.app.safe.ui.HeaderView;

public class CountrySelectionActivity extends BaseActivity implements ActionBarListener, OnItemClickListener {

    public static final String EXTRA_ARRAY_COUNTRY = "array_country";
    public static final String EXTRA_SELECTED_COUNTRY = "selected_country";

    private RecyclerView recyclerCountry;
    private EditText editSearchBar;
    private View imgCross;

    /**
     * Backs the adapter directly and is never reassigned after initViews, so only in-place edits
     * to it reach the RecyclerView.
     */
    private ArrayList<Country> arrayCountry;
    private ArrayList<Country> originalList;

    private CountrySelectionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_selection);
        initViews();
    }

    private void initViews() {
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        recyclerCountry = findViewById(R.id.recycler_country);
        editSearchBar = findViewById(R.id.txt_search_bar);
        imgCross = findViewById(R.id.img_cross);
        imgCross.setOnClickListener(view -> onTextClearClicked());
        editSearchBar.addTextChangedListener(searchTextWatcher);

        arrayCountry = getIntent().getParcelableArrayListExtra(EXTRA_ARRAY_COUNTRY);

        // A separate copy keeps the unfiltered countries, because filtering and clearing both
        // empty arrayCountry before refilling it.
        originalList = new ArrayList<>(arrayCountry);

        recyclerCountry.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new CountrySelectionAdapter(arrayCountry, this);
        recyclerCountry.setAdapter(mAdapter);
    }

    @Override
    public void onLeftIconClicked(View view) {
        finish();
    }

    @Override
    public void onRightOptionClicked(View view) {
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent();
        // position indexes the filtered list, so with a search showing one row, position 0 returns
        // that row's country code, not the first country of the full list.
        intent.putExtra(EXTRA_SELECTED_COUNTRY, arrayCountry.get(position).getCountryCode());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Refills the list with every country and empties the field; this also runs from
     * afterTextChanged whenever the text becomes empty.
     */
    private void onTextClearClicked() {
        arrayCountry.clear();
        arrayCountry.addAll(originalList);
        // Detach the watcher so clearing the text does not trigger it again
        editSearchBar.removeTextChangedListener(searchTextWatcher);
        editSearchBar.setText("");
        imgCross.setVisibility(View.GONE);
        editSearchBar.addTextChangedListener(searchTextWatcher);
        mAdapter.notifyDataSetChanged();
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // Runs after every edit, and non-empty text refilters from originalList each time, so
        // deleting characters widens the results without relying on the previous filtered list.
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 0) {
                imgCross.setVisibility(View.VISIBLE);
                filterCountryAfter(editable.toString());
            } else {
                imgCross.setVisibility(View.GONE);
                onTextClearClicked();
            }

        }
    };

    private void filterCountryAfter(String data) {
        arrayCountry.clear();

        for (Country country : originalList) {
            // Case-insensitive substring match on the name: typing AN keeps both Canada and
            // France, since each lowercased name contains an.
            if (country.getCountryName().toLowerCase().contains(data.toLowerCase())) {
                arrayCountry.add(country);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

}
