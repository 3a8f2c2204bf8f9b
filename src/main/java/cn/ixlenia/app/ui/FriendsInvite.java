/*
 * Lets the user invite a friend by text message: a contact is picked through the system contacts
 * picker, its number is looked up and shown, and the editable message text is sent as a multipart
 * SMS once it passes checks. The send path runs onClick, then filterSmsInfo, then sendSms, and the
 * picked number is kept in phoneNum between onActivityResult and the send click. A share chooser
 * offers the same text to other apps instead. The activity registers itself under TAG so that the
 * back button and back key can close it through BaseApp.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.R;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.StringUtil;
import cn.ixlenia.app.widget.LoadingDialog;
import cn.ixlenia.app.widget.ToastFactory;

import java.util.ArrayList;

public class FriendsInvite extends Activity implements View.OnClickListener {
	
	private static final String TAG = "FriendsInvite";
	/**
	 * Request code passed to startActivityForResult for the contacts picker and matched again in
	 * onActivityResult.
	 */
	private static final int GET_PHONE_NUM_FLAG = 1;
	
	private static final int PROGRESS_DISMISS = 1;
	
	// UI
	private ImageButton backBtn;
	private ImageButton homeBtn;
	private Button smsInviteBtn;
	private Button moreInvitePub;
	private TextView titleTv;
	private TextView phoneNumBtn;
	private TextView smsContentTv;
	
	//variable
	private String phoneNum;
	private String smsContent;
	
	/**
	 * Shown once a send has been handed to the SMS manager, and closed by handler one second
	 * later.
	 */
	private LoadingDialog mProgressDialog;
	
	private SmsManager mSmsManager;
	
	/**
	 * Runs on the main thread; whatever its what value, every message dismisses the sending
	 * dialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_DISMISS:
				mProgressDialog.dismiss();
				break;
			default:
				mProgressDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_invite_v);
		initBase();
		initUI();
		initData();
		initListen();
	}
	
	private void initBase(){
		// The TAG key registered here is the one BaseApp.exitActivity(TAG) uses in onClick and
		// onKeyDown.
		BaseApp.actManager.putActivity(TAG, FriendsInvite.this);
	}
	
	private void initUI(){
		titleTv = (TextView) findViewById(R.id.nav_title_tv);
		backBtn = (ImageButton) findViewById(R.id.nav_back_btn);
		homeBtn = (ImageButton) findViewById(R.id.nav_home_btn);
		smsInviteBtn = (Button) findViewById(R.id.fi_sms_btn);
		moreInvitePub = (Button) findViewById(R.id.fi_more_btn);
		phoneNumBtn = (TextView) findViewById(R.id.fi_friend_phone_btn);
		smsContentTv = (TextView) findViewById(R.id.fi_content);
	}
	
	private void initData(){
		titleTv.setText(R.string.invite_friend_title);
		// sendSms uses this manager, so it must be set before any send click.
		mSmsManager = SmsManager.getDefault();
		mProgressDialog = new LoadingDialog(FriendsInvite.this);
		mProgressDialog.setLoadText("正在发送..");
	}
	
	private void initListen(){
		smsInviteBtn.setOnClickListener(this);
		phoneNumBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		homeBtn.setOnClickListener(this);
		moreInvitePub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nav_back_btn:
			BaseApp.exitActivity(TAG);
			break;
		case R.id.nav_home_btn:
			// Sets the BaseApp flag before going home, then finishes this activity so it is not
			// left behind on the back stack.
			BaseApp.isCloseSideslip = true;
			BaseApp.backToHome(FriendsInvite.this);
			finish();
			break;
		case R.id.fi_friend_phone_btn:
			// Opens the contacts picker; the chosen contact's URI comes back to onActivityResult
			// under GET_PHONE_NUM_FLAG.
			Intent intent = new Intent(Intent.ACTION_PICK,   
			        ContactsContract.Contacts.CONTENT_URI);   
			startActivityForResult(intent, GET_PHONE_NUM_FLAG);  
			break;
		case R.id.fi_sms_btn:
			Log.d(TAG, "-------phoneNUm:   " + phoneNum);
			// The text is read at click time, so any edits to the message field are what gets
			// sent.
			smsContent = smsContentTv.getText().toString();
			// Both outcomes clear the number, so every send attempt, whether it passed or failed,
			// needs a fresh contact pick.
			if(filterSmsInfo()){
				sendSms();
				phoneNumBtn.setText("");
				phoneNum = null;
			}
			else {
				phoneNumBtn.setText("");
				phoneNum = null;
			}
			break;
		case R.id.fi_more_btn:
			smsContent = smsContentTv.getText().toString();
			// Sharing needs only message text; no phone number is checked on this path.
			if(!StringUtil.emptyAll(smsContent)){
				showShareMore(this, smsContent);
			}
			else{
				ToastFactory.toast(this, R.string.invite_friends_content_null , "error", false);
			}
			break;
		}
	}
	
	/**
	 * Static so any Activity can reuse it; the subject is a prefix plus the message, the body is
	 * the bare message, and createChooser asks for a target app each time.
	 */
	public static void showShareMore(Activity mContext,String msg){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享："+msg);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		mContext.startActivity(Intent.createChooser(intent, "选择分享"));
	}
	
	/**
	 * Returns true only when a number is present, is at least 11 characters after trimming, and
	 * the message is not empty. Each failure shows its own toast, and only the first failing check
	 * is reported: "1380000" trims to 7 characters and gives the wrong-number toast even if the
	 * message is also empty.
	 */
	private boolean filterSmsInfo(){
		boolean flag = false;
		if(!StringUtil.empty(phoneNum)){
			if(phoneNum.trim().length() < 11){
				ToastFactory.toast(this, R.string.invite_friends_phone_wrong , "error", false);
			}
			else if(StringUtil.emptyAll(smsContent)){
				ToastFactory.toast(this, R.string.invite_friends_content_null , "error", false);
			}else{
				flag = true;
			}
		}
		else {
			ToastFactory.toast(this, R.string.invite_friends_phone_null , "error", false);
		}
		return flag;
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        super.onActivityResult(requestCode, resultCode, data);   
        switch (requestCode) {   
            case GET_PHONE_NUM_FLAG:   
                // A cancelled picker leaves the previous phoneNum and label as they were.
                if (resultCode == RESULT_OK) {   
                    Uri contactData = data.getData();   
                    // managedQuery ties the cursor to this activity's lifecycle; moveToFirst
                    // positions it on the picked contact's row before getContactPhone reads its
                    // columns.
                    Cursor c =  managedQuery(contactData, null, null, null, null);      
                    c.moveToFirst();    
                    phoneNum = getContactPhone(c);
                    phoneNumBtn.setText(phoneNum);
                }   
                break;   
            default:   
                break;   
        }   
	}
	
	/**
	 * divideMessage splits the text into parts that each fit one SMS, and sendMultipartTextMessage
	 * sends them together. With null sent and delivery intents no status comes back, so the dialog
	 * is only shown for a fixed time.
	 */
	private void sendSms(){
		Log.d(TAG, "send sms " + phoneNum + " ||  text :" + smsContent + " length : " + smsContent.length());
		try{
			ArrayList<String> smsDivs = mSmsManager.divideMessage(smsContent);
			mSmsManager.sendMultipartTextMessage(phoneNum, null, smsDivs, null, null);
			mProgressDialog.show();
		}
		catch(Exception e){
			Log.e(TAG, "send SMS error");
			ToastFactory.toast(this, "短信发送失败", "error", false);
		}
		// The dismiss is posted 1000 ms later in every case, whether or not sending threw.
		Message msg = new Message();
		msg.what = PROGRESS_DISMISS;
		handler.sendMessageDelayed(msg, 1000);
	}
	
	/**
	 * Returns a number for the cursor's current contact, or "" when the contact has none. It reads
	 * HAS_PHONE_NUMBER, and only when that is positive does it query the Phone rows whose
	 * contact_id matches.
	 */
	private String getContactPhone(Cursor cursor) {   
	        int phoneColumn =  cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
	        int phoneNum = cursor.getInt(phoneColumn);   
	        String phoneResult = "";   
	        if (phoneNum > 0) {   
	            // 获得联系人的ID号   
	           int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);   
	           String contactId = cursor.getString(idColumn);   
	            
	           // 获得联系人电话的cursor    
	           Cursor phones = getContentResolver().query(   
	        		   ContactsContract.CommonDataKinds.Phone.CONTENT_URI,   
	                   null,   
	                   "contact_id = ?",   
	                   new String[] { contactId },   
	                   null);   
	            
	           // Walks every phone row, but only rows whose TYPE equals 2 assign phoneResult, so
	           // the last such row wins; a contact whose numbers are all other types yields "".
	           if (phones.moveToFirst()) {   
	              for (; !phones.isAfterLast(); phones.moveToNext()) {
	            	  int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
	            	  int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
	            	  int phone_type = phones.getInt(typeindex);
	            	  String phoneNumber = phones.getString(index);
	            	    switch(phone_type) {
	            	    case 2:
	            	     phoneResult = phoneNumber;
	            	     break;
	            	    }
	            	}
	              
	              
	           }   
	           // This cursor comes from a plain query, not managedQuery, so it is closed here.
	           if (!phones.isClosed()) {   
	               phones.close();   
	           }   
	        }
	        
	        return phoneResult;
	    } 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press exits through BaseApp, and the event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode,event);
	}

}
