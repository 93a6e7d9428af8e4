/*
 * Lets a newly signed-up user choose, filter and upload a profile picture, or skip that step,
 * before opening the main screen. On creation it wires the buttons and, when online, asks the API
 * for the member's info. Picking an image opens ImageFilterActivity. Its result either reopens the
 * picker for a retake or returns a URI, which is compressed, shown in the preview and kept in
 * mCompressImaged. Showing a picture hides the skip button, which switches the add button from
 * opening the picker to uploading, and the upload callback goes to the main screen on both
 * response and failure.
 */
package org.quavero.app.safe.activities.onboarding;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.ImageFilterActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfilePicSelectionActivity extends BaseActivity {

    /**
     * Request code that lets onActivityResult tell the filter screen's result apart from others.
     */
    private static final int EXTRA_FILTER_ACTIVITY_CODE = 1011;

    private TextView mAddButton;
    private TextView mSkipButton;
    private String profilePicURL;
    private ImageView profileImg;
    private ImageView editProfilePic;
    /**
     * File of the picture now shown, compressed when compression worked. Only updateImage sets it
     * and uploadImage sends it.
     */
    private File mCompressImaged;
    private LinearLayout mContainerInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_pic);
        profileImg = findViewById(R.id.profileImg);
        editProfilePic = findViewById(R.id.edit_profile);
        mAddButton = findViewById(R.id.add_profile_pic);
        mSkipButton = findViewById(R.id.skip_profile_pic);
        mContainerInfo = findViewById(R.id.container_info_profile_pic);

        editProfilePic.setOnClickListener(view -> openImagePickerDialog());
        mAddButton.setOnClickListener(view -> {
            // The skip button's visibility is the mode flag. It is visible until updateImage shows
            // a picture and makes it INVISIBLE, so a visible skip button means there is nothing to
            // upload yet.
            if (mSkipButton.getVisibility() == View.VISIBLE) {
                openImagePickerDialog();
            } else {
                uploadImage();
            }
        });
        mSkipButton.setOnClickListener(view -> proceedToNextScreen());
        getUserInfoAfterSignUp();
    }

    private void openImagePickerDialog() {
        PickImageDialog.build(new PickSetup())
                .setOnPickResult(r -> {
                    if (r.getError() == null) {
                        Intent imageFilterIntent = new Intent(ProfilePicSelectionActivity.this, ImageFilterActivity.class);
                        imageFilterIntent.putExtra("image_uri_string", r.getUri().toString());
                        startActivityForResult(imageFilterIntent, EXTRA_FILTER_ACTIVITY_CODE);
                    } else {
                        //Handle possible errors
                        Toast.makeText(ProfilePicSelectionActivity.this, r.getError().getMessage(), Toast.LENGTH_LONG).show();
                    }
                })
                .show(ProfilePicSelectionActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EXTRA_FILTER_ACTIVITY_CODE && resultCode == RESULT_OK) {
            // A retake from the filter screen reopens the picker, and the return keeps the absent
            // URI from being read.
            if (data.getBooleanExtra("image_retake_action", false)) {
                openImagePickerDialog();
                return;
            }
            profilePicURL = data.getStringExtra("image_uri_string");
            if (profilePicURL != null)
                updateImage(profilePicURL);
        }
    }

    private void updateImage(String logoURL) {
        Uri profUri = Uri.parse(logoURL);

        File compressedImage = null;
        try {
            // Compresses at quality 100. On an IOException compressedImage stays null, and the
            // check below falls back to the uncompressed file at the same resolved path.
            compressedImage = new Compressor(this).setQuality(100).compressToFile(new File(getRealPathFromURI(profUri)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (compressedImage == null)
            compressedImage = new File(getRealPathFromURI(profUri));

        try {
            // The UI changes come after the decode, so if any step here throws, the screen stays
            // in picker mode and mCompressImaged keeps its earlier value.
            Bitmap prflImg = BitmapFactory.decodeFile(compressedImage.getPath());
            profileImg.setImageBitmap(prflImg);
            mContainerInfo.setVisibility(View.GONE);
            editProfilePic.setVisibility(View.VISIBLE);
            mAddButton.setText(R.string.txt_continue);
            mSkipButton.setVisibility(View.INVISIBLE);
            mCompressImaged = compressedImage;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column of the first row.
     * When the resolver returns no cursor, the URI's own path is used.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }

    private void proceedToNextScreen() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.putExtra("is_from_signup", true);
        // NEW_TASK with CLEAR_TASK drops the onboarding screens from the back stack, and finish
        // closes this one.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
        finish();
    }

    /**
     * Requests the member info with a null callback, so no result is handled here. The request is
     * skipped entirely when offline.
     */
    private void getUserInfoAfterSignUp() {
        if (!AppUtil.isConnectedToInternet(this)) return;
        APIUtils.getMember(null);
    }

    private void uploadImage() {
        // When offline it shows a message and stays on this screen, so the user can tap again once
        // connected.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.err_no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);
        APIUtils.updateAvatar(ProfilePicSelectionActivity.this, mCompressImaged, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any response, including an error status, counts as done. onFailure also moves on
                // after showing the message, so upload problems never hold the user on this step.
                loadingProgressDialog.dismiss();
                proceedToNextScreen();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(ProfilePicSelectionActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                loadingProgressDialog.dismiss();
                proceedToNextScreen();
            }
        });
    }

    /**
     * The empty body leaves the back button with no effect, so the only ways out are skip and
     * continue.
     */
    @Override
    public void onBackPressed() {
    }
}
