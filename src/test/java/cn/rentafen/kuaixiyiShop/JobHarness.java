package cn.rentafen.kuaixiyiShop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.rentafen.kuaixiyiShop.params.GloableParams;
import stubserver.Backend;

/**
 * Base of the job tests: a fresh backend stand-in for each test, the app pointed at it and signed
 * in as the seed's first shop, and waits that run the main looper until a reply has been shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobHarness {
	protected static final String SHOP = "13800000000";
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		GloableParams.HOST = backend.baseUrl();
		signIn(SHOP);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected void signIn(String shopId) {
		app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("userid", shopId).commit();
	}

	/** Runs the main looper until cond holds; fails after about five seconds. */
	protected void waitUntil(BooleanSupplier cond) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	/** Starts the activity that from asked to start last, as Android would. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		return start(expected, nextIntent(from, expected));
	}

	/** The Intent from asked to start last; fails unless it starts expected. */
	protected Intent nextIntent(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	/** The pager's fragment at position, as FragmentPagerAdapter tags it. */
	protected Fragment tab(FragmentActivity main, int position) {
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabpager + ":" + position);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** How many receivers are registered for action. */
	protected int receivers(String action) {
		return shadowOf((Application) app()).getReceiversForIntent(new Intent(action)).size();
	}

	/** Registers MediaScanner: with targetSdk 19, starting the camera asks it for the output file's Uri. */
	protected void mediaScanner() {
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
	}

	/**
	 * The media scanner Android asks (with the file's path) for a Uri of a camera's output file; this one gives the file's own.
	 * As a gallery's provider it answers a picked content://media/<path> with one row: an id, the type, then the path as _data.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "mime_type", MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { 1, "image/png", u.getPath() });
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}

