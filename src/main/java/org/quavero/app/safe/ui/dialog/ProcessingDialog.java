/*
 * Wraps a full-screen, non-cancelable, undimmed AlertDialog that moves one inflated layout between
 * processing, success and failure states by switching its containers and buttons between visible
 * and hidden. Both constructors show the dialog at once, and the show methods and onRetryClicked
 * change state afterwards. The two-argument constructor forwards the five buttons to a
 * ProcessingDialogListener set through setListener. When no listener is set, abort dismisses on
 * its own. The three-argument constructor binds no button handlers and starts with abort and the
 * failure buttons invisible.
 */
package org.quavero.app.safe.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.quavero.app.safe.R;

public class ProcessingDialog {
    /**
     * Created and shown in the constructor; dismiss() is the only method here that closes it.
     */
    protected final AlertDialog alertDialog;
    protected View view;
    protected ProcessingDialogListener mListener;

    public ProcessingDialog(Context context, String process) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_processing, null, false);
        // Builder.show() creates and displays the dialog in one step, so the window is adjusted,
        // and the text and handlers are attached, while it is already showing.
        alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar).setView(view).show();
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Back press and outside taps cannot close it, so it closes only through dismiss() or
        // through a listener acting on the buttons.
        alertDialog.setCancelable(false);
        TextView processText = view.findViewById(R.id.tv_under_process);
        processText.setText(process);
        // With a listener, closing is left to onAbortProcess; without one, abort closes the dialog
        // directly.
        view.findViewById(R.id.btn_abort).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAbortProcess();
            } else {
                dismiss();
            }
        });
        // Ok, try again, cancel and the top success button do nothing when no listener is set.
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSuccessOk();
            }
        });
        view.findViewById(R.id.btn_try_again).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRetry();
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancel();
            }
        });

        view.findViewById(R.id.btn_success_top).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSuccessTopButton();
            }
        });
    }

    public void setListener(ProcessingDialogListener listener) {
        mListener = listener;
    }

    /**
     * Unlike showSuccessWithDescription, this hides the description line.
     */
    public void showSuccess(String successText) {
        if (view != null) {
            view.findViewById(R.id.container_process).setVisibility(View.GONE);
            view.findViewById(R.id.container_success).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_abort).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_status)).setText(successText);
            view.findViewById(R.id.tv_disc).setVisibility(View.GONE);
        }
    }

    /**
     * The description line is not changed here, so it keeps its earlier text and visibility.
     */
    public void showSuccessWithTwoButtons(String successText, String topBtnTitle) {
        if (view != null) {
            view.findViewById(R.id.container_process).setVisibility(View.GONE);
            view.findViewById(R.id.container_success).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
            TextView tvButtonTop = view.findViewById(R.id.btn_success_top);
            tvButtonTop.setVisibility(View.VISIBLE);
            tvButtonTop.setText(topBtnTitle);
            view.findViewById(R.id.btn_abort).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_status)).setText(successText);
        }
    }

    /**
     * Fills the description but does not make it visible, so after showSuccess has hidden it the
     * text stays hidden.
     */
    public void showSuccessWithDescription(String successText, String descriptionText) {
        if (view != null) {
            view.findViewById(R.id.container_process).setVisibility(View.GONE);
            view.findViewById(R.id.container_success).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_abort).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tv_status)).setText(successText);
            ((TextView) view.findViewById(R.id.tv_disc)).setText(descriptionText);
        }
    }

    /**
     * The success container is reused for the status text, with its icon switched to the failure
     * image; the failure button container becomes visible.
     */
    public void showError(String errorTxt) {
        if (view != null) {
            view.findViewById(R.id.container_btns_failed).setVisibility(View.VISIBLE);
            view.findViewById(R.id.container_success).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_abort).setVisibility(View.GONE);
            view.findViewById(R.id.container_process).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.icn_success)).setImageResource(R.drawable.ic_failed);
            ((TextView) view.findViewById(R.id.tv_status)).setText(errorTxt);
        }
    }

    /**
     * Abort is rebound to dismiss directly, which replaces the handler that forwarded to
     * onAbortProcess, so later abort taps close the dialog even when a listener is set.
     */
    public void showErrorWithAbortButton(String errorTxt) {
        if (view != null) {
            view.findViewById(R.id.container_btns_failed).setVisibility(View.GONE);
            view.findViewById(R.id.container_success).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_abort).setVisibility(View.VISIBLE);
            view.findViewById(R.id.container_process).setVisibility(View.GONE);
            // dismiss() here is this class's method, which closes the AlertDialog.
            view.findViewById(R.id.btn_abort).setOnClickListener(view -> dismiss());
            ((ImageView) view.findViewById(R.id.icn_success)).setImageResource(R.drawable.ic_failed);
            ((TextView) view.findViewById(R.id.tv_status)).setText(errorTxt);
        }
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Returns to the processing state after an error. The icon is reset because showError swapped
     * in the failure image, and success states do not set the icon themselves.
     */
    public void onRetryClicked(String process) {
        if (view != null) {
            view.findViewById(R.id.container_btns_failed).setVisibility(View.GONE);
            view.findViewById(R.id.container_success).setVisibility(View.GONE);
            view.findViewById(R.id.container_process).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_abort).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_under_process)).setText(process);
            ((ImageView) view.findViewById(R.id.icn_success)).setImageResource(R.drawable.ic_side_menu_help_center);

        }
    }

    /**
     * Relabels the ok button that the success states show.
     */
    public void setPositiveButtonText(String positiveText) {
        TextView tvPositive = view.findViewById(R.id.btn_ok);
        tvPositive.setText(positiveText);
    }

    public interface ProcessingDialogListener {
        void onAbortProcess();

        void onSuccessOk();

        void onRetry();

        void onCancel();

        void onSuccessTopButton();
    }

    /**
     * Builds the same full-screen dialog as the two-argument constructor, but attaches no click
     * handlers, so its buttons do nothing until other code binds them.
     */
    public ProcessingDialog(Context context, String process, boolean showButtons) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_processing, null, false);
        alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Black_NoTitleBar).setView(view).show();
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        alertDialog.setCancelable(false);
        TextView processText = view.findViewById(R.id.tv_under_process);
        processText.setText(process);
        view.findViewById(R.id.container_process).setVisibility(View.VISIBLE);
        // INVISIBLE hides these views but keeps their layout space, unlike GONE.
        view.findViewById(R.id.btn_abort).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.container_btns_failed).setVisibility(View.INVISIBLE);
    }

    /**
     * Same effect as hideAbortBtn: abort becomes invisible but keeps its space.
     */
    public void hideCrossIcon() {
        view.findViewById(R.id.btn_abort).setVisibility(View.INVISIBLE);
    }

    public void hideAbortBtn() {
        view.findViewById(R.id.btn_abort).setVisibility(View.INVISIBLE);

    }
}
