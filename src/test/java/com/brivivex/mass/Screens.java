package com.brivivex.mass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.brivivex.mass.callback.HttpHandlerCallBack;
import com.brivivex.mass.callback.HttpResponseHandlerCallBack;
import com.brivivex.mass.http.HttpManage;
import com.brivivex.mass.info.ResponseErrorInfo;
import com.brivivex.mass.info.ResponseInfo;
import com.brivivex.mass.adapter.SchoolRoomAdapter;
import com.brivivex.mass.utils.SharedPreferencesUtil;
import com.brivivex.mass.view.refresh.RefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts screens as the host does, and waits for what the app's background threads post to the
 * main looper.
 */
public final class Screens {

	private Screens() {
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static <T extends Activity> T start(Class<T> type) throws ClassNotFoundException {
		return start(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Saves a login as LoginActivity does. */
	public static void loginAs(String memberid, String phone) {
		SharedPreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "key_login_userid", memberid);
		SharedPreferencesUtil.saveBoolean(RuntimeEnvironment.getApplication(), "key_login_info", true);
		SharedPreferencesUtil.saveString(RuntimeEnvironment.getApplication(), "key_login_phone", phone);
		MassApplication.getInstenes().setUserId(memberid);
	}

	/** Stores a square avatar of this size for the member through the app's upload. */
	public static void uploadAvatar(String memberid, int size) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final boolean[] done = new boolean[1];
		HttpManage.uploadFile("{\"memberid\":\"" + memberid + "\"}", file,
				"http://api.server.example:8088/publicCAS/user/setAvatar",
				new HttpResponseHandlerCallBack(new HttpHandlerCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo info) {
						done[0] = true;
					}

					@Override
					public void onFailure(ResponseErrorInfo errorInfo) {
					}
				}));
		await(() -> done[0]);
	}

	/** The class name of the screen the activity started last, or null. */
	public static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text, then forgets it so that a later wait needs a new one. */
	public static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Clicks a button of the dialog shown last. */
	public static void clickInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
	}


	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the main looper's clock run on. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets time run as the host does while it draws the window every frame, so slides settle. */
	public static void render(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			idleFor(16);
			root.draw(canvas);
		}
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void await(BooleanSupplier condition) {
		await(condition, 10000);
	}

	public static void await(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + timeoutMillis + " ms");
			}
			sleep(20);
		}
	}

	/** Runs the main looper for a while so that answers under way arrive. */
	public static void settle() {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	/** The items a list shows: its rows, or for the course grids the cells of the grid. */
	public static int rows(RefreshListView list) {
		ListAdapter adapter = list.getAdapter() == null ? null
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		if (adapter instanceof SchoolRoomAdapter) {
			adapter.getView(0, null, list);
			return ((SchoolRoomAdapter) adapter).getmGv().getAdapter().getCount();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Taps the list's footer. */
	public static void loadMore(RefreshListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Pulls the list's header down far enough to refresh. */
	public static void pull(RefreshListView list) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 420; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 420, 0));
	}

	/** Draws the activity's window into a PNG file. */
	public static File savePng(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
