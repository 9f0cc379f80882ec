/*
 * Defines five distinct int codes, 0 through 4, for GPS provider states; as plain ints, nothing
 * stops other values being passed.
 */
package com.dratara;

/**
 * @Description: GPS状态
 */
public class GPSProviderStatus {

    public  static final int GPS_ENABLED = 0;
    public  static final int GPS_DISABLED = 1;
    public  static final int GPS_OUT_OF_SERVICE = 2;
    public  static final int GPS_TEMPORARILY_UNAVAILABLE = 3;
    public  static final int GPS_AVAILABLE = 4;

}
