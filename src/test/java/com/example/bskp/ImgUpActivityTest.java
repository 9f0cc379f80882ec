/*
 * Tests the photo upload screen, ImgUpActivity. The query button counts the local photos marked
 * 未上传, and the upload button sends each one to the backend. The photos are then read back from the
 * server by 识别码 with op bs13, and the local status must have changed. A second test presses query
 * and upload again while an upload is running; it must not start another upload with its own
 * progress dialog.
 */
package com.example.bskp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdeno.PhotoData;
import com.galdeno.PhotoDataDAO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImgUpActivityTest extends QueryScreenTestSupport {

	/** The photo the stand-in holds under this 识别码, as ChaJian's row tap asks for it (bs13). */
	private String serverPhoto(String shiBieMa) throws Exception {
		JSONObject query = new JSONObject().put("ZhangHao", "").put("ShiBieMa", shiBieMa);
		String reply = new ToHttpPost().diaoyongphp("{}", "0", query.toString(), "TuPianShuJu", "bs13", server.url());
		// The reply holds a posts array, and the picture is the 图片 field of its first element.
		return new JSONObject(reply).getJSONArray("posts").getJSONObject(0).getString("图片");
	}

	@Test
	public void countsThePendingPhotosAndUploadsEach() throws Exception {
		loggedIn();
		PhotoDataDAO photos = new PhotoDataDAO(app);
		String arrival = jpeg(21, 10), signOff = jpeg(23, 10);
		photos.add(new PhotoData(NUMBER, "S-1", "2024年01月02日 08:00:00", "到件", "未上传", arrival));
		photos.add(new PhotoData(OTHER, "S-2", "2024年01月02日 09:00:00", "签收", "未上传", signOff));
		photos.add(new PhotoData(OTHER, "S-3", "2024年01月02日 10:00:00", "到件", "已上传", jpeg(29, 10)));
		ImgUpActivity screen = start(ImgUpActivity.class);
		click(screen, R.id.imgup_click_button02);
		// Two of the three rows are 未上传, so the already uploaded S-3 is not counted.
		assertEquals("2", text(screen, R.id.imgup_TextView_01_01));
		assertTrue(screen.findViewById(R.id.imgup_click_button01).isEnabled());
		click(screen, R.id.imgup_click_button01);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(arrival, serverPhoto("S-1"));
		assertEquals(signOff, serverPhoto("S-2"));
		assertEquals(0, photos.getScrollData("未上传").size());
		assertEquals(1, photos.getScrollData("已上传").size());
	}

	@Test
	public void aQueryOrASecondUploadLeavesTheRunningUploadWhole() throws Exception {
		loggedIn();
		PhotoDataDAO photos = new PhotoDataDAO(app);
		photos.add(new PhotoData(NUMBER, "S-1", "2024年01月02日 08:00:00", "到件", "未上传", jpeg(21, 10)));
		photos.add(new PhotoData(OTHER, "S-2", "2024年01月02日 09:00:00", "签收", "未上传", jpeg(23, 10)));
		ImgUpActivity screen = start(ImgUpActivity.class);
		click(screen, R.id.imgup_click_button02);
		click(screen, R.id.imgup_click_button01);
		// Waits until exactly one of the two photos has gone up, so the next two clicks land while
		// the upload is still running.
		waitFor(() -> photos.getScrollData("未上传").size() == 1);
		click(screen, R.id.imgup_click_button02);
		click(screen, R.id.imgup_click_button01);
		// A single dialog in all shows that the second upload press opened no new progress dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, photos.getScrollData("未上传").size());
	}
}
