/*
 * Activity for submitting a new shop: it starts Baidu location on creation, lets the user
 * photograph and crop a shop picture, and posts the form to the server. The location listener
 * stores the fix in mLocation and posts a message to handler, which fills province, city, district
 * and street or shows a dialog that closes the screen. The photo path runs camera, then crop, then
 * a preview, then UploadAvatarThread, whose response text becomes shopShowImg and is later sent as
 * "logo". Submitting needs a non-null mLocation; getData copies the fields, validate checks them,
 * and doUploadShop posts them with FinalHttp, opening ShopsList when the reply is "1".
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Acts as its own click listener, so every button click is routed through onClick by view id.
 */
public class UploadShop extends Activity implements View.OnClickListener {
	private static final String TAG = "UploadShop";
	// 异常情况
	private static final int BAIDU_LOCATION_EXCEPTION = 23;
	private MobileUser mobileUser = MobileUser.getInstance();
	private FinalHttp fh;
	private String content;

	/**
	 * Crop output file, set in imageChooseItem and decoded in onActivityResult after cropping.
	 */
	private File protraitFile;
	/**
	 * Built once when the class loads from the external storage root; both the camera original and
	 * the cropped image are written here.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/chebian/business/";//默认存放图片的地址
	/**
	 * Camera output target; cropUri is the crop output and points at protraitFile.
	 */
	private Uri origUri;
	private Uri cropUri;
	private String protraitPath;
	/**
	 * Raw response body of the image upload, sent as "logo"; stays null until an upload returns
	 * HTTP 200.
	 */
	private String shopShowImg;

	private ImageButton backBtn;
	private Button finBtn;
	private ProgressBar progressBar;
	private ImageView uploadPhoto;
	private EditText business_name;
	private EditText business_job;
	private EditText business_add;
	private EditText business_log;
	private EditText business_phone;
	private TextView bussinessName;
	private TextView bussinessPhone;
	private TextView bussinessWork;
	private TextView bussinessAdd;
	private TextView bussinessLog;
	private TextView bussinessShopType;
	private LoadingDialog mProgressDialog;

	private SharedPreferences shardPre;
	private SharedPreferences.Editor edit;

	private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();

	/**
	 * Shares the value 1 with IMG_BY_CAMERA, so a result for this code is dispatched to the
	 * IMG_BY_CAMERA case in onActivityResult.
	 */
	private static final int PHOTO_RESOULT = 1;
	/**
	 * Request code for the SelectBusiness screen.
	 */
	private static final int REQUEST_CODE = 12;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Used both as the crop aspect ratio and as the output size, so the crop is exactly 640 by 440
	 * pixels.
	 */
	private static final int CROP_WITH = 640;
	private static final int CROP_HEIGHT = 440;

	static final int IMG_BY_CAMERA = 1;
	static final int IMG_AFTER_CROP = 2;

	/**
	 * Message codes for handler; each must stay distinct from the others so the switch in
	 * handleMessage picks the right case.
	 */
	private static final int NOLL = 0;
	private static final int BAIDU_LOCATION_FAILED = 10;
	private static final int BAIDU_LOCATION_SUCCESS = 9;
	private static final int IMG_UPLOAD_SUCCESS = 4;
	private static final int IMG_UPLOAD_FAILED = 5;
	private static final int UPLOAD_SUCCESS = 20;
	private static final int UPLOAD_FINAL = 21;

	/**
	 * Set true or false by each location callback according to isLocatedSuccess.
	 */
	private boolean isLocateByNetSuccess = true;
	private String name;

	private String phone;

	private String add;

	private String job;

	/**
	 * Narrowed from the double in mLocation by getData before being sent as a string.
	 */
	private float latitude;

	private float longitude;

	private String businessProvince;
	private String businessCity;
	private String businessDistrict;
	private String businessRound;
	private String businessAdd;
	
	private String userId;
	private String log;

	private String businessShop;

	private String type;

	private LinearLayout shopTypeContainer;

