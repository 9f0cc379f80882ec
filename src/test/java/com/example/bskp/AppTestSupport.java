package com.example.bskp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.galdeno.Mesystem;
import com.galdeno.MesystemDAO;
import com.zltd.industry.ScannerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Login state and the backend stand-in for the app's screen tests. */
public abstract class AppTestSupport {
	public static final String ACCOUNT = "13800138001", PASSWORD = "123456", NAME = "张伟", SITE = "WD001", SITE_NAME = "青石镇网点";

	protected BackendServer server;
	protected Application app;
	protected MesystemDAO settings;

	@Before
	public void startBackend() throws Exception {
		// FileProvider keeps each authority's roots in a static cache; every test has its own files dir
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// sCache is private, so reflection is needed; clearing it makes the next getUriForFile
		// read this test's directories.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// the scanner stand-in is one per process: drop the listeners of earlier tests' screens
		Field scanner = ScannerManager.class.getDeclaredField("instance");
		scanner.setAccessible(true);
		scanner.set(null, null);
		app = RuntimeEnvironment.getApplication();
		// Granted before any screen starts, so screens never have to ask for permission during a
		// test.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT);
		server = BackendServer.start(0, BackendServer.defaultSeedFile());
		settings = new MesystemDAO(app);
		// Stored before any screen opens, so every request goes to this test's backend.
		settings.Up_str(new Mesystem("ServerIP", server.url()));
	}

	@After
	public void stopBackend() {
		// One backend per test; the next test starts a new one from the seed file.
		server.stop();
	}

	/** What a login through LoadingActivity leaves in t_system. */
	protected void loggedIn() {
		set("accountnumber", ACCOUNT);
		set("password", PASSWORD);
		set("wangdiannumber", SITE);
		set("wangdianname", SITE_NAME);
		set("yewuyuanname", NAME);
	}

	protected void set(String key, String value) {
		settings.Up_str(new Mesystem(key, value));
	}

	protected String get(String key) {
		return settings.find_str(key).getZhi();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T start(Intent intent, Class<T> type) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a view and lets the main looper run what that posts. */
	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run what a worker thread posts until the condition holds (at most 20 s). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 50 ms give the 20 s limit; each round idles the looper so results posted
		// by worker threads run.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// Checked once more so a timeout fails the test instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	/** Plays the camera the screen started: writes a picture where it asked for one and returns RESULT_OK. */
	protected static IntentForResult playCamera(Activity screen) throws IOException {
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen reads outputImage.jpg from its external cache dir; a 40×30 JPEG is enough to
		// decode.
		try (FileOutputStream out = new FileOutputStream(new File(screen.getExternalCacheDir(), "outputImage.jpg"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the screen has to take the picture from the file.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		return camera;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The next activity the given one started. */
	protected static Intent started(Activity activity) {
		// Each call takes one started intent off the queue, so calls return them in the order they
		// were started.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static AlertDialog dialog() {
		// The cast fails if the latest dialog is not an AppCompat AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The title of the latest dialog, as the user reads it. */
	protected static String dialogTitle() {
		AlertDialog dialog = dialog();
		// alertTitle is the id AppCompat gives the dialog's title view.
		View title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
		return ((TextView) title).getText().toString();
	}

	/** What the backend stand-in holds under one of its fields (it has no public view of them). */
	@SuppressWarnings("unchecked")
	protected <T> T held(String field) throws Exception {
		Field f = BackendServer.class.getDeclaredField(field);
		f.setAccessible(true);
		// Locking on the server makes writes its threads did under the same lock visible here.
		synchronized (server) {
			return (T) f.get(server);
		}
	}

	protected String string(int id) {
		return app.getString(id);
	}
}
