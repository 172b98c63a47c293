/*
 * Robolectric test that starts the app through TestHost and clicks each of the first eight
 * children of R.id.bottom in turn, calling TestHost.idle after each click. It checks that the
 * child is selected and that every id listed for that tab in TAB_VIEWS is shown under
 * R.id.realtabcontent, then saves a screen with TestHost.screen. Last, it returns to tab 4 and
 * expects its ViewContainer pager to hold three pages.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.talratix.zfq.widget.ViewContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the server stand-in, then MainActivity; each tab shows its own views, written to target/screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * One row per tab in bottom-bar order; the row index is the child index clicked, so another
	 * tab needs another row here.
	 */
	private static final int[][] TAB_VIEWS = { { R.id.main_news_views }, { R.id.main_news_views },
			{ R.id.main_news_views }, { R.id.main_news_views }, { R.id.main_news_views, R.id.expandableList },
			{ R.id.service_gridview }, { R.id.camera_all_tv, R.id.roadcondition_maplayout },
			{ R.id.intro_gridview } };

	@Test
	public void startsAndShowsEveryTab() throws Exception {
		MainActivity activity = TestHost.startApp();
		LinearLayout bottom = (LinearLayout) activity.findViewById(R.id.bottom);
		for (int i = 0; i < TAB_VIEWS.length; i++) {
			bottom.getChildAt(i).performClick();
			TestHost.idle();
			View content = activity.findViewById(R.id.realtabcontent);
			assertTrue(bottom.getChildAt(i).isSelected());
			for (int id : TAB_VIEWS[i])
				assertNotNull("tab " + i, visible(content, id));
			TestHost.screen(activity, "tab" + i);
		}
		bottom.getChildAt(4).performClick();
		TestHost.idle();
		ViewContainer desk = (ViewContainer) visible(activity.findViewById(R.id.realtabcontent), R.id.main_news_views);
		assertEquals(3, desk.getMyViewPager().getAdapter().getCount());
	}

	/** The visible view with that id under root, or null. */
	static View visible(View root, int id) {
		// isShown also requires every ancestor to be visible, so a view inside a hidden tab is
		// skipped; the search is depth first and returns the first match.
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = visible(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
