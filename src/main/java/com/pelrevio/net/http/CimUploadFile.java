/*
 * Uploads one local file to the server's user file upload service on a background thread and
 * reports the reply through an IWSCallback. The static call builds the worker and starts it. run
 * sends a multipart POST carrying the session id, the target user id and the file, then parses the
 * body. The callback is invoked exactly once, from the worker thread, so callers that touch views
 * must switch threads themselves.
 */
package com.pelrevio.net.http;

import android.content.Context;

import com.pelrevio.util.Config;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CimUploadFile extends Thread {
	
	/**
	 * Private, so instances come only from call, which also starts the thread.
	 */
	private CimUploadFile(Context context, String pathFile, String uId, IWSCallback callback) {
		this.uId = uId;
		this.pathFile = pathFile;
		this.callback = callback;
		this.context = context;
	}
	
	private String pathFile = "";
	private String uId = "";
	private IWSCallback callback;
	/**
	 * Stays null unless a 200 reply arrives, so the callback receives null for any other status or
	 * for an exception.
	 */
	private CimWSReturn wsReturn;
	private Context context;

	public void run() {
		uploadFileClient();
	}

	/**
	 * 通过 HttpClient 以 multipart 方式上传文件
	 */
	public void uploadFileClient() {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postMethod = new HttpPost(Config.API_URL
					+ "service/UserFileUpload");

			File file = new File(pathFile);

			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			FileBody bin = new FileBody(file);
			// The session id is read from SystemParams when the request is sent, which is why the
			// worker keeps the Context.
			reqEntity.addPart("sessionId",
					new StringBody(SystemParams.getInstance(context).getSessionId()));
			reqEntity.addPart("toUserId", new StringBody(uId));
			reqEntity.addPart("sendFile", bin);
			postMethod.setEntity(reqEntity);

			HttpResponse httpresponse = httpClient.execute(postMethod);

			if (httpresponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpresponse.getEntity();
				String result = EntityUtils.toString(entity);
				// For a body such as var cimdataXML='<x/>' the first quote is at index 15, so
				// substring(16, length - 1) keeps <x/> and drops the closing quote.
				if (result.startsWith("var cimdataXML='")) {
					wsReturn = new CimWSReturn(result.substring(
							result.indexOf("'")+1, result.length() - 1));
				} else {
					// A 200 reply in any other form gives an empty CimWSReturn rather than null,
					// so callers can tell an unrecognised reply from a failure.
					wsReturn = new CimWSReturn("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			wsReturn = null;
		} finally {
			// Runs on success and failure alike, so the connection is released and the callback
			// always fires.
			httpClient.getConnectionManager().shutdown();
			callback.callback(wsReturn);
		} 
	}

	public static void call(Context context, String pathFile, String uId, IWSCallback callback) {
		CimUploadFile wsCaller = new CimUploadFile(context, pathFile, uId, callback);
		wsCaller.start();
	}
}
