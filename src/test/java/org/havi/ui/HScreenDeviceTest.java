/*
 * Runs the xlets' device jobs on the three devices of the default screen. Each job runs on a
 * thread inside one of two xlet contexts, because reservations, permission checks and listener
 * delivery all depend on the calling thread group. The in helper runs a call on a new thread of an
 * xlet's group and returns its result or rethrows its exception. The flush helper waits for that
 * xlet's event queue to catch up. Each test starts from a fresh full HD 2D title start, and
 * disposing both xlets afterwards releases whatever they reserved.
 */
package org.havi.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJHSconfigEventObject;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.ui.BDJHBackgroundConfiguration;
import com.cl.bdj.ui.BDJHBackgroundDevice;
import com.cl.bdj.ui.BDJHVideoConfiguration;
import com.cl.bdj.ui.helper.HDeviceConfigurationHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.blurayx.s3d.ui.HBackgroundConfigTemplateS3D;
import org.blurayx.s3d.ui.HGraphicsConfigTemplateS3D;
import org.blurayx.s3d.ui.HVideoConfigTemplateS3D;
import org.blurayx.s3d.ui.S3DProperty;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceStatusListener;
import org.havi.ui.event.HScreenConfigurationListener;
import org.havi.ui.event.HScreenDeviceReleasedEvent;
import org.havi.ui.event.HScreenDeviceReservedEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The xlets' jobs on the default screen's devices, run in the thread groups of two xlets. */
class HScreenDeviceTest {

	private static final HScreen SCREEN = HScreen.getDefaultHScreen();
	private static final Dimension FULL_HD = new Dimension(1920, 1080);

	private MainXletContext m_xletA;
	private MainXletContext m_xletB;

	/**
	 * requestRelease answers false, but another xlet still takes the device: after it, release and
	 * notifyRelease are both called.
	 */
	static class Client implements ResourceClient {
		/**
		 * Synchronized because the device calls these methods from xlet threads while the test
		 * thread reads the list.
		 */
		final List<String> m_calls = Collections.synchronizedList(new ArrayList<>());

		public boolean requestRelease(ResourceProxy proxy, Object data) {
			m_calls.add("requestRelease");
			return false;
		}

		public void release(ResourceProxy proxy) {
			m_calls.add("release");
		}

		public void notifyRelease(ResourceProxy proxy) {
			m_calls.add("notifyRelease");
		}
	}

	@BeforeEach
	void titleStart() {
		int[] fullHD = {1920, 1080, 16, 9};
		AppsDatabaseHelper.setInitHAViResolutions(1, fullHD, fullHD, fullHD);
		// Each test starts with the graphics current configuration at full HD 2D.
		HDeviceConfigurationHelper.setInitHDeviceConfiguration(1, 0, false);
		// The ids 10 and 11 give two separate contexts, each with its own thread group and event
		// queue.
		m_xletA = new MainXletContext(10);
		m_xletB = new MainXletContext(11);
	}

	@AfterEach
	void disposeXlets() {
		// Disposing releases any devices the xlet still holds, so no reservation carries into the
		// next test.
		m_xletA.dispose();
		m_xletB.dispose();
	}

