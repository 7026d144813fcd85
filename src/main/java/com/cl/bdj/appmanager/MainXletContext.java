package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJEventQueue;
import com.cl.bdj.ui.BDJHBackgroundDevice;
import com.cl.bdj.ui.BDJHGraphicsDevice;
import com.cl.bdj.ui.BDJHVideoDevice;

import java.util.Vector;

import org.havi.ui.HScreen;

/**
 * The context of one running xlet: its thread group and its event queue. The class also loads
 * the native player library and holds the handle of the native player context.
 */
public final class MainXletContext {

	/* contexts not yet disposed */
	private static Vector m_contexts = new Vector();

	/**
	 * Every native call shown here, in the media and register helpers, is made while holding this
	 * lock.
	 */
	private static final Object m_nativeLock = new Object();

	private static final long m_nativeContextID;

	static {
		// The library has to be loaded before pGetNativeContextID runs. Both happen once, when the
		// class is initialised, so the ID never changes afterwards.
		System.loadLibrary("bdjplane");
		m_nativeContextID = pGetNativeContextID();
	}

	/* call native method to get the player context */
	private static native long pGetNativeContextID();

	private ThreadGroup m_threadGroup;

	private BDJEventQueue m_eventQueue;

	private volatile boolean m_disposed = false;

	public MainXletContext(int appID) {
		m_threadGroup = new ThreadGroup("Xlet-" + appID);
		m_eventQueue = new BDJEventQueue(m_threadGroup);
		// Listed here so getCurrentContext can find it until dispose removes it.
		m_contexts.addElement(this);
	}

	/**
	 * The context whose thread group holds the calling thread, or null for a system thread.
	 */
	public static MainXletContext getCurrentContext() {
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		// Vector's own methods lock the same monitor, so no add or remove can happen during the
		// scan.
		synchronized (m_contexts) {
			for (int i = 0; i < m_contexts.size(); i++) {
				MainXletContext context = (MainXletContext) m_contexts.elementAt(i);
				// parentOf is also true for the group itself and any subgroup. The first matching
				// context wins.
				if (context.m_threadGroup.parentOf(group))
					return context;
			}
		}
		return null;
	}

	public static long getNativeContextID() {
		return m_nativeContextID;
	}

	public static Object getNativeLock() {
		return m_nativeLock;
	}

	public ThreadGroup getThreadGroup() {
		return m_threadGroup;
	}

	public BDJEventQueue getEventQueue() {
		return m_eventQueue;
	}

	public boolean isDisposed() {
		return m_disposed;
	}

	/**
	 * Stops the event queue and takes back every screen device that this xlet holds.
	 */
	public void dispose() {
		m_disposed = true;
		// Unlisted before the devices are taken back, so getCurrentContext no longer returns this
		// context during the release.
		m_contexts.removeElement(this);
		m_eventQueue.stop();

		HScreen screen = HScreen.getDefaultHScreen();
		((BDJHGraphicsDevice) screen.getDefaultHGraphicsDevice()).releaseDeviceForcely(this);
		((BDJHVideoDevice) screen.getDefaultHVideoDevice()).releaseDeviceForcely(this);
		((BDJHBackgroundDevice) screen.getDefaultHBackgroundDevice()).releaseDeviceForcely(this);
	}
}
