package random;

import java.util.Random;

/**
 * Source of a random number generator.
 */
public abstract class AbstractRandomSource {
    public abstract Random getRandom();
}
