/*
 * Drives the player-side configuration jobs and reads the outcome back through
 * BDJPlaneControlHelper on planes 1, 2 and 4. These tests pair those planes with graphics, video
 * and background. Before each test, a title start at full HD 2D resets every plane, and a listener
 * then records which devices report a change, in order. HScreen hands out the same device objects
 * every time, so the listener is removed after each test. Flags or players a test turns on are put
 * back in finally blocks so that later tests start from 2D with nothing playing.
 */
package com.cl.bdj.ui.helper;

import static org.junit.jupiter.api.Assertions.*;

import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.ScreenConfiguration;
import com.cl.bdj.helper.VideoAttribute;
import com.cl.bdj.media.PlayListPlayer;
import com.cl.bdj.ui.BDJHBackgroundConfiguration;
import com.cl.bdj.ui.BDJHGraphicsConfiguration;
import com.cl.bdj.ui.BDJHVideoConfiguration;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.blurayx.s3d.ui.HGraphicsConfigTemplateS3D;
import org.blurayx.s3d.ui.HVideoConfigTemplateS3D;
import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HScreenDevice;
import org.havi.ui.event.HScreenConfigurationListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The player's jobs: title start, output change, and the checks on a new combination. */
class HDeviceConfigurationHelperTest {

	private static final HScreen SCREEN = HScreen.getDefaultHScreen();

	private final List<Object> m_events = new ArrayList<>();
	/**
	 * Records only each event's source device, so assertions compare which devices reported and in
	 * what order.
	 */
	private final HScreenConfigurationListener m_listener = e -> m_events.add(e.getSource());

	@BeforeEach
	void titleStart() {
		// Width, height and frame aspect ratio, given the same for all three devices.
		int[] fullHD = {1920, 1080, 16, 9};
		AppsDatabaseHelper.setInitHAViResolutions(1, fullHD, fullHD, fullHD);
		// This title start runs before the listener is added, so it records no events, and every
		// test starts from full HD 2D whatever the last one changed.
		HDeviceConfigurationHelper.setInitHDeviceConfiguration(1, 0, false);
		for (HScreenDevice device : devices())
			device.addScreenConfigurationListener(m_listener, null);
	}

	@AfterEach
	void removeListener() {
		// Without this removal, listeners from earlier tests would stay on the shared devices and
		// keep recording.
		for (HScreenDevice device : devices())
			device.removeScreenConfigurationListener(m_listener);
	}

	private static HScreenDevice[] devices() {
		return new HScreenDevice[] {SCREEN.getDefaultHGraphicsDevice(), SCREEN.getDefaultHVideoDevice(),
				SCREEN.getDefaultHBackgroundDevice()};
	}

	private static void assertPlane(int plane, int w, int h, int aw, int ah, S3DProperty s3d) {
		ScreenConfiguration sc = BDJPlaneControlHelper.getScreenConfiguration(plane);
		assertEquals(new Dimension(w, h), sc.getPixelResolution(), "plane " + plane);
		assertEquals(new Dimension(aw, ah), sc.getPixelAspectRatio(), "plane " + plane);
		assertSame(s3d, sc.getS3DProperty(), "plane " + plane);
	}

	/**
	 * Requires the given resolution in 2D. Preference 16 carries keep-resolution: priority 1 gives
	 * a configuration that keeps resolution, and 3 leaves it unset.
	 */
	private static BDJHVideoConfiguration video(int w, int h, int keepPriority) {
		HVideoConfigTemplateS3D t = new HVideoConfigTemplateS3D();
		t.setPreference(8, new Dimension(w, h), 1);
		t.setPreference(17, S3DProperty.TWOD_OUTPUT, 1);
		t.setPreference(16, keepPriority);
		return (BDJHVideoConfiguration) SCREEN.getDefaultHVideoDevice().getBestConfiguration(t);
	}

	private static BDJHGraphicsConfiguration graphics(int w, int h, S3DProperty s3d) {
		HGraphicsConfigTemplateS3D t = new HGraphicsConfigTemplateS3D();
		t.setPreference(8, new Dimension(w, h), 1);
		t.setPreference(17, s3d, 1);
		return (BDJHGraphicsConfiguration) SCREEN.getDefaultHGraphicsDevice().getBestConfiguration(t);
	}

