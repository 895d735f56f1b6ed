/*
 * Shows the shop owner's own tab. When created, it builds its view once and fetches the shop
 * profile by the stored user id. The reply fills the name, shop name, phone, address and avatar
 * views, and the shop's open and close times are saved to the "config" preferences. Taps on the
 * rows open other screens. A tap on the avatar offers the camera or the gallery. The chosen image
 * is compressed, saved to a file and passed to the system crop screen, and the cropped file is
 * uploaded. After the upload replies, the profile is fetched again so the new avatar shows.
 */
package cn.rentafen.kuaixiyiShop.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.params.GloableParams;
import cn.rentafen.kuaixiyiShop.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyiShop.utils.BitmapCache;
import cn.rentafen.kuaixiyiShop.utils.FileUtils;
import cn.rentafen.kuaixiyiShop.utils.LogUtil;
import cn.rentafen.kuaixiyiShop.utils.PictureUtils;
import cn.rentafen.kuaixiyiShop.utils.PromptManager;
import cn.rentafen.kuaixiyiShop.view.AccountManageActivity;
import cn.rentafen.kuaixiyiShop.view.MerchantManageActivity;
import cn.rentafen.kuaixiyiShop.view.MyRewardActivity;
import cn.rentafen.kuaixiyiShop.view.RetroactionActivity;
import cn.rentafen.kuaixiyiShop.view.TopView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyInfoFragment extends Fragment implements OnClickListener {
	/**
	 * Inflated once in onCreate and handed back by every onCreateView call, so the filled-in views
	 * survive view recreation.
	 */
	private View mTabView;
	
	private LinearLayout account_layout;// 账户管理
	private LinearLayout reward_layout;// 我的悬赏
	private LinearLayout shop_layout;// 商铺管理
	private LinearLayout opinion_layout;// 意见反馈
	private Bitmap bitmap;//头像bitmap
	/**
	 * Avatar address taken from the profile reply's "shopPic" field.
	 */
	private String Url;//头像Url
	private String mUri;//返回获取图片的地址
	/**
	 * Read from the "userid" preference, or empty if unset. It is sent as the shopId query value
	 * in both the profile request and the upload request.
	 */
	private String shopId;
	
	private LinearLayout ll_show_image;
	private TextView mName;
	private TextView mShopName;
	private TextView mPhone;
	private TextView mAddress;
	private SharedPreferences sp;
	private NetworkImageView mImage;
	private ImageLoader mImageLoader;
	
	/**
	 * Stays empty; it is only attached as extras when the merchant management screen is opened.
	 */
	private Bundle bundle;
	private Context context;
	private TopView top;
	private String minTime;
	private String maxTime;

	/**
	 * Request codes route results in onActivityResult: 1 for the camera, 2 for the gallery and 3
	 * for the crop screen.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

	private Uri uri;// 相册中选择照片的uri
	
	private Button changeImag;
	/**
	 * Set by crop() to a fixed path, which the crop result branch then reads and uploads.
	 */
	private File tempFile;// 剪切后照片存放位置
	/**
	 * Holds the compressed copy given to the cropper. It is deleted after a successful upload.
	 */
	private File savedFile;//未剪切图片保存位置
	
	public MyInfoFragment(Context context){
		this.context=context;
	}
	/** The system recreates the tab with this one; onCreate then takes the activity as the context. */
	public MyInfoFragment(){
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites any context passed to the constructor, so every later cast to Activity and
		// every dialog uses the attached activity.
		context=getActivity();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The tab pager is passed only for layout parameters; attach is false, and onCreateView
		// returns the view for the framework to attach.
		mTabView = inflater.inflate(R.layout.main_tab_mine,
				(ViewGroup) getActivity().findViewById(R.id.tabpager), false);
		
		// Must run after inflation, because init looks up every widget inside mTabView.
		init();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same cached view is returned on every call, and a view that still has a parent
		// cannot be added again, so it is taken out of the old parent first.
		ViewGroup p = (ViewGroup) mTabView.getParent();
		if (p != null) {
		p.removeViewInLayout(mTabView);
		}
		return mTabView;
	}
	private void init(){
		top=(TopView) mTabView.findViewById(R.id.top_view);
		top.setTitle("我的");
		top.setArrow(false);
		sp=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		shopId = sp.getString("userid", "");
		ll_show_image = (LinearLayout) mTabView.findViewById(R.id.ll_show_image);
		mImage = (NetworkImageView)mTabView.findViewById(R.id.mImage);
		mName=(TextView) mTabView.findViewById(R.id.my_name);
		mShopName=(TextView) mTabView.findViewById(R.id.shop_name);
		mPhone=(TextView) mTabView.findViewById(R.id.my_phone);
		mAddress=(TextView) mTabView.findViewById(R.id.my_address);
		
		account_layout = (LinearLayout) mTabView.findViewById(R.id.account_layout);
		reward_layout = (LinearLayout) mTabView.findViewById(R.id.reward_layout);
		shop_layout = (LinearLayout) mTabView.findViewById(R.id.shop_layout);
		opinion_layout = (LinearLayout) mTabView.findViewById(R.id.opinion_layout);
		
		// The ImageLoader backed by this queue and BitmapCache is what the avatar's
		// NetworkImageView uses to load Url.
		RequestQueue mQueue = Volley.newRequestQueue(context);  
		BitmapCache mCache=new BitmapCache();
		mImageLoader = new ImageLoader(mQueue, mCache);  
		
	
		bundle=new Bundle();
		// Runs only after the widgets, prefs and image loader are assigned, because the request
		// callback writes into all of them.
		filldata();//初始化数据
		Listener();//设置监听器
	}

	private void Listener() {
		ll_show_image.setOnClickListener(this);
		account_layout.setOnClickListener(this);
		reward_layout.setOnClickListener(this);
		shop_layout.setOnClickListener(this);
		opinion_layout.setOnClickListener(this);		
	} 
	//点击事件
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		//设置头像
		case R.id.ll_show_image:
			// The item order matters: `which` 0 starts the camera and 1 opens the gallery picker.
			new AlertDialog.Builder(context)
			.setItems(new String[]{ "拍照", "从手机相册选择" },
					
					new DialogInterface.OnClickListener() {
                        
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                            switch (which) {  
                            case 0:// 相机拍摄  
                            	takePhotoIntent();
                                break;  
                            case 1:// 手机相册  
                            	Intent intent = new Intent();  
                        
                                /* 开启Pictures画面Type设定为image */  
                        
                                intent.setType("image/*");  
                        
                                /* 使用Intent.ACTION_GET_CONTENT这个Action */  
                        
                                intent.setAction(Intent.ACTION_GET_CONTENT);  
                               
                                /* 取得相片后返回本画面 */  
                        
                                startActivityForResult(intent, PHOTO_REQUEST_GALLERY); 
                                break;  
                            default:  
                                break;  
                            }  
                        }  
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
		        
			    @Override  
			    public void onClick(DialogInterface dialog, int which) {  
			        dialog.dismiss();  
			    }  
			}).show();  
			break;
            //账号管理
		case R.id.account_layout:
			intent=new Intent(context, AccountManageActivity.class);
			startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
			break;
			//我的悬赏
		case R.id.reward_layout:
			intent=new Intent(context, MyRewardActivity.class);
			startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
			break;
			//商户管理
		case R.id.shop_layout:
			intent=new Intent(context, MerchantManageActivity.class);
			intent.putExtras(bundle);
			// Request code 99 matches no branch in onActivityResult, so this screen's result is
			// ignored here.
			startActivityForResult(intent, 99);
			((Activity) context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
			break;
			//意见反馈
		case R.id.opinion_layout:
			intent=new Intent(context, RetroactionActivity.class);
			startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.new_dync_in_from_right,R.anim.new_dync_out_to_left);
			break;

		default:
			break;
		}
	}


