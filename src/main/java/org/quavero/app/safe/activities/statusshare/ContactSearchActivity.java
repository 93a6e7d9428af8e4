/*
 * Lists device contacts that have phone numbers, filters them by name prefix as the user types,
 * and hands the chosen contact on to the details screen. onCreate either requests READ_CONTACTS or
 * loads the contacts at once; a granted result also loads them, and a refusal finishes with a
 * toast. Loading runs on a background thread and returns to the UI thread to build
 * ContactSearchAdapter, which reports filter counts through onSearchFound and taps through
 * onItemClick. A tap reads the contact's phone rows, sends them as JSON to ContactDetailsActivity
 * with request code 100, and a RESULT_OK from there closes this screen too.
 */
package org.quavero.app.safe.activities.statusshare;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PermissionUtils;
import org.quavero.app.safe.utils.TypefaceUtil;

/**
 * <h1>ContactSearchActivity</h1>
 */

public class ContactSearchActivity extends BaseActivity
        implements ActionBarListener,
        ContactSearchAdapter.SearchItemClick,
        ContactSearchAdapter.SearchListener {

    private RecyclerView mRecylerView;
    /**
     * Sorted contact list assigned on the worker thread and then handed to the adapter on the UI
     * thread.
     */
    private ArrayList<ContactDTO> mResultData;
    /**
     * Stays null until loading succeeds; the text watcher checks it, so typing before the list
     * arrives filters nothing.
     */
    private ContactSearchAdapter mAdapter;

    private String mQuery = "";
    /**
     * Read in init; getRawContactsIdList uses it for every initials badge, so init has to run
     * before fetchContactData.
     */
    private int backgroundColor;
    private TextView mNoContactText, mSelectContactText;

    private View imgCross;
    private EditText editSearchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);

        // Views and the badge color are set up before the permission check, because an immediate
        // fetchContactData depends on both.
        init();

        if (!PermissionUtils.hasPermission(Manifest.permission.READ_CONTACTS)) {
            PermissionUtils.requestPermission(this, Manifest.permission.READ_CONTACTS,
                    PermissionUtils.PERMISION_CONTACTS);
        } else {
            fetchContactData();
        }
    }

    /**
     * <p>This method is used for initialize @{@link android.view.View} from layout file</p>
     */
    private void init() {
        HeaderView headerView = findViewById(R.id.header_view);
        mRecylerView = findViewById(R.id.contactsRecyclerView);
        mNoContactText = findViewById(R.id.no_contact_found);
        mSelectContactText = findViewById(R.id.select_contact_text);

        editSearchBar = findViewById(R.id.txt_search_bar);
        imgCross = findViewById(R.id.img_cross);
        headerView.setHeaderLineVisiblity(View.GONE);
        headerView.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        headerView.setBackground(ContextCompat.getColor(this, R.color.profile_pic_red));
        headerView.setLeftIcon(R.drawable.ic_white_back);
        mNoContactText.setVisibility(View.GONE);

        editSearchBar.addTextChangedListener(searchTextWatcher);
        headerView.setActionBarListener(this);
        mRecylerView.setLayoutManager(new LinearLayoutManager(this));

        backgroundColor = ContextCompat.getColor(this, R.color.physician_img_bg);

        // Clearing the text fires the watcher, which resets the filter to the full list and hides
        // the cross.
        imgCross.setOnClickListener(v -> {
            editSearchBar.setText("");
        });
    }

    /**
     * This method show contact list on recyler view
     */
    private void fetchContactData() {
        // Shown on the UI thread; both outcomes below dismiss it inside runOnUiThread.
        final LoadingProgressDialog loadingDialog = LoadingProgressDialog.show(this);

        // Contact queries run off the main thread, and all view work is posted back with
        // runOnUiThread.
        Thread thread = new Thread(() -> {
            ArrayList<ContactDTO> listContacts = getRawContactsIdList();
            Log.e("SAFE_LOG", "sizzzze " + listContacts.size());

            // With no contacts only a toast appears and no adapter is created, so later typing has
            // no effect.
            if (listContacts.size() == 0) {
                runOnUiThread(() -> {
                    Toast.makeText(ContactSearchActivity.this, R.string.no_contact_found, Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                });
                return;
            }
            // String.compareTo is case-sensitive, so "Zoe" sorts before "adam", because uppercase
            // letters have lower code points.
            Collections.sort(listContacts, (contactDTO, t1) -> contactDTO.getName().compareTo(t1.getName()));
            mResultData = listContacts;
            runOnUiThread(() -> {
                // This activity serves as both the click listener and the search-count listener.
                mAdapter = new ContactSearchAdapter(ContactSearchActivity.this, mResultData, ContactSearchActivity.this, ContactSearchActivity.this);
                mRecylerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
            });
        });
        thread.start();
    }

    /*this method use to handle action bar left option click*/
    @Override
    public void onLeftIconClicked(View view) {
        finish();
    }

    /*this method use to handle action bar right option click*/
    @Override
    public void onRightOptionClicked(View view) {

    }

    @Override
    public void onItemClick(ContactDTO obj) {
        retrieveContactNumber(obj);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Filtering runs asynchronously; its match count arrives later through onSearchFound.
            if (mAdapter != null) mAdapter.getFilter().filter(charSequence.toString());
            // The clear icon is visible only while the field has text.
            if (charSequence.length() > 0) {
                imgCross.setVisibility(View.VISIBLE);
            } else {
                imgCross.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };


    /**
     * This method provides contact info amd adds this into local arry list
     * @return arraylist
     */
    private ArrayList<ContactDTO> getRawContactsIdList() {
        // Queries the Contacts table for id, name, phone flag and thumbnail URI and keeps only the
        // rows whose phone flag is above zero.
        ArrayList<ContactDTO> mContactesArrayList = new ArrayList<>();

        String phoneNumber, image_uri, displayName;
        // The badge builder is configured once and reused for every contact without a photo.
        TextDrawable.IShapeBuilder builder = TextDrawable.builder().beginConfig()
                .fontSize(AppUtil.convertDpToPx(this, 18))
                .useFont(TypefaceUtil.getAvenirMediumTypeface(this))
                .endConfig();
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{"_id", "display_name", "has_phone_number", "photo_thumb_uri"},
                null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                // The variable phoneNumber receives the _id column, which setId stores and
                // retrieveContactNumber later queries by.
                phoneNumber = cursor.getString(cursor.getColumnIndex("_id"));
                image_uri = cursor.getString(cursor.getColumnIndex("photo_thumb_uri"));
                // The flag is read as a string and parsed; a value of 0 drops the contact from the
                // list.
                int hasPhone = Integer.parseInt(cursor.getString(cursor.getColumnIndex("has_phone_number")));
                if (hasPhone > 0) {
                    ContactDTO contactesDTO = new ContactDTO();
                    // Contacts with a thumbnail keep its URI; the others get an initials badge,
                    // and none is set when getFirstAndLastName returns null or an empty array.
                    if (image_uri == null) {
                        String[] name = AppUtil.getFirstAndLastName(displayName);
                        if (name != null && name.length > 0) {
                            contactesDTO.setRoundNameDrawable(builder.buildRound(Character.toString(name[0].charAt(0)) + (name.length > 1 ? Character.toString(name[name.length - 1].charAt(0)) : ""), backgroundColor));
                        }
                    } else {
                        contactesDTO.setImagUri(image_uri);
                    }
                    contactesDTO.setName(displayName);
                    contactesDTO.setId(phoneNumber);
                    mContactesArrayList.add(contactesDTO);
                }
            } while (cursor.moveToNext());
        }
        // Closed whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }
        return mContactesArrayList;

    }

    /**
     * This menthod is provide contact details
     */
    private void retrieveContactNumber(ContactDTO mContactDetails) {
        // Runs on the UI thread: it re-queries the contact by id, then reads its Phone rows, where
        // data1 is the number and data2 the type constant.
        String contactID = mContactDetails.getId();
        ContactDetailsDto obj = new ContactDetailsDto();
        obj.setName(mContactDetails.getName());
        obj.setImagUri(mContactDetails.getImagUri());
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                "_id = ?", new String[]{contactID},
                null);
        if (cursor.moveToFirst()) {
            String contact_id = cursor.getString(cursor.getColumnIndex("_id"));
            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    "contact_id = ?", new String[]{contact_id},
                    null);
            // Initial capacity comes from the row count; rows with unrecognised types are skipped
            // below, so the list can end up smaller.
            ArrayList<ContactTypeDTO> phoneList = new ArrayList<>(pCur.getCount());

            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (pCur.moveToNext()) {
                String number = pCur.getString(pCur.getColumnIndex("data1"));
                int type = pCur.getInt(pCur.getColumnIndex("data2"));
                ContactTypeDTO typeNumberOBj = new ContactTypeDTO();
                typeNumberOBj.setNumber(number);
                Log.d("SAFE_LOG", "Num " + number + "  type " + type);
                // Only home, mobile, other and work numbers are kept, each with a lowercase label;
                // any other type, such as fax or pager, is dropped.
                switch (type) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        typeNumberOBj.setType("home");
                        phoneList.add(typeNumberOBj);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        typeNumberOBj.setType("mobile");
                        phoneList.add(typeNumberOBj);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                        typeNumberOBj.setType("other");
                        phoneList.add(typeNumberOBj);
                        break;
                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        typeNumberOBj.setType("work");
                        phoneList.add(typeNumberOBj);
                        break;

                }
            }
            pCur.close();
            // When the contact row is not found, no phone list is set on obj.
            obj.setPhoneNoList(phoneList);
        }
        cursor.close();
        // The details screen opens even when the contact lookup found nothing.
        proceedToNextScreen(obj);
    }

    private void proceedToNextScreen(ContactDetailsDto obj) {
        Intent intent = new Intent(this, ContactDetailsActivity.class);
        intent.putExtra("extra_contact_details", new Gson().toJson(obj));
        // Request code 100 is matched in onActivityResult.
        startActivityForResult(intent, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The details screen returns RESULT_OK after launching the share screen, so this screen
        // also leaves the back stack.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onSearchFound(int foundCount) {
        // Zero matches hides the list and its prompt and shows the no-contact text; any match
        // restores them.
        if (foundCount == 0) {
            noSearchFoundUI();
        } else {
            searchFoundUI();
        }
    }

    private void noSearchFoundUI() {
        mNoContactText.setVisibility(View.VISIBLE);
        mRecylerView.setVisibility(View.GONE);
        mSelectContactText.setVisibility(View.GONE);
    }

    private void searchFoundUI() {
        mNoContactText.setVisibility(View.GONE);
        mRecylerView.setVisibility(View.VISIBLE);
        mSelectContactText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, since a single permission was requested; any
        // other outcome finishes the screen with a toast.
        if (requestCode == PermissionUtils.PERMISION_CONTACTS
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fetchContactData();
        } else {
            finish();
            Toast.makeText(ContactSearchActivity.this, R.string.provide_permission, Toast.LENGTH_SHORT).show();
        }
    }

}
