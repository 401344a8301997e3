package app.http;

import java.util.List;

/**
 *  Notifies the caller when a background load operation
 *  by a {@link DataLoader} task completes.
 */
public interface LoaderListener
{
    /**
     *  Called after the load completes and the data has been
     *  successfully parsed.
     *  
     *  @param data The loaded and parsed data.
     */
	void onLoaded(List data);
    
    
    /**
     *  Called whenever an error is encountered when performing
     *  the load operation.
     *  
     *  @param errorType The type of error.
     */
	void onError(ErrorType errorType);
}
