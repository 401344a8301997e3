/*
 * Provides a Random backed by the calling thread's ThreadLocalRandom, so each thread gets its own
 * generator and no locking is needed.
 */
package util.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;
import util.random2.RandomBase;

public final class ThreadLocalRandomSource extends RandomBase {
    @Override
    public Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
		Intrinsics.checkNotNullExpressionValue(current, "current()");
		return current;
    }
}
