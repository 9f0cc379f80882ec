/*
 * Runs the shared scan-screen tests of ScanScreenTestBase against the problem screen by supplying
 * its class, id prefix, table, photo setting, type label, spinner, a number of bad length and two
 * message ids. Two extra tests cover the default-description button, which fills in message_108.
 * They also check that a chosen problem plus typed text reach the server as one description, read
 * back through the bs16 trace call.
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
public class WenTiActivityTest extends ScanScreenTestBase {
	Class<? extends Activity> screen() { return WenTiActivity.class; }
	String prefix() { return "wenti"; }
	String table() { return "WenTiSaoMiao"; }
	String photoSetting() { return "WenTiPhoto"; }
	String type() { return "问题"; }
	int listId() { return R.id.wenti_Spinner_miaoshu; }
	/**
	 * "AB" is two characters long and serves as the rejected number.
	 */
	String badLength() { return "AB"; }
	int failedAddMessage() { return R.string.message_110; }
	int scanAgainMessage() { return R.string.message_111; }


	@Test
	public void theDefaultDescriptionButtonFillsTheDescription() {
		Activity screen = open();
		click(screen, R.id.wenti_click_button06);
		assertEquals(string(R.string.message_108), text(screen, R.id.wenti_Text_01_03));
	}

	@Test
	public void sendsTheChosenProblemAsPrefixOfTheDescription() throws Exception {
		Activity screen = open();
		Spinner problems = screen.findViewById(R.id.wenti_Spinner_miaoshu);
		List<String> items = new ArrayList<>();
		// Collects the spinner entries in order; position 0 is the empty entry, so setSelection(3)
		// picks 外包装破损.
		for (int i = 0; i < problems.getCount(); i++) items.add(problems.getItemAtPosition(i).toString());
		assertEquals(Arrays.asList("", "地址不详", "电话无人接听", "外包装破损", "收件人拒收"), items);
		problems.setSelection(3);
		((EditText) screen.findViewById(R.id.wenti_Text_01_03)).setText("，外箱潮湿");
		submit(screen, NUMBER);
		// the trace shows the stored WenTiMiaoShu as 备注
		JSONObject q = new JSONObject().put("ZhangHao", "").put("DanHao", NUMBER);
		String reply = new ToHttpPost().diaoyongphp("{}", "0", q.toString(), "ZouJianLiuCheng", "bs16", server.url());
		// The expected remark is the chosen item followed directly by the typed text, which
		// carries its own leading comma.
		assertEquals("外包装破损，外箱潮湿", new JSONObject(reply).getJSONArray("posts").getJSONObject(0).getString("备注"));
	}
}
