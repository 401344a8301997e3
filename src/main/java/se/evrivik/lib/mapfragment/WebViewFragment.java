package se.evrivik.lib.mapfragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.http.WebCookies;
import app.launch.PluginInfo;
import logging.Logger2;
import se.evrivik.lib.mapfragment.PermissionRetainFragment.PermissionCallbackAdapter;
import se.evrivik.lib.mapfragment.TaskHelperFragment.TaskClientId;
import app.media.ConnectivityMonitor;
import app.media.ConnectivityMonitor.ConnectivityListener;
import app.media.FragmentIds;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Display a full web view embedded in an Android fragment.
 * 
 * @param <T> The plug-in info (configuration) class to use with the viewer.
 */
public class WebViewFragment<T extends PluginInfo>
  extends BasePluginFragment<T>
{


/**
 * Web client options
 */
public enum ZoomControlsMode { DEFAULT, INVISIBLE, VISIBLE };
//
// Private constants
//

/**
 * Request ID for internal file downloads.
 */
private static final int DOWNLOAD_FILE_REQUEST = FragmentIds.idOf("se.evrivik.lib.mfr.WebViewFragment.DownloadFile");


/**
 * Request ID for downloading (saving) files.
 */ 
private static final int DOWNLOAD_CONFIRM_REQUEST = FragmentIds.idOf("se.evrivik.lib.mfr.WebViewFragment.DownloadFileConfirm");


/**
 * Request ID for browsing for an input file.
 */ 
private static final int INPUT_FILE_REQUEST = FragmentIds.idOf("se.evrivik.lib.mfr.WebViewFragment.InputFile");


//
// Instance variables
//

/**
 * Reference to the outer state holder for this view.
 */
protected TaskClientId viewState;

/**
 * Connectivity listener.
 */
private ConnectivityListener connectivityListener;

/**
 * Web view being displayed.
 */
protected WebView webView;


/**
 * Loading data view.
 */
private View loadingView;


/**
 * Text view where error messages are displayed.
 */
private TextView errorText;


/**
 * Reference to the view for displaying full screen content.
 */
private ViewGroup customViewContainer;


/**
 * Callbacks to exit the custom views.
 */
private final ArrayList customViewCallbacks = new ArrayList();


/**
 * Callback to use when an external fragment has asked the user to browse
 * for an input file.
 */
private final AtomicReference fileCallback = 
  new AtomicReference(null);


/**
 * Pending file callback.
 */
private final AtomicReference pendingCallback = 
  new AtomicReference(null);


/**
 * Flag to indicate that the file browser has been opened and we are waiting
 * for a result.
 */
private boolean fileChooserOpened = false;


/**
 * Flag to indicate that a file chooser had been opened before the fragment
 * was recreated from saved state.
 */
private boolean fileChooserPending = false;


/**
 * Flag to indicate that a new URL will be loaded because the user has clicked
 * on a link or hit the back button.
 */
private boolean pendingLoad;


//
// Public methods
//


/**
 * Return a user agent tag for this application.
 *
 * @return User agent tag.
 */
private String getAppUserAgent()
{
  String            version;

  version = AppVersion.CURRENT.getVersionName();
  if(version == null)
    version = "x.x";

  return stripNonAscii(getString(R.string.appTitle)) + '/' + version;
}


/**
 * Return a user agent tag for the MFR library.
 *
 * @return User agent tag.
 */
private String getLibraryUserAgent()
{
  return stripNonAscii(getString(R.string.libraryTitle)) + '/' + 
    "5.13.3";
}


/**
 * Strip non ASCII characters from a string.
 *
 * @param src   String to strip.
 *
 * @return Stripped string.
 */
private String stripNonAscii(String src)
{
  src = Normalizer.normalize(src, Normalizer.Form.NFKD);
  StringBuilder     sb = new StringBuilder(src);
  char              c;
  
  for(int i = sb.length() - 1; i >= 0; i--)
  {
    c = sb.charAt(i);
    if(c > 0x007F)
      sb.deleteCharAt(i);
  }

  return sb.toString().replaceAll("\\s+", "");
}


/**
 * Add a custom view (full-screen video content).
 * 
 * @param view      Custom view.
 * @param callback  Callback to exit the custom view.
 */
private void addCustomView(View view, CustomViewCallback callback)
{
  if(!hasView())
    return;

  customViewCallbacks.add(callback);
  view.setTag(callback);
  
  customViewContainer.addView(view);
}


/**
 * Update the visibility of the loading view.
 * 
 * @param visible   TRUE to make the loading view visible.
 */
private void setLoadingVisible(boolean visible)
{
  if(!hasView())
    return;

  loadingView.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
}


/**
 * Start processing after the fragment has been created.
 *
 * @param savedInstanceState    Previous instance state data.
 */
@Override
public void onCreate(Bundle savedInstanceState)
{
  super.onCreate(savedInstanceState);

  viewState = getNavigator().createClientId(savedInstanceState);

  if(savedInstanceState != null)
  {
    fileChooserOpened = 
      savedInstanceState.getBoolean("FileChooserOpened");
  }

  if(fileChooserOpened)
    fileChooserPending = true;

  connectivityListener = new ConnectivityListener() 
  {
    @Override
    public void onConnectivityChanged(boolean online)
    {
      if(online)
      {
        showError(null);
        webView.reload();
      }
    }
  };
}


/**
 * Clear the pending file callback from a previous session.
 *
 * @param callback    New pending callback to swap.
 *
 * @return Previous pending callback.
 */
public ValueCallback swapFileCallback(ValueCallback callback)
{
  return (ValueCallback)fileCallback.getAndSet(callback);
}


/**
 * Remove the custom views and release the view container.
 */
@Override
public void onDestroyView()
{
  for(Object obj : customViewCallbacks)
    removeCustomView((CustomViewCallback)obj);

  customViewCallbacks.clear();
  customViewContainer = null;

  super.onDestroyView();
}


/**
 * Return the start URL to load when the web view fragment is first opened.
 *
 * @return Start URL.
 */
protected String getStartUrl()
{
  return null;
}


/**
 * Append the application's user agent string to the Android browser
 * user agent string.
 *
 * @param agent   Android browser user agent.
 *
 * @return Application user agent string.
 */
protected String appendUserAgent(String agent)
{
  return agent+" "+getAppUserAgent()+" "+getLibraryUserAgent();
}


/**
 * Return the zoom control mode.
 * 
 * @return Zoom control mode.
 */
protected ZoomControlsMode getZoomControlsMode()
{
  return ZoomControlsMode.DEFAULT;
}


/**
 * Test whether the view is still connected to the content view.
 * 
 * @return TRUE if the content view is available.
 */
protected boolean hasView()
{
  return(customViewContainer != null);
}


/**
 * Load the initial start URL into the web view.
 */
protected void loadStartUrl()
{
  if(webView != null)
  {
    pendingLoad = true;
    webView.loadUrl(getStartUrl());
  }
}


/**
 * Restore the saved state of the web view.
 *
 * @param state   Previous view instance state.
 */
protected void restoreWebState(Bundle state)
{
  if(webView != null)
  {
    webView.restoreState(state);
    if(webView.getUrl() == null)
      loadStartUrl();
  }
}


/**
 * Detach from the task helper and remove the connectivity listener.
 */
@Override
public void onPause()
{
  super.onPause();

  getNavigator().detachFragment(this, viewState);

  ConnectivityMonitor.getInstance().removeListener(connectivityListener);
}


/**
 * Save a flag to indicate that the user has opened the file browser.
 * 
 * @param opened    TRUE if the user has opened the file browser.
 */
public void setFileChooserOpened(boolean opened)
{
  fileChooserOpened = opened;
}


/**
 * Assign a callback to apply for files to upload in the web form.
 * 
 * @param callback  Callback to use for browsing files.
 */
public void setFileCallback(ValueCallback callback)
{
  fileCallback.set(callback);
}


/**
 * Show an error message on the content view.
 * 
 * @param msg Error message to display (null to clear).
 */
protected void showError(CharSequence msg)
{
  if(errorText != null)
  {
    errorText.setText(msg);
    errorText.setVisibility((msg == null) ? View.GONE : View.VISIBLE);
  }

  if(webView != null)
    webView.setVisibility((msg == null) ? View.VISIBLE : View.INVISIBLE);
}


/**
 * Apply and configure the web view.
 *
 * @param view                Content view holding the web view.
 * @param webViewState        Previous web view state (maybe null).
 * @param client              Web client to apply, (null for none).
 * @param chromeClient	      Chrome Web client to apply, (null for none).
 * @param downloadListener    Download listener to apply (maybe null).
 */
protected void setupWebView(
  ViewGroup view, Bundle webViewState,
  WebClient client, ChromeClient chromeClient, FileDownloadListener downloadListener)
{
  customViewContainer = view;
  loadingView = view.findViewById(R.id.webLoadingId);
  errorText = (TextView)view.findViewById(R.id.webErrorId);

  webView = (WebView)view.findViewById(R.id.webViewId);

  webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
  webView.getSettings().setJavaScriptEnabled(true);
  webView.getSettings().setPluginState(WebSettings.PluginState.ON);
  
  // Allow session variables
  webView.getSettings().setDomStorageEnabled(true);

  // Set the widow to fit the content
  webView.getSettings().setUseWideViewPort(true);
  webView.setInitialScale(1);

  // Enable the zoom controls
  webView.getSettings().setSupportZoom(true);
  webView.getSettings().setBuiltInZoomControls(true);
  if(getZoomControlsMode() != ZoomControlsMode.DEFAULT)
    webView.getSettings().setDisplayZoomControls(getZoomControlsMode() == ZoomControlsMode.VISIBLE);

  // Configure the user agent of the web view
  webView.getSettings().setUserAgentString(appendUserAgent(
    webView.getSettings().getUserAgentString()));

  if(client != null)
    webView.setWebViewClient(client);
  if(chromeClient != null)
    webView.setWebChromeClient(chromeClient);
  if(downloadListener != null)
    webView.setDownloadListener(downloadListener);

  if(webViewState == null)
    loadStartUrl();
  else
    restoreWebState(webViewState);

  webView.setOnTouchListener(new View.OnTouchListener()
  {
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
      switch(event.getAction())
      {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_UP:
        if(!view.hasFocus())
          view.requestFocus();
        break;
      }

      return false;
    }
  });
}


