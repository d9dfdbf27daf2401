/*
 * Profile screen showing the user's head image, name and signature, with rows that open the name
 * and signature editors, a password page and an image picker. The head image is read from a local
 * file keyed by faceIndex; when that file is absent it is downloaded on a worker thread. A picked
 * image is uploaded on a worker thread as a multipart POST. Worker threads report back through
 * handler messages: 1 redraws the downloaded image, 33 carries an upload reply and 44 signals
 * upload failure.
 */
package com.pelrevio.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.R;
import com.pelrevio.ui.common.dialog.CustomProgressDialog;
import com.pelrevio.util.CimConsts;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;
import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.SystemParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BaseInfoActivity extends BaseActivity implements View.OnClickListener{
	private ImageView my_photo;
	private TextView my_name;
	private TextView my_sign;
	private String imagePath; // 本地SD图片路径
	private Bitmap bmp;       // 本地图片
	private String faceIndex; // 服务器图片的缩影
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_info_layout);
		
		findViews();
	}
	
	private void findViews(){
		// 最顶部View布局
		RelativeLayout top = (RelativeLayout)findViewById(R.id.top);
		top.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);
		TextView names = (TextView)findViewById(R.id.topTile);
		names.setText(R.string.base_info);
		ImageButton backButton = (ImageButton)findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		RelativeLayout my_photo_rlayout = (RelativeLayout)findViewById(R.id.my_photo_rlayout);
		my_photo_rlayout.setOnClickListener(this);
		// 我的头像
		my_photo = (ImageView)findViewById(R.id.my_photo);
		
		my_photo.setOnClickListener(this);
		faceIndex = SystemParams.getInstance(BaseInfoActivity.this.getApplicationContext()).getFaceIndex();
		Bitmap bitmap = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(BaseInfoActivity.this.getApplicationContext(), faceIndex));
		// With no cached file and a faceIndex other than null or "0", the view first gets a null
		// bitmap and the download later redraws it through message 1; otherwise the launcher icon
		// is shown.
		if(bitmap==null){
			if(faceIndex!=null&&!faceIndex.equals("0")){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							downImg(faceIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			}
		}
		my_photo.setImageBitmap(bitmap);
		
		RelativeLayout my_name_rlayout =(RelativeLayout) findViewById(R.id.my_name_rlayout);
		my_name_rlayout.setOnClickListener(this);
		my_name = (TextView)findViewById(R.id.my_name);
		my_name.setText(SystemParams.getInstance(BaseInfoActivity.this.getApplicationContext()).getUserName());
		 
		RelativeLayout my_sgin_rlayout =(RelativeLayout) findViewById(R.id.my_sgin_rlayout);
		my_sgin_rlayout.setOnClickListener(this);
		my_sign = (TextView)findViewById(R.id.my_sign);
		my_sign.setText(SystemParams.getInstance(BaseInfoActivity.this.getApplicationContext()).getIdiograph());
		
		RelativeLayout my_password_rlayout =(RelativeLayout) findViewById(R.id.my_password_rlayout);
		my_password_rlayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The photo row and the photo itself both open the picker; request codes 1001 to 1003 tie
		// each launch to its case in onActivityResult.
		switch (view.getId()) {
		case R.id.my_photo_rlayout:
		case R.id.my_photo:
			// 处理头像
			doHandlerPhoto();
			break;
		case R.id.my_name_rlayout:
			// 修改姓名
			startActivitys("nickName");
			break;
		case R.id.my_sgin_rlayout:
			// 修改个性签名
			startActivitys("sign");
			break;
		case R.id.my_password_rlayout:
			// 修改密码
			startUpdateActivitys();
			break;
		case R.id.back_button:
			this.finish();
			break;
		default:
			break;
		}
	}
	// 跳转页面
	private void startActivitys(String type){
		
		Intent i=new Intent(BaseInfoActivity.this,UpdateUserInfoActivity.class); 
		i.putExtra("type", type);
		// Request code 1002 is used for "nickName" and 1003 for any other type, so
		// onActivityResult knows which label to refresh.
		if(type.equals("nickName")){
			startActivityForResult(i, 1002); 
		}else{
			startActivityForResult(i, 1003); 
		} 
	}
	
	/**
	 * 修改密码
	 */
	private void startUpdateActivitys(){
		// The password page address is the configured base and path, plus the session, user and
		// login ids as query parameters; FriendInfoActivity opens it with a fixed title.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(Config.API_URL + Config.MODIFYPSW_URL);
		stringBuffer.append("?sessionId=").append(SystemParams.getInstance(BaseInfoActivity.this.getApplicationContext()).getSessionId());
		stringBuffer.append("&userId=").append(String.valueOf(SystemParams.getInstance(BaseInfoActivity.this.getApplicationContext()).getUserId()));
		stringBuffer.append("&loginId=").append(SystemParams.getInstance(BaseInfoActivity.this.getApplicationContext()).getLoginId());
		Intent intent = new Intent();
		intent.setClass(BaseInfoActivity.this, FriendInfoActivity.class);
    	intent.putExtra("userName", "修改密码");
    	intent.putExtra("url", stringBuffer.toString());
    	startActivity(intent);
		
	}

	// 向服务器上传头像
	private void upLoadPhoto(String headFilePath) {
		// The file and the session id become parts of the multipart body; an error while building
		// them posts 44 and skips the request. It is called from a worker thread because
		// uploadData blocks on the network.
		MultipartEntity entity = new MultipartEntity();
		try {
			File file = new File(headFilePath);
			ContentBody cbbFile = new FileBody(file, "image/*");
			entity.addPart("sendFile", cbbFile);
			entity.addPart("sessionId",new StringBody(SystemParams.getInstance(BaseInfoActivity.this.getApplicationContext()).getSessionId()));
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(44);
			return;
		}
		uploadData(entity);
	}
	
	/**
	 * Blocks until the POST to the upload address ends: a 200 sends the body as message 33, while
	 * any other status or an exception sends 44. The connection manager is shut down in the
	 * finally block, and the body, or null, is also returned.
	 */
	public String uploadData(MultipartEntity entity) {
		HttpClient httpclient = new DefaultHttpClient();
		String responseBody = null;
		httpclient.getParams().setParameter(
				"http.protocol.version", HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(Config.API_UPLOAD_URL);
		try {
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {
				responseBody = EntityUtils.toString(response.getEntity());
				Message msg = new Message();
				msg.what = 33;
				msg.obj = responseBody;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(44);
			}
		} catch (Exception e) {
			e.printStackTrace();
			responseBody = null;
			handler.sendEmptyMessage(44);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return responseBody;
	}
	
	/**
	 *  处理头像
	 */
	private void doHandlerPhoto(){
		try{
			// Asks for any app that returns an image; the pick comes back in onActivityResult
			// under request code 1001.
			Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");  
			startActivityForResult(intent, 1001);
		}catch(Exception e){
			Log.i("result", "处理图片出现错误");
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1002 and 1003 re-read the labels from SystemParams whatever resultCode is, so a
		// cancelled edit just shows the stored value again.
		super.onActivityResult(requestCode, resultCode, data);
			
		switch (requestCode) {
			// 选择本地图片
		case 1001:
			if (data != null) {
				imagePath = getResultDataImagePath(data);
				if (!TextUtils.isEmpty(imagePath)) {
					progressDialog = new CustomProgressDialog(this);
					//压缩图片
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 decodes at half width and half height, so a 2000x1000 image
					// becomes 1000x500, a quarter of the pixels; the full file is uploaded and
					// this smaller bitmap is shown once the upload succeeds.
					options.inSampleSize = 2;
					bmp = BitmapFactory.decodeFile(imagePath, options);	

					CimUtils.headFilePath = imagePath;
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							//服务器上传图片
							upLoadPhoto(imagePath);
						}
					}).start();
				}
			}
			break;

			// 启动修改名称
		case 1002:
			my_name.setText(SystemParams.getInstance(BaseInfoActivity.this.getApplicationContext()).getUserName());
			break;

			// 启动修改签名
		case 1003:
			my_sign.setText(SystemParams.getInstance(BaseInfoActivity.this.getApplicationContext()).getIdiograph());
			break;
		}
	}
	
	// 处理SD选择的图片
	private String getResultDataImagePath(Intent data) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		ContentResolver mContentResolver = this.getContentResolver();
		String tmpPath = null;
		if (mContentResolver != null) {
			Cursor cursor = mContentResolver.query(selectedImage,
					filePathColumn, null, null, null);
			// No cursor, no row or no path column: no path, and nothing is uploaded.
			if (cursor != null) {
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex != -1) {
						tmpPath = cursor.getString(columnIndex);
					}
				} finally {
					cursor.close();
				}
			}

		} else {
			// Without a content resolver, the URI's own path is used as it is.
			if (selectedImage != null) {
				tmpPath = selectedImage.getPath();
			}
		}
		return tmpPath;
	}
	@SuppressLint("NewApi")
	public long getBitmapsize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	CustomProgressDialog progressDialog = null;
	/**
	 * Created while the activity's fields are initialized, so messages posted from worker threads
	 * are handled on the thread that created the activity, where the views can be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 显示下载的头像
				Bitmap bitmap = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(BaseInfoActivity.this.getApplicationContext(), faceIndex));
				my_photo.setImageBitmap(bitmap);
				break;
			case 22:
				upLoadPhoto(imagePath);
				break;
			case 33:
				// 修改头像后的处理方式
				String responseBody = (String) msg.obj;
				// XMLUtil.xmlParser extracts the new image index from the reply; an empty result
				// counts as failure and is passed on as message 44.
				String imageIndex = XMLUtil.xmlParser(responseBody);
				if (!TextUtils.isEmpty(imageIndex)) {
					my_photo.setImageBitmap(bmp);
					
					stopProgressDialog();
					
					// The new index is saved so later reads of faceIndex match the uploaded image,
					// and a registered ReplaceHeadLister gets the same bitmap.
					SystemParams.getInstance(BaseInfoActivity.this.getApplicationContext()).setFaceIndex(imageIndex);
					if (ReplaceHeadLister.headPhotoLister != null) {
						ReplaceHeadLister.headPhotoLister.replace(bmp);
					}
				} else {
					handler.sendEmptyMessage(44);
				}
				break;
			case 44:
				stopProgressDialog();
				Toast.makeText(BaseInfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Copies API_URL + "images/userface/" + faceIndex + "-100-10.jpg" into the local head file in
	 * 4096-byte chunks, with a 50000 ms read timeout; for faceIndex "12" the name is
	 * 12-100-10.jpg. Message 1 is posted only after the copy completes, and both streams are
	 * closed in the finally block.
	 */
	private void downImg(String faceIndex) throws Exception{
		File file = new File(CimUtils.getUserHeadPath(BaseInfoActivity.this.getApplicationContext(), faceIndex));
		if(!file.exists()){
			file.delete();
		}
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(Config.API_URL).append("images/userface/").append(faceIndex).append("-100-10.jpg");
		URL myURL = new URL(sbUrl.toString());

		URLConnection conn = myURL.openConnection();
		conn.setReadTimeout(50000);
		conn.connect();

		InputStream is = conn.getInputStream();

		FileOutputStream fos = new FileOutputStream(CimUtils.getUserHeadPath(BaseInfoActivity.this.getApplicationContext(), faceIndex));

		byte[] buf = new byte[4096];
		int numread;
		try {
			while ((numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
			}
			sendMsg(1);
		} finally {
			try {
				is.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts a message that carries only the given what code, so the handler's switch picks the
	 * case.
	 */
	private void sendMsg(int flag){
		Message msg=new Message();
		msg.what=flag;
		handler.sendMessage(msg);
	}
	
	/**
	 * progressDialog stays null until an image is picked, so this check can be reached before any
	 * dialog exists.
	 */
	private void stopProgressDialog(){
		if(progressDialog != null){
			progressDialog.stopProgressDialog();
		}
	}
}
