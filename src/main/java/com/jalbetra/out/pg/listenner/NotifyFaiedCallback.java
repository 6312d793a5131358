/*
 * Implements INotifyFailedCallback with an enough() that does nothing.
 */
package com.jalbetra.out.pg.listenner;

public class NotifyFaiedCallback implements INotifyFailedCallback {
    @Override
    public void enough() {

    }
}
