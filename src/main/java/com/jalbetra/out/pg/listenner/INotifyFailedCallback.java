/*
 * Single-method callback interface; enough() takes no arguments and returns nothing.
 */
package com.jalbetra.out.pg.listenner;

public interface INotifyFailedCallback {
	public void enough();
}
