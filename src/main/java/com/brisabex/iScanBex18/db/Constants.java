package com.brisabex.iScanBex18.db;

public class Constants {
	/**
	 * Shared base URL for web requests; the trailing slash lets callers append a path directly.
	 */
	public static final String URL="http://203.0.113.10/iScanWSBex2019/";
}
