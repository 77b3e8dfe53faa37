// Stand-in for the maker's Face++ detect API (a server's work, not served): it answers from the image it is
// sent with one face placed from the image's size, head angles 0 and neutral attributes.
package com.happylife.face_plus.api;

import android.graphics.BitmapFactory;
import android.util.Base64;

import com.happylife.face_plus.bean.Face;
import com.happylife.face_plus.bean.FaceplusDetectResult;
import com.happylife.face_plus.bean.Point;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import io.reactivex.Observable;

public class FaceplusApi {

    private static final FaceplusApi INSTANCE = new FaceplusApi();

    public static FaceplusApi getInstance() {
        return INSTANCE;
    }

    /**
     * The mode argument is ignored and no request is sent. The Face++ detect service analyses the
     * image and returns the faces it finds, which may be none or several; here one face is always
     * built from the image size.
     */
    public Observable<FaceplusDetectResult> detectByBase64(String imageBase64, int mode) {
        return Observable.fromCallable(() -> detect(Base64.decode(imageBase64, Base64.DEFAULT)));
    }

    public Observable<FaceplusDetectResult> detectByUrl(String url, int mode) {
        return Observable.fromCallable(() -> {
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return detect(out.toByteArray());
            }
        });
    }

    private FaceplusDetectResult detect(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        FaceplusDetectResult result = new FaceplusDetectResult();
        // The only failure this stub reports is an image it cannot decode. Network and service
        // errors of the real detect call do not occur here, apart from URL read errors in
        // detectByUrl.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            result.error_message = "IMAGE_ERROR_UNSUPPORTED_FORMAT";
            return result;
        }
        result.image_width = options.outWidth;
        result.image_height = options.outHeight;

        // One face in the middle half of the image; landmarks at the usual places of a frontal face.
        Face face = new Face();
        int w = options.outWidth / 2, h = options.outHeight / 2, left = w / 2, top = h / 2;
        face.face_rectangle.left = left;
        face.face_rectangle.top = top;
        face.face_rectangle.width = w;
        face.face_rectangle.height = h;
        face.landmark.contour_left1 = at(face, 0, 0.35f);
        face.landmark.contour_right1 = at(face, 1, 0.35f);
        face.landmark.contour_left4 = at(face, 0.05f, 0.6f);
        face.landmark.contour_right4 = at(face, 0.95f, 0.6f);
        face.landmark.left_eyebrow_left_corner = at(face, 0.15f, 0.25f);
        face.landmark.right_eyebrow_right_corner = at(face, 0.85f, 0.25f);
        face.landmark.left_eye_left_corner = at(face, 0.2f, 0.35f);
        face.landmark.left_eye_right_corner = at(face, 0.4f, 0.35f);
        face.landmark.right_eye_left_corner = at(face, 0.6f, 0.35f);
        face.landmark.right_eye_right_corner = at(face, 0.8f, 0.35f);
        face.landmark.nose_contour_left1 = at(face, 0.45f, 0.4f);
        face.landmark.nose_contour_right1 = at(face, 0.55f, 0.4f);
        face.landmark.nose_tip = at(face, 0.5f, 0.6f);
        face.landmark.mouth_left_corner = at(face, 0.35f, 0.78f);
        face.landmark.mouth_right_corner = at(face, 0.65f, 0.78f);
        face.landmark.mouth_upper_lip_top = at(face, 0.5f, 0.74f);
        face.landmark.mouth_lower_lip_bottom = at(face, 0.5f, 0.84f);
        // The attributes below are fixed for every image, and face_token and request_id stay null.
        // The service estimates the attributes from the face and gives each face and request its
        // own id.
        face.attributes.gender.value = "Female";
        face.attributes.age.value = 30;
        face.attributes.smile.value = 0.0;
        face.attributes.beauty.male_score = 50;
        face.attributes.beauty.female_score = 50;
        face.attributes.emotion.neutral = 100;
        face.attributes.skinstatus.health = 50;
        result.faces.add(face);
        return result;
    }

    private static Point at(Face face, float fx, float fy) {
        return new Point(face.face_rectangle.left + Math.round(face.face_rectangle.width * fx),
                face.face_rectangle.top + Math.round(face.face_rectangle.height * fy));
    }
}
