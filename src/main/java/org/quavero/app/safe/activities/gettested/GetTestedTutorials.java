/*
 * Shows a tutorial carousel whose pages come from a single server request made in onCreate. On
 * success, each page is built on demand from the returned photo results, showing an image, a
 * description and a label that finishes the screen. When offline, or when the response has no
 * results, a toast or nothing is shown and the carousel is never filled.
 */
package org.quavero.app.safe.activities.gettested;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;

import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.models.PhotoResult;
import org.quavero.app.safe.models.PhotoSearchRequest;
import org.quavero.app.safe.models.PhotoSearchResponse;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetTestedTutorials extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_gettested);
        getServerData();
    }

    private void getServerData() {

        // Offline, the method returns after the toast, so initCarouselView is never reached.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(GetTestedTutorials.this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        final LoadingProgressDialog loadingDialog = LoadingProgressDialog.show(this);

        APIUtils.getPreLoginTutorials(new PhotoSearchRequest(38, 0, 10, true, 0), new Callback<PhotoSearchResponse>() {
            @Override
            public void onResponse(Call<PhotoSearchResponse> call, Response<PhotoSearchResponse> response) {
                // The dialog is dismissed on both paths. A missing body or result list leaves the
                // carousel unfilled, with no message.
                loadingDialog.dismiss();
                if (response != null && response.body() != null) {
                    if (response.body().getResult() != null) {
                        initCarouselView(response.body().getResult());
                    }
                }
            }

            @Override
            public void onFailure(Call<PhotoSearchResponse> call, Throwable t) {
                loadingDialog.dismiss();
            }
        });
    }


    private void initCarouselView(final List<PhotoResult> photoResults) {
        CarouselView carouselView = findViewById(R.id.carouselView);
        carouselView.setViewListener(position -> {
            View customView = getLayoutInflater().inflate(R.layout.item_get_tested_tutorial, null);
            ImageView imageView = customView.findViewById(R.id.imageView);
            TextView labelTextView = customView.findViewById(R.id.labelTextView);
            // Pages run in reverse list order. With 3 results, position 0 shows index 2 and
            // position 2 shows index 0.
            int itemPosition = photoResults.size() - 1 - position;
            TextView skipLabel = customView.findViewById(R.id.skip_label);
            Picasso.with(GetTestedTutorials.this).load(photoResults.get(itemPosition).getLargeURL()).placeholder(null).into(imageView);
            // The last page reads Done and the others Skip. Both simply finish the screen.
            skipLabel.setText(position == carouselView.getPageCount()-1 ? "Done" : "Skip");
            labelTextView.setText(photoResults.get(itemPosition).getDescription());
            skipLabel.setOnClickListener(v -> finish());
            return customView;
        });

        // The page count tells the carousel how many times to call the listener set above. The
        // carousel becomes visible only after it starts playing.
        carouselView.setPageCount(photoResults.size());
        carouselView.playCarousel();
        carouselView.setVisibility(View.VISIBLE);
    }
}
