/*
 * Holds the tests every scan screen must pass, run through each screen's own code against the test
 * backend server. A subclass supplies the screen class, the view id prefix, the backend table, the
 * photo setting key, the photo type and the spinner id. It may also override the refused length,
 * the two dialog titles and prepare. Views are found by name, so one test body works for every
 * screen whose layout follows the prefix_suffix naming. Results are checked on the server with op
 * bs17 and in the stored counter prefix+"jishu". serverFails swaps the backend for one on the same
 * port that replies with an empty body, and the @After method stops that replacement.
 */
package com.example.bskp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.galdeno.PhotoData;
import com.galdeno.PhotoDataDAO;
import com.zltd.industry.ScannerManager;
import com.zxing.activity.CaptureActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.backend.BackendServer;

/**
 * The jobs every scan screen offers, run through each screen's own code against the backend
 * stand-in. A subclass names the screen, its id prefix, its table, its photo setting and its type.
 */
public abstract class ScanScreenTestBase extends AppTestSupport {
	static final String NUMBER = "YT10000001", OTHER = "YT10000002";

	/**
	 * The activity each test starts through open().
	 */
	abstract Class<? extends Activity> screen();
	/** id prefix, also the counter key's prefix: daojian, paijian, ... */
	abstract String prefix();
	/**
	 * The backend table that serverHolds asks with bs17.
	 */
	abstract String table();
	/**
	 * The setting key that the photo tests set to "1" to switch photos on after a scan.
	 */
	abstract String photoSetting();
	/** LeiXing of the screen's photos. */
	abstract String type();

	/** Fills what the screen needs beyond the number before a scan is accepted. */
	void prepare(Activity screen) {
	}

	/** A number of a length the screen refuses. */
	String badLength() {
		// Five characters, which the base screens refuse; a subclass whose screen accepts five
		// returns a shorter value.
		return "12345";
	}

	/** Title of the dialog after a failed add (button or Enter). */
	int failedAddMessage() {
		return R.string.message_37;
	}

	/** Title of the "scan again" dialog after a failed camera scan. */
	int scanAgainMessage() {
		return R.string.message_35;
	}

	/**
	 * Resolves prefix_name to a view id at run time. getIdentifier returns 0 when the layout has
	 * no such name.
	 */
	int id(String name) {
		return app.getResources().getIdentifier(prefix() + "_" + name, "id", app.getPackageName());
	}

	/**
	 * Logs in first so the screen starts with the operator's settings. prepare runs after start
	 * because it fills views of the running screen.
	 */
	Activity open() {
		loggedIn();
		Activity screen = start(screen());
		prepare(screen);
		return screen;
	}

	void type(Activity screen, String number) {
		((EditText) screen.findViewById(id("Text_01_02"))).setText(number);
	}

	/**
	 * Types the number and presses the screen's add button, button01.
	 */
	void submit(Activity screen, String number) {
		type(screen, number);
		click(screen, id("click_button01"));
	}

	/** Asks the stand-in, as the app does (bs17), whether it holds a scan of this number. */
	boolean serverHolds(String number) throws Exception {
		JSONObject query = new JSONObject().put("ZhangHao", "").put("DanHao", number);
		// The server answers 存在 when the table holds a scan of the number; any other reply, an
		// empty one included, counts as not held.
		return "存在".equals(new ToHttpPost().diaoyongphp("{}", "0", query.toString(), table(), "bs17", server.url()));
	}

	/**
	 * Presses the positive button of the latest dialog and then idles, so work the button posts
	 * has run before the next assertion.
	 */
	void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void submitsATypedNumberByButtonAndByEnter() throws Exception {
		Activity screen = open();
		submit(screen, NUMBER);
		assertTrue(serverHolds(NUMBER));
		// The counter is stored under the prefix plus "jishu" and is "1" after the first scan.
		assertEquals("1", get(prefix() + "jishu"));
		assertEquals(NUMBER, text(screen, id("TextView_01_02")));
		type(screen, OTHER);
		EditText field = screen.findViewById(id("Text_01_02"));
		// Only an ACTION_UP Enter is sent, and it alone must submit the typed number.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertTrue(serverHolds(OTHER));
		// The on-screen counter shows both the button scan and the Enter scan.
		assertEquals("2", text(screen, id("TextView_01_01")));
	}

