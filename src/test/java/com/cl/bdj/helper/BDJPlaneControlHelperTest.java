/*
 * Checks BDJPlaneControlHelper's set and get pairs by writing a value to a plane number and
 * reading it back, and checks ScreenConfiguration's 16-float record codec. The helper's methods
 * are static, so plane state lives on between tests. Tests therefore put shared flags back: offset
 * 0, 3D output off, and plane 3 reset to TWOD_OUTPUT. Null inputs are expected to give false
 * rather than an exception, and unknown codes decode to fixed defaults.
 */
package com.cl.bdj.helper;

import static org.junit.jupiter.api.Assertions.*;

import com.cl.bdj.appmanager.MainXletContext;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.reflect.Method;

import javax.tv.media.AWTVideoSize;

import org.blurayx.s3d.ui.S3DProperty;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;
import org.havi.ui.HScreenRectangle;
import org.junit.jupiter.api.Test;

/** The plane control bridge through the native plane layer stand-in. */
class BDJPlaneControlHelperTest {

	/**
	 * Builds a full record with square pixels, a full-screen area and the given resolution, S3D
	 * mode and plane type. It sets no frame aspect ratio, which is why the round trip expects null
	 * for it.
	 */
	private static ScreenConfiguration config(int w, int h, S3DProperty s3d, int plane) {
		ScreenConfiguration sc = new ScreenConfiguration();
		sc.setPixelResolution(new Dimension(w, h));
		sc.setPixelAspectRatio(new Dimension(1, 1));
		sc.setScreenArea(new HScreenRectangle(0, 0, 1, 1));
		sc.setS3DProperty(s3d);
		sc.setPlaneType(plane);
		return sc;
	}

	@Test
	void videoTransformationRoundTripAndReset() {
		// The clip starts at 10,20 and is 960x540, both factors are 0.5, and the position is the
		// screen centre; each part must come back equal.
		VideoTransformation vt = new VideoTransformation(new Rectangle(10, 20, 960, 540), 0.5f, 0.5f,
				new HScreenPoint(0.5f, 0.5f));
		assertTrue(BDJPlaneControlHelper.setVideoTransformation(vt, 2));
		VideoTransformation back = BDJPlaneControlHelper.getVideoTransformation(2);
		assertEquals(new Rectangle(10, 20, 960, 540), back.getClipRegion());
		assertArrayEquals(new float[] {0.5f, 0.5f}, back.getScalingFactors());
		assertEquals(0.5f, back.getVideoPosition().x);
		assertEquals(0.5f, back.getVideoPosition().y);
		assertTrue(BDJPlaneControlHelper.isVideoTransformation(2));
		// Factors of 0.5 count as plane scaling; the next test shows that factors of 1 do not,
		// although they still count as a transformation.
		assertTrue(BDJPlaneControlHelper.isPlaneScaling(2));

		assertTrue(BDJPlaneControlHelper.resetVideoTransformation(2));
		assertFalse(BDJPlaneControlHelper.isVideoTransformation(2));
		assertFalse(BDJPlaneControlHelper.isPlaneScaling(2));
		// a reset plane answers null, decoded as no clip, unit scale and no position
		back = BDJPlaneControlHelper.getVideoTransformation(2);
		assertNull(back.getClipRegion());
		assertArrayEquals(new float[] {1f, 1f}, back.getScalingFactors());
		assertNull(back.getVideoPosition());
	}

	@Test
	void transformationWithoutClipOrPositionKeepsThemAbsent() {
		// A null clip and a null position come back as null rather than as empty values.
		BDJPlaneControlHelper.setVideoTransformation(new VideoTransformation(null, 1f, 1f, null), 3);
		VideoTransformation back = BDJPlaneControlHelper.getVideoTransformation(3);
		assertNull(back.getClipRegion());
		assertNull(back.getVideoPosition());
		assertTrue(BDJPlaneControlHelper.isVideoTransformation(3));
		assertFalse(BDJPlaneControlHelper.isPlaneScaling(3));
		// A null transformation is refused with false instead of being passed on.
		assertFalse(BDJPlaneControlHelper.setVideoTransformation(null, 3));
	}

	@Test
	void screenConfigurationRoundTrip() {
		// Plane 1 gets a 1280x720 one-plane record, and every field set by config must read back
		// equal.
		assertTrue(BDJPlaneControlHelper.setScreenConfiguration(config(1280, 720, S3DProperty.ONE_PLANE, 1), 1, false));
		ScreenConfiguration back = BDJPlaneControlHelper.getScreenConfiguration(1);
		assertEquals(new Dimension(1280, 720), back.getPixelResolution());
		assertEquals(new Dimension(1, 1), back.getPixelAspectRatio());
		assertEquals(new HScreenRectangle(0, 0, 1, 1), back.getScreenArea());
		assertSame(S3DProperty.ONE_PLANE, back.getS3DProperty());
		assertEquals(1, back.getPlaneType());
		assertNull(back.getFrameAspectRatio());

		assertNull(BDJPlaneControlHelper.getScreenConfiguration(3), "a plane never set");
		// A null record is refused with false.
		assertFalse(BDJPlaneControlHelper.setScreenConfiguration(null, 1, false));
	}

	@Test
	void setAllStoresEachRecordByItsPlaneType() {
		// The null slot in the middle is skipped. The other records are stored by their own plane
		// types, 4 and 2, not by array index, and the count 3 includes the null slot.
		ScreenConfiguration[] all = {config(720, 480, S3DProperty.TWOD_OUTPUT, 4), null,
				config(960, 540, S3DProperty.TWO_PLANES, 2)};
		assertTrue(BDJPlaneControlHelper.setAllScreenConfiguration(all, 3));
		assertEquals(new Dimension(720, 480), BDJPlaneControlHelper.getScreenConfiguration(4).getPixelResolution());
		assertSame(S3DProperty.TWO_PLANES, BDJPlaneControlHelper.getScreenConfiguration(2).getS3DProperty());
		// A null array with a count of 0 still reports success.
		assertTrue(BDJPlaneControlHelper.setAllScreenConfiguration(null, 0));
	}

