/*
 * Lets a list adapter report a tapped row to its screen.
 */
package com.bs.Adapter;

/**
 * 列表行点击回调：position 为行号，value 为该行的单号（订单号或识别码）。
 */
public interface CallBackInterface {
    public void callBackClick(int position, String value);
}
