/*
 * Shared base for the manager screens. It plays a reverse slide animation on back, keeps a
 * progress dialog created on first use, and offers a phone-call helper that asks for the call
 * permission when it is missing.
 */
package com.renbevel.erp.activity.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renbevel.erp.R;
import com.renbevel.erp.util.CustomProgressDialog;

public class BaseActivity  extends AppCompatActivity
{
    /**
     * 进度条
     */
    public CustomProgressDialog progDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes with the reverse slide, the same animation the subclasses' back buttons use.
        this.finish();
        overridePendingTransition(R.anim.slide_right2, R.anim.slide_left2);
    }


    /**
     * 拨号权限
     */
    public static final int REQUEST_CALL_PERMISSION = 10111;
    /**
     * 权限申请
     *
     * @param requestCode 请求Code
     */
    public boolean checkOrRequestPermission(String permission, int requestCode) {
        // Returns true only when the permission is already granted; otherwise it starts an
        // asynchronous request and returns false at once, so the caller has to try again after the
        // user answers.
        boolean flag = false;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    requestCode);
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                // An empty result means the request was interrupted, so nothing is shown; only an
                // explicit denial shows the toast.
                if (grantResults.length != 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 调用手机拨号功能
     *
     */
    public void call(String phone_number) {
        // Without the permission nothing is dialled on this call; the user must tap again once it
        // is granted.
        if (checkOrRequestPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
            // ACTION_CALL places the call directly instead of opening the dialler.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_number)));
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideProgressDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(Context mContext) {
        if (progDialog == null) {
            progDialog = CustomProgressDialog.createDialog(mContext);
        }
        // Set on every show so the back key cannot dismiss the dialog while a request is running.
        progDialog.setCancelable(false);
        progDialog.show();
    }
}