/**
 * Attach to the task helper and add the connectivity listener.
 */
@Override
public void onResume()
{
  super.onResume();

  getNavigator().attachFragment(this, viewState);

  ConnectivityMonitor.getInstance().addListener(connectivityListener, false);
}


/**
 * Save additional state data for this fragment.
 *
 * @param save    Saved instance state data bundle.
 */ 
@Override
public void onSaveInstanceState(Bundle save)
{
  super.onSaveInstanceState(save);

  if(webView != null)
    webView.saveState(save);

  save.putBoolean("FileChooserOpened", fileChooserOpened);

  getNavigator().saveClientId(save, viewState);
}


/**
 * Remove a custom view (full-screen video content).
 * 
 * @param callback  Callback to exit the custom view.
 */
private void removeCustomView(CustomViewCallback callback)
{
  if(!hasView())
    return;

  View                  row;

  row = customViewContainer.findViewWithTag(callback);
  if(row != null)
  {
    customViewContainer.removeView(row);
    callback.onCustomViewHidden();
  }
}


/**
 * Display a downloaded file or confirm the download type.
 *
 * @param response        External application response intent.
 */
private void showDownloadDialog(Intent response)
{
  if(response != null)
  {
    DownloadDialogFragment      frag;

    frag = new DownloadDialogFragment();
    frag.setTargetFragment(this, DOWNLOAD_CONFIRM_REQUEST);
    frag.setArguments(response.getBundleExtra("se.evrivik.lib.mfr.WebViewFragment.ExtraFragmentArguments"));
    frag.show(getParentFragmentManager(), "DownloadDialog");
  }
}


