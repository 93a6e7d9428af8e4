/*
 * Shows TestResult cards in a RecyclerView with a name, a date or pending line, a status icon and
 * a card background chosen from that icon. The static setShownStatus fills each TestResult's date
 * string, dos string and status resource from its raw fields. onBindViewHolder only reads those
 * derived fields. setDisplayMode chooses the compact test_item layout or the test_item_extensive
 * layout for holders created afterwards, and clicks pass the bound position to the listener.
 */
package org.quavero.app.safe.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.quavero.app.safe.R;
import org.quavero.app.safe.enums.TestResultEnum;
import org.quavero.app.safe.models.TestResult;
import org.quavero.app.safe.models.TestResultResponse;

import timber.log.Timber;

public class TestResultAdapter extends RecyclerView.Adapter<TestResultAdapter.ViewHolder> {

    private final String TAG = TestResultAdapter.class.getSimpleName();
    private final ArrayList<TestResult> results;
    private final OnItemClickListener onItemClickListener;
    /**
     * 0 selects test_item and 1 selects test_item_extensive; any other value falls back to
     * test_item.
     */
    private int displayMode = 0;

    /**
     * sdf formats the shown date and parseDate reads the stored timestamp, turning
     * year-month-day-T-time into month/two-digit day/four-digit year. Both are static, so every
     * instance and setShownStatus share them.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yyyy", Locale.US);
    private static final SimpleDateFormat parseDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /** Sets what a card shows for a test of the given status: its date or "Pending", and its icon. */
    public static void setShownStatus(TestResultResponse result, TestResult testResult) {
        // A date of service takes priority over the pending label. A value that fails to parse is
        // logged and leaves the date string unchanged.
        if (testResult.getDos() != null) {
            try {
                Date date = parseDate.parse(testResult.getDos());
                testResult.setDateString(sdf.format(date));
            } catch (ParseException e) {
                Timber.e(e);
            }
        } else if (result.getPendingRequest() != null && testResult.getStatus() != null) {
            testResult.setDosString("Pending");
        }
        // The first enum constant whose value equals the test value supplies the icon. With no
        // match, the status resource is left unchanged.
        for (TestResultEnum testResultEnum : TestResultEnum.values()) {
            if (testResultEnum.getValue() == testResult.getTestValue()) {
                testResult.setStatusResource(testResultEnum.getResource());
                break;
            }
        }
    }

    public TestResultAdapter(ArrayList<TestResult> results, OnItemClickListener onItemClickListener) {
        this.results = results;
        this.onItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View v;
        TextView nameTextView;
        TextView resultTextView;
        ImageView testImg;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            nameTextView = v.findViewById(R.id.testName);
            resultTextView = v.findViewById(R.id.testResults);
            testImg = v.findViewById(R.id.testImg);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(getItemLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TestResult resultItem = results.get(position);
        Timber.tag(TAG).d("%s: %s", resultItem.getShortName(), resultItem.getTestValue());
        holder.nameTextView.setText(!TextUtils.isEmpty(resultItem.getShortName()) ? resultItem.getShortName().toUpperCase() : "");

        // A non-null date string is shown as "As of " followed by the date; otherwise the dos
        // string, such as Pending, is shown as it is.
        holder.resultTextView.setText(resultItem.getDateString() != null
                ? "As of " + resultItem.getDateString() : resultItem.getDosString());

        final int imgOrStatusColor = resultItem.getStatusResource();
        holder.testImg.setImageResource(imgOrStatusColor);

        // card background follows the status icon
        if (imgOrStatusColor == R.drawable.review) {
            holder.v.setBackgroundResource(R.drawable.bg_status_card_item_yellow);
        } else if (imgOrStatusColor == R.drawable.statusnegative) {
            holder.v.setBackgroundResource(R.drawable.bg_status_card_item_green);
        } else if (imgOrStatusColor == R.drawable.statuspositive) {
            holder.v.setBackgroundResource(R.drawable.bg_status_card_item_purple);
        } else { // any other status
            holder.v.setBackgroundResource(R.drawable.bg_status_card_item_grey);
        }

        // The listener captures the position passed to this bind and is replaced on each rebind.
        // Nothing is reported when no listener was given.
        holder.v.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return results == null ? 0 : results.size();
    }

    /**
     * Returns the adapter for chaining. The mode is only read when onCreateViewHolder inflates a
     * layout, so holders that already exist keep theirs.
     */
    public TestResultAdapter setDisplayMode(int mode) {
        displayMode = mode;
        return this;
    }

    public int getDisplayMode() {
        return displayMode;
    }


    /**
     * Protected, so a subclass can supply another layout. Any such layout still needs testName,
     * testResults and testImg, because ViewHolder looks them up and onBindViewHolder writes to
     * them.
     */
    protected int getItemLayoutId() {
        return displayMode == 1 ? R.layout.test_item_extensive : R.layout.test_item;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
