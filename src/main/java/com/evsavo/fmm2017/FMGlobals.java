/*
 * A package-only holder of one compile-time constant, which the compiler inlines wherever it is
 * read.
 */
package com.evsavo.fmm2017;

final class FMGlobals {
	// The licence check is always in force.
	static final boolean check_license = true;
}
