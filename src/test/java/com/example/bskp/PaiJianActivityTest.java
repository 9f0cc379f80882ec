/*
 * Runs the shared scan-screen tests on PaiJianActivity, the delivery screen. Its photos are
 * switched on by the key PianJianPhoto, and its list is the staff spinner rather than the site
 * spinner.
 */
package com.example.bskp;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaiJianActivityTest extends ScanScreenTestBase {
	Class<? extends Activity> screen() { return PaiJianActivity.class; }
	String prefix() { return "paijian"; }
	String table() { return "PaiJianSaoMiao"; }
	String photoSetting() { return "PianJianPhoto"; }
	String type() { return "派件"; }
	int listId() { return R.id.paijian_Spinner_yewuyuan; }
	/** The screen takes 3 to 25 characters. */
	String badLength() { return "12"; }
	/**
	 * PaiJian titles its failed-add dialog message_91 and its scan-again dialog message_92.
	 */
	int failedAddMessage() { return R.string.message_91; }
	int scanAgainMessage() { return R.string.message_92; }
}
