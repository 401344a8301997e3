package util.random2;

import java.util.Random;

/**
 * Random source that draws its numbers from a java.util.Random.
 */
public abstract class RandomBase extends RandomSource {

    /**
     * @return The generator to draw from.
     */
    public abstract Random getImpl();

    @Override
    public int nextInt() {
        return getImpl().nextInt();
    }

    @Override
    public int nextBoundedInt(int boundary) {
        return getImpl().nextInt(boundary);
    }
}
