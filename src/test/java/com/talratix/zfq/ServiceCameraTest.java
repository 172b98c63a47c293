/*
 * Exercises the camera map tab: markers come from the server or, offline, from the cache file of
 * the last fetch, and the tab also offers type filters, an info window and location updates that
 * stop with the view. cameraTab starts the app, clicks bottom-bar item 6 and waits for six
 * overlays. types then checks each marker's pin against the camera type read from its title. Tests
 * feed a location through the system property baidu.location, which noLocation clears after each
 * test so that it cannot reach the next one.
 */
package com.talratix.zfq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.talratix.zfq.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 路况 tab: cameras from the server stand-in or the cache file, filters, info window, location. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCameraTest {

	/**
	 * Indexed by camera type 1 to 3; types never yields 0, so entry 0 is never read.
	 */
	private static final int[] PINS = { 0, R.drawable.pin_green, R.drawable.pin_red, R.drawable.pin_purple };

	/** Starts the app, chooses 路况 and waits for the camera markers. */
	private static CameraFragment cameraTab() {
		MainActivity main = TestHost.startApp();
		((LinearLayout) main.findViewById(R.id.bottom)).getChildAt(6).performClick();
		TestHost.idle();
		final CameraFragment f = (CameraFragment) main.getSupportFragmentManager().findFragmentByTag("camera");
		// The wait is not asserted here; callers check the markers through types.
		TestHost.waitFor(() -> f.mBaiduMap != null && f.mBaiduMap.getOverlays().size() == 6);
		return f;
	}

	/** Each marker's pin colour against the camera type of its title; returns how many of each type. */
	private static int[] types(BaiduMap map) {
		int[] n = new int[4];
		for (Marker m : map.getOverlays()) {
			String t = m.getTitle();
			// A title starting with 南大街 is type 1 (green), one starting with 高速 is type 2 (red),
			// and any other is type 3 (purple).
			int type = t.startsWith("滨海路口") || t.startsWith("南大街") ? 1
					: t.startsWith("机场路") || t.startsWith("高速") ? 2 : 3;
			assertEquals(t, PINS[type], m.getIcon().getResourceId());
			n[type]++;
		}
		return n;
	}

	@After
	public void noLocation() {
		System.clearProperty("baidu.location");
	}

	@Test
	public void camerasShowAsMarkersAndTapShowsName() {
		CameraFragment f = cameraTab();
		BaiduMap map = f.mBaiduMap;
		// Two markers of each type, none left untyped.
		assertArrayEquals(new int[] { 0, 2, 2, 2 }, types(map));
		Marker first = map.getOverlays().get(0);
		// The listener is called directly, as a tap on the marker would.
		map.getOnMarkerClickListener().onMarkerClick(first);
		TextView shown = (TextView) map.getInfoWindow().getBitmapDescriptor().getView();
		assertTrue(shown.getText().toString().startsWith("滨海路口"));
		assertTrue(shown.getText().toString().contains("抓拍监控"));
		// A tap on the map, even at the marker's position, removes the info window.
		map.getOnMapClickListener().onMapClick(first.getPosition());
		assertNull(map.getInfoWindow());
	}

	@Test
	public void eachFilterShowsOnlyItsType() {
		CameraFragment f = cameraTab();
		TextView[] tabs = { f.all_tv, f.dxx_tv, f.kk_tv, f.dzy_tv };
		// Runs from 3 down to 0, so each filter is applied over another filter's state and "all"
		// comes last.
		for (int type = 3; type >= 0; type--) {
			tabs[type].performClick();
			int[] n = types(f.mBaiduMap);
			for (int k = 1; k <= 3; k++)
				assertEquals("filter " + type + " type " + k, type == 0 || type == k ? 2 : 0, n[k]);
			for (int k = 0; k < 4; k++)
				assertEquals(k == type, tabs[k].isSelected());
		}
	}

	@Test
	public void onlyTheFirstLocationMovesTheMap() {
		System.setProperty("baidu.location", "37.4601,121.4302");
		CameraFragment f = cameraTab();
		BaiduMap map = f.mBaiduMap;
		assertEquals(37.4601, map.getLocationData().latitude, 1e-9);
		// The first fix both sets the location layer and moves the map's target.
		assertEquals(121.4302, map.getMapStatus().target.longitude, 1e-9);
		System.setProperty("baidu.location", "37.5,121.5");
		f.mLocClient.start();
		TestHost.idle();
		assertEquals(37.5, map.getLocationData().latitude, 1e-9);
		// The later fix moves the location layer but leaves the map's target where the first fix
		// put it.
		assertEquals(37.4601, map.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void locationStopsWhenTheViewIsDestroyed() {
		CameraFragment f = cameraTab();
		LocationClient client = f.mLocClient;
		assertTrue(client.isStarted());
		FragmentManager fm = f.getFragmentManager();
		// Detaching destroys the fragment's view, and the location client must stop with it.
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		assertFalse(client.isStarted());
	}

	@Test
	public void offlineReadsTheCacheFileOfTheLastFetch() {
		// The first, online start fetches the cameras and writes the cache file that the offline
		// start reads.
		cameraTab();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(JJApplication.getInstance().networkIsAvailable());
		CameraFragment f = cameraTab();
		assertArrayEquals(new int[] { 0, 2, 2, 2 }, types(f.mBaiduMap));
	}

	@Test
	public void offlineWithNoCacheFileShowsAnEmptyMap() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(FileUtil.isNewsExist("cameradata"));
		// cameraTab is not used here, since it waits for six markers; the tab must still show,
		// with no markers.
		MainActivity main = TestHost.startApp();
		((LinearLayout) main.findViewById(R.id.bottom)).getChildAt(6).performClick();
		TestHost.idle();
		CameraFragment f = (CameraFragment) main.getSupportFragmentManager().findFragmentByTag("camera");
		assertTrue(f.getView().isShown());
		assertEquals(0, f.mBaiduMap.getOverlays().size());
	}
}
