package app.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  A HTTP multi-part message body
 */
public class MultipartBody implements Iterable<Part>
{
    private final List parts = new ArrayList();
    
    
    public MultipartBody()
    {}
    
    
    public MultipartBody(MultipartBody other)
    {
        parts.addAll(other.parts);
    }
    
    
    /**
     *	Adds a part to the body
     *	
     *	@param part Part
     */
    public void addPart(Part part)
    {
        this.parts.add(part);
    }


    /**
     *	Returns the total length of the body in bytes
     *	
     *	@return Body length
     */
    public long getTotalLength()
    {
        long total = 0;
        
		Iterator i = parts.iterator();
        while (i.hasNext())
        {
            Part part = (Part) i.next();
            total += part.getLength();
        }
        
        return total;
    }


    /* (non-Javadoc)
     * @see java.lang.Iterable#iterator()
     */
    @Override
    public Iterator<Part> iterator()
    {
        return parts.iterator();
    }


    /**
     *	Returns the number of parts in this message body
     *	
     *	@return Number of parts
     */
    public int size()
    {
        return parts.size();
    }
}
