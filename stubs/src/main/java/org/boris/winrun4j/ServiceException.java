/*
 * Stand-in for winrun4j's ServiceException (winrun4j is not served): the exception that a
 * Windows service's serviceMain may throw to its host.
 */
package org.boris.winrun4j;

public class ServiceException extends Exception {

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
