/*
 * Receives a FileWSCaller reply, or null when the request failed.
 */
package com.pelrevio.net.http;

import com.pelrevio.vo.json.CimWSReturnJson;

public interface IWSCallBackJson {
	public void callback(CimWSReturnJson wsReturn);
}
