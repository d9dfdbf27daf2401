/*
 * Sends a multipart request built from a parameter map to Config.newUrl on a background thread,
 * then passes the reply to an IWSCallBackJson. call stores the function name under "fn" in the
 * caller's map and starts a worker. The worker's run builds the body from that map, posts it and
 * wraps the body text in CimWSReturnJson. The callback fires once from the worker thread, with
 * null when the status is not 200 or anything throws.
 */
package com.pelrevio.net.http;

import com.pelrevio.util.Config;
import com.pelrevio.vo.json.CimWSReturnJson;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileWSCaller extends Thread {
	private FileWSCaller(Map<String, Object> paramsMap, IWSCallBackJson callback) {
		wsParam = paramsMap;
		this.callback = callback;
	}
	
	private Map<String, Object> wsParam;
	private CimWSReturnJson wsReturn;
	private IWSCallBackJson callback;

	public void run() {
		httpClient();
	}
	
	/**
	 * 初始化参数
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private MultipartEntity listParams() throws UnsupportedEncodingException {
		MultipartEntity reqEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		// Keys starting with "file" hold a file path and become file parts. Every other key
		// becomes a UTF-8 text part.
		for (String key : wsParam.keySet()) {
			if (key.startsWith("file")) {
				File file = new File(wsParam.get(key).toString());
				// The part name is the text after the first "|", so "file|avatar" uploads as
				// "avatar". With no "|", indexOf gives -1, and the whole key is used.
				reqEntity.addPart(key.substring(key.indexOf("|") + 1,
						key.length()), new FileBody(file));
			} else {
				// A null value makes toString throw. httpClient catches this, so the callback
				// receives null.
				reqEntity.addPart(key, new StringBody(wsParam.get(key)
						.toString(), Charset.forName("UTF-8")));
			}

		}
		return reqEntity;
	}
	
	private void httpClient() {
        // Cleared on each run, so a reply never carries over from an earlier request.
        wsReturn = null;
        BufferedReader reader = null;
        HttpClient client = new DefaultHttpClient();
        
        try {
			HttpPost postMethod = new HttpPost(Config.newUrl);

			MultipartEntity reqEntity = listParams();

			postMethod.setEntity(reqEntity);
			postMethod.addHeader("charset", "UTF-8");
			HttpResponse response = client.execute(postMethod);  
            
            if (response.getStatusLine().getStatusCode() == 200) {  
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));  
                StringBuilder builder = new StringBuilder();  
                // readLine strips line terminators, so the lines are joined with nothing between
                // them.
                for (String s = reader.readLine(); s != null; s = reader.readLine()) {  
                    builder.append(s);  
                }
                
                String result = builder.toString();
				wsReturn = new CimWSReturnJson(result);
            }

			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
			wsReturn = null;
		} finally {
			client.getConnectionManager().shutdown();
			callback.callback(wsReturn);
		}
    }

	public static void call(String funcName, Map<String, Object> paramsMap, IWSCallBackJson callback) {
		// The caller's map is changed in place. Any existing "fn" entry is overwritten, and the
		// entry remains if the map is reused.
		paramsMap.put("fn", funcName);
		FileWSCaller wsCaller = new FileWSCaller(paramsMap, callback);
		wsCaller.start();
	}
}
