/*
 * Shares one Random seeded with 100, so the same order of calls yields the same sequence of
 * bounded ints and booleans on every run.
 */
package unnamed;

import java.util.Random;

public class SeededRandom {

    private Random random;
    private static SeededRandom randomInstance;

    public SeededRandom() {
        long seed = 100;
        random = new Random(seed);
    }

    public synchronized static SeededRandom getInstance() {
        if (null == randomInstance) {
            randomInstance = new SeededRandom();
        }
        return randomInstance;
    }

    public int nextBoundedInt(int bound) {
        if (bound == 0) {
            return 0;
        }
        // One value is drawn and discarded before each returned int, so each call advances the
        // generator twice; a bound of 0 returns 0 without drawing.
        random.nextInt();
        return Math.abs(random.nextInt()) % bound;
    }

    public boolean nextBoolean() {
        return random.nextBoolean();
    }

}
