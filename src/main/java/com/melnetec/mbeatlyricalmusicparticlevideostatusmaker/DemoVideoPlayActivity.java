/*
 * Plays one preview video passed in by intent extra, keeps a seek bar and time labels in step with
 * it, and starts a photo-picking flow for building a new video from a bundled template folder.
 * Tapping create copies the template's asset files to a folder under external storage on a
 * background task, then opens the photo chooser. The picked photo is decoded and rotated by its
 * EXIF orientation into a static bitmap, then cropped by another screen, and the crop result path
 * is inserted into the static photo_list. When that list holds no empty entry, the copy folder
 * path is handed to the video-creation screen. The video view's playing state decides which play
 * or pause icon shows and whether the periodic update loop keeps rescheduling itself.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.utils.AdjustBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The static photo_list and galleryImag outlive any single instance: photo_list is cleared at each
 * create, while galleryImag keeps the last decoded bitmap until it is replaced.
 */
public class DemoVideoPlayActivity extends Activity {

    /**
     * Screen size in pixels, read once at create; the width and height later become the decode
     * bounds for a picked photo.
     */
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    ImageView img_back, img_play, img_play1, btnCreateVideo;
    String videourl;
    /**
     * Request codes that tell onActivityResult whether a result came from the photo chooser or
     * from the crop screen.
     */
    private static final int SELECT_IMAGE = 678,CROP_IMAGE=456;

