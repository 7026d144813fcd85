package com.cl.bdj.media;

import java.util.Vector;

/**
 * Keeps the started players, in the order they started.
 */
public final class PlayerManager {

	private static PlayerManager m_instance = new PlayerManager();

	private Vector m_activePlayers = new Vector();

	public static PlayerManager getInstance() {
		return m_instance;
	}

	synchronized void addActivePlayer(BasicPlayer player) {
		// A player is listed once however often it starts, so one stop removes it.
		if (!m_activePlayers.contains(player))
			m_activePlayers.addElement(player);
	}

	synchronized void removeActivePlayer(BasicPlayer player) {
		m_activePlayers.removeElement(player);
	}

	/* the active players of that type, an empty array when none */
	public synchronized BasicPlayer[] getActivePlayer(int type) {
		Vector players = new Vector();
		for (int i = 0; i < m_activePlayers.size(); i++) {
			BasicPlayer player = (BasicPlayer) m_activePlayers.elementAt(i);
			if (player.getType() == type)
				players.addElement(player);
		}
		// This is a new array, so callers may iterate it while players start and stop.
		BasicPlayer[] result = new BasicPlayer[players.size()];
		players.copyInto(result);
		return result;
	}

	private PlayerManager() {
	}
}
