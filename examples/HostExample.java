import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.ScreenConfiguration;
import com.cl.bdj.ui.helper.HDeviceConfigurationHelper;

import java.util.Arrays;

import org.blurayx.s3d.ui.S3DProperty;

/**
 * The host's part at title start: application 1 starts at 1920x1080 16:9 on all three planes.
 * Given width height aspectW aspectH s3dMode, the output then changes to that mode.
 */
public class HostExample {

	public static void main(String[] args) {
		int[] fullHD = {1920, 1080, 16, 9};
		// The same {1920, 1080, 16, 9} array is registered for graphics, background and video of
		// application 1.
		AppsDatabaseHelper.setInitHAViResolutions(1, fullHD, fullHD, fullHD);
		new MainXletContext(1);
		HDeviceConfigurationHelper.setInitHDeviceConfiguration(1, 0, false);
		printPlanes("title start");

		// Any other argument count keeps the title-start output. A non-numeric argument makes
		// parseInt throw NumberFormatException.
		if (args.length == 5) {
			int[] mode = new int[5];
			for (int i = 0; i < 5; i++)
				mode[i] = Integer.parseInt(args[i]);
			HDeviceConfigurationHelper.handleHDeviceConfigChange(mode[0], mode[1], mode[2], mode[3], mode[4]);
			printPlanes("output change " + Arrays.toString(mode));
		}
	}

	/* what the plane layer holds for graphics (1), video (2) and background (4) */
	private static void printPlanes(String title) {
		System.out.println(title + ":");
		int[] planes = {1, 2, 4};
		for (int i = 0; i < planes.length; i++) {
			ScreenConfiguration conf = BDJPlaneControlHelper.getScreenConfiguration(planes[i]);
			// indexOf gives 0 for 2D, 1 for one plane and 2 for two planes. It gives -1 for any
			// other value, null included.
			int s3dCode = Arrays.asList(S3DProperty.TWOD_OUTPUT, S3DProperty.ONE_PLANE,
				S3DProperty.TWO_PLANES).indexOf(conf.getS3DProperty());
			System.out.println("  plane " + planes[i] + ": "
				+ conf.getPixelResolution().width + "x" + conf.getPixelResolution().height
				+ ", pixel ratio " + conf.getPixelAspectRatio().width + ":" + conf.getPixelAspectRatio().height
				+ ", S3D " + s3dCode);
		}
	}
}
