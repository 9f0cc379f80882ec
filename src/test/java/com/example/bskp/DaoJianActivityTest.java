/*
 * Runs every shared scan-screen test on DaoJianActivity, keeping the base class's refused length
 * "12345" and its default failed-add and scan-again dialogs.
 */
package com.example.bskp;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoJianActivityTest extends ScanScreenTestBase {
	Class<? extends Activity> screen() { return DaoJianActivity.class; }
	String prefix() { return "daojian"; }
	String table() { return "DaoJianSaoMiao"; }
	String photoSetting() { return "DaoJianPhoto"; }
	String type() { return "到件"; }
	int listId() { return R.id.daojian_Spinner_wangdian; }
}
