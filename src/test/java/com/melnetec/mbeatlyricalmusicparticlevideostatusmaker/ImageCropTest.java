/*
 * Checks ImageCrop_Activity's crop sizes by feeding bitmaps in through the static galleryImag. It
 * then follows a whole pick from DemoVideoPlayActivity: the picker result, the EXIF turn, the crop
 * screen and the start of Create_Video_Activity. Result intents are handed back by hand with
 * receiveResult, since each screen is built on its own.
 */
package com.melnetec.mbeatlyricalmusicparticlevideostatusmaker;

import static com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.TestHelpers.appFolder;
import static com.melnetec.mbeatlyricalmusicparticlevideostatusmaker.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropTest {

    /** Crops galleryImag through the crop screen and returns the saved image, decoded again. */
    static Bitmap crop(Bitmap photo) {
        // The crop screen reads this static, so it must be set before the screen is built.
        DemoVideoPlayActivity.galleryImag = photo;
        ImageCrop_Activity activity = Robolectric.buildActivity(ImageCrop_Activity.class,
                new Intent().putExtra("position", 0)).setup().get();
        activity.img_done.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        File saved = new File(shadow.getResultIntent().getStringExtra("crop_image"));
        assertEquals(appFolder("Temp Images"), saved.getParentFile());
        return BitmapFactory.decodeFile(saved.getAbsolutePath());
    }

    @Test
    public void cropsTheLargestCentredPortraitFrame() {
        // 900*9/16 is 506.25, truncated to 506; the full 900 height is kept.
        Bitmap wide = crop(Bitmap.createBitmap(1600, 900, Bitmap.Config.ARGB_8888));
        assertEquals(506, wide.getWidth());
        assertEquals(900, wide.getHeight());
        // 900*16/9 is 1600, so the full width is kept and 200 pixels are cut at top and bottom.
        Bitmap tall = crop(Bitmap.createBitmap(900, 2000, Bitmap.Config.ARGB_8888));
        assertEquals(900, tall.getWidth());
        assertEquals(1600, tall.getHeight());
    }

    @Test
    public void backCancels() {
        // Already 9:16; back saves nothing and returns no path.
        DemoVideoPlayActivity.galleryImag = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        ImageCrop_Activity activity = Robolectric.buildActivity(ImageCrop_Activity.class).setup().get();
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPickedPhotoIsTurnedCroppedAndLeadsToCreateVideo() throws Exception {
        DemoVideoPlayActivity demo = Robolectric.buildActivity(DemoVideoPlayActivity.class,
                TemplateListTest.preview("red_beat")).setup().get();
        demo.btnCreateVideo.performClick();
        ShadowActivity shadow = shadowOf(demo);
        // The picker may start after the click returns, so the test polls for it.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent picker = shadow.getNextStartedActivityForResult().intent;

        File photo = TestHelpers.photo(new File(appFolder("Pictures"), "photo.jpg"), 800, 600);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // An orientation of rotate 90 marks the 800x600 photo as portrait.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("image_path", photo.getAbsolutePath()).putExtra("position", 0));

        // The photo is turned by its EXIF tag before cropping, so width and height swap to
        // 600x800.
        assertEquals(600, DemoVideoPlayActivity.galleryImag.getWidth());
        assertEquals(800, DemoVideoPlayActivity.galleryImag.getHeight());
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ImageCrop_Activity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), cropIntent.getStringExtra("image_path"));

        // The crop screen is built from the intent DemoVideoPlayActivity started, and it crops
        // galleryImag.
        ImageCrop_Activity crop = Robolectric.buildActivity(ImageCrop_Activity.class, cropIntent).setup().get();
        crop.img_done.performClick();
        shadow.receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        String cropped = shadowOf(crop).getResultIntent().getStringExtra("crop_image");
        assertEquals(cropped, DemoVideoPlayActivity.photo_list.get(0));
        Bitmap saved = BitmapFactory.decodeFile(cropped);
        // From 600x800: cropW = min(600, 800*9/16 = 450) = 450 and cropH = min(800, 600*16/9 =
        // 1066) = 800.
        assertEquals(450, saved.getWidth());
        assertEquals(800, saved.getHeight());
        Intent create = shadow.getNextStartedActivity();
        assertEquals(Create_Video_Activity.class.getName(), create.getComponent().getClassName());
        // Create_Video_Activity gets the template's copy under Demo Video, and the demo screen
        // closes.
        assertEquals(new File(appFolder("Demo Video"), "red_beat").getAbsolutePath(), create.getStringExtra("folder_path"));
        assertTrue(demo.isFinishing());
    }
}
