/*
 * Holds one feed's settings, read from JSON, and turns them into the address to download. The
 * constructor reads the title, version, optional sort settings and source url. It always enables
 * query mode, so getFetchUri wraps the url in a request to an external feed-loading service and
 * passes the version along.
 */
package app.feed;

import app.media.JsonUtil;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedConfig {
    private FeedComparator sort;
    private String title, version;
    private Uri url;
    private boolean query;

    public FeedConfig(JSONObject jObj) throws JSONException {
        setTitle(JsonUtil.getStringOrNull(jObj, "title"));
        setVersion(JsonUtil.getStringOrNull(jObj, "version"));

        // Sorting is set up only when orderby is present. A missing or unknown orderdir still
        // gives SortOrder.Default through fromName.
        String sortStr = jObj.optString("orderby", null);
        String orderStr = jObj.optString("orderdir", null);
        if (sortStr != null) {
            setSort(new FeedComparator(
                    FeedComparator.SortKey.fromName(sortStr),
                    FeedComparator.SortOrder.fromName(orderStr)));
        }

        setQuery(true);
        setUrl(Uri.parse(JsonUtil.getStringOrNull(jObj, "url")));
    }

    private static Uri buildQueryUri(Uri rssURI, String latestVersion) {
        rssURI.toString();
        String encodedURL;
        try {
            // The whole feed url is percent-encoded so it travels as a single query parameter.
            // UTF-8 is always available on the Java platform, so the catch only converts the
            // checked exception.
            encodedURL = URLEncoder.encode(rssURI.toString(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalArgumentException("UTF-8 character encoding not found!?");
        }

        String googleApiURLPrefix = "https://ajax.googleapis.com/ajax/services/feed/load?v=%s&num=100&q=%s";
        // The version fills the first placeholder and the encoded feed url fills the second.
        return Uri.parse(String.format(googleApiURLPrefix, latestVersion, encodedURL));
    }

    public Uri getUrl() {
        return url;
    }

    public FeedComparator getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public Uri getFetchUri() {
        // With query off, the stored url is returned and fetched directly.
        if (query) {
            return buildQueryUri(url, version);
        } else {
            return url;
        }
    }

    public boolean isQuery() {
        return query;
    }

    public void setSort(FeedComparator sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(Uri url) {
        this.url = url;
    }

    public void setQuery(boolean query) {
        this.query = query;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
