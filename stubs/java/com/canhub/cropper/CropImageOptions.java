// Stand-in for the image cropper's options (com.canhub.cropper; its AAR needs resources that
// Debian's aapt can't link). The stand-in always asks the gallery, as the program does.
package com.canhub.cropper;

public class CropImageOptions {
    public boolean imageSourceIncludeGallery = true;
    public boolean imageSourceIncludeCamera = true;
    public boolean fixAspectRatio = false;
}
