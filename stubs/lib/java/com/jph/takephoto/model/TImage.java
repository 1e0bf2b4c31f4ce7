// Stand-in for TakePhoto's TImage: where the picked image was saved.
package com.jph.takephoto.model;

public class TImage {

    private final String mOriginalPath;

    public TImage(String originalPath) {
        mOriginalPath = originalPath;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }
}
