/*
 * Builds a new event on each supply call, carrying the recognizer type and the stored
 * configuration. The thick flag picks TYPE_THICK or TYPE_THIN. The config goes into an options
 * object built by OptionsBuilder, and Events.from turns the filled builder into the Event. Both
 * inputs are final and set by the constructor, so repeated calls build events from the same
 * values.
 */
package app.vision.support;

import mlevents.Event;
import mlevents.EventBuilder;
import mlevents.EventSupplier;
import mlevents.Events;
import mlevents.OptionsBuilder;
import mlevents.RecognizerConfig;
import mlevents.RecognizerType;

/**
 * Supplies an event that carries the recognizer type
 * (thick or thin) together with the given configuration
 */
public final class ThicknessConfigSupplier
        implements EventSupplier
{
    public final boolean thick;

    public final RecognizerConfig config;

    public ThicknessConfigSupplier( boolean thick, RecognizerConfig config )
    {
        this.thick = thick;
        this.config = config;
    }

    @Override
    public Event supply( )
    {
        EventBuilder builder =
                new EventBuilder( );

        builder
                .setType( thick
                        ? RecognizerType
                        .TYPE_THICK
                        : RecognizerType
                        .TYPE_THIN );

        OptionsBuilder options =
                new OptionsBuilder( );

        options
                .setConfig( config );

        builder
                .setOptions( options.build( ) );

        return Events
                .from( builder );
    }
}
