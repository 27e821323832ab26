/*
 * Immutable holder of one purchase event's SystemEventType code, passed to PurchaseListener.
 */
package com.belvaren.monetize.core;

public class PurchaseResponse {

    private final SystemEventType code;

    public PurchaseResponse(SystemEventType code) {
        this.code = code;
    }

    public SystemEventType getCode() {
        return code;
    }
}
