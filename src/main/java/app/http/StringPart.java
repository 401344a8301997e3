/*
 * Serializes one text field of a multipart form body: a header naming the field and its charset,
 * followed by the value encoded in that charset. Nothing is held but the inputs, so getLength and
 * writeTo each re-encode them and always agree on the byte count.
 */
package app.http;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Up-front {@link Part} implementation
 */
public class StringPart implements Part
{
	private final String value;
	private final String name;
    private final Charset charset;


    public StringPart(String name, String value, Charset charset)
    {
    	this.name = name;
        this.value = value;
        this.charset = charset;
    }
    
    
    /**
     * Uses the given charset, or the platform default when it is null; the header is encoded with
     * the default.
     */
    private byte[] encode(String text, Charset charset)
    {
    	return (charset == null) ? text.getBytes() : text.getBytes(charset);
    }


    private byte[] getHeaderBytes()
    {
		String headerStr =
            "Content-Disposition: form-data; name=\"" + this.name + "\"\r\n" +
            "Content-Type: text/plain; charset=" + this.charset.name().toLowerCase() +
            "\r\n\r\n";

        return encode(headerStr, null);
    }


    private byte[] getValueBytes()
    {
        return encode(this.value, this.charset);
    }


    /* (non-Javadoc)
     * @see app.http.Part#getLength()
     */
    @Override
    public long getLength()
    {
        // Counts the same bytes writeTo emits, so "héllo" in UTF-8 adds 6 value bytes, not 5.
        return getHeaderBytes().length + getValueBytes().length;
    }


    /* (non-Javadoc)
     * @see java.io.Closeable#close()
     */
    @Override
    public void close()
    {
        // No-op
    }


    /* (non-Javadoc)
     * @see app.http.Part#writeTo(java.io.OutputStream)
     */
    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        try
        {
            out.write(getHeaderBytes());
            out.write(getValueBytes());
        }
        finally
        {
            // Runs even when a write throws.
            out.flush();
        }
    }
}
