// Stand-in for the image cropper's CropImageView: only the guideline setting the callers pass; the stand-in flow shows no crop window.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    public enum Guidelines { ON }

    private CropImageView() {
    }
}
