// Stand-in for GPUImage 1.4.1's GPUImageGammaFilter: a shader (pow) no ColorMatrix expresses, so it passes the image through.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {

    public GPUImageGammaFilter(float gamma) {
    }
}