	@Test
	void awtVideoSizeRoundTrip() {
		// The source is the whole 1920x1080 frame and the destination is the top-right quarter, at
		// 960,0 with size 960x540.
		AWTVideoSize size = new AWTVideoSize(new Rectangle(0, 0, 1920, 1080), new Rectangle(960, 0, 960, 540));
		assertTrue(BDJPlaneControlHelper.setAWTVideoSize(size, 2));
		AWTVideoSize back = BDJPlaneControlHelper.getAWTVideoSize(2);
		assertEquals(size.getSource(), back.getSource());
		assertEquals(size.getDestination(), back.getDestination());
		assertFalse(BDJPlaneControlHelper.setAWTVideoSize(null, 2));
		// an unknown plane answers null, decoded as empty rectangles
		assertEquals(new Rectangle(0, 0, 0, 0), BDJPlaneControlHelper.getAWTVideoSize(9).getSource());
	}

	@Test
	void planeStateRoundTrips() {
		// Setting plane 3 twice shows that the last value wins.
		assertTrue(BDJPlaneControlHelper.setS3DProperty(3, S3DProperty.ONE_PLANE));
		assertSame(S3DProperty.ONE_PLANE, BDJPlaneControlHelper.getS3DProperty(3));
		assertTrue(BDJPlaneControlHelper.setS3DProperty(3, S3DProperty.TWOD_OUTPUT));
		assertSame(S3DProperty.TWOD_OUTPUT, BDJPlaneControlHelper.getS3DProperty(3));

		// The negative offset keeps its sign. It is set back to 0 afterwards so that later tests
		// start without an offset.
		assertTrue(BDJPlaneControlHelper.setGraphicsOffsetValue(-7));
		assertEquals(-7, BDJPlaneControlHelper.getGraphicsOffsetValue());
		BDJPlaneControlHelper.setGraphicsOffsetValue(0);

		assertTrue(BDJPlaneControlHelper.activatePlane(1));
		assertTrue(BDJPlaneControlHelper.inactivatePlane(1));
		// Plane 1 is accepted by both calls, while 7 and 0 are refused with false.
		assertFalse(BDJPlaneControlHelper.activatePlane(7));
		assertFalse(BDJPlaneControlHelper.inactivatePlane(0));

		// Each flag is cleared again so that keep-resolution and 3D output do not carry into later
		// tests.
		BDJPlaneControlHelper.setScreenKeepResolution(true);
		assertTrue(BDJPlaneControlHelper.getScreenKeepResolution());
		BDJPlaneControlHelper.setScreenKeepResolution(false);
		assertFalse(BDJPlaneControlHelper.getScreenKeepResolution());

		assertTrue(BDJPlaneControlHelper.set3DOutputMode(true));
		assertTrue(BDJPlaneControlHelper.is3DOutputMode());
		BDJPlaneControlHelper.set3DOutputMode(false);
		assertFalse(BDJPlaneControlHelper.is3DOutputMode());
		assertTrue(BDJPlaneControlHelper.setVideoProperty(S3DProperty.TWO_PLANES));
	}

	@Test
	void unknownNativeS3DCodeDecodesAsTwoPlanes() throws Exception {
		// Reflection reaches the private static pSetS3DProperty, which takes the native context
		// id, the plane and a raw code. Code 9 is unknown and reads back as TWO_PLANES.
		Method set = BDJPlaneControlHelper.class.getDeclaredMethod("pSetS3DProperty", long.class, int.class, int.class);
		set.setAccessible(true);
		set.invoke(null, MainXletContext.getNativeContextID(), 3, 9);
		assertSame(S3DProperty.TWO_PLANES, BDJPlaneControlHelper.getS3DProperty(3));
		// Plane 3 is set back so that the unknown code does not reach other tests.
		BDJPlaneControlHelper.setS3DProperty(3, S3DProperty.TWOD_OUTPUT);
	}

	@Test
	void deserializeFlagSlotsAndMalformedRecords() {
		ScreenConfiguration sc = config(1920, 1080, S3DProperty.ONE_PLANE, 1);
		sc.setFrameAspectRatio(new Dimension(16, 9));
		// A record is 16 floats. The writes below use slot 0 as the resolution flag, slot 6 as the
		// frame aspect ratio flag and slot 14 as the S3D code.
		float[] record = sc.serialize();
		assertEquals(16, record.length);

		assertFalse(sc.deserialize(null));
		// Null and a record one float short are both refused with false.
		assertFalse(sc.deserialize(new float[15]));

		record[0] = 0f;   // no resolution
		record[6] = 0f;   // no frame aspect ratio: the previous one is cleared
		record[14] = 7f;  // unknown S3D code
		assertTrue(sc.deserialize(record));
		// Clearing slot 0 drops only the resolution; the pixel aspect ratio, read from its own
		// slots, stays 1:1.
		assertNull(sc.getPixelResolution());
		assertNull(sc.getFrameAspectRatio());
		// An unknown code inside a record decodes as TWOD_OUTPUT, unlike an unknown code set
		// through pSetS3DProperty, which reads back as TWO_PLANES.
		assertSame(S3DProperty.TWOD_OUTPUT, sc.getS3DProperty());
		assertEquals(new Dimension(1, 1), sc.getPixelAspectRatio());

		// A null S3D property is written as code 0.
		sc.setS3DProperty(null);
		assertEquals(0f, sc.serialize()[14]);
	}
}
