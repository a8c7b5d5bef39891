/*
 * Models one confetti piece with location, velocity and acceleration vectors, colour, shape,
 * size-derived mass and diameter, and a time to live. Callers add forces through a(Vector2D), then
 * call a(Canvas, float) each frame, which moves, spins and ages the piece before drawing it. Once
 * the time to live runs out, or the piece falls below the canvas, alpha drops to zero gradually or
 * at once, and a() then reports it finished.
 */
package nl.dionsegijn.konfetti;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Random;

import unnamed.ConfettiMath;
import unnamed.ConfettiShape;
import unnamed.ConfettiSize;
import unnamed.DefaultMarker;
import unnamed.Vector2D;

public final class a {
    // paint color
    private final int k;
    private final ConfettiSize l;
    private final ConfettiShape m;
    // remaining time in milliseconds before fading starts
    private long n;
    // fade gradually instead of vanishing at once
    private final boolean o;
    // mass taken from the size, divides applied forces
    private final float a;
    private final Paint c;
    // diameter
    private float b_3;
    // rotation speed
    private float d;
    // current drawn width
    private float f;
    private RectF g;
    // rotation angle in degrees
    private float e;
    // frame rate factor
    private float h;
    // alpha
    private int i;
    // location
    private Vector2D j;
    // acceleration
    private Vector2D p;
    // velocity
    private Vector2D q;

    /**
     * Updating before drawing means each frame shows the new position; dtFactor is elapsed time in
     * seconds, since the lifetime counts it as 1000 * dtFactor milliseconds.
     */
    public final void a(Canvas canvas, float dtFactor) {
        this.a(dtFactor);
        this.a(canvas);
    }

    public final void a(Vector2D force) {
        Vector2D f = Vector2D.copy$default(force, 0.0F, 0.0F, 3, null);
        // Dividing by mass means heavier sizes gain less acceleration from the same force.
        f.divide(this.a);
        this.p.add(f);
    }

    private final void a(float dtFactor) {
        // Velocity scaled by h * dtFactor moves the location; at dtFactor 1/60 the factor is 1, so
        // each frame moves by the velocity.
        this.q.add(this.p);
        Vector2D velocity = Vector2D.copy$default(this.q, 0.0F, 0.0F, 3, null);
        velocity.multiply(this.h * dtFactor);
        this.j.add(velocity);
        // e.g. at dtFactor 0.016 the time to live drops by 16 ms per update; once it is zero or
        // below, each update fades instead.
        if (this.n <= 0L) {
            this.b(dtFactor);
        } else {
            this.n -= (long)(1000.0F * dtFactor);
        }

        float angle = this.d * dtFactor * this.h;
        this.e += angle;
        // The angle wraps to 0 instead of subtracting 360, dropping any overshoot.
        if (this.e >= 360.0F) {
            this.e = 0.0F;
        }

        // The drawn width shrinks by the same step and jumps back to the full diameter after
        // passing zero.
        this.f -= angle;
        if (this.f < 0.0F) {
            this.f = this.b_3;
        }

    }

    private final void a(Canvas canvas) {
        // Pieces below the bottom edge end their time to live; pieces wholly off the left, top or
        // right are skipped but keep living.
        if (this.j.getY() > (float)canvas.getHeight()) {
            this.n = 0L;
        } else if (!(this.j.getX() > (float)canvas.getWidth()) && !(this.j.getX() + this.b() < 0.0F) && !(this.j.getY() + this.b() < 0.0F)) {
            // e.g. diameter 20 and f 5 give left x+15 and right x+5, which are swapped to span 10
            // px; the width is |2f - diameter|.
            float left = this.j.getX() + (this.b_3 - this.f);
            float right = this.j.getX() + this.f;
            if (left > right) {
                // swap left and right
                float sum = left + right;
                right = sum - right;
                left = sum - right;
            }

            this.c.setAlpha(this.i);
            this.g.set(left, this.j.getY(), right, this.j.getY() + this.b());
            // Rotating about the rectangle centre inside save and restore keeps the rotation to
            // this piece.
            canvas.save();
            canvas.rotate(this.e, this.g.centerX(), this.g.centerY());
            // Only the CIRCLE and RECT shapes draw anything here.
            switch(this.m) {
            case CIRCLE:
                canvas.drawOval(this.g, this.c);
                break;
            case RECT:
                canvas.drawRect(this.g, this.c);
            }

            canvas.restore();
        }

    }

    private final float b() {
        return this.b_3;
    }

    private final void b(float dtFactor) {
        if (this.o) {
            // Alpha drops by 5 * h * dtFactor, which is 5 per frame at 60 fps, so 255 reaches zero
            // in 51 frames; when a step would go negative, or fadeOut is false, alpha is set
            // straight to 0.
            float rate = 5 * dtFactor;
            if (!((float)this.i - this.h * rate < 0.0F)) {
                this.i -= (int)(rate * this.h);
                return;
            }
        }

        this.i = 0;
    }

    public final boolean a() {
        // Alpha only starts falling once the time to live is used up.
        return this.i <= 0.0F;
    }

    public a(Vector2D location, int color, ConfettiSize size, ConfettiShape shape, long timeToLive, boolean fadeOut, Vector2D acceleration, Vector2D velocity) {
        this.j = location;
        this.k = color;
        this.l = size;
        this.m = shape;
        this.n = timeToLive;
        this.o = fadeOut;
        this.p = acceleration;
        this.q = velocity;
        this.a = this.l.getMass();
        this.b_3 = ConfettiMath.calculateDiameter(this.l);
        this.c = new Paint();
        this.d = 1.0F;
        this.f = this.b_3;
        this.g = new RectF();
        this.h = 60.0F;
        this.i = 255;
        // Rotation speed falls in [minSpeed, 4 * minSpeed); e.g. density 3 gives 0.87 up to 3.48.
        float minSpeed = Resources.getSystem().getDisplayMetrics().density * 0.29F;
        this.d = 3 * minSpeed * (new Random()).nextFloat() + minSpeed;
        this.c.setColor(this.k);
    }

    // bits set in defaultMask select the default value of the matching argument
    public a(Vector2D location, int color, ConfettiSize size, ConfettiShape shape, long timeToLive, boolean fadeOut, Vector2D acceleration, Vector2D velocity, int defaultMask, DefaultMarker marker) {
        // The default time to live of -1 makes fading start on the first update; location, colour,
        // size and shape have no default bit.
        this(location, color, size, shape,
                (defaultMask & 0x10) != 0 ? -1L : timeToLive,
                (defaultMask & 0x20) != 0 ? true : fadeOut,
                (defaultMask & 0x40) != 0 ? new Vector2D(0.0F, 0.0F) : acceleration,
                (defaultMask & 0x80) != 0 ? new Vector2D(0.0F, 0.0F, 3, null) : velocity);
    }
}
