package com.pelrevio.util;

public class CimConsts {

	/** Set once a log-in has succeeded in this process. */
	public static boolean isByLogin = false;

	public static class Alpha {
		public static int messageTopAlpha = 230;
	}
}
