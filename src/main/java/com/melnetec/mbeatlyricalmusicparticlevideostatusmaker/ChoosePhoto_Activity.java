/*
 * Lets the user pick one image from the device's MediaStore gallery, shown as a grid of albums
 * beside a grid of the chosen album's images, and returns its path together with the caller's
 * "position" extra. Loading runs on a worker thread. A loader queries MediaStore, skips rows whose
 * file is gone, refills albums or images on the UI thread, then posts a code to the handler, which
 * builds or refreshes the matching adapter. The handler and observer fields are shared: onStart
 * installs album versions and Load_Content swaps in image versions, so later messages go to
 * whichever was installed last. The pick itself lives in Utils.selectedPath, which toggleSelection
 * only adds to while it is empty.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.adapter.CustomAlbumSelectAdapter;
import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.adapter.CustomImageSelectAdapter;
import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.model.Album;
import com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class ChoosePhoto_Activity extends HelperActivity {
    public static final int IMAGE_SELECT = 550;
    /**
     * Index of the chosen album, static so other classes can read it without a reference to this
     * activity; the first album load resets it to 0 and each album tap sets it.
     */
    public static int pos;
    Toolbar toolbar;
    TextView tv_toolbar, errorDisplay, errorDisplay1;
    ImageView img_back, img_done1;
    RelativeLayout relative_folder, relative_content;
    GridView gridView_folder, gridView_Content;
    int screenheight, screenwidth;
    DisplayMetrics metrics;
    ArrayList<Album> albums;
    ArrayList<Image> images;
    CustomAlbumSelectAdapter folder_adapter;
    CustomImageSelectAdapter content_adapter;
    Cursor folder_cursor, content_cursor;
    /**
     * Mirrors the size of Utils.selectedPath after each toggle, or the arg1 of an image-load
     * message.
     */
    int countSelected = 0;
    /**
     * handler is the target of both sendMessage forms and of permissionGranted; it is null from
     * onStop until the next onStart, which turns sendMessage into a no-op.
     */
    Handler handler, handler1;
    ContentObserver observer;
    /**
     * thread1 runs loaders while relative_folder is visible and thread2 otherwise; see
     * startThread.
     */
    Thread thread1, thread2;
    Typeface typeface;
    /**
     * Columns of the image query. ImageLoaderRunnable looks them up through projection[0], [1] and
     * [2], so this order fixes which value is read as the id, the name and the path.
     */
    private final String[] projection = {MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
    ProgressBar progressBar, progressBar1;
    /**
     * Caller-supplied slot echoed back with the result; it stays 0 when the "position" extra is
     * absent, since Bundle.getInt defaults to 0.
     */
    int img_pos = 0;
    File appFolder, Videos_Folder, Images_Folder;
    private boolean isPause = false;
    Dialog dialog_create_video, dialog_create_video1;

    @Override
    protected void onPause() {
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.cw_activity_gallery);

        setView(findViewById(R.id.layout_album_select));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        toolbar = findViewById(R.id.toolbar);
        img_back = findViewById(R.id.img_back);
        img_done1 = findViewById(R.id.img_done1);

        tv_toolbar = findViewById(R.id.tv_toolbar);

        relative_folder = findViewById(R.id.layout_album_select);
        relative_content = findViewById(R.id.layout_image_select);

        Utils.limit = 1;

        errorDisplay = findViewById(R.id.text_view_error);
        errorDisplay.setVisibility(View.INVISIBLE);
        progressBar = findViewById(R.id.progress_bar_album_select);
        gridView_folder = findViewById(R.id.grid_view_album_select);


        errorDisplay1 = findViewById(R.id.text_view_error1);
        errorDisplay1.setVisibility(View.INVISIBLE);
        progressBar1 = findViewById(R.id.progress_bar_image_select);
        gridView_Content = findViewById(R.id.grid_view_image_select);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            img_pos = extras.getInt("position");
        }


        // Panels are sized as fractions of a 1080x1920 design: the album column gets 302/1080 of
        // the width, the image column 778/1080, and both get 1441/1920 of the height. Multiplying
        // before dividing keeps integer precision; on a 720x1280 screen this gives 201, 518 and
        // 960 pixels, with fractions truncated.
        RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams) relative_folder.getLayoutParams();
        rll.width = (screenwidth * 302) / 1080;

        rll.height = (screenheight * 1441) / 1920;
        relative_folder.setLayoutParams(rll);


        // The album grid gets exactly its panel's size; the image grid below does the same for its
        // panel.
        RelativeLayout.LayoutParams rll1 = (RelativeLayout.LayoutParams) gridView_folder.getLayoutParams();
        rll1.width = (screenwidth * 302) / 1080;

        rll1.height = (screenheight * 1441) / 1920;
        gridView_folder.setLayoutParams(rll1);


        RelativeLayout.LayoutParams rll2 = (RelativeLayout.LayoutParams) relative_content.getLayoutParams();
        rll2.width = (screenwidth * 778) / 1080;

        rll2.height = (screenheight * 1441) / 1920;
        relative_content.setLayoutParams(rll2);


        RelativeLayout.LayoutParams rll3 = (RelativeLayout.LayoutParams) gridView_Content.getLayoutParams();
        rll3.width = (screenwidth * 778) / 1080;

        rll3.height = (screenheight * 1441) / 1920;
        gridView_Content.setLayoutParams(rll3);


        // mkdir creates only one level, so the app folder is made before the temp images folder
        // that sits inside it.
        appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }

        Images_Folder = new File(appFolder, getResources().getString(R.string.temp_images));
        if (!Images_Folder.exists()) {
            Images_Folder.mkdir();
        }


        // Leaving by the back arrow returns no image path.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        // Tapping an album records it in pos and Utils.foldername and reloads the image grid.
        // foldername must be set before Load_Content, because its loader queries by that name.
        gridView_folder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChoosePhoto_Activity.pos = position;
                folder_adapter.notifyDataSetChanged();
                Utils.foldername = albums.get(position).name;
                Load_Content();
            }
        });

        gridView_Content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleSelection(position);
            }
        });

        // Returns the first selected path as "image_path". With nothing selected, the activity
        // stays open and shows a toast.
        img_done1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.selectedPath != null && Utils.selectedPath.size() > 0) {

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("image_path", Utils.selectedPath.get(0));
                    returnIntent.putExtra("position", img_pos);
                    setResult(RESULT_OK, returnIntent);
                    ChoosePhoto_Activity.this.finish();

                } else {

                    Toast.makeText(ChoosePhoto_Activity.this, "Please select image first", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancelled result, the temp images folder is deleted and the media scanner is asked
        // to rescan its path, so stale entries can drop out of the gallery.
        if (requestCode == requestCode && resultCode == RESULT_CANCELED) {

            deleteDir(Images_Folder);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Images_Folder.getAbsolutePath()))));

        }


    }

    /**
     * Deletes depth-first, because File.delete removes only empty directories. It stops at the
     * first child that fails and returns false, leaving that directory and any remaining siblings
     * in place. For a/b/c.png it removes c.png, then b, then a. A plain file is deleted directly.
     */
    public boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }


    /**
     * Allows one pick at a time. Tapping the selected image removes it, tapping another while a
     * path is held only shows a toast, and tapping any image while the list is empty adds its
     * path. Example: with [x], tapping x empties the list and countSelected becomes 0, while
     * tapping y leaves [x]. The grid is redrawn in every case.
     */
    private void toggleSelection(int position) {

        if (Utils.selectedPath.size() != 0) {
            if (Utils.selectedPath.contains(images.get(position).path)) {
                Utils.selectedPath.remove(images.get(position).path);
                countSelected = Utils.selectedPath.size();

            } else if (Utils.selectedPath.size() >= 1) {
                Toast.makeText(getApplicationContext(), "You Have Selected Image", Toast.LENGTH_LONG).show();

            } else {
                Utils.selectedPath.add(images.get(position).path);
                countSelected = Utils.selectedPath.size();

            }

        } else {

            if (Utils.selectedPath.size() >= 1) {
                Toast.makeText(getApplicationContext(), "You Have Selected Image", Toast.LENGTH_LONG).show();

            } else {
                Utils.selectedPath.add(images.get(position).path);
                countSelected = Utils.selectedPath.size();
            }

        }


        content_adapter.notifyDataSetChanged();

    }


    /**
     * Builds the image-panel handler and makes it the handler, so from here on sendMessage,
     * permissionGranted and the loaders post to it. Codes: 2001 shows the image spinner, 2002
     * means images was refilled, 2005 means the query failed, and 1001 starts a reload.
     * checkPermission runs last, once the handler and observer are in place.
     */
    public void Load_Content() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 2001:
                        progressBar1.setVisibility(View.VISIBLE);

                        break;

                    case 2002:

                        // The adapter is made once, and only when a load found images. For an
                        // empty album it stays null, the spinner is left as it was, and a later
                        // 2002 tries again. Later loads refill images in place and only notify the
                        // adapter.
                        if (content_adapter == null) {
                            if (images.size() != 0) {
                                content_adapter = new CustomImageSelectAdapter(getApplicationContext(), images);
                                gridView_Content.setAdapter(content_adapter);

                                progressBar1.setVisibility(View.INVISIBLE);
                            }
                            break;
                        } else {
                            content_adapter.notifyDataSetChanged();
                            // arg1 carries the selected count computed by ImageLoaderRunnable.
                            countSelected = msg.arg1;
                        }
                        break;

                    case 2005:
                        progressBar1.setVisibility(View.INVISIBLE);
                        errorDisplay1.setVisibility(View.VISIBLE);
                        break;

                    case 1001:
                        loadImages();
                        break;


                    default:
                        super.handleMessage(msg);
                }

            }
        };
        // onChange is delivered on the handler's thread, and any MediaStore image change reloads
        // the current album. The observer it replaces is unregistered first.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);
        checkPermission();

    }

    /**
     * Runs ImageLoaderRunnable on a fresh worker, after stopping any earlier one in the same slot.
     */
    private void loadImages() {

        startThread(new ImageLoaderRunnable());
    }

    /**
     * Drops entry position of Utils.selectedPath and redraws the grid; content_adapter must
     * already exist.
     */
    public void get_Selected(int position) {

        Utils.selectedPath.remove(position);
        content_adapter.notifyDataSetChanged();
    }

    /**
     * Counts MediaStore images whose bucket display name equals album_name and returns the number
     * as text, e.g. "12" for a bucket with 12 rows. Buckets are matched by name, not id, so two
     * folders with the same name are counted together. The query runs on the calling thread.
     */
    public static String getCount(Context context, String album_name) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED};

        Cursor cursor = context.getContentResolver().query(uri, projection, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = ?", new String[]{String.valueOf(album_name)}, null);
        int count = cursor.getCount();
        cursor.close();
        return String.valueOf(count);
    }

    /**
     * Sends a message to the handler for displaying on the screen
     *
     * @param what int - message category/type
     * @param arg  int - message subtype
     */
    private void sendMessage(int what, int arg) {
        // Without a handler (before onStart or after onStop) the message is dropped, so a loader
        // that finishes late posts nothing.
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage();

        message.what = what;
        message.arg1 = arg;

        message.sendToTarget();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Installs the album-panel handler, which uses the same codes as Load_Content's except
        // that 1001 reloads albums. Every onStart replaces handler and observer, so after
        // returning from another screen the album handler is back, even if an album had been
        // opened.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);

                        break;

                    case 2002:

                        // The first album load also selects album 0, if there is one, and loads
                        // its images. Utils.foldername is set before Load_Content, which reads it.
                        if (folder_adapter == null) {
                            folder_adapter = new CustomAlbumSelectAdapter(getApplicationContext(), albums);
                            gridView_folder.setAdapter(folder_adapter);
                            pos = 0;
                            folder_adapter.notifyDataSetChanged();
                            if (!albums.isEmpty()) {
                                Utils.foldername = albums.get(0).name;
                                Load_Content();
                            }
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView_folder.setVisibility(View.VISIBLE);


                            break;
                        } else {
                            folder_adapter.notifyDataSetChanged();
                        }

                        break;

                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        errorDisplay.setVisibility(View.VISIBLE);
                        break;

                    case 1001:
                        loadAlbums();
                        break;

                    default:
                        super.handleMessage(msg);
                }

            }
        };

        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);

        // checkPermission comes after the handler exists; permissionGranted dereferences handler
        // and would throw on null.
        checkPermission();
    }


    @Override
    protected void onStop() {
        super.onStop();

        // The loader is stopped and joined before its cursor is closed below, so no worker is
        // still reading it.
        stopThread();

        if (dialog_create_video != null) {
            if (dialog_create_video.isShowing()) {
                dialog_create_video.dismiss();
            }
        }
        if (dialog_create_video1 != null) {
            if (dialog_create_video1.isShowing()) {
                dialog_create_video1.dismiss();
            }
        }
        getContentResolver().unregisterContentObserver(observer);
        observer = null;

        // Clearing pending messages and the handler means late loaders and callbacks post nothing
        // while the activity is stopped.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }


        if (folder_cursor != null) {
            folder_cursor.close();
        }
        if (content_cursor != null) {
            content_cursor.close();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog_create_video != null) {
            if (dialog_create_video.isShowing()) {
                dialog_create_video.dismiss();
            }
        }
        if (dialog_create_video1 != null) {
            if (dialog_create_video1.isShowing()) {
                dialog_create_video1.dismiss();
            }
        }

        // Lists are dropped and the adapters are asked to release what they hold. The click
        // listeners are cleared because, as anonymous inner classes, they keep a reference to this
        // activity.
        albums = null;

        if (folder_adapter != null) {
            folder_adapter.releaseResources();
        }

        images = null;
        if (content_adapter != null) {
            content_adapter.releaseResources();
        }

        if (folder_cursor != null) {
            folder_cursor.close();
        }
        if (content_cursor != null) {
            content_cursor.close();
        }

        gridView_folder.setOnItemClickListener(null);
        gridView_Content.setOnItemClickListener(null);

    }


    @Override
    public void onBackPressed() {

        if (dialog_create_video != null) {
            if (dialog_create_video.isShowing()) {
                dialog_create_video.dismiss();
            }
        }

        super.onBackPressed();

        // As in onStop, the loader is stopped before its cursor is closed.
        stopThread();
        if (folder_cursor != null) {
            folder_cursor.close();
        }
        if (content_cursor != null) {
            content_cursor.close();
        }
        setResult(RESULT_CANCELED);
        finish();

    }

    private void loadAlbums() {

        startThread(new AlbumLoaderRunnable());
    }

    /**
     * One loader per slot: thread1 while the album panel is visible, thread2 otherwise. The
     * previous thread in that slot is interrupted and joined first. This blocks the caller until
     * that loader next checks its interrupt flag between rows, or returns.
     */
    private void startThread(Runnable runnable) {

        if (relative_folder.getVisibility() == View.VISIBLE) {
            stopThread();
            thread1 = new Thread(runnable);
            thread1.start();
        } else {
            stopThread();
            thread2 = new Thread(runnable);
            thread2.start();

        }
    }

    private void stopThread() {
        // Picks the slot by the same visibility test as startThread, so it stops what startThread
        // would replace. A thread that was never started, or has already ended, is left alone. If
        // the waiting thread is itself interrupted, the join is abandoned and the trace printed.
        if (relative_folder.getVisibility() == View.VISIBLE) {
            if (thread1 == null || !thread1.isAlive()) {
                return;
            }
            thread1.interrupt();
            try {
                thread1.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            if (thread2 == null || !thread2.isAlive()) {
                return;
            }
            thread2.interrupt();
            try {
                thread2.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Sends a message to the handler for displaying on the screen
     *
     * @param what int - message category/type
     */
    private void sendMessage(int what) {
        // Same guard as the two-argument form; arg1 stays 0 because obtainMessage hands out
        // cleared messages.
        if (handler == null) {
            return;
        }

        Message message = handler.obtainMessage();
        message.what = what;
        message.sendToTarget();
    }


    @Override
    public void permissionGranted() {
        // Posts 1001 to whichever handler is installed: the album handler answers with loadAlbums,
        // the image handler with loadImages.
        if (relative_folder.getVisibility() == View.VISIBLE) {
            Message message = handler.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        } else {
            Message message = handler.obtainMessage();
            message.what = 1001;
            message.sendToTarget();

        }
    }

    @Override
    public void hideViews() {
        // Hides the spinner and grid of the panel chosen by relative_folder's visibility.
        if (relative_folder.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
            gridView_folder.setVisibility(View.INVISIBLE);
        } else {
            progressBar1.setVisibility(View.INVISIBLE);
            gridView_Content.setVisibility(View.INVISIBLE);

        }
    }


    private void sendIntent() {

    }

    /**
     * Builds one Album per BUCKET_ID, using as its cover the first row seen whose file still
     * exists. The query sorts by name and id descending and the cursor is walked from last to
     * first, so buckets arrive in ascending name order and each cover is the surviving image with
     * the lowest _ID. Example: a bucket with ids 5 and 9 gets id 5's path, or id 9's if file 5 is
     * gone.
     */
    private class AlbumLoaderRunnable implements Runnable {

        @Override
        public void run() {

            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // The spinner is shown only before the first load; reloads keep the current grid on
            // screen.
            if (folder_adapter == null) {
                sendMessage(2001);
            }

            folder_cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.DATA,
                    },
                    null,
                    null,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " DESC," +
                            MediaStore.Images.Media._ID + " DESC"
            );


            if (folder_cursor == null) {
                sendMessage(2005);
                return;
            }

            // Sized for the worst case of one album per row; albumSet tracks bucket ids that
            // already have an album.
            ArrayList<Album> tempAlbums = new ArrayList<Album>(folder_cursor.getCount());
            HashSet<Long> albumSet = new HashSet<Long>();

            File file;

            if (folder_cursor.moveToLast()) {
                do {

                    // An interrupt from stopThread ends the walk without posting anything, and the
                    // cursor is closed here because the normal close below is skipped.
                    if (Thread.interrupted()) {
                        folder_cursor.close();
                        return;
                    }

                    long albumId = folder_cursor.getLong(folder_cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String albumName = folder_cursor.getString(folder_cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String imagePath = folder_cursor.getString(folder_cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    if (!albumSet.contains(albumId)) {

                        file = new File(imagePath);

                        Log.e("file", "" + file.getAbsolutePath());

                        if (file.exists()) {
                            tempAlbums.add(new Album(albumName, imagePath, file.getParent()));
                            albumSet.add(albumId);
                        }

                    }

                } while (folder_cursor.moveToPrevious());
            }

            folder_cursor.close();

            // The album adapter holds this same list object, so it is refilled in place rather
            // than replaced, on the UI thread that the adapter reads it on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (albums == null) {
                        albums = new ArrayList<Album>();
                    }

                    albums.clear();
                    albums.addAll(tempAlbums);
                }
            });

            // The handler was created on the UI thread, and runOnUiThread from this worker queues
            // the refill there before this message is sent, so 2002 is handled after albums has
            // been refilled.
            sendMessage(2002);
        }
    }


    /**
     * Lists the images of the album named Utils.foldername, newest first: the query sorts by
     * DATE_ADDED ascending and the cursor is walked from the end. Rows whose file no longer exists
     * are skipped. When foldername is null, nothing is queried and 2002 is never posted.
     */
    private class ImageLoaderRunnable implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if (content_adapter == null) {
                sendMessage(2001);
            }

            HashSet<Long> mSelectedImages = null;
            int selected_count = 0;
            mSelectedImages = new HashSet<Long>();
            if (Utils.foldername != null) {

                try {
                    content_cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                            new String[]{Utils.foldername},
                            MediaStore.Images.Media.DATE_ADDED
                    );
                    if (content_cursor == null) {
                        sendMessage(2005);
                        return;
                    }
                } catch (Exception e) {
                }


                ArrayList<Image> temp = new ArrayList<Image>(content_cursor.getCount());
                if (content_cursor.moveToLast()) {
                    do {
                        // Same interrupt exit as the album loader: the cursor is closed and
                        // nothing is posted.
                        if (Thread.interrupted()) {
                            content_cursor.close();
                            return;
                        }

                        long id = content_cursor.getLong(content_cursor.getColumnIndex(projection[0]));
                        String name = content_cursor.getString(content_cursor.getColumnIndex(projection[1]));
                        String path = content_cursor.getString(content_cursor.getColumnIndex(projection[2]));


                        boolean selected = mSelectedImages.contains(id);
                        if (selected)
                            selected_count++;

                        File file = new File(path);
                        if (file.exists())
                            temp.add(new Image(id, name, path, selected));

                    } while (content_cursor.moveToPrevious());

                }

                content_cursor.close();
                // Refilled on the UI thread, which the image adapter reads the list on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (images == null) {
                            images = new ArrayList<Image>();
                        }

                        images.clear();
                        images.addAll(temp);
                    }
                });

                // Sent after the runOnUiThread refill for the same queue-order reason as in the
                // album loader, with selected_count as arg1.
                sendMessage(2002, selected_count);
            }
        }
    }
}
