package com.brivivex.mass.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answer: {"retCode":"200","data":{...}}, and on a refusal
 * {"retCode":"...","data":{"errMsg":"..."}}.
 */
public class jsonUtil {

	public static String getRetCode(JSONObject jo) throws JSONException {
		return jo.getString("retCode");
	}

	public static JSONObject getData(JSONObject jo) throws JSONException {
		return jo.getJSONObject("data");
	}

	public static String getErrMsg(JSONObject jo) throws JSONException {
		return getData(jo).getString("errMsg");
	}
}