	private HttpConnectionUtil hcUtil;

	/**
	 * Last location delivered by the listener; it is stored even when the type counts as a
	 * failure, and submission only checks it for null.
	 */
	private BDLocation mLocation;
	LocationClient locationClient;
	private MyLocationListener1 mLocationListener;

	/**
	 * 显示定位信息的字符串内容
	 */
	private StringBuffer loctionInfoStr;

	private TextView mTextView;

	/**
	 * 异步刷新界面
	 */
	private Handler handler = new Handler() {
		// Runs on the thread that created the activity, so the location listener and the upload
		// thread can post here and views are only touched on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BAIDU_LOCATION_SUCCESS:
				Log.d(TAG, "********当前位置*******" + loctionInfoStr);
				// mLocation is assigned by the listener before the message is sent, so it is
				// non-null here.
				businessProvince = mLocation.getProvince();
				businessCity = mLocation.getCity();
				businessDistrict = mLocation.getDistrict();
				// Joins street and street number, each through getRealStr with an "" fallback;
				// only a non-empty result overwrites the address field, so with no street data the
				// user's text stays.
				businessRound = StringUtil.getRealStr(mLocation.getStreet(), "") + StringUtil.getRealStr(mLocation.getStreetNumber(), "");
				businessAdd=mLocation.getAddrStr();
				if(!businessRound.equals("")){

					business_add.setText(businessRound);
					
					Log.d(TAG,"-------显示街道-----"+businessRound);
				}
				break;
			// Both failure codes show a dialog whose OK button closes this screen.
			case BAIDU_LOCATION_EXCEPTION:
			case BAIDU_LOCATION_FAILED:
				Log.d(TAG, "***********定位失败-----");
				dialog();
				break;
			// A failed picture upload closes the whole screen, not just the photo step.
			case IMG_UPLOAD_FAILED:
				Toast.makeText(UploadShop.this, "图片上传失败！请稍后", Toast.LENGTH_SHORT).show();
				BaseApp.exitActivity("UploadShop");
				break;
			case IMG_UPLOAD_SUCCESS:
				ToastFactory.toast(UploadShop.this, "商家图片上传成功", "success");
				break;
			// Hides the progress bar; only the success case also closes the screen.
			case UPLOAD_SUCCESS:
				Log.d(TAG,"***********上传成功-----");
				progressBar.setVisibility(View.GONE);
				BaseApp.exitActivity("UploadShop");
				break;
			case UPLOAD_FINAL:
				Log.d(TAG,"***********上传失败-----");
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化对象
	 */
	@Override
	protected void onCreate(Bundle paramBundle) {
		// Order matters: initBase creates the prefs editor that initData uses, and initUI must
		// find the views before initData and initListen touch them.
		super.onCreate(paramBundle);
		setContentView(R.layout.upload_shop_v);
		initBase();
		initUI();
		initData();
		initListen();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters and stops the client so no location callback posts to handler after the
		// activity is gone.
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(mLocationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 当前activity初始化类
	 */

	private void initBase() {
		initLocation();
		// Registered under "UploadShop" so BaseApp.exitActivity("UploadShop") can close it from
		// anywhere in this class.
		BaseApp.actManager.putActivity("UploadShop", UploadShop.this);
		// Mode 0 is private mode; the same "czfw_nav" file holds business_index and userId.
		this.shardPre = this.getSharedPreferences("czfw_nav", 0);
		this.edit = this.shardPre.edit();
		hcUtil = new HttpConnectionUtil();
	}

	/**
	 * 从layout引入view的init类
	 */
	private void initUI() {
		backBtn = ((ImageButton) this.findViewById(R.id.upload_back_btn));
		finBtn = ((Button) this.findViewById(R.id.upload_menu_btn));
		progressBar = (ProgressBar) this.findViewById(R.id.nav_progress_pb);
		bussinessShopType = ((TextView) this
				.findViewById(R.id.uploadshop_bussinessclass));
		uploadPhoto = (ImageView) findViewById(R.id.uploadshop_photo);
		business_name = (EditText) findViewById(R.id.uploadshop_name);
		business_phone = (EditText) findViewById(R.id.uploadshop_Phone);
		business_add = (EditText) findViewById(R.id.uploadshop_add);
		business_log = (EditText) findViewById(R.id.uploadshop_log);
		business_job = (EditText) findViewById(R.id.uploadshop_work);
		shopTypeContainer = (LinearLayout) this
				.findViewById(R.id.usp_shop_type_ll);

	}

	/**
	 * 初始化显示的数据系统
	 */
	private void initData() {
		// Resets business_index to "0" each time the screen opens, so the type submitted is "0"
		// unless the stored value changes before submit.
		edit.putString("business_index","0");
		edit.commit();
		mProgressDialog = new LoadingDialog(this);
		mProgressDialog.setLoadText("保存商家信息...");
		Log.d("-----shardshardPre--", "传完了commit吧");
		// Reopens the same prefs file only to log that the reset was committed.
		shardPre = this.getSharedPreferences("czfw_nav", 0);
		Log.d("-----shardshardPre--", shardPre.getString("business_index", ""));
		business_name.clearFocus();
	}

	/**
	 * 监听类
	 * 
	 */
	private void initListen() {
		this.backBtn.setOnClickListener(this);
		this.finBtn.setOnClickListener(this);
		uploadPhoto.setOnClickListener(this);
		this.finBtn.setOnClickListener(this);
		shopTypeContainer.setOnClickListener(this);
	}

	/**
	 * 初始化 定位系统
	 */

	private void initLocation() {
		// The listener is registered before start so the first fix is delivered to it.
		locationClient = new LocationClient(this.getApplicationContext());
		mLocationListener = new MyLocationListener1();
		locationClient.registerLocationListener(mLocationListener);
		setLocationOption();
		locationClient.start();

	}

	/**
	 * 设置参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();

		// Asks for address fields, which handleMessage reads for province, city, district and
		// street.
		option.setAddrType("all");

		// Coordinates come in the gcj02 system, and those values are what the form sends as
		// latitude and longitude.
		option.setCoorType("gcj02");

		option.disableCache(false);

		locationClient.setLocOption(option);

	}

	/**
	 * 控件链接 点击事件
	 */
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.upload_back_btn:
			BaseApp.exitActivity("UploadShop");
			break;
		case R.id.upload_menu_btn:
			Log.d(TAG, "---------点击马上上传信息！ come on-----------");
			// mLocation stays null until the first callback, and getData dereferences it, so
			// submitting is blocked until then.
			if (mLocation == null) {
				ToastFactory.toast(this, "无法定位，不能上传商家", "error",true);
				break;
			}
			getData();

			// When validation fails the toast shown inside validate is the only feedback; nothing
			// is sent.
			if (!validate()) {

			} else {
				// The district is sent under the key "country", and "logo" may be null when no
				// picture upload has completed.
				HashMap<String,String> params = new HashMap<String,String>();
				params.put("name", name);
				params.put("userId", userId);
				params.put("telephone", phone);
				params.put("address", add);
				params.put("type", type);
				params.put("content", job);
				params.put("longitude", String.valueOf(longitude));
				params.put("latitude", String.valueOf(latitude));
				params.put("logo", shopShowImg);
				params.put("province", businessProvince);
				params.put("city", businessCity);
				params.put("country", businessDistrict);
				
				
				doUploadShop(params);
			}
			break;
			
		case R.id.uploadshop_photo:
			Log.d("------准备拍照-------", "ready****************");
			imageChooseItem();
			break;
		case R.id.usp_shop_type_ll:
			// 这里的requestCode是请求码，用来表示请求的特征,可在onActivityResult()中根据请求码的不同进行相应的操作
			Intent it = new Intent();
			it.setClass(this, SelectBusiness.class);
			startActivityForResult(it, REQUEST_CODE);
			break;
		default:
			break;
		}

	}

	private void doUploadShop(HashMap<String,String> map){
		// When NetUtil.isConnected returns false, nothing is posted.
		if(NetUtil.isConnected(this, finBtn)){
			AjaxParams params = new AjaxParams(map);
			// Created lazily on first submit and reused for later posts.
			if (fh == null) {
				fh = new FinalHttp();
			}
			fh.post("http://api.example:81/cheyouhui/Test/add", params, new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					// The button stays unclickable while the request is in flight; both onSuccess
					// and onFailure re-enable it, so repeated taps cannot send duplicates.
					mProgressDialog.show();
					finBtn.setClickable(false);
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					mProgressDialog.dismiss();
					finBtn.setClickable(true);
					Log.d(TAG,"上传 result："+t );

					// The reply "1" means success; any other non-empty text is a failure, and an
					// empty reply shows the data error.
					if (!StringUtil.empty(t)) {
						if("1".equals(t)){
							ToastFactory.toast(UploadShop.this, "上传商家成功", "success");
							// An existing ShopsList entry is removed from the activity manager
							// before a fresh ShopsList is started and this screen closes.
							if (BaseApp.actManager.containsName("ShopsList")) { 
								BaseApp.actManager.removeActivity("ShopsList");
							}
							Intent it = new Intent(UploadShop.this,ShopsList.class);
							UploadShop.this.startActivity(it);
							BaseApp.exitActivity("UploadShop");
						}else{

							ToastFactory.toast(UploadShop.this, "上传商家失败", "failed");
						}


					} else {
						ToastFactory.toast(UploadShop.this, R.string.data_error, "error");
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					mProgressDialog.dismiss();
					finBtn.setClickable(true);
					ToastFactory.toast(UploadShop.this, R.string.net_busy, "erroe");
					super.onFailure(t, strMsg);
				}

			});
		}
	}