/**
 * Release loaded state data.
 */
private void releaseState()
{
  getNavigator().unregisterClient(viewState);
}


/**
 * Respond to an activity result received from an external activity.
 *
 * @param requestCode   Request code originally supplied to startActivityForResult(),
 *                      allowing you to identify who this result came from.
 * @param resultCode    The integer result code returned by the child activity
 *                      through its setResult().
 * @param data          An Intent, which can return result data to the caller
 *                      (various data can be attached to Intent "extras").
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data)
{
  if(requestCode == DOWNLOAD_FILE_REQUEST)
  {
    if((resultCode == Activity.RESULT_OK) && (data != null))
    {
      try
      {
        data.setAction(Intent.ACTION_VIEW);
        startActivity(data);
        return;
      }
      catch(ActivityNotFoundException e)
      {
        data.setAction(Intent.ACTION_OPEN_DOCUMENT);
        try
        {
          startActivity(data);
          return;
        }
        catch(ActivityNotFoundException e2)
        {
          Logger2.error("No activity found for intent: "+data, e);
        }
      }
      catch(Exception e)
      {
        Logger2.severe("Error launching viewer for downloaded file", e);
      }
    }


    // Could not find a viewer app, ask what should be done
    showDownloadDialog(data);
  }
  else if(requestCode == DOWNLOAD_CONFIRM_REQUEST)
  {
    if((resultCode == Activity.RESULT_OK) && (data != null))
    {
      Bundle    args = data.getBundleExtra("se.evrivik.lib.mfr.WebViewFragment.ExtraFragmentArguments");
      String    url, cookie, agent, filename, type;

      url = args.getString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgUrl");
      cookie = args.getString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgCookieHeader");
      agent = args.getString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgUserAgentHeader");
      filename = args.getString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgFilename");
      type = args.getString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgMimeType");

      FileDownloadListener.startDownload(
        getNavigator(), viewState, url, cookie, agent,
        "attachment; filename=\"" + filename + "\"", type);
    }
  }
  else if(requestCode == INPUT_FILE_REQUEST)
  {
    ValueCallback           callback;

    callback = (ValueCallback)fileCallback.getAndSet(null);
    if(callback != null)
    {
      Uri[]                 inputFiles = null;
      String                dataString;
      ClipData              clipData;

      if((resultCode == Activity.RESULT_OK) && (data != null))
      {
        dataString = data.getDataString();
        clipData = data.getClipData();

        if(clipData != null)
        {
          inputFiles = new Uri[clipData.getItemCount()];
          for(int j = 0; j < clipData.getItemCount(); j++)
            inputFiles[j] = clipData.getItemAt(j).getUri();
        }
        else if(dataString != null)
          inputFiles = new Uri[] { data.getData() };
      }

      callback.onReceiveValue(inputFiles);
    }
    else
    {
      Toast.makeText(requireContext(),
        (fileChooserPending) ? R.string.fileUploadInvalid 
        : R.string.fileUploadCancelled, Toast.LENGTH_LONG).show();
    }

    fileChooserOpened = false;
    fileChooserPending = false;
  }
  else
    super.onActivityResult(requestCode, resultCode, data);
}


/**
 * Respond to the back button.
 *
 * @return TRUE if the back button was handled.
 */
