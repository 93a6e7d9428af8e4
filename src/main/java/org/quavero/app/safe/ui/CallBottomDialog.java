/*
 * Shows a full-screen translucent dialog offering to call a given number, plus a cancel action.
 * The constructor inflates the layout, labels the call button, starts a 300 ms slide-up and
 * fade-in, and shows the dialog immediately. The call button, cancel and the surrounding container
 * all close it through onDismissClicked. The call button first passes the number to the optional
 * listener.
 */
package org.quavero.app.safe.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.quavero.app.safe.R;

/**
 * Bottom Sheet Dialog for Call
 */
public class CallBottomDialog extends Dialog {
    private CallBottomDialogListener mDialogButtonListener;
    private ObjectAnimator animatorY, animatorAlpha;
    private Context mContext;
    /**
     * Used both in the button label and as the argument given to the listener.
     */
    private String callNumber;

    public CallBottomDialog(Context context, CallBottomDialogListener dialogButtonListener, String callNumber) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.callNumber = callNumber;
        this.mContext = context;
        this.mDialogButtonListener = dialogButtonListener;
        // initViews calls show(), so creating the dialog displays it.
        initViews();
    }

    private void initViews() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.d_call, null);
        setContentView(view);
        TextView txtCall = view.findViewById(R.id.tv_call);
        // The label is "Call " followed by the number as given. A null number would show as "Call
        // null".
        txtCall.setText("Call "+callNumber);
        animatorY = ObjectAnimator.ofFloat(view, "translationY", 0f);
        animatorY.setDuration(300);
        // Moves the view 600 px down so that animatorY, which targets 0 and starts from the
        // current value, slides it up.
        view.setY(600);

        animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1f);
        animatorAlpha.setDuration(300);
        view.setAlpha(0);

        txtCall.setOnClickListener(v -> {
            if (mDialogButtonListener != null) {
                // The listener receives the same string that was passed to the constructor.
                mDialogButtonListener.onCallClicked(callNumber);
            }
            onDismissClicked();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> onDismissClicked());
        view.findViewById(R.id.parent_container_share).setOnClickListener(v -> onDismissClicked());

        animatorY.start();
        animatorAlpha.start();
        show();
    }

    /**
     * Reverses both animations toward 600 px and alpha 0. dismiss() runs when the translation
     * animator ends, after about 300 ms.
     */
    private void onDismissClicked() {
        animatorY.setFloatValues(600);
        animatorAlpha.setFloatValues(0);
        animatorY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
        animatorY.start();
        animatorAlpha.start();
    }

    /**
     * Callback for the call action. It receives the number shown in the dialog.
     */
    public interface CallBottomDialogListener {
        void onCallClicked(String num);
    }

}
