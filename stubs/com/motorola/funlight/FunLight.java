package com.motorola.funlight;

/** Stand-in for a vendor light API (a device) that MicroEmulator lacks: it keeps its regions. */
public class FunLight {
	private static final Region[] regions = {new Region(), new Region(), new Region(), new Region(), new Region()};

	public static Object getControl() {
		return regions;
	}

	public static Region getRegion(int id) {
		return regions[id];
	}
}
