/*
 * Animates one sprite falling inside a rectangle. create picks a random start point, a heading
 * near straight down and a density-scaled speed, and init picks a random pool bitmap and a
 * sideways drift. Each update moves the sprite, nudges its heading at random, spins it one more
 * degree and rebuilds the matrix that draw uses. A sprite that leaves the bounds is respawned on
 * the top edge at a random x.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obrobex.funnyad.effects.BitmapPool;
import com.obrobex.funnyad.effects.DensityUtil;
import com.obrobex.funnyad.effects.EffectRandom;

public class FallingPetal extends BaseEffect {

    private final EffectRandom random;
    private final Point position;
    private final float speed;
    private Matrix matrix;
    private int rotation = 0;
    private float angle;
    private Bitmap bitmap;
    private float drift;
    private Context context;
    private BitmapPool bitmapPool;
    private Rect bounds;

    FallingPetal(EffectRandom random, BitmapPool bitmapPool, Point position, float angle, float speed, Rect bounds, Context context) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.speed = speed;
        this.context = context;
        this.bitmapPool = bitmapPool;
        this.bounds = bounds;
        init();
    }

    public static FallingPetal create(BitmapPool bitmapPool, Rect bounds, Context context) {
        EffectRandom random = new EffectRandom();
        return new FallingPetal(
                random,
                bitmapPool,
                new Point(random.nextInt(bounds.width()), random.nextInt(bounds.height())),
                random.nextFloat(25.0f) / 25.0f * 0.1f + (float) Math.PI / 2 - 0.05f,
                DensityUtil.dpToPx(context, random.nextFloatInRange(2.0f, 4.0f)) / 2,
                bounds,
                context);
    }

    private void move() {
        double x = position.x;
        // Drift is added unscaled each step, giving a constant sideways push on top of the
        // heading.
        x += speed * Math.cos(angle) + drift;
        double y = position.y;
        // The vertical step is doubled, so with a heading near PI / 2 the sprite mostly falls.
        y += 2 * speed * Math.sin(angle);
        // The heading wanders by at most ±0.0025 rad per step.
        angle += (random.nextFloatInRange(-25.0f, 25.0f) / 10000);
        // Truncation to int drops sub-pixel parts on every step instead of accumulating them.
        position.set((int) x, (int) y);

        if (!isInside(bounds.width(), bounds.height())) {
            reset(bounds.width());
        }
    }

    private void reset(int width) {
        position.x = random.nextInt(width);
        // -1 is the lowest y that isInside accepts, so the respawned sprite counts as inside.
        position.y = -1;
        // heading roughly straight down (PI / 2), varied by up to +/-0.05 rad
        angle = random.nextFloat(25.0f) / 25.0f * 0.1f + (float) Math.PI / 2 - 0.05f;
    }

    private boolean isInside(int fullWidth, int fullHeight) {
        int x = position.x;
        int y = position.y;
        // x may equal fullWidth, but y must stay below fullHeight.
        return x >= -1 && x <= fullWidth && y >= -1 && y < fullHeight;
    }

    private void init() {
        // The float is truncated to an int pool index.
        int i = (int) random.nextFloatInRange(0.0f, bitmapPool.getCount());
        matrix = new Matrix();
        bitmap = bitmapPool.getBitmap(i);
        // Drift is 0–1 pixel per step.
        drift = random.nextFloatInRange(0f, 10f) / 10;
    }

    @Override
    protected void update(float dt) {
        move();
        rotation++;
        matrix.reset();
        // Rotation happens about the bitmap's top-left corner before translation, so the sprite
        // spins around the point placed at position.
        matrix.postRotate(rotation);
        matrix.postTranslate(position.x, position.y);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Retries the pool pick when no bitmap was obtained.
        if (bitmap == null) {
            init();
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
