// Stand-in for the funny-ad effects library's EffectRandom: random numbers for effect motion.
package com.obrobex.funnyad.effects;

import java.util.Random;

public class EffectRandom {
    private final Random random = new Random();

    /** 0 (inclusive) to bound (exclusive); 0 when bound is not positive. */
    public int nextInt(int bound) {
        return bound > 0 ? random.nextInt(bound) : 0;
    }

    /** 0 (inclusive) to upper (exclusive). */
    public float nextFloat(float upper) {
        return random.nextFloat() * upper;
    }

    public float nextFloatInRange(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
