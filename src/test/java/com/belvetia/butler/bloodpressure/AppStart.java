package com.belvetia.butler.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.AdInfo;
import com.belvetia.butler.bloodpressure.manager.GlobalValueManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/**
 * The app's start, with Robolectric as its host: the backend stand-in, the launcher the manifest
 * names, its permissions granted, then the screen it goes on to, printed and saved as
 * target/start.png. Run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new BackendServer().start().setProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() throws IOException {
		Accounts.freshInstall();
		Activity main = toMain(launcher(true));
		assertEquals("com.belvetia.butler.bloodpressure.activity.MainActivity", main.getClass().getName());

		// the Home tab fills from the stand-in: its banners, their pictures loaded
		ViewAnimator banner = main.findViewById(R.id.ad_view_flipper);
		waitFor(() -> banner.getChildCount() > 0 && loaded(GlobalValueManager.getInstance(main).getAdBannerList()));
		idle(Duration.ofMillis(500));

		// the host has no status bar: give the window the insets a phone's status bar gives it,
		// under which the app tints its own bar
		View decor = main.getWindow().getDecorView();
		int statusBar = main.getResources().getDimensionPixelSize(
				main.getResources().getIdentifier("status_bar_height", "dimen", "android"));
		decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
				.setInsets(WindowInsets.Type.statusBars(), Insets.of(0, statusBar, 0, 0)).build());
		decor.requestLayout();
		idle(Duration.ofMillis(100));

		System.out.println("== " + main.getClass().getSimpleName());
		print(main.getWindow().getDecorView(), "");
		File png = new File("target/start.png");
		save(main.getWindow().getDecorView(), png);
		System.out.println("== saved " + png.getAbsolutePath());
	}

	/**
	 * Starts the activity of the manifest's MAIN/LAUNCHER filter and answers its permission
	 * request (all granted, or the first one denied).
	 */
	public static Activity launcher(boolean grant) {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("the manifest names no launcher", launch);
		Activity logo;
		try {
			logo = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ShadowActivity.PermissionsRequest request = shadowOf(logo).getLastRequestedPermission();
		assertNotNull("the launcher asks for no permission", request);
		System.out.println("== " + logo.getClass().getSimpleName() + " asks for " + Arrays.toString(request.requestedPermissions));
		int[] results = new int[request.requestedPermissions.length];
		if (grant) {
			shadowOf(app).grantPermissions(request.requestedPermissions);
		} else {
			results[0] = PackageManager.PERMISSION_DENIED;
			shadowOf(app).denyPermissions(request.requestedPermissions[0]);
		}
		logo.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		return logo;
	}

	/** Lets the launcher show its loading page for its 3 s, then starts the screen it moves on to. */
	public static Activity toMain(Activity logo) {
		waitFor(() -> ((ImageView) logo.findViewById(R.id.ad_iv)).getScaleType() == ImageView.ScaleType.CENTER_CROP);
		idle(Duration.ofSeconds(3));
		assertTrue("the launcher is still open after 3 s", logo.isFinishing());
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertNotNull(next);
		try {
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (and the background tasks it waits for) until the condition holds; at most 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean loaded(List<AdInfo> banners) {
		for (AdInfo ad : banners) {
			if (ImageLoader.getInstance().getMemoryCache().keys().stream().noneMatch(k -> k.startsWith(ad.image_url))) {
				return false;
			}
		}
		return true;
	}

	/** Lets this much of the app's time pass on the main looper. */
	public static void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** What the user sees: the visible texts, image buttons, and the number of rows of each list. */
	private static void print(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		String id = "";
		try {
			id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			// an id made at run time has no name
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": " + ((TextView) v).getText());
		} else if (v instanceof ImageView && v.isClickable()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id);
		} else if (v instanceof AdapterView) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": " + ((AdapterView<?>) v).getCount() + " rows");
		} else if (v instanceof ViewAnimator) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": " + ((ViewGroup) v).getChildCount() + " pages");
		} else if (v.isClickable() && !id.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id);
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}

	private static void save(View v, File png) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
