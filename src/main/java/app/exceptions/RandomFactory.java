package app.exceptions;

import util.random2.PerThreadRandom;
import util.random2.RandomSource;

/**
 * Creates the random generator of the platform: one java.util.Random per thread.
 */
public final class RandomFactory {
    public static final RandomFactory INSTANCE = new RandomFactory();

    private RandomFactory() {
    }

    public RandomSource createRandom() {
        return new PerThreadRandom();
    }
}
