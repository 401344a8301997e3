/*
 * Push service that registers three handlers, for message URIs, SPOT alerts and a default case, in
 * that order.
 */
package se.lanrador.app.extern;

import spot.app.SpotAlertPlugin;

import java.util.List;

import se.evrivik.lib.mapfragment.FcmPushService;

import app.message.MessageUriHandler;

public class FCMIntentService
    extends FcmPushService
{
    @Override
    protected void registerHandlers(List handlers)
    {
        handlers.add(new MessageUriHandler());
        handlers.add(new SpotAlertPlugin());
        handlers.add(new DefaultPushHandler());
    }
}
