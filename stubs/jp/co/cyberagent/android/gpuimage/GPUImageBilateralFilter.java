// Stand-in for GPUImage 1.4.1's GPUImageBilateralFilter: a sampling shader, passes the image through.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBilateralFilter extends GPUImageFilter {

    public GPUImageBilateralFilter() {
    }
}
