// Stand-in for GPUImage 1.4.1's GPUImageMultiplyBlendFilter: a two-input blend shader, passes the image through.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {

    public GPUImageMultiplyBlendFilter() {
        super(null);
    }
}
