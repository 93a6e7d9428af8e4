/*
 * Builds the home screen from SafeApp.getCurrentUser(): user name, profile picture, a banner, and
 * import and get-tested shortcuts. refreshData refetches member info, and a broadcast receiver
 * that listens only while the fragment is resumed repeats that refresh after a picture upload.
 * Photo changes start in AvatarDialog, come back through the AvatarHelperListener methods, pass
 * through AvatarHelper and ImageFilterActivity, and end in updateImage's upload. currentPhotoUri,
 * kept across recreation, marks a local photo and stops setData loading the server avatar while
 * set.
 */
package org.quavero.app.safe.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.ResponseBody;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.activities.ImageFilterActivity;
import org.quavero.app.safe.activities.MainActivity;
import org.quavero.app.safe.activities.MyInsuranceActivityNew;
import org.quavero.app.safe.activities.ResourcesActivity;
import org.quavero.app.safe.activities.orders.MyOrdersActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.enums.ImagePickerEnum;
import org.quavero.app.safe.helpers.AvatarHelper;
import org.quavero.app.safe.interfaces.HomeButtonsListener;
import org.quavero.app.safe.models.BannerRequest;
import org.quavero.app.safe.models.MemberInfo;
import org.quavero.app.safe.models.PhotoResult;
import org.quavero.app.safe.models.PhotoSearchResponse;
import org.quavero.app.safe.models.User;
import org.quavero.app.safe.ui.dialog.AvatarDialog;
import org.quavero.app.safe.ui.dialog.AvatarHelperListener;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.PicassoWithHeader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class HomeFragment extends Fragment implements AvatarHelperListener {

    /**
     * Request code shared by both ImageFilterActivity launches, new image and edit; results with
     * any other request code are handed to AvatarHelper.
     */
    private static final int EXTRA_FILTER_ACTIVITY_CODE = 1011;

    private AvatarHelper avatarHelper;
    private FrameLayout bannerContainer;
    private ImageView profilePic, arrowImage, iVBanner;
    private ProgressBar imageProgress;
    private boolean isArrowUp;

    private HomeButtonsListener mListener;
    /**
     * Uri of a photo being captured or just filtered. While it is non-null, setData does not load
     * the server avatar over it, and the upload broadcast sets it back to null.
     */
    private Uri currentPhotoUri = null;
    private TextView mUserName;
    //Avatar url field
    private String avatarUrl;

    /**
     * The profile picture broadcast has to carry this action to reach profilePictureReceiver.
     */
    private final IntentFilter profilePictureIntentFilter = new IntentFilter("safe.org.profile.pic");
    private final BroadcastReceiver profilePictureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Profile picture uploaded broadcast received.");
            // Clearing the local photo first lets the following setData call load the server
            // avatar again.
            currentPhotoUri = null;
            refreshData();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores a camera or filter uri saved in onSaveInstanceState, so a capture in
            // progress survives recreation.
            currentPhotoUri = savedInstanceState.getParcelable("CurrentPhotoUri");
        }
    }

    public void setHomeButtonListener(HomeButtonsListener listener) {
        mListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();

        Timber.d("Registering broadcast receiver for profile picture change.");
        // Paired with the unregister in onPause, so the receiver only listens while this fragment
        // is resumed.
        requireContext().registerReceiver(profilePictureReceiver, profilePictureIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();

        Timber.d("Unregistering broadcast receiver for profile picture change.");
        requireContext().unregisterReceiver(profilePictureReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Recreated on each attach with this fragment as both host and listener, and dropped on
        // detach, so it exists only while attached.
        avatarHelper = new AvatarHelper(this, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        avatarHelper = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        init(rootView);
        return rootView;
    }

    private void init(@NonNull View rootView) {
        mUserName = rootView.findViewById(R.id.tv_user_name);
        profilePic = rootView.findViewById(R.id.profile_pic);
        imageProgress = rootView.findViewById(R.id.progress_image);
        profilePic.setOnClickListener(view -> openImagePickerDialog());
        iVBanner = rootView.findViewById(R.id.banner_image);
        bannerContainer = rootView.findViewById(R.id.container_banner);

        // Set the width on the profile picture to match the height.
        ViewTreeObserver viewTreeObserver = profilePic.getViewTreeObserver();
        // Runs once, before the first draw: the listener removes itself and then sets the width to
        // the measured height, which makes the picture square.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                profilePic.getViewTreeObserver().removeOnPreDrawListener(this);
                profilePic.getLayoutParams().width = profilePic.getMeasuredHeight();
                profilePic.requestLayout();
                return true;
            }
        });

        TextView mTvImport = rootView.findViewById(R.id.tv_import);
        mTvImport.setOnClickListener(view -> {
            if (mListener != null)
                mListener.onImport();
        });

        TextView mTvGetTested = rootView.findViewById(R.id.tv_get_tested);
        mTvGetTested.setOnClickListener(view -> {
            if (mListener != null)
                mListener.onGetTested();
        });

        // Cached user data is shown at once; refreshData redraws it when the server answers,
        // unless the device is offline.
        setData(SafeApp.getCurrentUser());
        refreshData();
        loadBannerImage();
    }

    public void refreshData() {
        // Offline, no request is made and the cached data stays on screen.
        if (!AppUtil.isConnectedToInternet(requireContext())) {
            return;
        }

        APIUtils.getMember(new Callback<MemberInfo>() {
            @Override
            public void onResponse(Call<MemberInfo> call, Response<MemberInfo> response) {
                // The answer can arrive after the fragment is gone; in that case the views are not
                // touched.
                if (!isAdded()) {
                    return;
                }
                // The response body is not read; the view is redrawn from the user that SafeApp
                // holds.
                User member = SafeApp.getCurrentUser();
                setData(member);
            }

            @Override
            public void onFailure(Call<MemberInfo> call, Throwable t) {
                Timber.e(t, "Error while getting member information.");
            }
        });
    }

    private void setData(User mUser) {
        if (mUser == null) {
            return;
        }

        String fullName = AppUtil.getCapsWords(mUser.getFirstName()) + " " + AppUtil.getCapsWords(mUser.getLastName());
        mUserName.setText(fullName);

        // With no avatar URL, the picture view is made visible and keeps whatever drawable it
        // already has.
        if (TextUtils.isEmpty(mUser.getAvatarUrl())) {
            profilePic.setVisibility(View.VISIBLE);
            return;
        }

        // Worked case: a first call with "a.jpg" stores it and loads it, a later "A.JPG" matches
        // ignoring case and returns early, and "b.jpg" replaces it and loads.
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = mUser.getAvatarUrl();
        } else if (avatarUrl.equalsIgnoreCase(mUser.getAvatarUrl())) {
            return;
        } else {
            avatarUrl = mUser.getAvatarUrl();
        }

        // A local photo wins: the new server URL is remembered but not loaded while
        // currentPhotoUri is set.
        if (currentPhotoUri == null) {
            // Despite its name, this call only passes the URL to the left drawer in MainActivity;
            // no bitmap is fetched here.
            getBitmapFromURL(avatarUrl);
            loadProfilePicture(avatarUrl);
        }
    }

    private void loadProfilePicture(String avatarUrl) {
        // The spinner stays up until Picasso reports success or error, and both callbacks hide it.
        if (imageProgress != null) {
            imageProgress.setVisibility(View.VISIBLE);
        }
        PicassoWithHeader picasso = new PicassoWithHeader(requireContext());
        picasso.getPicasso()
                .load(avatarUrl)
                .placeholder(R.drawable.group_3)
                .into(profilePic, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (imageProgress != null) {
                            imageProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError() {
                        if (imageProgress != null) {
                            imageProgress.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public void openImagePickerDialog() {
        // No activity means the fragment is not attached, so no dialog is shown.
        if (getActivity() == null) {
            return;
        }

        if (!AppUtil.isConnectedToInternet(requireContext())) {
            Toast.makeText(requireContext(),
                    getString(R.string.err_no_internet),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Tells the dialog whether the current user has an avatar URL.
        final boolean hasAvatar = !TextUtils.isEmpty(SafeApp.getCurrentUser().getAvatarUrl());
        AvatarDialog dialog = new AvatarDialog(requireContext(), this, hasAvatar);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.i("Home Fragment Activity Result Called.");
        if (requestCode == EXTRA_FILTER_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
            // The filter screen can ask for a retake, which reopens the picker instead of
            // uploading anything.
            boolean take_new_image = data.getBooleanExtra("image_retake_action", false);
            if (take_new_image) {
                openImagePickerDialog();
                return;
            }
            String uriStr = data.getStringExtra("image_uri_string");
            if (uriStr != null) {
                // Storing the uri also keeps setData from loading the old server avatar until the
                // upload broadcast clears it.
                currentPhotoUri = Uri.parse(uriStr);
                updateImage(currentPhotoUri);
            }
        } else {
            // Every other result, including a cancelled result from the filter screen, goes to
            // AvatarHelper along with the pending camera uri.
            avatarHelper.onActivityResult(currentPhotoUri, requestCode, resultCode, data);
        }
    }

    private void updateImage(final Uri imageUri) {
        // The new picture is shown locally and in the drawer before the upload finishes.
        updateLeftMenuImage(imageUri);
        APIUtils.updateAvatar(requireContext(), imageUri, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    Timber.e("Error while updating avatar: %d", response.code());
                    if (isAdded()) {
                        Toast.makeText(requireContext(), "Error while updating avatar.", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // After a successful upload, member info is requested again without a callback.
                APIUtils.getMember(null);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.e(t, "Error while updating avatar.");
                Toast.makeText(requireContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateLeftMenuImage(Uri imageUri) {
        // Glide and the drawer both receive a file path resolved from the content uri, not the uri
        // itself.
        String imgPath = getRealPathFromURI(imageUri);
        try {
            Glide.with(requireContext())
                    .load(imgPath)
                    .placeholder(R.drawable.group_3)
                    .into(profilePic);
            if (getActivity() != null) {
                final MainActivity activity = (MainActivity) getActivity();
                activity.updateLeftDrawerImg(imgPath);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void getBitmapFromURL(final String src) {
        //updating image url for left drawer every time
        if (getActivity() != null) {
            final MainActivity activity = (MainActivity) getActivity();
            activity.updateLeftDrawerImg(src);
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        // With no cursor, the uri's own path is returned, which fits file uris; otherwise the DATA
        // column of the first row gives the file path.
        Cursor cursor = requireActivity().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String s = cursor.getString(idx);
            cursor.close();
            return s;
        }
    }

    private void loadBannerImage() {
        if (!AppUtil.isConnectedToInternet(requireContext())) {
            return;
        }

        BannerRequest request = new BannerRequest(0, 10);
        APIUtils.getBannerData(request, new Callback<PhotoSearchResponse>() {
            @Override
            public void onResponse(Call<PhotoSearchResponse> call, Response<PhotoSearchResponse> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.body() != null && response.body().getResult() != null && response.body().getResult().size() > 0) {
                    // Only the first banner in the response is used; an empty or missing result
                    // list leaves the banner as it is.
                    PhotoResult result = response.body().getResult().get(0);
                    processBannerData(result);
                }
            }

            @Override
            public void onFailure(Call<PhotoSearchResponse> call, Throwable t) {
                Timber.e(t, "Error while getting banner data.");
            }
        });
    }

    private void processBannerData(@NonNull final PhotoResult result) {
        Picasso.with(requireContext()).load(result.getLargeURL()).placeholder(null).into(iVBanner);
        bannerContainer.setOnClickListener(view -> {
            // Link IDs: 0 get tested, 1 import, 2 resources, 3 insurance opened with the from-home
            // flag, 4 orders, 5 the external URL in a browser; any other ID does nothing.
            switch (result.getLinkID()) {
                case 0:
                    if (mListener != null) {
                        mListener.onGetTested();
                    }
                    break;
                case 1:
                    if (mListener != null) {
                        mListener.onImport();
                    }
                    break;
                case 2:
                    startActivity(new Intent(requireContext(), ResourcesActivity.class));
                    break;
                case 3:
                    Intent mIntent = new Intent(requireContext(), MyInsuranceActivityNew.class);
                    mIntent.putExtra("is_from_home_screen", true);
                    startActivity(mIntent);
                    break;
                case 4:
                    startActivity(new Intent(requireContext(), MyOrdersActivity.class));
                    break;
                case 5:
                    String mUrl = result.getExternalURL();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(mUrl));
                    startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        avatarHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onEditPhoto() {
        if (!AppUtil.isConnectedToInternet(requireContext())) {
            Toast.makeText(requireContext(),
                    getString(R.string.err_no_internet),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The cast requires the picture to hold a BitmapDrawable; its bitmap is written to a fixed
        // cache file that the filter screen then edits.
        BitmapDrawable drawable = (BitmapDrawable) profilePic.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        File f = null;
        try {
            f = new File(requireContext().getCacheDir(), "temp_avatar.jpg");
            // An older temp file is deleted first, and the result is only logged, because
            // FileOutputStream truncates an existing file anyway.
            if (f.exists()) {
                boolean deleted = f.delete();
                Timber.d("Temp file existed, attempt to delete was %s.", deleted ? "successful" : "unsuccessful");
            }
            try (FileOutputStream fos = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            Timber.e(e, "Exception when trying to save picture for editing.");
            // Setting f to null marks the failure, so the check below shows a toast instead of
            // starting the editor.
            f = null;
        }

        if (f == null) {
            Toast.makeText(requireContext(),
                    "Error while trying to edit current avatar.",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent mIntent = new Intent(requireContext(), ImageFilterActivity.class);
        mIntent.putExtra("image_uri_string", Uri.fromFile(f).toString());
        // Marks this launch as an edit; onImageReceived instead passes where the image was picked
        // from.
        mIntent.putExtra("is_edit_image", true);
        startActivityForResult(mIntent, EXTRA_FILTER_ACTIVITY_CODE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putParcelable("CurrentPhotoUri", currentPhotoUri);
    }

    @Override
    public void onTakePhoto() {
        // AvatarHelper returns the uri the camera will write to; it is kept so onActivityResult
        // can hand it back to the helper.
        currentPhotoUri = this.avatarHelper.launchCamera();
    }

    @Override
    public void onChooseFromGallery() {
        avatarHelper.launchGallery();
    }

    @Override
    public void onRemovePhoto() {
        if (!AppUtil.isConnectedToInternet(requireContext())) {
            Toast.makeText(requireContext(),
                    getString(R.string.err_no_internet),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (imageProgress != null) {
            // The spinner shows until the delete call returns on either path.
            imageProgress.setVisibility(View.VISIBLE);
        }

        APIUtils.deleteProfileImage(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (imageProgress != null) {
                    imageProgress.setVisibility(View.GONE);
                }
                // After the delete call answers, the default drawable is shown and the drawer
                // image cleared, then member info is refetched.
                profilePic.setImageResource(R.drawable.group_3);
                if (getActivity() != null) {
                    final MainActivity activity = (MainActivity) getActivity();
                    activity.updateLeftDrawerImage(null);
                }

                APIUtils.getMember(null);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t, "Error while deleting profile pic");
                Toast.makeText(requireContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                if (imageProgress != null) {
                    imageProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onImageReceived(Uri uri, ImagePickerEnum imagePickerEnum) {
        // Every picked or captured image goes through ImageFilterActivity before upload, using the
        // same request code as edits.
        Intent mMediaIntent = new Intent(getActivity(), ImageFilterActivity.class);
        mMediaIntent.putExtra("image_uri_string", uri.toString());
        mMediaIntent.putExtra("image_picked_from", imagePickerEnum);
        Timber.i("Calling Image Filter Activity");
        startActivityForResult(mMediaIntent, EXTRA_FILTER_ACTIVITY_CODE);
    }

    @Override
    public void onEditSuccess() {
        // The edit only goes ahead when AvatarHelper's onEditClicked returns true.
        if (avatarHelper.onEditClicked()) {
            onEditPhoto();
        }
    }
}
