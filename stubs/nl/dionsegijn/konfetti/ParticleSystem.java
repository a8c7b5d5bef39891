// Stand-in for the konfetti library's ParticleSystem with its stream emitter (a working
// replacement in stubs/): it emits the project's particles (nl.dionsegijn.konfetti.a) at a rate
// for a time, with random colour, shape, size, position, direction and speed, and pulls them down
// with gravity.
package nl.dionsegijn.konfetti;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import unnamed.ConfettiShape;
import unnamed.ConfettiSize;
import unnamed.Vector2D;

public class ParticleSystem {
    private static final Vector2D GRAVITY = new Vector2D(0f, 0.01f);

    private final KonfettiView view;
    private final Random random = new Random();
    private final List<Integer> colors = new ArrayList<>();
    private final List<ConfettiShape> shapes = new ArrayList<>();
    private final List<ConfettiSize> sizes = new ArrayList<>();
    private final List<a> particles = new ArrayList<>();
    private double minDegrees = 0, maxDegrees = 0;
    private float minSpeed = 1f, maxSpeed = 1f;
    private boolean fadeOut = true;
    private long timeToLive = 2000L;
    private float minX, maxX, minY, maxY;
    private int particlesPerSecond;
    private long emittingTime;
    private float elapsed;
    private float sinceLastEmit;

    ParticleSystem(KonfettiView view) {
        this.view = view;
    }

    public ParticleSystem addColors(int... colors) {
        for (int c : colors) {
            this.colors.add(c);
        }
        return this;
    }

    public ParticleSystem setDirection(double minDegrees, double maxDegrees) {
        this.minDegrees = minDegrees;
        this.maxDegrees = maxDegrees;
        return this;
    }

    public ParticleSystem setSpeed(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        return this;
    }

    public ParticleSystem setFadeOutEnabled(boolean fadeOut) {
        this.fadeOut = fadeOut;
        return this;
    }

    public ParticleSystem setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
        return this;
    }

    public ParticleSystem addShapes(ConfettiShape... shapes) {
        for (ConfettiShape s : shapes) {
            this.shapes.add(s);
        }
        return this;
    }

    public ParticleSystem addSizes(ConfettiSize... sizes) {
        for (ConfettiSize s : sizes) {
            this.sizes.add(s);
        }
        return this;
    }

    /** Particles start anywhere in the box; a null maximum means the minimum. */
    public ParticleSystem setPosition(float minX, Float maxX, float minY, Float maxY) {
        this.minX = minX;
        this.maxX = maxX == null ? minX : maxX;
        this.minY = minY;
        this.maxY = maxY == null ? minY : maxY;
        return this;
    }

    /** Emits particlesPerSecond particles a second for emittingTime milliseconds, starting now. */
    public void streamFor(int particlesPerSecond, long emittingTime) {
        this.particlesPerSecond = particlesPerSecond;
        this.emittingTime = emittingTime;
        view.start(this);
    }

    boolean isDone() {
        return elapsed * 1000f >= emittingTime && particles.isEmpty();
    }

    void render(Canvas canvas, float dt) {
        if (elapsed * 1000f < emittingTime && particlesPerSecond > 0) {
            sinceLastEmit += dt;
            float interval = 1f / particlesPerSecond;
            while (sinceLastEmit >= interval) {
                sinceLastEmit -= interval;
                particles.add(newParticle());
            }
        }
        elapsed += dt;
        Iterator<a> it = particles.iterator();
        while (it.hasNext()) {
            a particle = it.next();
            particle.a(GRAVITY);
            particle.a(canvas, dt);
            if (particle.a()) {
                it.remove();
            }
        }
    }

    private a newParticle() {
        float x = minX + random.nextFloat() * (maxX - minX);
        float y = minY + random.nextFloat() * (maxY - minY);
        double rad = Math.toRadians(minDegrees + random.nextDouble() * (maxDegrees - minDegrees));
        float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
        Vector2D velocity = new Vector2D((float) Math.cos(rad) * speed, (float) Math.sin(rad) * speed);
        int color = colors.isEmpty() ? 0xffff0000 : colors.get(random.nextInt(colors.size()));
        ConfettiSize size = sizes.isEmpty() ? new ConfettiSize(16, 5f) : sizes.get(random.nextInt(sizes.size()));
        ConfettiShape shape = shapes.isEmpty() ? ConfettiShape.RECT : shapes.get(random.nextInt(shapes.size()));
        return new a(new Vector2D(x, y), color, size, shape, timeToLive, fadeOut, new Vector2D(0f, 0f), velocity);
    }
}
