/*
 * Text to draw, with typeface, color, size (default 14) and an x, y position.
 */
package unnamed;

import android.graphics.Typeface;

public class TextItem {
        public String text = "";
        public Typeface typeface;
        public int color;
        public float textSize = 14;

        public float x;
        public float y;
    }
