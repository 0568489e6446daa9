/*
 * Turns the user's chosen photos and an encrypted template folder into one rendered MP4 by
 * building and running an FFmpeg command. Startup makes the working folders on external storage,
 * decrypts the template's background video and JSON description, then starts a background task
 * that reads that JSON. When the task finishes, click_next builds the argument list from the JSON
 * blocks and the photo paths, and FFmpeg runs it while its progress lines drive a ring and a
 * percent label in a modal dialog. On success the temporary folders and shared photo lists are
 * cleared and the result opens in VideoViewActivity.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.encryptor4j.util.FileEncryptor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Many fields are filled in steps and read later, so the call order set up in onCreate matters.
 * json_obj and videoFolder must be set before Create_Cmd, and dialog_create_video must exist
 * before any FFmpeg callback runs.
 */
public class Create_Video_Activity extends Activity {

    FFmpeg ffmpeg;
    File root;
    File Images_Folder;
    /**
     * Set to true only inside Create_Cmd, and only when the seek-and-extra-input arguments are
     * actually added.
     */
    public boolean hasExtraInput = false;
    DisplayMetrics metrics;
    int screenheight;
    int screenwidth;
    ImageView img_progress;
    File demo_folder;
    /**
     * Holds the photos from DemoVideoPlayActivity.photo_list first, then one empty string per
     * template image added by the background task. Create_Cmd reads index i for image i, so the
     * photos fill the leading slots. With 3 photos and 3 template images the list has 6 entries,
     * and indices 0 to 2 are the photos.
     */
    public ArrayList<String> img_path_list = new ArrayList<>();
    public boolean is_success = false;
    public boolean is_watermark = false;
    Dialog dialog_create_video;
    TextView tv_progress;
    ColorfulRingProgressView color_progress;
    File outputFolder;
    File videoFolder;
    File VideoName_Path;
    /**
     * Stays empty unless the template folder holds a file whose name contains "background_video".
     * If several match, the last one listed wins.
     */
    String bg_video_path = "";
    String folder_path;
    /**
     * Overwritten with 30 in the background task before any progress arrives. The progress handler
     * divides the encoded seconds by this value, so it acts as the expected length in seconds.
     */
    int frame_rate = 23;
    /**
     * Parsed template description, which stays null if the JSON file is missing or can't be
     * parsed. Create_Cmd then fails inside its try block and shows the "can't be created" toast.
     */
    JSONObject json_obj;
    int img_length = 0;
    /**
     * Absolute path of the file FFmpeg writes. onSuccess passes it to the player screen.
     */
    String output_path = "";
    String str_start = "";
    String extraInputPath;
    int img_width;
    int img_height;

    /**
     * Returns the text after the last '/'. With no slash, lastIndexOf gives -1, so the whole
     * string comes back, and "a/b/c.mp4" gives "c.mp4".
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Uses app-private internal storage, unlike the external root used in onCreate. mkdir makes
     * only the last level, which is enough because getFilesDir already exists, and the path comes
     * back with a trailing separator so callers can append a file name directly.
     */
    public static String getAppFolderPath(Activity activity) {
        File folder = new File(activity.getFilesDir().getAbsolutePath() + File.separator + activity.getResources().getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder.getAbsolutePath() + File.separator;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_create_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Puts the Bouncy Castle provider first in the JCE provider order before any decryption
        // runs, so algorithm lookups made during copyEncVideo resolve to it ahead of the platform
        // providers.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        // Folder creation results are not checked, so a failed mkdirs only shows up later as a
        // missing file or an FFmpeg error.
        root = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        if (!root.exists()) {
            root.mkdirs();
        }
        Images_Folder = new File(root, getResources().getString(R.string.temp_images));
        if (!Images_Folder.exists()) {
            Images_Folder.mkdir();
        }
        demo_folder = new File(root, getResources().getString(R.string.dmeo_video));
        if (!demo_folder.exists()) {
            demo_folder.mkdirs();
        }
        outputFolder = new File(root, getResources().getString(R.string.output));
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }

        // Copies the shared list's contents at this moment. onSuccess clears the shared list
        // later, but this copy keeps its entries.
        img_path_list.addAll(DemoVideoPlayActivity.photo_list);
        // Looked up before the decryption below builds the dialog, which points tv_progress at
        // the dialog's percent text.
        tv_progress = findViewById(R.id.tv_create_video);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            folder_path = bundle.getString("folder_path");
            if (folder_path != null) {
                videoFolder = new File(folder_path);
                // Decrypts the background video without continuing (runAfter false). The second
                // call below decrypts the JSON description and then starts the FFmpeg setup, so
                // the video is already written when the folder is scanned.
                copyEncVideo(videoFolder.getAbsolutePath() + "/logger", videoFolder.getAbsolutePath() + "/background_video.mp4", false);
                copyEncVideo(videoFolder.getAbsolutePath() + "/logger_report", videoFolder.getAbsolutePath() + "/system_log.json", true);
                Log.i("AAA", "onCreate: " + videoFolder.getAbsolutePath());
            }
        }

