// Stand-in for the konfetti library's KonfettiView (a working replacement in stubs/): a view that
// runs the particle systems built on it and draws their particles each frame.
package nl.dionsegijn.konfetti;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KonfettiView extends View {
    private final List<ParticleSystem> systems = new ArrayList<>();
    private long lastFrameNanos = -1L;

    public KonfettiView(Context context) {
        super(context);
    }

    public KonfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A new particle system drawn on this view; it starts with streamFor. */
    public ParticleSystem build() {
        return new ParticleSystem(this);
    }

    void start(ParticleSystem system) {
        systems.add(system);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.nanoTime();
        // Seconds since the last frame; the first frame counts as one frame at 60 fps.
        float dt = lastFrameNanos < 0 ? 1f / 60f : (now - lastFrameNanos) / 1e9f;
        lastFrameNanos = now;
        Iterator<ParticleSystem> it = systems.iterator();
        while (it.hasNext()) {
            ParticleSystem system = it.next();
            system.render(canvas, dt);
            if (system.isDone()) {
                it.remove();
            }
        }
        if (systems.isEmpty()) {
            lastFrameNanos = -1L;
        } else {
            invalidate();
        }
    }
}
