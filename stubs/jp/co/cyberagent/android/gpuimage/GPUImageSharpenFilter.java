// Stand-in for GPUImage 1.4.1's GPUImageSharpenFilter: a sampling shader, passes the image through.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

    public GPUImageSharpenFilter() {
    }
}
