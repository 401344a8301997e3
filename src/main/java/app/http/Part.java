package app.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 *	Interface for a portion of a {@link MultipartBody}
 */
public interface Part extends Closeable
{
    /**
     *	Returns the length of this part, in bytes
     *	
     *	@return Length of this part
     */
    long getLength();


    /**
     *	Writes the complete part data to an output stream
     *	
     *	@param out Output stream
     *	@throws IOException
     */
	void writeTo(OutputStream out) throws IOException;

}
