/*
 * Shows and edits the signed-in user's profile: name, gender, age, region and a round avatar.
 * initData fetches the profile through HttpManager, caches the raw JSON in SharedPreferences on
 * success, and falls back to that cache when the request fails. Tapping a row opens a dialog whose
 * callback updates the on-screen text and records the new value in an upload field. The title OK
 * button then sends only the recorded fields. The avatar path runs camera or picker, then a 1:1
 * crop, then saves the cropped bitmap to external storage and uploads it, with the outcome routed
 * back through a Handler.
 */
package com.brivivex.mass.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivivex.mass.MassApplication;
import com.brivivex.mass.R;
import com.brivivex.mass.base.BaseActivity;
import com.brivivex.mass.callback.HttpHandlerCallBack;
import com.brivivex.mass.callback.HttpResponseHandlerCallBack;
import com.brivivex.mass.callback.MyDialogCallBack;
import com.brivivex.mass.dialog.MyDiaLog;
import com.brivivex.mass.http.HttpManage;
import com.brivivex.mass.info.ResponseErrorInfo;
import com.brivivex.mass.manager.BitmapHelper;
import com.brivivex.mass.manager.HttpManager;
import com.brivivex.mass.model.UserInfo;
import com.brivivex.mass.utils.GsonUtil;
import com.brivivex.mass.utils.SharedPreferencesUtil;
import com.brivivex.mass.utils.UIUtils;
import com.brivivex.mass.utils.jsonUtil;
import com.brivivex.mass.view.CircularImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; CAMERA and PICTURE
	 * results both lead to a crop that is started with SCREENSHOT.
	 */
	private static final int CAMERA = 1;
	private static final int PICTURE = 2;
	private static final int SCREENSHOT = 3;
	private static final int NAME = 0;

	@ViewInject(R.id.title_text)
	private TextView title_text;

	@ViewInject(R.id.title_ok)
	private TextView title_ok;

	@ViewInject(R.id.title_return)
	private ImageView return_btn;

	@ViewInject(R.id.mine_cover_rl)
	private RelativeLayout cover_rl;

	@ViewInject(R.id.mine_cover_image)
	private CircularImage cover_image;

	@ViewInject(R.id.mine_name_rl)
	private RelativeLayout name_rl;

	@ViewInject(R.id.mine_name_text)
	private TextView name_text;

	@ViewInject(R.id.mine_sex_rl)
	private RelativeLayout sex_rl;

	@ViewInject(R.id.mine_sex_text)
	private TextView set_text;

	@ViewInject(R.id.mine_age_rl)
	private RelativeLayout age_rl;

	@ViewInject(R.id.mine_age_text)
	private TextView age_text;

	@ViewInject(R.id.mine_zone_rl)
	private RelativeLayout zone_rl;

	@ViewInject(R.id.mine_zone_text)
	private TextView zone_textview;

	/**
	 * Set by clickCamera to the file the camera writes to. The CAMERA result crops from tempuri,
	 * so the camera must be started through clickCamera.
	 */
	private Uri tempuri;
	private File tempFile;

	/**
	 * Decoded from the saved crop before the upload starts, and put into the avatar view only when
	 * the handler gets what 0.
	 */
	private Bitmap bit;

	@Override
	protected int getLayout() {
		return R.layout.activity_mine;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		title_text.setText("个人信息");
		// Shows the title-bar OK text, which triggers upLoadData, and underlines it.
		title_ok.setVisibility(View.VISIBLE);
		title_ok.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	protected void initData() {
		// Both callbacks dismiss the loading dialog before any parsing, so a JSON error cannot
		// leave it open.
		onShowLoadingDialog();
		HttpManager.getInfo(MassApplication.userId,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						onDismissLoadingDialog();
						try {
							JSONObject jo = new JSONObject(
									responseInfo.result);
							// Any retCode other than the string 200 is a server-side error; its
							// message is toasted and the views keep their old text.
							if (!jsonUtil.getRetCode(jo).equals(
									"200")) {
								String errMsg = jsonUtil.getErrMsg(jo);
								UIUtils.showToast(MineActivity.this, errMsg);
							} else {
								// Caches the full response string under a key built from the info
								// URL and getUserId_2, so onFailure can redraw the last known
								// profile.
								SharedPreferencesUtil.saveString(
										MineActivity.this,
										"http://cas.service.example:8088/publicCAS/user/getinfomenberId="
												+ MassApplication.getInstenes()
														.getUserId_2(),
										responseInfo.result);
								JSONObject data = jsonUtil.getData(jo);
								UserInfo userInfo = GsonUtil.getInstense()
										.fromJson(
												data.toString(),
												UserInfo.class);

								name_text.setText(userInfo.username);
								age_text.setText(userInfo.age);
								zone_textview.setText(userInfo.region);
								// Gender is a code: 1 shows male, 2 shows female, and any other
								// value leaves the text unchanged.
								if(userInfo.gender.equals("1")){
									set_text.setText("男");
								}else if(userInfo.gender.equals("2")){
									set_text.setText("女");
								}

								ImageLoader.getInstance().displayImage(
										userInfo.avatar, cover_image,
										BitmapHelper.getImageLoaderOption());

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UIUtils.showToast(MineActivity.this, "网络连接失败，请检查网络。");
						onDismissLoadingDialog();
						// Reads the key written on success. The empty default means there was no
						// earlier success, and then only the failure toast shows.
						String result = SharedPreferencesUtil.getString(
								MineActivity.this,
								"http://cas.service.example:8088/publicCAS/user/getinfomenberId="
										+ MassApplication.getInstenes()
												.getUserId_2(), "");
						try {
							if (!result.equals("")) {
								JSONObject dataJO = jsonUtil
										.getData(new JSONObject(result));
								UserInfo userInfo = GsonUtil.getInstense()
										.fromJson(
												dataJO.toString(),
												UserInfo.class);

								name_text.setText(userInfo.username);
								age_text.setText(userInfo.age);
								zone_textview.setText(userInfo.region);
								if(userInfo.gender.equals("1")){
									set_text.setText("男");
								}else if(userInfo.gender.equals("2")){
									set_text.setText("女");
								}
								ImageLoader.getInstance().displayImage(
										userInfo.avatar, cover_image,
										BitmapHelper.getImageLoaderOption());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	protected void initListener() {
		// Every row and title button routes to onClick, which dispatches on the view id.
		return_btn.setOnClickListener(this);
		title_ok.setOnClickListener(this);
		cover_rl.setOnClickListener(this);
		zone_rl.setOnClickListener(this);
		name_rl.setOnClickListener(this);
		sex_rl.setOnClickListener(this);
		age_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_cover_rl:
			// Starts the avatar flow: choice dialog, then camera or picker, then crop, then
			// upload.
			showDialog();
			break;
		case R.id.mine_name_rl:
			// The dialog's OK only changes the view and uploadUsername; nothing is sent until the
			// title OK button calls upLoadData.
			MyDiaLog.showUploadUsernameDialog(this, "请输入昵称", "昵称", 1,
					new MyDialogCallBack.UpdateUsernameCallBack() {
						@Override
						public void OK(String username) {
							name_text.setText(username);
							uploadUsername = username;
						}

						@Override
						public void cancel() {
						}
					});
			break;
		case R.id.mine_sex_rl:
			// The two dialog buttons are the two choices: resultOk means male (code 1) and cancel
			// means female (code 2).
			MyDiaLog.showLoginDialog(this, "请选择性别\n\n(男/女)", "男", "女",
					new MyDialogCallBack.UserRegistDialogCallBack() {
						@Override
						public void resultOk(View v) {
							set_text.setText("男");
							uploadSex = "1";
						}

						@Override
						public void cancel(View v) {
							set_text.setText("女");
							uploadSex = "2";
						}
					});
			break;
		case R.id.mine_age_rl:
			// Uses the same text dialog as the name row, with 0 instead of 1 as its fourth
			// argument; the entered text is kept as a string in uploadAge.
			MyDiaLog.showUploadUsernameDialog(this, "请输入年龄", "年龄", 0,
					new MyDialogCallBack.UpdateUsernameCallBack() {
						@Override
						public void OK(String age) {
							age_text.setText(age);
							uploadAge = age;
						}

						@Override
						public void cancel() {
						}
					});
			break;
		case R.id.mine_zone_rl:
			// Passes the current region text to the dialog as its starting value.
			MyDiaLog.showAddressDialog(this, zone_textview.getText().toString(), new MyDialogCallBack.SelectZoneCallBack() {
				@Override
				public void selector(String zone) {
					zone_textview.setText(zone);
					uploadZone = zone;
				}
			});
			break;
		case R.id.title_return:
			finish();
			break;
		case R.id.title_ok:
			upLoadData();
			break;
		}
	}

	/**
	 * Each field stays null until its dialog reports a choice, and a null field is left out of the
	 * upload body.
	 */
	private String uploadSex;
	private String uploadUsername;
	private String uploadAge;
	private String uploadZone;

	private void upLoadData() {
		// With no edits at all, the user is told to change something first and no request is made.
		if (uploadSex == null && uploadUsername == null && uploadAge == null
				&& uploadZone == null) {
			UIUtils.showToast(this, "请先修改个人信息");
			return;
		}
		String phone = SharedPreferencesUtil.getString(this,
				"key_login_phone", "");
		// The upload is keyed by the stored login phone. Without one, the method returns silently,
		// with no toast and no dialog.
		if (phone.equals("")) {
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// Only edited fields go into the body; for example, changing just the age sends a body
			// holding only age.
			if (uploadSex != null)
				jsonObject.put("gender", uploadSex);
			if (uploadUsername != null)
				jsonObject.put("username", uploadUsername);
			if (uploadAge != null)
				jsonObject.put("age", uploadAge);
			if (uploadZone != null)
				jsonObject.put("region", uploadZone);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		onShowLoadingDialog();
		HttpManager.uploadUserInfo(phone, jsonObject,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						onDismissLoadingDialog();
						try {
							JSONObject jo = new JSONObject(
									responseInfo.result);
							if (!jsonUtil.getRetCode(jo).equals(
									"200")) {
								String errMsg = jsonUtil.getErrMsg(jo);
								UIUtils.showToast(MineActivity.this, errMsg);
							} else {
								// If the data object has no msg entry, getString throws, and the
								// catch skips the toast, the flag and finish.
								jsonUtil.getData(jo).getString("msg");
								UIUtils.showToast(MineActivity.this, "修改个人信息成功");
								// Records in preferences that the profile was changed, then closes
								// the screen.
								SharedPreferencesUtil.saveBoolean(MineActivity.this,
										"key_flag_updateuserismain", true);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On transport failure only the dialog is closed; the edits stay in the
						// upload fields, so OK can be pressed again.
						onDismissLoadingDialog();
					}
				});
	}

	/**
	 * Upload callbacks post here so the toast, the avatar bitmap and the dialog dismissal happen
	 * on the thread that built this handler. what 0 is success, 1 is a transport failure or an
	 * unreadable answer and 2 is a server error held in errMsg.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SharedPreferencesUtil.saveBoolean(MineActivity.this,
						"key_flag_updateuserismain", true);
				UIUtils.showToast(MineActivity.this, "修改头像成功");
				// bit was decoded from the same file that was uploaded, so the view shows the
				// bytes that were sent.
				cover_image.setImageBitmap(bit);
				onDismissLoadingDialog();
				break;
			case 1:
				UIUtils.showToast(MineActivity.this, "修改头像失败");
				onDismissLoadingDialog();
				break;
			case 2:
				UIUtils.showToast(MineActivity.this, errMsg);
				onDismissLoadingDialog();
				break;
			}
		}
	};

	/**
	 * Written by the upload callback just before what 2 is posted, and read by the handler when
	 * that message arrives.
	 */
	private String errMsg;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case NAME:
				String name = data.getStringExtra("name");
				name_text.setText(name);
				break;
			case CAMERA:
				// The crop reads from tempuri only when external storage is mounted; otherwise the
				// method logs and the flow stops.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
					startPhotoZoom(tempuri);
				else
					System.out.println("sd card unmount");
				break;
			case PICTURE:
				Uri uri = data.getData();
				String path = new File(Environment
						.getExternalStorageDirectory()
						+ "/mass/picImages/photo.jpg").getAbsolutePath();
				// The picked gallery Uri goes straight to the crop.
				startPhotoZoom(uri);
				break;
			// The crop that startPhotoZoom starts comes back under SCREENSHOT.
			case SCREENSHOT:
				setPicToView(data);
				break;
			}
		}
	}

	private Bitmap bitmap2;
	private String imagePath;

	/**
	 * Takes the cropped bitmap from the result's data extra and saves it as photo.jpg under
	 * mass/picImages. It decodes that file into bit and uploads the file with a JSON body holding
	 * the member id. Nothing happens when the result has no extras or no data bitmap.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();

		if (extras != null) {

			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				saveBitmapToSDNew(photo, Environment
						.getExternalStorageDirectory()
						+ "/mass/picImages",
						"photo.jpg");
				final File file = new File(Environment
						.getExternalStorageDirectory()
						+ "/mass/picImages/photo.jpg");
				// Decoding the saved file, rather than using photo directly, keeps bit identical
				// to what is uploaded.
				bit = BitmapFactory.decodeFile(file.getAbsolutePath());

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("memberid", MassApplication.getInstenes()
							.getUserId_2());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				onShowLoadingDialog();
				// The upload callbacks only post messages; the handler does all the UI work.
				HttpManage
						.uploadFile(
								jsonObject.toString(),
								new File(file.getAbsolutePath()),
								"http://cas.service.example:8088/publicCAS/user/setAvatar",
								new HttpResponseHandlerCallBack(
										new HttpHandlerCallBack<String>() {
											@Override
											public void onFailure(
													ResponseErrorInfo responseErrorInfo) {
												handler.sendEmptyMessage(1);
											}

											@Override
											public void onSuccess(
													com.brivivex.mass.info.ResponseInfo info) {
												try {
													JSONObject jo = new JSONObject(
															info.getResultStr());
													if (!jsonUtil
															.getRetCode(jo)
															.equals("200")) {
														errMsg = jsonUtil
																.getErrMsg(jo);
														handler.sendEmptyMessage(2);
													} else {
														handler.sendEmptyMessage(0);
													}
												} catch (JSONException e) {
													e.printStackTrace();
													handler.sendEmptyMessage(1);
												}
											}
										}));
			}
		}
	}

	/**
	 * Writes bitmap as PNG to dirPath/bitName, creating the directory and replacing any existing
	 * file. Returns false if the file cannot be created or writing throws. If an old file cannot
	 * be deleted, it returns true without writing.
	 */
	public static boolean saveBitmapToSDNew(Bitmap bitmap, String dirPath,
			String bitName) {
		final File path = new File(dirPath);
		if (!path.exists()) {
			path.mkdirs();
		}
		FileOutputStream fos = null;
		final File file = new File(path + "/" + bitName);
		if (file.exists()) {
			file.delete();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return true;
		}
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Asks a crop activity for a square 200x200 image of uri. With return-data true, the bitmap
	 * comes back in the result's data extra, which setPicToView reads under SCREENSHOT; the output
	 * Uri pointing at photocover.jpg is passed as well.
	 */
	public void startPhotoZoom(Uri uri) {
		String coverPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		coverPath = coverPath + "/mass/picImages/photocover.jpg";
		File file = new File(coverPath);
		Uri outputFileUri = Uri.fromFile(file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("output", outputFileUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("return-data", true);
		startActivityForResult(intent, SCREENSHOT);
	}

	private void clickCamera() {

		// The camera is told to write the full photo to tempFile, so the CAMERA result carries no
		// image; onActivityResult crops from tempuri instead.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File pathImage = new File(Environment.getExternalStorageDirectory()
				+ "/mass/picImages");
		// Makes the directory and an empty file first, so the Uri handed to the camera points at
		// an existing path.
		if (!pathImage.exists())
			pathImage.mkdirs();
		tempFile = new File(Environment.getExternalStorageDirectory()
				+ "/mass/picImages/photo.jpg");
		if (!tempFile.exists()) {
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		tempFile.getAbsolutePath();
		// 把文件地址转换成Uri格式
		tempuri = Uri.fromFile(tempFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);
		startActivityForResult(intent, CAMERA);
	}

	private void showDialog() {
		// In this dialog, the picture callback opens the camera and the camera callback opens the
		// gallery picker.
		MyDiaLog.showDialog(this, new MyDialogCallBack.SelectPhoneCallBack() {
			@Override
			public void picture(View v) {
				clickCamera();
			}

			@Override
			public void camera(View v) {
				// Picks from the external image store; the result arrives under PICTURE with the
				// image Uri in data.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PICTURE);
			}
		});
	}
}
