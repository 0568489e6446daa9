/*
 * Crops the photo handed over in the static DemoVideoPlayActivity.galleryImag, which the caller
 * must set before starting this screen. The full photo is shown, and the crop is taken from that
 * same bitmap only when done is pressed. It is written as a JPEG of quality 95 under the app
 * folder on external storage and sent back with the incoming position unchanged, so the caller
 * knows which slot it fills. Back cancels; a failed write leaves the screen open with no result.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picked photo (DemoVideoPlayActivity.galleryImag); done keeps its largest centred
 * portrait 9:16 part, saves it in the temp images folder and returns its path as "crop_image".
 */
public class ImageCrop_Activity extends Activity {
    ImageView img_crop, img_back, img_done;
    int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_image_crop);

        img_crop = findViewById(R.id.img_crop);
        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        // Defaults to 0 when the extra is absent and is only echoed back in the result.
        position = getIntent().getIntExtra("position", 0);
        img_crop.setImageBitmap(DemoVideoPlayActivity.galleryImag);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File folder = new File(new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name)),
                        getResources().getString(R.string.temp_images));
                folder.mkdirs();
                // The millisecond stamp gives each save its own name, so earlier crops are kept.
                File file = new File(folder, "crop_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    cropPortrait(DemoVideoPlayActivity.galleryImag).compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.close();
                } catch (IOException e) {
                    Log.e("crop", "Failed to save the crop", e);
                    // The screen stays open with no result set, so the user can try again or go
                    // back.
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("crop_image", file.getAbsolutePath());
                intent.putExtra("position", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The largest 9:16 region centred in the bitmap: full height on a wider photo, full width on a
     * taller one.
     */
    private static Bitmap cropPortrait(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Worked example for 1600x900: cropW = min(1600, 900*9/16 = 506) = 506 and cropH =
        // min(900, 2844) = 900, taken from x = 547. For 900x2000 the crop is 900x1600 from y =
        // 200. Integer division truncates, so 506.25 becomes 506.
        int cropW = Math.min(w, h * 9 / 16);
        int cropH = Math.min(h, w * 16 / 9);
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
