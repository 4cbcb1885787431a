package unnamed;

import com.motorola.funlight.FunLight;
import com.motorola.funlight.Region;
import com.motorola.multimedia.Lighting;
import com.nokia.mid.ui.DeviceControl;
import com.samsung.util.LCDLight;
import com.siemens.mp.game.Light;

import mmpp.media.BackLight;

import ru.belrivex.mobile.Belrivex;
import ru.belrivex.mobile.MainCanvas;

/**
 * Polling thread that drives the backlight through the device API chosen by
 * Config.vendorCode.
 */
public final class Bootstrap implements Runnable {
	private static int brightness;
	public static boolean idle = false;
	private static boolean running = true;
	private static Region lightRegionA;
	private static Region lightRegionB;
	private static Region lightRegionC;
	public static boolean lightingEnabled = true;
	// The level last given to the device, -1 before the first.
	private static int applied = -1;

	public Bootstrap() {
		// Version 8 starts no thread.
		if(Config.vendorCode != 8) {
			running = true;
			brightness = 100;
			new Thread(this).start();
		}
	}

	public static int getBrightness() {
		return brightness;
	}

	public static void setBrightness(int value) {
		brightness = value;
	}

	public static void stop() {
		running = false;
	}

	public void run() {
		while(running) {
			try {
				// Fires after 60 s without input. With the canvas current it only sets idle;
				// otherwise it resets the timer so it fires again 60 s later.
				if(System.currentTimeMillis() - MainCanvas.lastInputTime > 60000L && MainCanvas.instance != null && Belrivex.display != null && Belrivex.display.getCurrent() != null) {
					if(Belrivex.display.getCurrent().equals(MainCanvas.instance))
						idle = true;
					else {
						MainCanvas.lastInputTime = System.currentTimeMillis();
					}
				}
				// The light follows the user: on at the chosen brightness while active, off once
				// idle (idle is set after 60 s without input and cleared by a key press).
				if(MainCanvas.instance != null && Belrivex.display != null) {
					{
						if(lightingEnabled && (idle ? 0 : brightness) != applied) {
							// Once idle is set the light is switched off rather than set to
							// brightness.
							int value = applied = idle ? 0 : brightness;
							switch(Config.vendorCode) {
								default:
									if(value > 0)
										Belrivex.display.flashBacklight(Integer.MAX_VALUE);
									else
										Belrivex.display.flashBacklight(0);
									break;

								case 1:
									if(value > 0)
										Lighting.backlightOn();
									else
										Lighting.backlightOff();
									break;

								case 2:
									// Regions are fetched once, on first use.
									if(lightRegionA == null) {
										FunLight.getControl();
										lightRegionA = FunLight.getRegion(2);
										lightRegionB = FunLight.getRegion(3);
										lightRegionC = FunLight.getRegion(4);
									}
									// Scales 0 to 100 onto 0 to 255 as grey, e.g. 100 gives
									// 0xFFFFFF and 50 gives 0x7F7F7F.
									value = value * 0xff / 100;
									int rgb = value + (value << 8) + (value << 16);
									FunLight.getRegion(1).setColor(rgb);
									lightRegionA.setColor(0);
									lightRegionB.setColor(0);
									lightRegionC.setColor(0);
									break;

								case 3:
								case 6:
									DeviceControl.setLights(0, value);
									break;

								case 4:
									if(value > 0)
										Light.setLightOn();
									else
										Light.setLightOff();
									break;

								case 5:
									if(value > 0)
										LCDLight.on(0xfffffff);
									else
										LCDLight.off();
									break;

								case 7:
									if(value > 0)
										BackLight.on(0xfffffff);
									else
										BackLight.off();
									break;
							}
						}
					}
				}
				// Polls every 100 ms; exceptions from a device call do not end the loop, so stop()
				// takes effect at the next check.
				Thread.sleep(100L);
			} catch(Exception ex) {
			}
		}
	}
}