	@Test
	public void rejectsABadLengthWithoutAServerCall() throws Exception {
		Activity screen = open();
		submit(screen, badLength());
		assertEquals(string(R.string.message_36), dialogTitle());
		// The server does not hold the refused number, so the length check ran before any add was
		// sent.
		assertFalse(serverHolds(badLength()));
	}

	@Test
	public void blocksARepeatScanWhenRepeatScanTipsIsOn() throws Exception {
		set("RepeatScanTips", "1");
		Activity screen = open();
		submit(screen, NUMBER);
		submit(screen, NUMBER);
		assertEquals(string(R.string.message_115), dialogTitle());
		// The second, blocked scan did not raise the counter.
		assertEquals("1", get(prefix() + "jishu"));
	}

	/**
	 * The empty-reply server while a test uses it; null in tests that never call serverFails.
	 */
	HttpServer failing;

	/** The backend answers every request with an empty reply, which the screens count as a failure. */
	void serverFails() throws IOException {
		// The real backend is stopped first to free its port. The replacement binds the same port,
		// so the screens' stored URL now reaches it.
		server.stop();
		failing = HttpServer.create(new InetSocketAddress("127.0.0.1", server.port()), 0);
		failing.createContext("/", exchange -> {
			// Length 0 with HttpServer means a chunked body, and closing at once leaves that body
			// empty.
			exchange.sendResponseHeaders(200, 0);
			exchange.close();
		});
		failing.start();
	}

	@After
	public void stopFailing() {
		// Only tests that called serverFails have a server to stop here.
		if (failing != null) {
			failing.stop(0);
		}
	}

	@Test
	public void aFailedAddShowsItsDialog() throws Exception {
		Activity screen = open();
		serverFails();
		submit(screen, NUMBER);
		assertEquals(string(failedAddMessage()), dialogTitle());
		// After a failed add the last-number view stays empty.
		assertEquals("", text(screen, id("TextView_01_02")));
	}

