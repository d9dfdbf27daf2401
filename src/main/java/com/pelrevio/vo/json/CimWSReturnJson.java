/*
 * Parses a reply and finds where code and msg sit: in the root object itself, or in the result
 * object nested under cim when a cim object is present.
 */
package com.pelrevio.vo.json;

import org.json.JSONObject;

/**
 * A JSON reply: {"code":..,"msg":..,...}, or {"cim":{"result":{"code":..,"msg":..},...}} when
 * json=true was asked.
 */
public class CimWSReturnJson {

	private JSONObject jsonObject;
	private JSONObject result;

	public CimWSReturnJson(String json) throws Exception {
		jsonObject = new JSONObject(json);
		JSONObject cim = jsonObject.optJSONObject("cim");
		result = cim == null ? jsonObject : cim.optJSONObject("result");
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public int getCode() {
		// A reply with no code field gives -1.
		return result.optInt("code", -1);
	}

	public String getMsg() {
		return result.optString("msg");
	}
}
