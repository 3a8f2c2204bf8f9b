/*
 * Runs a vehicle-number check for the plate in use. The plate comes from the intent or the shared
 * MobileUser, and the number is a frame or engine number, picked by MobileUser.var2. initBase
 * builds the prompt texts. validate checks the typed number's length against MobileUser.multiple.
 * AuthenThread then posts the data on a pool thread, and the reply reaches the main thread through
 * handler message codes. If the server asks for a captcha, loveauthen opens a dialog, GetAuthen
 * downloads the image on a plain thread, and AuthenchThread sends the typed code. engineNum,
 * bitmap, iv and pb1 are shared between these threads and the handler.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticatedOut extends Activity implements View.OnClickListener {

	private static final String TAG = "AuthenticatedOut";

	/**
	 * Shared user record: var2, multiple, cityCode, id and carColor feed both requests, and
	 * carEengine receives the checked number on success.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private HttpConnectionUtil connectionUtil;
	private TextView authenPointView;
	private EditText authenInfoEditText;
	private TextView skipView;
	private ImageView skipImageView;
	private Button submitButton;
	private ImageButton backButton;
	private LoadingDialog loadingDialog;
	private TextView headTextView;
	private ImageButton homeButton;
	/**
	 * Written by validate on every submit, even when validation fails. Sent as carNo2 and as the
	 * download's info parameter, and copied to the user on SUCCESS.
	 */
	private String engineNum;
	private String from;
	private SharedPreferences preferences;
	private Map<String, String> reMap;
	private String carNoString, pointString, editString, editpointString;
	/**
	 * Toggles the help image on each tap of skipView: true means the next tap shows it.
	 */
	private Boolean isshow = true;

	private ThreadPoolExecutor threadPool = MyThreadPool.createThreadPool();

	private ProgressBar pb;
	private ProgressBar pb1;
	private String mobile;
	private String gid;
	private String subid;

	private Bitmap bitmap;

	private ImageView iv;
	private EditText ev;

	/**
	 * Message codes for handler: 1 opens the captcha dialog, 2 toasts a bad number, 25 shows the
	 * downloaded captcha, 10 finishes, 11 reports failure.
	 */
	private final int AUTHENCODESUCCESS = 1;
	private final int AUTHENCODEFAINL = 2;
	private final int YES = 25;
	private final int SUCCESS = 10;
	private final int FAINA = 11;

	/**
	 * Created during activity construction, so it runs on the main thread; worker threads post
	 * here to touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case SUCCESS:
				// Stores the accepted number on the shared user, then closes this screen through
				// BaseApp under the key registered in initBase.
				mobileUser.carEengine = engineNum;
				BaseApp.exitActivity("AuthenticatedOut");
				break;

			case FAINA:
				ToastFactory.toast(AuthenticatedOut.this, "验证失败！！", "error",
						false);
				// Only the submit spinner is hidden here; the dialog's pb1 is hidden by YES, which
				// GetAuthen sends before FAINA.
				pb.setVisibility(View.GONE);
				break;
			case YES:
				pb1.setVisibility(View.GONE);
				// bitmap is null after a failed download, so the image view is cleared rather than
				// left stale.
				iv.setImageBitmap(bitmap);
				break;
			case AUTHENCODESUCCESS:
				loveauthen();
				break;
			case AUTHENCODEFAINL:
				Toast.makeText(AuthenticatedOut.this, "请输入正确的号码", 1).show();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticated_v_out);

		// Order matters: initBase fills the strings that initData shows, and initUi must find the
		// views before initData and initLister use them.
		initBase();
		initUi();
		initData();
		initLister();

	}

	private void initLister() {
		backButton.setOnClickListener(this);
		homeButton.setVisibility(View.GONE);
		skipView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	private void initData() {
		authenPointView.setText(pointString);
		authenInfoEditText.setHint(editString);
		skipView.setText(editpointString);
		skipView.setVisibility(View.VISIBLE);
		headTextView.setText(R.string.au_title_txt);

		Log.d(TAG, "------信息：" + pointString + "//" + editString + "//"
				+ editpointString);
	}

	private void initBase() {
		BaseApp.actManager.putActivity("AuthenticatedOut", this);

		loadingDialog = new LoadingDialog(this);
		connectionUtil = new HttpConnectionUtil();
		preferences = getSharedPreferences("czfw_nav", Activity.MODE_PRIVATE);
		reMap = new HashMap<String, String>();

		from = getIntent().getStringExtra("from");
		mobile = getIntent().getStringExtra("phone_num");
		gid = getIntent().getStringExtra("gid");
		subid = getIntent().getStringExtra("stbid");

		Log.d(TAG, "-----省外验证基本用户数据获取yes-----");

		// Only a caller marked "VipRegister" supplies the plate in the intent; every other caller
		// uses the plate already on the shared user.
		if ("VipRegister".equals(from)) {
			carNoString = getIntent().getStringExtra("carNo");
		} else {
			carNoString = mobileUser.carNo;
		}

		Log.d("AuthenticatedOut", "--mobileUser:" + mobileUser.toString()
				+ "--var:" + mobileUser.var2);

		pointString = new StringBuilder(getString(R.string.au_point_txt_one))
				.append(carNoString).append(
						getString(R.string.au_point_out_txt_two)).toString();

		// var2 "1" selects one pair of hint and help texts, any other value the second pair. A
		// nonzero multiple is placed between two strings, e.g. multiple "6" gives hiti_1 + "6" +
		// hiti_3.
		if (mobileUser.var2.equals("1")) {

			if (!mobileUser.multiple.equals("0")) {// 车架后多少位
				editString = new StringBuilder(
						getString(R.string.au_point_out_txt_hiti_1)).append(
						mobileUser.multiple).append(
						getString(R.string.au_point_out_txt_hiti_3)).toString();
			} else {
				editString = getString(R.string.au_point_out_txt_hiti_4);
			}

			editpointString = getString(R.string.au_skip_out_btn_txt);

		} else {
			if (!mobileUser.multiple.equals("0")) {// 车架后多少位
				editString = new StringBuilder(
						getString(R.string.au_point_out_txt_hiti_5)).append(
						mobileUser.multiple).append(
						getString(R.string.au_point_out_txt_hiti_3)).toString();
			} else {
				editString = getString(R.string.au_point_out_txt_hiti_6);
			}
			editpointString = getString(R.string.au_skip_btn_txt);
		}

	}

	private void initUi() {
		backButton = (ImageButton) findViewById(R.id.nav_back_btn);
		headTextView = (TextView) findViewById(R.id.nav_title_tv);
		homeButton = (ImageButton) findViewById(R.id.nav_home_btn);
		authenPointView = (TextView) findViewById(R.id.authen_out_point);
		authenInfoEditText = (EditText) findViewById(R.id.authen_out_engine_num_et);
		skipView = (TextView) findViewById(R.id.authen_out_skip_tv);
		skipImageView = (ImageView) findViewById(R.id.authen_out_img);
		submitButton = (Button) findViewById(R.id.authen_out_verify_btn);
		pb = (ProgressBar) findViewById(R.id.progressBar1);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Closes through BaseApp, then still lets the default back handling run.
			BaseApp.exitActivity("AuthenticatedOut");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back_btn:
			BaseApp.exitActivity("AuthenticatedOut");
			break;
		case R.id.authen_out_skip_tv:
			// The help image is picked again on every tap, to match var2, before its visibility is
			// toggled.
			if (mobileUser.var2.equals("1")) {
				skipImageView.setImageResource(R.drawable.au_pic02);
			} else {
				skipImageView.setImageResource(R.drawable.au_pic);
			}

			if (isshow) {
				skipImageView.setVisibility(View.VISIBLE);
				isshow = false;
			} else {
				skipImageView.setVisibility(View.GONE);
				isshow = true;
			}
			break;
		case R.id.authen_out_verify_btn:
			if (validate()) {
				Log.d(TAG, "------------要验证了");

				// First request: the plate, city, colour (as type) and the var2 flag as is_engine,
				// with no captcha.
				Map par = new HashMap<String, String>();
				par.put("city_code", mobileUser.cityCode);
				par.put("plateNumber", carNoString);
				par.put("is_engine", mobileUser.var2);
				par.put("carNo2", engineNum);
				par.put("userId", mobileUser.id);
				par.put("type", mobileUser.carColor);

				threadPool.execute(new AuthenThread(par));
				// The spinner stays up until FAINA, the no-network path or SUCCESS, which closes
				// the screen.
				pb.setVisibility(View.VISIBLE);

			}
			break;
		}

	}

	/**
	 * Runs on its own thread. It builds a GET query with the plate and number URL-encoded as UTF-8
	 * and decodes the body as the captcha image. Any exception nulls bitmap and sends YES, so pb1
	 * stops, then FAINA so the failure is shown.
	 */
	private void GetAuthen() {

		try {
			String ff = "http://www.carservice.example:81/cheyouhui/Authcode/index?type="+mobileUser.carColor+"&city_code="+mobileUser.cityCode+"&platenumber="+URLEncoder.encode(carNoString, "UTF-8")+"&info="+URLEncoder.encode(engineNum, "UTF-8");
			URL url = new URL(ff);
			InputStream is = url.openStream();
			bitmap = BitmapFactory.decodeStream(is);
			Log.d(TAG, "--------下载图片" + bitmap);
			handler.sendEmptyMessage(YES);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
			handler.sendEmptyMessage(YES);
			handler.sendEmptyMessage(FAINA);
		}
	}

	/**
	 * iv and pb1 are assigned before the download thread starts, so the YES message that thread
	 * sends always finds them set.
	 */
	private void loveauthen() {
		Log.d(TAG, "------------验证的对话框");
		final AlertDialog.Builder customDia = new AlertDialog.Builder(this);
		customDia.setTitle("请输入验证码:");

		View viewDia = LayoutInflater.from(this).inflate(
				R.layout.authendialog_v, null);
		ev = (EditText) viewDia.findViewById(R.id.authen_et);
		iv = (ImageView) viewDia.findViewById(R.id.authen_iv);
		pb1 = (ProgressBar) viewDia.findViewById(R.id.authen_pb);
		pb1.setVisibility(View.VISIBLE);

		new Thread() {
			@Override
			public void run() {
				GetAuthen();
			}
		}.start();

		customDia.setView(viewDia);
		customDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("AuthenticatedOut", "7894654613");
				String authencode = ev.getText().toString().trim();

				// The code must be exactly 4 characters after trimming. The dialog still closes on
				// a wrong length, so the user has to submit the number again to get a new dialog.
				if (authencode.length() != 4) {
					Toast.makeText(AuthenticatedOut.this, "验证码错误", 1).show();
				} else {
					Map par = new HashMap<String, String>();
					par.put("city_code", mobileUser.cityCode);
					par.put("plateNumber", carNoString);
					par.put("carNo2", engineNum);
					par.put("userId", mobileUser.id);
					par.put("type", mobileUser.carColor);
					// Unlike the first request, this one omits is_engine and adds fixed is_update
					// and is_register values plus the typed inputcode.
					par.put("is_update", "2");
					par.put("is_register", "2");
					par.put("inputcode", authencode);

					Log.d("AuthenticatedOut", "////////////" + mobileUser.cityCode + ":"
							+ carNoString + ":" + engineNum + ":"
							+ mobileUser.id + ":" + mobileUser.carColor + ":"
							+ authencode);

					threadPool.execute(new AuthenchThread(par));
				}
			}
		});

		customDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		customDia.create().show();
	}

	/**
	 * Sends the captcha request on a pool thread. A response that StringUtil.empty reports as
	 * empty gives FAINA, and any other response is taken as success.
	 */
	private class AuthenchThread implements Runnable {

		private Map parr;

		public AuthenchThread(Map parr) {
			this.parr = parr;
		}

		@Override
		public void run() {
			Log.d(TAG, "------------提交验证码stat");
			connectionUtil
					.connect("http://www.carservice.example:81/cheyouhui/Weizhang/Chaxun",
							parr, HttpConnectionUtil.HttpMethod.POST,
							new HttpConnectionUtil.HttpConnectionCallback() {
								@Override
								public void execute(String response) {
									Log.d(TAG, "------------提交验证码ing");
									Log.d(TAG, "------------提交验证码ing"+response);
									if (StringUtil.empty(response)) {
										handler.sendEmptyMessage(FAINA);
									} else {
										handler.sendEmptyMessage(SUCCESS);
									}
								}
							});
		}
	}

	/**
	 * Length check that gates submission. multiple is parsed as an int, and 0 means 17, e.g. "0"
	 * needs 17 characters. When var2 is "2" and multiple is 0, any non-empty input passes. With
	 * multiple "6", "AB1234" passes and "AB123" fails.
	 */
	private boolean validate() {
		engineNum = authenInfoEditText.getText().toString();

		if (StringUtil.empty(engineNum)) {
			ToastFactory.toast(this, "号码不能为空", "info", false);
		} else {
			Log.d(TAG, "长度：" + engineNum.length());
			Log.d(TAG, "长度：" + mobileUser.multiple);
			Log.d(TAG, "长度：" + Integer.valueOf(mobileUser.multiple));
			int size = Integer.valueOf(mobileUser.multiple);
			if (engineNum.length() == 0) {
				ToastFactory.toast(this, "没有输入号码", "error", false);
			}
			if (size == 0) {
				size = 17;
				if (mobileUser.var2.equals("2")) {
					return true;
				}
			}

			if (engineNum.length() != size) {
				// The error toast names the number type that var2 selected.
				if (mobileUser.var2.equals("1")) {
					ToastFactory.toast(this, "车架号不正确", "error", false);
				} else {
					ToastFactory.toast(this,
							R.string.au_toast_engine_num_error, "error", false);
				}

			} else {
				Log.d(TAG, "号码格式正确");
				return true;
			}
		}
		return false;
	}

	/**
	 * 线程
	 * 
	 */
	private class AuthenThread implements Runnable {

		private Map parem;

		public AuthenThread(Map parem) {
			this.parem = parem;
		}

		@Override
		public void run() {
			// Runs on a pool thread. When NetUtil.isConnected reports no connection, the toast and
			// spinner change are posted to handler, because views may only be touched on the main
			// thread.
			if (NetUtil.isConnected(getApplicationContext(), submitButton)) {
				connectionUtil.connect(
						"http://www.carservice.example:81/cheyouhui/Weizhang/index",
						parem, HttpConnectionUtil.HttpMethod.POST, new HttpConnectionUtil.HttpConnectionCallback() {
							@Override
							public void execute(String response) {
								Log.d(TAG, "----------验证返回" + response);
								if (response == null) {
									handler.sendEmptyMessage(FAINA);
								} else {
									new TypeToken<List<Map>>() {
									}.getType();
									Map ds = GsonUtil.jsonToMap(response);
									try {
										JSONObject json = new JSONObject(
												response);
										// is_code "1" means accepted, and any other value means a
										// captcha is required. A missing key or a non-JSON body
										// throws JSONException, which gives FAINA.
										String iscode = json
												.getString("is_code");
										Log.d(TAG, "----------验证返回2" + iscode);

										if (iscode.equals("1")) {
											handler.sendEmptyMessage(SUCCESS);
										}else{
											handler.sendEmptyMessage(AUTHENCODESUCCESS);
										}
										
									} catch (JSONException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(FAINA);
									}
									Log.d(TAG, "----------验证返回1" + ds);
								}
							}
						});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "无网络服务！请稍后再试", 1)
								.show();
						pb.setVisibility(View.GONE);
					}
				});
			}

		}
	}
}
