/*
 * Gives each thread its own java.util.Random: getImpl reads the thread-local storage, whose
 * initialValue creates a new Random the first time a thread asks.
 */
package util.random2;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class PerThreadRandom extends RandomBase
{
	/**
	 * Thread-local holder of the random instance used by the current thread.
	 */
	private final RandomStorage implStorage = new RandomStorage();


	 //region RandomBase

	 /**
	 * {@inheritDoc}
	 */
	@Override
	public Random getImpl()
	{
		Random impl = this.implStorage.get();
		// Fails fast instead of returning null from the storage.
		Intrinsics.checkNotNullExpressionValue(impl, "implStorage.get()");
		return impl;
	}
	//endregion



	/**
	 * Thread-local storage which creates a new random instance for each thread.
	 */
	public static final class RandomStorage extends ThreadLocal<Random>
	{
		RandomStorage()
		{
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Random initialValue()
		{
			return new Random();
		}
	}
}
