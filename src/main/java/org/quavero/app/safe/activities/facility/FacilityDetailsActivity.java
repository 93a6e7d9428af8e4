/*
 * Shows one testing facility taken from the ScheduleTestingData extra: address, name, phone,
 * optional distance, working hours, a map marker and an image carousel. A booking button forwards
 * the same data to ScheduleAppointmentActivity. initViews reads the extra first, and
 * selectedFacility and scheduleTestingData are then shared by the map, click and network
 * callbacks. In the background the facility's state is looked up among all states. When that
 * state's code differs from the one stored in the data, the state's primary physician is fetched
 * and written into scheduleTestingData, so a booking started after that reply carries the new
 * provider. When the screen is opened from checkout, a successful booking result is passed back to
 * the caller.
 */
package org.quavero.app.safe.activities.facility;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.quavero.app.safe.R;
import org.quavero.app.safe.activities.BaseActivity;
import org.quavero.app.safe.activities.gettested.ScheduleAppointmentActivity;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.api.ApiCallManagerReceiver;
import org.quavero.app.safe.db.entity.State;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.WorkingHours;
import org.quavero.app.safe.models.appointment.ScheduleTestingData;
import org.quavero.app.safe.models.facility.Facility;
import org.quavero.app.safe.models.physician.Physician;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FacilityDetailsActivity extends BaseActivity implements OnMapReadyCallback, ActionBarListener, View.OnClickListener {

	/**
	 * Request code for the checkout booking flow, which onActivityResult matches against.
	 */
	private static final int RESULT_CODE_SCHEDULE = 4140;

	/**
	 * This flag alone does not show the distance; the facility's distance must also be greater
	 * than zero.
	 */
	public static final String EXTRA_IS_TO_SHOW_DISTANCE = "is_to_show_distance";

	private HeaderView headerView;
	private TextView name, phoneNumber, distance, txtAddressBottom;
	private Facility selectedFacility;
	private ScheduleTestingData scheduleTestingData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facility_details_new);
		initViews();
		initImageCarousel();
	}

	private void initViews() {
		// The screen requires the "schedule_testing_data" extra with a selected facility, because
		// the code below dereferences selectedFacility without a null check.
		scheduleTestingData = getIntent().getParcelableExtra("schedule_testing_data");
		selectedFacility = scheduleTestingData.getSelectedFacility();

		name = findViewById(R.id.name);
		phoneNumber = findViewById(R.id.phone_number);
		distance = findViewById(R.id.distance);
		headerView = findViewById(R.id.header_view);
		TextView btnBookNow = findViewById(R.id.book_facility_btn);
		txtAddressBottom = findViewById(R.id.txt_address_bottom);
		headerView.setActionBarListener(this);

		// onMapReady arrives later and reads selectedFacility, which has already been set above.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		TextView txtAddressTop = findViewById(R.id.txt_address_top);
		// Builds the same two-line text for the top and bottom address fields: street on the first
		// line, then "city, state".
		String facilityAddress = selectedFacility.getAddress1() + "\n" + selectedFacility.getCity() + ", " + selectedFacility.getState();

		txtAddressTop.setText(facilityAddress);
		txtAddressBottom.setText(facilityAddress);
		name.setText(selectedFacility.getName());


		// The "#.#" pattern keeps at most one decimal: 3.456 becomes "3.5mi" and 2.0 becomes
		// "2mi".
		if (getIntent().getBooleanExtra(EXTRA_IS_TO_SHOW_DISTANCE, false)
				&& selectedFacility.getLatitudeLongitudeDistance() > 0) {
			DecimalFormat df = new DecimalFormat("#.#");
			String distanceText = df.format(selectedFacility.getLatitudeLongitudeDistance()) + "mi";
			distance.setText(distanceText);
		}
		phoneNumber.setText(selectedFacility.getPhone());

		btnBookNow.setOnClickListener(this);
		phoneNumber.setOnClickListener(this);
		findViewById(R.id.icon_phone).setOnClickListener(this);
		txtAddressBottom.setOnClickListener(this);
		findViewById(R.id.icon_location).setOnClickListener(this);

		// Hour rows are added only for a non-empty list; otherwise the container keeps whatever
		// visibility the layout gives it.
		if (scheduleTestingData.getSelectedFacility() != null && scheduleTestingData.getSelectedFacility().getWorkingHours() != null && scheduleTestingData.getSelectedFacility().getWorkingHours().size() > 0) {
			addTimeSlotViews(findViewById(R.id.container_time_slot), scheduleTestingData.getSelectedFacility().getWorkingHours());
		}

		LinearLayout bottomSheet = findViewById(R.id.bottom_sheet);
		BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);

    // The lookup runs asynchronously and only changes scheduleTestingData, never the views, so its
    // effect appears only in bookings made after it completes.
    getFacilityStateStateCode(selectedFacility);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		googleMap.addMarker(new MarkerOptions().position(new LatLng(selectedFacility.getLatitude(), selectedFacility.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
		// Zoom level 15 centers the camera on the same coordinates as the marker.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedFacility.getLatitude(), selectedFacility.getLongitude()), 15));
	}

	@Override
	public void onLeftIconClicked(View view) {
		onBackPressed();
	}

	@Override
	public void onRightOptionClicked(View view) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.book_facility_btn:
				if (!AppUtil.isConnectedToInternet(this)) {
					Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(this, ScheduleAppointmentActivity.class);
					// The reschedule extras are copied through unchanged, and the data object
					// includes any physician update that has already arrived.
					intent.putExtra("is_reschedule_order", getIntent().getBooleanExtra("is_reschedule_order", false));
					intent.putExtra("reschedule_order_order_no", getIntent().getStringExtra("reschedule_order_order_no"));
					intent.putExtra("schedule_testing_data", scheduleTestingData);

					// Only the checkout entry waits for a result; in every other case this screen
					// simply stays on the back stack beneath the booking screen.
					if (getIntent().getBooleanExtra("extra_is_from_checkout", false)) {
						intent.putExtra("extra_is_from_checkout", true);
						startActivityForResult(intent, RESULT_CODE_SCHEDULE);
					} else {
						startActivity(intent);
					}
				}
				break;
			case R.id.phone_number:
			case R.id.icon_phone:
				try {
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call. A device without a dialer is only logged.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + phoneNumber.getText().toString()));
					startActivity(callIntent);
				} catch (ActivityNotFoundException exception) {
					Timber.e(exception);
				}
				break;
			case R.id.txt_address_bottom:
			case R.id.icon_location:
				String GeoCode = "geo:%f,%f?q=%s";
				try {
					// Locale.ENGLISH keeps a '.' decimal separator in the coordinates whatever the
					// device locale, e.g. 40.5 prints as "40.500000". The full address is
					// URL-encoded into the q parameter.
					String uri = String.format(Locale.ENGLISH, GeoCode, selectedFacility.getLatitude(), selectedFacility.getLongitude(), Uri.encode(selectedFacility.getAddress1() + ", " + selectedFacility.getCity() + ", " + selectedFacility.getState() + " " + selectedFacility.getZip()));
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					startActivity(intent);
				} catch (ActivityNotFoundException exception) {
					Timber.e(exception);
				}
				break;

		}
	}

	/**
	 * populate Time slot views by facility
	 */
	private void addTimeSlotViews(View containerTimeSlot, List<WorkingHours> workingHoursList) {
		// Each entry becomes one inflated row. It is inflated without attaching so its layout
		// params come from the container, then added explicitly. An empty "from" time shows
		// "Closed" regardless of the "to" time.
		for (WorkingHours timeSlot : workingHoursList) {
			LayoutInflater inflater = LayoutInflater.from(this);
			ViewGroup childView = (ViewGroup) inflater.inflate(R.layout.item_facility_time, (LinearLayout) containerTimeSlot, false);
			((TextView) childView.findViewById(R.id.tv_slot_day)).setText(timeSlot.getWeekDays());
			String workingHour = "";
			if (TextUtils.isEmpty(timeSlot.getFrom())) {
				workingHour = "Closed";
			} else {
				workingHour = timeSlot.getFrom() + " - " + timeSlot.getTo();
			}
			( (TextView) childView.findViewById(R.id.tv_slot_time) ).setText(workingHour);
			( (LinearLayout) containerTimeSlot ).addView(childView);
		}
		containerTimeSlot.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is forwarded and closes this screen; a cancelled booking leaves it open.
		if (requestCode == RESULT_CODE_SCHEDULE && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}


	/**
	 * fill the image carousel with the facility image, if any, and placeholder images
	 */
	private void initImageCarousel() {
		// Three pages when an image URL exists, otherwise two. Only the last page shows the second
		// placeholder. With a URL: page 0 loads it, page 1 shows ic_image_facility_ph, page 2
		// shows ic_image_facility_ph_2. Without one: page 0 shows ic_image_facility_ph, page 1
		// shows ic_image_facility_ph_2.
		int PAGE_COUNT = selectedFacility != null && selectedFacility.getImageUrl() != null ? 3 : 2;
		CarouselView carouselView = findViewById(R.id.carouse_facility_details);
		carouselView.setViewListener(position -> {
			View imageView = getLayoutInflater().inflate(R.layout.item_facility_images_carausel, null);
			ImageView img = imageView.findViewById(R.id.iv_facility_details);
			if (PAGE_COUNT == 3 && position == 0 ) {
				Picasso.with(this)
						.load(selectedFacility.getImageUrl())
						.placeholder(null)
						.into(img);
			} else {
				img.setImageResource(position == (carouselView.getPageCount() -1) ?
						R.drawable.ic_image_facility_ph_2 : R.drawable.ic_image_facility_ph);
			}
			return imageView;
		});
		// The page count is set after the view listener so that every page is built by that
		// listener.
		carouselView.setPageCount(PAGE_COUNT);
	}

  private void updateProviderInCaseOtherStateFacilitySelected(State facilityState) {
    // Only a non-null body changes the data; on a failure the data keeps its previous physician.
    APIUtils.getPrimaryPhysician(facilityState.getId(), new Callback<Physician>() {
      @Override
      public void onResponse(Call<Physician> call, Response<Physician> response) {
        Physician physician = response.body();
        if (physician != null) {
          String physicianName = physician.getFirstName()+ " " + physician.getLastName();

          scheduleTestingData.setSelectedPhysicianId(Long.toString(physician.getId()));
          scheduleTestingData.setPhysicianImageUrl(physician.getProfileImageUrl());
          scheduleTestingData.setPhysicianName(physicianName);
        }
      }

      @Override
      public void onFailure(Call<Physician> call, Throwable t) {
        Timber.e(t, "Error while trying to get primary physician information in the state of %s", facilityState.getName());
      }
    });
  }

  private void getFacilityStateStateCode(Facility facility) {
    APIUtils.getAllStates(new ApiCallManagerReceiver() {
      @Override
      public void success(Object response) {
        if (response == null) return;
        // The callback receives an untyped Object, which is cast to a list of State.
        List<State> states = (List<State>) response;

        if (states != null && states.size() > 0) {
          for (State state: states) {
            // A state matches on either its two-letter code or its full name, ignoring case. The
            // first match ends the loop, and no match leaves the data untouched.
            if (state.getTwoLetterCode().equalsIgnoreCase(facility.getState()) ||
            state.getName().equalsIgnoreCase(facility.getState())) {
              // The physician is refetched only when the matched state's code differs from the
              // state code already stored in the data.
              if (!state.getTwoLetterCode().equalsIgnoreCase(scheduleTestingData.getStateCode())) {
                updateProviderInCaseOtherStateFacilitySelected(state);
              }
              break;
            }
          }
        }
      }

      @Override
      public void failure(Object response) {
        Timber.e(new Exception("Error while trying to get the list of states from the backend or the internal database."));
      }
    }, this);
  }
}
