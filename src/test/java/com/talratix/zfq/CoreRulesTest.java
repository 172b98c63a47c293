/*
 * Robolectric tests for NewsDataManager's cache, DateUtil.beforeTimeSpan and FormCheck. The cache
 * test saves seven rows, saves one of them again with a new pubtime, and checks filtering, paging,
 * read flags and deletion. The time test builds its timestamps relative to the current time, so it
 * gives the same result whenever it runs.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talratix.zfq.dataManager.NewsDataManager;
import com.talratix.zfq.entity.ListData;
import com.talratix.zfq.entity.NewsList;
import com.talratix.zfq.utils.DateUtil;
import com.talratix.zfq.utils.FormCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The news cache that every list rests on, and the form rules of the question desk. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * Every test row shares the same image path and source, so rows differ only by id, channel,
	 * atype and pubtime.
	 */
	private static NewsList news(int id, String channel, String atype, String pubtime) {
		NewsList n = new NewsList("t" + id, "/uploads/red.png", channel, "s");
		n.setId(id);
		n.setAtype(atype);
		n.setPubtime(pubtime);
		return n;
	}

	@Test
	public void newsCacheFiltersByChannelExcludesNatypeAndPages() {
		NewsDataManager manager = new NewsDataManager(RuntimeEnvironment.getApplication());
		List<ListData> page = new ArrayList<ListData>();
		for (int i = 1; i <= 5; i++)
			page.add(news(i, "7", "n", "2024-06-01 0" + i + ":00:00"));
		page.add(news(6, "7", "h", "2024-06-01 06:00:00"));
		page.add(news(7, "2", "n", "2024-06-01 07:00:00"));
		manager.save(page);
		// Saving id 3 again is expected to replace the row rather than add one; the count of 5
		// below and the Exist(3) check rely on that.
		manager.save(news(3, "7", "n", "changed"));

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("channelid", "7");
		params.put("natype", "h");
		params.put("p", "1");
		List<ListData> rows = manager.query(params);
		assertEquals(5, rows.size());
		for (ListData row : rows) {
			assertEquals("7", ((NewsList) row).getChannelid());
			assertFalse("h".equals(((NewsList) row).getAtype()));
		}

		// Channel 7 holds six rows including the atype h one; at four per page, page index 1 is
		// expected to hold the last two and index 2 none, so page indexes start at 0.
		List<ListData> second = manager.queryByPage("channelid = ?", new String[] { "7" }, 1, 4);
		assertEquals(2, second.size());
		assertEquals(0, manager.queryByPage("channelid = ?", new String[] { "7" }, 2, 4).size());

		assertEquals("changed", manager.Exist(3).getPubtime());
		assertNull(manager.Exist(99));
		assertEquals(ListData.NOTREAD, manager.Exist(4).getRead());
		manager.updateRead(4, ListData.READ);
		assertEquals(ListData.READ, manager.Exist(4).getRead());
		assertEquals(ListData.NOTREAD, manager.Exist(5).getRead());

		Map<String, String> unset = new LinkedHashMap<String, String>();
		unset.put("atype", ""); // a filter left empty is passed over, not the end of the filters
		unset.put("channelid", "2");
		assertEquals(1, manager.query(unset).size());
		manager.delete(unset);
		assertNull(manager.Exist(7));
		// Deleting channel 2 is expected to remove only id 7 and leave id 4's read flag as set
		// above.
		assertEquals(ListData.READ, manager.Exist(4).getRead());
	}

	private static String minutesAgo(long minutes) {
		return DateUtil.dateformat.format(new Date(System.currentTimeMillis() - minutes * 60 * 1000));
	}

	@Test
	public void timeSpanCountsElapsedDaysAndHoursAcrossMonthEnds() {
		// 40 days plus 90 minutes ago is expected to read 40天, and 5 hours 30 minutes ago 5小时, so
		// the smaller leftover units are dropped.
		assertEquals("40天", DateUtil.beforeTimeSpan(minutesAgo(40 * 24 * 60 + 90)));
		assertEquals("5小时", DateUtil.beforeTimeSpan(minutesAgo(5 * 60 + 30)));
	}

	@Test
	public void formRulesAcceptAndRefuse() {
		assertTrue(FormCheck.checkIsPhoneOrTel("13912345678"));
		assertTrue(FormCheck.checkIsPhoneOrTel("0535-1234567"));
		// Mobile numbers must start with 1 and have exactly eleven digits, so both a leading 2 and
		// a ten-digit number are refused.
		assertFalse(FormCheck.checkIsPhoneOrTel("23912345678"));
		assertFalse(FormCheck.checkIsPhoneOrTel("1391234567"));
		assertFalse(FormCheck.checkIsPhoneOrTel("phone"));

		assertTrue(FormCheck.checkEmailByValue("li.ming@example.com"));
		assertFalse(FormCheck.checkEmailByValue("li.ming@example"));
		assertFalse(FormCheck.checkEmailByValue("li ming@example.com"));

		assertTrue(FormCheck.numpwdTest("0535"));
		assertFalse(FormCheck.numpwdTest("ab12"));
		// The pattern [0-9]+ needs at least one digit, so the empty string fails.
		assertFalse(FormCheck.numpwdTest(""));
	}
}
