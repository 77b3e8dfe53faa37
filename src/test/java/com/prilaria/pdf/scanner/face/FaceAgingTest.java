/*
 * Runs the face-aging flow: OldDialogActivity opens the camera, and a photo or an album pick goes
 * to CropActivity. The cropped square and a chosen age go to FaceDetectActivity, and a detected
 * face opens FaceOlderResultActivity. Each activity is built from the intent the previous one
 * started. FileUtil.getFirstFilePath holds the current photo, so tests that start mid-flow write a
 * JPEG there first. detect() sends a local file to FaceplusApi and converts the reply, and tests
 * edit its head-pose angles to reach the refusal paths.
 */
package com.prilaria.pdf.scanner.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.happylife.face_plus.api.FaceplusApi;
import com.happylife.face_plus.bean.FaceplusDetectResult;
import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.faceold.camera.CameraActivity;
import com.prilaria.pdf.scanner.faceold.camera.CropActivity;
import com.prilaria.pdf.scanner.faceold.effect.OldFaceMasker;
import com.prilaria.pdf.scanner.faceold.face.FaceDetectActivity;
import com.prilaria.pdf.scanner.faceold.face.FaceOlderResultActivity;
import com.prilaria.pdf.scanner.faceold.face.bean.FaceDetectResult;
import com.prilaria.pdf.scanner.faceold.faceplus.FaceResultConverter;
import com.prilaria.pdf.scanner.faceold.faceplus.FileUtil;
import com.prilaria.pdf.scanner.oldify.OldDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FaceAgingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The activities use string resources as their intent extra names, so keys are read from
     * resources here as well.
     */
    private String key(int res) {
        return context.getString(res);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of main-looper idle and a 50 ms sleep, about 10 s; the final assert
        // fails if the condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static File writeJpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 160, 140));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private FaceDetectResult detect(File image) {
        // blockingFirst waits on the calling thread for the first reply, so detect returns only
        // after the call has answered.
        FaceplusDetectResult reply = FaceplusApi.getInstance()
                .detectByUrl(Uri.fromFile(image).toString(), 0).blockingFirst();
        return FaceResultConverter.INSTANCE.convert(reply);
    }

    @Test
    public void photoFromCameraOrAlbumGoesToCrop() throws Exception {
        // OldDialogActivity starts the camera itself during setup, and face type 5 is expected in
        // its extras.
        Activity home = Robolectric.buildActivity(OldDialogActivity.class).setup().get();
        Intent cameraIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        assertEquals(5, cameraIntent.getIntExtra(key(R.string.extra_key_face_type), 0));

        // Granted after the home screen was checked and before the camera activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        camera.findViewById(R.id.iv_take_picture).performClick();
        // One idle runs what the capture posted to the main looper, after which the crop intent
        // has been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(camera).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        String path = crop.getStringExtra(key(R.string.extra_key_path));
        // The camera saves the shot at the first-file path and passes that path to CropActivity.
        assertEquals(FileUtil.getFirstFilePath(camera), path);
        assertNotNull(BitmapFactory.decodeFile(path));

        File picked = writeJpeg(new File(context.getCacheDir(), "album.jpg"), 300, 400);
        camera.findViewById(R.id.iv_album).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The album button starts ACTION_GET_CONTENT for a result; receiveResult hands back a file
        // URI, as a picker would.
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadowOf(camera).getNextStartedActivity();
        // For a picked file URI, CropActivity receives that file's absolute path itself, not the
        // first-file path.
        assertEquals(picked.getAbsolutePath(), crop.getStringExtra(key(R.string.extra_key_path)));
    }

    @Test
    public void closingDuringTheFlipBackToTheFirstPersonIsSafe() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        camera.findViewById(R.id.iv_take_picture).performClick();
        waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent crop = shadowOf(camera).getNextStartedActivity();
        // A crop result with choose_second set switches the camera to mode 2.
        shadowOf(camera).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(key(R.string.extra_key_choose_second), true));
        assertEquals(2, camera.mode);

        // Back is followed at once by pause, stop and destroy; the test requires no crash and the
        // mode still at 2.
        camera.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(2, camera.mode);
    }

    @Test
    public void cropUnderCoverWithChosenAgeStartsDetection() throws Exception {
        File photo = writeJpeg(new File(context.getCacheDir(), "photo.jpg"), 600, 800);
        Intent intent = new Intent(context, CropActivity.class)
                .putExtra(key(R.string.extra_key_path), photo.getAbsolutePath())
                .putExtra(key(R.string.extra_key_face_type), 5)
                .putExtra(key(R.string.extra_key_current_index), 1)
                .putExtra(key(R.string.extra_key_face_number), 1);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // photo_view may be absent or empty until the photo has loaded, so both are waited for.
        waitFor(() -> crop.findViewById(R.id.photo_view) != null
                && ((android.widget.ImageView) crop.findViewById(R.id.photo_view)).getDrawable() != null);

        RecyclerView ages = crop.findViewById(R.id.rv_age);
        assertEquals(5, ages.getAdapter().getItemCount());
        // measure and a 320x100 layout give the list real child views, so positions 2 and 4 can be
        // found.
        ages.measure(0, 0);
        ages.layout(0, 0, 320, 100);
        TextView forty = ages.getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_age);
        assertTrue(forty.getText().toString().startsWith("+40\n"));
        // Position 2 reads +40, and clicking position 4 must put age 60 in the detection intent
        // below.
        ages.getLayoutManager().findViewByPosition(4).performClick();

        // The cover view is drawn into a 320x480 bitmap before the age is confirmed, as the screen
        // would have drawn it.
        crop.findViewById(R.id.cover_view).draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        crop.findViewById(R.id.tv_choose_age).performClick();
        Intent detect = shadowOf(crop).getNextStartedActivity();
        assertEquals(FaceDetectActivity.class.getName(), detect.getComponent().getClassName());
        assertEquals(60, detect.getIntExtra(key(R.string.extra_key_chooose_age), 0));
        // The crop is saved at the first-file path as a square, width equal to height.
        Bitmap saved = BitmapFactory.decodeFile(FileUtil.getFirstFilePath(crop));
        assertEquals(saved.getWidth(), saved.getHeight());
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife takes clicks again only after this turn
    }

    @Test
    public void detectionAgesTheFaceAndOpensTheResult() throws Exception {
        // The detection screen reads its photo from the first-file path, so a 250x250 JPEG is
        // written there first.
        writeJpeg(new File(FileUtil.getFirstFilePath(context)), 250, 250);
        Intent intent = new Intent(context, FaceDetectActivity.class)
                .putExtra(key(R.string.extra_key_face_type), 5)
                .putExtra(key(R.string.extra_key_chooose_age), 40);
        FaceDetectActivity activity = Robolectric.buildActivity(FaceDetectActivity.class, intent).setup().get();
        LottieAnimationView loading = activity.findViewById(R.id.lav_older);
        assertNotNull(loading);

        // Detection replies through background work, so the test polls until the next activity has
        // been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceOlderResultActivity.class.getName(), result.getComponent().getClassName());
        // The image at the first-file path is still 250 pixels wide after aging.
        assertEquals(250, BitmapFactory.decodeFile(FileUtil.getFirstFilePath(activity)).getWidth());
    }

    @Test
    public void maskFollowsTheAgeAndTurnedHeadsAreRefused() throws Exception {
        File face = writeJpeg(new File(context.getCacheDir(), "face.jpg"), 250, 250);
        FaceDetectResult result = detect(face);
        // Exactly one face, so get(0) below refers to it.
        assertEquals(1, result.getDetectResult().getFaces().size());
        Bitmap source = BitmapFactory.decodeFile(face.getAbsolutePath());
        for (int age : new int[]{20, 60}) {
            // Both a young and an old target age must give an image the same size as the source.
            Bitmap aged = OldFaceMasker.applyOldEffect(context, source, result, age);
            assertEquals(source.getWidth(), aged.getWidth());
            assertEquals(source.getHeight(), aged.getHeight());
        }
        // With yaw_angle set to 25 on the same result, applyOldEffect must return null instead of
        // an image.
        result.getDetectResult().getFaces().get(0).getAttributes().getHeadpose().yaw_angle = 25;
        assertNull(OldFaceMasker.applyOldEffect(context, source, result, 40));
    }

    @Test
    public void resultRetestsAccomplishesAndShares() throws Exception {
        writeJpeg(new File(FileUtil.getFirstFilePath(context)), 250, 250);
        FaceOlderResultActivity result = Robolectric.buildActivity(FaceOlderResultActivity.class).setup().get();
        result.findViewById(R.id.tv_retest).performClick();
        // Retest ends with RESULT_OK and the choose_first flag true, and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(shadowOf(result).getResultIntent().getBooleanExtra(key(R.string.extra_key_choose_first), false));
        assertTrue(result.isFinishing());

        FaceOlderResultActivity again = Robolectric.buildActivity(FaceOlderResultActivity.class).setup().get();
        again.findViewById(R.id.title_settings).performClick();
        // Opening settings has already written the share image file before the share dialog is
        // used.
        assertTrue(new File(FileUtil.getFilePath(key(R.string.share_image))).exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(again).getNextStartedActivity();
        // The started intent is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT, with
        // the image attached as EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        again.findViewById(R.id.tv_accomplish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void turnedHeadAndMissingNetworkShowTheirErrors() throws Exception {
        File face = writeJpeg(new File(FileUtil.getFirstFilePath(context)), 250, 250);
        FaceDetectResult turned = detect(face);
        // pitch_angle 30 is set on the reply directly, so processFaceResult meets a turned head
        // without a second detection call.
        turned.getDetectResult().getFaces().get(0).getAttributes().getHeadpose().pitch_angle = 30;
        Intent intent = new Intent(context, FaceDetectActivity.class);
        FaceDetectActivity activity = Robolectric.buildActivity(FaceDetectActivity.class, intent).setup().get();
        activity.processFaceResult(turned);
        // The refusal appears as an alert whose message is upload_human_face.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(key(R.string.upload_human_face), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a newly built detection screen must show net_error during setup
        // and stay open.
        shadowOf(cm).setActiveNetworkInfo(null);
        intent.putExtra(key(R.string.extra_key_face_type), 5);
        FaceDetectActivity offline = Robolectric.buildActivity(FaceDetectActivity.class, intent).setup().get();
        assertEquals(key(R.string.net_error), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(!offline.isFinishing());
    }
}