        img_progress = findViewById(R.id.img_progress);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) img_progress.getLayoutParams();
        // Scales the loading GIF from a 1080x1920 reference layout using integer division. A
        // 720x1280 screen gives a width of 720*250/1080 = 166 and a height of 1280*125/1920 = 83.
        param.width = (screenwidth * 250) / 1080;
        param.height = (screenheight * 125) / 1920;
        img_progress.setLayoutParams(param);
        Glide.with(Create_Video_Activity.this).load(R.drawable.gif).into(new GlideDrawableImageViewTarget(img_progress));


    }


    /**
     * Runs on the UI thread. Decryption errors are only printed, so when runAfter is true the
     * pipeline still goes on, even if decryptedPath was not written.
     */
    private void copyEncVideo(String inputPath, String decryptedPath, boolean runAfter) {

        File inputFile = new File(inputPath);
        File decryptedFile = new File(decryptedPath);

        FileEncryptor fe = new FileEncryptor("YOUR_ENCRYPTION_KEY");
        try {
            fe.decrypt(inputFile, decryptedFile);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (runAfter) {
            runAfterWorkDone();
        }

    }


    /**
     * Builds the progress dialog before starting the task, because onPostExecute leads to
     * Create_Cmd, which shows the dialog, and the FFmpeg callbacks write to its ring and label.
     */
    private void runAfterWorkDone() {

        ffmpeg = FFmpeg.getInstance(Create_Video_Activity.this);
        FFmpeg.getInstance(Create_Video_Activity.this).isSupported();
        show_CreateVideo_Dialog();
        new CommandAync().execute();

    }


    /**
     * When is_success is false (the first run), this clears the watermark flag and builds and runs
     * the command. Once a run has succeeded, it only resets the progress ring.
     */
    public void click_next() {
        if (is_success) {
            initialPercent();

        } else {
            is_watermark = false;
            Create_Cmd();
        }
    }

    /**
     * The dialog can't be cancelled, so the user can't leave it while FFmpeg runs. It is closed
     * only in onSuccess or onFailure.
     */
    public void show_CreateVideo_Dialog() {
        dialog_create_video = new Dialog(this);
        dialog_create_video.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_create_video.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_create_video.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog_create_video.setContentView(R.layout.dialog_creating_video);

        dialog_create_video.setCancelable(false);

        // Points tv_progress at the dialog's label, replacing the activity view found in onCreate,
        // so progress updates show inside the dialog.
        tv_progress = dialog_create_video.findViewById(R.id.progressText);
        tv_progress.setText("0%");
        color_progress = dialog_create_video.findViewById(R.id.circleView);
        color_progress.setPercent(0);
    }


    /**
     * Swaps brace-wrapped placeholder tokens in template strings for FFmpeg option and filter
     * names, one literal replace per token in a fixed order. Some tokens map to the same word, and
     * text with no tokens passes through unchanged.
     */
    public String replace_command(String str) {
        str = str.replace("{pythoncomplex}", "filter_complex");
        str = str.replace("{pythonmerge}", "alphamerge");
        str = str.replace("{pythono}", "overlay");
        str = str.replace("{pythonz}", "zoom");
        str = str.replace("{pythonf}", "fade");
        str = str.replace("{system}", "-filter_complex");
        str = str.replace("{systembeta}", "alphamerge");
        str = str.replace("{sarlog}", "setsar");
        str = str.replace("{alphaversion}", "zoompan");
        str = str.replace("{scancode}", "fade");
        str = str.replace("{syscon}", "concat");
        str = str.replace("{logdash}", "overlay");
        str = str.replace("{dashcode}", "-map");


        return str;
    }

    /**
     * Builds the argument list in a fixed order: each template image's prefix, photo path and
     * postfix; then the template's own inputs; then the optional seek input and the watermark
     * input; then filter blocks a, b or b1, c and d; and last the preset and output path. Any JSON
     * or index error aborts the whole build, and nothing is executed.
     */
    public void Create_Cmd() {
        ArrayList<String> complexCommand = new ArrayList<>();
        // The millisecond timestamp makes each output name unique, so the exists/delete check only
        // matters if two builds land on the same millisecond.
        File file = new File(outputFolder, "Video_" + System.currentTimeMillis() + ".mp4");
        if (file.exists()) {
            file.delete();
        }
        output_path = file.getAbsolutePath();


        try {
            JSONArray images = json_obj.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONObject jsonObject = images.getJSONObject(i);
                JSONArray prefix_inputs = jsonObject.getJSONArray("prefix");
                if (prefix_inputs.length() > 0) {
                    for (int l = 0; l < prefix_inputs.length(); l++) {
                        complexCommand.add(prefix_inputs.getString(l));
                    }
                }

                // Throws IndexOutOfBounds, caught below, if the template lists more images than
                // img_path_list holds entries.
                String strImagePath = img_path_list.get(i);
                complexCommand.add(strImagePath);

                JSONArray postfix_inputs = jsonObject.getJSONArray("postfix");
                if (postfix_inputs.length() > 0) {
                    for (int l = 0; l < postfix_inputs.length(); l++) {
                        complexCommand.add(postfix_inputs.getString(l));
                    }
                }
            }

            JSONArray initial_inputs = json_obj.getJSONArray("initial_inputs");
            for (int i = 0; i < initial_inputs.length(); i++) {
                JSONObject jsonObject = initial_inputs.getJSONObject(i);
                JSONArray prefix_inputs = jsonObject.getJSONArray("prefix");
                if (prefix_inputs.length() > 0) {
                    for (int l = 0; l < prefix_inputs.length(); l++) {
                        complexCommand.add(prefix_inputs.getString(l));
                    }
                }
                // Template inputs are named relative to the decrypted template folder, for example
                // "background_video.mp4" in that folder.
                String initial_name = videoFolder.getAbsolutePath() + File.separator + jsonObject.getString("name");
                complexCommand.add(initial_name);

                JSONArray postfix_inputs = jsonObject.getJSONArray("postfix");
                if (postfix_inputs.length() > 0) {
                    for (int l = 0; l < postfix_inputs.length(); l++) {
                        complexCommand.add(postfix_inputs.getString(l));
                    }
                }
            }


            // Puts "-ss" before "-i" so FFmpeg seeks within this input rather than the output.
            // str_start starts as "", which is non-null, so extraInputPath alone decides whether
            // these arguments are added.
            if (extraInputPath != null && str_start != null) {
                hasExtraInput = true;
                complexCommand.add("-ss");
                complexCommand.add(str_start);
                complexCommand.add("-i");
                complexCommand.add(extraInputPath);
            }


            // When the watermark PNG is missing, "-i" is still added with no path after it, and
            // FFmpeg then reads the next argument as the input.
            if (is_watermark) {
                complexCommand.add("-i");
                File watermarkFolder = new File(root, "WaterMark");
                if (!watermarkFolder.exists()) {
                    watermarkFolder.mkdirs();
                }
                File watermarkFile = new File(watermarkFolder, "watermark.png");
                if (watermarkFile.exists()) {
                    complexCommand.add(watermarkFile.getAbsolutePath());
                }
            }


            JSONArray a = json_obj.getJSONArray("a");
            if (a.length() > 0) {
                for (int l = 0; l < a.length(); l++) {
                    complexCommand.add(replace_command(a.getString(l)));
                }
            }


            // The watermark variant uses the b1 block, which is expected to reference the extra
            // watermark input. Otherwise block b is used.
            if (is_watermark) {
                JSONArray b1 = json_obj.getJSONArray("b1");
                if (b1.length() > 0) {
                    for (int l = 0; l < b1.length(); l++) {
                        complexCommand.add(replace_command(b1.getString(l)));
                    }
                }
            } else {
                JSONArray b = json_obj.getJSONArray("b");
                if (b.length() > 0) {
                    for (int l = 0; l < b.length(); l++) {
                        complexCommand.add(replace_command(b.getString(l)));
                    }
                }
            }


            JSONArray c = json_obj.getJSONArray("c");
            if (c.length() > 0) {
                for (int l = 0; l < c.length(); l++) {
                    complexCommand.add(replace_command(c.getString(l)));
                }
            }


            JSONArray d = json_obj.getJSONArray("d");
            if (d.length() > 0) {
                for (int l = 0; l < d.length(); l++) {
                    complexCommand.add(replace_command(d.getString(l)));
                }
            }

            // The output path must come last, because FFmpeg treats a trailing non-option argument
            // as the output file.
            complexCommand.add("-preset");
            complexCommand.add("ultrafast");
            complexCommand.add(output_path);

            Log.e("Cmd...", "" + complexCommand.toArray(new String[complexCommand.size()]));


            executeCommand(complexCommand.toArray(new String[complexCommand.size()]));
            show_Dialog();
        } catch (Throwable th) {
            Log.e("JSONParser>>>", Log.getStackTraceString(th));
            Toast.makeText(this, "Video can't be created", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Resets only the ring. The percent label keeps its last text.
     */
    public void initialPercent() {
        color_progress.setPercent(0);
    }


    /**
     * ffmpeg.execute returns without waiting for the encode, and the handler methods report the
     * outcome later. Any exception from starting the run is only printed, so the dialog shown
     * afterwards may stay open.
     */
    public void executeCommand(String[] commands) {

        for (String command : commands) {
            Log.e("execFFmpegBinary: ", "" + command);
        }
        try {
            // commands are set up, now they are passed to FFmpeg to generate the video
            ffmpeg.execute(commands, new ExecuteBinaryResponseHandler() {

                // Cleanup runs in this order: the temporary image and demo folders are deleted,
                // the shared selection lists are cleared so the next session starts empty, and the
                // player opens with the output path. This activity then finishes.
                public void onSuccess(String message) {
                    Log.d("Success", "Video completed");
                    is_success = true;
                    dialog_create_video.dismiss();
                    deleteRecursive(Images_Folder);
                    deleteRecursive(demo_folder);
                    DemoVideoPlayActivity.photo_list.clear();
                    Utils.selectedPath.clear();
                    Intent i = new Intent(Create_Video_Activity.this, VideoViewActivity.class);
                    i.putExtra("path", output_path);
                    startActivity(i);
                    finish();
                }

                public void onProgress(String message) {

                    try {
                        Log.e(" FFMPEG onProgress :", message);

                        // Finds the first "time=" value in the FFmpeg status line, such as
                        // "00:00:12.50". Lines without one are skipped.
                        String time = new Scanner(message).findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
                        if (time == null) {
                            return;
                        }

                        try {
                            String[] timeVals = time.split(":");
                            if (frame_rate == 0) {
                                return;
                            }
                            try {
                                // "00:00:12.50" gives 0*3600 + 0*60 + 12.5 = 12.5 seconds. Divided
                                // by the frame_rate of 30, that is 41.67%.
                                float seconds = (Integer.parseInt(timeVals[0]) * 3600) + (Integer.parseInt(timeVals[1]) * 60) + Float.parseFloat(timeVals[2]);
                                float percentage = 100;
                                float value = (seconds / frame_rate) * 100;
                                // Values above 100 are capped, so the ring never goes past full.
                                if (value <= 100) {
                                    percentage = value;
                                }
                                color_progress.setPercent(percentage);
                                String percent = String.valueOf(percentage);
                                // Cuts the number at the decimal point without rounding.
                                // "41.666668" becomes "41 %" and "100.0" becomes "100 %".
                                int index = percent.indexOf(".");
                                percent = percent.substring(0, index);
                                tv_progress.setText(percent + " %");
                                Log.d("FFMPEG_PROGRESS: ", "=======PROGRESS======== " + percentage);
                            } catch (Exception err) {
                                Log.e("=))=11:", err.getMessage());
                            }
                        } catch (Exception err) {
                            Log.e("=))=22:", err.getMessage());
                        }
                    } catch (Exception err) {
                        Log.e("=))=33:", err.getMessage());
                    }
                }

                public void onStart() {
                    Log.e("strt", "");
                }

                // Runs after onSuccess or onFailure, so the ring is reset even on a successful
                // run.
                public void onFinish() {
                    Log.d("Finish", "Video finished");
                    initialPercent();

                }

                // Only closes the dialog, and no message is shown. The temporary folders and photo
                // lists stay in place, so the user's selection is still there after a failure.
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e(" FFMPEG Failed :", message);

                    dialog_create_video.dismiss();


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes depth-first, children before their folder, because File.delete fails on a folder
     * that still has entries. A path that doesn't exist is ignored.
     */
    public void deleteRecursive(File file) {

        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles())
                    deleteRecursive(child);
            }
            file.delete();
        }

    }

    /**
     * super.onBackPressed finishes this activity, and the creations screen is started after it.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(Create_Video_Activity.this, My_CreationActivity.class);
        startActivity(i);
    }

    /**
     * Scans the decrypted template folder off the UI thread, then hands back to the UI thread,
     * which decides on the width path and starts the build.
     */
    private class CommandAync extends AsyncTask<Void, Void, Void> {

        public void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * The file scans rely on videoFolder having been set from the "folder_path" extra. Without
         * it, videoFolder stays null and this method fails before returning.
         */
        public Void doInBackground(Void... params) {

            if (videoFolder.exists()) {
                for (File file : videoFolder.listFiles()) {
                    if (file.getName().contains("background_video")) {
                        bg_video_path = file.getAbsolutePath();
                    }
                }
            }
            // Overrides the initial 23 before any FFmpeg progress can arrive, because the command
            // is built only after this task finishes.
            frame_rate = 30;
            Log.e("back", "" + bg_video_path);
            Log.e("backss", "" + frame_rate);


            VideoName_Path = new File(videoFolder.getAbsolutePath());
            Log.i("ZZZ", "doInBackground: " + VideoName_Path.getAbsolutePath());

            if (VideoName_Path.exists()) {
                for (File file : VideoName_Path.listFiles()) {
                    if (file.getName().contains("system_log")) {

                        try {
                            String log = JsonRetriver.readJson(file.getAbsolutePath());
                            // All parse errors are swallowed, which leaves json_obj, img_length
                            // and img_width at their earlier values.
                            json_obj = new JSONObject(log);

                            if (json_obj != null) {
                                JSONArray images = json_obj.getJSONArray("images");
                                img_length = images.length();
                                for (int i = 0; i < images.length(); i++) {
                                    // Adds one empty placeholder per template image after the
                                    // photos copied in onCreate, so Create_Cmd's get(i) still
                                    // succeeds when fewer photos were chosen.
                                    img_path_list.add("");
                                    JSONObject obj = images.getJSONObject(i);
                                    // Overwritten on each pass, so only the last image's "w" value
                                    // decides which width handler onPostExecute calls.
                                    img_width = obj.getInt("w");
                                    Log.e("img_width", "" + img_width);
                                }
                            }
                        } catch (Throwable th) {
                        }
                    }
                }

            }
            return null;
        }

        /**
         * Runs on the UI thread, so the width handler and click_next can touch views. click_next
         * then builds and starts the command.
         */
        public void onPostExecute(Void result) {
            if (img_width == 540) {
                onWidth540();
            } else {
                onOtherWidth();
            }
            click_next();
        }
    }

    public void onWidth540() {

    }

    public void onOtherWidth() {

    }

    /**
     * Shown right after execute is called, and it stays up until onSuccess or onFailure dismisses
     * it.
     */
    public void show_Dialog() {
        dialog_create_video.show();
    }
}
