// Stand-in for the funny-ad effects library's BitmapPool: the bitmaps effects draw, by index.
package com.obrobex.funnyad.effects;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BitmapPool {
    private final List<Bitmap> bitmaps = new ArrayList<>();

    public BitmapPool(List<Bitmap> bitmaps) {
        this.bitmaps.addAll(bitmaps);
    }

    public int getCount() {
        return bitmaps.size();
    }

    public Bitmap getBitmap(int index) {
        return index >= 0 && index < bitmaps.size() ? bitmaps.get(index) : null;
    }
}
