/*
 * Picks and applies HAVi screen configurations for the default graphics, video and background
 * devices, in 2D and stereoscopic 3D. A requested resolution and frame aspect ratio are turned
 * into a pixel aspect ratio through a fixed table. That value, the resolution and a 3D
 * presentation property are set as required preferences on a device config template, and each
 * device is asked for its best matching configuration. Several checks decide whether a change is
 * allowed and which devices actually change. setAllHDeviceConfigurationsImp then sends the changed
 * configurations to the plane control, sets the 3D output mode, installs each configuration and,
 * only after all are installed, notifies listeners.
 */
package com.cl.bdj.ui.helper;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.RegisterAccessHelper;
import com.cl.bdj.helper.ScreenConfiguration;
import com.cl.bdj.helper.VideoAttribute;
import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayListPlayer;
import com.cl.bdj.media.PlayerManager;
import com.cl.bdj.ui.BDJHBackgroundConfiguration;
import com.cl.bdj.ui.BDJHBackgroundDevice;
import com.cl.bdj.ui.BDJHGraphicsConfiguration;
import com.cl.bdj.ui.BDJHGraphicsDevice;
import com.cl.bdj.ui.BDJHVideoConfiguration;
import com.cl.bdj.ui.BDJHVideoDevice;
import com.cl.bdj.util.BDJTrace;

import java.awt.Dimension;

import org.blurayx.s3d.ui.HBackgroundConfigTemplateS3D;
import org.blurayx.s3d.ui.HBackgroundConfigurationS3D;
import org.blurayx.s3d.ui.HGraphicsConfigTemplateS3D;
import org.blurayx.s3d.ui.HVideoConfigTemplateS3D;
import org.blurayx.s3d.ui.S3DProperty;
import org.havi.ui.HBackgroundConfigTemplate;
import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HScreenDevice;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;

/**
 * Holds no instance state: every field and method is static, and each query reads the default
 * HScreen's devices afresh.
 */
public class HDeviceConfigurationHelper {
	
	/**
	 * Lowest preference index that the Dimension-based getBest... methods demote from required to
	 * preferred before setting their own preferences.
	 */
	private static final int MinPreference = 6;
	
	/**
	 * Highest preference index that is demoted; the loops include it, so indices 6 through 17 are
	 * visited.
	 */
	private static final int MaxPreference = 17;
	
	/**
	 * resolution, pixel aspect ratio, frame aspect ratio
	 */
	private static Dimension resRatioTable[][] = new Dimension [][]{
		{new Dimension(1920, 1080), new Dimension(  1,  1), new Dimension(16, 9)},
		{new Dimension(1280,  720), new Dimension(  1,  1), new Dimension(16, 9)},
		{new Dimension( 960,  540), new Dimension(  1,  1), new Dimension(16, 9)},
		{new Dimension( 720,  480), new Dimension( 32, 27), new Dimension(16, 9)},
		{new Dimension( 720,  480), new Dimension(852,720), new Dimension(16, 9)},
		{new Dimension( 720,  480), new Dimension(120, 99), new Dimension(16, 9)},
		{new Dimension( 720,  480), new Dimension(  8,  9), new Dimension( 4, 3)},
		{new Dimension( 720,  480), new Dimension( 11, 10), new Dimension( 4, 3)},
		{new Dimension( 720,  576), new Dimension( 64, 45), new Dimension(16, 9)},
		{new Dimension( 720,  576), new Dimension( 16, 15), new Dimension( 4, 3)},
	};
	
