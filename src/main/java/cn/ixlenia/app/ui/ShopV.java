/*
 * Shows one shop's details screen. onCreate binds the views and reads settings, then queues three
 * background requests on a thread pool: the shop detail, its first comment, and a record of this
 * visit. The request callbacks store their results in fields and post a message code to the
 * handler. The handler runs on the main thread and fills in the views. The shop picture comes from
 * the SD cache first, and is downloaded only when Wi-Fi, the auto-load setting or a manual tap
 * allows it. Scrolling swaps a fixed address bar for a floating one, and the click actions need
 * the shop detail to have loaded.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.entities.Comment;
import cn.ixlenia.app.entities.MobileUser;
import cn.ixlenia.app.entities.ShopDetail;
import cn.ixlenia.app.util.AsyncImageLoader;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.MyThreadPool;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.ScreenUtil;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.DPScrollView;
import cn.ixlenia.app.widget.ToastFactory;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class ShopV extends Activity implements android.view.View.OnClickListener,
        DPScrollView.ScrollViewListener {
    /**
     * 日志标签
     */
    private static final String TAG = "ShopV";

    /**
     * Pool created per activity instance; every Runnable in this class is executed here.
     */
    private ThreadPoolExecutor mThreadPool = MyThreadPool.createThreadPool();
    private AsyncImageLoader asyncImageLoader;// 加载图片工具类
    /**
     * Replaced in initBase by ScreenUtil.getPicType and sent as the "type" parameter of the detail
     * request.
     */
    private String imgType = "a";// 图片类型

    /**
     * 商家详情
     */
    private ShopDetail shopDetail = null;
    /**
     * 商铺详情的标题
     */
    private TextView mTextView;
    /**
     * 后退按钮
     */
    private ImageButton backBtn;
    /**
     * 回首页按钮
     */
    private ImageButton homeBtn;
    /**
     * 商铺item
     */
    private LinearLayout spContentLayout;
    /**
     * 商铺图
     */
    private ImageView shopAvatarImg;
    /**
     * 图片进度条
     */
    private ProgressBar imgProgressBar;
    /**
     * 固定标题栏
     */
    private RelativeLayout spFixedBar;
    /**
     * 商铺地址TextView
     */
    private TextView businessAddressTv;
    /**
     * 商铺电话按钮
     */
    private ImageButton businessTelBtn;
    /**
     * 商家内容装载进度条
     */
    private ProgressBar contentProgressBar;
    /**
     * 商家优惠布局
     */
    private LinearLayout preferentialLayout;
    /**
     * 商家优惠内容
     */
    private TextView preferentialContentTv;
    /**
     * 商家主营业务布局
     */
    private LinearLayout primaryLayout;
    /**
     * 商家主营业务内容
     */
    private TextView primaryContentTvTv;
    /**
     * 评论布局
     */
    private LinearLayout commentLayout;
    /**
     * 商家评论提示
     */
    private LinearLayout commentTipsLayout;
    /**
     * 评论内容布局
     */
    private LinearLayout commentContentLayout;
    /**
     * 会员头像
     */
    private ImageView avatarImg;
    /**
     * 会员昵称
     */
    private TextView sourceTv;
    /**
     * 会员性别
     */
    private ImageView sexImg;
    /**
     * 留言意图
     */
    private TextView purposeTv;
    /**
     * 留言时间
     */
    private TextView timerTv;
    /**
     * 留言内容
     */
    private TextView contentTv;
    /**
     * 留言来源
     */
    private TextView contentFromTv;
    /**
     * 评论分割线
     */
    private View commentLine;
    /**
     * 优惠有效期提示布局
     */
    private LinearLayout tipsLayout;
    /**
     * 普通优惠有效期
     */
    private TextView endtimeTv;
    /**
     * vip优惠有效期
     */
    private TextView endtimeVipTv;
    /**
     * 汽车保险提示布局
     */
    private LinearLayout tipsCarInsuranceLayout;
    /**
     * vip优惠有效期提示布局
     */
    private LinearLayout vipTipsLayout;
    /**
     * 咨询电话
     */
    private TextView consultingPhoneTv;
    /**
     * 商家电话布局
     */
    private LinearLayout consultingPhoneLayout;
    /**
     * 浮动标题栏
     */
    private RelativeLayout spFloatBar;
    /**
     * 商家地址
     */
    private TextView fixedAddressTv;
    /**
     * 商家电话
     */
    private ImageButton fixedPhoneBtn;
    /**
     * 自定义ScrollView组件
     */
    private DPScrollView scrollView;

    /**
     * 临时意图
     */
    private Intent intent;
    /**
     * 请求类
     */
    private HttpConnectionUtil hcUtil;
    /**
     * 商家id
     */
    private String businessId;
    /**
     * 会员id
     */
    private String userId;
    /**
     * 类型
     */
    private String type;
    /**
     * 商家图片
     */
    private Drawable business_avatar;

    /**
     * 纬度
     */
    private double lat;
    /**
     * 经度
     */
    private double lon;
    /**
     * 是否有Wifi连接
     */
    private boolean isWifiActive;
    /**
     * 是否自动加载图片
     */
    private boolean isAutoLoadImg;
    /**
     * 用户是否手动点击加载图片
     */
    private boolean isClickLoadImg = false;
    /**
     * 系统设置
     */
    private SharedPreferences sharedPreferences;
    /**
     * 会员实体
     */
    private MobileUser mobileUser = MobileUser.getInstance();
    /**
     * 评论集合
     */
    private ArrayList<Comment> commentList;
    /**
     * 评论实体
     */
    private Comment comment;
    /**
     * 有效期字符串
     */
    private String endtimeString = "*此活动有效期至";
    /**
     * 查看评论页
     */
    private String commentPage = "1";
    /**
     * 每页条数
     */
    private String commentPageNum = "1";

    /**
     * 获取商家详情成功
     */
    private final int SUCCESS = 0;
    /**
     * 获取商家详情失败
     */
    private final int FAILED = 1;
    /**
     * 获取评论成功
     */
    private final int GET_COMMENT_SUCCESS = 2;
    /**
     * 获取评论失败
     */
    private final int GET_COMMENT_FAILED = 3;
    /**
     * 隐藏图片进度条
     */
    private final int IMG_PROGRESS_GONE = 4;
    /**
     * 商家图片下载成功
     */
    private final int LOAD_BUSI_IMG_SUCCESS = 5;
    /**
     * 商家图片下载失败
     */
    private final int LOAD_BUSI_IMG_FAILED = 6;

    /**
     * Created during field initialization, so it is bound to the main thread's looper. Workers
     * assign shopDetail, comment or business_avatar before sending a code, so the branches here
     * read fields that are already set.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    businessSetting();
                    break;
                // Detail request failed or returned nothing. The comment row still gets its
                // listener, but onClick opens the comment page only when shopDetail is non-null.
                case FAILED:
                    commentLayout.setOnClickListener(ShopV.this);
                    ToastFactory.toast(ShopV.this, R.string.net_error, "info");
                    break;
                // Sent after a cached picture was already set on the main thread, so only the
                // progress bar needs hiding.
                case IMG_PROGRESS_GONE:
                    imgProgressBar.setVisibility(View.GONE);
                    break;
                case LOAD_BUSI_IMG_SUCCESS:
                    shopAvatarImg.setImageDrawable(business_avatar);
                    imgProgressBar.setVisibility(View.GONE);
                    break;
                // Default picture for a shop with no image URL or a failed download.
                case LOAD_BUSI_IMG_FAILED:
                    Drawable noWifiTipImg = getResources().getDrawable(
                            R.drawable.business_default_pic);
                    shopAvatarImg.setImageDrawable(noWifiTipImg);
                    imgProgressBar.setVisibility(View.GONE);
                    break;
                case GET_COMMENT_SUCCESS:
                    Log.e(TAG, "执行了吗？");
                    // Reads the comment field set by BusinessCommentThread just before this code
                    // was sent.
                    commentSetting();
                    break;
                case GET_COMMENT_FAILED:
                    Log.d(TAG, "没获取到或没有");
                    // No comment available: the section is shown with its tips layout instead of
                    // comment content.
                    commentLayout.setVisibility(View.VISIBLE);
                    commentLine.setVisibility(View.VISIBLE);
                    commentTipsLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initUI binds views that initBase touches (contentProgressBar), and
        // initData and initListen depend on the Wi-Fi and auto-load flags set in initBase.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_v);

        initUI();
        initBase();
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

    /**
     * 初始化基本变量
     */
    private void initBase() {
        // Registered under the key "ShopV"; the back button and back key close it through
        // BaseApp.exitActivity with the same key.
        BaseApp.actManager.putActivity("ShopV", this);
        // A single Intent reused by onClick for the comment and navigation screens.
        intent = new Intent();
        hcUtil = new HttpConnectionUtil();
        // 获取数据
        businessId = getIntent().getStringExtra("Business_id");
        // Read here but only logged.
        type = getIntent().getStringExtra("type");
        Log.d(TAG, "用户：" + mobileUser.toString() + "-----------" + type);
        // Taken from the MobileUser singleton and sent only in the visit record.
        userId = mobileUser.id;
        // 系统设置
        sharedPreferences = getSharedPreferences("czfw_nav", 0);
        lat = sharedPreferences.getFloat("lat", 0);
        lon = sharedPreferences.getFloat("lon", 0);
        // Defaults to true when the setting was never saved.
        isAutoLoadImg = sharedPreferences.getBoolean("sys_auto_receive_img", true);
        // WIFI是否连接
        isWifiActive = NetUtil.checkIsWifiActive(this);
        Log.d(TAG, "wifi state:" + isWifiActive);
        // 图片类型
        imgType = ScreenUtil.getPicType(BaseApp.screenTypes);
        Log.e(TAG, "imgType-----------11111111----" + imgType);
        // 进行数据初始化
        if (!"".equals(businessId)) {
            contentProgressBar.setVisibility(View.VISIBLE);
            mThreadPool.execute(new BusinessDetailThread());
            mThreadPool.execute(new BusinessCommentThread());
        }
        // 访问轨迹
        mThreadPool.execute(new accessTrackThread());
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Must run first: later init steps read these view fields.
        mTextView = (TextView) findViewById(R.id.nav_title_tv);
        backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
        homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
        spContentLayout = (LinearLayout) findViewById(R.id.sp_content_ll);
        shopAvatarImg = (ImageView) findViewById(R.id.sp_shop_avatar_iv);
        imgProgressBar = (ProgressBar) findViewById(R.id.sp_img_progress);
        spFixedBar = (RelativeLayout) findViewById(R.id.sp_fixed_bar_ll);
        businessAddressTv = (TextView) findViewById(R.id.sp_fixed_address_tv);
        businessTelBtn = (ImageButton) findViewById(R.id.sp_fixed_phone_tv);
        contentProgressBar = (ProgressBar) findViewById(R.id.sp_content_progress);
        preferentialLayout = (LinearLayout) findViewById(R.id.sp_preferential_ll);
        preferentialContentTv = (TextView) findViewById(R.id.preferential_content);
        primaryLayout = (LinearLayout) findViewById(R.id.primary);
        primaryContentTvTv = (TextView) findViewById(R.id.primary_content);
        commentLayout = (LinearLayout) findViewById(R.id.comment);
        commentTipsLayout = (LinearLayout) findViewById(R.id.business_comment_tips);
        commentContentLayout = (LinearLayout) findViewById(R.id.business_comment);
        avatarImg = (ImageView) findViewById(R.id.avatar);
        sourceTv = (TextView) findViewById(R.id.source);
        sexImg = (ImageView) findViewById(R.id.business_detail_sex);
        purposeTv = (TextView) findViewById(R.id.purpose);
        timerTv = (TextView) findViewById(R.id.timer);
        contentTv = (TextView) findViewById(R.id.content);
        contentFromTv = (TextView) findViewById(R.id.content_from_tv);
        commentLine = findViewById(R.id.comment_line);
        tipsLayout = (LinearLayout) findViewById(R.id.tips);
        endtimeTv = (TextView) findViewById(R.id.endtime);
        vipTipsLayout = (LinearLayout) findViewById(R.id.tips_vip);
        endtimeVipTv = (TextView) findViewById(R.id.endtime_vip);
        tipsCarInsuranceLayout = (LinearLayout) findViewById(R.id.tips_car);
        consultingPhoneTv = (TextView) findViewById(R.id.phone);
        consultingPhoneLayout = (LinearLayout) findViewById(R.id.consulting_phone);
        spFloatBar = (RelativeLayout) findViewById(R.id.sp_float_bar_ll);
        fixedAddressTv = (TextView) findViewById(R.id.sp_float_address_tv);
        fixedPhoneBtn = (ImageButton) findViewById(R.id.sp_float_phone_tv);

        scrollView = (DPScrollView) findViewById(R.id.details_scroll);
        // One loader per activity, used for both the shop picture cache and comment avatars.
        asyncImageLoader = new AsyncImageLoader();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 如果WIFI没有连接且设置也不自动加载图，将显示为默认图
        if (!isWifiActive && !isAutoLoadImg) {
            // Only when neither Wi-Fi nor auto-load is on. The tip is set as the background, so a
            // picture set later with setImageDrawable draws on top of it, and the progress bar is
            // hidden because nothing loads until the user taps.
            Drawable noWifiTipImg = getResources().getDrawable(R.drawable.business_default_pic_tip);
            shopAvatarImg.setBackgroundDrawable(noWifiTipImg);
            imgProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 商家详情设置;
     */
    private void businessSetting() {
        mTextView.setText(shopDetail.Business_app);
        // Two trailing spaces are appended in both the fixed and floating address bars.
        businessAddressTv.setText(shopDetail.Business_dress + "  ");
        fixedAddressTv.setText(shopDetail.Business_dress + "  ");
        consultingPhoneTv.setText(shopDetail.Business_tele);
        // 优惠
        if (!StringUtil.empty(shopDetail.Business_activity_content)) {
            preferentialLayout.setVisibility(View.VISIBLE);
            preferentialContentTv.setText(shopDetail.Business_activity_content);
        } else {
            preferentialLayout.setVisibility(View.GONE);
        }
        // 主营
        if (!StringUtil.empty(shopDetail.Business_content)) {
            primaryLayout.setVisibility(View.VISIBLE);
            primaryContentTvTv.setText(shopDetail.Business_content);
        } else {
            primaryLayout.setVisibility(View.VISIBLE);
            primaryContentTvTv.setText("暂无主营业务");
        }
        // 有效期及电话提示
        if ("9".equals(shopDetail.Business_type_code)) {
            tipsLayout.setVisibility(View.GONE);
            vipTipsLayout.setVisibility(View.GONE);
            consultingPhoneLayout.setVisibility(View.GONE);
            tipsCarInsuranceLayout.setVisibility(View.VISIBLE);
        } else {
            // Flag "1" shows the VIP validity line and flag "0" the regular one, while an empty
            // flag hides both and the phone. Any other value, including null, leaves these layouts
            // as the layout file set them.
            if ("1".equals(shopDetail.flag)) {
                tipsLayout.setVisibility(View.GONE);
                vipTipsLayout.setVisibility(View.VISIBLE);
                // The endtime value is appended directly after the fixed prefix in endtimeString.
                endtimeVipTv.setText(endtimeString + shopDetail.endtime);
                consultingPhoneLayout.setVisibility(View.VISIBLE);
            }
            if ("0".equals(shopDetail.flag)) {
                vipTipsLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.VISIBLE);
                endtimeTv.setText(endtimeString + shopDetail.endtime);
                consultingPhoneLayout.setVisibility(View.VISIBLE);
            }
            if ("".equals(shopDetail.flag)) {
                vipTipsLayout.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.GONE);
                consultingPhoneLayout.setVisibility(View.GONE);
            }
        }
        // The content spinner was made visible in initBase when the requests were queued.
        contentProgressBar.setVisibility(View.GONE);

        // ------------------------------------------------------------商家图片加载
        String bigImgUrl = shopDetail.Business_image;
        // A null URL goes straight to the default picture; otherwise the cache or a download
        // decides.
        if (bigImgUrl != null) {
            initBusiBigImg(bigImgUrl);
        } else {
            handler.sendEmptyMessage(LOAD_BUSI_IMG_FAILED);
        }
        // -------------------------------------------------------------评论设置
        commentLayout.setOnClickListener(this);
    }

    /**
     * 加载商家图片
     * 
     * @param bigImgUrl 商家图片地址
     */
    private void initBusiBigImg(String bigImgUrl) {
        Log.d(TAG, "-----start loading img -------");
        // Cache file name is the text after the last '/', e.g. "a/b/c.png" gives "c.png"; with no
        // slash, lastIndexOf is -1 and the whole string is used.
        String imgName = bigImgUrl.substring(bigImgUrl.lastIndexOf('/') + 1);
        Drawable drawable = asyncImageLoader.readSDPicture("cheyouhui/business", imgName);
        // A cache hit is set directly, since this runs on the main thread; the message only hides
        // the spinner.
        if (drawable != null) {
            shopAvatarImg.setImageDrawable(drawable);
            handler.sendEmptyMessage(IMG_PROGRESS_GONE);
        } else {
            // 图片不存在SD卡上，
            if (isAutoLoadImg || isWifiActive || isClickLoadImg) {
                imgProgressBar.setVisibility(View.VISIBLE);
                mThreadPool.execute(new loadBusiBigImgThread());
            }
        }
    }

    /**
     * 显示第一条评论;
     */
    private void commentSetting() {
        // With a null comment nothing changes, and the section keeps its layout-file visibility.
        if (comment != null) {
            commentLayout.setVisibility(View.VISIBLE);
            commentLine.setVisibility(View.VISIBLE);
            commentContentLayout.setVisibility(View.VISIBLE);
            // 头像加载
            String imageUri = comment.source_avatar;
            // An empty avatar URL falls back to a stock picture, with comment_type "3" getting a
            // different one from all other types.
            if (!StringUtil.empty(imageUri)) {
                initUserImg(imageUri);
            } else {
                String commentType = comment.comment_type;
                if (!"3".equals(commentType)) {
                    avatarImg.setImageResource(R.drawable.comment_default_avatar);
                } else {
                    avatarImg.setImageResource(R.drawable.t_comment_partner_avatar);
                }
            }
            // 用户昵称
            String petName = comment.source_pet_name;
            sourceTv.setText(petName);
            // 用户性别
            String sourceSex = comment.source_sex;
            // Only "1" selects the male icon; any other value, including null, selects the female
            // icon.
            if ("1".equals(sourceSex)) {
                sexImg.setImageResource(R.drawable.comment_male);
            } else {
                sexImg.setImageResource(R.drawable.comment_femal);
            }
            // 被评论者
            String purposePetName = comment.purpose_pet_name;
            if (!StringUtil.empty(purposePetName)) {
                // A non-empty target name, e.g. "abc", gives "对@abc说"; otherwise the line is
                // blanked.
                purposeTv.setText("对@" + purposePetName + "说");
            } else {
                purposeTv.setText("");
            }
            // 评论时间
            String time = comment.createtime;
            timerTv.setText(time);
            // 评论内容
            String content = comment.Business_comment_content;
            contentTv.setText(content);
            // 评论来源
            String from = comment.origin;
            contentFromTv.setText(from);
        }
    }

    /**
     * 加载用户评论图片
     * 
     * @param imageUri 头像地址
     */
    private void initUserImg(String imageUri) {
        String filename = imageUri.substring(imageUri.lastIndexOf("/") + 1);
        // The returned drawable, when non-null, is shown at once; otherwise the default avatar is
        // shown until the callback supplies an image or the default again.
        Drawable drawable = asyncImageLoader.loadDrawable(imageUri, "cheyouhui/car/brand", filename,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        if (imageDrawable != null) {
                            avatarImg.setImageDrawable(imageDrawable);
                        } else {
                            avatarImg.setImageResource(R.drawable.comment_default_avatar);
                        }
                    }
                });
        if (drawable != null) {
            avatarImg.setImageDrawable(drawable);
        } else {
            avatarImg.setImageResource(R.drawable.comment_default_avatar);
        }
    }

    /**
     * 给控件初始化监听器
     */
    private void initListen() {
        // Both address views and both phone buttons share onClick, with a separate case per view
        // id.
        backBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        businessTelBtn.setOnClickListener(this);
        fixedPhoneBtn.setOnClickListener(this);

        scrollView.setScrollViewListener(this);
        scrollView.setInsideScrollViewId(R.id.photo_container);

        businessAddressTv.setOnClickListener(this);
        fixedAddressTv.setOnClickListener(this);

        // The tap-to-load listener is added only in the same no-Wi-Fi, no-auto-load case where
        // initData shows the tip picture.
        boolean isLoadImg = (isWifiActive || isAutoLoadImg) ? true : false;
        if (!isLoadImg) {
            Log.d(TAG, "wifi is unable register loadimg listen");
            shopAvatarImg.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back_btn:
                // Closes through the activity manager using the key registered in initBase.
                BaseApp.exitActivity("ShopV");
                break;
            case R.id.nav_home_btn:
                BaseApp.backToHome(this);
                break;
            case R.id.comment:// 评论详情
                // Passes id, name, type code and coordinates to ShopComment; taps before the
                // detail has loaded do nothing.
                if (shopDetail != null) {
                    Log.d(TAG, "shop_detail is :  " + shopDetail.toString());
                    intent.putExtra("shop_id", shopDetail.Business_id);
                    intent.putExtra("shop_name", shopDetail.Business_app);
                    intent.putExtra("shop_type", shopDetail.Business_type_code);
                    intent.putExtra("shop_lon", shopDetail.Business_Longitude_new);
                    intent.putExtra("shop_lat", shopDetail.Business_Latitude_new);
                    intent.setClass(this, ShopComment.class);
                    startActivity(intent);
                }
                break;
            case R.id.sp_shop_avatar_iv:// 图片
                Log.d(TAG, "loading img  with");
                if (shopDetail != null) {
                    String bigImgUrl = shopDetail.Business_image;
                    // 尚未手动加载过且有图片地址时，加载图片
                    if (!isClickLoadImg && bigImgUrl != null) {
                        Log.d(TAG, "loading img  with net");
                        isClickLoadImg = true;
                        // Shows the spinner again, since initData hid it in the no-Wi-Fi case.
                        if (imgProgressBar.getVisibility() == View.GONE) {
                            imgProgressBar.setVisibility(View.VISIBLE);
                        }
                        initBusiBigImg(bigImgUrl);
                    }
                }
                break;
            case R.id.sp_fixed_address_tv:// 地址
                // The fixed-bar address opens ShopNav with name, address, phone and coordinates.
                if (shopDetail != null) {
                    intent.setClass(this, ShopNav.class);
                    intent.putExtra("business_name", shopDetail.Business_app);
                    intent.putExtra("business_address", shopDetail.Business_dress);
                    intent.putExtra("business_tel", shopDetail.Business_tele);
                    intent.putExtra("business_lat", shopDetail.Business_Latitude_new);
                    intent.putExtra("business_lon", shopDetail.Business_Longitude_new);
                    startActivity(intent);
                }
                break;
            case R.id.sp_fixed_phone_tv:
                if (shopDetail != null) {
                    Log.d(TAG, "电话：" + shopDetail.Business_tele);
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call.
                    Uri uri = Uri.parse("tel:" + shopDetail.Business_tele);
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                }
                break;
            case R.id.sp_float_address_tv:// 地址
                // The floating-bar address puts the same extras except the phone number.
                if (shopDetail != null) {
                    intent.setClass(this, ShopNav.class);
                    intent.putExtra("business_name", shopDetail.Business_app);
                    intent.putExtra("business_address", shopDetail.Business_dress);
                    intent.putExtra("business_lat", shopDetail.Business_Latitude_new);
                    intent.putExtra("business_lon", shopDetail.Business_Longitude_new);
                    startActivity(intent);
                }
                break;
            case R.id.sp_float_phone_tv:
                // Same dial action as the fixed-bar phone button.
                if (shopDetail != null) {
                    Uri floatUri = Uri.parse("tel:" + shopDetail.Business_tele);
                    Intent floatIt = new Intent(Intent.ACTION_DIAL, floatUri);
                    startActivity(floatIt);
                }
                break;
        }
    }

    @Override
    public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
        // contentOffset is the content top's distance below the viewport top, e.g. top 300 and
        // scrollY 320 give -20, meaning it has scrolled out. fixedBarOffset also subtracts the
        // floating bar's height from the fixed bar's bottom, e.g. 80 + 300 - 60 - 310 = 10.
        int contentOffset = spContentLayout.getTop() - scrollView.getScrollY();
        int fixedBarOffset = spFixedBar.getBottom() + spContentLayout.getTop() - spFloatBar.getBottom()
                - scrollView.getScrollY();
        // Scrolling down (t > oldt) switches to the floating bar when either offset reaches 0 or
        // less. Scrolling up or staying still switches back only when contentOffset is 0 or more.
        if (t > oldt) {
            if (contentOffset <= 0) {// 内容区顶部滚出可视区域，显示浮动栏
                spFixedBar.setVisibility(View.INVISIBLE);
                spFloatBar.setVisibility(View.VISIBLE);
            }
            if (fixedBarOffset <= 0) {
                spFixedBar.setVisibility(View.INVISIBLE);
                spFloatBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (contentOffset >= 0) {// 内容区顶部回到可视区域，显示固定栏
                spFixedBar.setVisibility(View.VISIBLE);
                spFloatBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After the activity manager closes this screen, the event still reaches super, so default
        // back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseApp.exitActivity("ShopV");
        }
        return super.onKeyDown(keyCode, event);
    }

    // ---------------------线程
    /**
     * 商家详情数据线程
     */
    private class BusinessDetailThread implements Runnable {

        public BusinessDetailThread() {
            super();
        }

        @Override
        public void run() {
            // Request body: the business id and the picture type chosen from the screen size.
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", businessId);
            map.put("type", imgType);

            // POSTs the map and gets the response string in the callback. A non-empty response is
            // parsed, and its id is overwritten with the requested one, which the comment and
            // navigation clicks pass on. shopDetail is assigned before SUCCESS is sent so the
            // handler sees it.
            hcUtil.connect("http://www.carclub.example:81/cheyouhui/BusinessUser/details", map,
                    HttpConnectionUtil.HttpMethod.POST,
                    new HttpConnectionUtil.HttpConnectionCallback() {

                        @Override
                        public void execute(String response) {
                            Log.d(TAG, "商家详情--response：" + response);
                            if (!StringUtil.empty(response)) {
                                shopDetail = (ShopDetail) GsonUtil.json2Object(response, ShopDetail.class);
                                shopDetail.Business_id = businessId;
                                handler.sendEmptyMessage(SUCCESS);
                            } else {
                                handler.sendEmptyMessage(FAILED);
                            }
                        }
                    });
        }

    }

    /**
     * 商家评论数据线程
     */
    private class BusinessCommentThread implements Runnable {

        public BusinessCommentThread() {
            super();
        }

        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            Log.d(TAG, "商家ID：" + businessId);
            map.put("business_id", businessId);// businessId/商家id
            // Asks for page "1" with "1" item per page; only element 0 of the result is used.
            map.put("page", commentPage);// page/当前评论页/
            map.put("page_num", commentPageNum);// page_num/每页显示多少条
            hcUtil.connect("http://www.carclub.example:81/cheyouhui/BusinessComment/", map,
                    HttpConnectionUtil.HttpMethod.POST,
                    new HttpConnectionUtil.HttpConnectionCallback() {

                        @Override
                        public void execute(String response) {
                            Log.d(TAG, "商家评论--response：" + response);
                            // TypeToken keeps the List<Comment> generic type so Gson can build
                            // Comment elements.
                            Type type = new TypeToken<List<Comment>>() {
                            }.getType();
                            if (!StringUtil.empty(response)) {
                                commentList = (ArrayList) GsonUtil.json2List(response, type);
                                Log.d(TAG, "评论数量：" + commentList.size());
                                // A non-empty list stores its first comment. An empty list clears
                                // comment and reports failure, and an empty response reports
                                // failure too.
                                if (commentList.size() != 0) {
                                    comment = commentList.get(0);
                                    Log.d(TAG, "评论：" + comment.toString());
                                    handler.sendEmptyMessage(GET_COMMENT_SUCCESS);
                                } else {
                                    comment = null;
                                    handler.sendEmptyMessage(GET_COMMENT_FAILED);
                                }
                            } else {
                                handler.sendEmptyMessage(GET_COMMENT_FAILED);
                            }
                        }
                    });
        }
    }

    /**
     * 加载商家图片线程
     */
    private class loadBusiBigImgThread implements Runnable {

        @Override
        public void run() {
            // Runs only after initBusiBigImg saw a non-null URL. An empty string skips the
            // download and leaves business_avatar as it was, null unless an earlier load set it.
            String imageUri = shopDetail.Business_image;
            Log.e(TAG, "----------" + imageUri);
            if (!"".equals(imageUri)) {
                String directory = "cheyouhui/business";
                String filename = imageUri.substring(imageUri.lastIndexOf("/") + 1);
                Log.e(TAG, "----------" + filename);
                try {
                    // Stores the picture under the same directory and file name that readSDPicture
                    // looks up, so the next visit hits the cache. Any exception maps to null and
                    // the failure branch.
                    business_avatar = asyncImageLoader.saveSDPicture(imageUri, directory, filename);
                } catch (Exception e) {
                    business_avatar = null;
                }
            }
            // 加载显示
            if (business_avatar != null) {
                handler.sendEmptyMessage(LOAD_BUSI_IMG_SUCCESS);
            } else {
                // 加载失败
                handler.sendEmptyMessage(LOAD_BUSI_IMG_FAILED);
            }
        }
    }

    /**
     * 访问轨迹
     */
    private class accessTrackThread implements Runnable {

        public accessTrackThread() {
        }

        @Override
        public void run() {
            Map<String, String> map = new HashMap<String, String>();
            // Coordinates are sent as decimal strings, e.g. a missing preference gives 0.0 and the
            // string "0.0".
            map.put("latitude", Double.toString(lat));// latitude/纬度
            map.put("longitude", Double.toString(lon));// longitude/经度
            map.put("business_id", businessId);// business_id/商铺id
            map.put("user_id", userId);// user_id/会员id
            hcUtil.connect("http://www.carclub.example:81/cheyouhui/LocusUser/recordLocus", map,
                    HttpConnectionUtil.HttpMethod.POST,
                    new HttpConnectionUtil.HttpConnectionCallback() {

                        @Override
                        public void execute(String response) {
                            Log.d(TAG, "商家轨迹--response：" + response);
                            // The result is only logged: "1" success, "0" failure, and any other
                            // non-empty reply logs nothing.
                            if (!StringUtil.empty(response)) {
                                if ("1".equals(response)) {
                                    Log.d(TAG, "提交成功");
                                }
                                if ("0".equals(response)) {
                                    Log.d(TAG, "提交失败");
                                }
                            } else {
                                Log.d(TAG, "提交失败2");
                            }
                        }
                    });
        }
    }

}
