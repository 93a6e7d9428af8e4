/*
 * Loads an image from a URI passed in the intent, scales it, shows it with a strip of filtered
 * thumbnails, and returns the chosen version as a saved image URI. Glide decodes the image;
 * bindDataToAdapter scales it and builds one unfiltered thumbnail plus one per filter in the pack.
 * Tapping a thumbnail applies that filter to a copy of the scaled bitmap for preview. The OK
 * button saves whichever bitmap is current and finishes with its URI, while the header's left icon
 * asks the caller to retake the image.
 */
package org.quavero.app.safe.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;

import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.enums.ImagePickerEnum;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.imagefilters.ThumbnailCallback;
import org.quavero.app.safe.utils.imagefilters.ThumbnailItem;
import org.quavero.app.safe.utils.imagefilters.ThumbnailsAdapter;
import org.quavero.app.safe.utils.imagefilters.ThumbnailsManager;

import timber.log.Timber;

public class ImageFilterActivity extends BaseActivity implements ThumbnailCallback, ActionBarListener {
    private RecyclerView thumbListView;
    private ImageView placeHolderImageView;
    /**
     * image holds the scaled source once loaded; currentFilterImage holds the last filtered
     * preview, and null means the unfiltered image is used.
     */
    private Bitmap image, currentFilterImage;
    /**
     * Aspect factors in which the longer side is 1.0; they size the scaled image and are passed to
     * ThumbnailsManager for the thumbnails.
     */
    private float constantWidth;
    private float consntantheight;
    private LoadingProgressDialog loadingProgressDialog;
    private Activity activity;
    private TextView left_option_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_filter);
        activity = this;
        Timber.i("Image Filter Activity Created");
        loadingProgressDialog = new LoadingProgressDialog(this);
        // Shown before loading starts; updateUiViews or showToastMessage dismisses it.
        loadingProgressDialog.show();
        initUIWidgets();
    }

    /**
     * Initiates the UI widgets, handles onClick listeners
     */
    private void initUIWidgets() {
        thumbListView = findViewById(R.id.thumbnails);
        placeHolderImageView = findViewById(R.id.place_holder_imageview);
        findViewById(R.id.okButton).setOnClickListener(v -> executeClicked());

        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        // Either the edit flag or an EDIT source hides the header's left text.
        if(getIntent().getBooleanExtra("is_edit_image", false))
            headerView.setLeftTextVisiblity(View.GONE);
        if ((ImagePickerEnum) getIntent().getSerializableExtra("image_picked_from") == ImagePickerEnum.EDIT) {
            headerView.setLeftTextVisiblity(View.GONE);
        }

        initHorizontalList();
    }

    /**
     * Sets up the horizontal filter list and loads the image to be filtered
     */
    private void initHorizontalList() {
        // horizontal RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        thumbListView.setLayoutManager(layoutManager);
        thumbListView.setHasFixedSize(true);
        loadBitmap();
    }

    private void loadBitmap() {
        String imageUriString = getIntent().getStringExtra("image_uri_string");
        if (imageUriString == null) {
            showToastMessage();
            return;
        }

        Uri uri = Uri.parse(imageUriString);
        try {
            // Memory and disk caching are both turned off, so each open decodes the URI fresh.
            Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            image = resource;
                            bindDataToAdapter();
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            showToastMessage();
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
            Timber.e(e);
            showToastMessage();
        }
    }

    private void bindDataToAdapter() {

        if (image == null) {
            showToastMessage();
            return;
        }

        Handler handler = new Handler();
        // Posting defers the scaling and thumbnail work to a later turn of the current thread's
        // message loop instead of running it inside Glide's callback.
        handler.post(() -> {

            // Example: 1200x800 gives ratio 1.5, factors 1.0 and 0.667, scaled to 640x426; 600x900
            // gives ratio 0.667, factors 0.667 and 1.0, scaled to 426x640. The longer side becomes
            // 640.
            final float ratio = image.getWidth() / (float) image.getHeight();

            constantWidth = Math.min(ratio, 1.0f);
            consntantheight = ratio < 1.0f ? 1.0f : (image.getHeight() / (float) image.getWidth());
            float multiplier = 640;
            image = Bitmap.createScaledBitmap(image, (int) (multiplier * constantWidth), (int) (multiplier * consntantheight), false);

            // Removes thumbs from any earlier run before this image's set is added.
            ThumbnailsManager.clearThumbs();
            List<Filter> filters = FilterPack.getFilterPack(getApplicationContext());
            String[] filterNames = getResources().getStringArray(R.array.image_filter_names);
            ThumbnailItem item;

            int i = 0;

            // The first name labels the unfiltered original, and later names pair with filters in
            // pack order, so the name array needs at least one more entry than the pack.
            item = new ThumbnailItem(filterNames[i++]);
            item.image = image;
            ThumbnailsManager.addThumb(item);

            for (Filter filter : filters) {
                item = new ThumbnailItem(filterNames[i++]);
                item.image = image;
                item.filter = filter;
                ThumbnailsManager.addThumb(item);
            }

            List<ThumbnailItem> thumbs = ThumbnailsManager.processThumbs(activity, constantWidth, consntantheight);
            updateUiViews(thumbs);
        });
    }

    @Override
    public void onThumbnailClick(Filter filter) {

        currentFilterImage = null;
        try {
            // The filter runs on a mutable ARGB_8888 copy, so the scaled source stays unfiltered
            // and each filter starts from the original.
            currentFilterImage = filter.processFilter(image.copy(Bitmap.Config.ARGB_8888, true));
        } catch (Exception e) {
            Timber.e(e);
        }
        // A null result, from an exception or from the filter itself, keeps the previous preview
        // and shows a toast.
        if (currentFilterImage == null) {
            runOnUiThread(() -> Toast.makeText(ImageFilterActivity.this, "Oops, couldn't process this image!", Toast.LENGTH_SHORT).show());
        } else {
            placeHolderImageView.setImageBitmap(currentFilterImage);
        }

    }

    private void executeClicked() {

        // Saving is refused offline with a toast, and the screen stays open.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        // If no thumbnail was tapped, the scaled unfiltered image is saved.
        Bitmap imageToPreview = currentFilterImage == null ? image : currentFilterImage;
        Uri imageUri = AppUtil.saveImage(ImageFilterActivity.this, imageToPreview);
        Timber.d("Image Uri: %s", imageUri);
        Intent intent = new Intent();
        // A failed save still returns RESULT_OK, with an empty string as the URI.
        intent.putExtra("image_uri_string", imageUri != null ? imageUri.toString() : "");
        setResult(RESULT_OK, intent);
        finish();
    }

    private void updateUiViews(List<ThumbnailItem> thumbs) {
        placeHolderImageView.setImageBitmap(image);
        // The activity itself is the thumbnail callback, so taps reach onThumbnailClick.
        ThumbnailsAdapter thumbnailsAdapter = new ThumbnailsAdapter(thumbs, (ThumbnailCallback) activity);
        thumbListView.setAdapter(thumbnailsAdapter);
        thumbnailsAdapter.notifyDataSetChanged();
        loadingProgressDialog.dismiss();
    }

    private void showToastMessage() {
        // Runs on the UI thread so it can be called from load callbacks; it also dismisses the
        // loading dialog.
        runOnUiThread(() -> {
            loadingProgressDialog.dismiss();
            Toast.makeText(ImageFilterActivity.this, "Please choose any other image!", Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onLeftIconClicked(View view) {
        Intent intent = new Intent();
        // Tells the caller to retake the image and passes back the original picker source extra
        // unchanged.
        intent.putExtra("image_retake_action", true);
        intent.putExtra("image_picked_from", getIntent().getSerializableExtra("image_picked_from"));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRightOptionClicked(View view) {
        // The right option finishes without setting a result.
        finish();
    }
}
