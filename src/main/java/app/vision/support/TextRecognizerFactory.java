package app.vision.support;

import appcontext.AppContext;

import com.google.mlkit.vision.text.internal.l_2;

import components.DependencyContainer;
import components.InstanceFactory;

/**
 * Factory that creates the text recognizer component
 * from the app context held by the container
 */
public final class TextRecognizerFactory
        implements InstanceFactory
{
    public static final TextRecognizerFactory INSTANCE =
            new TextRecognizerFactory( );

    private TextRecognizerFactory( )
    {
    }

    @Override
    public Object create( DependencyContainer container )
    {
        return new l_2(
                (AppContext) container.get(
                        AppContext.class ) );
    }
}
