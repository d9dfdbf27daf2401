/*
 * Runs the login screen: stored accounts prefill and autocomplete the form, and the entered
 * credentials go to the "login" web service. Each web-service callback posts a code to
 * splashHandler, which starts the next step. On success the chain runs 5 (version check), then 7
 * (update dialog) or 8 (group list), then 10 (recent guests), then 0. At 0 the handler saves the
 * remember and hide-login choices and the credentials, then opens MainActivity. Any other code
 * shows loginError as a toast, so every failing callback sets loginError before posting its
 * message.
 */
package com.pelrevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.ui.common.LoginAutoCompleteAdapter;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.ui.common.dialog.CustomProgressDialog;
import com.pelrevio.ui.shpre.LoginManager;
import com.pelrevio.util.CimConsts;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;
import com.pelrevio.util.UserManager;
import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.n3.nanoxml.IXMLElement;

public class LoginActivity extends Activity{
	private CheckBox rememberCheckBox;//记住密码
	private CheckBox hideLoginCheckBox;
	private CustomProgressDialog progressDialog = null;//进度框
	private AutoCompleteTextView loginIdEditText;// 登陆手机号
	private EditText passwordEditText;// 输入密码
	
	private String userLoginId;//登陆手机号
	private String userPassword;//输入密码
	private String loginError;//失败原因
	/**
	 * Saved user names in the order the cimuser cursor returns them; readSharedPreferences fills
	 * it before initUI reads it.
	 */
	private ArrayList<String> aList;
	/**
	 * Maps each saved user name to its saved password; both text listeners use it to fill the
	 * password box.
	 */
	Map<String, String> map;
	SharedPreferences sp = null;//声明一个SharedPreferences
	UserManager userManager = new UserManager();
	/**
	 * The handler is created while the activity is constructed, so messages posted from
	 * web-service callbacks are handled on that thread, where touching views is allowed.
	 */
	private Handler splashHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: 
				//登录成功，跳转至主界面
				DataManager.getInstance(LoginActivity.this).setPassword(userPassword);
				if (rememberCheckBox.isChecked()) {
					Editor editor=sp.edit();
					editor.putBoolean("remember", true);
					editor.commit();
					//如果勾选记住密码
					writeSharedPreferences(userLoginId,userPassword);
				}else {
					sp.edit().putBoolean("remember", false).commit();
					// Unchecking remember removes this user's stored row, so the name and password
					// stop appearing in the dropdown on the next launch.
					DataManager.getInstance(LoginActivity.this).deleteItem("delete from cimuser where userName =?", new Object[]{userLoginId});
				}
				
