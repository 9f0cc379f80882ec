/*
 * Exercises the com.galdeno DAOs against the database of the Robolectric application. Settings go
 * through MesystemDAO: seeded values, the server address fallback, update-or-insert and delete.
 * Orders go through XiaDanDataDAO, with a round trip and a delete by order number. Photos go
 * through PhotoDataDAO: replacement under the same code, lookup by code and type, listing by
 * state, and deletion by date and by code. Robolectric gives each test a new application, so the
 * seeds start fresh.
 */
package com.galdeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	/**
	 * The application context the DAOs open their database with.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void freshDatabaseSeedsSettingsAndServerAddress() {
		MesystemDAO dao = new MesystemDAO(context);
		assertEquals("0", dao.find_str("RepeatScanTips").getZhi());
		assertEquals("PianJianPhoto", dao.find_str("PianJianPhoto").getCanShu());
		assertEquals("http://203.0.113.10/2024/bssp/Servicepda.php", dao.Get_ServerIP());
		// The account number is seeded empty.
		assertEquals("", dao.get_accountnumber());
		// an unseeded key is absent, not null
		assertEquals("", dao.find_str("daojianjishu").getCanShu());
		// Once ServerIP is blanked, Get_ServerIP returns a built-in default instead of the seeded
		// address.
		dao.Up_str(new Mesystem("ServerIP", ""));
		assertEquals("http://203.0.113.20/bssp2021/Servicepda.php", dao.Get_ServerIP());
	}

	@Test
	public void upStrUpdatesExistingKeysAndInsertsNewOnes() {
		MesystemDAO dao = new MesystemDAO(context);
		dao.Up_str(new Mesystem("accountnumber", "13800000001"));
		// On the unseeded key the first Up_str inserts a row and the second updates it, so the
		// getter returns 4.
		dao.Up_str(new Mesystem("daojianjishu", "3"));
		dao.Up_str(new Mesystem("daojianjishu", "4"));
		assertEquals("13800000001", dao.get_accountnumber());
		assertEquals("4", dao.get_daojianjishu());
		// Add_str on a key seeded empty updates it too
		dao.Add_str(new Mesystem("wangdianname", "青石镇网点"));
		assertEquals("青石镇网点", dao.find_str("wangdianname").getZhi());
		// Once detele removes the row, find_str yields a record with an empty CanShu.
		dao.detele("daojianjishu");
		assertEquals("", dao.find_str("daojianjishu").getCanShu());
	}

	@Test
	public void ordersRoundTripAndDeleteByOrderNumber() {
		XiaDanDataDAO dao = new XiaDanDataDAO(context);
		// The constructor takes eighteen values, and getKuang and getGao read back the last two,
		// 20 and 30.
		dao.add(new XiaDanData("2026-12-12", "dev", "D1", "张三", "138", "北京", "李四", "139", "上海", "书", "2", "1", "上午", "轻放", "YD1", "10", "20", "30"));
		dao.add(new XiaDanData("2026-12-12", "dev", "D2", "王五", "137", "天津", "赵六", "136", "广州", "衣服", "1", "2", "下午", "", "", "1", "2", "3"));
		// getScrollData returns the rows in insertion order here, with D1 first.
		List<XiaDanData> all = dao.getScrollData();
		assertEquals(2, all.size());
		XiaDanData first = all.get(0);
		assertEquals("D1", first.getDingDanHao());
		assertEquals("李四", first.getShouJianRenName());
		assertEquals("YD1", first.getDanHao());
		assertEquals("20", first.getKuang());
		assertEquals("30", first.getGao());
		dao.detele("D1");
		all = dao.getScrollData();
		assertEquals(1, all.size());
		assertEquals("D2", all.get(0).getDingDanHao());
	}

	@Test
	public void photosFindByCodeAndTypeListByStateAndDelete() {
		PhotoDataDAO dao = new PhotoDataDAO(context);
		dao.add(new PhotoData("YD1", "S1", "2026-12-10 08:00:00", "到件", "未上传", "AAAA"));
		dao.add(new PhotoData("YD2", "S2", "2026-12-12 08:00:00", "签收", "已上传", "BBBB"));
		// a second record under the same 识别码 replaces the first
		dao.add(new PhotoData("YD1", "S1", "2026-12-10 08:00:00", "到件", "未上传", "AAAA"));
		// The lookup takes both code and type, and a type with no record gives an empty ShiBieMa
		// rather than null.
		assertEquals("AAAA", dao.find_str("S1", "到件").getData());
		assertEquals("", dao.find_str("S1", "签收").getShiBieMa());
		assertEquals("YD2", dao.find_str("S2").getDanHao());
		// Listing by 未上传 returns only S1, and its Data comes back empty, so the list does not
		// carry the image data.
		List<PhotoData> pending = dao.getScrollData("未上传");
		assertEquals(1, pending.size());
		assertEquals("S1", pending.get(0).getShiBieMa());
		assertEquals("", pending.get(0).getData());
		// deteletime removes S1, whose time lies before the given day.
		dao.deteletime("2026-12-11");
		assertEquals("", dao.find_str("S1").getShiBieMa());
		dao.detele("S2");
		assertTrue(dao.getScrollData("已上传").isEmpty());
	}
}
