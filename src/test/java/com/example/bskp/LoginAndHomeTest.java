/*
 * Tests logging in and the home screen. Logging in stores the operator's site and name, starts
 * MainActivity, and the login screen remembers the last account. Short input and a wrong password
 * each open a dialog and start nothing. Each home tile starts its screen. Settings saved on the
 * settings screen are the values the scan screens read. The home screen's repeated check against
 * the server ends the process once the same account has logged in on another device, and it
 * creates a device code when none is stored.
 */
package com.example.bskp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.EditText;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest extends AppTestSupport {

	/**
	 * Starts the login screen, types the account and password and presses login, so the caller can
	 * see what the screen started or showed.
	 */
	private LoadingActivity logIn(String account, String password) {
		LoadingActivity loading = start(LoadingActivity.class);
		((EditText) loading.findViewById(R.id.loading_Text_01_01)).setText(account);
		((EditText) loading.findViewById(R.id.loading_Text_01_02)).setText(password);
		click(loading, R.id.loading_click_button);
		return loading;
	}

	@Test
	public void logInSavesTheOperatorAndGreetsOnHome() {
		LoadingActivity loading = logIn(ACCOUNT, PASSWORD);
		Intent next = started(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The operator's site name and name are stored as settings, which the home greeting and
		// later screens read.
		assertEquals(SITE_NAME, get("wangdianname"));
		assertEquals(NAME, get("yewuyuanname"));
		MainActivity home = start(next, MainActivity.class);
		assertEquals(string(R.string.Homeshowname) + "(" + NAME + ")", text(home, R.id.home_top_name));
		// the next start shows the last account
		assertEquals(ACCOUNT, text(start(LoadingActivity.class), R.id.loading_Text_01_01));
	}

	@Test
	public void tooShortInputAndWrongPasswordShowTheirDialogs() {
		// A ten-character account is refused with message_22, and no screen is started.
		LoadingActivity loading = logIn("1380013800", PASSWORD);
		assertEquals(string(R.string.message_22), dialogTitle());
		assertEquals(null, started(loading));
		loading = logIn(ACCOUNT, "000000");
		assertEquals(string(R.string.message_24), dialogTitle());
		assertEquals(null, started(loading));
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		loggedIn();
		MainActivity home = start(MainActivity.class);
		// The tiles and screens arrays are matched by index: tiles[i] must start screens[i]. A new
		// pair needs an entry in both.
		int[] tiles = {R.id.ShowTv3, R.id.ShowTv4, R.id.ShowTv13, R.id.ShowTv14, R.id.ShowTv15, R.id.ShowTv1, R.id.ShowTv9};
		Class<?>[] screens = {SheZhiActivity.class, AboutActivity.class, XiaDanActivity.class, XDJiLuActivity.class, ChaImgActivity.class, DaoJianActivity.class, ChaJianActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
		}
	}

	@Test
	public void settingsSavedOnTheSettingsScreenAreWhatTheScreensRead() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A bonded device lets the settings screen find a scale address, which it saves as
		// shebeiAddress.
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
		loggedIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.ShowTv3);
		SheZhiActivity settingsScreen = start(started(home), SheZhiActivity.class);
		// The server field shows the URL that loggedIn stored.
		assertEquals(server.url(), text(settingsScreen, R.id.shezhi_edit_serverip));
		((CheckBox) settingsScreen.findViewById(R.id.shezhi_check_repeatscantips)).setChecked(true);
		click(settingsScreen, R.id.shezhi_click_save);
		assertEquals("1", get("RepeatScanTips"));
		// The DaoJian photo box is left untouched, so it is saved as "0".
		assertEquals("0", get("DaoJianPhoto"));
		assertEquals("00:11:22:33:44:55", get("shebeiAddress"));
		// a repeat scan is now blocked
		DaoJianActivity scan = start(DaoJianActivity.class);
		// The same number is submitted twice; with RepeatScanTips now "1", the second submit must
		// open the repeat-scan dialog.
		for (int i = 0; i < 2; i++) {
			((EditText) scan.findViewById(R.id.daojian_Text_01_02)).setText("YT10000001");
			click(scan, R.id.daojian_click_button01);
		}
		assertEquals(string(R.string.message_115), dialogTitle());
	}

	@Test
	public void aboutShowsTheAppsNameAndVersion() {
		loggedIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.ShowTv4);
		AboutActivity about = start(started(home), AboutActivity.class);
		assertEquals(string(R.string.app_name), text(about, R.id.about_text_name));
		assertTrue(text(about, R.id.about_text_version).contains("1.0"));
	}

	@Test
	public void sessionEndsWhenTheAccountLogsInOnAnotherDevice() {
		logIn(ACCOUNT, PASSWORD);
		start(MainActivity.class);
		// Runs the main looper's tasks due within 3 seconds; this check finds the device code
		// still current, so the process lives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// the same account logs in on another device
		String firstDevice = get("identity");
		set("identity", "");
		logIn(ACCOUNT, PASSWORD);
		set("identity", firstDevice);
		// the first device's next check
		start(MainActivity.class);
		// Sixteen seconds lets the check run again; it finds a different device logged in and
		// kills the process.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void theHeartbeatMakesADeviceCodeWhenTheStoredOneIsEmpty() {
		logIn(ACCOUNT, PASSWORD);
		set("identity", "");
		start(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// 36 characters is the length of a UUID in its usual string form.
		assertEquals(36, get("identity").length());
	}
}