@Override
public boolean isChecked()
{
  if(!customViewCallbacks.isEmpty())
  {
    removeCustomView((CustomViewCallback)customViewCallbacks.remove(
      customViewCallbacks.size() - 1));
    return true;
  }
  else if((webView != null) && (webView.canGoBack()))
  {
    pendingLoad = true;
    webView.goBack();

    // Remove any loading actions
    onRefresh();
    showError(null);
    return true;
  }
  else
  {
    releaseState();
    return false;
  }
}


/**
 * Release the client state after the default handling.
 */
@Override
protected void popToBackStackTag()
{
  super.popToBackStackTag();
  releaseState();
}


/**
 * Call the default reset unless a page load was started by this fragment.
 */
@Override
public void onReset()
{
  if(!pendingLoad)
    super.onReset();
    
  pendingLoad = false;
}


/**
 * Display an alert for the user to confirm the download of a file.
 */
public static class DownloadDialogFragment
  extends androidx.fragment.app.DialogFragment
{
  /**
   * Create a dialog box for the user to confirm the download.
   *
   * @param savedInstanceState      Previous instance state data.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    Object            args[];

    args = new Object[] { 
      getArguments().getString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgFilename") };

    return new AlertDialog.Builder(getActivity())
      .setTitle(R.string.downloadAppNotFoundTitle)
      .setMessage(getString(R.string.downloadAppNotFound, args))  
      .setPositiveButton(
        R.string.ok, 
        new DialogInterface.OnClickListener() 
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            Intent          intent = new Intent();

            intent.putExtra("se.evrivik.lib.mfr.WebViewFragment.ExtraFragmentArguments", getArguments());
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
          }
        })
      .setNegativeButton(
        R.string.cancel, null)
      .setCancelable(true)
      .create();
  }
}


/**
 * Custom web chrome client handling JavaScript dialogs, location prompts,
 * custom views and file choosers.
 */
public static class ChromeClient
  extends WebChromeClient
{

  //
  // Instance variables
  //

  /**
   * Location confirmation dialog.
   */
  private AlertDialog geoDialog;


  /**
   * Owner web view fragment.
   */
  private final WebViewFragment owner;


  //
  // Constructors
  //

  /**
   * Create a new web client handler for this fragment.
   *
   * @param owner       Owning view fragment.
   */
  public ChromeClient(WebViewFragment owner)
  {
    super();
    this.owner = owner;
  }


  //
  // Public methods
  //

  @Override
  public void onGeolocationPermissionsHidePrompt()
  {
    AlertDialog     dialog = geoDialog;

    if(dialog != null)
    {
      geoDialog = null;
      dialog.cancel();
    }
  }


  @Override
  public void onGeolocationPermissionsShowPrompt(
    final String origin, final GeolocationPermissions.Callback callback)
  {
    if((geoDialog != null) && geoDialog.isShowing())
    {
      geoDialog.show();
    }
    else
    {
      geoDialog = new AlertDialog.Builder(owner.webView.getContext())
        .setTitle(R.string.java_geo_title)
        .setMessage(owner.getString(R.string.java_geo_location, origin))
        .setPositiveButton(R.string.java_geo_accept,
          new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              callback.invoke(origin, true, true);
            }
          })
        .setNegativeButton(R.string.java_geo_reject,
          new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              callback.invoke(origin, false, false);
            }
          })
        .setOnCancelListener(new DialogInterface.OnCancelListener()
          {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
              callback.invoke(origin, false, false);
            }
          })
        .create();

      geoDialog.show();
    }
  }


  /**
   * Notify the host application that the current page would like to show a
   * custom View in full screen mode.
   *
   * @param view        The View object being shown in full screen mode.
   * @param callback    The CustomViewCallback object that can be used
   *                    to notify the host application that the custom view has
   *                    been dismissed.
   */
  @Override
  public void onShowCustomView(View view, CustomViewCallback callback)
  {
    owner.addCustomView(view, callback);
  }


  /**
   * Notify the host application that the current page would like to show a
   * custom View in full screen mode.
   *
   * @param view        The View object being shown in full screen mode.
   * @param orientation The screen orientation that should be used for
   *                    the custom view.
   * @param callback    The CustomViewCallback object that can be used
   *                    to notify the host application that the custom view has
   *                    been dismissed.
   */
  @Override
  public void onShowCustomView(View view, int orientation, CustomViewCallback callback)
  {
    onShowCustomView(view, callback);
  }


  /**
   * Notify the host application that the current page would like to hide
   * its custom view.
   */
  @Override
  public void onHideCustomView()
  {
    if(!owner.customViewCallbacks.isEmpty())
      owner.removeCustomView((CustomViewCallback)owner.customViewCallbacks.remove(
        owner.customViewCallbacks.size() - 1));
  }


  /**
   * Handle JavaScript dialog.
   * 
   * @param view        Event web view.
   * @param url         URL where the alert was initiated from.
   * @param message     Message for the user.
   * @param result      Result to be applied.
   * 
   * @return TRUE if the alert has been processed.
   */
  @Override
  public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
  {
    new AlertDialog.Builder(view.getContext())
      .setTitle(R.string.js_popup_title)
      .setMessage(message)
      .setPositiveButton(R.string.ok, 
        new DialogInterface.OnClickListener() 
        {
          /**
           * Accept this request (confirm).
           * 
           * @param dialog        Calling dialog interface.
           * @param which         Identifier for the clicked button.
           */
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            result.confirm();
          }
        })
      .setCancelable(false)
      .show();
    return true;
  }


  /**
   * Handle JavaScript dialog.
   *
   * @param view        Event web view.
   * @param url         URL where the alert was initiated from.
   * @param message     Message for the user.
   * @param result      Result to be applied.
   *
   * @return TRUE if the alert has been processed.
   */
  @Override
  public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
  {
    new AlertDialog.Builder(view.getContext())
      .setTitle(R.string.js_popup_title)
      .setMessage(message)
      .setPositiveButton(R.string.ok, 
        new DialogInterface.OnClickListener() 
        {
          /**
           * Accept this request (confirm).
           * 
           * @param dialog        Calling dialog interface.
           * @param which         Identifier for the clicked button.
           */
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            result.confirm();
          }
        })
      .setNegativeButton(R.string.cancel, 
        new DialogInterface.OnClickListener() 
        {
          /**
           * Reject this request (cancel).
           * 
           * @param dialog        Calling dialog interface.
           * @param which         Identifier for the clicked button.
           */
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            result.cancel();
          }
        })
      .setOnCancelListener(new DialogInterface.OnCancelListener()
          {
            /**
             * Reject this request (cancel).
             *
             * @param dialog        Calling dialog interface.
             */
            @Override
            public void onCancel(DialogInterface dialog)
            {
              result.cancel();
            }
          })
      .show();
    return true;
  }


  /**
   * Handle JavaScript dialog.
   * 
   * @param view        Event web view.
   * @param url         URL where the alert was initiated from.
   * @param message     Message for the user.
   * @param value       Default value.
   * @param result      Result to be applied.
   * 
   * @return TRUE if the alert has been processed.
   */
  @Override
  public boolean onJsPrompt(WebView view, String url, String message, String value,
    final JsPromptResult result)
  {
    final LayoutInflater  dialogInflater = LayoutInflater.from(view.getContext()); 
    final View            dialogView = dialogInflater.inflate(R.layout.web_js_prompt, null);

    final EditText        input = (EditText)dialogView.findViewById(R.id.jsPromptInput);
    Dialog                dialog;

    input.setText(value);

    dialog = new AlertDialog.Builder(view.getContext())
      .setTitle(R.string.js_popup_title)
      .setMessage(message)
      .setView(dialogView)
      .setPositiveButton(R.string.ok, 
        new DialogInterface.OnClickListener() 
        {
          /**
           * Accept this request (confirm).
           * 
           * @param dialog        Calling dialog interface.
           * @param which         Identifier for the clicked button.
           */
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            String          response;

            response = input.getText().toString();
            result.confirm(response);
          }
        })
      .setNegativeButton(R.string.cancel, 
        new DialogInterface.OnClickListener() 
        {
          /**
           * Reject this request (cancel).
           * 
           * @param dialog        Calling dialog interface.
           * @param which         Identifier for the clicked button.
           */
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            result.cancel();
          }
        })
      .setOnCancelListener(new DialogInterface.OnCancelListener()
          {
            /**
             * Reject this request (cancel).
             *
             * @param dialog        Calling dialog interface.
             */
            @Override
            public void onCancel(DialogInterface dialog)
            {
              result.cancel();
            }
          })
      .create();

    dialog.getWindow().setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    dialog.show();
    return true;
  }


  /**
   * Open a file chooser for a web page and receive the path.
   *
   * @param webView       Owning WebView (ignored).
   * @param filePathCallback Path of the file that has been chosen/uploaded.
   * @param params        File chooser parameters.
   *
   * @return TRUE if the call was handled.
   */
  @Override
  public boolean onShowFileChooser(WebView webView,
    ValueCallback<Uri[]> filePathCallback, FileChooserParams params)
  {
    ValueCallback           previous;

    previous = owner.swapFileCallback(filePathCallback);

    if(previous != null)
    {
      Logger2.info("File path callback is not null");
      previous.onReceiveValue(null);
    }

    Intent intent = params.createIntent();

    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

    try
    {
      owner.startActivityForResult(intent, INPUT_FILE_REQUEST);
      owner.setFileChooserOpened(true);
    }
    catch(ActivityNotFoundException e)
    {
      owner.setFileCallback(null);
      Toast.makeText(
        owner.requireContext(), R.string.fileUploadNotFound, 
        Toast.LENGTH_LONG).show();
      return false;
    }

    return true;
  }


  @Override
  public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
  {
    // New windows are not opened
    return( false);
  }
}


