/*
 * Fluent builders that collect visibility, size, corner radii and color and turn them into a
 * ColoredStroke. Each setter returns newBuilder(), which the solid subclass overrides to return
 * itself, so calls chain on the same object and keep its subtype.
 */
package app.ui.shape;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.render.ColoredStroke;
import app.render.PaintStyle;
import app.render.StrokeStyle;

public abstract class ShapeBuilder
{
	private static final float[] NO_RADII = null;

	protected boolean visible = true;
	/**
	 * Used as raw pixels until dp or setDimension replaces it.
	 */
	protected float dimension = 1f;
	protected float[] radii = ShapeBuilder.NO_RADII;
	protected PaintStyle stroke = null;
	private final DisplayMetrics metrics;

	protected ShapeBuilder( final Context ctx )
	{
		this( ctx.getResources( ).getDisplayMetrics( ) );
	}

	public ShapeBuilder dp( final float value )
		{ return setDimension( value, TypedValue.COMPLEX_UNIT_DIP ); }

	public ShapeBuilder setDimension( final float value, final int type )
	{
		// Converts to pixels using the stored metrics, for example 2 dp at density 2.0 gives 4.
		this.dimension = TypedValue.applyDimension( type, value, metrics );
		return newBuilder( );
	}

	protected ShapeBuilder( final DisplayMetrics metrics )
		{ this.metrics = metrics; }

	protected abstract ShapeBuilder newBuilder( );

	public static class SolidShapeBuilder extends ShapeBuilder
	{
		protected int color = Color.BLACK;

		public SolidShapeBuilder( final Context context )
			{ super( context ); }

		public SolidShapeBuilder( final DisplayMetrics metrics )
			{ super( metrics ); }

		/**
		 * With no setters called, this gives a visible black stroke 1 pixel wide with null radii.
		 */
		public StrokeStyle build( )
			{ return new ColoredStroke( color, visible, dimension, radii ); }

		@Override protected SolidShapeBuilder newBuilder( )
			{ return this; }

		public SolidShapeBuilder setColor( final int color )
		{
			this.color = color;
			return newBuilder( );
		}
	}
}
