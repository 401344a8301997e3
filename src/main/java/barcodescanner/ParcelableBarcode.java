/*
 * Copies a BarcodeResult's text, raw text and optional details into plain fields that can travel
 * through an Android Parcel, and rebuilds them from one. Writing and reading follow one fixed
 * order, and every nullable part is preceded by a boolean presence flag written through
 * ParcelCompat. The read side must therefore consume fields in exactly the order writeToParcel
 * emits them. ParcelableDetails does the same for the details, with its own helper pair for each
 * part.
 */
package barcodescanner;

import barcode.BarcodeResult;
import barcode.BarcodeResult.Bytes;
import barcode.BarcodeResult.Code;
import barcode.BarcodeResult.Meta;
import barcode.BarcodeResult.ResultDetails;
import barcode.BarcodeResult.Segment;

import androidx.core.os.ParcelCompat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ParcelableBarcode implements Parcelable
{

    /**
     * Used by the Android Parcel machinery to rebuild instances; createFromParcel delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<ParcelableBarcode> CREATOR = new Creator<ParcelableBarcode>()
    {

        @Override
        public ParcelableBarcode createFromParcel(final Parcel in)
        {
            return new ParcelableBarcode(in);
        }

        @Override
        public ParcelableBarcode[] newArray(final int size)
        {
            return new ParcelableBarcode[size];
        }

    };

    public final String displayValue;

    public final ParcelableDetails details;

    public final String rawValue;

    /**
     * Builds the copy from a live result; the barcode must be non-null because getText is called
     * at once.
     */
    public ParcelableBarcode(final BarcodeResult barcode)
    {
        this.displayValue = barcode.getText();
        this.rawValue = barcode.getRawText();

        // Details are optional; a null here becomes a null field, which writeDetails encodes as a
        // false flag.
        final ResultDetails details = barcode.getDetails();
        if (details != null)
        {
            this.details = new ParcelableDetails(details);
        }
        else
        {
            this.details = null;
        }
    }

    private static ParcelableBarcode.ParcelableDetails readDetails(final Parcel in)
    {
        // The flag written by writeDetails tells whether a details block follows; without it the
        // reader could not know whether to parse one.
        if (ParcelCompat.readBoolean(in))
        {

            return ParcelableDetails.CREATOR.createFromParcel(in);
        }

        return null;

    }

    private static void writeDetails(final Parcel out,
                                     final int flags,
                                     final ParcelableDetails details)
    {
        if (details == null)
        {
            ParcelCompat.writeBoolean(out, false);
        }
        else
        {
            ParcelCompat.writeBoolean(out, true);
            details.writeToParcel(out, flags);
        }
    }

    @Override
    public int describeContents()
    {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel to, final int flags)
    {
        // Order is displayValue, rawValue, details; the Parcel constructor reads in this same
        // order.
        to.writeString(this.displayValue);
        to.writeString(this.rawValue);

        writeDetails(to, flags, this.details);
    }

    protected ParcelableBarcode(final Parcel in)
    {
        this.displayValue = in.readString();
        this.rawValue = in.readString();
        this.details = readDetails(in);
    }

    /**
     * Parcelable copy of ResultDetails whose list fields are raw Lists; the write helpers fix
     * their element types: Segment for contacts, Code for tags, Bytes for phones and String for
     * notes.
     */
    public static class ParcelableDetails implements Parcelable
    {

        public static final Creator<ParcelableDetails> CREATOR = new Creator<ParcelableDetails>()
        {

            @Override
            public ParcelableDetails createFromParcel(final Parcel source)
            {
                return new ParcelableDetails(source);
            }

            @Override
            public ParcelableDetails[] newArray(final int size)
            {
                return new ParcelableDetails[size];
            }

        };
        public final Meta name;

        public final List notes;

        public final String summary;

        public final List contacts;

        public final List tags;

        public final List phones;

        public final String url;

        public ParcelableDetails(final ResultDetails details)
        {
            // Each field copies one ResultDetails getter whose name may differ from the field's,
            // e.g. url comes from getSummary and phones from getTags.
            this.name = details.getMeta();
            this.summary = details.getTitle();
            this.contacts = details.getLinks();
            this.tags = details.getIds();
            this.phones = details.getTags();
            this.url = details.getSummary();
            this.notes = details.getNotes();
        }

        /**
         * Wire format: presence flag, entry count, then for each entry the string array length,
         * the array itself and one int. The explicit length lets the reader pre-size the array
         * that readStringArray fills, and readStringArray fails when the sizes differ.
         */
        private static List readPhones(final Parcel in)
        {
            if (!ParcelCompat.readBoolean(in))
            {
                return null;
            }

            final List phones = new ArrayList();

            final int phoneCount = in.readInt();
            for (int i = 0; i < phoneCount; i++)
            {

                final int partsLength = in.readInt();
                final String[] parts = new String[partsLength];
                in.readStringArray(parts);

                final int type = in.readInt();

                phones.add(new Bytes(type, parts));
            }

            return phones;

        }

        /**
         * Mirrors writeContacts: a presence flag, a count, then three strings and an int per
         * entry, passed to the Segment constructor by position.
         */
        private static List readContacts(final Parcel in)
        {
            if (!ParcelCompat.readBoolean(in))
            {
                return null;
            }

            final List addresses = new ArrayList();

            final int addressCount = in.readInt();

            for (int i = 0; i < addressCount; i++)
            {
                final String label = in.readString();
                final String format = in.readString();
                final String kind = in.readString();
                final int id = in.readInt();
                addresses.add(new Segment(id, label, kind, format));
            }

            return addresses;
        }

        /**
         * Seven strings in the order writeName emits them, passed by position to the Meta
         * constructor; a false flag yields null without reading further.
         */
        private static Meta readName(final Parcel in)
        {
            if (!ParcelCompat.readBoolean(in))
            {
                return null;
            }

            final String kind = in.readString();
            final String name = in.readString();
            final String value = in.readString();
            final String type = in.readString();
            final String pronunciation = in.readString();
            final String location = in.readString();
            final String collection = in.readString();

            return new Meta(kind, name, value, type, pronunciation, location, collection);
        }

        /**
         * Each entry is a string then an int, matching writeTags, and is rebuilt as a Code.
         */
        private static List readTags(final Parcel in)
        {
            if (!ParcelCompat.readBoolean(in))
            {
                return null;
            }

            final List identifiers = new ArrayList();
            final int identifierCount = in.readInt();
            for (int i = 0; i < identifierCount; i++)
            {
                final String value = in.readString();
                final int type = in.readInt();
                identifiers.add(new Code(value, type));
            }

            return identifiers;
        }

        private static List readNotes(final Parcel in)
        {
            if (!ParcelCompat.readBoolean(in))
            {
                return null;
            }

            final List<String> notes = new ArrayList<>();

            in.readStringList(notes);

            // A list that is present but empty comes back as null, so a receiver never sees an
            // empty notes list.
            return notes.isEmpty() ? null : notes;
        }

        private static void writePhones(final Parcel out,
                                        final List phones)
        {
            // Null is encoded as a single false flag; an empty list instead writes true and a zero
            // count.
            if (phones == null)
            {
                ParcelCompat.writeBoolean(out, false);
                return;
            }

            ParcelCompat.writeBoolean(out, true);

            out.writeInt(phones.size());
            for (int i = 0; i < phones.size(); i++)
            {
                // Raw List: any element that is not a Bytes throws ClassCastException here, after
                // the flag and count are already written.
                final Bytes phone = (Bytes) phones.get(i);

                out.writeInt(phone.getParts().length);
                out.writeStringArray(phone.getParts());

                out.writeInt(phone.getLength());
            }
        }

        private static void writeContacts(final Parcel out,
                                          final List addresses)
        {
            if (addresses == null)
            {
                ParcelCompat.writeBoolean(out, false);
                return;
            }

            ParcelCompat.writeBoolean(out, true);

            out.writeInt(addresses.size());
            for (int i = 0; i < addresses.size(); i++)
            {
                // Same cast rule as writePhones, with Segment.
                final Segment address = (Segment) addresses.get(i);

                out.writeString(address.getStart());
                out.writeString(address.getLabel());
                out.writeString(address.getEnd());
                out.writeInt(address.getIndex());
            }
        }

        private static void writeName(final Parcel out,
                                      final Meta name)
        {
            if (name == null)
            {
                ParcelCompat.writeBoolean(out, false);
                return;
            }

            ParcelCompat.writeBoolean(out, true);

            // Seven strings in fixed order; readName consumes them in this same order.
            out.writeString(name.getKind());
            out.writeString(name.getName());
            out.writeString(name.getHint());
            out.writeString(name.getState());
            out.writeString(name.getNote());
            out.writeString(name.getDetail());
            out.writeString(name.getTag());
        }

        private static void writeTags(final Parcel out,
                                      final List identifiers)
        {
            if (identifiers == null)
            {
                ParcelCompat.writeBoolean(out, false);
                return;
            }

            ParcelCompat.writeBoolean(out, true);

            out.writeInt(identifiers.size());
            for (int i = 0; i < identifiers.size(); i++)
            {
                // Same cast rule as writePhones, with Code.
                final Code identifier = (Code) identifiers.get(i);

                out.writeString(identifier.getValue());
                out.writeInt(identifier.getKind());
            }
        }

        private static void writeNotes(final Parcel out,
                                       final List notes)
        {
            if (notes == null)
            {
                ParcelCompat.writeBoolean(out, false);
                return;
            }

            ParcelCompat.writeBoolean(out, true);

            // writeStringList records the size itself, so no separate count is written.
            out.writeStringList(notes);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags)
        {
            // Field order is name, summary, contacts, tags, phones, url, notes; the Parcel
            // constructor below must read in exactly this order, or every later field is misread.
            writeName(dest, this.name);
            dest.writeString(this.summary);

            writeContacts(dest, this.contacts);
            writeTags(dest, this.tags);

            writePhones(dest, this.phones);
            dest.writeString(this.url);

            writeNotes(dest, this.notes);
        }

        /**
         * Rebuilds the fields in the order writeToParcel wrote them and hands each nullable part
         * to its read helper.
         */
        protected ParcelableDetails(final Parcel in)
        {
            this.name = readName(in);
            this.summary = in.readString();

            this.contacts = readContacts(in);
            this.tags = readTags(in);

            this.phones = readPhones(in);
            this.url = in.readString();

            this.notes = readNotes(in);
        }

    }

}
