/*
 * Displays a web page in a WebView that the WebViewFragment base sets up. onCreate reads the
 * fragment arguments and stores the start address in webAppUrl, preferring inline HTML over a URI.
 * onCreateView inflates the layout and passes its webViewHolder to setupWebView, and the base
 * later obtains the address through getStartUrl. onCreate runs before onCreateView, so webAppUrl
 * is already set when the WebView is configured.
 */
package se.evrivik.lib.power_usage;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.WebViewFragment;

/**
 * Shows a web app, given as a URI or as inline HTML, in a WebView.
 **/
public class PowerUsageWebAppFragment extends WebViewFragment<PowerUsagePlugin> {
  //==============================================================================================
  // Constants
  //==============================================================================================
  static final String UriKey = "se.evrivik.lib.power_usage.PowerUsageWebAppFragment.Uri";
  /**
   * Both keys are read here and written by SetupDongleWizardBaseFragment.bindWebAppLink through
   * these same constants.
   */
  static final String HtmlKey = "se.evrivik.lib.power_usage_PowerUsageWebAppFragment.Html";

  //==============================================================================================
  // Fields
  //==============================================================================================
  @Nullable private String webAppUrl;

  //==============================================================================================
  // Methods
  //==============================================================================================

  @Nullable
  private String getHtml() {
    final var args = getArguments();
    // Null when there are no arguments or the key is absent.
    return args == null ? null : args.getString(HtmlKey, null);
  }

  @Nullable
  private String getUri2() {
    final var args = getArguments();
    return args == null ? null : args.getString(UriKey, null);
  }

  private void initWebView(@NonNull final ViewGroup rootView, @Nullable final Bundle savedState) {
    super.setupWebView(rootView, savedState,
      new WebClient(this), new ChromeClient(this), null);
  }

  //==============================================================================================
  // Fragment overrides
  //==============================================================================================

  @Override
  public void onCreate(@Nullable final Bundle savedState) {
    super.onCreate(savedState);

    // Without a plugin the fragment pops itself off the back stack and webAppUrl stays null.
    if(getPlugin() == null) {
      popToBackStackTag();
      return;
    }

    final var html = getHtml();
    if(!TextUtils.isEmpty(html)) {
      // Non-empty HTML is percent-encoded into a data: URL, so for example <p> becomes %3Cp%3E;
      // null or empty HTML falls back to the URI argument, which may itself be null.
      webAppUrl = "data:text/html;charset=utf-8," + Uri.encode(html,"UTF-8");
    } else {
      webAppUrl = getUri2();
    }
  }

  @Nullable
  @Override
  public View onCreateView(
    @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedState) {
    
    final var root = inflater.inflate(PowerUsageLayouts.layoutQ, container, false);

    initWebView(root.findViewById(ResourceIdsPrimary.webViewHolder), savedState);

    return root;
  }
  
  //==============================================================================================
  // WebViewFragment overrides
  //==============================================================================================

  @Override
  protected String getStartUrl() {
    // Returns the address built in onCreate, or null when neither argument was given or no plugin
    // was found.
    return webAppUrl;
  }
}
