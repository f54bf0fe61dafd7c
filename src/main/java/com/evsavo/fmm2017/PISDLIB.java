/*
 * Holds one static flag that starts false and that only PISDSetFreshInstall turns on; nothing in
 * this class resets it.
 */
package com.evsavo.fmm2017;

/**
 * Java side of the bridge to the native engine, which is not part of this project. The engine
 * reads the state recorded here.
 */
public class PISDLIB {
	public static boolean fresh_install = false;

	public static void PISDSetFreshInstall() {
		fresh_install = true;
	}
}
