// Stand-in for the LanreVan payment SDK (billing): the failure of a request to its server.
package com.lanrevan.core.exception;

public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
