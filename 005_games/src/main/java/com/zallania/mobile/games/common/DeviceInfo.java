/*
 * Finds out which vendor platform the device runs by probing for vendor-specific classes, then
 * builds the matching GameView and records the screen size. getInstance creates a single shared
 * instance on first use, and detection runs once, in its constructor. The size getters return zero
 * until createGame has run, because only createGame calls setScreenSize. That call stores the raw
 * canvas size plus a copy capped at 176 pixels per side, and hands the capped size to the
 * controller.
 */
package com.zallania.mobile.games.common;

public class DeviceInfo {
	/**
	 * Platform codes 1 to 5, each one more than the one before; createGame switches on them.
	 */
	public final byte typeStandard = 1,
			typeNokia = typeStandard + 1,
			typeSprint = typeNokia + 1,
			typeMotorolaIden = typeSprint + 1,
			typeMotorolaT720 = typeMotorolaIden + 1;
	
	private byte platform = typeStandard;
	/**
	 * Created by the first caller of getInstance; the check is not synchronized.
	 */
	private static DeviceInfo instance = null;
	private short clampedWidth, clampedHeight;
	private short rawWidth, rawHeight;

	private DeviceInfo() {
		detectPlatform();
	}

	public static DeviceInfo getInstance() {
		if (instance == null) instance = new DeviceInfo();			
		return instance;
	}

	public final int getClampedWidth() {
		return clampedWidth;
	}

	public final int getClampedHeight() {
		return clampedHeight;
	}
	
	public final int getRawWidth() {
		return rawWidth;
	}
	
	public final int getRawHeight() {
		return rawHeight;
	}

	
	/**
	 * Each later probe that succeeds overrides the earlier result, so the last match wins. For
	 * example, a device with both FullCanvas and MidiPlayer ends up as typeMotorolaIden.
	 */
	private final int detectPlatform() {
		platform = typeStandard;

		// First, check Nokia
		try {
			Class.forName("com.nokia.mid.ui.FullCanvas");
			platform = typeNokia;
		} catch (Exception e) {
		}

		try {
			Class.forName("com.sprintpcs.media.Clip");
			platform = typeSprint;
		} catch (Exception e) {
		}

		try {
			Class.forName("com.motorola.midi.MidiPlayer");
			platform = typeMotorolaIden;
		} catch (Exception e) {
            // The second class is probed only when MidiPlayer is absent.
            try {
                Class.forName ("com.motorola.lwt.ComponentScreen");
                platform = typeMotorolaT720;
            } catch (Exception e1) {}
		}
		
		return platform;
	}

	public final GameView createGame(GameController controller) {
		GameView view = null;
		
		// Views are created by class name, so a vendor-specific view class is only loaded on its
		// own platform. Any unlisted code falls to BaseStandard.
		switch (platform) {
		case typeNokia:  			
			try {
				view = (GameView) Class.forName("com.zallania.mobile.games.common.BaseNokia")
						.newInstance();
			} catch (Exception e) {
			}
			break;
		case typeSprint: //Sprint
			try {
				view = (GameView) Class.forName("com.zallania.mobile.games.common.BaseSprint")
						.newInstance();
			} catch (Exception e) {
			}		break;
			case typeMotorolaIden: //Motorola
			try {
				view = (GameView) Class.forName("com.zallania.mobile.games.common.BaseMotorolaIden")
						.newInstance();
			} catch (Exception e) {
			}		break;
            case typeMotorolaT720: //Motorola
                try {
                    view = (GameView) Class.forName("com.zallania.mobile.games.common.BaseMotorolaT720")
                            .newInstance();
                } catch (Exception e) {
                }		break;
			case typeStandard:
            default:
			try {
				view = (GameView) Class.forName("com.zallania.mobile.games.common.BaseStandard")
						.newInstance();
			} catch (Exception e) {
			}
			break;
		}
		// The screen size is read from the new view. For example, a 240x320 canvas is stored raw
		// as 240x320, and the controller receives 176x176.
		view.setController(controller);
        setScreenSize(view.getScreenWidth(), view.getScreenHeight());
        controller.setScreenSize(clampedWidth, clampedHeight);
		return view;
	}
	

	/**
	 * Values above 176 become 176 and smaller ones are kept; both raw and capped values are stored
	 * as short.
	 */
	private final void setScreenSize(int width, int height) {
        rawWidth = (short) width;
        rawHeight = (short) height;
        
        if (width > 176) width = 176;
        if (height > 176) height = 176;
        
        clampedWidth = (short) width;
        clampedHeight = (short) height;
	}

}
