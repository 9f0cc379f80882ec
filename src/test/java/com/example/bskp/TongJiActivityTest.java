/*
 * Logs in, records two arrival scans and one signing scan, then opens the statistics screen and
 * taps its button. Once the progress dialog closes, the test reads the twelve figures, expecting 2
 * at the fourth position, 1 at the sixth, and zeros elsewhere.
 */
package com.example.bskp;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TongJiActivityTest extends QueryScreenTestSupport {

	@Test
	public void showsTheTwelveFiguresOfTodaysScans() throws Exception {
		loggedIn();
		scan(DaoJianActivity.class, "daojian", NUMBER);
		scan(DaoJianActivity.class, "daojian", OTHER);
		scan(QianShouActivity.class, "qianshou", NUMBER);
		TongJiActivity screen = start(TongJiActivity.class);
		click(screen, R.id.tongji_click_button01);
		// a worker thread makes the twelve calls, 500 ms apart; its closing dialog shows them
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		String[] shown = new String[12];
		for (int i = 0; i < 12; i++) {
			// With %02d and i + 1 the names run from tongji_TextView_01 to tongji_TextView_12, and
			// id resolves each name at run time.
			shown[i] = text(screen, id(String.format("tongji_TextView_%02d", i + 1)));
		}
		assertArrayEquals(new String[] {"0", "0", "0", "2", "0", "1", "0", "0.00", "0.00", "0.00", "0.00", "0.00"}, shown);
	}
}
