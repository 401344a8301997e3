package util.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import assertions.Assertions;
import random.AbstractRandomSource;

public final class ThreadLocalRandomSource extends AbstractRandomSource {
    @Override
    public Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
		Assertions.checkExpressionValue(current, "current()");
		return current;
    }
}
