/*
 * Lets the user position a photo under a fixed crop frame, cuts out the framed region, scales it
 * to a square and saves it, then either returns to the caller or opens FaceDetectActivity. start
 * packs the path, face type, face count and index into the intent that readIntent unpacks in
 * onCreate, before initViews loads the image and, for face type 5, shows a horizontal age picker
 * whose selection is kept in chosenAge. With more than one face, index 1 saves the first image and
 * returns so the caller can open this screen again for index 2, which saves the second and goes on
 * to detection. Whatever FaceDetectActivity returns is passed on to this activity's caller.
 */
package com.prilaria.pdf.scanner.faceold.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.analytics.AnalyticsEvent;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.faceold.base.TitlebarActivity;
import com.prilaria.pdf.scanner.faceold.faceplus.FileUtil;
import com.prilaria.pdf.scanner.faceold.faceplus.ImageLoader;
import com.prilaria.pdf.scanner.faceold.face.FaceDetectActivity;
import com.prilaria.pdf.scanner.faceold.face.bean.FaceAgeItem;
import com.prilaria.pdf.scanner.faceold.face.decoration.SpacingItemDecoration;
import com.prilaria.pdf.scanner.faceold.view.CoverView;
import com.prilaria.pdf.scanner.util.Logger;
import com.prilaria.pdf.scanner.util.DensityUtil;
import com.happylife.lib.core.android.common.util.BitmapRecycler;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import uk.co.senab.photoview.PhotoView;

public class CropActivity extends TitlebarActivity implements AgeChooseAdapter.OnAgeClickListener {

    @BindView(R.id.cover_view)
    CoverView mCoverView;
    @BindView(R.id.photo_view)
    PhotoView mPhotoView;
    @BindView(R.id.iv_crop)
    View mCropView;
    @BindView(R.id.tv_choose_age)
    View mTvChooseAge;
    @BindView(R.id.ll_older)
    View mOlderLayout;
    @BindView(R.id.rv_age)
    RecyclerView mAgeList;

    @BindView(R.id.ll_gray)
    LinearLayout mGrayLayout;
    @BindView(R.id.et_gray_base)
    EditText mGrayBase;
    @BindView(R.id.et_gray_level)
    EditText mGrayLevel;

    /**
     * Face type read from the intent; 5 switches the screen to the age-picker layout and to the
     * age-aware detect call.
     */
    private int faceType;
    private String path = "";

    /**
     * Age passed to detection for type 5; starts at 40 to match the item preselected in initViews.
     */
    private int chosenAge;

    private ArrayList<FaceAgeItem> ageItems;
    private AgeChooseAdapter ageAdapter;

    /**
     * Number of faces to crop; any value above 1 turns on the two-step first/second image flow in
     * crop.
     */
    public int faceNumber;
    /**
     * Which face this screen crops when faceNumber is above 1; only 1 and 2 are handled by crop.
     */
    private int currentIndex;

    @OnClick({R.id.iv_crop, R.id.tv_choose_age})
    public void crop() {
        // The visible button is disabled so repeated taps can't start several crops; onResume
        // enables both again, and an early return below leaves it disabled until then.
        if (faceType == 5) mTvChooseAge.setEnabled(false);
        else mCropView.setEnabled(false);

        // crop the photo view
        Bitmap bitmap;
        try {
            bitmap = BitmapRecycler.capture(mPhotoView);
        } catch (OutOfMemoryError error) {
            Logger.error("CropActivity", error);
            return;
        }
        // The cover view's frame rectangle gives the crop region; float edges are truncated, so a
        // left of 10.7 becomes x = 10.
        int cropWidth = (int) mCoverView.getRectF().width();
        int cropHeight = (int) mCoverView.getRectF().height();
        int x = (int) mCoverView.getRectF().left;
        int y = (int) mCoverView.getRectF().top;

        Bitmap outBitmap;
        try {
            outBitmap = Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight);
        } catch (OutOfMemoryError error) {
            Logger.error("CropActivity", error);
            System.gc();
            return;
        }
        // The full capture is released once the region has been copied out of it.
        BitmapRecycler.recycle(bitmap);

