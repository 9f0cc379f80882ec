/*
 * Tests the tracking screen, ChaJianActivity. Scans made through the real DaoJian and QianShou
 * screens reach the test backend, and a query must list them oldest first, each with its type and
 * its note. A number that is too short opens a dialog and sets no adapter. The camera result and
 * the PDA scanner both fill the number field. Tapping a row fetches that event's photo from the
 * server on a worker thread and opens the viewer with it.
 */
package com.example.bskp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bs.Adapter.ChaJianAdapter;
import com.zltd.industry.ScannerManager;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChaJianActivityTest extends QueryScreenTestSupport {

	/**
	 * Types the number into the tracking field and presses query, so the list adapter is set when
	 * the query succeeds.
	 */
	private ChaJianActivity track(String number) {
		ChaJianActivity screen = start(ChaJianActivity.class);
		((EditText) screen.findViewById(R.id.chajian_input_1)).setText(number);
		click(screen, R.id.chajian_click_chaxun);
		return screen;
	}

	/**
	 * Builds the row view at the given position from the list's adapter, using a null convertView
	 * so a fresh view is inflated. It returns the text of one child view. This reads rows without
	 * a laid-out list.
	 */
	private static String row(ChaJianActivity screen, int position, int id) {
		ListView list = screen.findViewById(R.id.chajian_item_lv);
		return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void tracksTheScansOfTwoScreensOldestFirst() {
		loggedIn();
		// The order of these two scans sets the expected order of the rows: the 到件 scan is row 0
		// and the 签收 scan is row 1.
		scan(DaoJianActivity.class, "daojian", NUMBER);
		scan(QianShouActivity.class, "qianshou", NUMBER);
		ChaJianActivity screen = track(NUMBER);
		ListView list = screen.findViewById(R.id.chajian_item_lv);
		assertTrue(list.getAdapter() instanceof ChaJianAdapter);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(string(R.string.message_25), row(screen, 0, R.id.item_chajian_leixing));
		// The note is the message text followed by the site name in 【】.
		assertEquals(string(R.string.message_164) + "【" + SITE_NAME + "】", row(screen, 0, R.id.item_chajian_beizhu));
		assertEquals(string(R.string.message_26), row(screen, 1, R.id.item_chajian_leixing));
		assertEquals(string(R.string.message_167) + "【" + SITE_NAME + "】", row(screen, 1, R.id.item_chajian_beizhu));
		// Only the form of the time is checked, yyyy-MM-dd HH:mm:ss, because it is the time the
		// scan ran.
		assertTrue(row(screen, 1, R.id.item_chajian_riqi).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void tooShortANumberIsNotLookedUp() {
		loggedIn();
		// Five characters are refused. The dialog title shows the refusal, and the null adapter
		// shows that no result list was set.
		ChaJianActivity screen = track("12345");
		assertEquals(string(R.string.message_02), dialogTitle());
		assertNull(((ListView) screen.findViewById(R.id.chajian_item_lv)).getAdapter());
	}

	@Test
	public void theCameraAndThePdaScannerFillTheNumber() {
		loggedIn();
		ChaJianActivity screen = start(ChaJianActivity.class);
		click(screen, R.id.chajian_img_2);
		IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
		// Hands back the scanner result in the "result" extra, as CaptureActivity returns it.
		shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("result", NUMBER));
		idle();
		assertEquals(NUMBER, text(screen, R.id.chajian_input_1));
		// A PDA scan overwrites the number the camera filled, so both sources are checked in one
		// run.
		ScannerManager.getInstance().trigger(OTHER);
		idle();
		assertEquals(OTHER, text(screen, R.id.chajian_input_1));
	}

	@Test
	public void tappingARowShowsThatEventsPhotoFromTheServer() throws Exception {
		loggedIn();
		String photo = jpeg(37, 20);
		// a 到件 scan and its photo, as DaoJianActivity sends them
		JSONObject operator = new JSONObject().put("ZhangHao", ACCOUNT).put("MiMa", PASSWORD).put("WangDianBianHao", SITE)
				.put("XingMing", NAME).put("WangDianMingCheng", SITE_NAME);
		JSONObject scan = new JSONObject().put("WangDianBianHao", SITE).put("ZhangHao", ACCOUNT).put("DanHao", NUMBER)
				.put("DaoJianRiQi", "2021-01-01 00:00:00").put("ShiBieMa", "S-1").put("ZhongLiang", "").put("CaoZuoYuan", NAME)
				.put("ShangYiWangDian", "").put("CheQianHao", "");
		JSONObject upload = new JSONObject().put("ZhangHao", "").put("DanHao", NUMBER).put("ShiBieMa", "S-1").put("LeiXing", "到件").put("TuPian", photo);
		// The scan row and the photo row are posted straight to the backend with op bs12, each
		// expecting the reply 添加成功. Both use the identifier S-1, so the photo belongs to this
		// scan.
		assertEquals("添加成功", new ToHttpPost().diaoyongphp(operator.toString(), "0", scan.toString(), "DaoJianSaoMiao", "bs12", server.url()));
		assertEquals("添加成功", new ToHttpPost().diaoyongphp(operator.toString(), "0", upload.toString(), "TuPianShuJu", "bs12", server.url()));
		ChaJianActivity screen = track(NUMBER);
		ListView list = screen.findViewById(R.id.chajian_item_lv);
		// Row 0 is the only row, the 到件 scan posted above; its click listener starts the fetch.
		View row = list.getAdapter().getView(0, null, list);
		row.performClick();
		// a worker thread fetches the photo, opens the viewer, then closes its progress dialog
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The fetched Base64 picture is stored under TempImges before the viewer is started.
		assertEquals(photo, get("TempImges"));
		Intent show = started(screen);
		assertEquals(ShowImgActivity.class.getName(), show.getComponent().getClassName());
		// Width 37 is the posted picture, so the viewer shows what the server returned.
		assertEquals(37, shownWidth(start(show, ShowImgActivity.class), R.id.chakanimg_showimg));
	}
}
