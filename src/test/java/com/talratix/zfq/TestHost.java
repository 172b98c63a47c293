package com.talratix.zfq;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.View.MeasureSpec;

import com.talratix.zfq.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host side of the app under Robolectric, shared by the tests and the start: the server
 * stand-in behind the JVM proxy, the install-time permission grant, the fixes that
 * LocalActivityManager needs, waiting for background work and writing screens.
 */
public final class TestHost {

	private static StandInServer server;

	private TestHost() {
	}

	/** A fresh server stand-in (fresh seed) for each test, routed to by the proxy setting. */
	public static StandInServer startServer() {
		if (server != null) {
			server.stop();
		}
		server = new StandInServer();
		int port;
		try {
			port = server.start();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	/** What installing the app grants (targetSdk 17), and the host fix for child activities. */
	public static void install() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.VIBRATE, Manifest.permission.ACCESS_FINE_LOCATION);
		com.android.sdksandbox.flags.FeatureFlags current = ReflectionHelpers.getStaticField(
				com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS");
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl fake =
				new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(current);
		fake.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", fake);
	}

	/** Server, install, then MainActivity created, started, resumed and shown. */
	public static MainActivity startApp() {
		startServer();
		install();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		controller.setup();
		idle();
		return controller.get();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds or five seconds pass; returns the condition. */
	public static boolean waitFor(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 5000;
		try {
			while (!condition.call() && System.currentTimeMillis() < deadline) {
				idle();
				Thread.sleep(10);
			}
			idle();
			return condition.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Draws the activity's window at 480x800 into target/screens/name.png. */
	public static File screen(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Robolectric's clock stands still while the looper idles, so an animation that re-posts
	 * itself until its time is up (the galleries' timed fling) would never end: each read of the
	 * animation clock moves it on by a millisecond.
	 */
	@Implements(AnimationUtils.class)
	public static class MovingAnimationClock {
		@Implementation
		protected static long currentAnimationTimeMillis() {
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			return SystemClock.uptimeMillis();
		}
	}

	/** Robolectric's getParent() ignores the mParent that LocalActivityManager sets. */
	@Implements(Activity.class)
	public static class RealParentShadowActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity p = super.getParent();
			return p != null ? p : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}
}