	/**
	 * Copies the form into fields; requires mLocation to be non-null, which onClick checks first.
	 */
	private void getData() {
		name = business_name.getText().toString();
		phone = business_phone.getText().toString();
		add = business_add.getText().toString();
		// A non-blank remark is appended in parentheses, for example address "Main St 5" and
		// remark "near gate" give "Main St 5(near gate)".
		if(!StringUtil.emptyAll(business_log.getText().toString())){

			add = add+"("+business_log.getText().toString()+")";
		}
		job = business_job.getText().toString();
		// The default "1" only applies when the key is absent; initData always writes "0" on
		// creation.
		type = this.shardPre.getString("business_index", "1");
		latitude = (float) mLocation.getLatitude();
		longitude = (float) mLocation.getLongitude();
		// Guests are sent userId "0"; logged-in users send the stored "userId", or "" when none is
		// stored.
		if(!BaseApp.isLogin){
			userId = "0";
		}else{

			userId = shardPre.getString("userId","");
		}
		Log.d(TAG,"---上传商家参数--"+name+":"+phone+":"+add+":"+job+":"+type+":"
				+latitude+":"+longitude+":"+shopShowImg+":"+userId);

	}

	/**
	 * Checks fields in order and toasts only the first failure; it returns true only when every
	 * check passes.
	 */
	private boolean validate() {
		
		if (StringUtil.emptyAll(business_name.getText().toString())) {
			ToastFactory.toast(this, "商户简称不能为空", "error",true);

		} else if (business_name.length() < 2) {
			ToastFactory.toast(this, "商户简称太短", "error",true);
		} else if (StringUtil.emptyAll(business_phone.getText().toString())) {
			ToastFactory.toast(this, "电话号码不能为空", "error",true);
		} else {
			Log.e(TAG, "tel Num is :"+business_phone.getText().toString());
			if (!StringUtil.isPhoneNumberValid(business_phone.getText().toString())) {
				ToastFactory.toast(this, "电话/手机号码不正确", "error",true);

			} else if (StringUtil.emptyAll(business_add.getText().toString())) {
				ToastFactory.toast(this, "详细地址不能为空", "error",true);
			} else if (StringUtil.emptyAll(business_job.getText().toString())) {
				ToastFactory.toast(this, "主营业务介绍不能为空", "error",true);

			}else if (business_job.getText().toString().length()<20) {
				ToastFactory.toast(this, "主营业务介绍不得小于20个字符", "error",true);

			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uploads the cropped picture off the UI thread and reports the outcome to handler as
	 * IMG_UPLOAD_SUCCESS or IMG_UPLOAD_FAILED.
	 */
	private class UploadAvatarThread extends Thread {

		private static final String TAG = "uploadFile";
		private static final int TIME_OUT = 10 * 1000;	//超时时间   
		private static final String CHARSET = "utf-8"; 	//设置编码  
		private File file;
		private String result = null;	    //返回结果  

		private HttpURLConnection conn;
		public UploadAvatarThread(File file) {
			Log.d(TAG, "------------upload avatar-----------");
			this.file = file;
		}
		public void run() {
			super.run();
			uploadFile();
			// result stays null when the file is null, the status is not 200, or an IOException
			// occurs; a reply starting with "0" is a failure, and anything else is a success.
			if (result != null) {
				if (!result.startsWith("0")) {
					Log.d(TAG, "upload success");
					handler.sendEmptyMessage(IMG_UPLOAD_SUCCESS);
				} else {
					Log.d(TAG, "upload failed 1");
					handler.sendEmptyMessage(IMG_UPLOAD_FAILED);
				}
			} else {
				Log.d(TAG, "upload failed 2");
				
				handler.sendEmptyMessage(IMG_UPLOAD_FAILED);
			}
		}

		private void uploadFile() { 
			// A fresh random boundary per request keeps it from matching bytes in the image.
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成 
			String PREFIX = "--";
			String LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; //内容类型  

			try {
				URL url = new URL("http://api.example:81/cheyouhui/Test/uploadImage");
				conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(TIME_OUT);
				conn.setConnectTimeout(TIME_OUT);
				conn.setDoInput(true);  //允许输入流  
				conn.setDoOutput(true); //允许输出流  
				conn.setUseCaches(false);  //不允许使用缓存  
				conn.setRequestMethod("POST");  //请求方式  
				conn.setRequestProperty("Charset", CHARSET);  //设置编码  
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
				if(file!=null){
					// Body layout: boundary line, part headers, blank line, the file bytes, CRLF,
					// then the closing boundary ending in "--".
					DataOutputStream dos = new DataOutputStream( conn.getOutputStream());
					InputStream is = null;
					try {
					StringBuffer sb = new StringBuffer();
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					Log.d(TAG, "upload file is :"+file.getName());
					/** 
					 * 这里重点注意： 
					 * name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 
					 * filename是文件的名字，包含后缀名的 比如:abc.png 
					 */
					sb.append("Content-Disposition: form-data; name=\"userfile\"; filename=\""+file.getName()+"\""+LINE_END);
					// The part header declares the content type as image/pjpeg.
					sb.append("Content-Type: image/pjpeg; charset="+ CHARSET +LINE_END); 
					sb.append(LINE_END); 
					dos.write(sb.toString().getBytes());
					is = new FileInputStream(file);
					// Copies the file in 1024-byte chunks; the read loop ends at -1.
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1)
					{
						dos.write(bytes, 0, len);
					}
					dos.write(LINE_END.getBytes());
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
					dos.write(end_data);
					dos.flush();
					} finally {
						if (is != null) {
							is.close();
						}
						dos.close();
					}
					/** 
					 * 获取响应码 200=成功 
					 * 当响应成功，获取响应的流   
					 */ 
					int res = conn.getResponseCode();  
					Log.i(TAG, "response code:" + res);
					// Only status 200 reads the body; any other code leaves result null, which run
					// reports as a failure.
					if(res==200)  
					{  
						//服务器返回的相应
						InputStream input =  conn.getInputStream();  
						StringBuffer str = new StringBuffer();
						int ss;
						// Each byte becomes one char, so the reply is treated as single-byte text.
						while((ss=input.read())!=-1)//读取每个字符
						{ 	
							Log.d(TAG, "ss: "+ss);
							str.append((char)ss);
						} 
						input.close();
						result = str.toString();
						// Written from this worker thread even when the reply starts with "0";
						// onClick later reads it as the logo.
						shopShowImg=result;
						Log.i(TAG, "result : " + result);	
					}  
				}

			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// The connection is released whether the upload succeeded or threw.
				if(conn!=null){
					conn.disconnect();
				}
			}

		}  
	}
	/**
	 * 拍照照片之后返回值
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case IMG_BY_CAMERA:
			// origUri is set only by imageChooseItem; a cancelled capture is ignored.
			if (origUri != null && resultCode == RESULT_OK) {
				startActionCrop(origUri, cropUri);
				Log.d("", "--------拍完了 ！！！！！！！！！");
			}
			break;
		case IMG_AFTER_CROP:
			if (resultCode != RESULT_OK) {
				break;
			}

			Log.d(TAG, "--------剪完了 ！！！！！！！！！");
			//拿到剪切数据
			FileInputStream fis = null;
			try {
				// Reads the crop output from protraitFile, because the crop intent writes to
				// cropUri rather than returning data.
				fis = new FileInputStream(protraitFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Drawable bgDrawable = new BitmapDrawable(bitmap);
			uploadPhoto.setBackgroundDrawable(bgDrawable);
			// Shows the preview first, then starts the upload.
			uploadNewPhoto();
			break;

		// The selected name is only displayed; the submitted type is read from the business_index
		// preference.
		case REQUEST_CODE:{
			Log.e("UploadShop","***********************************************************");
			if(requestCode==REQUEST_CODE)
			{
				// When no data comes back, the shown type is left unchanged.
				if(intent != null){
					businessShop = intent.getStringExtra("name");
					Log.d("--result business--", businessShop);
					bussinessShopType.setText(businessShop);

				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "系统繁忙！稍后再试····", Toast.LENGTH_LONG).show();
			}
		break;
		}	
		default: break;
		}
	}
	//上传头像
	private void uploadNewPhoto() {
		Log.d(TAG, "--------想上传    跑了呢！！！！！！！！！");
		// protraitPath comes from imageChooseItem; a missing file posts IMG_UPLOAD_FAILED, which
		// closes the screen.
		File file = new File(protraitPath);
		if(file.exists()){
			new UploadAvatarThread(file).start();
		} else {
			handler.sendEmptyMessage(IMG_UPLOAD_FAILED);
		}
	}

	private void startActionCrop(Uri data, Uri output) {
		// The result arrives under IMG_AFTER_CROP, where the cropped file is decoded.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, IMAGE_UNSPECIFIED);
		intent.putExtra("output", output);
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", CROP_WITH);
		intent.putExtra("aspectY", CROP_HEIGHT);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", CROP_WITH);
		intent.putExtra("outputY", CROP_HEIGHT);
		startActivityForResult(intent, IMG_AFTER_CROP);
	}

	/**
	 * 设置好上传图片的 的地址
	 * */
	private void imageChooseItem() {
		// Without mounted external storage, the user gets a toast and no capture starts.
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
			return;
		}
		// Fixed names, so each new capture overwrites the previous original and crop.
		String origFileName = "czfw_business.jpg";
		String cropFileName = "business.jpg";
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		origUri = Uri.fromFile(new File(FILE_SAVEPATH, origFileName));
		cropUri = Uri.fromFile(protraitFile);
		Log.d("**************", "start camera");
		startActionCamera(origUri);
	}

	/**
	 * The camera writes the full image to path, and the IMG_BY_CAMERA result then starts the crop.
	 */
	private void startActionCamera(Uri path) {
		Log.d("**************", "take");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
		startActivityForResult(intent, IMG_BY_CAMERA);
	}

	/**
	 * 剪切用户图片
	 */
	private void takephoto(Uri picUri) {
		// Crops with a 1:1 ratio into a 300 by 500 output and asks for the bitmap in the result
		// intent, under PHOTO_RESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(picUri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX 宽高的比例（x/y）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 500);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}
	/**
	 * 当获取位置失败时弹出
	 */
	private void dialog(){
		// Has only an OK button, and it closes this screen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(UploadShop.this);
		dialog.setMessage("无法定位，不能上传商家");
		dialog.setTitle("提示");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BaseApp.exitActivity("UploadShop");
			}
		}
				);
		dialog.create().show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Closes the screen through BaseApp on back-key down, then still passes the event to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("UploadShop");
		}  
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 百度 回掉接口
	 */
	public class MyLocationListener1 implements BDLocationListener {

		/**
		 * Builds a debug string, stores the location, and then posts success or failure to
		 * handler.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {

			// A null location posts BAIDU_LOCATION_EXCEPTION and leaves mLocation unchanged.
			if (location == null) {
				Log.d(TAG, "定位失败了");
				handler.sendEmptyMessage(BAIDU_LOCATION_EXCEPTION);

			} else {
				int iLocationType = location.getLocType();
				// Rebuilt on every callback; GPS fixes add speed and satellites, and network fixes
				// add the address.
				loctionInfoStr = new StringBuffer(256);
				loctionInfoStr.append("time : ");
				loctionInfoStr.append(location.getTime());

				loctionInfoStr.append("\nerror code : ");
				loctionInfoStr.append(location.getLocType());
				loctionInfoStr.append("\nlatitude : ");
				loctionInfoStr.append(location.getLatitude());
				loctionInfoStr.append("\nlontitude : ");
				loctionInfoStr.append(location.getLongitude());

				if (iLocationType == BDLocation.TypeGpsLocation) {

					loctionInfoStr.append("\nspeed : ");
					loctionInfoStr.append(location.getSpeed());
					loctionInfoStr.append("\nsatellite : ");
					loctionInfoStr.append(location.getSatelliteNumber());

				} else if (iLocationType == BDLocation.TypeNetWorkLocation) {

					loctionInfoStr.append("\n省：");
					loctionInfoStr.append(location.getProvince());
					loctionInfoStr.append("\n市：");
					loctionInfoStr.append(location.getCity());
					loctionInfoStr.append("\n区/县：");
					loctionInfoStr.append(location.getDistrict());
					loctionInfoStr.append("\naddr : ");
					loctionInfoStr.append(location.getAddrStr());
				}
				// Stored before the message is sent so handleMessage and getData see this fix.
				mLocation = location;
				if (isLocatedSuccess(iLocationType)) {
					isLocateByNetSuccess = true;
					handler.sendEmptyMessage(BAIDU_LOCATION_SUCCESS);
				} else {
					isLocateByNetSuccess = false;
					handler.sendEmptyMessage(BAIDU_LOCATION_FAILED);
				}
				Log.d(TAG, "获取到的信息：" + loctionInfoStr.toString()+"-------"+mLocation.getCity());
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

		/**
		 * 是否定位成功
		 * @param iLocationType
		 * @return
		 */
		private boolean isLocatedSuccess(int iLocationType) {
			// GPS, network and the two offline types count as success; any other type posts
			// BAIDU_LOCATION_FAILED, which shows the closing dialog.
			if ((iLocationType == BDLocation.TypeNetWorkLocation)
					|| (iLocationType == BDLocation.TypeGpsLocation)
					|| (iLocationType == BDLocation.TypeNetWorkLocation)
					|| (iLocationType == BDLocation.TypeOffLineLocation)
					|| (iLocationType == BDLocation.TypeOffLineLocationNetworkFail)) {
				return true;
			}
			return false;
		}
	}
}