	/* runs the call on a new thread of the xlet's thread group */
	private static <T> T in(MainXletContext xlet, Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(xlet.getThreadGroup(), task).start();
		try {
			// A call that hangs fails with TimeoutException after five seconds instead of blocking
			// the run.
			return task.get(5, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// The call's own exception is rethrown so that assertThrows sees, for example,
			// HPermissionDeniedException instead of ExecutionException.
			throw (Exception) e.getCause();
		}
	}

	/* waits until the xlet's event queue has run what was posted before */
	private static void flush(MainXletContext xlet) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The posted event counts the latch down when the queue reaches it; release has nothing to
		// free.
		xlet.getEventQueue().postEvent(new BDJHSconfigEventObject() {
			public void callEvent() {
				done.countDown();
			}

			public void release() {
			}
		});
		// Fails if the queue has not reached the marker within five seconds.
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private static HScreenConfigTemplate template(HScreenConfigTemplate t, Dimension resolution, S3DProperty s3d) {
		// Requires both the resolution and the S3D property, and returns the same template so
		// callers can cast it in place.
		t.setPreference(8, resolution, 1);
		t.setPreference(17, s3d, 1);
		return t;
	}

	@Test
	void bestConfigurationMatchesTheTemplate() {
		HGraphicsDevice device = SCREEN.getDefaultHGraphicsDevice();
		HGraphicsConfigTemplate hd = (HGraphicsConfigTemplate) template(new HGraphicsConfigTemplateS3D(),
				new Dimension(1280, 720), S3DProperty.TWOD_OUTPUT);
		HGraphicsConfiguration conf = device.getBestConfiguration(hd);
		assertEquals(new Dimension(1280, 720), conf.getPixelResolution());
		// A template that sets only 8 and 17 gets the full-screen area, 0,0,1,1.
		assertEquals(new HScreenRectangle(0, 0, 1, 1), conf.getScreenArea());
		assertSame(S3DProperty.TWOD_OUTPUT, conf.getConfigTemplate().getPreferenceObject(17));

		// A preferred half-screen area is honoured.
		hd.setPreference(9, new HScreenRectangle(0, 0, 0.5f, 0.5f), 2);
		assertEquals(new HScreenRectangle(0, 0, 0.5f, 0.5f), device.getBestConfiguration(hd).getScreenArea());

		HGraphicsConfigTemplate preferred = new HGraphicsConfigTemplateS3D();
		preferred.setPreference(8, new Dimension(720, 576), 2);
		preferred.setPreference(7, new Dimension(16, 15), 2);
		// A template with only preferred values, 720x576 at 16:15, still finds the 576-line entry.
		assertEquals(new Dimension(16, 15), device.getBestConfiguration(preferred).getPixelAspectRatio());

		HGraphicsConfigTemplate invalid = new HGraphicsConfigTemplateS3D();
		// Priority 1 on preference 8 with no object makes the template invalid, and the device
		// then answers null rather than a guess.
		invalid.setPreference(8, 1);
		assertNull(device.getBestConfiguration(invalid));
		// A plain template that is not S3D finds nothing for ONE_PLANE but does find a 2D
		// configuration.
		HGraphicsConfigTemplate plain = new HGraphicsConfigTemplate();
		plain.setPreference(17, S3DProperty.ONE_PLANE, 1);
		assertNull(device.getBestConfiguration(plain), "a template that is not S3D matches 2D only");
		plain.setPreference(17, S3DProperty.TWOD_OUTPUT, 1);
		assertNotNull(device.getBestConfiguration(plain));
	}

	@Test
	void configurationsAre2DOnlyUnlessTheOutputIs3D() {
		HGraphicsConfiguration[] graphics = SCREEN.getDefaultHGraphicsDevice().getConfigurations();
		// In 2D every graphics entry is TWOD_OUTPUT, 7 in all. Turning 3D output on grows graphics
		// to 11 and video to 10, and background has 6 once 3D is off again.
		assertEquals(7, graphics.length);
		for (HGraphicsConfiguration conf : graphics)
			assertSame(S3DProperty.TWOD_OUTPUT, conf.getConfigTemplate().getPreferenceObject(17));
		BDJPlaneControlHelper.set3DOutputMode(true);
		try {
			assertEquals(11, SCREEN.getDefaultHGraphicsDevice().getConfigurations().length);
			assertEquals(10, SCREEN.getDefaultHVideoDevice().getConfigurations().length);
		} finally {
			BDJPlaneControlHelper.set3DOutputMode(false);
		}
		assertEquals(6, SCREEN.getDefaultHBackgroundDevice().getConfigurations().length);
	}

	@Test
	void configurationsKeepCopiesAndCompareByValue() {
		HVideoDevice device = SCREEN.getDefaultHVideoDevice();
		HScreenConfigTemplate keep = template(new HVideoConfigTemplateS3D(), FULL_HD, S3DProperty.TWOD_OUTPUT);
		keep.setPreference(16, 1);
		HVideoConfiguration a = device.getBestConfiguration((HVideoConfigTemplate) keep);
		// Each lookup returns a new object, yet two from the same template compare equal.
		HVideoConfiguration b = device.getBestConfiguration((HVideoConfigTemplate) keep);
		assertTrue(((BDJHVideoConfiguration) a).getKeepResolution());
		assertNotSame(a, b);
		assertEquals(a, b);
		keep.setPreference(16, 2);
		// Setting preference 16 to priority 2 turns keep-resolution off, and the result then
		// compares unequal, so equality takes the keep flag into account.
		HVideoConfiguration notKept = device.getBestConfiguration((HVideoConfigTemplate) keep);
		assertFalse(((BDJHVideoConfiguration) notKept).getKeepResolution());
		assertNotEquals(a, notKept);

		// getConfigTemplate returns a copy of the S3D template type. Changing the copy leaves a's
		// own template at full HD, and a still equals b.
		HVideoConfigTemplate copy = a.getConfigTemplate();
		assertInstanceOf(HVideoConfigTemplateS3D.class, copy);
		copy.setPreference(8, new Dimension(1, 1), 1);
		assertEquals(FULL_HD, a.getConfigTemplate().getPreferenceObject(8));
		assertEquals(a, b);

		HGraphicsDevice graphics = SCREEN.getDefaultHGraphicsDevice();
		HGraphicsConfiguration current = graphics.getCurrentConfiguration();
		// The current configuration's template reproduces an equal configuration, while the entry
		// at index 1 differs from the full HD current one.
		assertEquals(current, graphics.getBestConfiguration(current.getConfigTemplate()));
		assertNotEquals(current, graphics.getConfigurations()[1]);
		HBackgroundDevice background = SCREEN.getDefaultHBackgroundDevice();
		// The default background configuration equals the first entry of the list.
		assertEquals(background.getDefaultConfiguration(), background.getConfigurations()[0]);
		assertNotEquals(background.getDefaultConfiguration(), background.getConfigurations()[1]);
	}

	@Test
	void matchBasicScoreAndValidity() {
		// The system side is full HD 2D with 1:1 pixels; the request starts with every priority at
		// 3, so it scores 0.
		HScreenConfigTemplate system = template(new HGraphicsConfigTemplateS3D(), FULL_HD, S3DProperty.TWOD_OUTPUT);
		system.setPreference(7, new Dimension(1, 1), 1);
		HScreenConfigTemplate request = new HGraphicsConfigTemplateS3D();
		assertEquals(0, request.matchBasicScore(system));
		request.setPreference(8, new Dimension(1280, 720), 1);
		assertEquals(-1, request.matchBasicScore(system), "required and different");
		request.setPreference(8, FULL_HD, 5);
		assertEquals(-1, request.matchBasicScore(system), "required not and equal");
		request.setPreference(8, new Dimension(1280, 720), 5);
		assertEquals(0, request.matchBasicScore(system));
		request.setPreference(8, FULL_HD, 2);
		// Scoring: FULL_HD preferred and equal gives +1, 32:27 preferred-not and different from
		// 1:1 gives +1, and ONE_PLANE preferred but different gives 0, for a total of 2.
		request.setPreference(7, new Dimension(32, 27), 4);
		request.setPreference(17, S3DProperty.ONE_PLANE, 2);
		assertEquals(2, request.matchBasicScore(system));
		request.setPreference(9, new HScreenRectangle(0, 0, 0.5f, 0.5f), 1);
		system.setPreference(9, new HScreenRectangle(0, 0, 1, 1), 1);
		assertEquals(2, request.matchBasicScore(system), "the area is not matched");
		// Once the system holds no object at 7, the 32:27 point is lost, leaving 1.
		system.setPreference(7, null, 1);
		assertEquals(1, request.matchBasicScore(system), "only where the system holds an object");

		assertTrue(request.isValid());
		// Priority 5 with no object is still valid, but changing 17 to priority 2 keeps the null
		// object and makes the template invalid.
		request.setPreference(17, null, 5);
		assertTrue(request.isValid());
		request.setPreference(17, 2);
		assertFalse(request.isValid());
	}

	@Test
	void mergeCarriesTheRequestOver() {
		HScreenDevice device = SCREEN.getDefaultHGraphicsDevice();
		HScreenConfigTemplate merged = new HGraphicsConfigTemplateS3D();
		// With a null request, merge fills the given template in place and returns it: 4 and 5
		// become required-not and the area becomes the full screen.
		assertSame(merged, device.mergeHScreenConfigTemplate(merged, null));
		assertEquals(5, merged.getPreferencePriority(4));
		assertEquals(5, merged.getPreferencePriority(5));
		assertEquals(new HScreenRectangle(0, 0, 1, 1), merged.getPreferenceObject(9));

		HScreenConfigTemplate request = new HGraphicsConfigTemplateS3D();
		// Merging raises preferred to required, so 4 goes from 2 to 1 and the area from 2 to 1
		// with its object. It raises preferred-not to required-not, so 5 goes from 4 to 5.
		request.setPreference(4, 2);
		request.setPreference(5, 4);
		request.setPreference(9, new HScreenRectangle(0.5f, 0, 0.5f, 1), 2);
		device.mergeHScreenConfigTemplate(merged, request);
		assertEquals(1, merged.getPreferencePriority(4));
		assertEquals(5, merged.getPreferencePriority(5));
		assertEquals(new HScreenRectangle(0.5f, 0, 0.5f, 1), merged.getPreferenceObject(9));
		assertEquals(1, merged.getPreferencePriority(9));

		// Once the request no longer cares about the area, the same merged template returns to the
		// full screen.
		request.setPreference(9, 3);
		device.mergeHScreenConfigTemplate(merged, request);
		assertEquals(new HScreenRectangle(0, 0, 1, 1), merged.getPreferenceObject(9));
	}

	@Test
	void reservationIsHandedOverBetweenXlets() throws Exception {
		HGraphicsDevice device = SCREEN.getDefaultHGraphicsDevice();
		Client clientA = new Client();
		Client clientB = new Client();
		// Synchronized because status events can arrive on xlet threads.
		List<Class<?>> status = Collections.synchronizedList(new ArrayList<>());
		ResourceStatusListener listener = e -> status.add(e.getClass());
		device.addResourceStatusEventListener(listener);
		try {
			// The reserver check passes on xlet A's thread but throws on the test thread, which
			// belongs to neither xlet.
			assertTrue(in(m_xletA, () -> device.reserveDevice(clientA)));
			assertTrue(in(m_xletA, () -> HDeviceConfigurationHelper.checkHDeviceReserver(device)));
			assertThrows(HPermissionDeniedException.class, () -> HDeviceConfigurationHelper.checkHDeviceReserver(device));

			// xlet B takes the device over. A's client then sees requestRelease, release and
			// notifyRelease in that order, even though it answered false.
			assertTrue(in(m_xletB, () -> device.reserveDevice(clientB)));
			assertEquals(List.of("requestRelease", "release", "notifyRelease"), clientA.m_calls);
			assertSame(clientB, device.getClient());
			assertThrows(HPermissionDeniedException.class,
					() -> in(m_xletA, () -> HDeviceConfigurationHelper.checkHDeviceReserver(device)));

			// A release from xlet A, which no longer holds the device, is ignored.
			in(m_xletA, () -> { device.releaseDevice(); return null; });
			assertSame(clientB, device.getClient(), "only the reserving xlet releases");
			// B's own release calls only notifyRelease on its client.
			in(m_xletB, () -> { device.releaseDevice(); return null; });
			assertNull(device.getClient());
			assertEquals(List.of("notifyRelease"), clientB.m_calls);
			// The takeover counts as a release followed by a reservation, so status events
			// alternate.
			assertEquals(List.of(HScreenDeviceReservedEvent.class, HScreenDeviceReleasedEvent.class,
					HScreenDeviceReservedEvent.class, HScreenDeviceReleasedEvent.class), status);
		} finally {
			device.removeResourceStatusEventListener(listener);
		}
	}

	@Test
	void disposingAnXletReleasesItsDevices() throws Exception {
		Client client = new Client();
		HVideoDevice video = SCREEN.getDefaultHVideoDevice();
		HBackgroundDevice background = SCREEN.getDefaultHBackgroundDevice();
		// The && operator means background is reserved only if the video reservation succeeded.
		in(m_xletA, () -> video.reserveDevice(client) && background.reserveDevice(client));
		// Disposing xlet B leaves xlet A's reservations in place.
		m_xletB.dispose();
		assertSame(client, video.getClient());
		m_xletA.dispose();
		assertNull(video.getClient());
		assertNull(background.getClient());
		// Disposal releases each device through the same three calls as a takeover.
		assertEquals(List.of("requestRelease", "release", "notifyRelease",
				"requestRelease", "release", "notifyRelease"), client.m_calls);
	}

	@Test
	void listenerHearsOnItsXletThreadUntilRemoved() throws Exception {
		HGraphicsDevice graphics = SCREEN.getDefaultHGraphicsDevice();
		HVideoDevice video = SCREEN.getDefaultHVideoDevice();
		List<ThreadGroup> heard = Collections.synchronizedList(new ArrayList<>());
		// Records the thread group that delivers each event.
		HScreenConfigurationListener listener = e -> heard.add(Thread.currentThread().getThreadGroup());
		in(m_xletA, () -> {
			// Adding from xlet A's thread ties delivery to A's event queue.
			graphics.addScreenConfigurationListener(listener);
			video.addScreenConfigurationListener(listener);
			return null;
		});
		HDeviceConfigurationHelper.handleHDeviceConfigChange(1280, 720, 16, 9, 0);
		// flush makes sure both queued events have run before counting: one each from graphics and
		// video, both on A's thread group.
		flush(m_xletA);
		assertEquals(List.of(m_xletA.getThreadGroup(), m_xletA.getThreadGroup()), heard);

		in(m_xletA, () -> {
			graphics.removeScreenConfigurationListener(listener);
			video.removeScreenConfigurationListener(listener);
			return null;
		});
		HDeviceConfigurationHelper.handleHDeviceConfigChange(1920, 1080, 16, 9, 0);
		flush(m_xletA);
		// After removal, a further change adds nothing.
		assertEquals(2, heard.size());
	}

	@Test
	void eventsForADisposedXletAreDropped() throws Exception {
		HGraphicsDevice graphics = SCREEN.getDefaultHGraphicsDevice();
		CountDownLatch heard = new CountDownLatch(1);
		HScreenConfigurationListener listener = e -> heard.countDown();
		// The listener is added from xlet B, then B is disposed, so the change's event is never
		// delivered; the test waits 200 ms for a call that must not come.
		in(m_xletB, () -> { graphics.addScreenConfigurationListener(listener); return null; });
		m_xletB.dispose();
		HDeviceConfigurationHelper.handleHDeviceConfigChange(1280, 720, 16, 9, 0);
		assertFalse(heard.await(200, TimeUnit.MILLISECONDS));
		// Removes the listener so that it does not stay on the shared graphics device.
		in(m_xletA, () -> { graphics.removeScreenConfigurationListener(listener); return null; });
	}

	@Test
	void backgroundImageAndColourForTheReservingXlet(@TempDir Path dir) throws Exception {
		HBackgroundDevice device = SCREEN.getDefaultHBackgroundDevice();
		HStillImageBackgroundConfiguration conf = (HStillImageBackgroundConfiguration) device.getCurrentConfiguration();
		Path png = dir.resolve("background.png");
		// Writes a 4x4 PNG for the background to load.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		HBackgroundImage image = new HBackgroundImage(png.toString());
		// xlet A reserves the background, and getReserver then returns A's context.
		in(m_xletA, () -> device.reserveDevice(new Client()));
		assertSame(m_xletA, ((BDJHBackgroundDevice) device).getReserver());

		// The reserving xlet may show an image and set a colour; the loaded image gets an id other
		// than -1.
		in(m_xletA, () -> { conf.displayImage(image); conf.setColor(Color.BLUE); return null; });
		assertNotEquals(-1, image.getImageID());
		// xlet B is refused both calls with HPermissionDeniedException.
		assertThrows(HPermissionDeniedException.class, () -> in(m_xletB, () -> { conf.displayImage(image); return null; }));
		assertThrows(HPermissionDeniedException.class, () -> in(m_xletB, () -> { conf.setColor(Color.RED); return null; }));
		// The test thread is not the reserver, yet it gets NullPointerException, so null arguments
		// are rejected before the permission check.
		assertThrows(NullPointerException.class, () -> conf.displayImage(null));
		assertThrows(NullPointerException.class, () -> conf.displayImage(image, null));

		HStillImageBackgroundConfiguration notCurrent = (HStillImageBackgroundConfiguration) device.getConfigurations()[1];
		// Even the reserving xlet cannot display through a configuration that is not current.
		assertThrows(HConfigurationException.class, () -> in(m_xletA, () -> { notCurrent.displayImage(image); return null; }));

		HBackgroundImage missing = new HBackgroundImage(dir.resolve("missing.png").toString());
		// A missing file throws IOException. Bytes that are not an image throw nothing, and the
		// image id stays -1.
		assertThrows(IOException.class, () -> in(m_xletA, () -> { conf.displayImage(missing); return null; }));
		Path junk = Files.write(dir.resolve("junk.png"), new byte[] {1, 2, 3});
		HBackgroundImage undecodable = new HBackgroundImage(junk.toString());
		in(m_xletA, () -> { conf.displayImage(undecodable); return null; });
		assertEquals(-1, undecodable.getImageID());

		BDJHBackgroundConfiguration twoPlanes = (BDJHBackgroundConfiguration) device.getBestConfiguration(
				(HBackgroundConfigTemplate) template(new HBackgroundConfigTemplateS3D(), FULL_HD, S3DProperty.TWO_PLANES));
		// Once a two-plane background is current, displaying an image is refused with
		// HConfigurationException.
		HDeviceConfigurationHelper.setAllHDeviceConfigurations(null, null, twoPlanes);
		assertThrows(HConfigurationException.class, () -> in(m_xletA, () -> { twoPlanes.displayImage(image); return null; }));
	}
}