private void filldata() {
	if (NetWorkReceiver.isOffline(context)) {
		NetWorkReceiver.isOffline(context);
	} else {
		PromptManager.showProgressDialog(context, "正在获取信息");
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(GloableParams.timeOut);// 增加超时判断
		// For example, shopId "15" gives HOST + "merchants/viewShoper.do?shopId=15".
		String url = GloableParams.HOST + "merchants/viewShoper.do?shopId="
				+ shopId;
		
		fh.get(url, new  AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.myLog("MyInfo", t);
              // The dialog is closed before parsing, so it also closes when the reply isn't valid
              // JSON.
              PromptManager.closeProgressDialog();
				
			try {
				JSONObject jsonObject=new JSONObject(t);
				// Only ret "0" fills the views. getString throws on a missing key, and the catch
				// below then stops filling. For example, a missing "name" leaves the address and
				// phone already set but the two names unchanged.
				if(null!=jsonObject&&jsonObject.getString("ret").equals("0")){
					JSONObject all = jsonObject.getJSONObject("data");
					Url=all.getString("shopPic");
					
					
					Editor edit = sp.edit();
			    	edit.putString("open_time",all.getString("opentime"));
			    	edit.putString("close_time",all.getString("closetime"));
			    	// commit writes synchronously, so the open and close times are stored before
			    	// the views are touched.
			    	edit.commit();
			    	
					mImage.setImageUrl(Url, mImageLoader);
					
					mAddress.setText(all.getString("dz_content"));
				    // The phone line shows the reply's shopId value.
				    mPhone.setText(all.getString("shopId"));
				    mShopName.setText(all.getString("name"));
				    mName.setText(all.getString("user_name") );
					}
				} catch (Exception e) {
			   e.printStackTrace();
			}
					
     }
	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		PromptManager.closeProgressDialog();
		Toast.makeText(context, "请求参数出错", Toast.LENGTH_SHORT).show();
	}
	});

}
}

	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        if (requestCode == PHOTO_REQUEST_GALLERY) {  
        	// A cancelled pick or photo does nothing.
        	if(resultCode == Activity.RESULT_OK){  
            	Uri uri = data.getData();
            	// Can be null when the provider gives no _data column or row; compressImage then
            	// receives null.
            	String filePath = getFilePath(uri);
            	
				try {
					Bitmap bitmap = compressImage(filePath);
					try {
						// The nested try gives file errors a different message from compression
						// errors.
						savedFile = FileUtils.saveImage(bitmap);
						crop(Uri.fromFile(savedFile));
					} catch (FileNotFoundException e) {
						Toast.makeText(context, "文件不存在", 100).show();
					} catch (IOException e) {
						Toast.makeText(context, "创建文件出错", 100).show();
					}
				} catch (IOException e) {
					Toast.makeText(context, "创建图片出错", 100).show();
				}
				
            }
        }else if(requestCode == PHOTO_TAKE_PHOTO){
        	if(resultCode == Activity.RESULT_OK){  
            	// The camera wrote to this path because takePhotoIntent passed it as EXTRA_OUTPUT,
            	// so the returned intent is not read.
            	String filePath = FileUtils.getTakePhotoPath();
				try {
					Bitmap b = compressImage(filePath);
					try {
						savedFile = FileUtils.saveImage(b);
						crop(Uri.fromFile(savedFile));
					} catch (FileNotFoundException e) {
						Toast.makeText(context, "文件不存在", 100).show();
					} catch (IOException e) {
						Toast.makeText(context, "创建文件出错", 100).show();
					}
				} catch (IOException e) {
					Toast.makeText(context, "创建图片出错", 100).show();
				}
				
            }
        }else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {  
        	
			// Only a finished crop is uploaded. If no file exists at tempFile, opening it fails
			// inside uploadFile and only the progress dialog is closed.
			try {
				// uploadFile opens the input stream before it returns, so the stream is already
				// open when the file is deleted on the next line.
				uploadFile(Uri.fromFile(tempFile));
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}  
        }  
    }  

	/**
	 * "file" URIs already carry the path. Other URIs are looked up through the content resolver,
	 * and a lookup that throws FileNotFoundException yields null.
	 */
	private String getFilePath(Uri uri) {
		String filePath = null;
		try {
			if (uri.getScheme().equals("file")) {
				filePath = uri.getPath();
			} else {
				filePath = getFilePathByUri(uri);
			}
		} catch (FileNotFoundException e) {
		}
		return filePath;
	}
	
	private Bitmap compressImage(String path) throws IOException{
		return PictureUtils.compressImage(path, 1200);
	}
	
	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		Cursor cursor = context.getContentResolver().query(mUri, null, null,
				null, null);

		// The file path is the provider's _data column, wherever it stands; with no row or no such
		// column there is no path.
		int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		String imgPath = column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null; // 图片文件路径

		// Closed on every path that reaches here, including when no path was found.
		cursor.close();

		return imgPath;
	}
	
	private void uploadFile(Uri uri){
		
		try {
			// The dialog is shown before the stream is opened, so the catch below can close it if
			// opening or posting throws.
			PromptManager.showProgressDialog(context, "正在上传图片");
			FinalHttp fh=new FinalHttp();	
			fh.configCharset(HTTP.UTF_8);
			AjaxParams params=new AjaxParams();
			// The image is sent as a multipart part named "filename" with the declared file name
			// "img.png".
			params.put("filename", context.getContentResolver().openInputStream(uri), "img.png");
			String url=GloableParams.HOST + "file/updateImage.do?shopId="+ shopId;	
			LogUtil.myLog("MyInfoFormActivity",url);
			LogUtil.myLog("MyInfoFormActivity",url+params.getParamString());
		
			fh.post(url, params,new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("MyInfoFormActivity",t);
					PromptManager.closeProgressDialog();
					// Any non-null body counts as success; the reply's ret value is not checked
					// here.
					if(t!=null){
						Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
								// The avatar view is taken out and then added back around a fresh
								// profile fetch. The fetch is asynchronous, so the new image
								// appears when its reply arrives.
								ll_show_image.removeAllViews();
								filldata();
								ll_show_image.addView(mImage);
								savedFile.delete();
								tempFile.delete();
						
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					// The toast shows the library's error number so a failed upload can be told
					// apart.
					Toast.makeText(context, "提交失败,错误代码："+errorNo, Toast.LENGTH_SHORT).show();
				}
			});
		
		} catch (Exception e1) {
			PromptManager.closeProgressDialog();
		}
	
	}

	private void crop(Uri uri) {  
        // 裁剪图片意图  
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 250);  
        intent.putExtra("outputY", 250);  
        // 创建临时文件  
        tempFile = new File(Environment.getExternalStorageDirectory(), "kuaixiyiShop/my_shop_photo.jpg");  
	        File temp = tempFile.getParentFile();  
        if (!temp.exists()) {  
         temp.mkdir(); 
        }  

        intent.putExtra("output", Uri.fromFile(tempFile));  
        intent.putExtra("outputFormat", "JPEG");// 图片格式  
        intent.putExtra("noFaceDetection", true);  
        // With return-data false the cropped image reaches only the output file, which is why the
        // crop branch reads tempFile and not the result intent.
        intent.putExtra("return-data", false);  
        startActivityForResult(intent, PHOTO_REQUEST_CUT);  
    } 

	  /**  
     * 使用相机拍照获取图片  
     */  
    private void takePhotoIntent() {  
        // 跳转到调用系统相机  
        File file=new File(FileUtils.getTakePhotoPath());
        // mkdir makes only the last missing folder, so the camera path's grandparent must already
        // exist.
        if(!file.getParentFile().exists()){
        	file.getParentFile().mkdir();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        // The camera writes the full-size photo to this file, and the PHOTO_TAKE_PHOTO branch
        // reads it back from the same path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File (FileUtils.getTakePhotoPath())));
        startActivityForResult(intent, PHOTO_TAKE_PHOTO);  
    } 
    
    /**
     * Static constants can be declared after the methods that use them; this one marks the crop
     * result.
     */
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final int PHOTO_TAKE_PHOTO = 1;// 拍照
}
