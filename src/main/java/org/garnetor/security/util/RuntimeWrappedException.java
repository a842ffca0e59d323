package org.garnetor.security.util;

/**
 * Unchecked exception that carries a checked one as its cause.
 */
public class RuntimeWrappedException extends RuntimeException
{
    public RuntimeWrappedException(Throwable cause)
    {
        super(cause);
    }
}
