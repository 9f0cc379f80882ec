/*
 * Runs the shared scan-screen tests on LanShouActivity, the pick-up screen, with its own refused
 * length and dialog titles. It also checks the screen's four spinners. The entries come from the
 * test backend's seed, each list led by an empty entry. The chosen payment kind, staff member, fee
 * and COD amount must reach the server. The insurance fee is computed from a rate the screen asks
 * the server for.
 */
package com.example.bskp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanShouActivityTest extends ScanScreenTestBase {
	Class<? extends Activity> screen() { return LanShouActivity.class; }
	String prefix() { return "lanshou"; }
	String table() { return "LanShouSaoMiao"; }
	String photoSetting() { return "LanShouPhoto"; }
	String type() { return "揽收"; }
	int listId() { return R.id.lanshou_Spinner_wangdian; }
	String badLength() { return "AB"; }
	int failedAddMessage() { return R.string.message_102; }
	int scanAgainMessage() { return R.string.message_103; }


	/**
	 * Reads every entry of a spinner through toString, in order, including the empty first entry.
	 */
	static List<String> items(Spinner spinner) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) out.add(spinner.getItemAtPosition(i).toString());
		return out;
	}

	/** The first element of a stand-in reply, asked as the app asks. */
	JSONObject ask(String table, String op, JSONObject b1, JSONObject b3) throws Exception {
		// Posts as the app does through ToHttpPost and parses the first element of the reply's
		// posts array. It throws if that array is empty.
		String reply = new ToHttpPost().diaoyongphp(b1.toString(), "0", b3.toString(), table, op, server.url());
		return new JSONObject(reply).getJSONArray("posts").getJSONObject(0);
	}

	@Test
	public void fillsItsFourListsAndSendsTheChoices() throws Exception {
		Activity screen = open();
		Spinner types = screen.findViewById(R.id.lanshou_Spinner_leixing), kinds = screen.findViewById(R.id.lanshou_Spinner_fukuanfangshi),
				staff = screen.findViewById(R.id.lanshou_Spinner_yewuyuan), sites = screen.findViewById(R.id.lanshou_Spinner_wangdian);
		assertEquals(Arrays.asList("", "包裹", "文件", "易碎品"), items(types));
		assertEquals(Arrays.asList("", string(R.string.message_169), string(R.string.message_170), string(R.string.message_171)), items(kinds));
		assertEquals(Arrays.asList("", "张伟", "李娜", "王强"), items(staff));
		assertEquals(Arrays.asList("", "青石镇网点", "柳湾网点", "松林路网点", "白沙分拨中心"), items(sites));
		// Position 3 is message_171; the server is expected to record it as 月结.
		kinds.setSelection(3);
		// Position 2 of the staff list is 李娜, the value checked later from ZouJianLiuCheng.
		staff.setSelection(2);
		((EditText) screen.findViewById(R.id.lanshou_Text_01_03)).setText("12");
		((EditText) screen.findViewById(R.id.lanshou_Text_01_04)).setText("30");
		submit(screen, NUMBER);
		JSONObject q = new JSONObject().put("ZhangHao", "").put("DanHao", NUMBER);
		JSONObject terms = ask("LuDanJiLu", "bs131", new JSONObject(), q);
		assertEquals("月结", terms.getString("付款方式"));
		assertEquals("12", terms.getString("运费"));
		// The COD amount comes back with two decimals ("30" to "30.00"), while the fee comes back
		// exactly as typed.
		assertEquals("30.00", terms.getString("代收金额"));
		assertEquals("李娜", ask("ZouJianLiuCheng", "bs16", new JSONObject(), q).getString("业务员"));
	}

	@Test
	public void computesTheInsuranceFeeFromTheServerRate() throws Exception {
		Activity screen = open();
		((EditText) screen.findViewById(R.id.lanshou_Text_01_05)).setText("1999");
		click(screen, R.id.lanshou_click_button06);
		// 1999 x 0.005 = 9.995, truncated to 2 decimals
		assertEquals("9.99", text(screen, R.id.lanshou_Text_01_06));
		submit(screen, NUMBER);
		JSONObject operator = new JSONObject().put("ZhangHao", ACCOUNT);
		// The fee just computed is the value the server's APP统计 statistic bs21 reports for this
		// account as CT1.
		assertEquals("9.99", ask("APP统计", "bs21", operator, operator).getString("CT1"));
	}
}
