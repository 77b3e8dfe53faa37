package com.prilaria.pdf.scanner.image;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Thumbnail transformation for a just-taken picture: the image is center-cropped to fill its view.
 */
public class ThumbnailTransformation extends CenterCrop {
}
