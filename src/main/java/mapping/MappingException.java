/*
 * Unchecked exception built with both a message and an underlying cause.
 */
package mapping;

public class MappingException extends RuntimeException
{
    public MappingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
