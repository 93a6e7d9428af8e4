/*
 * Shows a full-screen translucent dialog with a top button, an optional bottom button and a cancel
 * button. Building the dialog inflates the layout, slides it up and fades it in, and shows it at
 * once, so no separate show() call is needed. Each button or a tap on the surrounding container
 * runs onDismissClicked, which reuses the same two animators to slide the view down and fade it
 * out, and dismisses the dialog when the slide ends. The top and bottom buttons first notify the
 * optional listener.
 */
package org.quavero.app.safe.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.BottomDialogListener;

/**
 * Bottom sheet dialog with a top button, an optional bottom button and a cancel button
 */
public class BottomDialog extends Dialog {
    /**
     * The listener may be null. Every click handler checks it before calling it.
     */
    private BottomDialogListener mDialogButtonListener;
    private ObjectAnimator animatorY, animatorAlpha;
    private Context mContext;
    private final String topButtonText, bottomButtonText;
    private final int buttonTextColor;

    public BottomDialog(Context context, BottomDialogListener dialogButtonListener, String topButtonText, String bottomButtonText, int buttonTextColor) {
        // The translucent, no-title theme makes the dialog cover the screen, so the inflated
        // layout places its own content.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.topButtonText = topButtonText;
        this.bottomButtonText = bottomButtonText;
        this.buttonTextColor = buttonTextColor;
        this.mContext = context;
        this.mDialogButtonListener = dialogButtonListener;
        // initViews ends by calling show(), so constructing this object already puts the dialog on
        // screen.
        initViews();
    }

    private void initViews() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.d_support, null);
        setContentView(view);

        // A single target value makes the animator start from the property's current value.
        // setY(600) below moves the view 600 px down first, so it slides from 600 to 0 over 300
        // ms.
        animatorY = ObjectAnimator.ofFloat(view, "translationY", 0f);
        animatorY.setDuration(300);
        view.setY(600);

        animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 1f);
        animatorAlpha.setDuration(300);
        view.setAlpha(0);

        TextView txtTop = view.findViewById(R.id.tv_top);
        txtTop.setText(topButtonText);
        TextView txtBottom = view.findViewById(R.id.tv_bottom);
        // A null or empty bottom text hides that button with GONE, so its click listener can never
        // fire.
        if(TextUtils.isEmpty(bottomButtonText)){
            txtBottom.setVisibility(View.GONE);
        }else {
            txtBottom.setText(bottomButtonText);
        }

        txtTop.setTextColor(buttonTextColor);
        txtBottom.setTextColor(buttonTextColor);
        TextView txtCancel = view.findViewById(R.id.tv_cancel);
        txtCancel.setTextColor(buttonTextColor);

        view.findViewById(R.id.tv_top).setOnClickListener(v -> {
            if (mDialogButtonListener != null) {
                mDialogButtonListener.onTopButtonClicked();
            }
            onDismissClicked();
        });

        view.findViewById(R.id.tv_bottom).setOnClickListener(v -> {
            if (mDialogButtonListener != null) {
                mDialogButtonListener.onBottomButtonClicked();
            }
            onDismissClicked();
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> onDismissClicked());
        // Tapping parent_container_share, the view outside the buttons, closes the dialog the same
        // way cancel does.
        view.findViewById(R.id.parent_container_share).setOnClickListener(v -> onDismissClicked());

        // Both animators start before show(), so the view appears already moving up from 600 px
        // with alpha 0.
        animatorY.start();
        animatorAlpha.start();
        show();
    }

    private void onDismissClicked() {
        // Retargets the same animators. They now run from the current position to 600 px and from
        // the current alpha to 0.
        animatorY.setFloatValues(600);
        animatorAlpha.setFloatValues(0);
        animatorY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The dismiss waits for the slide-out to end so the exit animation stays visible.
                // Only animatorY carries this listener, and both animators last 300 ms.
                dismiss();
            }
        });
        animatorY.start();
        animatorAlpha.start();
    }

}
