/*
 * Lets a user post a news item under a column, with an optional picture for columns of type 1.
 * Columns come from the local store for the current user or, when that is empty or the menu asks
 * for a refresh, from the GetColumn web call, which also refills the store. Web callbacks set
 * errorMsg and post a numbered message to splashHandler, which updates the views and closes the
 * progress dialog. A picture is either taken with the camera and passed through
 * SurfaceViewActivity, or picked from the gallery and compressed. The path of its small copy is
 * what AddNews uploads.
 */
package com.pelrevio.ui.news;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.net.http.FileWSCaller;
import com.pelrevio.net.http.IWSCallBackJson;
import com.pelrevio.net.http.PoWSCaller;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.ui.chat.SurfaceViewActivity;
import com.pelrevio.ui.common.dialog.CustomProgressDialog;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.SystemParams;
import com.pelrevio.vo.json.CimColumn;
import com.pelrevio.vo.json.CimWSReturnJson;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendNewsActivity extends BaseActivity  implements View.OnClickListener {
	private AutoCompleteTextView columnEditText;
	private AutoCompleteAdapter adapter;
	private EditText titleEditText;
	private EditText contentEditText;
	private ImageView imageView;
	/**
	 * Text shown by splashHandler; each callback sets it before posting the message that reads it.
	 */
	private String errorMsg;
	/**
	 * Type and id of the last picked column; type 1 turns on the picture controls and adds the
	 * picture to the upload.
	 */
	private int type;
	private String typeId;
	private String imgPath;   //原图
	private String minImgPath; //压缩后的图
	private Button photoButton, host_photo_butt, send_butt;
	/**
	 * Request codes that tell apart the camera (10), gallery (20) and SurfaceViewActivity (30)
	 * results in onActivityResult.
	 */
	private int CAMERA = 10, selectCode = 20, imgResultCode = 30;
	private String path_img = "", pathFileName = "";
	private CustomProgressDialog progressDialog = null;
	
	/**
	 * Created without a looper argument, the handler binds to the thread that builds the activity,
	 * so web callbacks reach the views through it. Codes: 0 columns loaded, 2 column error, 5 send
	 * failed, 10 sent.
	 */
	private Handler splashHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					buildData(SystemParams.getInstance(getApplicationContext()).getCimColumnList());
					stopProgressDialog();
					break;
				case 2:
					columnEditText.setText(errorMsg);
					break;
				case 5:
					CimUtils.showToastView(SendNewsActivity.this, errorMsg);
					break;
				case 10:
					// A successful send clears the form and drops the picture path, so the next
					// post starts without a picture.
					titleEditText.setText("");
					contentEditText.setText("");
					imageView.setVisibility(View.GONE);
					minImgPath = "";
					CimUtils.showToastView(SendNewsActivity.this, errorMsg);
					break; 
			}
			// Runs for every message code, so each outcome closes the dialog opened for its
			// request.
			stopProgressDialog();
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_news);
		initUI();
		getColumnData();
	}
	
	/**
	 * Uses the columns stored for this user id when any exist; only an empty store triggers the
	 * network fetch.
	 */
	public void getColumnData(){
		ArrayList<CimColumn> cimColumns = DataManager.getInstance(this).queryEcColumn(SystemParams.getInstance(getApplicationContext()).getUserId());
		if(cimColumns.size() > 0){
			buildData(cimColumns);
		}else{
			getColumn();
		}
	}
	
	
	private void initUI(){
		TextView topTilTextView = (TextView)findViewById(R.id.topTile);
		columnEditText = (AutoCompleteTextView)findViewById(R.id.column);
		imageView = (ImageView)findViewById(R.id.photo);
		titleEditText = (EditText)findViewById(R.id.title);
		contentEditText = (EditText)findViewById(R.id.content);
		topTilTextView.setText(R.string.new_send);
		Button backButton = (Button)findViewById(R.id.back_button);
		photoButton = (Button)findViewById(R.id.photo_butt);
		host_photo_butt = (Button)findViewById(R.id.host_photo_butt);
		photoButton.setOnClickListener(this);
		host_photo_butt.setOnClickListener(this);
		columnEditText.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		send_butt  = (Button)findViewById(R.id.send_butt);
		send_butt.setOnClickListener(this);
	}
	
	/**
	 * Each call replaces progressDialog with a new dialog, and stopProgressDialog closes only the
	 * most recent one.
	 */
	private void startProgressDialog(){
		progressDialog = new CustomProgressDialog(this);
	}
	
    	/**
    	* 关闭进度条对话框
    	*/
    	private void stopProgressDialog(){
    		if(progressDialog != null){
    			progressDialog.stopProgressDialog();
    		}
    	    }
    	
    	
    	private void buildData(final ArrayList<CimColumn> cimColumns){

		// With a threshold of 20 typed characters, typing rarely filters the list; it is opened by
		// the column field and the button below instead.
		columnEditText.setThreshold(20);
		adapter = new AutoCompleteAdapter(this, cimColumns, 10);
		columnEditText.setAdapter(adapter);
		columnEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int childPosition,
					long nid) {
				// childPosition indexes cimColumns directly, the same list handed to the adapter.
				CimColumn cimColumn = cimColumns.get(childPosition);
				columnEditText.setText(cimColumn.getTypeName());
				typeId = cimColumn.getTypeId();
				type = cimColumn.getType();
				// Example: picking a column whose type is 1 shows the preview and both photo
				// buttons; any other type hides them, and addNews then sends no picture.
				if(type == 1){
					imageView.setVisibility(View.VISIBLE);
					photoButton.setVisibility(View.VISIBLE);
					host_photo_butt.setVisibility(View.VISIBLE);
				}else{
					imageView.setVisibility(View.GONE);
					photoButton.setVisibility(View.GONE);
					host_photo_butt.setVisibility(View.GONE);
				}

			}
		});
		if(cimColumns.size() != 0){
			// The first column shown counts as picked, so a send without a pick posts under it.
			columnEditText.getOnItemClickListener().onItemClick(null, null, 0, 0);
		}
		// Opens the full column list on demand, the same as a click on the column field.
		ImageButton repeateModeBtn = (ImageButton) findViewById(R.id.repeateModeBtn);
		repeateModeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				columnEditText.showDropDown();
			}
		});
	}
	
    /**
	 * @remark 获取栏目
	 */
	public void getColumn(){
		// Stored columns for this user are removed before the request, and each parsed column is
		// stored again as it is read.
		DataManager.getInstance(this).delEcColumn(SystemParams.getInstance(getApplicationContext()).getUserId());
		progressDialog = new CustomProgressDialog(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		final String functionName = "GetColumn";
		IWSCallBackJson iwsCallBack = new IWSCallBackJson(){
			@Override
			public void callback(final CimWSReturnJson wsReturn){
				if (wsReturn != null){
					if(wsReturn.getCode() == 0){
						JSONObject jsonObject = wsReturn.getJsonObject();
						if(jsonObject != null){
							try {
								JSONArray array = jsonObject.getJSONArray("typeList");
								ArrayList<CimColumn> cimColumnList = new ArrayList<CimColumn>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									CimColumn cimColumn = new CimColumn();
									cimColumn.setAllowsAdd(object.getInt("allowsAdd"));
									cimColumn.setType(object.getInt("type"));
									cimColumn.setTypeId(object.getString("typeId"));
									cimColumn.setTypeName(object.getString("typeName"));
									cimColumnList.add(cimColumn);
									DataManager.getInstance(SendNewsActivity.this).addEcColumn(cimColumn, SystemParams.getInstance(getApplicationContext()).getUserId());
								}
								// The full list also goes into SystemParams, where message 0 reads
								// it to rebuild the adapter.
								SystemParams.getInstance(getApplicationContext()).setCimColumnList(cimColumnList);
								final Message m = splashHandler.obtainMessage(0);
								splashHandler.sendMessage(m);
							} catch (JSONException e) {
								e.printStackTrace();
								// A missing or mistyped field in typeList ends up here and is
								// shown in the column field through message 2.
								errorMsg = "获取栏目失败";
								splashHandler.sendEmptyMessage(2);
							}
						}
					}else{
						errorMsg = wsReturn.getMsg();
						final Message m = splashHandler.obtainMessage(2); 
						splashHandler.sendMessage(m); 
					}
					
			    }
		    }
		};
		PoWSCaller.call(functionName, map, iwsCallBack);
	}
	
	/**
	 * 添加新闻
	 */
	public void addNews(){
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		map.put("typeId", typeId);
		map.put("title", titleEditText.getText().toString());
		map.put("content", contentEditText.getText().toString());
		// minImgPath holds the compressed copy from the camera or gallery flow, or is empty when
		// none was made.
		if(type == 1){
			map.put("file|picture", minImgPath);
		}
		final String functionName = "AddNews";
		IWSCallBackJson iwsCallBack = new IWSCallBackJson(){
			@Override
			public void callback(final CimWSReturnJson wsReturn){
				// Result code 0 leads to message 10 (form cleared), any other code to message 5; a
				// null result posts no message.
				if (wsReturn != null){
					if(wsReturn.getCode() == 0){
						errorMsg = wsReturn.getMsg();
						final Message m = splashHandler.obtainMessage(10);
						splashHandler.sendMessage(m);
					}else{
						errorMsg = wsReturn.getMsg();
						final Message m = splashHandler.obtainMessage(5);
						splashHandler.sendMessage(m);
					}
					
			    }
		    }
		};
		FileWSCaller.call(functionName, map, iwsCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.column:
				columnEditText.showDropDown();
				break;
			case R.id.photo_butt:
				photos();
				break;
			case R.id.host_photo_butt:
				selectImg();
				break;
			case R.id.send_butt:
				// Title and content must both be non-empty; text made only of spaces passes this
				// check.
				if(titleEditText.getText().toString().equals("") || contentEditText.getText().toString().equals("")){
					CimUtils.showToastView(SendNewsActivity.this, "标题或类容不能为空");
				}else{
					addNews();
				}
				break;
			case R.id.back_button:
				finish();
				break;
		}
	}
	/**
	 * 选择图片
	 */
	private void selectImg() {
		// The picked image comes back under selectCode and is handled by resultImg.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, selectCode);
	}
	/**
	 * 拍照
	 */
	private void photos() {
		// The current time in milliseconds names the shot; e.g. login id u1 and time 123 give
		// /sdcard/gim/u1/images/123.jpg as the original and /sdcard/gim/u1/images/small123.jpg as
		// the small copy.
		pathFileName = String.valueOf(System.currentTimeMillis());
		// 定义文件名
		path_img = pathFileName + ".jpg";
		// 启动手机相机拍摄照片
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 下面这句指定调用相机拍照后的照片存储的路径
		intent
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
						"/sdcard/gim/"+SystemParams.getInstance(getApplicationContext()).getLoginId()+"/images/",
						path_img)));
		imgPath = "/sdcard/gim/"+SystemParams.getInstance(getApplicationContext()).getLoginId()+"/images/" + path_img;
		minImgPath = "/sdcard/gim/"+SystemParams.getInstance(getApplicationContext()).getLoginId()+"/images/small" + path_img;
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, CAMERA);
		startActivityForResult(intent, CAMERA);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful camera shot is handed to SurfaceViewActivity with its file name and type 0
		// before any preview is shown.
		if (requestCode == CAMERA && resultCode== Activity.RESULT_OK) { 
			Intent intent = new Intent();
			intent.putExtra("fileName", path_img);
			intent.putExtra("type", 0);
			intent.setClass(this, SurfaceViewActivity.class);
			startActivityForResult(intent, imgResultCode);
		}else if(requestCode == selectCode && resultCode== Activity.RESULT_OK){
			resultImg(data);
		}else if(requestCode == imgResultCode){
			Bitmap bitmap = BitmapFactory.decodeFile(minImgPath);
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
		}
	}
	private void resultImg(Intent data) {
		Uri uri = data.getData();
		// A pick that gives no file leaves no picture: neither an earlier preview nor its path stays.
		minImgPath = "";
		imageView.setImageBitmap(null);
		try {
			// Asks the media provider for the file path of the picked uri; that path feeds
			// compression, while the preview is decoded from the uri's own stream.
			String[] pojo = {MediaStore.Images.Media.DATA};
			
			Cursor cursor = managedQuery(uri, pojo, null, null, null);
			if(cursor != null){
				ContentResolver cr = this.getContentResolver();
				int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path_img = cursor.getString(colunm_index);
				/* 将Bitmap设定到ImageView */
				InputStream in = cr.openInputStream(uri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// The compressed copy is written under the user's images directory with a fresh
				// millisecond name, and the returned path is what addNews uploads.
				minImgPath = CimUtils.compressionImage(path_img, "/sdcard/gim/"+SystemParams.getInstance(getApplicationContext()).getLoginId()+"/images/", String.valueOf(System.currentTimeMillis()) + ".jpg");
				imageView.setImageBitmap(bitmap);
			}
		}
		catch (Exception e) {
			// Any failure, such as a uri without a DATA column, is only logged; minImgPath stays
			// empty unless compression had already returned.
			e.printStackTrace();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is the refresh entry matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "刷新栏目").setIcon(R.drawable.menulogout);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				// A refresh clears the stored columns and fetches them again from the server.
				getColumn();
				break;
			default:
				break;
		}
		return true;
	}
}
