// Stand-in for the document and face SDK (com.norrilin.*), which no registry serves: the document
// camera. The camera is a device, so this screen asks the device's camera app for a picture
// (MediaStore.ACTION_IMAGE_CAPTURE), writes it to a JPEG file and returns RESULT_FIRST_USER with
// the file's path under Constants.NORRILIN_EXTRA_IMAGE_URL. It reads no barcode. Cancelled, or with
// no camera app, it returns RESULT_CANCELED.
package com.norrilin.acuantcamera.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.norrilin.acuantcamera.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NorrilinCameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picture = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File file = new File(getCacheDir(), "norrilin_capture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            setResult(RESULT_FIRST_USER, new Intent().putExtra(Constants.NORRILIN_EXTRA_IMAGE_URL, file.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
