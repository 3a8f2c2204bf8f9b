/*
 * Screen for writing and publishing a question, optionally with one cropped photo. Save runs
 * validate, builds form parameters and posts them; a positive integer reply swaps in a fresh
 * QuestionList and closes this screen. The photo comes from the camera (request 1) or the gallery
 * (request 2), and both go to the system cropper (request 0). The cropper's output file becomes
 * protraitPath and the preview, and doAction attaches it only when isUploadImg is set and that
 * path is non-empty.
 */
package cn.ixlenia.app.faqs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.FileUtil;
import cn.ixlenia.app.util.ImageUtils;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.util.ViewUtils;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PubQuestion extends FinalActivity{
	
	public static final String TAG = "PubQuestion";
	
	private FinalHttp fh;
	private MobileUser mobileUser = MobileUser.getInstance();
	
	@ViewInject(id = R.id.nav_title_tv)
	TextView titleTv;
	
	@ViewInject(click="btnClick",id = R.id.nav_back_btn)
	ImageButton backBtn;
	
	@ViewInject(click="btnClick",id = R.id.nav_home_btn)
	ImageButton saveBtn;
	
	@ViewInject(click="btnClick",id = R.id.aqv_msg_et)
	EditText contentEt;
	
	@ViewInject(click="btnClick",id = R.id.aqv_z_upload_ib)
	ImageButton uploadImgIb;
	
	@ViewInject(click="btnClick",id = R.id.aqv_zimg_ib)
	ImageView zoomIv;
	
	/**
	 * cropUri is the current output target; origUri keeps the camera file so that request 1 can
	 * hand it to the cropper.
	 */
	private Uri cropUri,origUri;
	/**
	 * Output file of the latest camera or crop target; its path is read when the crop returns.
	 */
	private File protraitFile;
	private Bitmap protraitBitmap;
	private String protraitPath;
	/**
	 * Cleared when external storage is not mounted, so a failed temp-file setup keeps the image
	 * from being attached.
	 */
	private boolean isUploadImg = false;
	private boolean isVisibile = true;
	
	private LoadingDialog mProgressDialog;
	private static final int CROP_WIDTH = 440;
	private static final int CROP_HEIGHT = 180;
	/**
	 * Temp directory under the external storage root, created on demand before each camera or crop
	 * file is named.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/cheyouhui/tmp/";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_question_v);
		initBase();
		initData();
	}
	
	/**
	 * Registers this screen under the key PubQuestion, the key exitActivity uses to close it from
	 * the back button, the back key and after a successful post.
	 */
	private void initBase(){
		BaseApp.actManager.putActivity("PubQuestion", PubQuestion.this);
		ViewUtils.showKeyboard(contentEt);
	}
	
	private void initData(){
		titleTv.setText("发布问题");
		backBtn.setBackgroundResource(R.drawable.nav_cancel_selector);
		saveBtn.setBackgroundResource(R.drawable.nav_save_selector);
		String tmpHintStr = "提出你的用车疑问";
		contentEt.setHint(tmpHintStr);
		mProgressDialog = new LoadingDialog(this);
	}
	
	/**
	 * Dispatch target named in each ViewInject click attribute; taps on the content field and the
	 * zoom image match no branch and do nothing.
	 */
	public void btnClick(View v){
		if(v == backBtn){
			BaseApp.exitActivity("PubQuestion");
		}else if(v == saveBtn){
			doAction();
		}else if(v == uploadImgIb){
			selectPicDilog();
		}
	}
	
	private void doAction(){
		if(validate()){
			ViewUtils.setKeyboardVisible(contentEt, false);
			AjaxParams params = new AjaxParams();
			params.put("userId", mobileUser.id);
			params.put("content", contentEt.getText().toString());
			params.put("cityCode", mobileUser.cityCode);
			params.put("is_public", "1"); //0 不是4s；1 4s；
			params.put("toId", "0");
			// protraitPath is set only when a crop returns OK, so choosing a source and then
			// cancelling leaves isUploadImg true with no path, and this check keeps the image out.
			if(isUploadImg && !StringUtil.empty(protraitPath)){
				try {
					File file = new File(protraitPath);
					// AjaxParams.put with a File declares FileNotFoundException, hence the try; if
					// it is thrown, the question is posted without the image.
					if(file != null)
						params.put("image", file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, "http 请求参数 " + params.toString());
			doHttpAction(params);
		}
	}
	
	/**
	 * 验证
	 */
	private boolean validate(){
		// Passes only when the trimmed text measures at least 20 by StringUtil.strLength; an empty
		// field and a short one each show their own error toast.
		boolean isOk = false;
		if(TextUtils.isEmpty(contentEt.getText())){
			ToastFactory.toast(PubQuestion.this, R.string.qdh_content_null,"error");
		}else{
			String content = contentEt.getText().toString().trim();
			if(StringUtil.strLength(content) < 20){
				ToastFactory.toast(PubQuestion.this, R.string.qdh_content_short,"error");
			}else
				isOk = true;
		}
		return isOk;
	}
	
	private void doHttpAction(AjaxParams params){
		// Posts only when NetUtil.isConnected returns true; otherwise no request is made and save
		// stays enabled.
		if(NetUtil.isConnected(PubQuestion.this, saveBtn)){
			if(fh == null)
				fh = new FinalHttp();
			fh.post("http://www.app-server.example:81/cheyouhui/Question/questionWithPic", params, new AjaxCallBack<String>(){

				@Override
				public void onStart() {
					// Disabling save while the request runs stops a second tap from posting the
					// same question again; onSuccess and onFailure both re-enable it.
					mProgressDialog.show();
					mProgressDialog.setLoadText("正在发布");
					saveBtn.setClickable(false);
					super.onStart();
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					mProgressDialog.dismiss();
					saveBtn.setClickable(true);
					Log.d(TAG, "http 返回数据：" + t);
					// The server reply counts as success only when it parses as an integer above
					// zero.
					if(StringUtil.emptyAll(t) || !isPositiveInt(t)){
						ToastFactory.toast(PubQuestion.this, "发布失败", "error");
					}else{
						 // Removes any registered QuestionList before starting a new one, so the
						 // manager holds the fresh instance under that key.
						 BaseApp.actManager.removeActivity("QuestionList");
						Intent it = new Intent(PubQuestion.this, QuestionList.class);
						startActivity(it);
						BaseApp.exitActivity("PubQuestion");
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					mProgressDialog.dismiss();
					saveBtn.setClickable(true);
					ToastFactory.toast(PubQuestion.this, R.string.net_busy,"error");
					super.onFailure(t, strMsg);
				}
			
			});
		}
	
	}
	
	/**
	 * Examples: "12" gives true, "0" or "-3" gives false, and "ok" throws NumberFormatException
	 * inside and gives false.
	 */
	private static boolean isPositiveInt(String t){
		try {
			return Integer.valueOf(t) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		isVisibile = true;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}
	
	
	/**
	 * 选择图片来源对话框
	 * **/
	private void selectPicDilog() {
		// Index 0 is the camera and index 1 the gallery; both set isUploadImg before launching.
		final CharSequence[] items = {"相机拍摄", "手机相册"};
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("设置").setItems(
			items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					
					case 0:
						isUploadImg = true;
						startActionCamera();
						break;
					case 1:
						isUploadImg = true;
						startImagePick();
						break;
					}
				}
			}).create();
		dialog.show();
	}
	
	/**
	 * 相册
	 */
	private void startImagePick() {
		//图片选择 交给启动了另外Activity的Activity 去执行
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // 打开指定的单个数据集合
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent,  "选择图片"), 2);
	}
	
	/**
	 * 相机拍摄
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的存储路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		// onActivityResult handles request 1 by cropping origUri, the file from getCameraTempFile,
		// and does not read the result Intent for this code.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 相机拍摄文件设置
	 */
	private Uri getCameraTempFile(){
		Uri uri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// The name carries a 14-digit timestamp that resolves only to the second, so two
			// captures in the same second map to the same file.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String cropFileName = "czfw_"+timeStamp+".jpg";
			protraitFile = new File(FILE_SAVEPATH+cropFileName);
			cropUri = Uri.fromFile(protraitFile);
			// origUri is copied here because getUploadTempFile later replaces cropUri with the
			// crop target.
			this.origUri = this.cropUri;
			uri = this.cropUri;
		}else {
			ToastFactory.toast(PubQuestion.this, "无法保存上传的头像，请检查SD卡是否挂载", "info");
			isUploadImg = false;
		}
		return uri;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				BaseApp.exitActivity("PubQuestion");
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 开启系统裁剪程序调整头像
	 * @param uri 需要裁剪的图片
	 */
	private void startActionCrop(Uri uri) {
		// Request code 0; the crop lands in protraitFile, which getUploadTempFile sets while this
		// Intent is built.
		Intent intent = new Intent("com.android.camera.action.CROP");
		//指定需要裁剪的图片
		intent.setDataAndType(uri, "image/*");
		//指定裁剪后的输出路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(uri));
		//指定裁剪模式
		intent.putExtra("crop", "true");
		
		intent.putExtra("noFaceDetection", true);
		// 设置是否缩放
		intent.putExtra("scale", true);
		//设置是否放大图像，如果 outputX/Y 大于 aspectX/Y 是否放大图像
		intent.putExtra("scaleUpIfNeeded", true);
		//启动系统裁剪程序
		startActivityForResult(intent, 0);
	}
	
	private Uri getUploadTempFile(Uri uri){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastFactory.toast(PubQuestion.this, "无法保存上传的头像，请检查SD卡是否挂载", "info");
			isUploadImg = false;
			return null;
		}
		//从uri中获取文件路径
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		//如果是null，说明是document类型的文件，进行转换
		if(StringUtil.empty(thePath)){
			thePath = ImageUtils.getAbsoluteImagePath(PubQuestion.this,uri);
		}
		// Keeps the source image's extension for the cropped file and falls back to jpg when the
		// helper returns an empty one; for example, a png source yields a czfw_ name ending in
		// .png.
		String ext = FileUtil.getFileFormat(thePath);
		ext = StringUtil.empty(ext)?"jpg" : ext;
		//照片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String cropFileName = "czfw_"+timeStamp+"."+ext;
		//裁剪后存放的图片路径
		protraitFile = new File(FILE_SAVEPATH+cropFileName);
		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results stop here and leave protraitPath as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 0://裁剪成功后
			protraitPath = protraitFile.getAbsolutePath();
			// The preview goes through loadImgThumbnail with 200 and 200, while the file at
			// protraitPath is what doAction uploads.
			protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, 200, 200);
			uploadImgIb.setVisibility(ImageButton.VISIBLE);
			uploadImgIb.setImageBitmap(protraitBitmap);
			break;
		case 1://相机返回
			startActionCrop(origUri);
			break;
		case 2: //相册返回
			startActionCrop(data.getData());
			break;
		}
	}

}
