/*
 * Abstract int generator with a shared default: DEFAULT is a DefaultHolder whose methods forward
 * each call to getDefault(), which returns the generator RandomFactory creates when the class
 * initializes.
 */
package util.random2;

import java.io.Serializable;

import app.exceptions.RandomFactory;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RandomSource
{
	//region Fields
	/**
	 * Default instance holder for RandomSource.
	 */
	public static final RandomSource.DefaultHolder DEFAULT = new RandomSource.DefaultHolder(null);
	/**
	 * Back end random generator the default holder delegates to.
	 */
	private static final RandomSource delegate = RandomFactory.INSTANCE.createRandom();
	//endregion

	public static final RandomSource getDefault() {
		return RandomSource.delegate;
	}

	//region Source API
	/**
	 * Generates a random int.
	 *
	 * @return Int number.
	 */
	public abstract int nextInt();

	/**
	 * Generates a random int for the given boundary.
	 *
	 * @param boundary The boundary.
	 * @return Int number.
	 */
	public abstract int nextBoundedInt(int boundary);
	//endregion

	//region Nested classes

	/**
	 * Default instance holder for RandomSource, delegating to the back end generator.
	 */
	public static final class DefaultHolder extends RandomSource implements Serializable
	{
		/**
		 * The marker argument is not read; it only selects this public constructor, which chains
		 * to the private one.
		 */
		public DefaultHolder(DefaultConstructorMarker marker)
		{
			this();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int nextInt()
		{
			return RandomSource.getDefault().nextInt();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int nextBoundedInt(int boundary)
		{
			return RandomSource.getDefault().nextBoundedInt(boundary);
		}

		private DefaultHolder() {

		}
	}
	//endregion
}
