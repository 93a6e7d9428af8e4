/*
 * Shows the pre-login screen: a carousel of tutorial slides fetched from the server, plus buttons
 * leading to log-in and sign-up. onCreate starts the fetch, which shows a loading dialog. When a
 * non-null result list arrives, it is passed to initCarouselView, which builds and reveals the
 * carousel. When offline, only a toast is shown and the carousel is left unfilled. onCreate also
 * calls SafeApp.setFirstTimeLaunch() on every creation.
 */
package org.quavero.app.safe.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.List;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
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

import timber.log.Timber;

public class StartActivity extends BaseActivity {

    private List<PhotoResult> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        executePreLoginTutorials();

        SafeApp.setFirstTimeLaunch();

        TextView buttonLogIn = findViewById(R.id.loginButton);
        TextView buttonSignUp = findViewById(R.id.signupButton);
        // Log-in and sign-up open on top of this activity, which is not finished, so Back returns
        // here.
        buttonLogIn.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));
        buttonSignUp.setOnClickListener(v -> startActivity(new Intent(this, SignUpNewActivity.class)));
    }


    private void executePreLoginTutorials() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        final LoadingProgressDialog loadingProgressDialog = LoadingProgressDialog.show(this);

        // The loading dialog is dismissed on both the success and failure paths. A response with
        // no body or no result list leaves the carousel unfilled.
        APIUtils.getPreLoginTutorials(new PhotoSearchRequest(35, 0, 10, true, 0), new Callback<PhotoSearchResponse>() {
            @Override
            public void onResponse(Call<PhotoSearchResponse> call, Response<PhotoSearchResponse> response) {
                loadingProgressDialog.dismiss();
                if (response.body() == null || response.body().getResult() == null) {
                    return;
                }

                initCarouselView(response.body().getResult());
            }

            @Override
            public void onFailure(Call<PhotoSearchResponse> call, Throwable t) {
                Timber.e(t);
                loadingProgressDialog.dismiss();
            }
        });
    }


    /**
     * Pages are inflated on demand by the listener. The page count is the list size, so an empty
     * list produces no pages.
     */
    private void initCarouselView(List<PhotoResult> list) {

        ViewListener viewListener = position -> {
            View customView = getLayoutInflater().inflate(R.layout.slider_item, null);

            ImageView imageView = customView.findViewById(R.id.imageView);
            TextView titleTxtView = customView.findViewById(R.id.titleTextView);
            TextView descTxtView = customView.findViewById(R.id.labelTextView);

            // pages are shown in reverse order of the list
            int position1 = list.size() - 1 - position;
            // With three items, page 0 shows index 2 and page 2 shows index 0.
            Glide.with(StartActivity.this).load(list.get(position1).getLargeURL()).into(imageView);
            titleTxtView.setText(list.get(position1).getTitle());
            descTxtView.setText(list.get(position1).getDescription());
            return customView;
        };

        CarouselView carouselView = findViewById(R.id.carouselView);
        carouselView.setViewListener(viewListener);
        carouselView.setPageCount(list.size());
        carouselView.playCarousel();
        // Revealed only once there is data to show.
        carouselView.setVisibility(View.VISIBLE);
    }
}
