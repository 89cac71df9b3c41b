/*
 * Stand-in for the certificate camera library's CameraActivity (the camera is a device, not
 * available here). It shows layout activity_camera; camera_take renders a plain frame, writes it
 * as a JPEG into the app's external cache dir (or cache dir) and shows camera_result;
 * camera_result_ok returns result code 0x14 (20) with the file's path in the extra "result" to
 * request 0x13 (19); camera_result_cancel and camera_close finish without a result. The type
 * (e.g. 3, company portrait) is accepted; every type gets the same frame.
 */
package win.smartown.android.library.certificateCamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends Activity implements View.OnClickListener {
    private static final int REQUEST_CODE = 0x13;
    private static final int RESULT_CODE = 0x14;
    private static final String RESULT = "result";

    private String path;

    public static void openCertificateCamera(Activity activity, int type) {
        Intent intent = new Intent(activity, CameraActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The JPEG path of a result, or "" when there is none. */
    public static String getResult(Intent data) {
        String result = data == null ? null : data.getStringExtra(RESULT);
        return result == null ? "" : result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.camera_result).setVisibility(View.GONE);
        findViewById(R.id.camera_take).setOnClickListener(this);
        findViewById(R.id.camera_close).setOnClickListener(this);
        findViewById(R.id.camera_result_ok).setOnClickListener(this);
        findViewById(R.id.camera_result_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_take) {
            take();
        } else if (id == R.id.camera_result_ok && path != null) {
            setResult(RESULT_CODE, new Intent().putExtra(RESULT, path));
            finish();
        } else if (id == R.id.camera_result_cancel || id == R.id.camera_close) {
            finish();
        }
    }

    private void take() {
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, "certificate_" + System.currentTimeMillis() + ".jpg");
        Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return;
        } finally {
            frame.recycle();
        }
        path = file.getAbsolutePath();
        findViewById(R.id.camera_option).setVisibility(View.GONE);
        findViewById(R.id.camera_result).setVisibility(View.VISIBLE);
    }
}
