// Stand-in for SmartCropper's CropImageView (not served): an ImageView that holds and outlines the crop points, in image coordinates.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.pqpo.smartcropperlib.SmartCropper;

public class CropImageView extends ImageView {

    private Point[] cropPoints;
    private int rotateAngle;
    private boolean canDrawPL = true;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(Color.rgb(0, 200, 255));
        linePaint.setStrokeWidth(4f);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /** Shows the bitmap with the given corners (x0, y0, ... x3, y3); without them, the whole image. */
    public void setImageToCrop(Bitmap bitmap, float[] points) {
        setImageBitmap(bitmap);
        if (points == null || points.length < 8) {
            setFullImgCrop();
            return;
        }
        Point[] corners = new Point[4];
        for (int i = 0; i < 4; i++) {
            corners[i] = new Point(Math.round(points[2 * i]), Math.round(points[2 * i + 1]));
        }
        setCropPoints(corners);
    }

    public void setFullImgCrop() {
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            setCropPoints(SmartCropper.scan(bitmap));
        }
    }

    public Point[] getCropPoints() {
        return cropPoints;
    }

    public void setCropPoints(Point[] points) {
        cropPoints = points;
        invalidate();
    }

    public void setImgCropPoints(Point[] points) {
        setCropPoints(points);
    }

    public Bitmap crop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || !checkPoints(cropPoints)) {
            return null;
        }
        return SmartCropper.crop(bitmap, cropPoints);
    }

    /** True when the four points make a convex quadrilateral in order. */
    public boolean canRightCrop() {
        if (!checkPoints(cropPoints)) {
            return false;
        }
        Point lt = cropPoints[0];
        Point rt = cropPoints[1];
        Point rb = cropPoints[2];
        Point lb = cropPoints[3];
        return side(lt, rb, lb) * side(lt, rb, rt) < 0 && side(lb, rt, lt) * side(lb, rt, rb) < 0;
    }

    /** True when the points cut something off the whole image. */
    public boolean isCropChanged() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || !checkPoints(cropPoints)) {
            return false;
        }
        Point[] full = SmartCropper.scan(bitmap);
        for (int i = 0; i < 4; i++) {
            if (!full[i].equals(cropPoints[i])) {
                return true;
            }
        }
        return false;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int angle) {
        rotateAngle = angle;
    }

    public void setCanDrawPL(boolean canDraw) {
        canDrawPL = canDraw;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!canDrawPL || !checkPoints(cropPoints) || getDrawable() == null) {
            return;
        }
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[2 * i] = cropPoints[i].x;
            pts[2 * i + 1] = cropPoints[i].y;
        }
        getImageMatrix().mapPoints(pts);
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(pts[2 * i], pts[2 * i + 1]);
        }
        path.close();
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(pts[2 * i], pts[2 * i + 1], 16f, linePaint);
        }
        canvas.restore();
    }

    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private static boolean checkPoints(Point[] points) {
        return points != null && points.length == 4
                && points[0] != null && points[1] != null && points[2] != null && points[3] != null;
    }

    /** Which side of the line a-b the point p lies on (sign). */
    private static long side(Point a, Point b, Point p) {
        return (long) (p.x - a.x) * (b.y - a.y) - (long) (p.y - a.y) * (b.x - a.x);
    }
}
