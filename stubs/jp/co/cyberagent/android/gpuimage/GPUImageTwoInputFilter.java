// Stand-in for GPUImage 1.4.1's GPUImageTwoInputFilter: holds the second input; its blend shader passes the image through.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap bitmap;

    public GPUImageTwoInputFilter(String fragmentShader) {
        super(null, fragmentShader);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
    }
}
