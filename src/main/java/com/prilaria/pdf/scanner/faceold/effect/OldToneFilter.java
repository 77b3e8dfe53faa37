/*
 * A two-input GPUImage filter that multiplies the photo by a mask layer and then pulls the result
 * toward greyscale. The strength given to the constructor becomes the shader's old uniform once
 * the program is ready.
 */
package com.prilaria.pdf.scanner.faceold.effect;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class OldToneFilter extends GPUImageTwoInputFilter {
    private int oldUniformLocation;
    private float strength = 0f;

    public OldToneFilter(float strength) {
        super(F_SHADER);
        this.strength = strength;
    }

    /**
     * Overlay pixels with red 0 become white, so the photo passes through unchanged there. The mix
     * with old at 1 keeps full colour and at 0 gives full grey, so 0.6 leaves 40% grey.
     */
    private static final String F_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            "uniform mediump float old;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            " if(overlay.r == 0.0){overlay = vec4(1.0,1.0,1.0,1.0);} \n" +
            "     mediump vec4 other = base * overlay;\n" +
            "    lowp float luminance = dot(other.rgb, luminanceWeighting);\n" +
            "    lowp vec3 greyScaleColor = vec3(luminance);\n" +
            "    gl_FragColor = vec4(mix(greyScaleColor, other.rgb, old), other.w);\n" +
            " }";

    @Override
    public void onInit() {
        super.onInit();
        // The uniform location exists only after super.onInit has linked the program.
        oldUniformLocation = GLES20.glGetUniformLocation(getProgram(), "old");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Applies the strength passed to the constructor, now that the uniform location is known.
        setStrength(strength);
    }

    public void setStrength(float strength) {
        this.strength = strength;
        setFloat(oldUniformLocation, this.strength);
    }
}