        if (faceNumber > 1) {
            // First of several faces: save under the first name and return OK with the
            // choose-second flag so the caller can reopen this screen for index 2.
            if (currentIndex == 1) {
                Bitmap scaledBitmap;
                try {
                    // Multi-face crops become a 142 dp square without filtering, so a non-square
                    // frame is stretched.
                    scaledBitmap = Bitmap.createScaledBitmap(outBitmap, DensityUtil.dpToPx(142.0F), DensityUtil.dpToPx(142.0F), false);
                } catch (OutOfMemoryError error) {
                    Logger.error("CropActivity", error);
                    System.gc();
                    return;
                }
                BitmapRecycler.recycle(outBitmap);
                FileUtil.saveBitmapToFirstName(this, scaledBitmap);
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.extra_key_choose_second), true);
                setResult(RESULT_OK, intent);
                CropActivity.this.finish();
            } else if (currentIndex == 2) {
                Bitmap scaledBitmap;
                try {
                    scaledBitmap = Bitmap.createScaledBitmap(outBitmap, DensityUtil.dpToPx(142.0F), DensityUtil.dpToPx(142.0F), false);
                } catch (OutOfMemoryError error) {
                    Logger.error("CropActivity", error);
                    System.gc();
                    return;
                }
                BitmapRecycler.recycle(outBitmap);
                FileUtil.saveBitmapToSecondName(this, scaledBitmap);
                startFaceDetect();
            }
        } else {
            Bitmap scaledBitmap;
            try {
                // A single face is saved as a 250 dp square, and the chosen age is logged before
                // detection starts.
                scaledBitmap = Bitmap.createScaledBitmap(outBitmap, DensityUtil.dpToPx(250.0F), DensityUtil.dpToPx(250.0F), false);
            } catch (OutOfMemoryError error) {
                Logger.error("CropActivity", error);
                System.gc();
                return;
            }
            BitmapRecycler.recycle(outBitmap);
            FileUtil.saveBitmapToFirstName(this, scaledBitmap);
            Analytics
                    .getInstance()
                    .logEvent(
                            "older_adjust_sure",
                            new AnalyticsEvent("older_adjust_sure", chosenAge));
            startFaceDetect();
        }
    }

    /**
     * Request code 102 is not checked on return; onActivityResult forwards any result.
     */
    private void startFaceDetect() {
        if (faceType == 5) FaceDetectActivity.startWithAge(this, faceType, chosenAge, 102);
        else FaceDetectActivity.start(this, faceType, 102);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null checks cover views that are not bound at this point.
        if (null != mCropView) mCropView.setEnabled(true);
        if (null != mTvChooseAge) mTvChooseAge.setEnabled(true);
    }

    /**
     * The extra keys must match the ones read in readIntent.
     */
    public static void start(Activity activity, int faceType, String path, int faceNumber, int currentIndex, int actionCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra(activity.getResources().getString(R.string.extra_key_path), path);
        intent.putExtra(activity.getResources().getString(R.string.extra_key_face_type), faceType);
        intent.putExtra(activity.getResources().getString(R.string.extra_key_current_index), currentIndex);
        intent.putExtra(activity.getResources().getString(R.string.extra_key_face_number), faceNumber);
        // actionCode becomes the request code the calling activity receives in its
        // onActivityResult.
        activity.startActivityForResult(intent, actionCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_activity_crop);
        ButterKnife.bind(this);

        // readIntent must run before initViews, which reads path and faceType.
        readIntent();
        hideTitlebar();
        initViews();
        Analytics
                .getInstance()
                .logEvent("older_adjust_show");
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing path extra gives null here, replacing the empty-string default.
            path = intent.getStringExtra(getString(R.string.extra_key_path));
            faceType = intent.getIntExtra(getString(R.string.extra_key_face_type), 0);
            // Defaults of 1 for index and face count select the single-face branch of crop.
            currentIndex = intent.getIntExtra(getString(R.string.extra_key_current_index), 1);
            faceNumber = intent.getIntExtra(getString(R.string.extra_key_face_number), 1);
        }
    }

    private void hideTitlebar() {
        titleBar.setVisible(false);
    }

    private void initViews() {
        mCoverView.setImage(R.drawable.cover_crop);

        mPhotoView.setMinimumScale(0.5f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPhotoView.getLayoutParams();
        params.width = DensityUtil.getScreenWidth(this);
        // The photo area keeps a 3:4 portrait ratio; a 1080 px screen width gives a height of 1440
        // px.
        params.height = params.width * 4 / 3;
        mPhotoView.setLayoutParams(params);

        ImageLoader.loadImage(CropActivity.this, mPhotoView, path);

        if (faceType == 5) {
            mOlderLayout.setVisibility(View.VISIBLE);
            mCropView.setVisibility(View.GONE);
            ageItems = new ArrayList<>();
            ageItems.add(new FaceAgeItem(20, false));
            ageItems.add(new FaceAgeItem(30, false));
            // 40 is preselected and has to agree with the chosenAge assignment below.
            ageItems.add(new FaceAgeItem(40, true));
            ageItems.add(new FaceAgeItem(50, false));
            ageItems.add(new FaceAgeItem(60, false));
            ageAdapter = new AgeChooseAdapter(this, ageItems, this);
            mAgeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            mAgeList.addItemDecoration(new SpacingItemDecoration());
            mAgeList.setAdapter(ageAdapter);
            chosenAge = 40;
        } else {
            mOlderLayout.setVisibility(View.GONE);
            mCropView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the detect screen returns, cancel included, is handed back unchanged to this
        // screen's caller before it closes.
        setResult(resultCode, data);
        CropActivity.this.finish();
    }

    @Override
    public void onItemClick(@NotNull View v, @NotNull FaceAgeItem ageItem, int position) {
        // Tapping the age already chosen does nothing, skipping a needless redraw.
        if (chosenAge == ageItem.getAge()) return;

        chosenAge = ageItem.getAge();
        // Every item is reset so that only the tapped position stays marked.
        for (int i = 0; i < ageItems.size(); i++) {
            ageItems.get(i).setChoose(i == position);
        }
        ageAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

}
