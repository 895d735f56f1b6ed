/*
 * Collects a shop's registration documents and details, then submits them to the server. Each of
 * three buttons offers the camera or the gallery. onActivityResult compresses and saves the chosen
 * image, crops the shop picture, and hands the file to uploadFile, which stores the returned
 * string in url_license, url_id or url_pic. The submit button checks the Alipay account, the
 * message and all three URLs. It then posts them with the opening times, intent extras and last
 * known location, and on ret "0" records the registration in the "config" preferences. Request
 * codes link the steps: 1/3/4 for the gallery, 5/7/8 for the camera, 9 for the crop.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.MyApplication;
import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.customview.BirthDateDialog;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.FileUtils;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PicUtil;
import cn.rentafen.kuaixiyiShop.utils.PictureUtils;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends Activity implements OnClickListener {
	private Button upload_license;
	private Button upload_id;
	private Button upload_pic;
	private Button upload_ok;
	private EditText asf_leftMessage;
	private EditText asf_name;
	private EditText asf_shopName;
	private EditText asf_zfb;
	private EditText asf_addr;
	/**
	 * Holds the most recently compressed and saved image. Every pick or photo overwrites it,
	 * whichever button started it.
	 */
	private File imageFile;
	private TextView tvStartTime, tvEndTime;
	
	/**
	 * Each of these holds the path string the server returned for that document. It stays null
	 * until that upload succeeds, and the submit handler refuses to post while any of the three is
	 * null.
	 */
	private String url_license = null;
	private String url_id = null;
	private String url_pic = null;
	private static final int PHOTO_REQUEST_GALLERY = 8;// 从相册中选择
    /**
     * crop() sets this to the fixed crop output file, and the request 9 branch of onActivityResult
     * reads it back, so the two share it across the crop activity.
     */
    private File tempFile;
	
	private SharedPreferences sp;
	private boolean registered = false;
	/**
	 * Read from the "config" preferences under "userid", or "" if absent. It is sent as the shopId
	 * query parameter on every image upload.
	 */
	private String  shopId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		ActivityManager.getInstance().addActivity(this);
		// The dialogs and toasts in this class use this shared context, so it must point at this
		// activity before any listener below can fire.
		GloableParams.context = this;
		sp = getSharedPreferences("config", MODE_PRIVATE);
		shopId = sp.getString("userid", "");
		init();
	}

	private void init() {
		tvStartTime = (TextView) findViewById(R.id.tv_start);
		tvEndTime = (TextView) findViewById(R.id.tv_end);
		// This must run after tvStartTime and tvEndTime are found above, or it would register
		// listeners on null views.
		Listener();
		asf_zfb = (EditText) findViewById(R.id.asf_zfb);
		asf_leftMessage = (EditText) findViewById(R.id.et_leftMessage);
		upload_license = (Button) findViewById(R.id.upload_license);
		upload_id = (Button) findViewById(R.id.upload_id);
		upload_pic = (Button) findViewById(R.id.upload_pic);
		upload_ok = (Button) findViewById(R.id.upload_ok);

		upload_license.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(GloableParams.context)
						.setItems(
								new String[] { "拍照", "从手机相册选择" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Item 0 is the camera and item 1 the gallery. The licence
										// uses camera code 5 and gallery code 1, and
										// onActivityResult maps 5 back to slot 1 by subtracting 4.
										switch (which) {
										case 0:
											takePhotoIntent(5);
											break;

										case 1:
											Intent intent = new Intent();
											intent.setType("image/*"); // 选择图片
											intent.setAction(Intent.ACTION_GET_CONTENT);
											startActivityForResult(intent, 1);
											break;
										default:
											break;
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});

		upload_id.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(GloableParams.context)
						.setItems(
								new String[] { "拍照", "从手机相册选择" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											// Camera code 7 becomes upload slot 3 (7 - 4) in
											// onActivityResult, the same slot as gallery code 3
											// below.
											takePhotoIntent(7);
											break;

										case 1:
											Intent intent = new Intent();
											intent.setType("image/*"); // 选择图片
											intent.setAction(Intent.ACTION_GET_CONTENT);
											startActivityForResult(intent, 3);
											break;
										default:
											break;
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});

		upload_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(GloableParams.context)
						.setItems(
								new String[] { "拍照", "从手机相册选择" },
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											// For the shop picture, both camera code 8 and gallery
											// code 4 go through crop() first instead of uploading
											// at once.
											takePhotoIntent(8);
											break;
										case 1:
											Intent intent = new Intent();
											intent.setType("image/*"); // 选择图片
											intent.setAction(Intent.ACTION_GET_CONTENT);
											startActivityForResult(intent, 4);
											break;
										default:
											break;
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		});

		upload_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String aliName = asf_zfb.getText().toString();
				String openTime = tvStartTime.getText().toString();
				String closeTime = tvEndTime.getText().toString();
				String leftMessage =  asf_leftMessage.getText().toString();
				// Checks run in this order and stop at the first failure, so one tap reports at
				// most one problem. An empty message passes because only spaces are rejected in
				// it.
				if (aliName.length() == 0) {
					Toast.makeText(GloableParams.context, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (aliName.contains(" ")) {
					Toast.makeText(GloableParams.context, "您输入的支付宝账号不能包含空格", Toast.LENGTH_SHORT).show();
					return;
				}
				if (leftMessage.contains(" ")) {
					Toast.makeText(GloableParams.context, "您输入的留言不能包含空格", Toast.LENGTH_SHORT).show();
					return;
				}
				if (url_license == null) {
					Toast.makeText(GloableParams.context, "请上传营业执照", Toast.LENGTH_SHORT).show();
					return;
				}
				if (url_id == null) {
					Toast.makeText(GloableParams.context, "请上传身份证", Toast.LENGTH_SHORT).show();
					return;
				}
				if (url_pic == null) {
					Toast.makeText(GloableParams.context, "请上传店铺图片", Toast.LENGTH_SHORT).show();
					return;
				}
				// Both callbacks below close this progress dialog, whether the post succeeds or
				// fails.
				PromptManager.showProgressDialog(GloableParams.context, "提交数据中");
				FinalHttp fh = new FinalHttp();
				fh.configCharset("UTF-8");
				final AjaxParams params = new AjaxParams();
				// Most fields come from the intent extras passed by the previous screen.
				// getStringExtra yields null for any key that was not supplied.
				params.put("shopId", getIntent().getStringExtra("userid"));
				params.put("userName", getIntent().getStringExtra("name"));
				params.put("name", getIntent().getStringExtra("shopName"));
				params.put("alipayAccount", aliName);
				params.put("address", getIntent().getStringExtra("addr"));
				params.put("businessLicence", url_license);
				params.put("idCardUrl", url_id);
				params.put("shopPic", url_pic);
				//备注
				params.put("leftMesssage", leftMessage);
				// 省 市 区
				params.put("province", getIntent().getStringExtra("province")); 
				params.put("city", getIntent().getStringExtra("city")); 
				params.put("District", getIntent().getStringExtra("district"));
				//营业时间
				params.put("openTime", openTime);
				params.put("closeTime", closeTime);
				//经度 纬度
				double latitude = 0, longitude = 0;
				// Latitude and longitude stay 0 when no location is known, so the request always
				// carries both values.
				if(MyApplication.getInstance().mLastLocation!=null){
					latitude =  MyApplication.getInstance().mLastLocation.getLatitude();
					longitude =  MyApplication.getInstance().mLastLocation.getLongitude();
				}
				params.put("latitude", String.valueOf(latitude));
				params.put("longitude", String.valueOf(longitude));
				LogUtil.myLog("devlog", shopId);
				LogUtil.myLog("devlog", getIntent().getStringExtra("name"));
				LogUtil.myLog("devlog", getIntent().getStringExtra("shopName"));
				LogUtil.myLog("devlog", aliName);
				LogUtil.myLog("devlog", getIntent().getStringExtra("addr"));
				LogUtil.myLog("devlog", url_license);
				LogUtil.myLog("devlog", url_id);
				LogUtil.myLog("devlog", url_pic);
				LogUtil.myLog("devlog", leftMessage);
				LogUtil.myLog("devlog", getIntent().getStringExtra("province"));
				LogUtil.myLog("devlog", getIntent().getStringExtra("city"));
				LogUtil.myLog("devlog", getIntent().getStringExtra("district"));
				LogUtil.myLog("devlog", openTime);
				LogUtil.myLog("devlog", closeTime);
				String url = GloableParams.HOST + "merchants/updateMerchants.do";
				LogUtil.myLog("UploadActivity", url + params.getParamString());
				fh.post(url, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						LogUtil.myLog("UploadActivity", s);
						PromptManager.closeProgressDialog();
						// A null body closes the dialog but shows no message. getString throws
						// JSONException when "ret" is missing, and that lands in the catch as a
						// failure toast.
						if (s != null) {
							try {
								JSONObject json = new JSONObject(s);
								if (json.getString("ret").equals("0")) {
									// The registered flag and the chosen times are saved before
									// the dialog appears. commit writes them synchronously.
									SharedPreferences.Editor edit = sp.edit();
									edit.putBoolean("registered", true);
									edit.putString("open_time",tvStartTime.getText().toString());
									edit.putString("close_time",tvEndTime.getText().toString());
									edit.commit();
									showAlert();
								} else {
									Toast.makeText(GloableParams.context, "提交失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(GloableParams.context, "提交失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,	String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						PromptManager.closeProgressDialog();
						Toast.makeText(GloableParams.context, "提交失败,错误代码："	+ errorNo, Toast.LENGTH_SHORT).show();
					}
				});

			}
		});
	}

	private void Listener() {
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_start:// 营业时间
			getDate(tvStartTime);
			break;
		case R.id.tv_end:// 营业时间
			getDate(tvEndTime);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the screen width and height to the dialog. Both arrays come from an empty string, so
	 * every start value is zero. The callback ignores year, month and day and writes "hours:mins"
	 * into whichever TextView was tapped.
	 */
	public void getDate(final TextView tv) {
		DisplayMetrics dm;
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;// 宽度、高度
		int height = dm.heightPixels;
		int ymd[] = getYMDArray("", "-");
		int ymd2[] = getYMDArray("", ":");
		BirthDateDialog birthDiolog = new BirthDateDialog(this,	new BirthDateDialog.PriorityListener() {
			@Override
			public void refreshPriorityUI(String year, String month, String day,String hours, String mins) {
				tv.setText( hours+":"+mins);
			}
		}, ymd[0], ymd[1], ymd[2], ymd2[0], ymd2[1], ymd2[2], width, height,"选择时间", 2);
		final Window window = birthDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		birthDiolog.setCancelable(true);
		birthDiolog.show();// show 为显示
	}

	/**
	 * Splits the text and parses each part into the next slot of a five-int array. For example,
	 * "12:30" with ":" gives [12, 30, 0, 0, 0], and null or empty input returns all zeros. More
	 * than five parts throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
	 * NumberFormatException.
	 */
	public static int[] getYMDArray(String datetime, String splite) {
		int[] date = new int[5];
		if (datetime != null && datetime.length() > 0) {
			String[] dates = datetime.split(splite);
			int position = 0;
			for (String temp : dates) {
				date[position] = Integer.valueOf(temp);
				position++;
			}
			return date;
		} else {
			return date;
		}
	}
	/**
	 * 从相册获得图片
	 */
	private void selectImage() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * Returns without uploading while offline. Otherwise it posts the file as multipart field
	 * "filename", named img.png, with shopId in the query string. requestCode picks the button and
	 * URL field the reply fills: 1 for the licence, 3 for the ID card, 4 for the shop picture.
	 */
	private void uploadFile(final Uri url, final int requestCode) {
		if (NetWorkReceiver.isOffline(UploadActivity.this)) {
			NetWorkReceiver.isOffline(UploadActivity.this);
			return;
		}
		try {
			PromptManager.showProgressDialog(this, "正在上传图片");
			FinalHttp fh = new FinalHttp();
			fh.configCharset("UTF-8");
			AjaxParams params = new AjaxParams();
			// The stream is opened here, before the post. If it cannot be opened, the catch below
			// closes the progress dialog and says the upload failed.
			params.put("filename", getContentResolver().openInputStream(url),"img.png");
			String uploadUrl = GloableParams.HOST+ "file/uploadImage.do?"+ "shopId="+ shopId;
			LogUtil.myLog("UploadActivity", uploadUrl + params.getParamString());
			fh.post(uploadUrl, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String str) {
					super.onSuccess(str);
					LogUtil.myLog("UploadActivity", str);
					PromptManager.closeProgressDialog();
					if (str != null) {
						// "-1" is the only failure reply recognised here. Any other non-null body
						// is taken as the stored image path and kept as the slot's URL.
						if ("-1".equals(str)) {
							Toast.makeText(GloableParams.context, "提交失败,错误代码：-1", Toast.LENGTH_SHORT).show();
							return;
						}
						// The button turns green and reads as uploaded only for the three known
						// slots. The URL field is what the submit handler actually checks.
						switch (requestCode) {
						case 1:// 营业执照
							upload_license.setText("上传成功");
							upload_license.setBackgroundResource(R.drawable.button_green);
							url_license = str;
							break;
						case 3:
							upload_id.setText("上传成功");
							upload_id.setBackgroundResource(R.drawable.button_green);
							url_id = str;
							break;
						case 4:
							upload_pic.setBackgroundResource(R.drawable.button_green);
							upload_pic.setText("上传成功");
							url_pic = str;
							break;
						default:
							break;
						}
						// This success toast shows even for an unknown requestCode, where nothing
						// is stored.
						Toast.makeText(GloableParams.context, "提交成功", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					Toast.makeText(GloableParams.context, "提交失败,错误代码："+ errorNo, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e1) {
			PromptManager.closeProgressDialog();
			Toast.makeText(GloableParams.context, "提交失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The activity finishes only when the positive button is pressed, after a successful submit.
	 */
	protected void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UploadActivity.this);
		builder.setTitle("提示");
		builder.setMessage("资料提交成功,请耐心等待审核");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UploadActivity.this.finish();
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both image branches compress the file, save it through FileUtils.saveImage into
		// imageFile, then either crop it (shop picture) or upload it. A compress failure and a
		// save failure show different toasts.
		switch (requestCode) {
		case 1:
		case 3:
		case 4:
			if (resultCode == RESULT_OK) {
				// A gallery pick returns a content URI in data. PicUtil turns it into a file path
				// so it can be compressed like a camera photo.
				Uri url = data.getData();
				String filePath = PicUtil.getImageAbsolutePath(this, url);
				Bitmap bitmap;
				try {
					bitmap = compressImage(filePath);
					try {
						imageFile = FileUtils.saveImage(bitmap);
						if(requestCode == 4){
							crop(Uri.fromFile(imageFile));
						}else{
							uploadFile(Uri.fromFile(imageFile), requestCode);
						}
						
					} catch (FileNotFoundException e) {
						Toast.makeText(GloableParams.context, "文件不存在", 100).show();
					} catch (IOException e) {
						Toast.makeText(GloableParams.context, "创建文件出错", 100).show();
					}
				} catch (IOException e) {
					Toast.makeText(GloableParams.context, "创建图片出错", 100).show();
				}

			}
			break;
		case 5:
		case 7:
		case 8:
			if (resultCode == RESULT_OK) {
				// The camera returns no data here. The photo is read from the same path
				// takePhotoIntent gave as EXTRA_OUTPUT.
				String filePath = FileUtils.getTakePhotoPath();
				Bitmap bitmap;
				try {
					bitmap = compressImage(filePath);
					try {
						imageFile = FileUtils.saveImage(bitmap);
						if(requestCode == 8){
							crop(Uri.fromFile(imageFile));
						}else{
							// Subtracting 4 maps camera codes onto gallery slots: 5 becomes 1
							// (licence) and 7 becomes 3 (ID card). Code 8 never reaches this line
							// because it is cropped first.
							uploadFile(Uri.fromFile(imageFile), requestCode-4);
						}
					} catch (FileNotFoundException e) {
						Toast.makeText(GloableParams.context, "文件不存在", 100).show();
					} catch (IOException e) {
						Toast.makeText(GloableParams.context, "创建文件出错", 100).show();
					}
				} catch (IOException e) {
					Toast.makeText(GloableParams.context, "创建图片出错", 100).show();
				}

			}
			break;
		case 9://裁剪后
			// tempFile was set by crop() before it started request 9, and a finished crop wrote
			// its output there. A cancelled crop, or one this activity was recreated behind, has
			// nothing to upload.
			if (resultCode == RESULT_OK && tempFile != null) {
				// Cropped images are always shop pictures, so they upload into slot 4.
				uploadFile(Uri.fromFile(tempFile), 4);//上传到服务器
				tempFile.delete();// 删除临时图片
			}
			break;
		default:
			break;
		}
	}

    /**
     * 裁剪图片方法实现
     * 
     * @param uri
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks a crop activity for a square 300 × 300 JPEG. return-data is false, so the result is
        // read from the output file rather than from the returned intent.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // Every crop reuses this one file under kuaixiyiShop on external storage, so each new crop
        // overwrites the previous output.
        tempFile = new File(Environment.getExternalStorageDirectory(), "kuaixiyiShop/my_photo.jpg");
        File temp = tempFile.getParentFile();
        // mkdir creates only one level. That is enough here because the folder's parent is the
        // external storage root.
        if (!temp.exists()) { 
        	temp.mkdir();
        }
        intent.putExtra("output", Uri.fromFile(tempFile));
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        // 裁剪图片意图请求码
        startActivityForResult(intent, 9);
    }
	@SuppressWarnings("deprecation")
	private String getFilePathByUri(Uri url) throws FileNotFoundException {
		// Queries the URI and takes the value at column index 1 of the first row as the image
		// path, then closes the cursor.
		Cursor cursor = getContentResolver().query(url, null, null, null, null);
		cursor.moveToFirst();
		String imgPath = cursor.getString(1); // 图片文件路径
		cursor.close();
		return imgPath;
	}

	private Bitmap compressImage(String filePath) throws IOException {
		// Delegates to PictureUtils with the fixed argument 1200 for every image, whichever
		// document it is.
		return PictureUtils.compressImage(filePath, 1200);
	}

	/**
	 * 拍照
	 */
	private void takePhotoIntent(int option) {
		// option becomes the request code (5, 7 or 8), which tells onActivityResult which slot the
		// photo belongs to.
		File path = new File(FileUtils.getTakePhotoPath());

		// Creates the parent folder so the camera app can write the photo to this path.
		if (!path.getParentFile().exists()) {
			path.getParentFile().mkdir();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to the path from FileUtils.getTakePhotoPath, the same path
		// onActivityResult reads back after RESULT_OK.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FileUtils.getTakePhotoPath()))); 
		startActivityForResult(intent, option);
	}

}
