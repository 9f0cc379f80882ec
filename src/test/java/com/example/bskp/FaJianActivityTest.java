/*
 * Runs the shared scan-screen tests on FaJianActivity, with a shorter refused number and its own
 * dialog titles for a failed add and a failed camera scan.
 */
package com.example.bskp;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaJianActivityTest extends ScanScreenTestBase {
	Class<? extends Activity> screen() { return FaJianActivity.class; }
	String prefix() { return "fajian"; }
	String table() { return "FaJianSaoMiao"; }
	String photoSetting() { return "FaJianPhoto"; }
	String type() { return "发件"; }
	int listId() { return R.id.fajian_Spinner_wangdian; }
	/** The screen takes 3 to 25 characters. */
	String badLength() { return "12"; }
	/**
	 * FaJian titles its failed-add dialog message_102 and its scan-again dialog message_103, in
	 * place of the base class defaults.
	 */
	int failedAddMessage() { return R.string.message_102; }
	int scanAgainMessage() { return R.string.message_103; }
}
