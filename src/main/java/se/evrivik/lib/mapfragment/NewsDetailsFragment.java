/*
 * Shows one news item in a web view. onCreateView inflates the details layout and sets up the web
 * view inside its container, using this fragment's web and chrome clients. getStartUrl supplies
 * the page to open from the link argument that NewsFragment puts in its bundle.
 */
package se.evrivik.lib.mapfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.evrivik.lib.mfr.plugin.RssPlugin;

/**
 * Display the details of the news list item selected from the news list view.
 */
public class NewsDetailsFragment extends WebViewFragment<RssPlugin>
        implements Marker
    {
    private void setupListView(ViewGroup viewGroup, Bundle bundle)
        {
        super.setupWebView(viewGroup, bundle,
                new WebClient(this), new ChromeClient(this), null);
        }

    @Override
    protected String getStartUrl()
        {
        // Needs an argument bundle, and returns null when that bundle lacks the link key.
        return getArguments().getString("se.evrivik.lib.mfr.NewsDetailsFragment.Link");
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
        {
        View view = inflater.inflate(
          ResourceIdsTertiary.newsDetailsLayout, container, false);

        setupListView((ViewGroup)view.findViewById(ResourceIdsPrimary.webViewContainer),
          savedInstanceState);
        return view;
        }
    }
