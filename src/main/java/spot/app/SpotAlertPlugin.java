/*
 * Claims push messages whose source type is one of four price-above-threshold kinds and turns them
 * into a spot price notification that opens the Spot plugin. isAboveThreshold is the single gate:
 * handle, createDataUri, buildTitle and buildMessageText all test the source type and fall back to
 * the DefaultPushHandler behaviour for any other type. handle returns true after delegating to
 * super, and returns false for other types without doing anything.
 */
package spot.app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.launch.LaunchMode;
import se.evrivik.lib.mapfragment.FcmPushService;

/**
 * Push handler for spot price alerts.
 */
public class SpotAlertPlugin
  extends FcmPushService.DefaultPushHandler {

  @Override
  protected Uri createDataUri(Context aContext, Bundle aData) {
    // The start URI uses INTERNAL mode and plugin type "Spot", which SpotPluginFactory resolves to
    // SpotPlugin. It carries the source type as a sourceType parameter, for example
    // sourceType=today_max_above.
    if (isAboveThreshold(aData)) return FcmPushService.DefaultPushHandler.buildStartUri(aContext,
      LaunchMode.INTERNAL,
      "Spot",
      FcmPushService.DefaultPushHandler.getPluginGuids(aData),
      new String[] {"se.evrivik.lib.spot.sourceType="
        + FcmPushService.DefaultPushHandler.getSourceType(
        aData)});
    else return super.createDataUri(aContext, aData);
  }

  @Override
  public boolean handle(Context aContext, Bundle aData) {
    if (isAboveThreshold(aData)) {
      // The result of super.handle is ignored, so a matching message is always reported as
      // handled.
      super.handle(aContext, aData);

      return true;
    } else return false;
  }

  @Override
  protected String buildMessageText(
    Context aContext,
    Bundle aData) {
    String tSourceType=FcmPushService.DefaultPushHandler.getSourceType(aData);

    // Each threshold kind uses its own template, filled with the bundle's priceUnit and price
    // strings. If either key is missing, Bundle.getString yields null for that argument.
    if ("today_avg_above".equals(tSourceType)) return aContext.getString(
      StringIds.todayAvgAbove,
      aData.getString("priceUnit"),
      aData.getString("price"));
    if ("tomorrow_avg_above".equals(tSourceType)) return aContext.getString(
      StringIds.tomorrowAvgAbove,
      aData.getString("priceUnit"),
      aData.getString("price"));
    if ("today_max_above".equals(tSourceType)) return aContext.getString(
      StringIds.todayMaxAbove,
      aData.getString("priceUnit"),
      aData.getString("price"));
    if ("tomorrow_max_above".equals(tSourceType)) return aContext.getString(
      StringIds.tomorrowMaxAbove,
      aData.getString("priceUnit"),
      aData.getString("price"));

    return super.buildMessageText(aContext,
      aData);
  }

  @Override
  protected String buildTitle(
    Context aContext,
    Bundle aData) {
    String tSourceType=FcmPushService.DefaultPushHandler.getSourceType(aData);

    // All four threshold kinds share alertTitle; only the message text differs between them.
    if ("today_avg_above".equals(tSourceType)) return aContext.getString(
      StringIds.alertTitle);
    if ("tomorrow_avg_above".equals(tSourceType)) return aContext.getString(
      StringIds.alertTitle);
    if ("today_max_above".equals(tSourceType)) return aContext.getString(
      StringIds.alertTitle);
    if ("tomorrow_max_above".equals(tSourceType)) return aContext.getString(
      StringIds.alertTitle);

    return super.buildTitle(aContext,
      aData);
  }

  private static boolean isAboveThreshold(Bundle aData) {
    String tSourceType=FcmPushService.DefaultPushHandler.getSourceType(aData);

    // The string constants sit on the left of equals, so a null source type gives false instead of
    // throwing.
    return
      ("today_avg_above".equals(tSourceType))
        || ("tomorrow_avg_above".equals(tSourceType))
        || ("today_max_above".equals(tSourceType))
        || ("tomorrow_max_above".equals(tSourceType));
  }

}
