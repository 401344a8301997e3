/*
 * A LinearLayout that inflates a layout holding a PhaseScale, a value TextView and a hint
 * TextView, and shows a formatted phase value beside the scale. The hint text comes from an XML
 * attribute read once in the constructor. setStateEnabled gates setPhaseValue, and
 * setWidthOfPhaseValueView sizes the value view for the largest expected value. The scale's
 * current phase load survives instance-state round trips through the nested saved-state class.
 */
package se.evrivik.lib.power_usage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhaseScaleWrapper extends LinearLayout {

	private final PhaseScale	phaseScale;
	private final TextView		valueView;
	private final String		valueFormat;
	private final TextView 		hintView;

	/**
	 * Starts false, so setPhaseValue drops every value until setStateEnabled(true) is called.
	 */
	private boolean	enabled;

	public PhaseScaleWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(PowerUsageLayouts.phaseScaleWrapper, this, true);

		phaseScale	= findViewById(PowerUsageIds.phaseScale);
		valueView	= findViewById(PowerUsageIds.phaseValue);
		valueFormat	= getResources().getString(PowerUsageStrings.phaseValueFormat);
		hintView 	= findViewById(PowerUsageIds.phaseHint);

		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context ctx, AttributeSet attrs) {
		TypedArray	styledAttrs	= ctx.obtainStyledAttributes(attrs, PowerUsageAttrs.phaseScaleWrapperAttrs);
		String hintText	= styledAttrs.getString(PowerUsageAttrs.attrIdCount);

		// Recycling must come after getString, because a recycled TypedArray can no longer be
		// read; the String already taken stays valid.
		styledAttrs.recycle();

		if (hintText != null)
			hintView.setText(hintText);
	}

	/**
	 * Measures each character of a sample string formatted from 1234567890f on its own and keeps
	 * the largest width, giving a per-character bound that covers any mix of those characters.
	 */
	private float getWidestCharacter() {
		float	maxSoFar	= 0;

		Paint paint		= valueView.getPaint();
		String str16	= String.format(valueFormat, 1234567890f);

		for (int i = 0; i < str16.length(); ++i) {
			float charWidth	= paint.measureText(String.valueOf(str16.charAt(i)));

			if (charWidth > maxSoFar)
				maxSoFar = charWidth;
		}

		return maxSoFar;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast assumes the state came from this class's onSaveInstanceState; the phase load is
		// restored before the superclass state is handed on.
		PhaseLoadSavedState	savedState	= (PhaseLoadSavedState)state;

		phaseScale.setCurrentPhaseLoad(savedState.phaseLoad);

		super.onRestoreInstanceState(savedState.getSuperState());
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable parcelable 	= super.onSaveInstanceState();
		float	currentLoad			= phaseScale.getCurrentPhaseLoad();
		Parcelable savedState	= new PhaseLoadSavedState(parcelable, currentLoad);

		return savedState;
	}

	public void setPhaseValue(float value) {
		if  (!enabled)
			return;

		// Math.abs makes -3.2 and 3.2 display the same text.
		valueView.setText(String.format(valueFormat, Math.abs(value)));
	}

	public void setStateEnabled(boolean state) {
		enabled	= state;

		valueView.setEnabled(state);

		// The disabled text stays until the next setPhaseValue after re-enabling; enabling alone
		// does not restore a value.
		if (!state)
			valueView.setText(PowerUsageStrings.phaseValueDisabled);

		hintView.setEnabled(state);
	}

	public void setWidthOfPhaseValueView(float maxPhaseLoad) {
		String valueStr	= String.format(valueFormat, maxPhaseLoad);
		// The width is the formatted string's length times the widest character, e.g. 5 characters
		// at a widest 20 px give 100 px, rounded to an int.
		float width		= valueStr.length() * getWidestCharacter();

		valueView.setWidth(Math.round(width));
	}

	/**
	 * Adds the phase load to the superclass view state; the float is written after the super state
	 * and read back in the same order.
	 */
	private static class PhaseLoadSavedState extends BaseSavedState {
		/**
		 * The Parcelable framework uses CREATOR to rebuild instances and arrays from a Parcel.
		 */
		public static final Creator<PhaseLoadSavedState> CREATOR =
		new Creator<PhaseLoadSavedState>() {
			@Override
			public PhaseLoadSavedState createFromParcel(Parcel in) {
				return new PhaseLoadSavedState(in);
			}

			@Override
			public PhaseLoadSavedState[] newArray(int size) {
				return new PhaseLoadSavedState[size];
			}
		};

		private final float phaseLoad;

		@Override
		public String toString() {
			String str	= this.getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) +
			              " phaseLoad=" + phaseLoad;

			return str + "}";
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);

			out.writeFloat(phaseLoad);
		}

		/**
		 * Creates a new {@link PhaseLoadSavedState}.
		 *
		 * @param source The non-null parcelable that provides this state.
		 */
		public PhaseLoadSavedState(Parcelable source, float phaseLoad) {
			super(source);

			this.phaseLoad	= phaseLoad;
		}

		/**
		 * Creates a new {@link PhaseLoadSavedState} from the given parcel.
		 *
		 * @param source
		 * The parcel to read from. May not be {@code null}.
		 */
		private PhaseLoadSavedState(Parcel source) {
			super(source);

			// Read only after super(source) has consumed the superclass fields, matching the write
			// order in writeToParcel.
			phaseLoad	= source.readFloat();
		}
	}
}
