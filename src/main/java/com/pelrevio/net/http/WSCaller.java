/*
 * Each call starts one thread that posts the parameter map as UTF-8 form fields plus
 * function=funcName. The callback gets a CimWSReturn parsed from the reply. A reply counts only
 * when it is the JavaScript assignment var cimdataXML='...'. listParams is also used by the
 * plain-field caller in this package.
 */
package com.pelrevio.net.http;

import com.pelrevio.util.Config;
import com.pelrevio.vo.CimWSReturn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Calls one web-service function on its own thread: the params as form fields plus "function",
 * posted to the HttpService. The callback runs on that thread, with null when the call fails.
 */
public class WSCaller extends Thread {

	private String funcName;
	private Map<String, Object> wsParam;
	private IWSCallback callback;

	private WSCaller(String funcName, Map<String, Object> paramsMap, IWSCallback callback) {
		this.funcName = funcName;
		this.wsParam = paramsMap;
		this.callback = callback;
	}

	public void run() {
		CimWSReturn wsReturn = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost postMethod = new HttpPost(Config.API_URL + "service/HttpService");
			List<NameValuePair> params = listParams(wsParam);
			params.add(new BasicNameValuePair("function", funcName));
			postMethod.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(postMethod);
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				// Any other 200 body, like a non-200 status or an exception, yields a null return.
				if (result.startsWith("var cimdataXML='")) {
					// Takes everything after the first quote and drops only the last character.
					// Example: var cimdataXML='<r/>' gives <r/>.
					wsReturn = new CimWSReturn(result.substring(result.indexOf("'") + 1, result.length() - 1));
				}
			}
		} catch (Exception e) {
			wsReturn = null;
		}
		// Runs on the worker thread for success and failure alike, so callbacks that touch views
		// post to the UI thread themselves.
		callback.callback(wsReturn);
	}

	static List<NameValuePair> listParams(Map<String, Object> params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Each value becomes its String.valueOf text, so a null value is sent as the word null.
		// Field order follows the map's iteration order.
		for (String name : params.keySet()) {
			list.add(new BasicNameValuePair(name, String.valueOf(params.get(name))));
		}
		return list;
	}

	public static void call(String funcName, Map<String, Object> paramsMap, IWSCallback callback) {
		// The map is read later on the new thread, so it should stay unchanged after the call.
		new WSCaller(funcName, paramsMap, callback).start();
	}
}
