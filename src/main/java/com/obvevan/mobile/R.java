package com.obvevan.mobile;

/**
 * Resource identifiers for the application.
 */
public final class R {

	private R() {
	}

	/** Application drawables. */
	public static final class drawable {
		private drawable() {
		}

		public static int yni_logo = 2130968595;
	}

	/** Application styles. */
	public static final class style {
		private style() {
		}

		public static int Theme_YNI = 2131296266;
	}
}
