package com.book.trueway.chinatw.Event;

import android.graphics.Bitmap;

/**
 * Posted by AutoFragment with the drawn signature and the path of the PNG it was saved to.
 */
public class AutoEvent extends
        BaseEvent {
    private Bitmap bitmap;
    private String imagePath;

    public AutoEvent(Bitmap bitmap, String imagePath) {
        this.bitmap = bitmap;
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }
}
