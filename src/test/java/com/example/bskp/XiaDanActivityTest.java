/*
 * Tests the order form XiaDanActivity by tapping its rows, catching each startActivityForResult
 * through Robolectric, starting the requested screen by hand and handing its result back with
 * receiveResult. open and back pair through the asked map, so a sub-screen has to be opened with
 * open before back can return it. fill walks the four screens: sender and receiver, item with
 * photo, pickup slot, and waybill with its scanner. The tests then check the orders and photos
 * that held reports, the local XiaDanData rows, the reset form, the full-size photo viewer, the
 * validation messages, the GPS fix, and the history list with its delete.
 */
package com.example.bskp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bs.checkableTextView.CheckableTextView;
import com.dratara.GPSLocationManager;
import com.galdeno.XiaDanData;
import com.galdeno.XiaDanDataDAO;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.backend.BackendServer;

/** The customer order (XiaDanActivity and the four screens it starts), its position and its history. */
@RunWith(RobolectricTestRunner.class)
public class XiaDanActivityTest extends AppTestSupport {
	/**
	 * The item screen's camera URI must carry this FileProvider authority; takePhoto asserts it.
	 */
	static final String AUTHORITY = "com.example.camerralbumtest.fileproviderbssp";

	/** What each open sub-screen was started for, to hand its result back to its caller. */
	private final Map<Activity, IntentForResult> asked = new HashMap<>();

	/**
	 * Runs before each test.
	 */
	@Before
	public void freshLocationManager() throws Exception {
		// the singleton keeps the LocationManager of the first application; each test has its own
		Field instance = GPSLocationManager.class.getDeclaredField("instance");
		// setAccessible lets the reflective write go through whatever the field's access modifier
		// is.
		instance.setAccessible(true);
		// The null first argument addresses the static field itself.
		instance.set(null, null);
	}

	/** Taps a view of the caller and starts, with the intent the caller built, the screen it asked for. */
	<T extends Activity> T open(Activity caller, int id, Class<T> type, int requestCode) {
		click(caller, id);
		// Pops the oldest pending request, so each open consumes exactly one start; a click that
		// started nothing leaves request null and the next line throws.
		IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		// Checking both class and request code makes a wrong row mapping fail here rather than
		// later in back.
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		assertEquals(requestCode, request.requestCode);
		// The screen is started with the very intent the caller built, so every extra the caller
		// put in reaches it.
		T screen = start(request.intent, type);
		// The request is keyed by the activity instance, and back looks it up by the same
		// instance.
		asked.put(screen, request);
		return screen;
	}

