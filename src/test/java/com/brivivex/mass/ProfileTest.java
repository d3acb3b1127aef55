/*
 * Covers the profile screen, the avatar flow and the clip picture screen, with native graphics so
 * that bitmaps, pixels and matrices are real. The profile tests start MineActivity and wait for
 * its name. They then edit the fields through dialogs and number pickers, and check both what the
 * server stored and what a later offline start shows. The avatar tests answer the activity's
 * camera, gallery and crop requests by hand, with MediaScanner registered under the media store
 * authority. The clip test drives ClipPictureActivity with synthetic drags and pinches, then
 * checks the square it saves and uploads.
 */
package com.brivivex.mass;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brivivex.mass.activity.ClipPictureActivity;
import com.brivivex.mass.activity.mine.MineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 to 22: the profile, the avatar, and the clip picture screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static MineActivity loadedProfile() throws Exception {
		MineActivity mine = Screens.start(MineActivity.class);
		// A non-empty name is the sign that the profile request has filled the screen.
		Screens.await(() -> !text(mine, R.id.mine_name_text).isEmpty());
		return mine;
	}

	/** Types into the edit dialog shown last and confirms. */
	private static EditText answerEditDialog(String answer) {
		// Acts on whichever dialog was shown last, so it must follow straight after the click that
		// opens the edit dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(R.id.updateusername_edittext);
		edit.setText(answer);
		dialog.findViewById(R.id.updateusername_ok).performClick();
		return edit;
	}

	/** Turns a picker as a finger would, telling its listener. */
	private static void turn(NumberPicker picker, String to) {
		// Finds the index of the wanted label and sets it through setValueInternal with notify
		// true. This is the picker's private path that also calls the value-change listener, which
		// public setValue does not. A label that is not shown gives index -1.
		int index = java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(to);
		ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", ClassParameter.from(int.class, index),
				ClassParameter.from(boolean.class, true));
	}

	private static String picked(NumberPicker picker) {
		// Reads the label under the current value, which takes the picker's minimum as 0.
		return picker.getDisplayedValues()[picker.getValue()];
	}

	@Test
	public void theProfileIsEditedAndSavedAndTheCacheShowsWhenTheServerIsDown() throws Exception {
		Screens.loginAs("1002", "13800000002");
		MineActivity mine = loadedProfile();
		assertEquals("李秀兰", text(mine, R.id.mine_name_text));
		assertEquals("女", text(mine, R.id.mine_sex_text));
		assertEquals("上海,浦东新区", text(mine, R.id.mine_zone_text));

		// Saving before any field has changed is refused with a toast.
		mine.findViewById(R.id.title_ok).performClick();
		assertEquals("请先修改个人信息", Screens.toast());

		mine.findViewById(R.id.mine_name_rl).performClick();
		answerEditDialog("秀兰");
		mine.findViewById(R.id.mine_age_rl).performClick();
		// The age dialog reuses the same edit field but limits it to numbers.
		assertEquals(InputType.TYPE_CLASS_NUMBER, answerEditDialog("59").getInputType());
		mine.findViewById(R.id.mine_sex_rl).performClick();
		// This dialog button sets the sex that is checked next.
		Screens.clickInDialog(R.id.dialog_user_findpassword);
		assertEquals("男", text(mine, R.id.mine_sex_text));

		mine.findViewById(R.id.mine_zone_rl).performClick();
		Dialog address = ShadowDialog.getLatestDialog();
		NumberPicker province = (NumberPicker) address.findViewById(R.id.address_province);
		NumberPicker city = (NumberPicker) address.findViewById(R.id.address_city);
		// The pickers open on the region already saved.
		assertEquals("上海", picked(province));
		assertEquals("浦东新区", picked(city));
		// The province is turned first, so the city picker holds that province's cities when the
		// city label is looked up.
		turn(province, "广东");
		turn(city, "深圳市");
		address.findViewById(R.id.address_ok).performClick();
		assertEquals("广东,深圳市", text(mine, R.id.mine_zone_text));

		mine.findViewById(R.id.title_ok).performClick();
		Screens.awaitToast("修改个人信息成功");
		assertTrue(mine.isFinishing());
		// The server's stored record shows what the save sent. The gender sent as 1 goes with the
		// sex shown after the dialog.
		Map<String, String> saved = server.user("13800000002");
		assertEquals("秀兰", saved.get("username"));
		assertEquals("59", saved.get("age"));
		assertEquals("1", saved.get("gender"));
		assertEquals("广东,深圳市", saved.get("region"));

		// A second start reads the saved values back from the server.
		MineActivity again = loadedProfile();
		assertEquals("秀兰", text(again, R.id.mine_name_text));
		assertEquals("广东,深圳市", text(again, R.id.mine_zone_text));
		// With the server stopped, the screen reports the network failure yet shows the edited
		// values, the sex included, from its cache.
		server.stop();
		MineActivity offline = Screens.start(MineActivity.class);
		Screens.awaitToast("网络连接失败，请检查网络。");
		assertEquals("秀兰", text(offline, R.id.mine_name_text));
		assertEquals("男", text(offline, R.id.mine_sex_text));
	}

	@Test
	public void anEmptyRegionStartsThePickersAtBeijing() throws Exception {
		Screens.loginAs("1003", "13800000003");
		MineActivity mine = loadedProfile();
		mine.findViewById(R.id.mine_zone_rl).performClick();
		Dialog address = ShadowDialog.getLatestDialog();
		assertEquals("北京", picked((NumberPicker) address.findViewById(R.id.address_province)));
		assertEquals("东城区", picked((NumberPicker) address.findViewById(R.id.address_city)));
	}

	/** The host's crop answers with the cropped picture in "data". */
	private static Intent cropResult(int color) {
		// A 200 by 200 square of one colour, so the upload and the shown picture can be checked by
		// size and by the centre pixel.
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(color);
		return new Intent().putExtra("data", cropped);
	}

	private static void answer(Activity activity, ShadowActivity.IntentForResult request, Intent data) {
		// Delivers RESULT_OK with the given data as the answer to the request's intent, as if the
		// started screen had returned.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
	}

	/**
	 * The host's media scanner, which the host asks for a content URI when an app of target SDK
	 * below 30 hands the camera a file URI. Its pictures keep no file (DATA is null), as a cloud provider's do.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call answers with the same content URI for the new picture, whatever method is
			// asked for.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// One row with every requested column null, so a lookup of the file path column finds
			// no file.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[projection.length]);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theAvatarIsPickedCroppedUploadedAndShown() throws Exception {
		// Registers the provider under the media store authority, so the camera request can get
		// its output URI.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Screens.loginAs("1001", "13800000001");
		MineActivity mine = loadedProfile();
		mine.findViewById(R.id.mine_cover_rl).performClick();
		// btn2 of the picture dialog starts the camera, and its intent must carry an output
		// location.
		Screens.clickInDialog(R.id.btn2);
		ShadowActivity.IntentForResult camera = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		mine.findViewById(R.id.mine_cover_rl).performClick();
		// btn1 starts the gallery pick. The picked URI must then be passed on unchanged to the
		// crop action.
		Screens.clickInDialog(R.id.btn1);
		ShadowActivity.IntentForResult gallery = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		answer(mine, gallery, new Intent().setData(picture));
		ShadowActivity.IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());

		// The crop's bitmap comes back in data. It is uploaded and also shown as the cover.
		answer(mine, crop, cropResult(Color.BLUE));
		Screens.awaitToast("修改头像成功");
		// The stored bytes decode to the same 200-pixel blue square.
		Bitmap stored = BitmapFactory.decodeByteArray(server.avatar("1001"), 0, server.avatar("1001").length);
		assertEquals(200, stored.getWidth());
		assertEquals(Color.BLUE, stored.getPixel(100, 100));
		ImageView cover = (ImageView) mine.findViewById(R.id.mine_cover_image);
		assertEquals(Color.BLUE, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(100, 100));
	}

	@Test
	public void aRefusedOrFailedUploadIsReported() throws Exception {
		Screens.loginAs("1001", "13800000001");
		MineActivity mine = loadedProfile();
		// The login switches to an unknown user after the profile has loaded, so the server
		// refuses the upload with a user error.
		Screens.loginAs("9999", "13900000000");
		mine.findViewById(R.id.mine_cover_rl).performClick();
		Screens.clickInDialog(R.id.btn1);
		answer(mine, shadowOf(mine).getNextStartedActivityForResult(),
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
		answer(mine, crop, cropResult(Color.RED));
		Screens.awaitToast("用户不存在");
		server.stop();
		// The same crop answer is replayed with the server stopped, and again with every reply set
		// to an HTML string. Both cases report a failed change.
		answer(mine, crop, cropResult(Color.RED));
		Screens.awaitToast("修改头像失败");
		answerAll("<html>");
		answer(mine, crop, cropResult(Color.RED));
		Screens.awaitToast("修改头像失败");
	}

	@Test
	public void theClipScreenMovesScalesCropsAndUploadsThePicture() throws Exception {
		Screens.loginAs("1001", "13800000001");
		// A 600 by 400 picture, wider than it is tall, is written to the cache as a PNG and passed
		// by its path.
		Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.GREEN);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(file);
		source.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipPictureActivity.class)
				.putExtra("bitmapPath", file.getAbsolutePath());
		ActivityController<ClipPictureActivity> controller = Robolectric.buildActivity(ClipPictureActivity.class, intent).setup();
		// Cycling the activity through pause, stop, restart and resume means the crop is done
		// after the screen has come back to the front.
		controller.pause().stop().restart().start().resume();
		ClipPictureActivity clip = controller.get();
		// Rendering one frame gives the views their sizes.
		Screens.render(clip, 16);
		ImageView picture = (ImageView) clip.findViewById(R.id.src_pic);
		float[] start = values(picture);
		// The crop frame is the clip view's width less 40, and the picture starts scaled so that
		// its 400-pixel height fills it. For a 480-wide view the frame is 440 and the scale is
		// 1.1.
		int frame = clip.findViewById(R.id.clipview).getWidth() - 40;
		assertEquals(frame, 400 * start[Matrix.MSCALE_Y], 1);

		long now = SystemClock.uptimeMillis();
		// A drag from (100, 200) to (70, 230) must move the picture by -30 in x and +30 in y.
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 70, 230, 0));
		float[] dragged = values(picture);
		assertEquals(start[Matrix.MTRANS_X] - 30, dragged[Matrix.MTRANS_X], 0.5);
		assertEquals(start[Matrix.MTRANS_Y] + 30, dragged[Matrix.MTRANS_Y], 0.5);
		// A second finger goes down with the two 50 apart. Moving them to 100 apart must double
		// the scale.
		picture.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
		picture.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_MOVE, 100));
		assertEquals(2 * start[Matrix.MSCALE_X], values(picture)[Matrix.MSCALE_X], 0.01);
		picture.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 200, 0));
		// Lets the screen idle after the fingers lift, before cropping.
		Screens.idleFor(400);

		// Confirming crops the frame area, uploads it and finishes with the saved file's path in
		// the image extra.
		clip.findViewById(R.id.sure).performClick();
		Screens.await(clip::isFinishing);
		assertEquals("修改头像成功", Screens.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		String saved = shadowOf(clip).getResultIntent().getStringExtra("image");
		Bitmap cropped = BitmapFactory.decodeFile(saved);
		// The saved crop is exactly one frame wide and high, and the server holds as many bytes as
		// the file.
		assertEquals(frame, cropped.getWidth());
		assertEquals(frame, cropped.getHeight());
		assertEquals(new File(saved).length(), server.avatar("1001").length);
	}

	@Test
	public void aPictureWithoutAFileClosesTheClipScreen() throws Exception {
		// With the provider giving no file path, the screen cannot open the picture, so it closes
		// at once with the failure toast.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ClipPictureActivity clip = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ClipPictureActivity.class)
				.putExtra("bitmap", Uri.parse("content://media/external/images/media/7")));
		assertTrue(clip.isFinishing());
		assertEquals("修改头像失败", Screens.toast());
	}

	private static float[] values(ImageView picture) {
		float[] values = new float[9];
		// The nine matrix values are read with the Matrix index constants, such as MSCALE_X and
		// MTRANS_Y.
		picture.getImageMatrix().getValues(values);
		return values;
	}

	/** Two fingers on the picture, this far apart around (150, 200). */
	private static MotionEvent pinch(long now, int action, float distance) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The two pointers sit on either side of x 150. At a distance of 50 they are at 125
			// and 175.
			coords[i].x = 150 + (i == 0 ? -distance / 2 : distance / 2);
			coords[i].y = 200;
		}
		// Two pointers, with no meta or button state, precision 1 in x and y, and zero device,
		// edge flags, source and flags.
		return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
