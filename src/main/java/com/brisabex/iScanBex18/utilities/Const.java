/*
 * Three distinct integer constants, 99 to 101, kept in one shared holder.
 */
package com.brisabex.iScanBex18.utilities;

public class Const {
    public static final int BACKFROMDETAIL_CODE = 100, TABBAR_REQUEST_CODE = 99, HOWTOUSE_REQUEST_CODE = 101;
}
