/*
 * Fetches one head picture by face index from the API server on a new thread and writes the
 * response body straight to the file CimUtils names. If a conversation screen was passed, it then
 * calls setImg(1) on that screen's UI thread. A non-200 status or any exception ends the thread
 * silently, with no callback.
 */
package com.pelrevio.net.http;

import com.pelrevio.ui.ConversationActivity;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;

import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads a head on its own thread into the heads folder; the conversation screen, when given,
 * then redraws its own head.
 */
public class CimDownloadheadImg {

	public static void getHeadImg(final String faceIndex, final ConversationActivity activity) {
		new Thread() {
			public void run() {
				try {
					HttpResponse response = new DefaultHttpClient().execute(new HttpGet(Config.API_URL + "images/userface/" + faceIndex + "-100-10.jpg"));
					if (response.getStatusLine().getStatusCode() != 200) {
						return;
					}
					FileOutputStream out = new FileOutputStream(CimUtils.getUserHeadPath(activity, faceIndex));
					response.getEntity().writeTo(out);
					out.close();
				} catch (Exception e) {
					return;
				}
				if (activity != null) {
					// setImg changes views, so it is posted to the activity's UI thread.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.setImg(1);
						}
					});
				}
			}
		}.start();
	}
}
