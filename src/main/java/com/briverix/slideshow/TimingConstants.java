/*
 * Holds one constant, zero, and nothing else.
 */
package com.briverix.slideshow;

/**
 * The base that ImageEffects' firstIndex, secondIndex and thirdIndex count from.
 */
class TimingConstants {
	static final int baseIndex = 0;
}
