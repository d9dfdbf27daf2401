/*
 * Lets the user create a group with a name, a description and a catalog. onCreate looks up the
 * form views and fetches the catalog list on a background thread, then fills the spinner on the
 * main thread through handler.post. The create button checks the name and posts setGroup on
 * another thread. A result code of "0" starts a group-list refresh, and once that list is saved
 * message 99 is sent; every failure sends 88. Message 99 sets flag, which makes the back button or
 * back key return RESULT_OK.
 */
package com.pelrevio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.R;
import com.pelrevio.adapter.CreateGroupAdapter;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.ui.entity.Catalogs;
import com.pelrevio.ui.shpre.LoginManager;
import com.pelrevio.util.CimConsts;
import com.pelrevio.util.Config;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群组Activity
 * 
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {

	private EditText name_edit;
	private EditText desc_edit;
	private Spinner mSpinner;
	/**
	 * Catalog names shown in the spinner; filled only once the catalog request has returned.
	 */
	private String[] mItems;
	/**
	 * Catalog name sent with setGroup. It is set by the spinner listener, so it stays null until
	 * the spinner has been filled and has reported a selection.
	 */
	private String select;
	/**正常结束标记*/
	private boolean flag;
	
	/**
	 * Built on the main thread, so its messages are handled there. 99 means the group was created
	 * and the list saved; any other code is shown as a failure.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 99) {
				flag = true;
				Toast.makeText(CreateGroupActivity.this, "创建成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(CreateGroupActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group);
		findViews();
	}

	/**
	 * 
	 * 找到控件并设置监听
	 */
	private void findViews() {
		RelativeLayout top = (RelativeLayout)findViewById(R.id.top);
		top.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);

		TextView chatTitle = (TextView)findViewById(R.id.topTile);
		chatTitle.setText("创建群");
		
		ImageButton backButton = (ImageButton)findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		Button create_butt = (Button) findViewById(R.id.create_butt);
		create_butt.setOnClickListener(this);
		
		name_edit = (EditText) findViewById(R.id.name_edit);
		desc_edit = (EditText) findViewById(R.id.desc_edit);
		
		// The catalogs are fetched off the main thread; the spinner is filled once they are here.
		new Thread() {
			public void run() {
				final List<Catalogs> list = getGroupCatalog();
				// handler.post moves the spinner setup to the main thread, because views may only
				// be touched there.
				handler.post(new Runnable() {
					public void run() {
						// A null list (request or parse failed) and an empty list both fall back
						// to one fixed entry, so the spinner always has at least one item.
						if (list != null && list.size() > 0) {
							mItems = new String[list.size()];
							for (int i = 0; i < list.size(); i++) {
								Catalogs catalogs = list.get(i);
								mItems[i] = catalogs.getName();
							}
						}else{
							mItems = new String[1];
							mItems[0] = "默认";
						}
						
						mSpinner =  (Spinner) findViewById(R.id.spinner1);
						CreateGroupAdapter aa = new CreateGroupAdapter(CreateGroupActivity.this,mItems);
						mSpinner.setAdapter(aa);
						mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								// arg2 is the selected position, which indexes mItems directly
								// because the adapter was built from that array.
								select = mItems[arg2];
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
								select = mItems[0];
							}
						});
					}
				});
			}
		}.start();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.create_butt:
			
			final String name = name_edit.getText().toString().trim();
			// A name that is empty after trimming stops here with a toast; the description may be
			// empty.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(CreateGroupActivity.this, "群昵称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			final String desc = desc_edit.getText().toString().trim();
			// Copied before the thread starts, so the request uses the selection as it was at tap
			// time.
			final String catalog = select;
			// The request runs off the main thread, and its outcome returns only through handler
			// messages.
			new Thread() {
				public void run() {
					createGroup(name,catalog,desc);
				}
			}.start();
			
			
			break;
		case R.id.back_button:
			/**正常结束*/
			if (flag) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取群组分类
	 */
	private List<Catalogs> getGroupCatalog() {
		HttpClient httpClient = new DefaultHttpClient();  
		HttpPost httpPost = new HttpPost(Config.API_URL + "service/HttpService");  
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("function", "getGroupCatalog"));
		params.add(new BasicNameValuePair("json", "true"));
		params.add(new BasicNameValuePair("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId()));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			//判断服务器是否连接成功
			if(httpResponse.getStatusLine().getStatusCode() == 200) {
				//读取服务器端返回的内容
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				StringBuilder sb = new StringBuilder();
				// Lines are joined without their line breaks; the parser only searches for = and
				// ;}, so it does not need them.
				String s= reader.readLine();
				while (s != null) {
					sb.append(s);
					s= reader.readLine();
				}
				String result = sb.toString();
				List<Catalogs> cList = getAnalyticalResult(result);
				return cList;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * 
	 * 解析服务器端返回的内容
	 * @param result
	 * @return
	 */
	private List<Catalogs> getAnalyticalResult(String result){
		
		int index = result.indexOf("=");
		int last = result.lastIndexOf(";}");
		if (last < 0) {
			return null;
		}
		
		String json = result.substring(index + 1, last).trim();
		List<Catalogs> list = new ArrayList<Catalogs>();
		try {
			JSONObject object = new JSONObject(json);
			JSONObject obj = object.optJSONObject("cim");
			JSONObject jresult = obj.optJSONObject("result");
			String code = jresult.optString("code");
			if ("0".equals(code)) {
				JSONArray array = obj.optJSONArray("catalogs");
				for (int i=0 ; i<array.length() ; i++ ) {
					JSONObject ob =  array.optJSONObject(i);
					String id = ob.optString("id");
					String name = ob.optString("name");
					String parentId = ob.optString("parentId");
					Catalogs c = new Catalogs(id, name, parentId);
					list.add(c);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 创建群
	 */
	private void createGroup( String name,String catalog, String notes) {
		HttpClient httpClient = new DefaultHttpClient();  
		HttpPost httpPost = new HttpPost(Config.API_URL + "service/HttpService");  
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("function", "setGroup"));
		params.add(new BasicNameValuePair("op", "add"));
		params.add(new BasicNameValuePair("name",name));
		params.add(new BasicNameValuePair("catalog",catalog));
		params.add(new BasicNameValuePair("notes",notes));
		params.add(new BasicNameValuePair("json", "true"));
		params.add(new BasicNameValuePair("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId()));
		
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			//判断服务器是否连接成功
			if(httpResponse.getStatusLine().getStatusCode() == 200) {
				//读取服务器端返回的内容
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
				StringBuilder sb = new StringBuilder();
				String s= reader.readLine();
				while (s != null) {
					sb.append(s);
					s= reader.readLine();
				}
				String result = sb.toString();
				analyticalcreateGroupResult(result);
			} else {
				handler.sendEmptyMessage(88);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(88);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(88);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
}
	
	/**
	 * 解析服务器端返回的创建群结果
	 * @param result
	 */
	private void analyticalcreateGroupResult(String result) {
		int index = result.indexOf("=");
		int last = result.lastIndexOf(";}");
		if (last < 0) {
			handler.sendEmptyMessage(88);
			return;
		}
		
		String json = result.substring(index + 1, last).trim();
		try {
			JSONObject object = new JSONObject(json);
			JSONObject obj = object.optJSONObject("cim");
			JSONObject jresult = obj.optJSONObject("result");
			String code = jresult.optString("code");
			if ("0".equals(code)) {
				getGroup();
			}else{
				handler.sendEmptyMessage(88);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(88);
		}
	}  

	/**
	 * 刷新群列表
	 */
	public void getGroup(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(this.getApplicationContext()).getSessionId());
		String functionName = "getGroup";
		if(Config.bigGroup){
			functionName = "getSupraGroup";
		}
		WSCaller.call(functionName, map, new IWSCallback() {

			@Override
			public void callback(CimWSReturn ret) {
				if(ret != null){
					LoginManager login = new LoginManager();
					login.saveGroupListSharedPrefernces(getApplicationContext(),ret.getXmlStr());
					handler.sendEmptyMessage(99);
				}else{
					handler.sendEmptyMessage(88);
				}
				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back behaves like the back button: it sets RESULT_OK only after a successful create,
		// then finishes. Other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			/**正常结束*/
			if (flag) {
				setResult(RESULT_OK);
			}
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