	/** Hands the finished screen's result back to its caller, as Android does. */
	void back(Activity caller, Activity screen) {
		// Only a screen that called finish has its result delivered; an unfinished one fails here.
		assertTrue(screen.isFinishing());
		// Passing the original request intent lets the caller's shadow match it to its request
		// code, followed by the result code and data the screen set.
		shadowOf(caller).receiveResult(asked.get(screen).intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// Drains the main looper so that work queued while the result was handled runs before the
		// next step.
		idle();
	}

	/**
	 * Sets the text directly without key events; this works for any TextView subclass, EditText
	 * included.
	 */
	static void type(Activity screen, int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	/** Plays the camera: writes a JPEG to the file behind the FileProvider URI the screen handed over. */
	void takePhoto(WuPingActivity item) throws Exception {
		// Tapping the image with no photo yet asks for the camera, and playCamera from the support
		// class returns that request.
		click(item, R.id.wuping_click_img);
		IntentForResult camera = playCamera(item);
		// EXTRA_OUTPUT is the Uri the camera is told to write the picture to.
		Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(AUTHORITY, target.getAuthority());
	}

	/** Fills the whole form through the four screens XiaDanActivity starts. */
	void fill(XiaDanActivity form, String receiver, String goods, String waybill) throws Exception {
		// Request codes 0 to 3 follow the four rows: people, item, service, waybill.
		JiJianActivity people = open(form, R.id.xiadan_click_01_05, JiJianActivity.class, 0);
		type(people, R.id.jijian_Text_01_01, "李娜");
		type(people, R.id.jijian_Text_01_02, "13900001111");
		type(people, R.id.jijian_Text_01_03, "青石镇一路1号");
		type(people, R.id.jijian_Text_02_01, receiver);
		type(people, R.id.jijian_Text_02_02, "13700002222");
		type(people, R.id.jijian_Text_02_03, "白河市二路2号");
		click(people, R.id.jijianxinxi_click_button);
		back(form, people);

		// the weight opens the item screen, like the rest of its row
		WuPingActivity item = open(form, R.id.xiadan_click_02_05, WuPingActivity.class, 1);
		type(item, R.id.wuping_Text_01_01, goods);
		// Repeated ids are pressed twice, and the order of the presses matters; this sequence
		// leads to the weight 1 and the dimensions 20, 10 and 10 that the first test expects.
		for (int id : new int[] {R.id.wuping_button_01_02, R.id.wuping_button_01_02, R.id.wuping_button_01_01,
				R.id.wuping_button_03_02, R.id.wuping_button_03_02, R.id.wuping_button_04_02, R.id.wuping_button_05_02}) {
			click(item, id);
		}
		takePhoto(item);
		click(item, R.id.wuping_click_button);
		back(form, item);

		FuWuActivity service = open(form, R.id.xiadan_click_03_04, FuWuActivity.class, 2);
		CheckableTextView[] slots = {service.findViewById(R.id.fuwu_tv_01), service.findViewById(R.id.fuwu_tv_02),
				service.findViewById(R.id.fuwu_tv_03), service.findViewById(R.id.fuwu_tv_04), service.findViewById(R.id.fuwu_tv_05)};
		assertTrue(slots[3].isChecked()); // the form's default 14:00-16:00
		// Choosing the second slot replaces the default, and the loop asserts that index 1 alone
		// is checked; the order later carries it as 10:00-12:00.
		click(service, R.id.fuwu_tv_02);
		for (int i = 0; i < slots.length; i++) {
			assertEquals(i == 1, slots[i].isChecked());
		}
		type(service, R.id.fuwu_Text_02_01, "请下午来");
		click(service, R.id.fuwu_click_button);
		back(form, service);

		InputDanHaoActivity number = open(form, R.id.xiadan_click_04_04, InputDanHaoActivity.class, 3);
		// The waybill screen opens the scanner itself with request code 0, so the calls nest: the
		// scanner returns to the waybill screen, which then returns to the form.
		CaptureActivity scanner = open(number, R.id.danhao_img_2, CaptureActivity.class, 0);
		// The code is typed into the view with the framework id android.R.id.edit and confirmed
		// with android.R.id.button1.
		type(scanner, android.R.id.edit, waybill);
		click(scanner, android.R.id.button1);
		back(number, scanner);
		click(number, R.id.danhao_click_button);
		back(form, number);
	}

	@Test
	public void placesAnOrderThroughItsScreens() throws Exception {
		XiaDanActivity form = start(XiaDanActivity.class);
		fill(form, "王芳", "文件", "YT20000001");
		// After fill, the weight row shows the weight 1.
		assertEquals("1", text(form, R.id.xiadan_click_02_05));
		assertTrue(((ImageView) form.findViewById(R.id.xiadan_click_img)).getDrawable() instanceof BitmapDrawable);
		click(form, R.id.xiadan_click_button);
		// Submitting a complete form shows the dialog titled message_14.
		assertEquals(string(R.string.message_14), dialogTitle());

		List<Map<String, String>> orders = held("orders");
		assertEquals(1, orders.size());
		Map<String, String> order = orders.get(0);
		assertEquals("李娜", order.get("JiJianRenXingMing"));
		assertEquals("青石镇一路1号", order.get("JiJianRenDiZhi"));
		assertEquals("王芳", order.get("ShouJianRenXingMing"));
		assertEquals("白河市二路2号", order.get("ShouJianRenDiZhi"));
		assertEquals("文件", order.get("WuPinMingCheng"));
		assertEquals("1", order.get("YuGuZhongLiang"));
		assertEquals("20", order.get("Chang"));
		assertEquals("10", order.get("Kuan"));
		assertEquals("10", order.get("Gao"));
		assertEquals("10:00-12:00", order.get("QiWangShangMenShiJian"));
		assertEquals("请下午来", order.get("LiuYan"));
		assertEquals("YT20000001", order.get("DanHao"));
		Map<String, Map<String, String>> photos = held("orderPhotos");
		// Photos are keyed by the order's DingDanHao, which ties this photo to this order; its
		// LeiXing is 下单.
		Map<String, String> photo = photos.get(order.get("DingDanHao"));
		assertEquals("下单", photo.get("LeiXing"));
		// The stored TuPianShuJu has to decode back to a bitmap through the activity's own
		// converter.
		assertTrue(XiaDanActivity.convertStringToIcon(photo.get("TuPianShuJu")) != null);

		// The same order is also kept in the local database as a single row with the same
		// DingDanHao.
		List<XiaDanData> saved = new XiaDanDataDAO(app).getScrollData();
		assertEquals(1, saved.size());
		assertEquals(order.get("DingDanHao"), saved.get(0).getDingDanHao());
		// the form is reset; the sender is kept for the next order
		assertEquals("李娜", text(form, R.id.xiadan_click_01_05));
		assertEquals("", text(form, R.id.xiadan_click_01_08));
		assertEquals("", text(form, R.id.xiadan_click_02_04));
		assertEquals("0", text(form, R.id.xiadan_click_02_05));
		assertEquals("14:00-16:00", text(form, R.id.xiadan_click_03_04));
		assertEquals("", text(form, R.id.xiadan_click_04_04));
		ImageView picture = form.findViewById(R.id.xiadan_click_img);
		// The image row is back on its placeholder drawable paizhao1.
		assertEquals(R.drawable.paizhao1, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theItemPhotoIsShownFullSizeAndClearedAfterConfirm() throws Exception {
		XiaDanActivity form = start(XiaDanActivity.class);
		WuPingActivity item = open(form, R.id.xiadan_click_img, WuPingActivity.class, 1);
		takePhoto(item);
		click(item, R.id.wuping_click_button);
		back(form, item);
		// The "second" extra of the finished item screen carries the photo string it returned to
		// the form.
		String photo = shadowOf(item).getResultIntent().getStringExtra("second");

		// the photo goes back to the item screen, which shows it full size
		item = open(form, R.id.xiadan_click_img, WuPingActivity.class, 1);
		assertEquals(photo, item.getIntent().getStringExtra("MESSAGE"));
		// With a photo present, the same image tap opens ShowImgActivity under TAKE_PHOTO instead
		// of the camera.
		ShowImgActivity viewer = open(item, R.id.wuping_click_img, ShowImgActivity.class, WuPingActivity.TAKE_PHOTO);
		Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.chakanimg_showimg)).getDrawable()).getBitmap();
		Bitmap taken = XiaDanActivity.convertStringToIcon(photo);
		// The bitmaps are compared by size, not pixel by pixel.
		assertEquals(taken.getWidth(), shown.getWidth());
		assertEquals(taken.getHeight(), shown.getHeight());

		// Clearing asks for confirmation under message_04; once confirmed and returned, the form
		// shows the placeholder again.
		click(item, R.id.wuping_click_qingchu);
		assertEquals(string(R.string.message_04), dialogTitle());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(item, R.id.wuping_click_button);
		back(form, item);
		ImageView picture = form.findViewById(R.id.xiadan_click_img);
		assertEquals(R.drawable.paizhao1, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aMissingFieldAndAShortWaybillShowTheirMessages() throws Exception {
		XiaDanActivity form = start(XiaDanActivity.class);
		// An empty form shows message_05, and no order is recorded.
		click(form, R.id.xiadan_click_button);
		assertEquals(string(R.string.message_05), dialogTitle());
		assertEquals(0, this.<List<?>>held("orders").size());

		InputDanHaoActivity number = open(form, R.id.xiadan_click_04_04, InputDanHaoActivity.class, 3);
		// "12345" is rejected with message_02, and the waybill screen stays open until a valid
		// number is entered.
		type(number, R.id.danhao_input_1, "12345");
		click(number, R.id.danhao_click_button);
		assertEquals(string(R.string.message_02), dialogTitle());
		assertFalse(number.isFinishing());
		type(number, R.id.danhao_input_1, "YT20000009");
		click(number, R.id.danhao_click_button);
		back(form, number);
		assertEquals("YT20000009", text(form, R.id.xiadan_click_04_04));
	}

	@Test
	public void theLastKnownGpsFixIsStoredAndSentWithTheOrder() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and the fix simulated before the form starts, so the form can
		// pick up the last known fix as it is created.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.5);
		fix.setLatitude(23.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		XiaDanActivity form = start(XiaDanActivity.class);
		idle();
		// The longitude is stored under JingDu and the latitude under WeiDu.
		assertEquals("113.5", get("JingDu"));
		assertEquals("23.25", get("WeiDu"));

		fill(form, "王芳", "文件", "YT20000001");
		click(form, R.id.xiadan_click_button);
		Map<String, String> order = this.<List<Map<String, String>>>held("orders").get(0);
		// The same two values travel with the order.
		assertEquals("113.5", order.get("JingDu"));
		assertEquals("23.25", order.get("WeiDu"));
	}

	@Test
	public void theHistoryListsTheOrdersAndDeletesOneAfterConfirm() throws Exception {
		XiaDanActivity form = start(XiaDanActivity.class);
		fill(form, "王芳", "文件", "YT20000001");
		click(form, R.id.xiadan_click_button);
		fill(form, "赵磊", "衣服", "YT20000002");
		click(form, R.id.xiadan_click_button);

		XDJiLuActivity history = start(XDJiLuActivity.class);
		ListView list = history.findViewById(R.id.xdjilu_item_lv);
		// The rows follow the order of submission: the first shows receiver 王芳 and the second
		// waybill YT20000002.
		assertEquals(2, list.getCount());
		View first = list.getChildAt(0);
		assertEquals(app.getString(R.string.xdjilu_item_shoujianren, "王芳"), text(first, R.id.item_xdjilu_shoujianren));
		assertEquals(app.getString(R.string.xdjilu_item_danhao, "YT20000002"), text(list.getChildAt(1), R.id.item_xdjilu_danhao));

		// Deleting the first row asks under message_04; once confirmed, the list and the table
		// both drop to one entry, and the adapter's item is the remaining DingDanHao.
		first.findViewById(R.id.item_xdjilu_delete).performClick();
		idle();
		assertEquals(string(R.string.message_04), dialogTitle());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getCount());
		List<XiaDanData> saved = new XiaDanDataDAO(app).getScrollData();
		assertEquals(1, saved.size());
		assertEquals("赵磊", saved.get(0).getShouJianRenName());
		assertEquals(saved.get(0).getDingDanHao(), list.getAdapter().getItem(0));
	}

	/**
	 * Overloads text for any view, so list rows can be read too.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
