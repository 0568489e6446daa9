/*
 * Subclasses call checkPermission() once their views exist. If the permission is already held,
 * permissionGranted() runs straight away; otherwise the system dialog's answer arrives in
 * onRequestPermissionsResult(), which calls permissionGranted() or hideViews(). Which permission
 * is asked for depends on the device's API level.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

/**
 * Base of screens that read the user's images: asks for the read-images permission and then calls
 * permissionGranted(), or hideViews() when it is refused.
 */
public abstract class HelperActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 1000;
    protected View view;

    /**
     * API 33 and up split storage reading by media type, so images need READ_MEDIA_IMAGES there;
     * older levels use READ_EXTERNAL_STORAGE.
     */
    private final String permission = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    protected void setView(View view) {
        this.view = view;
    }

    protected void checkPermission() {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        } else {
            requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers for any other request code are ignored here.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty grantResults, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        } else {
            hideViews();
            Toast.makeText(this, "Permission denied: images can't be shown", Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract void permissionGranted();

    protected abstract void hideViews();
}
