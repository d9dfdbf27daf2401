package com.pelrevio.net.http;

import com.pelrevio.util.Config;
import com.pelrevio.vo.json.CimWSReturnJson;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * FileWSCaller's twin for plain fields: posts paramsMap and "fn" as form fields to Config.newUrl on
 * its own thread; the callback runs on that thread, with null when the call fails.
 */
public class PoWSCaller extends Thread {

	private Map<String, Object> wsParam;
	private IWSCallBackJson callback;

	private PoWSCaller(Map<String, Object> paramsMap, IWSCallBackJson callback) {
		this.wsParam = paramsMap;
		this.callback = callback;
	}

	public void run() {
		CimWSReturnJson wsReturn = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost postMethod = new HttpPost(Config.newUrl);
			postMethod.setEntity(new UrlEncodedFormEntity(WSCaller.listParams(wsParam), "UTF-8"));
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() == 200) {
				wsReturn = new CimWSReturnJson(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
		} catch (Exception e) {
			wsReturn = null;
		}
		callback.callback(wsReturn);
	}

	public static void call(String funcName, Map<String, Object> paramsMap, IWSCallBackJson callback) {
		paramsMap.put("fn", funcName);
		new PoWSCaller(paramsMap, callback).start();
	}
}
