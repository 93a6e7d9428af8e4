/*
 * A full-screen dialog that builds, wires and shows itself inside its constructor to say an order
 * was canceled. It adds a refund note when a card number is given. Each of its three buttons calls
 * the optional listener and then dismisses. The back key reports onCancelClicked, the same as the
 * cross icon.
 */
package org.quavero.app.safe.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import org.quavero.app.safe.R;

public class OrderCancelMessageDialog extends Dialog {
    private Context mContext;
    private OrderCancelDialogListener mListener;

    public OrderCancelMessageDialog(Context context, String cardNumber, OrderCancelDialogListener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mContext = context;
        mListener = listener;
        // The window is sized to fill the screen before the content view is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.d_cancel_order_confirm);

        String info = "Your order has been canceled.";
        // Example: cardNumber "1234" appends two paragraphs, a refund to the card ending in 1234
        // and a 30-day note; null or "" leaves only the first sentence.
        if (!TextUtils.isEmpty(cardNumber)) {
            info += "\n\nFunds have been refunded to your card number ending in " + cardNumber +
                    "\n\nNote: It may take up to 30 days to show up";
        }
        ((TextView) findViewById(R.id.tv_info_message)).setText(info);

        findViewById(R.id.btn_get_tested).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onGetTestedClicked();
            }
            // dismiss runs after the callback whether or not a listener was given.
            dismiss();
        });
        findViewById(R.id.btn_import).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onImportClicked();
            }
            dismiss();
        });

        findViewById(R.id.cross_dialog).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancelClicked();
            }
            dismiss();
        });
        // Constructing the object already displays it, so callers never call show themselves.
        show();
    }

    @Override
    public void onBackPressed() {
        // Back reports the same cancel callback as the cross before the default handling closes
        // the dialog.
        if (mListener != null) mListener.onCancelClicked();
        super.onBackPressed();
    }

    public interface OrderCancelDialogListener {
        void onGetTestedClicked();

        void onImportClicked();

        void onCancelClicked();
    }
}
