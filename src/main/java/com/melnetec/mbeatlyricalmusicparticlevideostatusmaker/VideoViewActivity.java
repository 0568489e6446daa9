/*
 * Plays one saved video file in a full-screen portrait screen with a play/pause toggle, a seek bar
 * with elapsed and total time, sharing through a chooser and a confirm-to-delete panel. onCreate
 * reads the "path" extra, builds a FileProvider content URI for sharing, reads the duration with
 * MediaMetadataRetriever and hands the path to PlaySingleVideo, which wires the prepared,
 * completion and error listeners. The onEverySecond runnable refreshes the time labels and seek
 * bar and reposts itself every second while playback runs; each play action starts it again. The
 * back icon and the back key first dismiss an open delete panel, otherwise they open
 * My_CreationActivity, as does a confirmed delete.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.core.content.FileProvider;

import java.io.File;

public class VideoViewActivity extends Activity {
    VideoView videoview;
    ImageView img_play, img_share, img_delete, img_yes, img_no, img_back;
    SeekBar seekbar;
    TextView tv_start, tv_end, tv_desc, tv_toolbar;
    DisplayMetrics metrics;
    int screenwidth, screenheight;
    LinearLayout layout_play;
    /**
     * Both hold milliseconds; totaltime is refreshed from the VideoView on each play,
     * videoduration comes from the file's metadata in onCreate.
     */
    long totaltime, videoduration;
    String end_time, elapsed_time;
    /**
     * Content URI built from path in onCreate and used only as the shared stream; it stays null
     * when no path extra arrived.
     */
    Uri pathUri;
    RelativeLayout relative_seek, relative_delete, relative_video;
    LinearLayout main_delete;
    /**
     * Plain file path from the "path" extra, used for playback, metadata and deletion.
     */
    String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lvi_activity_share);
        // Keeps the display awake while this screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        layout_play = findViewById(R.id.layout_play);
        img_no = findViewById(R.id.img_no);
        img_yes = findViewById(R.id.img_yes);
        img_share = findViewById(R.id.img_share);
        img_delete = findViewById(R.id.img_delete);
        main_delete = findViewById(R.id.main_delete);
        seekbar = findViewById(R.id.seek_play);
        tv_end = findViewById(R.id.tv_end);
        tv_start = findViewById(R.id.tv_start);
        tv_desc = findViewById(R.id.tv_desc);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        relative_seek = findViewById(R.id.relative_seek);
        relative_delete = findViewById(R.id.relative_delete);
        videoview = findViewById(R.id.videoview);
        relative_video = findViewById(R.id.relative_video);
        img_back = findViewById(R.id.img_back);
        img_play = findViewById(R.id.img_play);
        Bundle bundle = getIntent().getExtras();

        // Without extras or a path nothing is loaded, but every listener below is still attached.
        if (bundle != null) {
            Log.e("bundle", "" + bundle.toString());
            path = bundle.getString("path");
            Log.e("path", "" + path);
            if (path != null && videoview != null) {
                // The authority is the package name plus ".provider", so it must match the
                // provider declared by the app for the share URI to resolve.
                pathUri = FileProvider.getUriForFile(
                        VideoViewActivity.this,
                        getPackageName() + ".provider",
                        new File(path));
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(VideoViewActivity.this, Uri.parse(path));
                // The duration arrives as a decimal millisecond string, for example "15000" for a
                // 15-second clip.
                videoduration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Releases the retriever's native resources as soon as the duration is read.
                // release() is declared to throw IOException from API 33 on.
                try {
                    metadataRetriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                PlaySingleVideo(path);
            }
        }

        // A first tap while the delete panel is open only hides the panel; otherwise the task is
        // cleared and the creations list opens.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (relative_delete.getVisibility() == View.VISIBLE) {
                    relative_delete.setVisibility(View.GONE);
                } else {
                    Intent intent=new Intent(VideoViewActivity.this, My_CreationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Same toggle as img_play and relative_video, so all three must be changed together.
        // Starting posts onEverySecond after 100 ms, which then repeats every 1000 ms while the
        // video plays.
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.ic_video_play);
                    videoview.pause();
                } else {
                    totaltime = videoview.getDuration();
                    // Shows the raw millisecond count, e.g. "15000", until onEverySecond replaces
                    // it with "0:15" about 100 ms later.
                    tv_end.setText(String.valueOf(totaltime));
                    // The seek bar range equals the duration in milliseconds, so a progress value
                    // is directly a seek position.
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play.setImageResource(R.drawable.ic_video_pause);
                }
            }
        });

        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.ic_video_play);
                    videoview.pause();
                } else {
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play.setImageResource(R.drawable.ic_video_pause);
                }
            }
        });

        // Pauses first so the video does not keep playing behind the chooser. The text joins the
        // download string, the app name, the share link and the package name on separate lines.
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.ic_video_play);
                    videoview.pause();
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, pathUri);
                String shareString = getResources().getString(R.string.download) + "\n" + getResources().getString(R.string.app_name)
                        + "\n" + getResources().getString(R.string.share_app_link) + VideoViewActivity.this.getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
            }
        });

        // Confirms deletion; the toast shows only when the file was really removed, but the
        // creations list opens either way.
        img_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File filesdel = new File(path);
                if (filesdel.delete()) {
                    Toast.makeText(VideoViewActivity.this, getResources().getString(R.string.delete), Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(VideoViewActivity.this, My_CreationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                relative_delete.setVisibility(View.GONE);
            }
        });

        img_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative_delete.setVisibility(View.GONE);
            }
        });

        // Tapping the panel's background dismisses it like the No button.
        relative_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative_delete.setVisibility(View.GONE);
            }
        });

        // Pauses before showing the confirmation panel so the video does not run behind it.
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.ic_video_play);
                    videoview.pause();
                }
                relative_delete.setVisibility(View.VISIBLE);
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            // Only user drags seek the video; onEverySecond's setProgress arrives with fromTouch
            // false, so it does not seek back into itself. Dragging to 75000 seeks to 75 s and
            // shows "1:15".
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
                if (fromTouch) {
                    videoview.seekTo(progress);
                    elapsed_time = miliSecondsToTimer(progress);
                    tv_start.setText(elapsed_time);
                }
            }
        });

        relative_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.ic_video_play);
                    videoview.pause();
                } else {
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play.setImageResource(R.drawable.ic_video_pause);
                }
            }
        });

    }

    /**
     * Sets the source and starts at once; onPrepared starts again once the player is ready and
     * only then reads the duration, sets the seek bar range and starts the ticker.
     */
    public void PlaySingleVideo(final String path) {
        videoview.setVideoPath(path);
        videoview.requestFocus();
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoview.start();
                // Looping is off so the completion listener fires at the end of the clip.
                mp.setLooping(false);
                img_play.setImageResource(R.drawable.ic_video_pause);
                totaltime = videoview.getDuration();
                tv_end.setText(String.valueOf(totaltime));
                seekbar.setMax(videoview.getDuration());
                seekbar.postDelayed(onEverySecond, 100);
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.e("complete", "");
                // Rewinds to the start and pauses, so the labels read "0:00" and the total, e.g.
                // "0:15" for 15000 ms, and the play icon returns.
                videoview.seekTo(0);
                end_time = miliSecondsToTimer(videoview.getDuration());
                elapsed_time = miliSecondsToTimer(videoview.getCurrentPosition());
                tv_start.setText(elapsed_time);
                tv_end.setText(end_time);
                videoview.pause();
                img_play.setVisibility(View.VISIBLE);
                img_play.setImageResource(R.drawable.ic_video_play);
            }
        });
        // Returning true marks the error as handled by this listener; the player is stopped and
        // the play icon is shown if it was still playing.
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.stop();
                if (videoview.isPlaying()) {
                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        if (videoview.isPlaying()) {
            img_play.setImageResource(R.drawable.ic_video_pause);
        }
    }

    /**
     * Like PlaySingleVideo, but the play icon is hidden during playback and shown again at
     * completion, and neither the seek bar nor the time labels are updated.
     */
    public void PlayVideo(final String path) {
        img_play.setVisibility(View.GONE);
        videoview.setVideoPath(path);
        videoview.requestFocus();
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoview.start();
                mp.setLooping(false);
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoview.pause();
                img_play.setVisibility(View.VISIBLE);
                img_play.setImageResource(R.drawable.ic_video_play);
            }
        });
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mediaPlayer.stop();
                if (videoview.isPlaying()) {
                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        if (videoview.isPlaying()) {
            img_play.setImageResource(R.drawable.ic_video_pause);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds; the hour part appears only when nonzero
     * and only seconds get a leading zero. 75000 gives "1:15", 0 gives "0:00", and 3725000 gives
     * hours 1, minutes 2, seconds 5, i.e. "1:2:05".
     */
    public static String miliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The remainder is below one hour, so casting it to int before dividing cannot overflow.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    /**
     * Ticker that copies the current position and duration into the labels and the seek bar; it
     * reschedules itself only while the video plays, so a pause or completion ends the chain after
     * at most one more run.
     */
    public Runnable onEverySecond = new Runnable() {

        public void run() {
            if (seekbar != null) {
                end_time = miliSecondsToTimer(videoview.getDuration());
                elapsed_time = miliSecondsToTimer(videoview.getCurrentPosition());
                tv_start.setText(elapsed_time);
                tv_end.setText(end_time);
                // This programmatic update reaches onProgressChanged with fromTouch false, so it
                // does not seek.
                seekbar.setProgress(videoview.getCurrentPosition());
            }
            if (videoview.isPlaying())
                seekbar.postDelayed(onEverySecond, 1000);
        }

    };

    /**
     * An open delete panel is closed first; otherwise super.onBackPressed finishes this screen and
     * the creations list is started with its task cleared.
     */
    @Override
    public void onBackPressed() {
        if (relative_delete.getVisibility() == View.VISIBLE) {
            relative_delete.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            Intent intent=new Intent(this, My_CreationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Pausing here stops playback when the screen leaves the foreground; the ticker then stops on
     * its next run because isPlaying is false.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(videoview!=null){
            videoview.pause();
        }
    }
}
