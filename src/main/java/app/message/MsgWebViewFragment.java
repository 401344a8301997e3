package app.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.MsgPlugin;

/**
 * Shows a WEBAPP_URI message: loads the message URI (arg MsgUri) in a web view and marks the
 * message (arg MsgId) read.
 */
public class MsgWebViewFragment extends PluginHolder<MsgPlugin> {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIdsTertiary.msgWebViewLayout, container, false);
        webView = root.findViewById(ResourceIdsPrimary.msgWebView);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        Bundle args = requireArguments();
        String uri = args.getString("se.evrivik.lib.mfr.MsgWebViewFragment.MsgUri");
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (uri != null) {
            webView.loadUrl(uri);
        }
        Message.markIdRead(requireContext(), args.getString("se.evrivik.lib.mfr.MsgWebViewFragment.MsgId"));
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }
}
