/*
 * Handles push payloads whose source type is "message" and leaves every other payload to the
 * default handler. For message payloads it supplies a fixed notification title and a start URI in
 * internal launch mode targeting "InternalMessage", carrying the plugin guids and the source id.
 */
package app.message;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.launch.LaunchMode;
import se.evrivik.lib.mapfragment.FcmPushService;
import se.evrivik.lib.mapfragment.ResourceIds;

/**
 * Handles url:s for push features of type message.
 */
public class MessageUriHandler extends FcmPushService.DefaultPushHandler {

    private static boolean isMessageBundle(Bundle data) {
        return "message".equals(FcmPushService.DefaultPushHandler.getSourceType(data));
    }

    @Override
    public boolean handle(Context context, Bundle data) {
        // Message payloads run the default handling and are reported as handled; any other payload
        // returns false.
        if (isMessageBundle(data)) {
            super.handle(context, data);
            return true;
        }
        return false;
    }

    @Override
    protected String buildTitle(Context context, Bundle data) {
        if (isMessageBundle(data)) {
            return context.getString(ResourceIds.messagePushTitle);
        }
        return super.buildTitle(context, data);
    }

    @Override
    protected Uri createDataUri(Context context, Bundle data) {
        if (isMessageBundle(data)) {
            String[] guids = FcmPushService.DefaultPushHandler.getPluginGuids(data);
            // The source id goes under the same key MessageDetailsFragment reads its message id
            // from.
            return FcmPushService.DefaultPushHandler.buildStartUri(context, LaunchMode.INTERNAL, "InternalMessage", guids, "se.evrivik.lib.mfr.MsgDetailsFragment.MsgId=" + FcmPushService.DefaultPushHandler.getSourceId(data));
        }
        return super.createDataUri(context, data);
    }
}
