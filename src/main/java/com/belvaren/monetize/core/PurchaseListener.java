/*
 * Receives each purchase event as a PurchaseResponse carrying its event code.
 */
package com.belvaren.monetize.core;

public interface PurchaseListener {

    void onPurchaseEventReceive(PurchaseResponse response);
}
