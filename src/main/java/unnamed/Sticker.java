/*
 * Places a bitmap at an x, y position; all fields are public and mutable.
 */
package unnamed;

import android.graphics.Bitmap;

public class Sticker{
        public Bitmap bitmap;

        public float x;
        public float y;
    }
