package app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import logging.Logger2;

/**
 *	Up-front, stream-based {@link Part} implementation
 */
public class FilePart implements Part
{
    private ByteArrayOutputStream buffer;
    private long byteCount;

    private final String contentType;
    private final String fileName;
    private final String name;
    private IOException readError;
    
    
    /**
     *	Constructor
     *	
     *	@param name Part name
     *	@param in The binary data to serve
     *	@param fileName Name of the file to report to the server
     *	@param contentType MIME content type
     */
    public FilePart(String name, InputStream in, String fileName, String contentType)
    {
        this.name = name;
        this.fileName = fileName;
        this.contentType = contentType;
        
        try
        {
            readStream(in);
        }
        catch (IOException e)
        {
            Logger2.error("Could not copy data from input stream", e);
            readError = e;
        }
    }
    
    
    /**
     *	Returns the HTTP header bytes for this file part
     *	
     *	@return The header content
     */
    private byte[] getHeaderBytes()
    {
        StringBuilder sbHeader = new StringBuilder()
            .append("Content-Disposition: form-data; name=\"").append(name)
            .append("\"; filename=\"").append(fileName)
            .append("\"\r\nContent-Type: ").append(contentType).append("\r\n\r\n");
        
        return sbHeader.toString().getBytes();
    }
    
    
    /**
     *	Buffers the contents of <code>in</code> in memory, closing it and
     *	preparing the object for transmission.
     *	
     *	@param in The binary data source
     *	 
     *	@throws IOException
     */
    private void readStream(InputStream in) throws IOException
    {
        try
        {
            byte[] buf = new byte[1024];
            int nread;
            
            while ((nread = in.read(buf, 0, 1024)) != -1)
            {
                appendBytes(buf, nread);
            }
            
            if (buffer != null)
            	buffer.flush();
        }
        catch (IOException e)
        {
            Logger2.error("Error reading binary data", e);
            throw e;
        }
        finally
        {
            if (in != null)
            	in.close();
        }
    }
    
    
    /**
     *	Appends data to the internal buffer
     *	
     *	@param buf Byte buffer
     *	@param len Number of bytes to read from <code>buf</code>
     */
    private void appendBytes(byte[] buf, int len)
    {
        if (buffer == null)
        	buffer = new ByteArrayOutputStream();
        
        buffer.write(buf, 0, len);
        this.byteCount += len;
    }


    /* (non-Javadoc)
     * @see app.http.Part#getLength()
     */
    @Override
    public long getLength()
    {
        return getHeaderBytes().length + byteCount;
    }


    /* (non-Javadoc)
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException
    {
        if (this.buffer != null)
        {
            buffer.close();
            buffer = null;
        }
    }


    /* (non-Javadoc)
     * @see app.http.Part#writeTo(java.io.OutputStream)
     */
    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        try
        {
            if (readError != null)
            	throw new IOException("Could not copy data from input stream", readError);
            out.write(getHeaderBytes());
            if (buffer != null)
            	buffer.writeTo(out);
        }
        finally
        {
            close();
            out.flush();
        }
    }
}
