/*
 * Shows a video for a given Uri inside a container view, with an action button that notifies the
 * listener and a close button; both buttons release the video and dismiss. Each showDialog call
 * builds a new VideoPlayerManager on the same container, and hideDialog, destroyDialog,
 * pausePlayer and the back press act on the latest one only if one exists. destroyDialog releases
 * the video without dismissing.
 */
package org.quavero.app.safe.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import org.quavero.app.safe.R;
import org.quavero.app.safe.interfaces.VideoDialogListener;
import org.quavero.app.safe.utils.VideoPlayerManager;

public class VideoPlayerDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private VideoDialogListener mListener;
    private VideoPlayerManager mVideoManager;
    /**
     * Looked up once in init and handed to every VideoPlayerManager that showDialog creates.
     */
    private View container;

    public VideoPlayerDialog(Context context, VideoDialogListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_show_video);

        findViewById(R.id.txt_dialog_add_hsv2).setOnClickListener(this);
        findViewById(R.id.txt_dialog_close).setOnClickListener(this);
        container = findViewById(R.id.video_container);

        Window window = getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // An outside tap cannot close the dialog, so it cannot skip the destroyVideo call made by
        // the buttons and the back press.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_dialog_add_hsv2:
                if (mListener != null) {
                    // The listener is notified before hideDialog releases the video and dismisses.
                    mListener.onHSVSSelected();
                }
                hideDialog();
                break;
            case R.id.txt_dialog_close:
                hideDialog();
                break;
        }
    }

    public void showDialog(Uri uri) {
        // The manager must exist before show() so the video is bound when the dialog appears; the
        // hide, pause and back paths then act on this newest manager.
        mVideoManager = new VideoPlayerManager(mContext, container, uri);
        show();
    }

    public void hideDialog() {
        if (mVideoManager != null) {
            mVideoManager.destroyVideo();
        }
        dismiss();
    }

    /**
     * Unlike hideDialog, this releases the video but leaves the dialog on screen.
     */
    public void destroyDialog() {
        if (mVideoManager != null) {
            mVideoManager.destroyVideo();
        }
    }

    public void pausePlayer() {
        if (mVideoManager != null) {
            mVideoManager.pausePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling cancels the dialog first; the video is released afterwards.
        super.onBackPressed();
        if (mVideoManager != null) {
            mVideoManager.destroyVideo();
        }
    }
}
