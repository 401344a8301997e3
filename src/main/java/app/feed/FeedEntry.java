/*
 * Represents a single feed item and turns downloaded feed data into lists of such items. The
 * shared parser from getParser expects JSON objects under a responseData.feed.entries array. If
 * that fails, it hands the same text to XmlFeedParser, which reads RSS channel items or Atom
 * entries from a DOM tree. Both paths fill the same four fields: title, snippet, link and
 * published date. bindView then copies those fields into the text views of an item layout,
 * formatting the date for the device locale.
 */
package app.feed;

import util.CollectionUtils;

import app.media.JsonUtil;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;

import logging.Logger2;
import app.jsonloader.ContentDataFactory;
import xml.loader.NetworkDataFactory;

public class FeedEntry {
    private String snippet, title;
    private Uri link;
    private Date publishedDate;

    /**
     * Used only by the JSON constructor; the XML parser keeps its own patterns. Locale.US keeps
     * English day and month names parseable whatever the device language.
     */
    private static final SimpleDateFormat pubDateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

    /**
     * Created on the first call to getParser and reused by every later call.
     */
    private static ContentDataFactory parser;

    public String getSnippet() {
        return snippet;
    }

    public Uri getLink() {
        return link;
    }

    public Date getPublishedDate() {
        return publishedDate;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setLink(Uri link) {
        this.link = link;
    }

    public void setPublishedDate(Date publishedDate) {
        this.publishedDate = publishedDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private CharSequence formatDate(Context context, Date date) {
        // Uses the device's short date format and appends a space. A null date yields an empty
        // string.
        return date != null ? DateFormat.getDateFormat(context).format(date) + " " : "";
    }

    public void bindView(View view, Context context) {
        // Each view is filled only if the layout contains it, so a layout may omit any of the
        // three fields.
        TextView tv = (TextView) view.findViewById(ResourceIdsPrimary.entryTitle);
        if (tv != null) {
            tv.setText(getTitle());
        }
        tv = (TextView) view.findViewById(ResourceIdsPrimary.entrySnippet);
        if (tv != null) {
            tv.setText(getSnippet());
        }

        tv = (TextView) view.findViewById(ResourceIdsPrimary.entryDate);
        if (tv != null) {
            Date date = getPublishedDate();
            // A missing date sets the text to null, which clears any text left from an earlier
            // bind.
            tv.setText(date != null ? formatDate(context, date) : null);
        }
    }

    /**
     * Reads one entry of the JSON feed format. Absent fields stay null.
     */
    public FeedEntry(JSONObject jObj) throws JSONException {
        title = JsonUtil.getStringOrNull(jObj, "title");
        String linkStr = JsonUtil.getStringOrNull(jObj, "link");
        if (linkStr != null) {
            link = Uri.parse(linkStr);
        }

        snippet = JsonUtil.getStringOrNull(jObj, "contentSnippet");
        // contentSnippet is preferred, and the full content is used only when no snippet is
        // present.
        if (snippet == null) {
            snippet = JsonUtil.getStringOrNull(jObj, "content");
        }
        String pubDateStr = JsonUtil.getStringOrNull(jObj, "publishedDate");
        if (pubDateStr != null) {
            try {
                // An unparseable date is ignored and publishedDate stays null, which
                // FeedComparator sorts as oldest.
                publishedDate = pubDateFormat.parse(pubDateStr);
            } catch (ParseException e) {
            }
        }
    }

    /**
     * Used by XmlFeedParser, which fills the fields through the setters.
     */
    public FeedEntry() {
    }

    public static NetworkDataFactory createXmlParser() {
        return new XmlFeedParser();
    }

    public static ContentDataFactory getParser() {
        if (parser == null) {
            parser = new ContentDataFactory() {

                // Per-entry hook called by parseList for each element of the entries array.
                public FeedEntry parseItem(JSONObject jObj) throws JSONException {
                    return new FeedEntry(jObj);
                }

                @Override
                public List parseList(String data) {
                    // strip a leading byte order mark \uFEFF, which JSONObject cannot handle
                    if (!TextUtils.isEmpty(data)) {
                        char first = data.charAt(0);
                        if (first == 0xFEFF) {
                            data = data.substring(1);
                        }
                    }

                    List result = new ArrayList();
                    try {
                        // Any failure that reaches the outer catch sends the text to the XML
                        // parser instead. This includes text that is not JSON or lacks the
                        // responseData.feed.entries path.
                        JSONObject output = new JSONObject(data);
                        JSONArray entries = output.getJSONObject("responseData")
                                .getJSONObject("feed")
                                .getJSONArray("entries");
                        for (int i = 0; i < entries.length(); ++i) {
                            JSONObject entry = entries.getJSONObject(i);
                            try {
                                // A malformed entry is logged and skipped, so one bad item does
                                // not drop the rest.
                                Object item = parseItem(entry);
                                result.add(item);
                            } catch (JSONException e) {
                                Logger2.error("Error parsing RSS item from JSON (" + entry + ")", e);
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error("Error parsing RSS data as JSON", e);
                        NetworkDataFactory xmlParser = createXmlParser();
                        try {
                            // The XML result replaces whatever the JSON pass collected. If XML
                            // parsing fails as well, the list built so far is returned; it is
                            // empty when the JSON path itself was missing.
                            result = xmlParser.parse(data);
                        } catch (IOException ex) {
                            Logger2.error("Error parsing RSS data as XML too", ex);
                        }
                    }
                    return result;
                }
            };
        }
        return parser;
    }

    /**
     * Parses RSS and Atom XML into FeedEntry objects. The six formats below are tried in order by
     * parseDate, and Locale.US keeps English names parseable.
     */
    public static class XmlFeedParser implements NetworkDataFactory {
        private static final SimpleDateFormat rfc822Format = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        private static final SimpleDateFormat rfc822ShortYearFormat = new SimpleDateFormat(
                "EEE, dd MMM yy HH:mm:ss z", Locale.US);
        private static final SimpleDateFormat rfc822NoSecondsFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm z", Locale.US);
        private static final SimpleDateFormat rfc822ShortYearNoSecondsFormat = new SimpleDateFormat(
                "EEE, dd MMM yy HH:mm z", Locale.US);
        private static final SimpleDateFormat isoFormatWithZone = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
        private static final SimpleDateFormat isoFormatNoZone = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);

        private FeedEntry parseItem(Element childElement) {
            FeedEntry entry = new FeedEntry();

            // The RSS description is preferred over the Atom summary.
            String desc = getChildText(childElement, "description");
            if (desc == null) {
                desc = getChildText(childElement, "summary"); // atom
            }
            entry.setSnippet(CollectionUtils.cleanText(desc));

            String str;
            str = getChildText(childElement, "link");
            // Atom link elements carry the address in an href attribute and have empty text, so an
            // empty result here triggers the fallback. getChildText on the first link then returns
            // its href attribute.
            if (TextUtils.isEmpty(str)) {
                List<Element> links = getChildElements(childElement, "link");
                if (!links.isEmpty()) {
                    // atom format
                    str = getChildText(links.get(0), "href");
                }
            }
            entry.setLink(str != null ? Uri.parse(str) : null);

            // RSS pubDate wins. Otherwise the Atom elements are tried in the order updated,
            // published, issued, modified, and the first one present is parsed.
            str = getChildText(childElement, "pubDate");
            if (str == null) {
                str = getChildText(childElement, "updated"); // atom
                if (str == null) {
                    str = getChildText(childElement, "published"); // atom
                }
                if (str == null) {
                    str = getChildText(childElement, "issued"); // atom
                }
                if (str == null) {
                    str = getChildText(childElement, "modified"); // atom
                }
            }
            entry.setPublishedDate(parseDate(str));

            entry.setTitle(CollectionUtils.cleanText(getChildText(childElement, "title")));
            return entry;
        }

        private String getChildText(Element element, String tagName) {
            // An attribute with the same name takes precedence over child elements, which is how
            // the Atom href gets read.
            if (element.hasAttribute(tagName)) {
                return element.getAttribute(tagName);
            }
            String text = null;
            // When several children match, the last one's text is kept. With no match, null is
            // returned.
            for (Element child : getChildElements(element, tagName)) {
                String localText = child.getTextContent();
                if (localText != null) {
                    text = localText;
                }
            }

            return text;
        }

        private List<Element> getChildElements(Node parent, String tagName) {
            List<Element> result = new ArrayList<Element>();
            NodeList children = parent.getChildNodes();
            // Only direct children are examined, not deeper descendants.
            for (int i = 0; i < children.getLength(); ++i) {
                Node node = children.item(i);
                if (node instanceof Element) {
                    Element element = (Element) node;
                    // The tag name must match exactly, including case. The factory in parse is not
                    // made namespace-aware, so a prefixed element such as atom:link does not match
                    // link.
                    if (element.getTagName().equals(tagName)) {
                        result.add(element);
                    }
                }
            }
            return result;
        }

        private Date parseDate(String dateString) {
            Date date;
            if (dateString == null) {
                date = null;
            } else {
                try {
                    // Each format is tried in turn and the first that parses wins. A string with a
                    // weekday, a comma and a four-digit year is taken here. One with a space
                    // instead of T and no zone falls through to the last format. If all six fail,
                    // the result is null, the same as when no date is given.
                    date = rfc822Format.parse(dateString);
                } catch (ParseException e) {
                    try {
                        date = rfc822ShortYearFormat.parse(dateString);
                    } catch (ParseException e2) {
                        try {
                            date = rfc822NoSecondsFormat.parse(dateString);
                        } catch (ParseException e3) {
                            try {
                                date = rfc822ShortYearNoSecondsFormat.parse(dateString);
                            } catch (ParseException e4) {
                                try {
                                    date = isoFormatWithZone.parse(dateString);
                                } catch (ParseException e5) {
                                    try {
                                        date = isoFormatNoZone.parse(dateString);
                                    } catch (ParseException ex) {
                                        date = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return date;
        }


        @Override
        public List parse(String rss) throws IOException {
            try {
                List<FeedEntry> result = new ArrayList<FeedEntry>();
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // Turning off external entities stops the parser from loading outside
                    // resources that the feed text refers to.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // not every parser supports these features
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(rss));
                // The whole string is parsed into an in-memory DOM tree before any item is read.
                Document rss_doc = db.parse(is);

                Element root = rss_doc.getDocumentElement();
                List<Element> channels = getChildElements(root, "channel");
                // The RSS layout is tried first: item elements under each channel child of the
                // root. Only when there is no channel is the Atom layout read, with entry elements
                // directly under the root.
                if (!channels.isEmpty()) {
                    for (Element channel : channels) {
                        List<Element> items = getChildElements(channel, "item");
                        for (Element item : items) {
                            FeedEntry entry = parseItem(item);
                            result.add(entry);
                        }
                    }
                } else {
                    Logger2.info("No RSS channel entries in data, trying Atom format.");
                    List<Element> entries = getChildElements(root, "entry");
                    if (!entries.isEmpty()) {
                        for (Element entry : entries) {
                            FeedEntry item = parseItem(entry);
                            result.add(item);
                        }
                    } else {
                        Logger2.info("No XML Atom entries in data either, giving up.");
                    }
                }
                return result;
            } catch (Exception e) {
                // Every failure, including malformed XML, is wrapped in IOException. The fallback
                // in getParser catches and logs it.
                throw new IOException(e);
            }
        }
    }
}