	@Test
	void titleStartConfiguresEveryPlaneAndTellsTheListeners() {
		// The offset is set to 5 first to show that a title start with false as the last argument
		// clears it.
		BDJPlaneControlHelper.setGraphicsOffsetValue(5);
		HDeviceConfigurationHelper.setInitHDeviceConfiguration(1, 0, false);
		for (int plane : new int[] {1, 2, 4})
			assertPlane(plane, 1920, 1080, 1, 1, S3DProperty.TWOD_OUTPUT);
		assertEquals(0, BDJPlaneControlHelper.getGraphicsOffsetValue());
		assertFalse(BDJPlaneControlHelper.is3DOutputMode());
		// A title start reports to each device in graphics, video, background order even though
		// nothing changed, unlike an output change with the same values.
		assertEquals(List.of(devices()), m_events);
		assertEquals(new Dimension(16, 9), SCREEN.getDefaultHVideoDevice().getScreenAspectRatio());

		BDJPlaneControlHelper.setGraphicsOffsetValue(5);
		// With true as the last argument, the title start keeps the offset.
		HDeviceConfigurationHelper.setInitHDeviceConfiguration(1, 0, true);
		assertEquals(5, BDJPlaneControlHelper.getGraphicsOffsetValue(), "kept when fbsupport");
	}

	@Test
	void titleStartIn3DSetsTheOutputMode() {
		// A second argument of 1 turns 3D output on. Graphics and background then get ONE_PLANE,
		// and video gets TWO_PLANES.
		HDeviceConfigurationHelper.setInitHDeviceConfiguration(1, 1, false);
		assertTrue(BDJPlaneControlHelper.is3DOutputMode());
		assertPlane(1, 1920, 1080, 1, 1, S3DProperty.ONE_PLANE);
		assertPlane(2, 1920, 1080, 1, 1, S3DProperty.TWO_PLANES);
		assertPlane(4, 1920, 1080, 1, 1, S3DProperty.ONE_PLANE);
	}

	@Test
	void outputChangeReconfiguresThePlanes() {
		// Arguments are width, height and frame aspect ratio. 1280x720 at 16:9 gives square
		// pixels, while 720x480 at 4:3 below gives 8:9 pixels.
		HDeviceConfigurationHelper.handleHDeviceConfigChange(1280, 720, 16, 9, 0);
		for (int plane : new int[] {1, 2, 4})
			assertPlane(plane, 1280, 720, 1, 1, S3DProperty.TWOD_OUTPUT);
		assertEquals(new Dimension(1280, 720), SCREEN.getDefaultHGraphicsDevice().getCurrentConfiguration().getPixelResolution());

		HDeviceConfigurationHelper.handleHDeviceConfigChange(720, 480, 4, 3, 0);
		for (int plane : new int[] {1, 2, 4})
			assertPlane(plane, 720, 480, 8, 9, S3DProperty.TWOD_OUTPUT);
		// The background device's screen aspect ratio follows the new 4:3 output.
		assertEquals(new Dimension(4, 3), SCREEN.getDefaultHBackgroundDevice().getScreenAspectRatio());
	}

	@Test
	void outputChangeLeavesUnchangedPlanesAlone() {
		m_events.clear();
		// The same output as the current one produces no events at all.
		HDeviceConfigurationHelper.handleHDeviceConfigChange(1920, 1080, 16, 9, 0);
		assertTrue(m_events.isEmpty());

		// only graphics differs: the records of video and background are not sent again
		HDeviceConfigurationHelper.setAllHDeviceConfigurations(graphics(1280, 720, S3DProperty.TWOD_OUTPUT), null, null);
		assertEquals(List.of(SCREEN.getDefaultHGraphicsDevice()), m_events, "null planes are left alone");
		// Plane 2 is overwritten with a 1x1 marker. The video configuration still matches full HD,
		// so the next output change does not send plane 2 again and the marker survives, while
		// plane 1 returns to 1920x1080.
		ScreenConfiguration marker = BDJPlaneControlHelper.getScreenConfiguration(2);
		marker.setPixelResolution(new Dimension(1, 1));
		BDJPlaneControlHelper.setScreenConfiguration(marker, 2, false);
		HDeviceConfigurationHelper.handleHDeviceConfigChange(1920, 1080, 16, 9, 0);
		assertPlane(1, 1920, 1080, 1, 1, S3DProperty.TWOD_OUTPUT);
		assertEquals(new Dimension(1, 1), BDJPlaneControlHelper.getScreenConfiguration(2).getPixelResolution());
	}

