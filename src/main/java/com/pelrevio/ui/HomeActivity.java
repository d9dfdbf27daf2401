/*
 * Home screen with a six-item grid. The first item signs the user in to chat, and the other five
 * open a web page in ComprehensiveActivity with a title chosen by position. Signing in reuses a
 * name and password saved in preferences, or opens LoginActivity if no name is saved. Auto-login
 * is a chain of web-service calls whose callbacks post numbered messages to splashHandler: login
 * posts 5, which is forwarded as 8 to fetch groups; that posts 10 to fetch guests, which posts 0
 * to open MainActivity. A failure posts 1 or 2 and lands on LoginActivity.
 */
package com.pelrevio.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.GIMSocketServer;
import com.pelrevio.adapter.FunctionCenterAdapter;
import com.pelrevio.data.DataManager;
import com.pelrevio.data.MyApplication;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.ui.common.dialog.CustomProgressDialog;
import com.pelrevio.ui.shpre.LoginManager;
import com.pelrevio.util.CimConsts;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;
import com.pelrevio.util.MD5;
import com.pelrevio.util.UserManager;
import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.util.HashMap;
import java.util.Map;

import net.n3.nanoxml.IXMLElement;

public class HomeActivity extends Activity {

	private String userName;
	private String userPassword;
	UserManager userManager = new UserManager();
	/**
	 * Each case starts the next auto-login step when the previous callback posts its number. Code
	 * 7 shows the update dialog, and 1, 2 or any other unlisted code falls to the default branch.
	 */
	private Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				splashHandler.sendEmptyMessage(8);
				break;
			case 7:
				showUpData();
				break;
			case 8:
				getGroup();
				break;
			case 10:
				getGuest();
				break;
			// This case runs only after the login, group and guest calls have all returned.
			// Setting isByLogin makes later taps on the first grid item go straight to
			// MainActivity.
			case 0:
				DataManager.getInstance(HomeActivity.this).setPassword(userPassword);
				CimUtils.createUserExists(userName);
				CimConsts.isByLogin = true;
				startActivitys(MainActivity.class);
				stopProgressDialog();
				break ;
			default:
				// 登录失败
				startActivitys(LoginActivity.class);
				stopProgressDialog();
				break;
			}
		}
	};
	/**
	 * It is created only on the auto-login path in inMain, so it stays null when LoginActivity or
	 * MainActivity is opened directly.
	 */
	private CustomProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		MyApplication.getInstance().addActivity(this);
		findViews() ;
	}
	
	private void findViews() {
		RelativeLayout top = (RelativeLayout) this.findViewById(R.id.top);
		top.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);
		TextView titleName = (TextView) this.findViewById(R.id.topTile);
		titleName.setText(R.string.app_name);
		GridView gv = (GridView) this.findViewById(R.id.home_gv);
		FunctionCenterAdapter adapter = new FunctionCenterAdapter(
				this,
				new int[] { R.drawable.functioncenter_1,
						R.drawable.functioncenter_2,
						R.drawable.functioncenter_3,
						R.drawable.functioncenter_4, 
						R.drawable.functioncenter_6,
						R.drawable.functioncenter_5});
		gv.setAdapter(adapter);
		// Position 0 signs in. Positions 1 to 5 all load the same login_jump page and differ only
		// in the title they pass.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				if(position==0){
					inMain();
				}else if (position==1) {
					startActivitys(Config.ggmail + "mail/login_jump.html", position);
				}else if (position==2) {
					startActivitys(Config.ggmail + "mail/login_jump.html", position);
				}else if (position==3) {
					startActivitys(Config.ggmail + "mail/login_jump.html", position);
				}else if (position==4) {
					startActivitys(Config.ggmail + "mail/login_jump.html", position);
				}else if (position==5) {
					startActivitys(Config.ggmail + "mail/login_jump.html", position);
				}
			}
		});
	}

	/**
	 * A title is set only for positions 1 to 5; any other position starts the page with no title
	 * extra.
	 */
	private void startActivitys(String loadUrl,int position) {
		Intent intent = new Intent(this,ComprehensiveActivity.class);
		intent.putExtra("loadUrl", loadUrl);
		if (position==1) {
			intent.putExtra("title", "有机标志查询");
		}
		if (position==2) {
			intent.putExtra("title", "强制性标志查询");
		}
		if (position==3) {
			intent.putExtra("title", "有机证书查询");
		}
		if (position==4) {
			intent.putExtra("title", "我有疑问");
		}
		if (position==5) {
			intent.putExtra("title", "关于中认通");
		}
		startActivity(intent);
	}
	
	/**
	 * There are three outcomes: no saved name opens LoginActivity, a saved name with isByLogin
	 * false starts auto-login, and otherwise MainActivity opens at once. userName can keep a value
	 * from an earlier call, because getUserInfo leaves it alone when nothing is saved.
	 */
	private void inMain() {
		getUserInfo();
		
		if (TextUtils.isEmpty(userName)) {
			// 用户信息没保存
			startActivitys(LoginActivity.class);
		} else {
			// 用户信息已保存也没登录过,自动登录
			if (!CimConsts.isByLogin) {
				progressDialog = new CustomProgressDialog(this);
				getApiLogIn(userName, userPassword);
			} else {
				// 用户信息已保存也已登陆过了
				startActivitys(MainActivity.class);
			}
		}
	}
	
	/**
	 * The saved value is read as a name and a password split at a comma. For example, "user1,pw1"
	 * gives userName "user1" and userPassword "pw1", and any fields after the second are ignored.
	 * A value that is empty or one character long leaves both fields unchanged.
	 */
	private void getUserInfo() {
		String user = userManager.getUserSharedPreferences(this);
		if (!TextUtils.isEmpty(user)) {
			if(user.length()>1){
				userName = user.split(",")[0];
				userPassword = user.split(",")[1];
			}
		}
	}
	/**
	 * 自动登录接口
	 * 
	 * @param loginId
	 * @param password
	 */
	private void getApiLogIn(String loginId, String password) {
		// Config.encryptType picks the key and form of the password. 0 sends an MD5 hash under
		// "password", 2 sends the CimUtils.encryptionPassword result under "newPassword", and any
		// other value sends plain text under "password". Config.defaultSite is appended to the
		// login id.
		String type = "password";
		if (Config.encryptType == 0) {
			password = MD5.toMD5(password);
		} else if (Config.encryptType == 2) {
			password = CimUtils.encryptionPassword(password);
			type = "newPassword";
		}

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("loginId", loginId + Config.defaultSite);
		param.put(type, password);
		param.put("clientType", 1);
		param.put("includeFriend", true);
		param.put("includeShop", true);
		WSCaller.call("login", param, new IWSCallback() {
			@Override
			public void callback(CimWSReturn wsReturn) {
				// A null reply posts 2 and a nonzero code posts 1; both reach the default case and
				// reopen LoginActivity. On success the reply is decoded into SystemParams before 5
				// is posted, so getGroup then reads the session id from there.
				if (wsReturn == null) {
					Message m = splashHandler.obtainMessage(2);
					splashHandler.sendMessage(m);
					return ;
				}
				if (wsReturn.getCode() != 0) {
					Message m = splashHandler.obtainMessage(1);
					splashHandler.sendMessage(m);
					return ;
				}
				SystemParams sp = SystemParams
						.getInstance(getApplicationContext());
				
				sp.decodeFromLoginReturn(wsReturn);
				LoginManager loginManager = new LoginManager();
				loginManager.saveLoginSharedPrefernces(
						getApplicationContext(), wsReturn.getXmlStr());
				Message m = splashHandler.obtainMessage(5);
				splashHandler.sendMessage(m);
			}
		});
	}
	
	/**
	 * 获取群组列表
	 */
	public void getGroup() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		// 是大群还是普通群
		String functionName = "getGroup";
		if (Config.bigGroup) {
			functionName = "getSupraGroup";
		}
		WSCaller.call(functionName, map, new IWSCallback() {
			@Override
			public void callback(CimWSReturn wsReturn) {
				// Only a null reply counts as failure here. A reply with a nonzero code is still
				// decoded and saved, and the chain goes on to message 10.
				if (wsReturn != null) {
					SystemParams
							.getInstance(getApplicationContext())
							.getGroupList(getApplicationContext())
							.decodeFromReturn(wsReturn);
					LoginManager loginManager = new LoginManager();
					loginManager.saveGroupListSharedPrefernces(HomeActivity.this,wsReturn.getXmlStr());
					Message m = splashHandler.obtainMessage(10);
					splashHandler.sendMessage(m);
				} else {
					Message m = splashHandler.obtainMessage(2);
					splashHandler.sendMessage(m);
				}
			}
		});
	}
	
	/**
	 * 获取访客列表
	 */
	public void getGuest() {
		SystemParams sp = SystemParams.getInstance(getApplicationContext());
		long shopId = sp.getShopId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		map.put("shopId", shopId);
		// This asks for the shop's guests from the last 30 minutes, using the shopId read from
		// SystemParams.
		map.put("recentMinute", 30);

		WSCaller.call("queryRecentGuest", map, new IWSCallback() {
			@Override
			public void callback(CimWSReturn wsReturn) {
				if (wsReturn != null) {
					SystemParams
							.getInstance(getApplicationContext())
							.getGuestList()
							.decodeFromReturn(wsReturn);
					// 登录成功
					Message m = splashHandler.obtainMessage(0);
					splashHandler.sendMessage(m);
				} else {
					Message m = splashHandler.obtainMessage(2);
					splashHandler.sendMessage(m);
				}
			}
		});
	}
	
	/**
	 * 获取版本信息
	 */
	public void getVersion() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		map.put("ssveSoftName", "gim.android");
		WSCaller.call("site.soft.version.get", map, new IWSCallback() {
			@Override
			public void callback(CimWSReturn wsReturn) {
				if (wsReturn != null) {
					if (wsReturn.getCode() == 0) {
						IXMLElement node = XMLUtil.getChildByName(
								wsReturn.getRoot(), "soft");
						String version = node.getAttribute("ssveVersion", "");
						String softDownloadUrl = node
								.getAttribute("ssveDownloadUrl","");
						SystemParams
								.getInstance(getApplicationContext())
								.setVersion(version);
						SystemParams.getInstance(getApplicationContext())
								.setSoftDownloadUrl(softDownloadUrl);
						
						// 判断版本信息
						if (version.equals(CimUtils.getAppVersionName(HomeActivity.this))) {
							// 相同的版本
							Message m = splashHandler.obtainMessage(8);
							splashHandler.sendMessage(m);
						} else {
							// 请求更新
							Message m = splashHandler.obtainMessage(7);
							splashHandler.sendMessage(m);
						}
					}else {
						Message m = splashHandler.obtainMessage(8);
						splashHandler.sendMessage(m);
					}
				} else {
					Message m = splashHandler.obtainMessage(8);
					splashHandler.sendMessage(m);
				}
			}
		});
	}

	/**
	 * The upgrade button opens the stored download URL with a VIEW intent and leaves the dialog
	 * open. The cancel button dismisses the dialog and posts 8, which goes on with the group fetch
	 * as if the versions matched.
	 */
	private void showUpData() {
		final CustomAlertDialog ad = new CustomAlertDialog(HomeActivity.this);
		ad.setTitle("系统提示");
		ad.setMessage("检测到最新版本 "
				+ SystemParams.getInstance(getApplicationContext()).getVersion());
		ad.setNegativeButton(R.id.submit_butt,
				"立即升级", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 打开升级地址
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_uri_browsers = Uri.parse(SystemParams
								.getInstance(getApplicationContext())
								.getSoftDownloadUrl());
						intent.setData(content_uri_browsers);
						startActivity(intent);
					}
				});
		ad.setNegativeButton(R.id.cancel_butt,
				"暂不升级", new View.OnClickListener() {
					public void onClick(View v) {
						ad.dismiss();
						Message m = splashHandler.obtainMessage(8);
						splashHandler.sendMessage(m);
					}
				});
	}
	
	private void stopProgressDialog () {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
		}
	}
	
	private void startActivitys(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
	}
	
	/** 点击右上角菜单 创建菜单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "退出程序").setIcon(R.drawable.menulogout);
		return true;
	}

	/** 捕捉菜单点击事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 更新客户状态为50
		switch (item.getItemId()) {
		// Item 0 is the only menu entry. The setStatus cim message goes out through the shared
		// CimSocket before the service is stopped and the application exits.
		case 0:
			StringBuffer sb = new StringBuffer();
			sb.append("<cim client=\"bs\" type=\"setStatus\">");
			sb.append("<user status=\"").append(50).append("\"/>");
			sb.append("</cim>");
			CimSocket cimSocket = CimSocket.getInstance(getApplicationContext());
			cimSocket.sendMsg(sb.toString());
			// 关闭GIMSocketServer服务
			stopService(new Intent(this, GIMSocketServer.class));
			// 退出程序
			MyApplication.getInstance().exit();
			break;
		}
		return true;
	}
}
