/*
 * Shows one of two deduction-standard panels on a single screen and lets the user switch between
 * them through a drop-down menu opened from the title. curType picks the panel: updateView makes
 * the matching container visible and hides the other. The title text comes from the same string
 * array that fills the menu. onCreate must run initBase before initData, since the title lookup
 * reads typeTitle. The popup and its list are built on first open and reused after that, while
 * back and home hand navigation to BaseApp.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeductionsStandard extends Activity implements View.OnClickListener{
    private static final String TAG="DeductionsStandard";
    private TextView titleTvBtn;
    private ImageButton backBtn;
    private ImageButton homeBtn;
    private LinearLayout oldStandardLl;
    private LinearLayout newStandardLl;
    private PopupWindow popupWindow;
    private ListView menuListView;
    private View menuLayoutView;//popup menu layout view
    /**
     * Labels from the doc_standard_type array; an index here is both a menu position and a curType
     * value, so index 0 is the newest standard and 1 the old one.
     */
    private String[] typeTitle;

    private int curType=0;//0代表最新标准；1代表旧标准
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.deductions_standard_v);
        initBase();
        initUI();
        initData();
        initListen();
    }
    private void initBase() {
        // Registered under TAG so that BaseApp.exitActivity(TAG), used by the back button and the
        // back key, can find and close this screen.
        BaseApp.actManager.putActivity(TAG, this);
        typeTitle=getResources().getStringArray(R.array.doc_standard_type);

    }
    private void initUI() {
        titleTvBtn=(TextView)findViewById(R.id.dml_title_tv);
        backBtn=(ImageButton)findViewById(R.id.dml_back_btn);
        homeBtn=(ImageButton)findViewById(R.id.dml_home_btn);
        oldStandardLl=(LinearLayout)findViewById(R.id.dds_old_container_ll);
        newStandardLl=(LinearLayout)findViewById(R.id.dds_new_container_ll);


    }
    private void initData() {
        // Needs typeTitle to hold at least curType+1 entries; with curType starting at 0 that
        // means at least one.
        this.titleTvBtn.setText(this.typeTitle[curType]);
        updateView();
    }
    /**
     * 更新视图界面，显示当前选中的扣分标准
     */
    private void updateView() {
        if(curType==0){
            newStandardLl.setVisibility(View.VISIBLE);
            oldStandardLl.setVisibility(View.GONE);
        }else{
            newStandardLl.setVisibility(View.GONE);
            oldStandardLl.setVisibility(View.VISIBLE);
        }

    }
    private void initListen() {
        backBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        titleTvBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The menu is anchored under the back button, not the title; showWindow adds a
                // horizontal offset to move it toward the screen centre.
                showWindow(backBtn);
            }
        });
    }
    @SuppressWarnings("deprecation")
    private void showWindow(View view) {
        // Built only once; later opens reuse this popup and list, so the rows always show the
        // titles read at first open.
        if(popupWindow==null){
            LayoutInflater mLayoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            menuLayoutView=mLayoutInflater.inflate(R.layout.doc_list_menu, null);
            menuListView=(ListView)menuLayoutView.findViewById(R.id.dlm_menu_lv);
            List<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
            // Each title becomes a one-key row map so SimpleAdapter can bind "m_name" to
            // spmi_name_tv.
            for(int i=0;i<typeTitle.length;i++){
                HashMap<String, String> map=new HashMap<String, String>();
                map.put("m_name", this.typeTitle[i]);
                list.add(map);
            }
            SimpleAdapter simpleAdapter=new SimpleAdapter(
                    this,
                    list,
                    R.layout.shop_menu_item,
                    new String[] {"m_name"},  
                    new int[] {R.id.spmi_name_tv}
                    );
            menuListView.setAdapter(simpleAdapter);
            Log.d(TAG, "width and height is :"+menuListView.getMeasuredHeight()+"  ||"+menuListView.getWidth());
            // Half the screen width wide, with the height wrapping the list.
            popupWindow=new PopupWindow(menuLayoutView,BaseApp.getScreenWidth()/2,LayoutParams.WRAP_CONTENT);
        }
        //点击其他地方消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Set on every open, so the focus and outside-touch settings also apply to the reused
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The offset is added to the anchor's left edge; on a 1080-px screen the popup is 540 wide
        // and xPos = 540 - 270 = 270, which centres it only when the anchor starts at the left
        // edge.
        int xPos = windowManager.getDefaultDisplay().getWidth()/2 - popupWindow.getWidth()/2;
        popupWindow.showAsDropDown(view, xPos, 0);
        // Assigned on every open; each call replaces the previous listener.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // The title changes even when the current entry is picked again, but the panels
                // refresh only when the type really changes; positions past 1 change only the
                // title.
                titleTvBtn.setText(typeTitle[position]);
                switch (position) {
                case 0:
                    if(curType!=0){
                        curType=0;
                        updateView();
                    }
                    break;
                case 1:
                    if(curType!=1){
                        curType=1;
                        updateView();
                    }
                    break;
                default:
                    break;
                }
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        });            


    }
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dml_back_btn:
                // Back closes the screen through BaseApp by its TAG instead of calling finish()
                // here.
                BaseApp.exitActivity(TAG);
            break;
        case R.id.dml_home_btn:
            // Home first navigates through BaseApp, then finishes this screen so it is not left in
            // the back stack.
            BaseApp.backToHome(this);
            DeductionsStandard.this.finish();
            break;

        default:
            break;
        }

    }
    //按下返回键时退出当前界面
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The back key is also routed through BaseApp, and the event is still passed on to
            // super afterwards.
            BaseApp.exitActivity(TAG);
        }
        return super.onKeyDown(keyCode, event);
    }

}
