/*
 * Shows a swipeable tutorial carousel whose pages come from the server. onCreate calls
 * getServerData, which gives up with a toast when offline; otherwise it requests the tutorial
 * photos and passes the returned list to initCarouselView. That method builds one page per photo,
 * in reverse list order. The cancel button ends the screen with RESULT_OK, while "get started",
 * "Skip" and "Done" simply finish it.
 */
package org.quavero.app.safe.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.models.PhotoResult;
import org.quavero.app.safe.models.PhotoSearchRequest;
import org.quavero.app.safe.models.PhotoSearchResponse;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImportTutorials extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_import);
        getServerData();
    }


    private void getServerData() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingProgressDialog loadingDialog = LoadingProgressDialog.show(this);
        // The loading dialog is closed in both callbacks.
        APIUtils.getPreLoginTutorials(new PhotoSearchRequest(39, 0, 10, true, 0), new Callback<PhotoSearchResponse>() {
            @Override
            public void onResponse(Call<PhotoSearchResponse> call, Response<PhotoSearchResponse> response) {
                loadingDialog.dismiss();
                // A missing response body or result list leaves the carousel uninitialised and
                // never made visible by this code.
                if (response != null && response.body() != null && response.body().getResult() != null) {
                    initCarouselView(response.body().getResult());
                }
            }

            @Override
            public void onFailure(Call<PhotoSearchResponse> call, Throwable t) {
                loadingDialog.dismiss();
            }
        });
    }

    private void initCarouselView(List<PhotoResult> photoResultList) {
        CarouselView carouselView = findViewById(R.id.carouselView);

        ViewListener viewListener = new ViewListener() {
            @Override
            public View setViewForPosition(int position) {

                // Inflated with no parent; the carousel attaches the returned view itself.
                View customView = getLayoutInflater().inflate(R.layout.item_get_tested_tutorial, null);
                ImageView imageView = customView.findViewById(R.id.imageView);

                TextView labelTextView = customView.findViewById(R.id.labelTextView);
                TextView skipLabel = customView.findViewById(R.id.skip_label);

                customView.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
                    // This button gives the caller RESULT_OK; the other buttons finish without
                    // setting a result.
                    setResult(Activity.RESULT_OK);
                    finish();
                });
                customView.findViewById(R.id.tv_get_started).setOnClickListener(view -> {
                    finish();
                });
                // The container holding the cancel and "get started" buttons is hidden on every
                // page.
                customView.findViewById(R.id.bottom_buttons).setVisibility(View.INVISIBLE);

                // Pages are shown in reverse order of the server list
                int pos = photoResultList.size() - 1 - position;
                // Example: with 4 photos, page 0 shows photo 3 and page 3 shows photo 0.
                Picasso.with(ImportTutorials.this).load(photoResultList.get(pos).getLargeURL()).placeholder(null).into(imageView);
                // The last page reads "Done", every other page "Skip"; both labels just finish the
                // screen.
                skipLabel.setText(position == carouselView.getPageCount() - 1 ? "Done" : "Skip");
                labelTextView.setText(photoResultList.get(pos).getDescription());
                skipLabel.setOnClickListener(view -> {
                    ImportTutorials.this.finish();
                });

                return customView;
            }
        };
        carouselView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The page indicator is hidden on the last page and shown on every other page.
                carouselView.setIndicatorVisibility(i == carouselView.getPageCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        carouselView.setViewListener(viewListener);
        // The page count equals the number of photos, so an empty list yields a carousel with no
        // pages.
        carouselView.setPageCount(photoResultList.size());
        carouselView.playCarousel();
        carouselView.setVisibility(View.VISIBLE);
    }

}