    VideoView videoview;
    SeekBar seekbar;
    TextView tv_end, tv_start, tv_toolbar,tv_desc;
    /**
     * Video length in milliseconds as reported by the video view; it shows raw in tv_end until the
     * update loop replaces it with formatted text.
     */
    long totaltime;
    String end_time, elapsed_time;
    LinearLayout layout_play;
    RelativeLayout layout_video;
    /**
     * rootFolder is the app-name folder in external storage, videoFolder a child of it, and
     * folderPath the per-template child named by the folder_name extra; each is created when
     * missing.
     */
    File rootFolder,videoFolder,folderPath;
    /**
     * sdFolder is written by the CopyAsset constructor and later sent on as the folder_path extra,
     * so it is only set once the create button has been used; assetFolderpath is relative to the
     * app's assets.
     */
    String sdFolder,assetFolderpath,folder_name;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_demo_video_play);

        //this is used to avoid going screen to sleep mode
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // photo_list is static, so without this clear, entries from an earlier visit would carry
        // into this one.
        photo_list.clear();

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;


        layout_play = findViewById(R.id.layout_play);
        layout_video = findViewById(R.id.layout_video);
        seekbar = findViewById(R.id.seek_play);
        tv_end = findViewById(R.id.tv_end);
        tv_start = findViewById(R.id.tv_start);
        img_back = findViewById(R.id.img_back);
        img_play = findViewById(R.id.img_play);
        img_play1 = findViewById(R.id.img_play1);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        btnCreateVideo= findViewById(R.id.btn_create_video);

        videoview = findViewById(R.id.videoview);

        // mkdirs also creates missing parents; its result is not checked, so a failed create only
        // shows up later as logged copy failures.
        rootFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }

        videoFolder = new File(rootFolder, getResources().getString(R.string.dmeo_video));
        if (!videoFolder.exists()) {
            videoFolder.mkdirs();
        }

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            videourl = bundle.getString("video_url");
            folder_name = bundle.getString("folder_name");

            if (folder_name != null) {

                // The asset path reuses the on-disk video folder's name, so assets must mirror
                // that layout: with videoFolder named N and folder_name x, files are read from
                // assets N/x and written into the N/x folder on storage.
                assetFolderpath = videoFolder.getName()+"/"+folder_name;

            // folderPath is only assigned inside this branch, so the create button, which reads
            // it, depends on the folder_name extra having been sent.
            folderPath = new File(videoFolder,folder_name);
            if (!folderPath.exists()) {
                folderPath.mkdirs();
            }
        }

        Log.e("video_url",""+videourl);

            // Playback starts at once when a URL is given; otherwise the video view is left
            // without a source.
            if (videourl != null) {
                PlaySingleVideo(videourl);
            }
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DemoVideoPlayActivity.this, VideoListActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnCreateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the template assets off the UI thread; the gallery is only opened from
                // the task's onPostExecute, after every file has been tried.
                new CopyAsset(DemoVideoPlayActivity.this,assetFolderpath,folderPath.getAbsolutePath()).execute();


            }
        });

        layout_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the overlay button and also queues a hide after two seconds;
                // hides from earlier taps stay queued, so a button shown by a later tap can vanish
                // sooner than two seconds.
                if (img_play.getVisibility() == View.VISIBLE) {
                    img_play.setVisibility(View.GONE);
                } else {
                    img_play.setVisibility(View.VISIBLE);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_play.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });

        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On resume the seek bar max is reset to the duration in milliseconds, so the
                // loop's progress values share that unit. The loop is posted again because it
                // stops rescheduling itself while paused.
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.ic_video_play);
                    img_play1.setImageResource(R.drawable.ic_video_play);

                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                } else {
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play.setImageResource(R.drawable.ic_video_pause);
                    img_play1.setImageResource(R.drawable.ic_video_pause);
                    img_play.setVisibility(View.GONE);
                }
            }
        });
        // Same logic as the layout_play handler, so the overlay button and the bar button act
        // alike; keep the two in step when changing either.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.ic_video_play);
                    img_play1.setImageResource(R.drawable.ic_video_play);

                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                } else {
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play.setImageResource(R.drawable.ic_video_pause);
                    img_play1.setImageResource(R.drawable.ic_video_pause);
                    img_play.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Refreshes the labels and the seek bar from the playback position and reposts itself every
     * 1000 ms only while the video plays, so after a pause or completion it ends on its own.
     * Example: at 65000 ms into a 180000 ms video, progress is 65000 of a 180000 max.
     */
    public Runnable onEverySecond = new Runnable() {


        @Override
        public void run() {
            if (seekbar != null) {
                end_time = Utils.miliSecondsToTimer(videoview.getDuration());
                elapsed_time = Utils.miliSecondsToTimer(videoview.getCurrentPosition());
                tv_start.setText(elapsed_time);
                tv_end.setText(end_time);

                seekbar.setProgress(videoview.getCurrentPosition());
            }
            if (videoview.isPlaying()) {

                seekbar.postDelayed(onEverySecond, 1000);
            }
        }
    };

    /**
     * Returns to the video list by launching it again rather than relying on the back stack, then
     * closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(DemoVideoPlayActivity.this, VideoListActivity.class);
        startActivity(intent);
        finish();

    }
    /**
     * Sets the source and asks to start at once; setup that needs the duration waits for
     * onPrepared, because the length is not known before preparation.
     */
    public void PlaySingleVideo(String finalvideourl) {

        img_play.setVisibility(View.GONE);
        videoview.setVideoURI(Uri.parse(finalvideourl));
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                totaltime = videoview.getDuration();
                tv_end.setText(String.valueOf(totaltime));
                seekbar.setMax(videoview.getDuration());
                seekbar.postDelayed(onEverySecond, 100);
            }
        });

        // At the end the video is rewound to 0 and paused, so the labels show the start position
        // and full length, and the next play tap starts over.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e("complete", "");
                videoview.seekTo(0);
                end_time = Utils.miliSecondsToTimer(videoview.getDuration());
                elapsed_time = Utils.miliSecondsToTimer(videoview.getCurrentPosition());
                tv_start.setText(elapsed_time);
                tv_end.setText(end_time);
                videoview.pause();
                img_play.setVisibility(View.VISIBLE);
                img_play.setImageResource(R.drawable.ic_video_play);
                img_play1.setImageResource(R.drawable.ic_video_play);
            }
        });

        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls the completion listener.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.stop();
                if (videoview.isPlaying()) {
                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                }

                return true;
            }
        });
        // Switches to pause icons only if the view already reports playing here; otherwise the
        // icons keep their current images.
        if (videoview.isPlaying()) {
            img_play.setImageResource(R.drawable.ic_video_pause);
            img_play1.setImageResource(R.drawable.ic_video_pause);
        }

    }


    /**
     * Cropped photo paths indexed by slot; an empty string marks a slot without an image and
     * blocks moving on to video creation.
     */
    public static ArrayList<String> photo_list = new ArrayList<>();

    /**
     * Clears the shared selection in Utils so earlier picks don't carry over; the slot position
     * travels through the chooser and crop screens and returns with the crop result.
     */
    public void goToGallery(int position) {
        Utils.selectedPath.clear();
        Intent i = new Intent(this, ChoosePhoto_Activity.class);
        i.putExtra("position", position);
        startActivityForResult(i, SELECT_IMAGE);
    }


    /**
     * Last picked photo, scaled to the screen and rotated upright; being public static, it
     * outlives this instance and is reachable from other classes, while the crop screen is sent
     * only the path.
     */
    public static Bitmap galleryImag;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                break;

            case SELECT_IMAGE:
                // Playback resumes on return from the chooser even when the user cancelled.
                videoview.start();
                if (resultCode == RESULT_OK) {
                    String value = data.getStringExtra("image_path");
                    int position = data.getIntExtra("position",0);
                    // Rotation is read from the original file, since the decoded bitmap carries no
                    // EXIF tag.
                    int rotation = getCameraPhotoOrientation(this, value);
                    // Requests a collection before decoding a full-size photo to lower memory
                    // pressure; the VM may ignore it.
                    System.gc();
                    galleryImag = rotate(AdjustBitmap.decodeFile(new File(value), screenwidth, screenheight), rotation);

                    Intent intent = new Intent(DemoVideoPlayActivity.this, ImageCrop_Activity.class);
                    intent.putExtra("image_path", value);
                    intent.putExtra("position", position);

                    startActivityForResult(intent, CROP_IMAGE);


                }
                break;

            case CROP_IMAGE:
                // Playback resumes on return from the crop screen whatever the result.
                videoview.start();

                if (resultCode == RESULT_OK) {
                    String value = data.getStringExtra("crop_image");

                    int position = data.getIntExtra("position",0);
                    // add(index, value) inserts and shifts later entries instead of replacing, and
                    // position must lie between 0 and the current size. Example: after the clear
                    // in onCreate the list is empty, so a result for position 0 gives a one-entry
                    // list.
                    photo_list.add(position,value);

                    if(photo_list!=null&& photo_list.size()>0) {
                        if (photo_list.contains("")) {

                            Log.e("blank","");
                            Toast.makeText(getApplicationContext(), "Please Select All Images First", Toast.LENGTH_LONG).show();
                        } else {
                            // sdFolder holds the copy destination set when CopyAsset was built;
                            // finishing keeps this screen off the back stack.
                            Intent inew = new Intent(this, Create_Video_Activity.class);
                            inew.putExtra("folder_path",sdFolder);
                            Log.e("fol",""+sdFolder);
                            startActivity(inew);

                            finish();
                        }
                    }

                }
                break;


        }
    }

    /**
     * Rotates about the origin and lets createBitmap move the result into its new bounds, so width
     * and height swap for 90 or 270: a 1080x1920 input at 90 degrees gives 1920x1080. Filtering
     * smooths the resampled pixels.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.setRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Maps the EXIF orientation of the file at the given path to degrees. Only the three pure
     * rotations are handled; a normal, mirrored or missing tag gives 0, and any read failure is
     * logged and also gives 0.
     */
    public int getCameraPhotoOrientation(Context context, String fileUri) {
        int rotate = 0;
        try {
            File imageFile = new File(fileUri);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Copies each file of one asset folder into the destination folder while a blocking progress
     * dialog shows, then opens the photo chooser for slot 0.
     */
    public class CopyAsset extends AsyncTask<Void,Void,Void>{
        Context context;
        String assetFolder;
        ProgressDialog progressDialog;

        /**
         * The destination is stored in the outer activity's sdFolder, not in the task, so
         * onActivityResult can still read it after the task ends.
         */
        public CopyAsset(Context context, String assetFolder, String sdFolder) {
            this.context = context;
            this.assetFolder = assetFolder;
            DemoVideoPlayActivity.this.sdFolder = sdFolder;
        }

        /**
         * Copy the asset files specified by Path to SD Card.
         *
         * @param context the context.
         */
        private void copyAssets(Context context) {

            AssetManager assetManager = context.getAssets();

            String[] files = null;
            try {
                // list returns entry names relative to the folder, so each name is joined back
                // onto the folder path when it is opened.
                files = assetManager.list(assetFolder);
                Log.e("asset", "" + assetFolder);
            } catch (IOException e) {
                Log.e("tag", "Failed to get asset file list.", e);
            }
            // Each file is copied on its own: a failure is logged and the loop moves on, so the
            // destination can end up partly filled. A file that already exists is overwritten,
            // since FileOutputStream truncates it.
            for (String filename : files) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(assetFolder + "/" + filename);
                    File outFile = new File(DemoVideoPlayActivity.this.sdFolder + "/", filename);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    out.flush();
                } catch (IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        Log.e("tag", "Failed to close asset file: " + filename, e);
                    }
                }
            }
        }

        /**
         * Streams in 1024-byte chunks and writes only the count read: a 2500-byte file goes as
         * 1024, 1024 and 452 bytes, then read returns -1. Neither stream is closed here; the
         * caller does that.
         */
        private void copyFile(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }


        @Override
        public Void doInBackground(Void... voids) {
            copyAssets(context);
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downoloading Video");
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            goToGallery(0);
        }
    }
}