				if(hideLoginCheckBox.isChecked()){
					Editor editor=sp.edit();
					editor.putBoolean("hideLogin", true);
					editor.commit();
					// Only a checked hide-login box changes the SystemParams status; an unchecked
					// box leaves it as it was.
					SystemParams.getInstance(getApplicationContext()).setStatus((short)40);
				}else{
					sp.edit().putBoolean("hideLogin", false).commit();
				}
				userManager.saveUserSharedPreferences(LoginActivity.this,userLoginId,userPassword);
				CimUtils.createUserExists(userLoginId);
				// inMain finishes this activity, and the progress dialog is stopped afterwards.
				inMain();
				stopProgressDialog();
				break;
			// Code 7 means the server version differs from the app's. Code 8 skips the update
			// prompt and goes straight to the group list.
			case 7:
				showUpData();
				break;
			case 5:
				getVersion();
				break;
			case 8:
				getGroup();
				break;
			case 10:
				getGuest();
				break;
			// Code 1 carries the server's message for a rejected login. Code 2 carries the
			// network-error string.
			case 1:
			case 2:
			default: 
				//登录失败或网络连接失败，弹出错误提示
				CimUtils.showToastView(LoginActivity.this, loginError);
				stopProgressDialog();
				break;
			}
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.cim_login);
		// The "SP" preferences hold only the "remember" and "hideLogin" flags; accounts live in
		// the cimuser table.
		sp = this.getSharedPreferences("SP", Context.MODE_PRIVATE); 
		// Must run before initUI, which reads aList and map to prefill the form and build the
		// adapter.
		readSharedPreferences();
		initUI();
	}
	private void initUI() {
		RelativeLayout top = (RelativeLayout)findViewById(R.id.top);
		top.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);
		TextView topTile = (TextView)findViewById(R.id.topTile);
		topTile.setText(R.string.login_text);//登录
		//注册按钮
		TextView registerTextView =  (TextView)findViewById(R.id.register_text);
		registerTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRegisterActivitys();
			}
		});
		//忘记密码
		TextView forgetTextView = (TextView)findViewById(R.id.forget_text); 
		forgetTextView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				startForgetActivitys();
			}
		});
		//返回按钮
		ImageButton backButton = (ImageButton)findViewById(R.id.back_button);
		// The back button is hidden, so its finish listener only matters if the view is shown
		// again.
		backButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		rememberCheckBox = (CheckBox)findViewById(R.id.remember_password_butt);
		hideLoginCheckBox = (CheckBox)findViewById(R.id.CheckBox02);
		// Defaults to true, so on first launch remember-password starts checked. Hide-login
		// defaults to false.
		if(sp.getBoolean("remember", true)){
			rememberCheckBox.setChecked(true);
		}
		if(sp.getBoolean("hideLogin", false)){
			hideLoginCheckBox.setChecked(true);
		}
		loginIdEditText = (AutoCompleteTextView)findViewById(R.id.loginId);
		passwordEditText = (EditText)findViewById(R.id.password);
		// Prefills the last name in aList and its password. For example, with rows [alice, bob],
		// bob is shown.
		if(aList.size()!=0){
			String UserName = aList.get(aList.size()-1);
			loginIdEditText.setText(UserName);
			passwordEditText.setText(map.get(UserName));
		}
		loginIdEditText.setThreshold(0);
		// The adapter is built from aList, so accounts saved during this session appear only after
		// the activity is recreated.
		adapter = new LoginAutoCompleteAdapter(this,aList,10);
		loginIdEditText.setAdapter(adapter);
		loginIdEditText.setOnItemClickListener(new OnItemClickListener(){ 
            public void onItemClick(AdapterView<?> adapterView, View view, 
                    int childPosition, long nid) { 
            	String name =loginIdEditText.getText().toString();
                String password = "";//表示密码一开始为空
                if(map!=null){
                	//如果map不为空
                	password = map.get(name);//获取该账号保存的密码
                }
                passwordEditText.setText(password);
            } 
		});
		// This button opens the full suggestion list without the user typing anything.
		ImageButton repeateModeBtn = (ImageButton)findViewById(R.id.repeateModeBtn);
		repeateModeBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				loginIdEditText.showDropDown();
			}
		});
		Button loginButt = (Button)findViewById(R.id.login_but);
		loginButt.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				start();
			}
		});
		setTextChangedListener();
	}
	private LoginAutoCompleteAdapter adapter;
	public void setTextChangedListener() {
		// Every edit to the name looks up the password again. A name with no saved entry makes
		// map.get return null, and TextView shows null as empty text, so the password box clears.
		loginIdEditText.addTextChangedListener(new TextWatcher(){ 

            @Override 
            public void onTextChanged(CharSequence s, int start, 
                    int before, int count) { 
                String password = "";//表示密码一开始为空
                if(map!=null){
                	//如果map不为空
                	password = map.get(loginIdEditText.getText().toString());//获取该账号保存的密码
                }
                passwordEditText.setText(password);
            } 
            @Override 
            public void beforeTextChanged(CharSequence s,  
                    int start, int count, int after) { 
            } 
            @Override 
            public void afterTextChanged(Editable s) { 
            } 
        });
	}
	private void inMain() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	//从数据库读取保存的账号和密码
	private void readSharedPreferences(){
		aList = new ArrayList<String>(); 
		map = new HashMap<String,String>(); 
		Cursor cur=DataManager.getInstance(this).
				cur("cimuser",new String[]{"userName","usePassword"});
		// index restarts at 0 for each row because the column order follows the projection:
		// userName, then usePassword.
		while(cur.moveToNext()){
			int index=0;
			String userName = cur.getString(index++);
			String userPassword = cur.getString(index++);
			aList.add(userName);
			map.put(userName, userPassword);
		}
		cur.close();
	}
	//将账号和密码保存到数据库
	private void writeSharedPreferences(String strName, String strPassword) { 
		// Deleting before inserting leaves one row per user name, even after repeated logins.
		DataManager.getInstance(this).deleteItem("delete from cimuser where userName =?", new Object[]{strName});
		DataManager.getInstance(this).addLoginName(strName, strPassword);
    }
	private void start(){
		// A new dialog object is created for each attempt; stopProgressDialog later acts on the
		// most recent one.
		progressDialog = new CustomProgressDialog(this);
		userLoginId = loginIdEditText.getText().toString();
		userPassword= passwordEditText.getText().toString();
		getApiLogIn(userLoginId,userPassword);
	}
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
		}
	}
	private void getApiLogIn(final String loginId,final String password) {
		Map<String, Object> param = new HashMap<String, Object>();
		// The site suffix from Config is appended, so the server receives the typed id plus
		// defaultSite, not the bare id.
		param.put("loginId", loginId + Config.defaultSite);
		param.put("password", password);
		param.put("clientType", 1);
		param.put("includeFriend", true);
		param.put("includeShop", true);
		WSCaller.call("login", param, new IWSCallback(){
			@Override
			public void callback(CimWSReturn wsReturn) {
				if(wsReturn==null){
					loginError = getString(R.string.login_error_net);
					Message m = splashHandler.obtainMessage(2);
					splashHandler.sendMessage(m);
				}else if(wsReturn.getCode()!=0){
					loginError = wsReturn.getMessage();
					Message m = splashHandler.obtainMessage(1);
					splashHandler.sendMessage(m);
				}else{
					//从服务器返回的用户相关信息
					SystemParams sp = SystemParams.getInstance(getApplicationContext());
					sp.decodeFromLoginReturn(wsReturn);
					LoginManager loginManager = new LoginManager();
			    	// Saves the raw login reply XML through LoginManager, after SystemParams has
			    	// decoded it.
			    	loginManager.saveLoginSharedPrefernces(getApplicationContext(),wsReturn.getXmlStr());
			    	Message m = splashHandler.obtainMessage(5);
					splashHandler.sendMessage(m);
				}
			}
		});
	}
	public void getGroup(){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(this).getSessionId());
		String functionName="getGroup";
		// The bigGroup flag only switches which service is called; the parameters and reply
		// handling stay the same.
		if(Config.bigGroup){
			functionName="getSupraGroup";
		}
		WSCaller.call(functionName, map, new IWSCallback(){
			@Override
			public void callback(CimWSReturn wsReturn) {
				if(wsReturn!=null){
					SystemParams.getInstance(LoginActivity.this).
								 getGroupList(getApplicationContext()).
								 decodeFromReturn(wsReturn);
					LoginManager loginManager = new LoginManager();
					loginManager.saveGroupListSharedPrefernces(LoginActivity.this, wsReturn.getXmlStr());
					//加载最近访问用户
					Message m = splashHandler.obtainMessage(10);
					splashHandler.sendMessage(m);
				}else{
					loginError = getString(R.string.login_error_net);
					Message m = splashHandler.obtainMessage(2);
					splashHandler.sendMessage(m);
				}
			}
		});
	}
	public void getGuest(){
		SystemParams sp=SystemParams.getInstance(getApplicationContext());
		long shopId=sp.getShopId();
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		map.put("shopId", shopId);
		// Asks for guests seen in the last 30 minutes at the shop whose id came from the login
		// reply.
		map.put("recentMinute", 30);
		WSCaller.call("queryRecentGuest", map, new IWSCallback(){
			@Override
			public void callback(CimWSReturn wsReturn) {
				if(wsReturn!=null){
					SystemParams.getInstance(getApplicationContext()).
					getGuestList().
					decodeFromReturn(wsReturn);
					// Posting 0 is the only path to saving credentials and opening the main
					// screen, so it needs every earlier step to succeed.
					Message m = splashHandler.obtainMessage(0);
					splashHandler.sendMessage(m);
				}else{
					loginError = getString(R.string.login_error_net);
					Message m = splashHandler.obtainMessage(2);
					splashHandler.sendMessage(m);
				}
			}
		});
	}
	/**
	 * 查询版本号
	 */
	public void getVersion(){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		map.put("ssveSoftName", "gim.android");
		WSCaller.call("site.soft.version.get", map, new IWSCallback(){
			@Override
			public void callback(CimWSReturn wsReturn) {
				if(wsReturn!=null){
					if(wsReturn.getCode()==0){
						IXMLElement node=XMLUtil.getChildByName(wsReturn.getRoot(), "soft");
						String version=node.getAttribute("ssveVersion", "");
						String softDownloadUrl=node.getAttribute("ssveDownloadUrl","");
						SystemParams.getInstance(getApplicationContext()).setVersion(version);
						SystemParams.getInstance(getApplicationContext()).setSoftDownloadUrl(softDownloadUrl);
						// This is an exact string match. For example, server "2.1" against app
						// "2.1.0" counts as different and posts 7.
						if(version.equals(CimUtils.getAppVersionName(LoginActivity.this))){
							Message m = splashHandler.obtainMessage(8);
							splashHandler.sendMessage(m);
						}else{
							Message m = splashHandler.obtainMessage(7);
							splashHandler.sendMessage(m);
						}
					}else{
						Message m = splashHandler.obtainMessage(8);
						splashHandler.sendMessage(m);
					}
				}else{
					Message m = splashHandler.obtainMessage(8);
					splashHandler.sendMessage(m);
				}
			}
		});
	}
	/**
	 * 版本号发生改变，弹框提示
	 */
	private void showUpData(){
		//要弹出一对话框
    	final CustomAlertDialog ad = new CustomAlertDialog(this);
    	ad.setTitle("系统提示");
    	ad.setMessage("检测到最新版本 "
    			+SystemParams.getInstance(getApplicationContext()).getVersion());
    	// This handler only opens the download URL in a view intent. It does not post 8, so the
    	// chain goes on only through the cancel button.
    	ad.setNegativeButton(R.id.submit_butt, "立即升级", new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();        
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_uri_browsers = Uri.parse(SystemParams.getInstance(getApplicationContext()).getSoftDownloadUrl());   
		        intent.setData(content_uri_browsers);  
		        LoginActivity.this.startActivity(intent);
			}
		});
    	ad.setNegativeButton(R.id.cancel_butt, "暂不升级", new OnClickListener() {
			
			public void onClick(View v) {
				ad.dismiss();
				// Dismissing the dialog resumes the chain at the group fetch, just as a matching
				// version would.
				Message m = splashHandler.obtainMessage(8);
				splashHandler.sendMessage(m);
			}
		});
	}
	/**
	 * 打开注册页面
	 */
	private void startRegisterActivitys() {
		Intent intent = new Intent();
		intent.setClass(this, FriendInfoActivity.class);
		// FriendInfoActivity gets the label under the "userName" key and the page address under
		// "url", built from API_URL plus REGISTER_URL.
		intent.putExtra("userName", "注册");
		String url=Config.API_URL+Config.REGISTER_URL;
		intent.putExtra("url", url);
		startActivity(intent);
	}
	/**
	 * 打开忘记密码页面
	 */
	private void startForgetActivitys() {
		Intent intent = new Intent();
		intent.setClass(this, FriendInfoActivity.class);
		intent.putExtra("userName", "忘记密码");
		// Same as registration, but the address ends with FORGET_URL.
		String url=Config.API_URL+Config.FORGET_URL;
		intent.putExtra("url", url);
		
		startActivity(intent);
		
	}
	
}
