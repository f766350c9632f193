// Stand-in for the image cropper's launch options (com.canhub.cropper). The program gives no image
// uri, so that the user picks one: the stand-in always asks the gallery.
package com.canhub.cropper;

import android.net.Uri;

public class CropImageContractOptions {
    final CropImageOptions cropImageOptions;

    public CropImageContractOptions(Uri uri, CropImageOptions cropImageOptions) {
        this.cropImageOptions = cropImageOptions;
    }
}
