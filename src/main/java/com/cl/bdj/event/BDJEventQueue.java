package com.cl.bdj.event;

import java.util.LinkedList;

/**
 * Runs the posted events one after another on a thread of the given thread group.
 */
public final class BDJEventQueue implements Runnable {

	private LinkedList m_events = new LinkedList();

	private boolean m_stopped = false;

	public BDJEventQueue(ThreadGroup group) {
		// The thread runs in the xlet's group, so getCurrentContext on it finds this xlet. As a
		// daemon it does not keep the VM alive.
		Thread thread = new Thread(group, this, group.getName() + "-EventQueue");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void postEvent(BDJHSconfigEventObject event) {
		m_events.addLast(event);
		notify();
	}

	/* events still queued are dropped */
	public synchronized void stop() {
		m_stopped = true;
		notify();
	}

	public void run() {
		while (true) {
			BDJHSconfigEventObject event;
			synchronized (this) {
				while (!m_stopped && m_events.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// A stop takes effect even with events still queued.
				if (m_stopped)
					return;
				event = (BDJHSconfigEventObject) m_events.removeFirst();
			}
			// Runs outside the lock, so postEvent is not blocked. An exception here ends the
			// thread and skips release.
			event.callEvent();
			event.release();
		}
	}
}
