package com.bs.bsBlue;

/**
 * 蓝牙电子秤读数监听，在读取线程上调用。
 * original: one reading as the scale sent it, terminator included, e.g. "05.21=".
 * value: the weight read the right way round, e.g. "12.50" ("" never: readings without digits are
 * not reported).
 * unit: the letters of the reading the right way round, e.g. "kg", or "" when the scale sends none.
 */
public interface OnBluethScaleListener {
    /**
     * Runs off the UI thread; views must be updated through the main thread.
     */
    public void readScaleValue(String original, String value, String unit);
}
