/*
 * Tests the waybill photo lookup screen, ChaImgActivity. Each test fills the local photo store
 * through PhotoDataDAO, types a number and presses query. It then reads which pictures the two
 * image views show. Every stored picture gets its own width (21, 23, 29, 31), so a shown width
 * tells which stored row was picked. Tapping a picture must start ShowImgActivity, and the viewer
 * must show that same picture.
 */
package com.example.bskp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.galdeno.PhotoData;
import com.galdeno.PhotoDataDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChaImgActivityTest extends QueryScreenTestSupport {

	/**
	 * Types the number into the query field and presses the query button, then returns the screen
	 * so its views can be checked.
	 */
	private ChaImgActivity lookUp(String number) {
		ChaImgActivity screen = start(ChaImgActivity.class);
		((EditText) screen.findViewById(R.id.chaimg_input_1)).setText(number);
		click(screen, R.id.chaimg_click_chaxun);
		return screen;
	}

	/** The viewer the tapped picture opens, started with the intent the screen built. */
	private ShowImgActivity tap(ChaImgActivity screen, int picture) {
		click(screen, picture);
		// The intent the screen started on the tap; starting the viewer from it shows what the
		// viewer receives.
		Intent show = started(screen);
		assertEquals(ShowImgActivity.class.getName(), show.getComponent().getClassName());
		return start(show, ShowImgActivity.class);
	}

	@Test
	public void showsTheNewestArrivalAndSignOffPhotosOfTheWaybill() {
		PhotoDataDAO photos = new PhotoDataDAO(app);
		photos.add(new PhotoData(NUMBER, "S-1", "2024年01月02日 08:00:00", "到件", "已上传", jpeg(21, 10)));
		photos.add(new PhotoData(NUMBER, "S-2", "2024年01月03日 08:00:00", "到件", "未上传", jpeg(23, 10)));
		photos.add(new PhotoData(NUMBER, "S-3", "2024年01月04日 08:00:00", "签收", "已上传", jpeg(29, 10)));
		photos.add(new PhotoData(OTHER, "S-4", "2024年01月05日 08:00:00", "到件", "已上传", jpeg(31, 10)));
		ChaImgActivity screen = lookUp(NUMBER);
		assertNull(ShadowToast.getTextOfLatestToast());
		// Of the two 到件 rows the later one, S-2 (width 23), is shown even though it is still 未上传.
		// The OTHER row (width 31) is left out.
		assertEquals(23, shownWidth(screen, R.id.chaimg_click_img1));
		assertEquals(29, shownWidth(screen, R.id.chaimg_click_img2));
		assertEquals(23, shownWidth(tap(screen, R.id.chaimg_click_img1), R.id.chakanimg_showimg));
		assertEquals(29, shownWidth(tap(screen, R.id.chaimg_click_img2), R.id.chakanimg_showimg));
	}

	@Test
	public void aWaybillWithoutPhotosShowsMessage78() {
		// NUMBER sits in the second constructor argument, where the other rows put the 识别码, and
		// the waybill is OTHER. A lookup of NUMBER must therefore find nothing and show
		// message_78.
		new PhotoDataDAO(app).add(new PhotoData(OTHER, NUMBER, "2024年01月05日 08:00:00", "到件", "已上传", jpeg(31, 10)));
		lookUp(NUMBER);
		assertEquals(string(R.string.message_78), ShadowToast.getTextOfLatestToast());
	}
}
