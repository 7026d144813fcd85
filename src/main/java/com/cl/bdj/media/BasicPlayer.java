package com.cl.bdj.media;

/**
 * A plain player: nothing plays video here. Between start() and stop() it counts as started and
 * presenting, and PlayerManager lists it as an active player of its type.
 */
public class BasicPlayer {

	private int m_type;

	private boolean m_started = false;

	protected BasicPlayer(int type) {
		m_type = type;
	}

	public int getType() {
		return m_type;
	}

	public synchronized void start() {
		m_started = true;
		// Starting twice is harmless, because PlayerManager lists each player once. This player's
		// lock is taken before the manager's.
		PlayerManager.getInstance().addActivePlayer(this);
	}

	public synchronized void stop() {
		m_started = false;
		PlayerManager.getInstance().removeActivePlayer(this);
	}

	public synchronized boolean checkPlayerStart() {
		return m_started;
	}

	public synchronized boolean isMediaPresented() {
		return m_started;
	}
}