	/**
	 * Reports a change when the resolution differs or when the frame aspect ratio derived from the
	 * current pixel aspect ratio differs from the given one. For example, a current 1920x1080 at
	 * 1:1 derives 16:9, so a request for 1920x1080 at 16:9 returns false.
	 */
	private static boolean checkResolutionChange(HScreenConfiguration conf, Dimension resolution, Dimension ratio) {
		Dimension currentResolution = conf.getPixelResolution();
		Dimension frameAspectRatio = getFrameAspectRatio(currentResolution, conf.getPixelAspectRatio());
		if(!resolution.equals(currentResolution) ||
		   !ratio.equals(frameAspectRatio)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The preferences are compared with != rather than equals(), so this relies on S3DProperty
	 * values being shared constants. Any other configuration type is logged and counted as
	 * unchanged.
	 */
	private static boolean checkPresentationTypeChange(HScreenConfiguration conf, S3DProperty property) {
		if(conf instanceof HGraphicsConfiguration) {
			if(((HGraphicsConfiguration)conf).getConfigTemplate().getPreferenceObject(17) != property) {
				return true;
			} else {
				return false;
			}
		} else if(conf instanceof HVideoConfiguration) {
			if(((HVideoConfiguration)conf).getConfigTemplate().getPreferenceObject(17) != property) {
				return true;
			} else {
				return false;
			}			
		} else if(conf instanceof HBackgroundConfiguration) {
			if(((HBackgroundConfiguration)conf).getConfigTemplate().getPreferenceObject(17) != property) {
				return true;
			} else {
				return false;
			}			
		} else {
			BDJTrace.info("Failed to check presentation type is changed or not.");
		}
		return false;
	}
	
	/**
	 * Builds all three device configurations from the application's initial graphics, background
	 * and video entries. Each entry is read as {width, height, aspect ratio width, aspect ratio
	 * height}. Every configuration starts from its device's default template (useDefaultConfig
	 * true), and all three are applied with initialize set, so they are installed even if they
	 * equal the current ones.
	 */
	public static void setInitHDeviceConfiguration(int appID, int s3dMode, boolean fbsupport) {
		int[] haviGraphicsResolution = AppsDatabaseHelper.getInitHAViGraphicsResolution(appID);
		BDJHGraphicsConfiguration graphicsConf = getBestHGraphicsDeviceConfiguration(haviGraphicsResolution[0],
				haviGraphicsResolution[1], haviGraphicsResolution[2], haviGraphicsResolution[3],
				s3dMode, fbsupport, true);

		int[] haviBackgroundResolution = AppsDatabaseHelper.getInitHAViBackgroundResolution(appID);
		BDJHBackgroundConfiguration backgroundConf = getBestHBackgroundDeviceConfiguration (haviBackgroundResolution[0],
				haviBackgroundResolution[1], haviBackgroundResolution[2], haviBackgroundResolution[3],
				s3dMode, fbsupport, true);
		
		int[] haviVideoResolution = AppsDatabaseHelper.getInitHAViVideoResolution(appID);
		BDJHVideoConfiguration videoConf = getBestHVideoDeviceConfiguration(haviVideoResolution[0],
				haviVideoResolution[1], haviVideoResolution[2], haviVideoResolution[3],
				s3dMode, fbsupport, true);
		
		boolean result = setAllHDeviceConfigurationsImp(graphicsConf, videoConf, backgroundConf, true);
		// The offset reset only happens when applying succeeded and fbsupport is false.
		if(result && !fbsupport) {
			/*
			 * Reset the graphics offset after the initial configuration.
			 */
			BDJPlaneControlHelper.setGraphicsOffsetValue(0);
		}
	}
	
	/**
	 * Reacts to an output format change by reconfiguring only the devices whose resolution, frame
	 * aspect ratio or 3D property no longer match. Devices left null are passed on as unchanged.
	 */
	public static void handleHDeviceConfigChange(
			int resolutionWidth, int resolutionHeight,
			int aspectRatioWidth, int aspectRatioHeight,
			int s3dMode) {
		
		HScreen screen = HScreen.getDefaultHScreen();
		HGraphicsConfiguration hGraphicsConfiguration = screen.getDefaultHGraphicsDevice().getCurrentConfiguration();
		HBackgroundConfiguration hBackgroundConfiguration = screen.getDefaultHBackgroundDevice().getCurrentConfiguration();
		HVideoConfiguration hVideoConfiguration = screen.getDefaultHVideoDevice().getCurrentConfiguration();

		S3DProperty currentGraphic3DProperty = null;
		S3DProperty currentBackground3DProperty = null;
		S3DProperty currentVideo3DProperty = null;
		// In 2D mode the target is TWOD_OUTPUT, so any device still carrying a 3D property is
		// reconfigured. Otherwise each device's own current property is the target, so only a
		// resolution or ratio change triggers a new configuration.
		if(s3dMode == 0) {
			currentGraphic3DProperty = S3DProperty.TWOD_OUTPUT;
			currentBackground3DProperty = S3DProperty.TWOD_OUTPUT;
			currentVideo3DProperty = S3DProperty.TWOD_OUTPUT;			
		} else {
			currentGraphic3DProperty = (S3DProperty) (hGraphicsConfiguration.getConfigTemplate().getPreferenceObject(17));
			currentBackground3DProperty = (S3DProperty) (hBackgroundConfiguration.getConfigTemplate().getPreferenceObject(17));
			currentVideo3DProperty = (S3DProperty) (hVideoConfiguration.getConfigTemplate().getPreferenceObject(17));
		}

		Dimension resolution = new Dimension(resolutionWidth, resolutionHeight);
		Dimension ratio = new Dimension(aspectRatioWidth, aspectRatioHeight);
		
		BDJHGraphicsConfiguration hScreenConfigGraphics = null;
		BDJHVideoConfiguration hScreenConfigVideo = null;
		BDJHBackgroundConfiguration hScreenConfigBackground = null;
		
		// Without keep-resolution, all three devices follow the requested resolution. The
		// configurations start from each device's current template, and its current 3D property is
		// kept (isCompatible true).
		if(!isCurrentKeepResolution()) {
			/*
			 * Config Graphics device
			 */
			if(checkResolutionChange(hGraphicsConfiguration, resolution, ratio) ||
					checkPresentationTypeChange(hGraphicsConfiguration, currentGraphic3DProperty)) {
				hScreenConfigGraphics = getBestHGraphicsDeviceConfiguration(resolutionWidth, resolutionHeight,
						aspectRatioWidth, aspectRatioHeight,
						s3dMode, true, false);
			}
			
			/*
			 * Config Background device
			 */
			if(checkResolutionChange(hBackgroundConfiguration, resolution, ratio) ||
					checkPresentationTypeChange(hBackgroundConfiguration, currentBackground3DProperty)) {
				hScreenConfigBackground = getBestHBackgroundDeviceConfiguration(resolutionWidth, resolutionHeight,
						aspectRatioWidth, aspectRatioHeight,
						s3dMode, true, false);
			}

			/*
			 * Config Video device
			 */
			if(checkResolutionChange(hVideoConfiguration, resolution, ratio) ||
					checkPresentationTypeChange(hVideoConfiguration, currentVideo3DProperty)) {
				hScreenConfigVideo = getBestHVideoDeviceConfiguration(resolutionWidth, resolutionHeight,
						aspectRatioWidth, aspectRatioHeight,
						s3dMode, true, false);
			}

		} else {
			/*
			 * Current video device keeps the resolution.
			 */
			Dimension videoResolution = hVideoConfiguration.getPixelResolution();
			Dimension graphicsResolution = hGraphicsConfiguration.getPixelResolution();
			if(graphicsResolution.equals(videoResolution) ) {
				// Returning here skips the background as well, even if the background resolution
				// differs from the video resolution.
				return;
			}
			/*
			 * Graphics resolution keep QHD
			 */
			if(graphicsResolution.width == 960 && graphicsResolution.height == 540 ) {
				// Graphics at 960x540 is left untouched, so only the background can change in this
				// branch.
				;
			} else {
				if(checkResolutionChange(hGraphicsConfiguration, videoResolution, ratio) ||
						checkPresentationTypeChange(hGraphicsConfiguration, currentGraphic3DProperty)) {
					hScreenConfigGraphics = getBestHGraphicsDeviceConfiguration(videoResolution.width, videoResolution.height,
							aspectRatioWidth, aspectRatioHeight,
							s3dMode, true, false);
				}
			}

			if(checkResolutionChange(hBackgroundConfiguration, videoResolution, ratio) ||
					checkPresentationTypeChange(hBackgroundConfiguration, currentBackground3DProperty)) {
				hScreenConfigBackground = getBestHBackgroundDeviceConfiguration(videoResolution.width, videoResolution.height,
						aspectRatioWidth, aspectRatioHeight,
						s3dMode, true, false);
			}
		}
		// Nulls for unchanged devices make setAllHDeviceConfigurations skip them, and it returns
		// at once when all three are null.
		setAllHDeviceConfigurations(hScreenConfigGraphics, hScreenConfigVideo, hScreenConfigBackground);
	}

	/**
	 * Convenience form of the Dimension overload; for example (720, 480, 4, 3) yields 8:9.
	 */
	public static Dimension getPixelAspectRatio(int width, int height, int aspectRatioWidth, int aspectRatioHeight) {
		Dimension resolution = new Dimension(width, height);
		Dimension ratio = new Dimension(aspectRatioWidth, aspectRatioHeight);		
		return getPixelAspectRatio(resolution, ratio);
	}
	
	/**
	 * Returns the pixel aspect ratio of the first table row whose resolution and frame aspect
	 * ratio both match. Because the first match wins, 720x480 at 16:9 always gives 32:27, and the
	 * rows with 852:720, 120:99 and 11:10 are never returned here. When nothing matches, 1:1 is
	 * used; for example, 1366x768 gives 1:1. A copy is returned, so callers cannot alter the
	 * table.
	 */
	public static Dimension getPixelAspectRatio(Dimension resolution, Dimension ratio) {
		if(resolution == null || ratio == null) {
			return null;
		}
		Dimension result = new Dimension(1,1);
		for(int i=0; i<resRatioTable.length; i++) {
			if(resolution.equals(resRatioTable[i][0]) &&
					ratio.equals(resRatioTable[i][2])) {
				result = (Dimension)resRatioTable[i][1].clone();
				break;
			}
		}
		return result;		
	}
	
	public static Dimension getFrameAspectRatio(int width, int height, int pixelAspectRatioWidth, int pixelAspectRatioHeight) {
		return getFrameAspectRatio(new Dimension(width, height),
				new Dimension(pixelAspectRatioWidth, pixelAspectRatioHeight));
	}
	
	/**
	 * Reverse lookup of getPixelAspectRatio: matches resolution and pixel aspect ratio and returns
	 * the row's frame ratio as a copy. For example, 720x576 at 16:15 gives 4:3, while any
	 * combination not in the table falls back to 16:9.
	 */
	public static Dimension getFrameAspectRatio(Dimension resolution, Dimension pixelAspectRatio) {
		if(resolution == null || pixelAspectRatio == null) {
			return null;
		}
		Dimension result = new Dimension(16, 9);
		for(int i=0; i<resRatioTable.length; i++) {
			if(resolution.equals(resRatioTable[i][0]) &&
					pixelAspectRatio.equals(resRatioTable[i][1])) {
				result = (Dimension)resRatioTable[i][2].clone();
				break;
			}
		}
		return result;		
	}

	/**
	 * Reads the keep-resolution flag of the video device's current configuration, which must be a
	 * BDJHVideoConfiguration or the cast throws.
	 */
	public static boolean isCurrentKeepResolution() {
		HScreen screen = HScreen.getDefaultHScreen();
		BDJHVideoConfiguration videoConfiguration = (BDJHVideoConfiguration)(screen.getDefaultHVideoDevice().getCurrentConfiguration());
		return videoConfiguration.getKeepResolution();
	}

	
	/**
	 * Anything other than TWOD_OUTPUT counts as 3D, including a null property. A configuration
	 * that is not one of the three BDJ types is treated as 2D.
	 */
	public static boolean is3DConfiguration(HScreenConfiguration conf) {
		if(conf instanceof BDJHGraphicsConfiguration) {
			return (((BDJHGraphicsConfiguration)conf).getS3DProperty() == S3DProperty.TWOD_OUTPUT)? false : true;
		} else if(conf instanceof BDJHVideoConfiguration) {
			return (((BDJHVideoConfiguration)conf).getS3DProperty() == S3DProperty.TWOD_OUTPUT)? false : true;
		} else if(conf instanceof BDJHBackgroundConfiguration) {
			return (((BDJHBackgroundConfiguration)conf).getS3DProperty() == S3DProperty.TWOD_OUTPUT)? false : true;
		}
		return false;
	}

	/**
	 * Decides whether a new device configuration set may be applied while video is playing;
	 * returns true, or throws HConfigurationException naming the conflict. Returns false if any
	 * argument is null. When no player of the requested kind is active, or the first one is not
	 * presenting media, anything is allowed.
	 */
	public static boolean checkConfigSettingAllowed(HGraphicsConfiguration gconf, HVideoConfiguration
			vconf, HBackgroundConfigurationS3D bconf) throws HConfigurationException {
		if(gconf == null || vconf == null || bconf == null) {
			return false;
		}
		BasicPlayer[] players = PlayerManager.getInstance().getActivePlayer(1);
		if(players == null || players.length == 0) {
			return true;
		}
		if(players[0].isMediaPresented() == false){
			return true;
		}
		
		BDJHVideoConfiguration currentVideoConfig = (BDJHVideoConfiguration)(HScreen.getDefaultHScreen().getDefaultHVideoDevice().getCurrentConfiguration());
		BDJHGraphicsConfiguration currentGraphicsConfig = (BDJHGraphicsConfiguration)(HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration());

		/*
		 * Prepare parameters
		 */
		Dimension currentAspectRatioToSet = null;
		Dimension videoResolutionToSet = null;
		Dimension videoAspectRatioToSet = null;
		
		// The first player is assumed to be a PlayListPlayer. When it has no video attribute, the
		// stream is taken to be 1920x1080 at 16:9.
		VideoAttribute videoAttribute = ((PlayListPlayer)players[0]).getVideoAttribute();
		if(null != videoAttribute) {
			videoResolutionToSet = videoAttribute.getVideoResolution();
			videoAspectRatioToSet = videoAttribute.getVideoAspectRatio();
		} else {
			videoResolutionToSet = new Dimension(1920, 1080);
			videoAspectRatioToSet = new Dimension(16, 9);
		}

		
		boolean isKeepResolution = currentVideoConfig.getKeepResolution();
		boolean willKeepResolution = ((BDJHVideoConfiguration)vconf).getKeepResolution();
		
		// Judge keep resolution
		boolean isChangeWithoutKeep = false;
		// Set only when leaving keep-resolution mode, that is, currently keeping and the new video
		// configuration does not keep it.
		if(isKeepResolution && !willKeepResolution) {
			isChangeWithoutKeep = true;
		}

		// Judge video resolution
		int currentVideoResolution = currentVideoConfig.getPixelResolution().width;
		int videoPixelResolution = vconf.getPixelResolution().width;
		// Unless the new video configuration keeps its resolution, the frame aspect ratio it
		// implies must equal the stream's aspect ratio.
		if(!willKeepResolution) {
			currentAspectRatioToSet = getFrameAspectRatio(vconf.getPixelResolution(), vconf.getPixelAspectRatio());
			if(!videoAspectRatioToSet.equals(currentAspectRatioToSet)) {
				throw new HConfigurationException("want to change aspect ratio and video is played!");
			}
		}
		// Same video width is allowed, except when leaving keep-resolution while the stream is not
		// 1920 wide. A different width is allowed only when keeping resolution with a 720-wide
		// target that equals the stream width, or when the current video is 720 wide and the new
		// one keeps resolution. For example, a current width of 1920 and a non-keeping new width
		// of 1280 throws.
		if (currentVideoResolution == videoPixelResolution) {
			if(isChangeWithoutKeep && videoResolutionToSet.width != 1920) {
				throw new HConfigurationException("only if no video or 1920 video is played");
			}
		} else if (isKeepResolution && videoPixelResolution == 720 && videoPixelResolution == videoResolutionToSet.width) {
			;
		} else if (currentVideoResolution == 720 && willKeepResolution) {
			;
		} else {
			throw new HConfigurationException("can't set resolution conflict with hvc");
		}
		
		// A graphics switch between 1920 and 960 wide, combined with leaving keep-resolution, is
		// refused unless the stream is 1920 wide.
		int gConfigResolution = currentGraphicsConfig.getPixelResolution().width;
		int gConfigToSetResolution = gconf.getPixelResolution().width;
		boolean isChangeBetweenQHDAndHD = ((gConfigResolution == 1920 && gConfigToSetResolution == 960) ||
				                          (gConfigResolution == 960 && gConfigToSetResolution == 1920)) ?
				                          true: false;
		if(isChangeBetweenQHDAndHD && isChangeWithoutKeep && videoResolutionToSet.width != 1920) {
			throw new HConfigurationException("only if no video or 1920 video is played");
		}
		
		return true;
	}

	
	/**
	 * Returns true only when the device is reserved by the current xlet context, compared by
	 * identity. It throws HPermissionDeniedException for a graphics, video or background device
	 * that has no context or a different reserver, and returns false for any other device type.
	 */
	public static boolean checkHDeviceReserver(HScreenDevice device) throws HPermissionDeniedException {
		MainXletContext context = MainXletContext.getCurrentContext();
		if(device instanceof BDJHGraphicsDevice) {
			if(context == null ||
					((BDJHGraphicsDevice)device).getReserver() != context) {
				throw new HPermissionDeniedException("Graphics Configuration can't be set");	
			}
		} else if(device instanceof BDJHVideoDevice) {
			if(context == null ||
					((BDJHVideoDevice)device).getReserver() != context) {
				throw new HPermissionDeniedException("Video Configuration can't be set");	
			}
		} else if(device instanceof BDJHBackgroundDevice) {
			if(context == null ||
					((BDJHBackgroundDevice)device).getReserver() != context) {
				throw new HPermissionDeniedException("Background Configuration can't be set");	
			}	
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false for null. Otherwise three cases are refused. The first is entering 3D while
	 * output is 2D, when the display reports no stereoscopic capability or a player has started.
	 * The second is leaving 3D while a player has started. The third is staying in 3D with a
	 * started player when the new resolution differs from the current video resolution. Everything
	 * else is allowed.
	 */
	public static boolean checkS3DSettingAllow(HScreenConfiguration conf) {

		boolean result = true;
		
		if(conf == null) {
			return false;
		}
		
		BasicPlayer[] players = PlayerManager.getInstance().getActivePlayer(1);

		if(is3DConfiguration(conf) &&
				!BDJPlaneControlHelper.is3DOutputMode()) {
			if (RegisterAccessHelper.getStereoScopicDisplayCap() == 0){
				result = false;
			} else if (null != players && players.length != 0 && players[0].checkPlayerStart()){ 
				result = false;
			}
		} 

		if(!is3DConfiguration(conf) &&
		     BDJPlaneControlHelper.is3DOutputMode() && 
		    (null != players && players.length != 0 && players[0].checkPlayerStart()) )
		    result = false;
		
		if(is3DConfiguration(conf) &&
			     BDJPlaneControlHelper.is3DOutputMode() &&
			     (null != players && players.length != 0 && players[0].checkPlayerStart()) &&
			     !HScreen.getDefaultHScreen().getDefaultHVideoDevice().getCurrentConfiguration().getPixelResolution().equals(conf.getPixelResolution())) 
			    result = false;

		return result;
	}
	
	/**
	 * Public entry that applies changes only where a configuration differs from the device's
	 * current one.
	 */
	public static boolean setAllHDeviceConfigurations(BDJHGraphicsConfiguration gconf,
	        BDJHVideoConfiguration vconf,
	        BDJHBackgroundConfiguration bconf) {
		return setAllHDeviceConfigurationsImp(gconf, vconf, bconf, false);
	}

	private static boolean setAllHDeviceConfigurationsImp(BDJHGraphicsConfiguration gconf,
			BDJHVideoConfiguration vconf,
			BDJHBackgroundConfiguration bconf, boolean initialize) {
		/*
		 * Only the devices whose configuration changes are sent to the plane control,
		 * then set up and notified.
		 */
		if(gconf == null && vconf == null && bconf == null) {
			return true;
		}
		
		// The defaults are cast to the BDJ device types because setupConfiguration,
		// notifyHsconfigChange and getReserver live there.
		BDJHGraphicsDevice graphicsDevice = (BDJHGraphicsDevice)HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
		BDJHVideoDevice videoDevice = (BDJHVideoDevice)HScreen.getDefaultHScreen().getDefaultHVideoDevice();
		BDJHBackgroundDevice backgroundDevice = (BDJHBackgroundDevice)HScreen.getDefaultHScreen().getDefaultHBackgroundDevice();

		// A null argument leaves its device unchanged. Otherwise, when not initializing, a device
		// counts as changed unless its current configuration equals the new one. During
		// initialization every given device counts as changed.
		boolean isGraphicsChanged = (gconf == null || (!initialize && graphicsDevice.getCurrentConfiguration().equals(gconf))) ? false : true;
		boolean isVideoChanged = (vconf == null || (!initialize && videoDevice.getCurrentConfiguration().equals(vconf))) ? false: true;
		boolean isBackgroundChanged = (bconf == null || (!initialize && backgroundDevice.getCurrentConfiguration().equals(bconf))) ? false: true;

		// Nothing differs, so the call succeeds without touching the plane control.
		if(!isGraphicsChanged && !isVideoChanged && !isBackgroundChanged) {
			return true;
		}

		boolean result = false;
		// Changed configurations are packed into the front of the array in graphics, video,
		// background order, and num tells the plane control how many are filled. For example, a
		// change to the video device alone gives {video, null, null} with num 1.
		ScreenConfiguration[] scrCfgObjects = new ScreenConfiguration [] {null, null, null};
		int num = 0;
		if(isGraphicsChanged) {
			scrCfgObjects[num++] = convertToScreenConfiguration(gconf);
		}
		if(isVideoChanged) {
			scrCfgObjects[num++] = convertToScreenConfiguration(vconf);
		}
		if(isBackgroundChanged) {
			scrCfgObjects[num++] = convertToScreenConfiguration(bconf);
		}

		result = BDJPlaneControlHelper.setAllScreenConfiguration(scrCfgObjects, num);
		// If the plane control rejects the set, no device is set up, the 3D mode is left as it
		// was, and false is returned.
		if(result) {
			// The 3D output mode is set before any device takes its new configuration, so the
			// setup and notifications below already see the new mode. It is true if any of the
			// three configurations, new or kept, is non-2D.
			BDJPlaneControlHelper.set3DOutputMode((is3DConfiguration(isGraphicsChanged ? gconf : graphicsDevice.getCurrentConfiguration()) ||
					        is3DConfiguration(isVideoChanged ? vconf : videoDevice.getCurrentConfiguration()) || 
					        is3DConfiguration(isBackgroundChanged ? bconf : backgroundDevice.getCurrentConfiguration()) ));
			if(isGraphicsChanged) {
				graphicsDevice.setupConfiguration(gconf);
			}
			if(isVideoChanged) {
				videoDevice.setupConfiguration(vconf);
			}
			if(isBackgroundChanged) {
				backgroundDevice.setupConfiguration(bconf);
			}
			// Notifications come only after every changed device has its new configuration, so a
			// listener on one device already sees the others' new state.
			if(isGraphicsChanged) {
				graphicsDevice.notifyHsconfigChange();
			}
			if(isVideoChanged) {
				videoDevice.notifyHsconfigChange();
			}
			if(isBackgroundChanged) {
				backgroundDevice.notifyHsconfigChange();
			}
		}

		return result;
	}


	/**
	 * A configuration of unrecognized type defaults to the primary video plane. A missing 3D
	 * property becomes 2D output.
	 */
	private static ScreenConfiguration convertToScreenConfiguration(HScreenConfiguration conf) {
		// Null maps to null, which the packed array in setAllHDeviceConfigurationsImp never
		// contains because only non-null changed configurations are converted.
		if(conf == null) {
			return null;
		}
		int planeType = BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO;
		Dimension pixelResolution = conf.getPixelResolution();
		Dimension pixelAspectRatio = conf.getPixelAspectRatio();
		// The frame aspect ratio is not stored on the configuration; it is derived from the table
		// and falls back to 16:9.
		Dimension frameAspectRatio = getFrameAspectRatio(pixelResolution, pixelAspectRatio);

		S3DProperty s3dProperty = null;
		if(conf instanceof BDJHGraphicsConfiguration) {
			s3dProperty = ((BDJHGraphicsConfiguration)conf).getS3DProperty();
			planeType = BDJPlaneControlHelper.BDJ_PLANE_GRAPH;
		} else if (conf instanceof BDJHVideoConfiguration) {
			s3dProperty = ((BDJHVideoConfiguration)conf).getS3DProperty();
			planeType = BDJPlaneControlHelper.BDJ_PLANE_PRIMARYVIDEO;
		} else if (conf instanceof BDJHBackgroundConfiguration) {
			s3dProperty = ((BDJHBackgroundConfiguration)conf).getS3DProperty();
			planeType = BDJPlaneControlHelper.BDJ_PLANE_BACKGROUND;
		}

		if(s3dProperty == null) {
			s3dProperty = S3DProperty.TWOD_OUTPUT;
		}
		
		ScreenConfiguration scrCfg = new ScreenConfiguration();
		scrCfg.setPixelResolution(pixelResolution);
		scrCfg.setPixelAspectRatio(pixelAspectRatio);
		scrCfg.setFrameAspectRatio(frameAspectRatio);
		scrCfg.setScreenArea(conf.getScreenArea());
		
		scrCfg.setS3DProperty(s3dProperty);
		scrCfg.setPlaneType(planeType);
		
		return scrCfg;
	}

	/**
	 * Completes a partial set of configurations into a consistent triple {graphics, video,
	 * background}. Each chooser validates the given configurations and proposes values for the
	 * missing ones. Given configurations are kept as they are, and a null array results when any
	 * chooser finds a conflict or all three arguments are null.
	 */
	public static HScreenConfiguration[] getHSConfigsCombination(BDJHGraphicsConfiguration gconf,
	        BDJHVideoConfiguration vconf,
	        BDJHBackgroundConfiguration bconf) {

		HScreenConfiguration[] hsconfigs = new HScreenConfiguration [] {gconf, vconf, bconf};
		Dimension[] resolution = null;
		S3DProperty[] s3dProperty = null;
		Dimension[] pixelAspectRatio = null;
		HScreenRectangle[] screenRec = null;
		
		resolution = chooseResolutionCombination(gconf, vconf, bconf);
		
		s3dProperty = chooseS3DPropCombination(gconf, vconf, bconf);
		
		pixelAspectRatio = choosePixelAspectRatioCombination(gconf, vconf, bconf);
		
		screenRec = chooseHScreenRecCombination(gconf, vconf, bconf);
		
		if(resolution == null || s3dProperty == null || pixelAspectRatio == null ||
				screenRec == null ) {
			return null;
		} else {
			// Only null slots are filled, each with the device's best configuration for the values
			// the choosers picked for that slot.
			if(gconf == null || vconf == null || bconf == null) {
				// fill the missing configurations with the best matching ones
				if(hsconfigs[0] == null) {
					hsconfigs[0] = getBestHGraphicsDeviceConfiguration(
						resolution[0], pixelAspectRatio[0], screenRec[0], s3dProperty[0]);
				}
				if(hsconfigs[1] == null) {
					hsconfigs[1] = getBestHVideoDeviceConfiguration(
							resolution[1], pixelAspectRatio[1], screenRec[1], s3dProperty[1]);
				}
				if(hsconfigs[2] == null) {
					hsconfigs[2] = getBestHBackgroundDeviceConfiguration(
							resolution[2], pixelAspectRatio[2], screenRec[2], s3dProperty[2]);
				}
			}
		}
		
		return hsconfigs;
	}

	/**
	 * Starts from the current configuration's template, so unmentioned preferences carry over. Any
	 * required preference in the range is first demoted to preferred so that it cannot block a
	 * match. The non-null arguments are then set as required: resolution at 8, pixel aspect ratio
	 * at 7, screen rectangle at 9 and 3D property at 17.
	 */
	private static BDJHGraphicsConfiguration getBestHGraphicsDeviceConfiguration(Dimension resolution, Dimension pixelAspectRatio,
			HScreenRectangle screenRec, S3DProperty s3dProperty) {
		HGraphicsDevice graphicsDevice = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
		HGraphicsConfiguration graphicsConfiguration = graphicsDevice.getCurrentConfiguration();
		// getConfigTemplate() hands out a copy, so the current configuration stays as it is.
		HGraphicsConfigTemplateS3D configTemplate = (HGraphicsConfigTemplateS3D)graphicsConfiguration.getConfigTemplate();

		// lower required preferences to preferred
		for(int i=MinPreference; i<=MaxPreference; i++) {
			try {
				Object preferenceObj = configTemplate.getPreferenceObject(i);
				if(preferenceObj != null &&
						configTemplate.getPreferencePriority(i) == 1) {
					configTemplate.setPreference(i, preferenceObj, 2);
				}
			} catch (IllegalArgumentException ex) {
				// An index the template does not support throws IllegalArgumentException and is
				// skipped, so the loop keeps going over the rest of the range.
				continue;
			}
		}
	
		if(resolution != null) {
			configTemplate.setPreference(8, resolution, 1);
		}
		if(pixelAspectRatio != null) {
			configTemplate.setPreference(7, pixelAspectRatio, 1);
		}
		
		if(screenRec != null) {
			configTemplate.setPreference(9, screenRec, 1);
		}
		
		if(s3dProperty != null) {
			configTemplate.setPreference(17, s3dProperty, 1);
		} 
		
		return (BDJHGraphicsConfiguration)graphicsDevice.getBestConfiguration(configTemplate);
	}

	/**
	 * Same steps as the graphics variant, applied to the video device's current template.
	 */
	private static BDJHVideoConfiguration getBestHVideoDeviceConfiguration(Dimension resolution, Dimension pixelAspectRatio,
			HScreenRectangle screenRec, S3DProperty s3dProperty) {
		HVideoDevice videoDevice = HScreen.getDefaultHScreen().getDefaultHVideoDevice();
		HVideoConfiguration videoConfiguration = videoDevice.getCurrentConfiguration();
		HVideoConfigTemplateS3D configTemplate = (HVideoConfigTemplateS3D)videoConfiguration.getConfigTemplate();
		
		// lower required preferences to preferred
		for(int i=MinPreference; i<=MaxPreference; i++) {
			try {
				Object preferenceObj = configTemplate.getPreferenceObject(i);
				if(preferenceObj != null &&
						configTemplate.getPreferencePriority(i) == 1) {
					configTemplate.setPreference(i, preferenceObj, 2);
				}
			} catch (IllegalArgumentException ex) {
				continue;
			}
		}

		if(resolution != null) {
			configTemplate.setPreference(8, resolution, 1);
		}
		if(pixelAspectRatio != null) {
			configTemplate.setPreference(7, pixelAspectRatio, 1);
		}
		
		if(screenRec != null) {
			configTemplate.setPreference(9, screenRec, 1);
		}
		
		if(s3dProperty != null) {
			configTemplate.setPreference(17, s3dProperty, 1);
		} 
		// Only this video variant sets preference 16 for a non-2D property; it uses a null value
		// and priority 5.
		if(s3dProperty != null && s3dProperty != S3DProperty.TWOD_OUTPUT) {
			configTemplate.setPreference(16, null, 5);
		}

		return (BDJHVideoConfiguration)videoDevice.getBestConfiguration(configTemplate);
	}

	/**
	 * Same steps as the graphics variant for the background device, with no extra preference for
	 * 3D.
	 */
	private static BDJHBackgroundConfiguration getBestHBackgroundDeviceConfiguration(Dimension resolution, Dimension pixelAspectRatio,
			HScreenRectangle screenRec, S3DProperty s3dProperty) {
		HBackgroundDevice backgroundDevice = HScreen.getDefaultHScreen().getDefaultHBackgroundDevice();
		HBackgroundConfiguration backgroundConfiguration = backgroundDevice.getCurrentConfiguration();
		HBackgroundConfigTemplateS3D configTemplate = (HBackgroundConfigTemplateS3D)backgroundConfiguration.getConfigTemplate();
		
		// lower required preferences to preferred
		for(int i=MinPreference; i<=MaxPreference; i++) {
			try {
				Object preferenceObj = configTemplate.getPreferenceObject(i);
				if(preferenceObj != null &&
						configTemplate.getPreferencePriority(i) == 1) {
					configTemplate.setPreference(i, preferenceObj, 2);
				}
			} catch (IllegalArgumentException ex) {
				continue;
			}
		}

		if(resolution != null) {
			configTemplate.setPreference(8, resolution, 1);
		}
		if(pixelAspectRatio != null) {
			configTemplate.setPreference(7, pixelAspectRatio, 1);
		}
		
		if(screenRec != null) {
			configTemplate.setPreference(9, screenRec, 1);
		}
		
		if(s3dProperty != null) {
			configTemplate.setPreference(17, s3dProperty, 1);
		} 

		return (BDJHBackgroundConfiguration)backgroundDevice.getBestConfiguration(configTemplate);
	}

	/*
	 * return Dimension {graphics, video, background};
	 */
	private static Dimension[] chooseResolutionCombination(BDJHGraphicsConfiguration gconf,
	        BDJHVideoConfiguration vconf,
	        BDJHBackgroundConfiguration bconf) {
		
		// Slots are {graphics, video, background}. The first given configuration, in that order,
		// sets the reference resolution and the 2D/3D state that the later ones must match
		// exactly.
		Dimension result [] = new Dimension [] {null, null, null};
		boolean is3D = false;
		
		Dimension fhd = new Dimension(1920, 1080);
		Dimension hd = new Dimension(1280,  720);
		Dimension qhd = new Dimension(960, 540);
		
		Dimension compared = null;
		if(gconf != null) {
			Dimension resolution = gconf.getPixelResolution();
			compared = resolution;
			is3D = is3DConfiguration(gconf);
			result[0] = resolution;
			// Since 960x540 is neither FHD nor HD, a 3D graphics configuration at QHD is rejected
			// here, before the QHD rule below.
			if(is3D && !resolution.equals(fhd) && !resolution.equals(hd)) {
				/*
				 * 3D is only allowed in FHD or HD
				 */
				return null;
			}
				
			// QHD graphics pairs only with FHD video and background. For example, graphics at
			// 960x540 with video at 1920x1080 gives {960x540, 1920x1080, 1920x1080}, while video
			// at 1280x720 gives null.
			if(resolution.equals(qhd)) {
				if((vconf != null && !vconf.getPixelResolution().equals(fhd)) ||
						(bconf != null && !bconf.getPixelResolution().equals(fhd))) {
					return null;
				}
				result[2] = fhd;
				result[1] = fhd;
				return result;
			}			
		}
		if(vconf != null) {
			if(compared == null) {
				compared = vconf.getPixelResolution();
				is3D = is3DConfiguration(vconf);
				if(is3D && !compared.equals(fhd) && !compared.equals(hd)) {
					return null;
				}
			} else {
				if(is3D != is3DConfiguration(vconf)) {
					return null;
				}
				if(!compared.equals(vconf.getPixelResolution())){
					return null;
				}
			}
			result[1] = compared;  
		} 

		if(bconf != null) {
			if(compared == null) {
				compared = bconf.getPixelResolution();
				is3D = is3DConfiguration(bconf);
				if(is3D && !compared.equals(fhd) && !compared.equals(hd)) {
					return null;
				}
			} else {
				if(is3D != is3DConfiguration(bconf)) {
					return null;
				}
				if(!compared.equals(bconf.getPixelResolution())){
					return null;
				}
			}
			result[2] = compared;   
		} 

		if(compared == null) {
			return null;
		}

		// Without a graphics configuration, a 2D FHD request keeps the graphics device at QHD if
		// it is there now. For example, video alone at 1920x1080 with current graphics at 960x540
		// gives {960x540, 1920x1080, 1920x1080}.
		if(!is3D && compared.equals(fhd) && result[0] == null) {
			/*
			 * Keep the graphics device in QHD when it is currently in QHD.
			 */
			if(HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration()
					.getPixelResolution().equals(qhd)) {
				result[0] = qhd;
			}
		}

		// Any remaining slot takes the reference resolution.
		for(int i=0; i<3; ++i) {
			if(result[i] == null) {
				result[i] = compared;
			}
		}
		
		return result;
	}

	/*
	 * return S3DProperty[gconfig, vconfig, bconfig]
	 */
	private static S3DProperty[] chooseS3DPropCombination(BDJHGraphicsConfiguration gconf,
	        BDJHVideoConfiguration vconf,
	        BDJHBackgroundConfiguration bconf) {

		// All given configurations must agree on 2D versus 3D; a mismatch or no configuration at
		// all returns null.
		boolean has3D = false;
		boolean hasObj = false;
		
		S3DProperty result[] = new S3DProperty [] {null, null, null};
		if(gconf != null) {
			hasObj = true;
			has3D = is3DConfiguration(gconf);
			result[0] = gconf.getS3DProperty();
		}
		if(vconf != null) {
			if(hasObj) {
				if(has3D != is3DConfiguration(vconf)) {
					return null;
				}
			} else {
				hasObj = true;
				has3D = is3DConfiguration(vconf);
			}
			result[1] = vconf.getS3DProperty();
		}
		if(bconf != null) {
			if(hasObj) {
				if(has3D != is3DConfiguration(bconf)) {
					return null;
				}
			} else {
				hasObj = true;
				has3D = is3DConfiguration(bconf);
			}
			result[2] = bconf.getS3DProperty();
		}

		if(!hasObj) {
			return null;
		}
		
		// In 2D every slot becomes TWOD_OUTPUT. Each given 2D property already equals it, because
		// is3DConfiguration treats everything else as 3D.
		if(!has3D) {
			for(int i=0; i<3; ++i) {
				result[i] = S3DProperty.TWOD_OUTPUT;
			}
		} else {
			// When output is already 3D, missing slots keep their device's current property.
			// Otherwise they take ONE_PLANE for graphics and background and TWO_PLANES for video.
			if(BDJPlaneControlHelper.is3DOutputMode()) {
				if(result[0] == null) {
					result[0] = ((BDJHGraphicsConfiguration)
						HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().
						getCurrentConfiguration()).getS3DProperty();
				}
				if(result[1] == null) {
					result[1] = ((BDJHVideoConfiguration)
							HScreen.getDefaultHScreen().getDefaultHVideoDevice().
							getCurrentConfiguration()).getS3DProperty();
				}
				if(result[2] == null) {
					result[2] = ((BDJHBackgroundConfiguration)
							HScreen.getDefaultHScreen().getDefaultHBackgroundDevice().
							getCurrentConfiguration()).getS3DProperty();
				}
			} else {
				if(result[0] == null) {
					result[0] = S3DProperty.ONE_PLANE;
				}
				if(result[1] == null) {
					result[1] = S3DProperty.TWO_PLANES;
				}
				if(result[2] == null) {
					result[2] = S3DProperty.ONE_PLANE;
				}
			}
		}
		
		return result;
	}

	/**
	 * Given configurations must agree on the frame aspect ratio derived from the table, not on the
	 * pixel aspect ratio itself. Missing slots copy the first given pixel aspect ratio. For
	 * example, graphics at 1920x1080 1:1 and video at 720x480 32:27 both derive 16:9, which gives
	 * {1:1, 32:27, 1:1}.
	 */
	private static Dimension[] choosePixelAspectRatioCombination(BDJHGraphicsConfiguration gconf,
	        BDJHVideoConfiguration vconf,
	        BDJHBackgroundConfiguration bconf) {

		Dimension compareToPixelRatio = null;
		Dimension compareToFrameRatio = null;
		
		Dimension result [] = new Dimension [] {null, null, null};
		
		if(gconf != null) {
			compareToFrameRatio = getFrameAspectRatio(gconf.getPixelResolution(), gconf.getPixelAspectRatio());
			compareToPixelRatio = gconf.getPixelAspectRatio();
			result[0] = compareToPixelRatio;
		}

		if(vconf != null) {
			if(compareToFrameRatio == null) {
				compareToFrameRatio = getFrameAspectRatio(vconf.getPixelResolution(), vconf.getPixelAspectRatio());
				compareToPixelRatio = vconf.getPixelAspectRatio();
			} else {
				if(!compareToFrameRatio.equals(getFrameAspectRatio(vconf.getPixelResolution(), vconf.getPixelAspectRatio()))){
					return null;
				}
			}
			result[1] = vconf.getPixelAspectRatio();  
		}

		if(bconf != null) {
			if(compareToFrameRatio == null) {
				compareToFrameRatio = getFrameAspectRatio(bconf.getPixelResolution(), bconf.getPixelAspectRatio());
				compareToPixelRatio = bconf.getPixelAspectRatio();
			} else {
				if(!compareToFrameRatio.equals(getFrameAspectRatio(bconf.getPixelResolution(), bconf.getPixelAspectRatio()))){
					return null;
				}
			}
			result[2] = bconf.getPixelAspectRatio();  
		}

		if(compareToFrameRatio == null) {
			return null;
		}
		for(int i=0; i<3; ++i) {
			if(result[i] == null) {
				result[i] = compareToPixelRatio;
			}
		}
		
		return result;
	}

	/**
	 * No cross-checks are made here: each missing slot keeps its device's current screen area, and
	 * null comes back only when all three are null.
	 */
	private static HScreenRectangle[] chooseHScreenRecCombination(BDJHGraphicsConfiguration gconf,
	        BDJHVideoConfiguration vconf,
	        BDJHBackgroundConfiguration bconf) {

		if(gconf == null && vconf == null && bconf == null) {
			return null;
		}
		
		HScreenRectangle result[] = new HScreenRectangle [] {null, null, null};
		
		HGraphicsDevice gdevice = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
		HVideoDevice vdevice = HScreen.getDefaultHScreen().getDefaultHVideoDevice();
		HBackgroundDevice bdevice = HScreen.getDefaultHScreen().getDefaultHBackgroundDevice();

		if(gconf != null) {
			result[0] = gconf.getScreenArea();
		}else{
			result[0] = gdevice.getCurrentConfiguration().getScreenArea();
		}
		if(vconf != null) {
			result[1] = vconf.getScreenArea();  
		} else {
			result[1] = vdevice.getCurrentConfiguration().getScreenArea();
		}

		if(bconf != null) {
			result[2] = bconf.getScreenArea();  
		} else {
			result[2] = bdevice.getCurrentConfiguration().getScreenArea();
		}

		return result;
	}
	
    /**
     * Builds the background template from the device default or current configuration, chosen by
     * useDefaultConfig. It sets the 3D property, resolution and table-derived pixel aspect ratio
     * as required, and returns the best match. Unlike the Dimension variant, other required
     * preferences are not demoted first.
     */
    private static BDJHBackgroundConfiguration getBestHBackgroundDeviceConfiguration(int resolutionWidth, int resolutionHeight,
			int aspectRatioWidth, int aspectRatioHeight,
			int s3dMode, boolean isCompatible, boolean useDefaultConfig) {

        HBackgroundDevice backgroundDevice = HScreen.getDefaultHScreen().getDefaultHBackgroundDevice();
    	HBackgroundConfigTemplate preferredTemplate = null;
    	if(useDefaultConfig) {
    		preferredTemplate = backgroundDevice.getDefaultConfiguration().getConfigTemplate();
    	} else {
    		preferredTemplate = backgroundDevice.getCurrentConfiguration().getConfigTemplate();
    	}

    	S3DProperty s3dProperty = null;
    	// The 3D property is chosen this way: mode 0 gives TWOD_OUTPUT; with isCompatible the
    	// current configuration's property is kept; otherwise ONE_PLANE is used.
    	if(s3dMode == 0) {
    		s3dProperty = S3DProperty.TWOD_OUTPUT;
    	} else {
    		if(isCompatible) {
    			s3dProperty = (S3DProperty)(backgroundDevice.getCurrentConfiguration().getConfigTemplate().getPreferenceObject(17));
    		} else {
    			s3dProperty = S3DProperty.ONE_PLANE;
    		}
    	}
    	preferredTemplate.setPreference(17, s3dProperty, 1);
    	preferredTemplate.setPreference(8, new Dimension(resolutionWidth, resolutionHeight), 1);
    	// For example, 720, 480, 16, 9 sets a pixel aspect ratio of 32:27, and an unlisted
    	// resolution sets 1:1.
    	preferredTemplate.setPreference(7, getPixelAspectRatio(resolutionWidth, resolutionHeight, aspectRatioWidth, aspectRatioHeight), 1);
    	HBackgroundConfiguration bestConfiguration = backgroundDevice.getBestConfiguration(preferredTemplate);
    	return (BDJHBackgroundConfiguration)bestConfiguration;
	}
    
	/**
	 * Graphics counterpart of the int-based background variant, with the same 3D property choices.
	 */
	private static BDJHGraphicsConfiguration getBestHGraphicsDeviceConfiguration(int resolutionWidth, int resolutionHeight,
			int aspectRatioWidth, int aspectRatioHeight,
			int s3dMode, boolean isCompatible, boolean useDefaultConfig) {

		HGraphicsDevice graphicsDevice = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
    	HGraphicsConfigTemplate preferredTemplate = null;
    	if(useDefaultConfig) {
    		preferredTemplate = graphicsDevice.getDefaultConfiguration().getConfigTemplate();
    	} else {
    		preferredTemplate = graphicsDevice.getCurrentConfiguration().getConfigTemplate();
    	}
    	
    	S3DProperty s3dProperty = null;
    	if(s3dMode == 0) {
    		s3dProperty = S3DProperty.TWOD_OUTPUT;
    		preferredTemplate.setPreference(17, S3DProperty.TWOD_OUTPUT, 1);
    	}  else {
    		if(isCompatible) {
    			s3dProperty = (S3DProperty)(graphicsDevice.getCurrentConfiguration().getConfigTemplate().getPreferenceObject(17));
    		} else {
    			s3dProperty = S3DProperty.ONE_PLANE;
    		}
    	}
		preferredTemplate.setPreference(17, s3dProperty, 1);
		preferredTemplate.setPreference(8, new Dimension(resolutionWidth, resolutionHeight), 1);
		preferredTemplate.setPreference(7, getPixelAspectRatio(resolutionWidth, resolutionHeight, aspectRatioWidth, aspectRatioHeight), 1);
		HGraphicsConfiguration bestConfiguration = graphicsDevice.getBestConfiguration(preferredTemplate);
		return (BDJHGraphicsConfiguration)bestConfiguration;
	}
	
	/**
	 * Video counterpart, except that a 3D request without isCompatible takes TWO_PLANES instead of
	 * ONE_PLANE.
	 */
	private static BDJHVideoConfiguration getBestHVideoDeviceConfiguration(int resolutionWidth, int resolutionHeight,
			int aspectRatioWidth, int aspectRatioHeight,
			int s3dMode, boolean isCompatible, boolean useDefaultConfig) {

		HVideoDevice videoDevice = HScreen.getDefaultHScreen().getDefaultHVideoDevice();
		HVideoConfigTemplate preferredTemplate = null;
    	if(useDefaultConfig) {
    		preferredTemplate = videoDevice.getDefaultConfiguration().getConfigTemplate();
    	} else {
    		preferredTemplate = videoDevice.getCurrentConfiguration().getConfigTemplate();
    	}
    	
    	S3DProperty s3dProperty = null;
    	if(s3dMode == 0) {
    		s3dProperty = S3DProperty.TWOD_OUTPUT;
    	} else {
    		if(isCompatible) {
    			s3dProperty = (S3DProperty)(videoDevice.getCurrentConfiguration().getConfigTemplate().getPreferenceObject(17));
    		} else {
    			s3dProperty = S3DProperty.TWO_PLANES;
    		}
    	}
    	
		preferredTemplate.setPreference(17, s3dProperty, 1);
		preferredTemplate.setPreference(8, new Dimension(resolutionWidth, resolutionHeight), 1);
		preferredTemplate.setPreference(7, getPixelAspectRatio(resolutionWidth, resolutionHeight, aspectRatioWidth, aspectRatioHeight), 1);
		HVideoConfiguration bestConfiguration = videoDevice.getBestConfiguration(preferredTemplate);
		return (BDJHVideoConfiguration)bestConfiguration;
	}
}
