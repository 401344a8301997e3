/*
 * Static animation helpers. One builds a combined fade-and-scale animator for a view. The other
 * reports whether the system animator and transition scales are both non-zero.
 */
package se.evrivik.lib.mapfragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

public abstract class AnimationUtils
{
/* ********************************************************
	STATIC METHODS
*/

	public static AnimatorSet createFadeScaleAnimator(View view, int duration, boolean fadeIn)
	{
		// The same start and end values drive alpha and both scale axes, so fading in goes from 0
		// to 1 for all three and fading out from 1 to 0.
		float startScale = 1.0f;
		float endScale = 0.0f;
		if (fadeIn)
		{
			startScale = 0.0f;
			endScale = 1.0f;
		}

		AnimatorSet animatorSet = new AnimatorSet();

		Animator animator = ObjectAnimator.ofFloat(view, "alpha", startScale, endScale);
		Animator scaleX = ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale);
		Animator scaleY = ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale);
		animatorSet.playTogether(animator, scaleX, scaleY);
		animatorSet.setDuration(duration);
		return animatorSet;
	}

	public static boolean areAnimationsEnabled(Context context)
	{
		float animatorScale = Settings.Global.getFloat(context.getContentResolver(),
				Settings.Global.ANIMATOR_DURATION_SCALE, 1f);

		float transitionScale = Settings.Global.getFloat(context.getContentResolver(),
				Settings.Global.TRANSITION_ANIMATION_SCALE, 1f);

		// Animations count as enabled only if both scales are non-zero; a missing setting defaults
		// to 1.
		return (animatorScale != 0) && (transitionScale != 0);
	}

}
