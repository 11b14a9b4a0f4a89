package com.brisabex.iScanBex18.db;

public class Constants {
	/**
	 * Shared base URL for web requests; the trailing slash lets callers append a path directly.
	 * The JVM system property iscan.url points it at another server.
	 */
	public static final String URL=System.getProperty("iscan.url", "http://203.0.113.10/iScanWSBex2019/");
}
