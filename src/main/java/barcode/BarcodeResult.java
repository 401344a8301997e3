/*
 * Wraps a decoded scan result and exposes its text, raw text, details, size and orientation by
 * forwarding to the wrapped result on each call. The bounding box and corner points are the
 * exception: the constructor reads them once, passes them through an optional matrix, and keeps
 * them. The nested classes are holders with final fields for details, segments, codes, metadata
 * and byte parts.
 */
package barcode;

import scanner.RawResult;
import geometry.MatrixUtils;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;
import java.util.Objects;

public class BarcodeResult
{
    private final RawResult result;

    private final Rect boundingBox;

    private final Point[] points;


    public BarcodeResult(RawResult result, Matrix matrix)
    {
        // Throws NullPointerException when result is null, so every forwarding getter can rely on
        // it.
        this.result = (RawResult) Objects.requireNonNull(result);
        Rect bounds = result.getBoundingBox();

        // The transform runs only when both a box and a matrix are present; with a null matrix the
        // box is kept as the result reported it, and a null box stays null.
        if (bounds != null && matrix != null)
            MatrixUtils.transformRect(bounds, matrix);

        // The field holds the same Rect object obtained from the result, after any transform call.
        this.boundingBox = bounds;
        Point[] resultPoints = result.getPoints();
        // Same rule as the box: with no matrix or no points, the points are stored untouched,
        // including null.
        if (resultPoints != null && matrix != null)
            MatrixUtils.transformPoints(resultPoints, matrix);

        this.points = resultPoints;
    }


    public Rect getBoundingBox()
    {
        return this.boundingBox;
    }

    public ResultDetails getDetails()
    {
        return this.result.getDetails();
    }

    public Point[] getPoints()
    {
        return this.points;
    }

    public String getText()
    {
        return this.result.getText();
    }

    /**
     * Maps the wrapped orientation to -1 when it is 0 or above 4096 and otherwise returns it
     * unchanged: 90 gives 90, 0 gives -1, 5000 gives -1, and a negative value such as -3 passes
     * through as -3.
     */
    public int getOrientation()
    {
        int orientation = this.result.getOrientation();

        if (orientation <= 4096)
        {
            if (orientation != 0) return orientation;

            return -1;
        }

        return -1;
    }

    public String getRawText()
    {
        return this.result.getRawText();
    }

    public int getSize()
    {
        return this.result.getSize();
    }

    /**
     * The lists are raw and stored by reference, so the getters hand back the very lists given to
     * the constructor.
     */
    public static class ResultDetails
    {
        private final String title;
        private final List ids;
        private final List tags;
        private final String summary;
        private final List notes;
        private final Meta meta;
        private final List links;

        public ResultDetails(Meta meta, String title, String summary, List ids, List links, List notes, List tags)
        {
            this.meta = meta;
            this.title = title;
            this.summary = summary;
            this.ids = ids;
            this.links = links;
            this.notes = notes;
            this.tags = tags;
        }

        public List getTags()
        {
            return this.tags;
        }

        public List getLinks()
        {
            return this.links;
        }

        public Meta getMeta()
        {
            return this.meta;
        }

        public String getTitle()
        {
            return this.title;
        }

        public List getIds()
        {
            return this.ids;
        }

        public String getSummary()
        {
            return this.summary;
        }

        public List getNotes()
        {
            return this.notes;
        }

    }


    public static class Segment
    {
        private final String end;
        private final String label;
        private final String start;
        private final int index;

        /**
         * Parameters land in differently named fields: kind becomes start, value becomes end and
         * state becomes label, so getStart, getEnd and getLabel return them under those names.
         */
        public Segment(int index, String kind, String value, String state)
        {
            this.index = index;
            this.start = kind;
            this.end = value;
            this.label = state;
        }

        public String getStart()
        {
            return this.start;
        }

        public String getLabel()
        {
            return this.label;
        }

        public String getEnd()
        {
            return this.end;
        }

        public int getIndex()
        {
            return this.index;
        }

    }


    public static class Code
    {
        private final String value;
        private final int kind;

        public Code(String value, int kind)
        {
            this.value = value;
            this.kind = kind;
        }

        public String getValue()
        {
            return this.value;
        }

        public int getKind()
        {
            return this.kind;
        }

    }


    public static class Meta
    {
        private final String name;
        private final String detail;
        private final String kind;
        private final String note;
        private final String state;
        private final String hint;
        private final String tag;

        /**
         * The argument order differs from the field declaration order; each parameter is stored in
         * the field with the same name.
         */
        public Meta(String kind, String name, String hint, String state, String note, String detail, String tag)
        {
            this.kind = kind;
            this.name = name;
            this.hint = hint;
            this.state = state;
            this.note = note;
            this.detail = detail;
            this.tag = tag;
        }

        public String getState()
        {
            return this.state;
        }

        public String getKind()
        {
            return this.kind;
        }

        public String getDetail()
        {
            return this.detail;
        }

        public String getNote()
        {
            return this.note;
        }

        public String getHint()
        {
            return this.hint;
        }

        public String getName()
        {
            return this.name;
        }

        public String getTag()
        {
            return this.tag;
        }

    }


    public static class Bytes
    {
        private final int length;
        private final String[] parts;

        /**
         * length is stored as given and is not compared with parts.length, so the two can
         * disagree.
         */
        public Bytes(int length, String[] parts)
        {
            this.length = length;
            this.parts = parts;
        }

        public String[] getParts()
        {
            return this.parts;
        }

        public int getLength()
        {
            return this.length;
        }

    }

}
