/*
 * Drives ChoosePhoto_Activity under Robolectric against a MediaStore provider seeded before each
 * test with two albums and one row whose file is gone. hold() arms the HeldMediaStore latches so
 * the picker's next backwards cursor move parks. The test then waits for held to reach zero, acts,
 * opens go and joins thread1. That order shows when reloaded rows reach the adapters and what back
 * does to a parked loader.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import static com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoTest {

    /** The MediaStore stand-in, whose cursors, once go is set, hold a loader after its first row until go opens. */
    public static class HeldMediaStore extends MediaStoreProvider {
        /**
         * These are static and volatile because a loader thread reads them while each test swaps
         * in new ones. go starts open, so queries run freely until hold() closes it.
         */
        static volatile CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(0);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return new CursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder)) {
                @Override
                public boolean moveToPrevious() {
                    // held drops before the wait, so a test that sees it at zero knows a loader is
                    // parked here.
                    held.countDown();
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early; the flag is set again and the move
                        // goes ahead.
                        Thread.currentThread().interrupt();
                    }
                    return super.moveToPrevious();
                }
            };
        }
    }

    /**
     * Must run before the step that starts the query. held is renewed too, so a count-down left
     * from an earlier pause cannot pass for a new one.
     */
    static void hold() {
        HeldMediaStore.held = new CountDownLatch(1);
        HeldMediaStore.go = new CountDownLatch(1);
    }

    @Before
    public void mediaStoreWithTwoAlbums() throws IOException {
        // The latches are static and outlive a test, so go is reopened here in case a test left it
        // closed.
        HeldMediaStore.go = new CountDownLatch(0);
        Robolectric.setupContentProvider(HeldMediaStore.class, MediaStore.AUTHORITY);
        // selectedPath is static and would carry picks from one test into the next.
        Utils.selectedPath.clear();
        // The dates are chosen so that newest-first order is c2, c1 in Camera and p2, p1 in
        // Pictures.
        addImage("Pictures", 2, "p1.jpg", 100);
        addImage("Camera", 1, "c1.jpg", 200);
        addImage("Camera", 1, "c2.jpg", 300);
        addImage("Pictures", 2, "p2.jpg", 400);
        // The row for gone.jpg stays in MediaStore but its file is deleted; the tests expect
        // Camera to show only two images.
        addImage("Camera", 1, "gone.jpg", 500).delete();
    }

    static File addImage(String album, long bucket, String name, long dateAdded) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), album), name);
        file.getParentFile().mkdirs();
        // The row's path must exist on disk; the file itself is left empty.
        new FileOutputStream(file).close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The picker as DemoVideoPlayActivity starts it, with the permission granted, once both panes load. */
    static ChoosePhoto_Activity picker() throws InterruptedException {
        // READ_MEDIA_IMAGES is what HelperActivity asks for on API 33 and up, the level that
        // refusedPermissionHidesThePanes shows these tests run at.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ChoosePhoto_Activity activity = Robolectric.buildActivity(ChoosePhoto_Activity.class,
                new Intent().putExtra("position", 2)).setup().get();
        waitFor(() -> activity.content_adapter != null);
        return activity;
    }

    static String name(ChoosePhoto_Activity activity, int album) {
        View row = activity.folder_adapter.getView(album, null, activity.gridView_folder);
        return ((TextView) row.findViewById(R.id.tv_album_name)).getText().toString();
    }

    static String image(ChoosePhoto_Activity activity, int position) {
        return new File(activity.images.get(position).path).getName();
    }

    static boolean checked(ChoosePhoto_Activity activity, int position) {
        View row = activity.content_adapter.getView(position, null, activity.gridView_Content);
        return row.findViewById(R.id.click).getVisibility() == View.VISIBLE;
    }

    @Test
    public void albumsLoadInNameOrderAndEachShowsItsImagesNewestFirst() throws InterruptedException {
        ChoosePhoto_Activity activity = picker();
        assertEquals(2, activity.folder_adapter.getCount());
        // Camera comes first although Pictures was inserted first, so albums are ordered by name,
        // and the first album's images show without a tap.
        assertEquals("Camera", name(activity, 0));
        assertEquals("Pictures", name(activity, 1));
        assertEquals(2, activity.images.size());
        assertEquals("c2.jpg", image(activity, 0));
        assertEquals("c1.jpg", image(activity, 1));

        // Tapping the second album reloads the image pane in the background, hence the wait.
        activity.gridView_folder.performItemClick(null, 1, 1);
        waitFor(() -> "p2.jpg".equals(image(activity, 0)));
        assertEquals("p1.jpg", image(activity, 1));
        assertEquals(2, activity.gridView_Content.getAdapter().getCount());
        // Each album tap replaces the observer, so one stays registered.
        assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }

    @Test
    public void aPhotoAddedWhileItsAlbumShowsReachesTheGridOnTheUiThread() throws Exception {
        ChoosePhoto_Activity activity = picker();
        hold();
        // The insert reaches the picker's observer, and its reload parks in the cursor until go
        // opens.
        addImage("Camera", 1, "c3.jpg", 600);
        waitFor(() -> HeldMediaStore.held.getCount() == 0);
        HeldMediaStore.go.countDown();
        activity.thread1.join();
        // The loader thread has ended, yet the grid still holds two images, so the new list
        // reaches the adapter only through work posted to the UI thread.
        assertEquals(2, activity.content_adapter.getCount());

        waitFor(() -> activity.content_adapter.getCount() == 3);
        assertEquals("c3.jpg", image(activity, 0));
    }

    @Test
    public void withNoImagesNoAlbumShowsUntilOneIsAdded() throws Exception {
        // A fresh provider replaces the seeded one, so the picker starts with no images at all.
        Robolectric.setupContentProvider(HeldMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ChoosePhoto_Activity activity = Robolectric.buildActivity(ChoosePhoto_Activity.class).setup().get();
        waitFor(() -> activity.folder_adapter != null);
        assertEquals(0, activity.folder_adapter.getCount());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());

        hold();
        addImage("Camera", 1, "c1.jpg", 200);
        waitFor(() -> HeldMediaStore.held.getCount() == 0);
        HeldMediaStore.go.countDown();
        activity.thread1.join();
        // As with the image grid, the new album list lands only on the UI thread.
        assertEquals(0, activity.folder_adapter.getCount());

        waitFor(() -> activity.folder_adapter.getCount() == 1);
    }

    @Test
    public void backWhileAlbumsLoadStopsTheLoaderBeforeClosingItsCursor() throws Exception {
        // The latches are armed before the screen is built, so the first album query parks.
        hold();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ChoosePhoto_Activity activity = Robolectric.buildActivity(ChoosePhoto_Activity.class).setup().get();
        waitFor(() -> HeldMediaStore.held.getCount() == 0);
        Throwable[] failure = new Throwable[1];
        // A throw on the loader thread would end it quietly; the handler records it for the
        // assert.
        activity.thread1.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);

        // Back arrives while the loader is parked inside its cursor; if the cursor were closed
        // under it, the released loader would fail and the handler would catch it.
        activity.onBackPressed();
        HeldMediaStore.go.countDown();
        activity.thread1.join();
        assertNull(failure[0]);
    }

    @Test
    public void oneImageAtATimeIsSelectedAndDoneReturnsIt() throws InterruptedException {
        ChoosePhoto_Activity activity = picker();
        activity.gridView_Content.performItemClick(null, 0, 0);
        assertTrue(checked(activity, 0));
        // A second tap on the same image clears it.
        activity.gridView_Content.performItemClick(null, 0, 0);
        assertFalse(checked(activity, 0));

        activity.gridView_Content.performItemClick(null, 1, 1);
        // With image 1 picked, tapping image 0 is refused with a toast and changes nothing.
        activity.gridView_Content.performItemClick(null, 0, 0);
        assertEquals("You Have Selected Image", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(activity, 0));
        assertTrue(checked(activity, 1));

        // Done returns the picked path under image_path and echoes the launch position.
        activity.img_done1.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(activity.images.get(1).path, shadow.getResultIntent().getStringExtra("image_path"));
        assertEquals(2, shadow.getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void doneWithNothingSelectedStaysAndBackCancels() throws InterruptedException {
        ChoosePhoto_Activity activity = picker();
        activity.img_done1.performClick();
        assertEquals("Please select image first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedPermissionHidesThePanes() throws InterruptedException {
        // No permission is granted here, so the screen requests it instead of loading.
        ChoosePhoto_Activity activity = Robolectric.buildActivity(ChoosePhoto_Activity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> true);

        assertEquals(View.INVISIBLE, activity.gridView_folder.getVisibility());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        // No album adapter is ever made when the permission is refused.
        assertNull(activity.folder_adapter);
    }
}
