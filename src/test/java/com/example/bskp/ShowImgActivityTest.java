/*
 * Drives ShowImgActivity in Robolectric with a Base64 image passed in the "MESSAGE" extra, then
 * taps its save button and confirms the dialog. The first test checks three things: the width of
 * the image on screen, the success toast, and a single saved file whose name matches the expected
 * pattern and whose bytes decode back to the same width. The second test passes Base64 text that
 * is no picture and expects the failure toast. The start, click, dialog, idle and jpeg helpers
 * come from QueryScreenTestSupport.
 */
package com.example.bskp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The viewer's third source, an image handed in the extra, and saving. Its local-row and server sources are covered by ChaImg and ChaJian. */
@RunWith(RobolectricTestRunner.class)
// saving hands the file to MediaStore.insertImage, which decodes it with ImageDecoder: native graphics only
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowImgActivityTest extends QueryScreenTestSupport {

	@Test
	public void showsTheImageHandedInAndSavesItAsJpeg() throws Exception {
		// The width 41 handed to jpeg is the value both the shown ImageView and the saved file are
		// checked against.
		ShowImgActivity viewer = start(new Intent(app, ShowImgActivity.class).putExtra("MESSAGE", jpeg(41, 10)), ShowImgActivity.class);
		assertEquals(41, shownWidth(viewer, R.id.chakanimg_showimg));
		click(viewer, R.id.showimg_click_button01);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(string(R.string.message_64), ShadowToast.getTextOfLatestToast());
		// Lists the folder whose path is the public downloads path with "BSSP" appended directly
		// to it; exactly one entry means one save wrote one file.
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "BSSP").listFiles();
		assertEquals(1, saved.length);
		// The name is the prefix BSKJGZ, fourteen digits, then ".JPEG" with the dot escaped in the
		// regex.
		assertTrue(saved[0].getName().matches("BSKJGZ\\d{14}\\.JPEG"));
		byte[] written = Files.readAllBytes(saved[0].toPath());
		assertEquals(41, BitmapFactory.decodeByteArray(written, 0, written.length).getWidth());
	}

	@Test
	public void savingTextThatIsNoImageSaysItFailed() {
		// This is valid Base64 of plain text, so the extra decodes to bytes that hold no image and
		// the save reports message_65.
		String text = android.util.Base64.encodeToString("no picture".getBytes(), android.util.Base64.DEFAULT);
		ShowImgActivity viewer = start(new Intent(app, ShowImgActivity.class).putExtra("MESSAGE", text), ShowImgActivity.class);
		click(viewer, R.id.showimg_click_button01);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(string(R.string.message_65), ShadowToast.getTextOfLatestToast());
	}
}
