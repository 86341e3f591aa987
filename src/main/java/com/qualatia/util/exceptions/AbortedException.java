package com.qualatia.util.exceptions;

/**
 * AbortedException is thrown with an optional reason string when an operation is aborted
 */
public class AbortedException extends Exception
{

    /**
     * Create an AbortedException exception
     */
    public AbortedException()
    {
        super();
    }

    /**
     * Create an AbortedException exception with an error message.
     * 
     * @param errorMessage The reason the exception was thrown
     */
    public AbortedException(String errorMessage)
    {
        super(errorMessage);
        
    }

}
