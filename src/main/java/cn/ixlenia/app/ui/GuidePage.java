/*
 * Shows a set of swipeable guide pages with a row of indicator images, one per page, and a start
 * button that opens Main and closes the guide. Both swipes reported by SwitchLayout and taps on an
 * indicator go through setCurPoint, which keeps exactly one indicator disabled to mark the current
 * page. Opening the guide writes first_flag as false into the czfw_nav preferences.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.widget.OnViewChangeListener;
import cn.ixlenia.app.widget.SwitchLayout;

public class GuidePage extends Activity implements View.OnClickListener {
	
	public static final String TAG = "GuidePage";
	
	private SwitchLayout switchLayout;
	private LinearLayout linearLayout;
	/**
	 * Index of the current page; its indicator is the disabled one.
	 */
	private int curSel;
	private ImageView[] imageView;
	private int viewCount;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	private Button startBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page_v);
		initBase();
		initUi();
		initData();
		initListen();
	}
	
	private void initUi(){
		switchLayout = (SwitchLayout) findViewById(R.id.gp_switch_layout);
		linearLayout = (LinearLayout) findViewById(R.id.gp_liner_layout);
		startBtn = (Button) findViewById(R.id.gdp_start_btn);
		// The indicator row needs at least as many children as there are pages, because child i is
		// cast and used as indicator i.
		viewCount = switchLayout.getChildCount();
		imageView = new ImageView[viewCount];
		for(int i=0; i<viewCount; i++){
			imageView[i] = (ImageView) linearLayout.getChildAt(i);
			imageView[i].setEnabled(true);
			imageView[i].setOnClickListener(new MOnClickListener());
			// The tag holds the page index that MOnClickListener reads back.
			imageView[i].setTag(i);
		}
		 curSel = 0;
		 imageView[curSel].setEnabled(false);
	}
	
	private void initBase(){
		BaseApp.actManager.putActivity(TAG, GuidePage.this);
		preferences = GuidePage.this.getSharedPreferences("czfw_nav", MODE_PRIVATE);
		// This is committed each time the screen opens, so the flag is false as soon as the guide
		// is shown, not only when start is pressed.
		editor = preferences.edit();
		editor.putBoolean("first_flag", false);
		editor.commit();
	}
	
	private void initData(){
		
	}
	
	private void initListen(){
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuidePage.this, Main.class);
				GuidePage.this.startActivity(intent);
				BaseApp.exitActivity(TAG);
			}
		});
		
		switchLayout.setOnViewChangeListener(new MOnViewChangeListener());
	}
	
	
	private class MOnViewChangeListener implements OnViewChangeListener{
		@Override
		public void onViewChange(int view) {
			System.out.println("view:--" + view);
			// Out-of-range indexes are ignored: with 3 pages, index 3 fails the viewCount - 1
			// check.
			if(view >= 0){
				if(curSel != view && view <=viewCount-1){
					
					setCurPoint(view);
				}
			}
		}
	}
	
	private class MOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			Log.d(TAG, "pos:--" + pos);
			setCurPoint(pos);
			// The indicator is updated before the layout scrolls, so when the swipe listener then
			// reports pos, curSel already equals it and nothing changes.
			switchLayout.snapToScreen(pos);
		}
	}
	
	private void setCurPoint(int pos) {
		// Example: with 3 pages, curSel 0 and pos 2, indicator 0 is enabled again, indicator 2 is
		// disabled and curSel becomes 2.
		if (pos < 0 || pos > viewCount - 1 || curSel == pos){
			return;
		}
		imageView[curSel].setEnabled(true);
		imageView[pos].setEnabled(false);
		curSel = pos;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// Returns false without calling super, so the default back handling never starts and
			// the guide stays open; the start button is the way out.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
