/*
 * Receives CimUploadFile's parsed reply, or null when the upload failed.
 */
package com.pelrevio.net.http;

import com.pelrevio.vo.CimWSReturn;

public interface IWSCallback {
	public void callback(CimWSReturn wsReturn);
}