	@Test
	void keepResolutionMakesGraphicsFollowTheVideo() {
		// Only video changes, to a full HD setting that keeps resolution.
		HDeviceConfigurationHelper.setAllHDeviceConfigurations(null, video(1920, 1080, 1), null);
		assertTrue(HDeviceConfigurationHelper.isCurrentKeepResolution());

		// graphics already matches the video: nothing changes
		HDeviceConfigurationHelper.handleHDeviceConfigChange(1280, 720, 16, 9, 0);
		assertPlane(1, 1920, 1080, 1, 1, S3DProperty.TWOD_OUTPUT);

		HDeviceConfigurationHelper.setAllHDeviceConfigurations(graphics(1280, 720, S3DProperty.TWOD_OUTPUT), null, null);
		// With keep-resolution on, the output change pulls graphics from 1280x720 back to the
		// video's 1920x1080 instead of following the 1280x720 output, and video stays full HD.
		HDeviceConfigurationHelper.handleHDeviceConfigChange(1280, 720, 16, 9, 0);
		assertPlane(1, 1920, 1080, 1, 1, S3DProperty.TWOD_OUTPUT);
		assertPlane(2, 1920, 1080, 1, 1, S3DProperty.TWOD_OUTPUT);
		assertTrue(HDeviceConfigurationHelper.isCurrentKeepResolution());

		// QHD graphics is kept
		HDeviceConfigurationHelper.setAllHDeviceConfigurations(graphics(960, 540, S3DProperty.TWOD_OUTPUT), null, null);
		// 960x540 graphics is left as it is rather than being raised to the video's resolution.
		HDeviceConfigurationHelper.handleHDeviceConfigChange(1280, 720, 16, 9, 0);
		assertPlane(1, 960, 540, 1, 1, S3DProperty.TWOD_OUTPUT);
	}

	@Test
	void aspectRatioTable() {
		// 720x480 at 16:9 gives 32:27 pixels and 720x576 at 4:3 gives 16:15, while 800x600 is not
		// in the table and falls back to 1:1.
		assertEquals(new Dimension(32, 27), HDeviceConfigurationHelper.getPixelAspectRatio(720, 480, 16, 9));
		assertEquals(new Dimension(16, 15), HDeviceConfigurationHelper.getPixelAspectRatio(720, 576, 4, 3));
		assertEquals(new Dimension(1, 1), HDeviceConfigurationHelper.getPixelAspectRatio(800, 600, 4, 3));
		// The reverse lookup: 720x480 with 8:9 pixels is a 4:3 frame, and 800x600 with 1:1 falls
		// back to 16:9.
		assertEquals(new Dimension(4, 3), HDeviceConfigurationHelper.getFrameAspectRatio(720, 480, 8, 9));
		assertEquals(new Dimension(16, 9), HDeviceConfigurationHelper.getFrameAspectRatio(800, 600, 1, 1));
		// A null resolution gives null instead of a default.
		assertNull(HDeviceConfigurationHelper.getPixelAspectRatio(null, new Dimension(16, 9)));
	}

	@Test
	void combinationIsCompletedAndApplied() {
		// Given only graphics, the combination keeps that very object at index 0 and fills video
		// at 1 and background at 2 with matching 1280x720 configurations.
		BDJHGraphicsConfiguration hd = graphics(1280, 720, S3DProperty.TWOD_OUTPUT);
		HScreenConfiguration[] all = HDeviceConfigurationHelper.getHSConfigsCombination(hd, null, null);
		assertSame(hd, all[0]);
		assertEquals(new Dimension(1280, 720), all[1].getPixelResolution());
		assertEquals(new Dimension(1280, 720), all[2].getPixelResolution());

		m_events.clear();
		// Applying all three sends one event per device in order, and video's current
		// configuration becomes the exact object from the combination.
		assertTrue(HDeviceConfigurationHelper.setAllHDeviceConfigurations((BDJHGraphicsConfiguration) all[0],
				(BDJHVideoConfiguration) all[1], (BDJHBackgroundConfiguration) all[2]));
		assertPlane(4, 1280, 720, 1, 1, S3DProperty.TWOD_OUTPUT);
		assertEquals(List.of(devices()), m_events);
		assertSame(all[1], SCREEN.getDefaultHVideoDevice().getCurrentConfiguration());
	}

	@Test
	void combinationsThatDisagreeGiveNull() {
		BDJHGraphicsConfiguration hd = graphics(1280, 720, S3DProperty.TWOD_OUTPUT);
		// 1280x720 graphics against full HD video cannot be combined.
		assertNull(HDeviceConfigurationHelper.getHSConfigsCombination(hd, video(1920, 1080, 3), null));
		assertNull(HDeviceConfigurationHelper.getHSConfigsCombination(graphics(1920, 1080, S3DProperty.ONE_PLANE),
				video(1920, 1080, 3), null), "2D and 3D mixed");
		assertNull(HDeviceConfigurationHelper.getHSConfigsCombination(graphics(720, 480, S3DProperty.ONE_PLANE), null, null),
				"3D only at 1920x1080 or 1280x720");
		// At least one configuration must be given.
		assertNull(HDeviceConfigurationHelper.getHSConfigsCombination(null, null, null));

		// QHD graphics takes full HD video and background
		HScreenConfiguration[] qhd = HDeviceConfigurationHelper.getHSConfigsCombination(
				graphics(960, 540, S3DProperty.TWOD_OUTPUT), null, null);
		assertEquals(new Dimension(1920, 1080), qhd[1].getPixelResolution());
	}

