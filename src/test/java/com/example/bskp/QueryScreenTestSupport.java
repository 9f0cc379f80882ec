package com.example.bskp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the query, photo and statistics screens' tests share: scans through the scan screens and photos. */
abstract class QueryScreenTestSupport extends AppTestSupport {
	/**
	 * Separate numbers from the scan screens' tests.
	 */
	static final String NUMBER = "YT20000001", OTHER = "YT20000002";

	/** A scan as the operator makes it: the scan screen opened, the number typed, its submit button, the screen closed. */
	void scan(Class<? extends Activity> screen, String prefix, String number) {
		// Each scan opens and fully closes its own screen, so later screens start from stored
		// state only.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
		Activity activity = controller.get();
		((EditText) activity.findViewById(id(prefix + "_Text_01_02"))).setText(number);
		click(activity, id(prefix + "_click_button01"));
		controller.pause().stop().destroy();
	}

	int id(String name) {
		// Finds an id by its full name, giving 0 when no such id exists.
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** A real JPEG of the given size, as the screens store it: Base64.DEFAULT. */
	static String jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the width matters, because the tests tell photos apart by it.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		// DEFAULT breaks lines, so expected and stored strings compare equal only with the same
		// flags.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** The width of the picture an image view shows, 0 when it shows none. */
	static int shownWidth(Activity activity, int id) {
		ImageView view = activity.findViewById(id);
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}
}
