/*
 * Runs the shared scan-screen tests on QianShouActivity, the sign-off screen. It also checks that
 * the payment data of the pick-up scan is copied into the sign-off. Pick-up rows are posted
 * straight to the test backend, and the sign-off totals are read back through the server's APP统计
 * statistics. When QianShouJinETS is "1", signing a collect or COD parcel first opens a dialog,
 * and nothing is sent until it is confirmed.
 */
package com.example.bskp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QianShouActivityTest extends ScanScreenTestBase {
	Class<? extends Activity> screen() { return QianShouActivity.class; }
	String prefix() { return "qianshou"; }
	String table() { return "QianShouSaoMiao"; }
	String photoSetting() { return "QianShouPhoto"; }
	String type() { return "签收"; }
	/** QianShou fills no spinner: see loadsTheSiteOrStaffList below. */
	int listId() { return 0; }
	String badLength() { return "AB"; }
	int failedAddMessage() { return R.string.message_75; }
	int scanAgainMessage() { return R.string.message_77; }


	/** QianShou asks the server for no list on start; it loads the stored counter and the default signer. */
	@Test
	@Override
	public void loadsTheSiteOrStaffList() {
		set("qianshoujishu", "3");
		// Opened after the counter is set, so the shown count comes from the stored qianshoujishu
		// value.
		Activity screen = open();
		assertEquals("3", text(screen, R.id.qianshou_TextView_01_01));
		assertEquals(string(R.string.message_74), text(screen, R.id.qianshou_Text_01_03));
	}

	/** A pick-up scan through the stand-in, which serves LuDanJiLu/bs131 from it. */
	void pickedUp(String number, String kind, String fee, String cod) throws Exception {
		// The pick-up row carries the payment kind, fee and COD amount that a later sign-off looks
		// up, and the post must reply 添加成功.
		JSONObject row = new JSONObject().put("ZhangHao", "").put("DanHao", number).put("FuKuanFangShi", kind)
				.put("YunFei", fee).put("DaiShouJinE", cod);
		assertEquals("添加成功", new ToHttpPost().diaoyongphp("{}", "0", row.toString(), "LanShouSaoMiao", "bs12", server.url()));
	}

	/**
	 * Reads one APP统计 value for the logged-in account: the CT1 field of the first post the op
	 * returns.
	 */
	String statistic(String op) throws Exception {
		String operator = new JSONObject().put("ZhangHao", ACCOUNT).toString();
		String reply = new ToHttpPost().diaoyongphp(operator, "0", operator, "APP统计", op, server.url());
		return new JSONObject(reply).getJSONArray("posts").getJSONObject(0).getString("CT1");
	}

	@Test
	public void copiesThePaymentLookUpIntoTheSignOff() throws Exception {
		pickedUp(NUMBER, "到付", "8.00", "5");
		Activity screen = open();
		submit(screen, NUMBER);
		assertTrue(serverHolds(NUMBER));
		// 签收到付金额 and 签收代收金额 are summed from the QianShouSaoMiao rows
		assertEquals("8.00", statistic("bs18"));
		assertEquals("5.00", statistic("bs20"));
	}

	@Test
	public void asksBeforeSigningForACollectOrCodParcel() throws Exception {
		set("QianShouJinETS", "1");
		pickedUp(NUMBER, "到付", "8.00", "0");
		pickedUp(OTHER, "现付", "6.00", "20");
		Activity screen = open();
		submit(screen, NUMBER);
		// The title shows the payment kind with its fee and then the COD amount, both with two
		// decimals, on two lines joined by the system line separator.
		assertEquals("到付:8.00" + System.lineSeparator() + "代收:0.00", dialogTitle());
		// While the dialog is open, the scan has not been sent.
		assertFalse(serverHolds(NUMBER));
		confirm();
		assertTrue(serverHolds(NUMBER));
		// Only the confirmed scan counts, so the stored counter is 1.
		assertEquals("1", get("qianshoujishu"));
		// a cash parcel with a COD amount asks too; cancelling sends nothing
		submit(screen, OTHER);
		assertEquals("现付:6.00" + System.lineSeparator() + "代收:20.00", dialogTitle());
		// The negative button cancels the sign-off, so OTHER never reaches the server.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(serverHolds(OTHER));
	}

	@Test
	public void theDefaultSignerButtonFillsTheSigner() {
		Activity screen = open();
		EditText signer = screen.findViewById(R.id.qianshou_Text_01_03);
		signer.setText("王五");
		// The default-signer button replaces any typed signer with message_74.
		click(screen, R.id.qianshou_click_button06);
		assertEquals(string(R.string.message_74), signer.getText().toString());
	}
}
