/*
 * Ages a face photo using the first detected face. It scales a mask drawable chosen by age to fit
 * the face, draws it onto a transparent layer the size of the photo, and blends that layer with
 * the photo through OldToneFilter on the GPU. Age picks both the mask and the colour strength
 * passed to the filter. It returns null when there is no face or when the head is turned more than
 * 20 degrees in pitch or yaw.
 */
package com.prilaria.pdf.scanner.faceold.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.faceold.face.bean.FaceDetectResult;
import com.happylife.face_plus.bean.Face;
import com.happylife.face_plus.bean.FaceplusDetectResult;
import com.happylife.face_plus.bean.Point;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class OldFaceMasker {
    /**
     * Each 10 years of age above 20 lowers the strength by this step.
     */
    public static float STRENGTH_STEP = 0.05f;//强度步进
    public static float BASE_STRENGTH = 0.8f;//基础强度

    public static Bitmap applyOldEffect(Context context, Bitmap bitmap, FaceDetectResult faceDetectResult, int age) {
        FaceplusDetectResult r = faceDetectResult.getDetectResult();
        List<Face> faces = r.getFaces();
        Face face;
        float roll_angle, yaw_angle;
        Point contour_left, contour_right;
        if (faces.size() > 0) {
            face = faces.get(0);
            // An angle beyond 20 degrees in either direction rejects the photo; for example, a yaw
            // of -25 returns null.
            if(Math.abs(face.getAttributes().getHeadpose().getPitch_angle())>20){
                return null;
            }

            if(Math.abs(face.getAttributes().getHeadpose().getYaw_angle())>20){
                return null;
            }
            roll_angle = (float) (face.getAttributes().getHeadpose().getRoll_angle());
            yaw_angle = (float) (face.getAttributes().getHeadpose().getYaw_angle());
            contour_left = face.getLandmark().getContour_left1();
            contour_right = face.getLandmark().getContour_right1();
        } else {
            return null;
        }
        GPUImage gpuImage = new GPUImage(context);
        // The original photo is set as the filter's first input before bitmap is reassigned to the
        // mask layer below.
        gpuImage.setImage(bitmap);

        //根据年龄获得蒙版和强度
        int maskId;
        float strength;
        // Worked values: 20 gives 0.8, 30 gives 0.75, 40 gives 0.70, 50 gives 0.65 and 60 gives
        // 0.60; any other age uses 0.8 with the age-20 mask.
        switch (age) {
            case 20:
                strength = BASE_STRENGTH - STRENGTH_STEP * 0;
                maskId = R.drawable.old_mask_20;
                break;
            case 30:
                strength = BASE_STRENGTH - STRENGTH_STEP * 1;
                maskId = R.drawable.old_mask_40;
                break;
            case 40:
                strength = BASE_STRENGTH - STRENGTH_STEP * 2;
                maskId = R.drawable.old_mask_60;
                break;
            case 50:
                strength = BASE_STRENGTH - STRENGTH_STEP * 3;
                maskId = R.drawable.old_mask_80;
                break;
            case 60:
                strength = BASE_STRENGTH - STRENGTH_STEP * 4;
                maskId = R.drawable.old_mask_99;
                break;
            default:
                strength = BASE_STRENGTH;
                maskId = R.drawable.old_mask_20;
        }

        Bitmap oldBmp = BitmapFactory.decodeResource(context.getResources(), maskId);
        // The mask size follows the face: width is the distance between the two contour points,
        // and height is 1.6 times the face rectangle height, so a face 200 px tall gives 320.
        float width = contour_right.getX() - contour_left.getX();
        float height = face.getFace_rectangle().getHeight()*1.6f;
        bitmap = overlayMask(bitmap, oldBmp, width, height, roll_angle, contour_left, yaw_angle);

        OldToneFilter f = new OldToneFilter(strength);

        f.setBitmap(bitmap);
        gpuImage.setFilter(f);
        return gpuImage.getBitmapWithFilterApplied();
    }

    /**
     * 贴纸叠加
     */
    private static Bitmap overlayMask(Bitmap bgPic, Bitmap stickPic, float width, float height, float roll_angle, Point contour_left, float yaw_angle) {
        Matrix matrix = new Matrix();
        // The width is scaled to 1.2 times the face width; a mask 400 px wide and a face width of
        // 200 give a factor of 0.6.
        matrix.postScale(width / stickPic.getWidth()*1.2f, height / stickPic.getWidth()*0.8f);
        Bitmap overlayBmp = Bitmap.createBitmap(stickPic, 0, 0, stickPic.getWidth(), stickPic.getHeight(), matrix, true);
        // The layer starts fully transparent, so only mask pixels are non-zero; the filter treats
        // pixels with zero red as white and leaves the photo unchanged there.
        Bitmap resultBmp = Bitmap.createBitmap(bgPic.getWidth(), bgPic.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBmp);
        // The mask is shifted left by 10% of the width and up by 45% of the height from the left
        // contour point; with width 200, height 320 and point (100, 300) it lands at (80, 156).
        canvas.drawBitmap(overlayBmp, contour_left.getX()-width*0.1f, contour_left.getY()-height*0.45f, null);
        canvas.save();
        canvas.restore();
        return resultBmp;
    }
}
