/*
 * Shows business types from the select_shop string array and returns the tapped one to the caller.
 * initBase loads the array and the saved "business_index" from the "czfw_nav" preferences, and
 * showList builds the adapter with that index as the current choice. Tapping a row saves its
 * position, sets result code RESULET_CODE with a "name" extra, and posts SUCCESS to the handler.
 * The handler rebuilds the adapter with the new index and closes the screen through BaseApp.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.adapter.SelectBusiAdapter;
import cn.ixlenia.app.util.HttpConnectionUtil;

import java.util.ArrayList;

public class SelectBusiness extends Activity implements View.OnClickListener
{
	/**
	 * Result code passed to setResult with the chosen name.
	 */
	public static final int RESULET_CODE = 12;// 把code标记
	private static final String	TAG	= "SelectBusiness";
	private ImageButton backBut, homeBut;
	private TextView tTextview;
	private ListView listView;
	private ArrayList<String> list;
	private HttpConnectionUtil hcUtil;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	private String[] busiessList;
	/**
	 * Position of the current choice; stays 0 when nothing has been saved.
	 */
	private int index;
	private final int SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectbusiness_v);
		initUI();
		initBase();
		// initData needs both the views from initUI and busiessList from initBase, so it runs
		// after both.
		initData();
		initListen();
	}

	private void initListen()
	{
		backBut.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			// 点击选择商户  回传数据和更改ListView页面效果
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				Intent intent = new Intent();// 到页面后传递的值存放

				if (arg2 <= list.size())
				{
					// Updated before the handler message is sent, so the rebuilt adapter marks the
					// tapped row.
					index = arg2;
					// 获取listview点击后的字段名
					intent.putExtra("name", list.get(arg2));
					Log.d(TAG, "***********" + list.get(arg2));
					// 保存index到公共的文件
					editor = sharedPreferences.edit();
					// Stored as text; a tap on row 3 saves "3", which initBase parses back with
					// Integer.valueOf.
					editor.putString("business_index", String.valueOf(arg2));// 把点击的选中项的index保存到公共存储中去
					editor.commit();
					Log.d("--output--index--", sharedPreferences.getString("business_index", ""));
					// 返回时不显示切换动画
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// Set before the screen closes, so the caller receives the name.
					setResult(RESULET_CODE, intent);

					// The handler runs after this click callback returns, then redraws and closes.
					handler.sendEmptyMessage(SUCCESS);// 通知刷新列表并关闭页面

				}
			}

		});
	}

	private void initData()
	{
		tTextview.setText("商户类型");
		homeBut.setVisibility(View.GONE);

		showList();

	}

	private void showList()
	{
		list = new ArrayList<String>();

		// Copies the resource array into an ArrayList, which SelectBusiAdapter takes.
		for (int i = 0; i < busiessList.length; i++)// list数组的值
		{
			list.add(busiessList[i]);
		}
		Log.d("----business----------", list.get(2));
		// The saved index is passed so the adapter can mark the current choice.
		SelectBusiAdapter adapter = new SelectBusiAdapter(list, this, index);
		listView.setAdapter(adapter);

	}

	private void initBase()
	{
		BaseApp.actManager.putActivity("SelectBusiness", this);
		hcUtil = new HttpConnectionUtil();
		busiessList = getResources().getStringArray(R.array.select_shop);
		sharedPreferences = getSharedPreferences("czfw_nav", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		Log.d("----index------", "11111111");

		String locationStr = "" + sharedPreferences.getFloat("lon", 0f);
		String vvindex = sharedPreferences.getString("business_index", "");
		Log.d("----index------", vvindex);
		// An empty string means no earlier choice, so index keeps its default of 0.
		if (vvindex.length() > 0)
		{
			index = Integer.valueOf(vvindex);
		}
		Log.d("----index------", String.valueOf(index));
	}

	private void initUI()
	{
		tTextview = (TextView) findViewById(R.id.nav_title_tv);
		backBut = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBut = (ImageButton) findViewById(R.id.nav_home_btn);
		listView = (ListView) findViewById(R.id.selectbus_new_list_el);

	}


	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			
			// Rebuilds the adapter with the new index and then closes the activity.
			case SUCCESS:// 当点击了listView中的其中一个后，再刷新一次列表的颜色
				SelectBusiAdapter adapter = new SelectBusiAdapter(
						SelectBusiness.this.list, SelectBusiness.this,
						SelectBusiness.this.index);
				SelectBusiness.this.listView.setAdapter(adapter);
				BaseApp.exitActivity("SelectBusiness");
				break;

			}
		};
	};
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.nav_back_btn:
			// Closes without calling setResult.
			BaseApp.exitActivity("SelectBusiness");
			break;
		}

	}

}
