/*
 * Shows a bottom sheet with a wheel picker over a list passed in its arguments, and reports the
 * chosen item back. The static show() stores the list, title and start position in the arguments,
 * and sets the target view, cancelability and dismiss listener before showing. setupDialog reads
 * those arguments, finds the longest value, and fills the wheel on the first global layout of a
 * proxy text view. Done passes the position, the raw list item and the target view to the dismiss
 * listener, then dismisses. The static show() never sets the lower-case flag, so it reads as false
 * and rows go through AppUtil.getCapsWords.
 */
package org.quavero.app.safe.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.ui.CustomTextView;
import org.quavero.app.safe.utils.AppUtil;
import org.quavero.app.safe.utils.TypefaceUtil;

public class BottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Bundle keys shared by the static show() that writes the arguments and setupDialog that reads
     * them.
     */
    public static final String INTENT_KEY_ARRAY_STRING = "array_string";
    public static final String INTENT_KEY_SELECTED_POSITION = "selected_position";
    public static final String INTENT_KEY_HEADER_TITLE = "header_title";
    public static final String INTENT_KEY_SHOW_LOWER_CASE = "is_to_show_lower_case";

    private WheelPicker wheelPicker;
    /**
     * Applied to the wheel only inside setupDialog, so it must be set before the dialog is set up
     * to have any effect.
     */
    private WheelPicker.OnItemSelectedListener itemSelectedListener;
    private OnBottomSheetDismmissListener onBottomSheetDismissListener;
    private ArrayList arrayData;
    /**
     * Longest value by character count; it starts empty, so the first non-empty value replaces it,
     * and on ties the earlier value is kept.
     */
    private String max = "";
    private boolean mShowLowerCase;

    private View mTargetView;// view who needs to be marked

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        Bundle args = getArguments();
        // Arguments must be present; show() stores the list with putStringArrayList and it is read
        // back here as a Serializable ArrayList.
        arrayData = (ArrayList) args.getSerializable(INTENT_KEY_ARRAY_STRING);
        final String headerName = args.getString(INTENT_KEY_HEADER_TITLE);
        // getInt falls back to 0 when no position was stored.
        final int selectedPosition = args.getInt(INTENT_KEY_SELECTED_POSITION);
        mShowLowerCase = args.getBoolean(INTENT_KEY_SHOW_LOWER_CASE);

        View contentView = View.inflate(getContext(), R.layout.v_bottom_sheet_dialog, null);
        wheelPicker = contentView.findViewById(R.id.wheel_picker);
        TextView done = contentView.findViewById(R.id.done);
        TextView headerTitle = contentView.findViewById(R.id.header_title);
        headerTitle.setText(headerName);
        dialog.setContentView(contentView);

        // Example: for ["Jan", "March", "May"], "March" (5) replaces "Jan" (3), and "May" (3) is
        // not longer, so max ends as "March".
        for (int i = 0; i < arrayData.size(); i++) {
            String data = String.valueOf(arrayData.get(i));
            if (data.length() > max.length()) {
                max = data;
            }
        }

        CustomTextView tv = contentView.findViewById(R.id.proxy_text_view);

        // Runs after layout, so tv.getWidth() holds the measured width of the proxy view.
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                tv.getPaint().getTextBounds(max, 0, max.length(), r);
                // When the longest value fits the proxy width, the wheel is filled here. The lines
                // below fill it again either way and then remove the listener, so the wheel is
                // populated on the first layout pass whether or not the text fits.
                if (r.width() <= tv.getWidth()) {
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    tv.setVisibility(View.GONE);
                    ArrayList data = new ArrayList();
                    for (int i = 0; i < arrayData.size(); i++) {
                        String value = String.valueOf(arrayData.get(i));
                        data.add(getRowData(value));
                    }
                    wheelPicker.setData(data);
                    wheelPicker.setSelectedItemPosition(selectedPosition);
                }
                ArrayList data = new ArrayList();
                for (int i = 0; i < arrayData.size(); i++) {
                    String value = String.valueOf(arrayData.get(i));
                    tv.getPaint().getTextBounds(value, 0, value.length(), r);
                    data.add(getRowData(value));
                }
                wheelPicker.setData(data);
                wheelPicker.setSelectedItemPosition(selectedPosition);

                // Removing the listener keeps later layout passes from resetting the data and the
                // selection.
                tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                tv.setVisibility(View.GONE);
            }
        });

        Typeface mTypeface = TypefaceUtil.getAvenirBookTypeface(getContext());
        wheelPicker.setTypeface(mTypeface);
        // Three rows are visible at a time, so the selected row sits in the middle.
        wheelPicker.setVisibleItemCount(3);
        // Takes whatever listener is set at this moment; if none was set, null is passed.
        wheelPicker.setOnItemSelectedListener(itemSelectedListener);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayData == null) return;
                int position = wheelPicker.getCurrentItemPosition();
                if (onBottomSheetDismissListener != null) {
                    // The listener gets the original list element, not the cased row text; for
                    // example "new york" may be shown as caps words while the raw value is passed
                    // back.
                    onBottomSheetDismissListener.onDismiss(position, arrayData.get(position), mTargetView);
                }
                dismissAllowingStateLoss();
            }
        });
        // Reflects the canCancel passed to show(); a non-cancelable sheet keeps the cancel
        // control's space but hides it.
        if (!isCancelable()) {
            contentView.findViewById(R.id.dialog_cancel).setVisibility(View.INVISIBLE);
        } else {
            contentView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }
    }


    /**
     * Null gives an empty row; otherwise the value is lowercased in the default locale when the
     * flag is set, or passed to AppUtil.getCapsWords.
     */
    private String getRowData(String value) {
        if (value == null) {
            return "";
        } else if (mShowLowerCase) {
            return value.toLowerCase();
        } else {
            return AppUtil.getCapsWords(value);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Both listeners must be set before setupDialog runs, because the item-selected one is copied
     * into the wheel there.
     */
    public void setOnItemSelectedListener(WheelPicker.OnItemSelectedListener itemSelectedListener,
                                          OnBottomSheetDismmissListener onBottomSheetDismissListener) {
        this.itemSelectedListener = itemSelectedListener;
        this.onBottomSheetDismissListener = onBottomSheetDismissListener;
    }

    public void setOnBottomSheetDismmissListener(OnBottomSheetDismmissListener onBottomSheetDismissListener) {
        this.onBottomSheetDismissListener = onBottomSheetDismissListener;
    }

    /**
     * Shortcut with no target view and a cancelable sheet; the created dialog is not returned.
     */
    public static void show(String headerTitle, ArrayList values, int position, FragmentActivity fragmentActivity,
                            OnBottomSheetDismmissListener listener) {
        show(headerTitle, values, position, fragmentActivity, null, listener, true);
    }

    public static BottomSheetDialog show(String headerTitle, ArrayList values, int position, FragmentActivity fragmentActivity,
                                         View v, OnBottomSheetDismmissListener listener, boolean canCancel) {
        // For a null or empty list nothing is shown, null is returned and the listener is never
        // called.
        if (values == null || values.size() == 0) return null;
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(INTENT_KEY_ARRAY_STRING, values);
        bundle.putString(INTENT_KEY_HEADER_TITLE, headerTitle);
        bundle.putInt(INTENT_KEY_SELECTED_POSITION, position);
        bottomSheetDialog.setArguments(bundle);
        bottomSheetDialog.setTargetView(v);
        bottomSheetDialog.setCancelable(canCancel);
        bottomSheetDialog.setOnBottomSheetDismmissListener(listener);
        // A fragment that has not been added has no tag yet, so it is shown with a null tag.
        bottomSheetDialog.show(fragmentActivity.getSupportFragmentManager(), bottomSheetDialog.getTag());
        return bottomSheetDialog;
    }

    /**
     * data is the element taken straight from the list, at the position the wheel shows.
     */
    public interface OnBottomSheetDismmissListener {
        void onDismiss(int position, Object data, View v);
    }

    public void setTargetView(View v) {
        mTargetView = v;
    }
}
