package app.http;

/**
 *  Types of errors that may occur when performing remote operations,
 *  for use in {@link LoaderListener#onError(ErrorType)} callbacks.
 */
public enum ErrorType
{
    /**
     *  The response data could not be found at the requested
     *  location.
     */
    NotFound,
    
    /**
     *  The operation failed due to a backend server error.
     */
    ServerError,
    
    /**
     *  The operation failed because the user was not authorized.
     */
    Unauthorized,
    
    /**
     *  The operation failed for an unknown reason.
     */
    Unknown;
    
    
    /**
     *  Translates a HTTP status code into the corresponding
     *  error type.
     *  
     *  @param statusCode The HTTP status code.
     *  @return The error type corresponding to the status code.
     *  If the status code is not one of the error codes supported
     *  by this enum, the {@link #Unknown} enum value is returned
     */
    public static ErrorType fromStatusCode(int statusCode)
    {
        switch (statusCode)
        {
            case 401:
                return Unauthorized;

            case 404:
                return NotFound;

            default:
                if ((statusCode >= 500) && (statusCode < 600))
                {
                    return ServerError;
                }

                return Unknown;
        }
    }
}
