/*
 * Base for factories that create shape builders sharing display metrics read once from the given
 * context, so dp sizes convert with the screen density.
 */
package app.ui.shape;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class BuilderFactory
{
	protected final Context context;
	protected final DisplayMetrics metrics;

	protected BuilderFactory( final Context context )
	{
		this.context = context;
		this.metrics = context.getResources( ).getDisplayMetrics( );
	}

	public ShapeBuilder.SolidShapeBuilder newBuilder( )
		{ return new ShapeBuilder.SolidShapeBuilder( metrics ); }
}