	@Test
	public void scansByCameraAndReopensTheScanner() throws Exception {
		Activity screen = open();
		click(screen, id("click_button03"));
		IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
		// Delivers the camera scanner's result, the number in the "result" extra, as if
		// CaptureActivity had finished.
		shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("result", NUMBER));
		idle();
		assertTrue(serverHolds(NUMBER));
		// photos are off: the scanner opens again for the next parcel
		IntentForResult again = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), again.intent.getComponent().getClassName());
		// With photos off, the screen reopens the scanner with request code 9 rather than the
		// camera.
		assertEquals(9, again.requestCode);
	}

	@Test
	public void aFailedCameraScanOffersTheScannerAgain() throws Exception {
		Activity screen = open();
		click(screen, id("click_button03"));
		IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
		// The backend fails only after the scanner is open, so it is the submit of the scanned
		// number that fails.
		serverFails();
		shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("result", NUMBER));
		idle();
		assertEquals(string(scanAgainMessage()), dialogTitle());
		confirm();
		IntentForResult again = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(9, again.requestCode);
		// the next scan from the reopened scanner is submitted
		failing.stop(0);
		server = BackendServer.start(server.port(), BackendServer.defaultSeedFile());
		shadowOf(screen).receiveResult(again.intent, Activity.RESULT_OK, new Intent().putExtra("result", OTHER));
		idle();
		assertTrue(serverHolds(OTHER));
	}

	@Test
	public void scansByThePdaScanner() throws Exception {
		Activity screen = open();
		// A PDA scan is submitted at once and shown as the last number, with no button press.
		ScannerManager.getInstance().trigger(NUMBER);
		idle();
		assertTrue(serverHolds(NUMBER));
		assertEquals(NUMBER, text(screen, id("TextView_01_02")));
	}

	@Test
	public void deletesTheLastScanAfterConfirming() throws Exception {
		Activity screen = open();
		submit(screen, NUMBER);
		click(screen, id("click_button05"));
		// Confirms the delete dialog; message_41 and the cleared server row show the delete went
		// through.
		confirm();
		assertEquals(string(R.string.message_41), dialogTitle());
		assertFalse(serverHolds(NUMBER));
		assertEquals("0", get(prefix() + "jishu"));
		// a delete the server refuses
		submit(screen, OTHER);
		// OTHER is added before the server fails, so the counter is 1. The refused delete must
		// leave it at 1 and show message_40.
		serverFails();
		click(screen, id("click_button05"));
		confirm();
		assertEquals(string(R.string.message_40), dialogTitle());
		assertEquals("1", get(prefix() + "jishu"));
	}

	@Test
	public void resetsTheCounterAfterConfirming() {
		Activity screen = open();
		submit(screen, NUMBER);
		// button02 resets the counter only after confirming, both the stored value and the shown
		// one.
		click(screen, id("click_button02"));
		confirm();
		assertEquals("0", get(prefix() + "jishu"));
		assertEquals("0", text(screen, id("TextView_01_01")));
	}

	@Test
	public void copiesTheLastNumber() {
		Activity screen = open();
		submit(screen, NUMBER);
		// button04 copies the last scanned number to the clipboard and shows the message_174
		// toast.
		click(screen, id("click_button04"));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(NUMBER, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(string(R.string.message_174), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weighsWithTheStoredScale() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice scale = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(scale));
		Activity screen = open();
		// no stored scale: none found
		click(screen, id("CheckBox"));
		assertEquals(string(R.string.message_45), dialogTitle());
		set("shebeiAddress", scale.getAddress());
		click(screen, id("CheckBox"));
		// the scale sends once the screen has connected and listens
		BluetoothSocket socket = scale.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(socket).getInputStreamFeeder().write("05.21=".getBytes());
		// The weight is read off the main thread, so the test polls until the weight field shows
		// the expected value.
		waitFor(() -> "12.50".equals(text(screen, id("Text_01_01"))));
		assertEquals("12.50", text(screen, id("Text_01_01")));
	}

	/** The camera after a scan: request code 10, the picture handed over through the FileProvider. */
	void takePhoto(Activity screen) throws Exception {
		// The camera is expected with request code 10 and a FileProvider output URI in
		// EXTRA_OUTPUT.
		IntentForResult camera = playCamera(screen);
		assertEquals(10, camera.requestCode);
		assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void takesAPhotoAfterAScanAndKeepsItPending() throws Exception {
		set(photoSetting(), "1");
		Activity screen = open();
		submit(screen, NUMBER);
		takePhoto(screen);
		// The new photo is stored as 未上传, with the scanned number and the screen's own type.
		PhotoData photo = new PhotoDataDAO(app).getScrollData("未上传").get(0);
		assertEquals(NUMBER, photo.getDanHao());
		assertEquals(type(), photo.getLeiXing());
	}

	@Test
	public void uploadsThePhotoAtOnceWithImgTimerUp() throws Exception {
		set(photoSetting(), "1");
		set("ImgTimerUp", "1");
		Activity screen = open();
		submit(screen, NUMBER);
		takePhoto(screen);
		// With ImgTimerUp "1" the photo is sent right after it is taken and stored as 已上传.
		PhotoData photo = new PhotoDataDAO(app).getScrollData("已上传").get(0);
		assertEquals(type(), photo.getLeiXing());
		// The backend's photos map is keyed by 识别码, so the sent row is found by the local photo's
		// ShiBieMa.
		Map<String, String> uploaded = this.<Map<String, Map<String, String>>>held("photos").get(photo.getShiBieMa());
		assertEquals(NUMBER, uploaded.get("DanHao"));
		assertEquals(type(), uploaded.get("LeiXing"));
		// The server holds exactly the picture data stored locally under that 识别码.
		assertEquals(new PhotoDataDAO(app).find_str(photo.getShiBieMa()).getData(), uploaded.get("TuPian"));
	}

	@Test
	public void showsThePhotoOfTheLastScan() throws Exception {
		set(photoSetting(), "1");
		Activity screen = open();
		submit(screen, NUMBER);
		takePhoto(screen);
		// click_img opens the viewer with the last scan's photo, and the viewer must show a
		// picture.
		click(screen, id("click_img"));
		Intent show = started(screen);
		assertEquals(ShowImgActivity.class.getName(), show.getComponent().getClassName());
		ShowImgActivity viewer = start(show, ShowImgActivity.class);
		assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.chakanimg_showimg)).getDrawable());
	}

	@Test
	public void loadsTheSiteOrStaffList() {
		Activity screen = open();
		Spinner list = screen.findViewById(listId());
		// More than two entries are expected once the screen has filled the list on start.
		assertTrue(list.getCount() > 2);
	}

	/** The spinner the screen fills from the server on start. */
	abstract int listId();
}
