/*
 * Runs the shared scan-screen tests of ScanScreenTestBase against the transfer-out screen by
 * supplying its class, id prefix, table ZhuanChuSaoMiao, photo setting, type label 转出, outlet
 * spinner and messages.
 */
package com.example.bskp;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZhuanChuActivityTest extends ScanScreenTestBase {
	Class<? extends Activity> screen() { return ZhuanChuActivity.class; }
	String prefix() { return "zhuanchu"; }
	String table() { return "ZhuanChuSaoMiao"; }
	String photoSetting() { return "ZhuanChuPhoto"; }
	String type() { return "转出"; }
	int listId() { return R.id.zhuanchu_Spinner_wangdian; }
	/** The screen takes 3 to 25 characters. */
	String badLength() { return "12"; }
	int failedAddMessage() { return R.string.message_102; }
	int scanAgainMessage() { return R.string.message_103; }
}
