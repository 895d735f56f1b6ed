/*
 * Lets a shop owner view and edit the shop's opening hours and manage its photo slots through HTTP
 * calls to the server. On creation, the shop id is read from the "config" preferences and two GET
 * requests start. One fills the start and end views and the confirmed open_time/close_time fields.
 * The other builds the photo grid, pads it with placeholder entries up to the server's totalPic,
 * and sets photoMaxId. Editing hours is a two-tap mode tracked by isChangeClicked, and new times
 * are kept only after the server accepts them. The setPhoto callback launches the camera or
 * gallery with a request code that encodes the slot; onActivityResult then compresses the image,
 * uploads it under that slot's IId and reloads the grid.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.adapter.PhotoGridAdapter;
import cn.rentafen.kuaixiyiShop.adapter.PhotoGridAdapter.MyListener;
import cn.rentafen.kuaixiyiShop.bean.NetUrl;
import cn.rentafen.kuaixiyiShop.customview.BirthDateDialog;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.ActivityManager;
import cn.rentafen.kuaixiyiShop.utils.BitmapCache;
import cn.rentafen.kuaixiyiShop.utils.FileUtils;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PicUtil;
import cn.rentafen.kuaixiyiShop.utils.PictureUtils;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantManageActivity extends Activity implements OnClickListener,MyListener{
	private Context context;
	private PhotoGridAdapter adapter;
	private TextView tv_start,tv_end,tv_change_time,tv_cancel;
	private PullToRefreshGridView mPhotoGrid;
	private GridView mGrid;
	private TopView top;
	/**
	 * Shared with the grid adapter. It holds the server's photos first, then placeholders with IId
	 * 0, and onActivityResult maps a request code back to an entry here.
	 */
	private List<NetUrl> list;
	/**
	 * open_time and close_time hold the last hours confirmed by the server; cancel restores the
	 * views from them.
	 */
	private String shopId,open_time,close_time;
	private SharedPreferences sp;
	/**
	 * Separates camera request codes (the slot index, below photoMaxId) from gallery ones (index +
	 * photoMaxId). It is reset to totalPic + 1 on every grid load.
	 */
	private int photoMaxId;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private BitmapCache mCache;
	/**
	 * Compressed copy of the picked image. It is deleted once its upload returns a non-null body.
	 */
	private File savedFile;
	private File tempFile;
	/**
	 * True while the hours are in edit mode. Only then do taps on the start and end views open the
	 * time picker.
	 */
	private boolean isChangeClicked = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant);
		ActivityManager.getInstance().addActivity(this);
		context = this;
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// Missing key yields an empty shopId, which is still sent in every request URL.
		shopId = sp.getString("userid", "");
		mQueue = Volley.newRequestQueue(this);
		mCache = new BitmapCache();
		mImageLoader = new ImageLoader(mQueue, mCache);
		init();
	}
	private void init(){
		top = (TopView) findViewById(R.id.top_view);
		top.setTitle("商户管理");
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_change_time = (TextView) findViewById(R.id.tv_change_time);
		mPhotoGrid = (PullToRefreshGridView) findViewById(R.id.photo_gridview);
		mGrid = mPhotoGrid.getRefreshableView();
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		list = new ArrayList<NetUrl>();
		// adapter is still null here; the grid gets its real adapter when filldata's response
		// arrives.
		mGrid.setAdapter(adapter);
		Listener();
		// Both requests run at once and each opens and closes the shared progress dialog.
		getTime();
		filldata();
	}
	private void Listener() {
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		tv_change_time.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}
	private void getTime() {
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			PromptManager.showProgressDialog(context, "正在获取信息");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			String url = GloableParams.HOST + "merchants/viewShoper.do?shopId=" + shopId;
			fh.get(url, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("MyInfo", t);
					PromptManager.closeProgressDialog();

					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {

							// Only ret "0" is applied; any other value leaves the views and fields
							// unchanged without a message.
							if (jsonObject.getString("ret").equals("0")) {

								JSONObject all = jsonObject
										.getJSONObject("data");
								open_time = all.getString("opentime");
								close_time = all.getString("closetime");
								tv_start.setText(open_time);
								tv_end.setText(close_time);
							}

						}
					} catch (Exception e) {
						e.printStackTrace();

					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT)
							.show();
				}

			});
		}

	}

	private void filldata() {
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			PromptManager.showProgressDialog(context, "信息加载中");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			String URL = GloableParams.HOST + "merchants/getShopPics.do?shopId=" + shopId;
			LogUtil.myLog("MerChant", URL);
			fh.get(URL, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("MerChant", t);
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							if (jsonObject.getString("ret").equals("0")) {
								String all = jsonObject.getString("data");
								int totalPic = jsonObject.getInt("totalPic");
								List<NetUrl> allList = JSON.parseArray(all,NetUrl.class);
								// If data parses to null, the previous entries are kept rather
								// than cleared.
								if (allList != null && allList.size() >= 0) {
									list.clear();
									list.addAll(allList);
								}
								// realNum is fixed before padding, so the loop count does not
								// change as entries are added. For example, 2 photos with totalPic
								// 5 gives 3 placeholders, a list of 5 and photoMaxId 6.
								int realNum = list.size();
								if (list.size() < totalPic) {
									for (int i = 1; i <= totalPic - realNum; i++) {
										NetUrl nu = new NetUrl();
										nu.setIId(0);
										list.add(nu);
									}
								}
								photoMaxId = totalPic + 1;
								// A new adapter is built on each load over the same list object.
								adapter = new PhotoGridAdapter(context, list,mImageLoader,totalPic);
								mGrid.setAdapter(adapter);

							}
						} else {
							Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start:
			if(isChangeClicked){
				getDate(tv_start);
			}
			break;
		case R.id.tv_end:
			if(isChangeClicked){
				getDate(tv_end);
			}
			break;
		// The first tap enters edit mode and relabels the button as save. The second tap sends the
		// new times; edit mode ends when the server accepts them.
		case R.id.tv_change_time:
			if(isChangeClicked){
				changeTime();
			}else{
				isChangeClicked = true;
				tv_change_time.setText("保存");
				tv_change_time.setTextColor(Color.parseColor("#ff71c671"));
				tv_cancel.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_cancel:
			tv_change_time.setText("修改");
			tv_change_time.setTextColor(Color.parseColor("#fffa0000"));
			tv_cancel.setVisibility(View.GONE);
			// Discards picked times by restoring the last server-confirmed values.
			tv_start.setText(open_time);
			tv_end.setText(close_time);
			isChangeClicked = false;
			break;
		default:
			break;
		}
	}
	private void changeTime() {
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		} else {
			PromptManager.showProgressDialog(context, "信息加载中");
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(GloableParams.timeOut);
			// Times are sent exactly as shown in the views, appended to the query without
			// encoding.
			String URL = GloableParams.HOST + "merchants//setMerchantTime.do?shopId=" + shopId
					+ "&openTime=" + tv_start.getText().toString()
					+ "&closeTime=" + tv_end.getText().toString();
			fh.get(URL, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							// Only ret "0" commits the new hours and leaves edit mode; any other
							// ret keeps edit mode on with no message.
							if (jsonObject.getString("ret").equals("0")) {
								Toast.makeText(context, "营业时间修改成功", Toast.LENGTH_SHORT).show();
								isChangeClicked = false;
								open_time = tv_start.getText().toString();
								close_time = tv_end.getText().toString();
								tv_change_time.setText("修改");
								tv_change_time.setTextColor(Color.parseColor("#fffa0000"));
								tv_cancel.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}
	/**
	 * Opens a bottom-anchored time picker sized to the screen. The chosen hour and minute are
	 * written into tv as "hours:mins".
	 */
	public void getDate(final TextView tv) {
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// An empty string gives all-zero arrays, so the picker gets zeros as its initial values.
		int[] date = getYMDArray("","-");
		int[] time = getYMDArray("", ":");
		BirthDateDialog birthDiolog = new BirthDateDialog(this, new BirthDateDialog.PriorityListener() {

			@Override
			public void refreshPriorityUI(String year, String month, String day,
					String hours, String mins) {

				tv.setText(hours + ":" + mins);

			}

		},date[0],date[1],date[2],time[0],time[1],time[2] ,width,height, "选择时间",2);
		Window window = birthDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		birthDiolog.setCancelable(true);
		birthDiolog.show();
	}
	/**
	 * Splits datetime on the regex splite into at most five ints in order; for example "9:30" with
	 * ":" gives {9,30,0,0,0}. Null or empty input gives all zeros. More than five parts throws
	 * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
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
		}
		return date;
	}
	private String getFilePath(Uri uri) {
		// A "file" Uri yields its path directly and any other scheme goes through the content
		// resolver. A FileNotFoundException is swallowed, so the result is null.
		String filePath = null;
		try {
			String scheme = uri.getScheme();
			if (scheme.equals("file"))
				filePath = uri.getPath();
			else
				filePath = getFilePathByUri(uri);			
		} catch (FileNotFoundException e) {
		}
		return filePath;
	}
	/***
	 * 根据Uri获取文件的真实路径
	 * @param mUri
	 * @return
	 * @throws FileNotFoundException
	 */
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		// Reads column index 1 of the first row; the cursor's column order decides what this
		// returns.
		Cursor cursor = getContentResolver().query(mUri, null, null, null, null); 
		cursor.moveToFirst(); 
		String imgPath = cursor.getString(1); // 图片文件路径
		cursor.close();
		return imgPath;
	}
	private int getPictureSize(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null); 
		cursor.moveToFirst(); 
		int size = cursor.getInt(2); // 文件大小
		cursor.close();
		// Integer division turns the byte count in column 2 into whole kilobytes; for example
		// 307200 becomes 300.
		return size/1024;
	}
	private Bitmap compressImage(String filePath) throws IOException {
		return PictureUtils.compressImage(filePath, 600);
	}
	private void takePhotoIntent(int requestCode) {
		// The camera writes to the fixed take-photo path, and onActivityResult reads that same
		// path back.
		File file = new File(FileUtils.getTakePhotoPath());
		if(!file.getParentFile().exists()){
			// mkdir creates only the last directory level, so a missing grandparent leaves the
			// directory uncreated.
			file.getParentFile().mkdir();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FileUtils.getTakePhotoPath())));
		// The request code is the grid slot index, which keeps it below photoMaxId.
		startActivityForResult(intent, requestCode);
	}
	// 拍照请求码为 index，相册请求码为 index + photoMaxId
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Codes below photoMaxId come from the camera and index list directly; the image is
			// read from the fixed path because EXTRA_OUTPUT was set.
			if(requestCode < photoMaxId){
				String filePath = FileUtils.getTakePhotoPath();
				try {
					Bitmap b = compressImage(filePath);
					try {
						savedFile = FileUtils.saveImage(b);
						// The slot's IId is sent, so a placeholder slot uploads with Id 0.
						uploadFile(Uri.fromFile(savedFile),list.get(requestCode).getIId());
					} catch (FileNotFoundException e) {
						Toast.makeText(this, "文件不存在", 100).show();
					} catch (IOException e) {
						Toast.makeText(this, "创建文件出错", 100).show();
					}
				} catch (IOException e) {
					Toast.makeText(this, "创建图片出错", 100).show();
				}
			}else if(requestCode < photoMaxId*2 && requestCode >= photoMaxId){
				Uri uri = data.getData();
				String filePath = PicUtil.getImageAbsolutePath(this, uri);
				try {
					Bitmap bitmap = compressImage(filePath);
					try {
						savedFile = FileUtils.saveImage(bitmap);
						uploadFile(Uri.fromFile(savedFile),list.get(requestCode-photoMaxId).getIId());
					} catch (FileNotFoundException e) {
						Toast.makeText(this, "文件不存在", 100).show();
					} catch (IOException e) {
						Toast.makeText(this, "创建文件出错", 100).show();
					}
				} catch (IOException e) {
					Toast.makeText(this, "创建图片出错", 100).show();
				}
				
			}
		}
	}
	private void uploadFile(Uri uri,int index) {
		if (NetWorkReceiver.isOffline(context)) {
			NetWorkReceiver.isOffline(context);
		}else{
			try {
				PromptManager.showProgressDialog(this, "正在上传图片");
				FinalHttp fh = new FinalHttp();
				fh.configCharset("UTF-8");
				AjaxParams params = new AjaxParams();
				params.put("filename", getContentResolver().openInputStream(uri),
						"img.png");// 第三个叫放回文件名称
				// Id carries the entry's IId, not the grid position.
				String url = GloableParams.HOST + "file/uploadShopPic.do?shopId=" + shopId + "&Id=" + index;
				LogUtil.myLog("MyInfoFormActivity", url + params.getParamString());
				fh.post(url, params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						LogUtil.myLog("MyInfoFormActivity", t);
						PromptManager.closeProgressDialog();
						// Any non-null body counts as success; the ret field is not checked.
						if(t != null){
							Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
							// The compressed copy is deleted, then the grid is reloaded so the new
							// photo and any changed totalPic appear.
							savedFile.delete();
							filldata();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						PromptManager.closeProgressDialog();
						Toast.makeText(context, "请稍后再试", Toast.LENGTH_SHORT).show();
					}

				});
			} catch (Exception e) {
				PromptManager.closeProgressDialog();
			}
		}
	}
	
	/**
	 * Starts a square 400x400 crop of uri whose JPEG result is written to tempFile instead of
	 * returned in the Intent.
	 */
	private void crop(Uri uri,int requestCode) {
		LogUtil.myLog("MyInfoFormActivity", uri.toString()+"---");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		 tempFile = new File("/sdcard/kuaixiyiShop/my_shop_photo.jpg");
		// Creates only the last directory level before the crop activity writes into it.
		File temp = new File("/sdcard/kuaixiyiShop/");
		if (!temp.exists()) {
			temp.mkdir();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);
		
	}
	@Override
	public void setPhoto(final int index) {
		// The first option opens the camera with code index. The second opens the gallery with
		// code index + photoMaxId, so onActivityResult can tell the two sources apart and recover
		// the slot.
		new AlertDialog.Builder(this)  
		.setItems(new String[]{"拍照","从手机相册选择"}, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				switch (which) {  
				case 0:// 拍照  
					takePhotoIntent(index);
					break;  
					case 1:// 从手机相册选择  
						Intent openAlbumIntent = new Intent();
						openAlbumIntent.setType("image/*");
						openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(openAlbumIntent, index+photoMaxId);
						break;  
						}
				}  
			})  
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
			}  
		})  
		.show();  
		

	}

}
