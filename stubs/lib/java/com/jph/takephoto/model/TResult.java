// Stand-in for TakePhoto's TResult: the outcome of one pick.
package com.jph.takephoto.model;

public class TResult {

    private final TImage mImage;

    public TResult(TImage image) {
        mImage = image;
    }

    public TImage getImage() {
        return mImage;
    }
}