	@Test
	void s3dSettingNeedsADisplayAndNoStartedPlayer() {
		BDJHGraphicsConfiguration threeD = graphics(1920, 1080, S3DProperty.ONE_PLANE);
		BDJHGraphicsConfiguration twoD = graphics(1920, 1080, S3DProperty.TWOD_OUTPUT);
		// With 3D output off, a 3D request is refused while a 2D one passes; null is refused.
		assertFalse(HDeviceConfigurationHelper.checkS3DSettingAllow(threeD), "the display reports no 3D");
		assertTrue(HDeviceConfigurationHelper.checkS3DSettingAllow(twoD));
		assertFalse(HDeviceConfigurationHelper.checkS3DSettingAllow(null));

		// A player started with null presentation data, together with 3D output turned on, changes
		// the rules. Leaving 3D is now refused, staying in 3D at 1920x1080 passes, and 3D at
		// 1280x720 is refused.
		PlayListPlayer player = new PlayListPlayer(null);
		player.start();
		BDJPlaneControlHelper.set3DOutputMode(true);
		try {
			assertFalse(HDeviceConfigurationHelper.checkS3DSettingAllow(twoD), "leaving 3D while playing");
			assertTrue(HDeviceConfigurationHelper.checkS3DSettingAllow(threeD));
			assertFalse(HDeviceConfigurationHelper.checkS3DSettingAllow(graphics(1280, 720, S3DProperty.ONE_PLANE)));
		} finally {
			// Stopping the player and clearing 3D output keeps later tests in 2D with nothing
			// playing.
			player.stop();
			BDJPlaneControlHelper.set3DOutputMode(false);
		}
	}

	@Test
	void configSettingIsJudgedAgainstThePresentedVideo() throws Exception {
		HScreenConfiguration[] current = HDeviceConfigurationHelper.getHSConfigsCombination(
				graphics(1920, 1080, S3DProperty.TWOD_OUTPUT), null, null);
		// 720x480 with 8:9 pixels, both required, is the 4:3 standard definition set.
		HGraphicsConfigTemplateS3D fourThree = new HGraphicsConfigTemplateS3D();
		fourThree.setPreference(8, new Dimension(720, 480), 1);
		fourThree.setPreference(7, new Dimension(8, 9), 1);
		HScreenConfiguration[] sd = HDeviceConfigurationHelper.getHSConfigsCombination((BDJHGraphicsConfiguration)
				SCREEN.getDefaultHGraphicsDevice().getBestConfiguration(fourThree), null, null);
		// The video filled in by the combination takes over the 8:9 pixel shape.
		assertEquals(new Dimension(8, 9), sd[1].getPixelAspectRatio());
		assertTrue(HDeviceConfigurationHelper.checkConfigSettingAllowed((BDJHGraphicsConfiguration) sd[0],
				(BDJHVideoConfiguration) sd[1], (BDJHBackgroundConfiguration) sd[2]), "no video presented");
		assertFalse(HDeviceConfigurationHelper.checkConfigSettingAllowed(null, null, null));

		// While 1920x1080 16:9 video is presented, the 4:3 set is refused by throwing
		// HConfigurationException instead of returning false, and the full HD set still passes.
		PlayListPlayer player = new PlayListPlayer(new VideoAttribute(new Dimension(1920, 1080), new Dimension(16, 9)));
		player.start();
		try {
			assertThrows(HConfigurationException.class, () -> HDeviceConfigurationHelper.checkConfigSettingAllowed(
					(BDJHGraphicsConfiguration) sd[0], (BDJHVideoConfiguration) sd[1], (BDJHBackgroundConfiguration) sd[2]));
			assertTrue(HDeviceConfigurationHelper.checkConfigSettingAllowed((BDJHGraphicsConfiguration) current[0],
					(BDJHVideoConfiguration) current[1], (BDJHBackgroundConfiguration) current[2]));
			// at 720x480 16:9 already, the same width: 4:3 is still refused
			HDeviceConfigurationHelper.handleHDeviceConfigChange(720, 480, 16, 9, 0);
			assertThrows(HConfigurationException.class, () -> HDeviceConfigurationHelper.checkConfigSettingAllowed(
					(BDJHGraphicsConfiguration) sd[0], (BDJHVideoConfiguration) sd[1], (BDJHBackgroundConfiguration) sd[2]));
		} finally {
			// Stops the player so that later tests see no presented video.
			player.stop();
		}
	}
}
