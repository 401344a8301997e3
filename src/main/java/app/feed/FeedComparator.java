/*
 * Orders feed entries by publication date or title, in a direction set by a SortOrder. Both enums
 * are looked up by name ignoring case, so a configuration string maps to a value or falls back to
 * Default.
 */
package app.feed;

import java.util.Comparator;

public class FeedComparator implements Comparator {

    public enum SortKey {
        PubDate, Title, Default;

        /**
         * A name such as "pubdate" matches PubDate. A null or unknown name matches nothing and
         * returns Default.
         */
        public static SortKey fromName(String name) {
            for (SortKey type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return Default;
        }
    }

    public enum SortOrder {
        Ascending, Descending, Default;

        public static SortOrder fromName(String name) {
            for (SortOrder type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return Default;
        }
    }

    private final SortKey sortKey;
    private final SortOrder order;

    /**
     * Null arguments become Default, so the switches in compareEntries never receive null.
     */
    public FeedComparator(SortKey sortKey, SortOrder order) {
        this.sortKey = sortKey == null ? SortKey.Default : sortKey;
        this.order = order == null ? SortOrder.Default : order;
    }

    public int compareEntries(FeedEntry lhs, FeedEntry rhs) {
        int ret;
        switch (sortKey) {
            case PubDate:
                // With one date missing, the difference is -1, 0 or 1. For example, an undated lhs
                // and a dated rhs give 0 - 1 = -1 before the order reversal below.
                if (lhs.getPublishedDate() == null || rhs.getPublishedDate() == null) {
                    // entries without a date are treated as the oldest
                    ret = (lhs.getPublishedDate() == null ? 0 : 1) - (rhs.getPublishedDate() == null ? 0 : 1);
                } else {
                    ret = lhs.getPublishedDate().compareTo(rhs.getPublishedDate());
                }
                // newest first unless ascending order is requested
                switch (order) {
                    case Descending:
                    case Default:
                        ret = -ret;
                        break;
                    default:

                }
                break;
            case Title:
                // Titles compare lexically and case-sensitively. Default keeps ascending order
                // here, while for PubDate Default reverses.
                ret = lhs.getTitle().compareTo(rhs.getTitle());
                switch (order) {
                    case Descending:
                        ret = -ret;
                        break;
                    default:
                }
                break;
            // SortKey Default treats every pair as equal, so a stable sort keeps the incoming
            // order.
            default:
                ret = 0;
        }
        return ret;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Any argument that is not a FeedEntry fails this cast with ClassCastException.
        return compareEntries((FeedEntry) lhs, (FeedEntry) rhs);
    }
}
