/*
 * Lets the user pan and pinch-zoom a picture under a square frame, then crops that square from a
 * capture of the window, saves it as a PNG and uploads it. onCreate decodes a subsampled bitmap
 * and fits it so its shorter side spans the frame, whose side is the screen width minus 40 and
 * whose left edge is at 20. onTouch drives the shared matrix while dragging or pinching. On
 * release, xifu works out the shifts that bring the image back over the frame, and pingyiAnimation
 * plays them through matrixAnimator, which reads and changes the same matrix and fields. onClick
 * crops, writes and uploads the picture, and the handler reports the outcome and finishes.
 */
package com.brivivex.mass.activity;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brivivex.mass.MassApplication;
import com.brivivex.mass.R;
import com.brivivex.mass.callback.HttpHandlerCallBack;
import com.brivivex.mass.callback.HttpResponseHandlerCallBack;
import com.brivivex.mass.http.HttpManage;
import com.brivivex.mass.info.ResponseErrorInfo;
import com.brivivex.mass.info.ResponseInfo;
import com.brivivex.mass.utils.SharedPreferencesUtil;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.jsonUtil;
import com.brivivex.mass.widght.ClipView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ClipPictureActivity extends Activity implements View.OnTouchListener, View.OnClickListener {
	ImageView srcPic;

	private boolean flagMove;
	ClipView clipview;
	private static final String TAG = "ClipPictureActivity";
	// These matrixes will be used to scale points of the image
	Matrix matrix = new Matrix();
	Matrix matrix2 = new Matrix();

	/**
	 * Taken on ACTION_DOWN and on ACTION_POINTER_DOWN; each MOVE resets matrix to it and applies
	 * the whole gesture since then, so offsets do not pile up from event to event.
	 */
	Matrix savedMatrix = new Matrix();

	// The 3 states (events) which the user is trying to perform
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	// these PointF objects are used to record the point(s) the user is
	// touching
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * ox receives the midpoint's y and oy its x; matrixAnimator passes them as (oy, ox), so its
	 * scale pivot is the true (x, y) midpoint of the last pinch.
	 */
	private float ox;
	private float oy;
	private float bili;
	private float x;
	private float y;
	float oldDist = 1f;
	float alwaysDist = 1f;
	float currentWidth = 0;
	float imagewidth = 0;
	float imagehigth = 0;
	float currentHigth = 0;
	private float pingmukuan;
	private float pingmugao;
	private float beishu;
	private float left;
	private Float top, right, bottom;
	float num;
	private float[] values;
	private float chaoright, chaotop;
	private float ax, ay;
	float zuoyouyiValue, shangxiayiValue;
	private float houimgheigth;
	private float houimgwidth;
	private float f, currentScale, vbili;
	private int height;
	private int width;
	private float suofangbi, chushiY, chushiX;
	private float zfxbianchang;
	/**
	 * The fit scale from onCreate; vchushi is the same value rounded to 5 decimals, and vbili is
	 * rounded the same way, so the two can be compared with == after a snap back.
	 */
	float chushibeishu = 0;
	boolean chushibeishuflag = true;
	float sbar = 0f;
	private float vchushi;
	private Bitmap newBitmap;
	private float scale;
	Button sure;
	int titleBarHeight = 0;
	int statusBarHeight = 0;
	private ImageView view;
	private Intent intent;
	private Bitmap fianBitmap;
	private FileInputStream fis;
	boolean flagnum = true;
	private static File f2;
	private static int position;
	private ProgressBar pb;
	private float fangdabili;
	/**
	 * Start time of the last snap animation; onTouch drops every event for 300 ms after it.
	 */
	long time = 0;
	private float tupiansuofang;

	boolean tongxingzheng = false;
	private String img_path, errMsg;
	private boolean flag = true;
	float totalShiftX = 0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read the status bar height from the internal dimension resource
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int statusBarHeightId = Integer.parseInt(field.get(obj).toString());
			sbar = this.getResources().getDimensionPixelSize(statusBarHeightId);

		} catch (Exception e) {
			// If the reflection fails, sbar stays 0 and every frame position below is computed as
			// though there were no status bar.
			e.printStackTrace();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		pb = (ProgressBar) findViewById(R.id.clip_pb);
		srcPic = (ImageView) findViewById(R.id.src_pic);

		Intent intent = getIntent();
		String bitmapPath = intent.getStringExtra("bitmapPath");

		// The picture comes either from a file path extra or from a Uri in the "bitmap" extra,
		// which is resolved to a file through the MediaStore DATA column.
		if (bitmapPath == null) {
			position = intent.getIntExtra("position", 0);
			Uri uri = (Uri) intent.getExtras().get("bitmap");
			System.out.println("parse : " + uri.getPath());

			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);

			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();

			img_path = actualimagecursor.getString(actual_image_column_index);
			// A provider that keeps no file for the picture leaves DATA null: there is nothing to clip.
			if (img_path == null) {
				UIUtils.showToast(this, "修改头像失败");
				finish();
				return;
			}

			File file = new File(img_path);
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
			int imgWidth = opts.outWidth;
			int imgHeight = opts.outHeight;
			int scale = 1;
			// Integer ratios pick the sample size: a 4000x3000 image on a 1080x1920 screen gives
			// dx=3 and dy=1, so scale=3. A picture smaller than the screen gives 0 on both axes
			// and keeps scale=1.
			int dx = imgWidth / width;
			int dy = imgHeight / height;
			if (dx >= dy && dx > 1) {
				scale = dx;
			}
			if (dy > dx && dy > 1) {
				scale = dy;
			}

			opts.inSampleSize = scale;
			opts.inJustDecodeBounds = false;
			newBitmap = BitmapFactory
					.decodeFile(file.getAbsolutePath(), opts);

		} else {
			// Same subsampling as above, read straight from the given path.
			position = intent.getIntExtra("position", 0);
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bitmapPath, opts);
			int imgWidth = opts.outWidth;
			int imgHeight = opts.outHeight;
			int scale = 1;
			int dx = imgWidth / width;
			int dy = imgHeight / height;
			if (dx >= dy && dx > 1) {
				scale = dx;
			}
			if (dy > dx && dy > 1) {
				scale = dy;
			}

			opts.inSampleSize = scale;
			opts.inJustDecodeBounds = false;
			newBitmap = BitmapFactory.decodeFile(bitmapPath, opts);
		}
		srcPic.setImageBitmap(newBitmap);
		srcPic.setOnTouchListener(this);
		imagewidth = newBitmap.getWidth();
		imagehigth = newBitmap.getHeight();

		currentWidth = imagewidth;
		currentHigth = imagehigth;

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		pingmukuan = display.getWidth();
		pingmugao = display.getHeight();

		values = new float[9];
		matrix.getValues(values);
		left = 20f;
		// Frame in screen coordinates: on a 1080x1920 screen with sbar=60,
		// top=(1920-1080-40+60)/2=430, right=1060, bottom=1490 and side zfxbianchang=1040. The
		// image matrix works below the status bar, so the code uses top-sbar (370 here) as the
		// frame top in image space.
		top = (pingmugao - pingmukuan - 40f + sbar) / 2;
		right = pingmukuan - left;

		bottom = pingmugao - top;
		zfxbianchang = pingmukuan - 40;

		clipview = (ClipView) findViewById(R.id.clipview);
		// Sizes read here are read again in getBitmap, and only those later values are used for
		// the crop.
		width = clipview.getWidth();
		height = clipview.getHeight();

		sure = (Button) findViewById(R.id.sure);
		sure.setOnClickListener(this);

		if (flag) {
			flag = false;
			// Wider than tall: the height is scaled to the frame side and the top edge goes to
			// top-sbar. For 1333x1000 on that screen, suofangbi=1.04, the scaled width is 1386.3
			// and the x shift is -326.3/2-20=-183.2.
			if (imagewidth > imagehigth) {
				suofangbi = zfxbianchang / imagehigth;
				matrix.postScale(suofangbi, suofangbi);
				houimgheigth = imagehigth * suofangbi;
				houimgwidth = imagewidth * suofangbi;
				float chushizuoyi = -(houimgwidth - pingmukuan + 40) + 20;
				matrix.postTranslate((chushizuoyi / 2) - 20, top - sbar);
				bili = suofangbi;
				matrix.getValues(values);
				chushibeishu = values[0];

			} else {
				// Tall or square: the width fills the frame at x=20 and the image is centred
				// vertically on the frame. For 1000x1500, the scaled height is 1560, the overhang
				// is 520 and y=370-260=110.
				suofangbi = (pingmukuan - 40) / imagewidth;
				matrix.postScale(suofangbi, suofangbi);
				matrix.getValues(values);
				houimgheigth = imagehigth * suofangbi;
				houimgwidth = imagewidth * suofangbi;
				float chushixiayi = (top - sbar)
						- ((houimgheigth - pingmukuan + 40) / 2);
				matrix.postTranslate(20, chushixiayi);
				chushibeishu = values[0];

			}

			vchushi = Math.round(chushibeishu * 100000) / 100000f;
			srcPic.setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Ignore touches while a snap-back animation is running
		if (System.currentTimeMillis() - time < 300) {
			return false;
		}

		view = (ImageView) v;

		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			matrix.getValues(values);
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			float x0 = event.getX(0);
			float y0 = event.getY(0);

			float x1 = event.getX(1);
			float y1 = event.getY(1);
			float spanX = Math.abs(x1 - x0);
			float spanY = Math.abs(y0 - y1);

			float midX = (x0 + x1) / 2;
			float midY = (y0 + y1) / 2;
			oy = midX;
			ox = midY;

			oldDist = spacing(event);
			// ZOOM starts only when the fingers are more than 10 px apart, which keeps
			// newDist/oldDist away from a tiny divisor.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}

			break;

		// There is no break, so after xifu the code falls into ACTION_POINTER_UP, runs the
		// zoom-limit check and resets mode.
		case MotionEvent.ACTION_UP:
			if (!flagMove) {
				flagMove = !flagMove;
			}

			matrix.getValues(values);
			xifu();

		case MotionEvent.ACTION_POINTER_UP:
			// vbili comes from the last MOVE; above 6, the animator's branch for vbili > 5 scales
			// the image back toward 5.
			if (vbili > 6) {
				pingyiAnimation();
			}
			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:
			// These values describe the matrix before this move is applied; xifu and the animator
			// read them later.
			values = new float[9];
			matrix.getValues(values);
			vbili = Math.round(values[0] * 100000) / 100000f;
			currentScale = values[0];
			ax = values[2];
			ay = values[5];
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y);

			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					scale = (newDist / oldDist);
					// A ratio of exactly 1 leaves the restored matrix unscaled.
					if (scale > 1) {
						matrix.postScale(scale, scale, mid.x, mid.y);
					} else if (scale < 1) {
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
			}

			srcPic.setImageMatrix(matrix);
			break;

		}
		return true;
	}

	/**
	 * Compares the image edges with the frame and stores pending shifts in zuoyouyiValue and
	 * shangxiayiValue. chaoright is how far the scaled width exceeds the side: for width 1386.3 it
	 * is 346.3, so ax must stay within [-326.3, 20]. If ax=50, the shift is -30; if ax=-400, it is
	 * 400-346.3+20=73.7.
	 */
	private void xifu() {
		matrix.getValues(values);
		houimgheigth = Math.round(imagehigth * values[0] * 10) / 10f;
		houimgwidth = Math.round(imagewidth * values[0] * 10) / 10f;
		chaotop = houimgheigth - zfxbianchang;
		chaoright = houimgwidth - zfxbianchang;
		ax = values[2];
		ay = values[5];

		// 当图片比画框大时是否超出画框，超出多少

		if (vbili > vchushi) {
			if (-ax + 20 > chaoright) {
				zuoyouyiValue = -ax - chaoright + 20;
				pingyiAnimation();
			} else if (ax > 20f) {
				zuoyouyiValue = -ax + 20;
				pingyiAnimation();
			}
			if (ay > top - sbar) {
				shangxiayiValue = -(ay - top + sbar);
				pingyiAnimation();
			} else if ((-ay + top - sbar) > chaotop) {
				shangxiayiValue = -ay + top - sbar - chaotop;
				pingyiAnimation();
			}
		} else if (vbili == vchushi) {
			if (houimgwidth == zfxbianchang) {
				if (ax != 20f) {
					zuoyouyiValue = -ax + 20;
					matrix.getValues(values);
					pingyiAnimation();
				}
				if (ay > top - sbar) {
					shangxiayiValue = -(ay - top + sbar);
					pingyiAnimation();
				} else if ((-ay + top - sbar) > chaotop) {
					shangxiayiValue = -ay + top - sbar - chaotop;
					pingyiAnimation();
				}
			} else {
				if (-ax + 20 > chaoright) {
					zuoyouyiValue = -ax - chaoright + 20;
					matrix.getValues(values);
					pingyiAnimation();
				} else if (ax > 20f) {
					zuoyouyiValue = -ax + 20;
					pingyiAnimation();
				}
				if (ay != top - sbar) {
					shangxiayiValue = -ay + top - sbar;
					pingyiAnimation();
				}

			}
		} else {
			// Zoomed out below the fit scale: the animator scales the image back up and moves it
			// to the frame corner.
			tongxingzheng = true;
			pingyiAnimation();
		}

	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void pingyiAnimation() {
		ObjectAnimator valueAnimator = ObjectAnimator.ofObject(srcPic,
				"ImageMatrix", new matrixAnimator(), matrix);
		valueAnimator.setDuration(300);
		valueAnimator.start();
		time = System.currentTimeMillis();
	}

	/**
	 * Does not interpolate between start and end values. Each frame adds its step to the shared
	 * matrix and then shrinks the pending shift: with 100 pending, fraction 0.2 moves 20 and
	 * leaves 80, then fraction 0.5 moves 40 and leaves 40. A frame at fraction 1 applies whatever
	 * remains.
	 */
	public class matrixAnimator implements TypeEvaluator {
		private float xZhou = 0;
		private float yZhou = 0;

		@Override
		public Matrix evaluate(float fraction, Object startValue, Object endValue) {

			matrix.getValues(values);
			houimgheigth = Math.round(imagehigth * values[0] * 10) / 10f;
			houimgwidth = Math.round(imagewidth * values[0] * 10) / 10f;
			float chaotop = houimgheigth - zfxbianchang - top + sbar;

			float maxchaotop = chaotop;

			float chaoright = houimgwidth - zfxbianchang - 20;
			float maxchaoright = chaoright;

			vbili = Math.round(values[0] * 100000) / 100000f;

			// Below the fit scale, bili=vchushi/vbili; each frame moves by the current fraction of
			// the gap to the frame corner and scales by 1+(bili-1)*fraction about the pinch
			// midpoint.
			if (vbili < vchushi) {
				bili = vchushi / vbili;
				xZhou = (-values[2] + 20) * fraction;
				yZhou = (-values[5] + top - sbar) * fraction;
				matrix.postTranslate(xZhou, yZhou);
				matrix.postScale(1 + (bili - 1) * fraction,
						1 + (bili - 1) * fraction, oy, ox);
			} else if (vbili > 5) {

				// Above 5, for example vbili=8, bili=0.625 scales toward 5. Edges beyond the frame
				// are pulled back using limits that, unlike those in xifu, already subtract the
				// frame offsets.
				bili = 5 / vbili;

				if (values[2] > 20f) {
					xZhou = (-values[2] + 20) * fraction;
				} else if (values[2] < -maxchaoright) {
					xZhou = (-values[2] - maxchaoright) * fraction;
				} else {
					xZhou = zuoyouyiValue * fraction;
				}

				if (values[5] > top - sbar) {
					yZhou = (-values[5] + top - sbar) * fraction;
				} else if (values[5] < -maxchaotop) {
					yZhou = (-values[5] - maxchaotop) * fraction;
				} else {
					yZhou = shangxiayiValue * fraction;
				}

				matrix.postTranslate(xZhou, yZhou);
				matrix.postScale(1 - (1 - bili) * fraction,
						1 - (1 - bili) * fraction, oy, ox);
			} else if (vbili > vchushi && vbili <= 5) {

				xZhou = zuoyouyiValue * fraction;
				yZhou = shangxiayiValue * fraction;
				matrix.postTranslate(xZhou, yZhou);

			} else {
				yZhou = shangxiayiValue * fraction;
				xZhou = zuoyouyiValue * fraction;
				matrix.postTranslate(xZhou, yZhou);

			}
			zuoyouyiValue = zuoyouyiValue - zuoyouyiValue * fraction;
			shangxiayiValue = shangxiayiValue
					- shangxiayiValue * fraction;
			matrix.getValues(values);
			totalShiftX += xZhou;

			tongxingzheng = false;
			return matrix;
		}
	};

	/**
	 * Euclidean distance between the first two pointers, used as the pinch span.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 * 
	 * @param point
	 * @param event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * The button is disabled first, so a second tap cannot start another upload. Any exception
	 * before the request is sent closes the screen without a result.
	 */
	@Override
	public void onClick(View v) {
		sure.setClickable(false);
		try {
			pb.setVisibility(View.VISIBLE);
			fianBitmap = this.getBitmap();

			intent = new Intent();

			String filePath = creatfile(getApplicationContext(),
					fianBitmap, "images");

			// f2 is the static file set by creatfile. For a null bitmap, creatfile returns ""
			// without setting it; for a file it cannot write it returns "", whose upload fails.
			String path = f2.getAbsolutePath();
			intent.putExtra("image", path);

			JSONObject jsonObject = new JSONObject();
			// The request body is JSON holding the member id; the saved PNG goes with it as the
			// file part.
			jsonObject.put("memberid", MassApplication.getInstenes().getUserId_2());
			HttpManage.uploadFile(jsonObject.toString(), new File(filePath),
					"http://api.example:8088/publicCAS/user/setAvatar",
					new HttpResponseHandlerCallBack(new HttpHandlerCallBack<String>(){

						@Override
						public void onSuccess(ResponseInfo responseInfo) {
							try {
								JSONObject jo = new JSONObject(responseInfo.getResultStr());
								// A retcode other than "200" shows the server's message (code 2);
								// a reply that is not valid JSON counts as failure (code 1).
								if (!jsonUtil.getRetCode(jo).equals("200")) {
									errMsg = jsonUtil.getErrMsg(jo);
									handler.sendEmptyMessage(2);
								} else {
									handler.sendEmptyMessage(0);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}
						}

						@Override
						public void onFailure(
								ResponseErrorInfo responseErrorInfo) {
							handler.sendEmptyMessage(1);
						}}));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	@SuppressWarnings("deprecation")
	private Bitmap getBitmap() {

		// Bar heights must be known before the crop, because its y offset includes both.
		getBarHeight();
		// 获取屏幕

		Bitmap Bmp = takeScreenShot();
		clipview = (ClipView) findViewById(R.id.clipview);
		width = clipview.getWidth();
		height = clipview.getHeight();
		// 去掉标题栏
		return Bitmap.createBitmap(Bmp, 20, ((height - width - 40) / 2) + titleBarHeight + statusBarHeight, width - 40,
				width - 40);
	}

	private void getBarHeight() {
		Rect frame = new Rect();
		// The visible frame's top is the status bar height; the content view's top minus that is
		// taken as the title bar height.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		int contenttop = getWindow()
				.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		// statusBarHeight是上面所求的状态栏的高度
		titleBarHeight = contenttop - statusBarHeight;
	}

	private Bitmap takeScreenShot() {
		// View是你需要截图的View
		View view = this.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache();

	}

	/**
	 * Writes the bitmap as <dir>/<filename>cover.png, so every call with the same name replaces
	 * one file. Returns "" for a null bitmap or an I/O error, otherwise the absolute path.
	 */
	public static String creatfile(Context pContext, Bitmap bm, String filename) {
		if (bm == null) {
			return "";

		} else {

			f2 = new File(getSDCardPath(pContext) + "/" + filename + "cover"
					+ ".png");
			try {
				FileOutputStream out = new FileOutputStream(f2);
				// PNG is lossless, so the quality argument of 50 has no effect.
				if (bm
						.compress(
								Bitmap.CompressFormat.PNG,
								50,
								out)) {
					out.flush();
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "";
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}

			return f2.getAbsolutePath();

		}
	}

	@SuppressLint("SdCardPath")
	public static String getSDCardPath(Context pContext) {
		String pathStr = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			pathStr = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/mass";
			File PathDir = new File(pathStr);
			if (!PathDir.exists()) {
				PathDir.mkdirs();
			}
		} else {
			pathStr = pContext.getCacheDir().getAbsolutePath();
		}
		return pathStr;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 is success and returns the saved path with RESULT_OK. 1 is a transport failure or
			// an unreadable answer. 2 is a server error carrying errMsg.
			switch (msg.what) {
			case 0:
				SharedPreferencesUtil.saveBoolean(ClipPictureActivity.this,
						"key_flag_updateuserismain", true);
				UIUtils.showToast(ClipPictureActivity.this, "修改头像成功");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 1:
				UIUtils.showToast(ClipPictureActivity.this, "修改头像失败");
				finish();
				break;
			case 2:
				UIUtils.showToast(ClipPictureActivity.this, errMsg);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {

		if (newBitmap != null && !newBitmap.isRecycled()) {
			newBitmap.recycle();
			// Recycled only at destroy: the ImageView shows it until then, also after a stop.
			newBitmap = null;
		}
		// The cropped bitmap is freed here as well, once it has been uploaded.
		if(fianBitmap!=null&& !fianBitmap.isRecycled()){
			fianBitmap.recycle();
			fianBitmap=null;
		}
		super.onDestroy();
	}

}
