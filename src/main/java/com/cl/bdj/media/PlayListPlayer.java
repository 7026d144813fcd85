package com.cl.bdj.media;

import com.cl.bdj.helper.VideoAttribute;

/**
 * A plain play list player (type 1): nothing plays video here, it only carries the attribute of
 * the video it would present.
 */
public class PlayListPlayer extends BasicPlayer {

	private VideoAttribute m_videoAttribute;

	public PlayListPlayer(VideoAttribute videoAttribute) {
		// Type 1 is what getActivePlayer(1) selects.
		super(1);
		m_videoAttribute = videoAttribute;
	}

	public VideoAttribute getVideoAttribute() {
		return m_videoAttribute;
	}
}
