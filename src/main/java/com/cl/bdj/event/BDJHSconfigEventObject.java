package com.cl.bdj.event;

/**
 * An event posted to an xlet's event queue: callEvent() runs on the queue's thread, then
 * release().
 */
public abstract class BDJHSconfigEventObject {

	public abstract void callEvent();

	/**
	 * Called only after callEvent returns normally.
	 */
	public abstract void release();
}