/**
 * Download listener that saves files with the Android download manager.
 */
public static class FileDownloadListener
  implements DownloadListener
{


  /**
   * Callback request for dealing with file download permissions.
   */
  private static final int PERMISSION_REQUEST = FragmentIds.idOf(
    "se.evrivik.lib.mfr.WebViewFragment.DownloadListener.PermissionsDownloadFile");


  /**
   * Internal fragment to issue downloads.
   */
  private final TaskHelperFragment fragment;


  /**
   * State information for communicating with the activity.
   */
  private final TaskClientId state;


  /**
   * Create a new download listener for the plug-in.
   *
   * @param fragment      Task helper used to track download status.
   * @param state         Outer state used to communicate with the activity.
   */
  public FileDownloadListener(TaskHelperFragment fragment, TaskClientId state)
  {
    this.fragment = fragment;
    this.state = state;
  }


  /**
   * Start a file download.
   *
   * @param fragment        Fragment servicing the callback.
   * @param state           State information for communicating with the activity.
   * @param url             URL to download.
   * @param cookie          Downloaded file cookie.
   * @param userAgent       User agent originating the download.
   * @param contentDisposition      Content disposition header.
   * @param mimeType        MIME type of the file.
   */
  static void startDownload(final TaskHelperFragment fragment, 
    final TaskClientId state, final String url, final String cookie, final String userAgent, 
    final String contentDisposition, final String mimeType)
  {
    if(Build.VERSION.SDK_INT >= 33)
    {
      // The storage permission is not requested from API level 33
      enqueueDownload(fragment, state, DOWNLOAD_FILE_REQUEST, 
        url, cookie, userAgent,
        URLUtil.guessFileName(url, contentDisposition, mimeType),
        mimeType);
      return;
    }

    PermissionRetainFragment  retainer;

    retainer = PermissionRetainFragment.attach(fragment.getParentFragmentManager());
  
    retainer.request(
      Manifest.permission.WRITE_EXTERNAL_STORAGE, false, true, PERMISSION_REQUEST, 
      new PermissionCallbackAdapter()
        {
          /**
           * Respond to the result of the permission action.
           *
           * @param results   Result of the permission request.
           * @param requestId Callback ID.
           */
          @Override
          public void deliverResults(java.util.Map results, int requestId)
          {
            if(requestId == PERMISSION_REQUEST)
            {
              Boolean       val;

              val = (Boolean)results.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
              if((val != null) && val)
              {
                enqueueDownload(fragment, state, DOWNLOAD_FILE_REQUEST, 
                  url, cookie, userAgent,
                  URLUtil.guessFileName(url, contentDisposition, mimeType),
                  mimeType);
              }
              else
                Toast.makeText(fragment.requireContext(), R.string.downloadPermissionDenied, Toast.LENGTH_LONG).show();
            }
            else
              super.deliverResults(results, requestId);
          }
        });
  }


  /**
   * Initialize a download request.
   *
   * @param fragment      Fragment servicing the callback.
   * @param state         State information for communicating with the activity.
   * @param requestCode   Request code to use in the download.
   * @param url           URL to download.
   * @param cookie        Downloaded file cookie.
   * @param userAgent     User agent originating the download.
   * @param filename      Filename of the download.
   * @param mimeType      MIME type of the file.
   */
  private static void enqueueDownload(TaskHelperFragment fragment, TaskClientId state,
    int requestCode, String url, String cookie, String userAgent, String filename, String mimeType)
  {
    DownloadManager.Request         request;
    Intent  intent;
    Bundle  bundle;
    Uri     uri;

    uri = Uri.parse(url);

    try
    {
      request = new DownloadManager.Request(uri);
    }
    catch(IllegalArgumentException e)
    {
      Logger2.error("Error creating download manager request", e);
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(uri);

      Context	c = fragment.getActivity();

      try
      {
        fragment.getActivity().startActivity(intent);
      }
      catch(ActivityNotFoundException e2)
      {
        Toast.makeText(c, 
          c.getString(R.string.fileDownloadNotFound, filename), 
          Toast.LENGTH_LONG).show();
      }
      return;
    }

    request.allowScanningByMediaScanner();
    request.addRequestHeader("Cookie", cookie);
    request.addRequestHeader("User-Agent", userAgent);
    request.setMimeType(mimeType);
    request.setTitle(filename);
    request.setDescription(url);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

    if(androidx.core.app.NotificationManagerCompat.from(fragment.requireContext()).areNotificationsEnabled())
      request.setNotificationVisibility(
        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

    bundle = new Bundle();
    bundle.putString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgFilename", filename);
    bundle.putString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgUrl", url);
    bundle.putString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgCookieHeader", cookie);
    bundle.putString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgUserAgentHeader", userAgent);
    bundle.putString("se.evrivik.lib.mfr.WebViewFragment.FragmentArgMimeType", mimeType);

    intent = new Intent();
    intent.putExtra("se.evrivik.lib.mfr.WebViewFragment.ExtraFragmentArguments", bundle);

    new DownloadReceiver(fragment, state, requestCode, request, intent).start();
  }


  /**
   * Download a URL using the Android download manager.
   *
   * @param url                 URL of the content being downloaded.
   * @param userAgent           User agent originating the request.
   * @param contentDisposition  Content disposition header.
   * @param mimeType            MIME type of the download.
   * @param contentLength       Number of bytes in the content to be downloaded.
   */
  @Override
  public void onDownloadStart(final String url, final String userAgent,
    final String contentDisposition, final String mimeType, final long contentLength)
  {
    String            cookie;

    cookie = CookieManager.getInstance().getCookie(url);

    startDownload(fragment, state, url, cookie, userAgent, contentDisposition, mimeType);
  }
}




/**
 * Web client handling page loading, errors, authentication and external links.
 */
public static class WebClient
  extends WebViewClient
{

  //
  // Instance variables
  //

  /**
   * Owner web view fragment.
   */
  private final WebViewFragment owner;


  //
  // Constructors
  //

  /**
   * Create a new web client handler for this fragment.
   *
   * @param owner       Owning view fragment.
   */
  public WebClient(WebViewFragment owner)
  {
    super();
    this.owner = owner;
  }


  //
  // Instance methods
  //

  // Hide the software keyboard
  private void hideKeyboard(View view) {
    InputMethodManager		imm;
    View				focusvu;

    imm = (InputMethodManager)view.getContext().getSystemService(InputMethodManager.class);
    focusvu = view.findFocus();
    if(focusvu != null) {
      imm.hideSoftInputFromWindow(focusvu.getWindowToken(), 0);
    } else {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }


  /**
   * Start an action using an intent URL.
   *
   * @param url           URL to handle as an intent link.
   *
   * @return TRUE if the URL was processed as an intent.
   */
  protected boolean handleIntentUrl(String url)
  {
    Intent      intent;

    try
    {
      intent = Intent.parseUri(url, 0);
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.setComponent(null);
      intent.setSelector(null);
      intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
      if(owner.isAdded())
      {
        try
        {
          owner.startActivity(intent);
          return true;
        }
        catch(ActivityNotFoundException e)
        {
          Logger2.warn("Could not find activity for intent: "+intent, e);
        }
      }
    }
    catch(URISyntaxException e)
    {
      Logger2.warn("Could not parse intent link URI '"+url+"'", e);
    }

    return false;
  }


  /**
   * Finish loading a page (spinner cancels when finished)
   * 
   * @param view      Owning web view.
   * @param url       URL loaded in the web view.
   */
  @Override
  public void onPageFinished(WebView view, String url)
  {
    owner.setLoadingVisible(false);
    WebCookies.register(url);
    owner.onReset();
  }


  /**
   * Start loading a page (spinner shows up when starting)
   * 
   * @param view      Owning web view.
   * @param url       URL loading in the web view.
   * @param favicon   Icon shown in the web view (maybe null).
   */
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon)
  {
    owner.setLoadingVisible(true);
  }


  /**
   * Respond to an error loading a URL.
   *
   * @param view          Event web view.
   * @param errorCode     Error code.
   * @param desc          Error description.
   * @param failingUrl    URL that failed to load.
   */
  @Override
  public void onReceivedError(WebView view, int errorCode, String desc,
    String failingUrl)
  {
    Logger2.error("Error loading url: "+failingUrl+", desc: "+desc);
    if(owner.isAdded())
    {
      owner.showError(
        owner.getString(R.string.webLoadError, desc));
      owner.setLoadingVisible(false);
    }
  }


  /**
   * Prompt the user to enter a username for a password protected site.
   */
  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, 
    String host, String realm)
  {
    if(handler.useHttpAuthUsernamePassword()) 
    {
      String[] cred = view.getHttpAuthUsernamePassword(host, realm);

      if(cred != null && cred.length >= 2)
      {
        handler.proceed(cred[0], cred[1]);
        return;
      }
    }

    final Context			c = view.getContext();
    final LayoutInflater        	dialogInflater = LayoutInflater.from(c); 
    final View            	dialogView = dialogInflater.inflate(R.layout.web_user_pass, null);

    final EditText				usernameInput = (EditText)dialogView.findViewById(R.id.webUserInput);
    final EditText				passwordInput = (EditText)dialogView.findViewById(R.id.webPassInput);
    TextView					text;
    String					title;
    Dialog                      		dialog;

    text = (TextView)dialogView.findViewById(R.id.webLinkUrl);
    text.setText(c.getString(R.string.webUserPassText, realm));

    String[]                                saved_cred = view.getHttpAuthUsernamePassword(host, realm);
    if(saved_cred != null && saved_cred.length >= 2)		// We can get nulls here, which we don't want to pass to the EditText objects
    {
     usernameInput.setText( saved_cred[0]);
     passwordInput.setText( saved_cred[1]);
    }

    title = c.getString(R.string.webUserPassTitle, host);

    dialog = new AlertDialog.Builder(c)
      .setTitle(title)
      .setView(dialogView)
      .setPositiveButton(R.string.logon,
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
	    String	username = usernameInput.getText().toString();
	    String	password = passwordInput.getText().toString();
    	    hideKeyboard(((AlertDialog)dialog).getWindow().getDecorView());
            handler.proceed(username, password);
          }
        })
      .setNegativeButton(R.string.cancel,
        new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
    	    hideKeyboard(((AlertDialog)dialog).getWindow().getDecorView());
            handler.cancel();
          }
        })
      .setOnCancelListener(new DialogInterface.OnCancelListener()
          {
            @Override
            public void onCancel(DialogInterface dialog)
            {
    	      hideKeyboard(((AlertDialog)dialog).getWindow().getDecorView());
              handler.cancel();
            }
          })
      .setCancelable(true)
      .create();

    dialog.getWindow().setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    dialog.show();
  }


  /**
   * Respond to an error loading a URL.
   *
   * @param view          Event web view.
   * @param handler       SSL handler to process the error.
   * @param error         Received SLL error.
   */
  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
  {
    Logger2.error("Error loading url: "+view.getUrl()+", error: "+error);
    if(owner.isAdded())
    {
      owner.showError(
        owner.getString(R.string.webLoadError, error));
      owner.setLoadingVisible(false);
    }
  }


  /**
   * Identify external URIs (ext:) and convert to absolute file references before loading in the
   * Android web view or redirecting to an activity intent.
   * 
   * @param view          Event web view.
   * @param url           URL selected by the user.
   * 
   * @return TRUE if the URL was processed.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    if(!(url.startsWith("data:")
      || url.startsWith("http:")
      || url.startsWith("https:")))
    {
      if(url.startsWith("ext:"))
      {
        String    next = url.substring(4);

        try
        {
          URI       base = new URI(view.getUrl());
          url = base.resolve(next).toString();
        }
        catch(Exception e)
        {
          Logger2.error("Error resolving external URI, base: "+view.getUrl()+
            ", uri: "+next);
        }
      }

      if(handleIntentUrl(url))
        return true;
    }

    return false;
  }
}


}
