/*
 * Callback contract for location events: new fixes, provider status changes, and GPS provider
 * state codes defined in GPSProviderStatus.
 */
package com.dratara;

import android.location.Location;
import android.os.Bundle;

public interface GPSLocationListener {
    // 位置发生改变后调用
    public void UpdateLocation(Location location);
    // provider 的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
    public void UpdateStatus(String provider, int status, Bundle extras);
    // GPS Provider 状态变化时调用，取值见 GPSProviderStatus
    public void UpdateGPSProviderStatus(int gpsStatus);
}
