/*
 * Wraps the app's server calls as static methods that each turn their arguments into one JSON
 * string and post it asynchronously, with the caller's RequestCallBack receiving the response. The
 * JSON comes either from an org.json JSONObject or from a data object serialized by the shared
 * Gson from GsonUtil. Login, Regist, resetPwd and getInfo first pass that string through encode,
 * which space-pads it to a 16-byte multiple and encrypts it with AES256Cipher; the other methods
 * send it as is. Every request carries the string in a single body field named "json" and goes out
 * through the one static HttpClientUtils instance.
 */
package com.brivivex.mass.manager;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brivivex.mass.model.uploaddata.GetCodeData;
import com.brivivex.mass.model.uploaddata.PopularScienceData;
import com.brivivex.mass.model.uploaddata.ReSetPwdData;
import com.brivivex.mass.model.uploaddata.RegistData;
import com.brivivex.mass.model.uploaddata.ValidateCodeData;
import com.brivivex.mass.utils.AES256Cipher;
import com.brivivex.mass.utils.GsonUtil;
import com.brivivex.mass.utils.HttpClientUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP request manager.
 * 
 */
public class HttpManager {
	/**
	 * One client shared by every request method, created when the class loads, so all posts go
	 * through this same HttpClientUtils instance.
	 */
	private static HttpClientUtils httpclient = new HttpClientUtils();

	/**
	 * login
	 */
	public static void Login(String phone, String password,
			RequestCallBack<String> callBack) {
		// Credentials go into the body as "phone" and "pwd"; a failed put is only printed, and the
		// request is still built and posted from whatever fields were added.
		JSONObject jo = new JSONObject();
		try {
			jo.put("phone", phone);
			jo.put("pwd", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jo.toString();
		// The body is encrypted before sending; encode first pads it to a multiple of 16 bytes.
		json = encode(json);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("json", json);
		RequestParams params = new RequestParams();
		// The server reads the payload from the form field "json", the same field name used by
		// every method in this class.
		params.addBodyParameter("json", json);
		httpclient
				.post(params,
						"http://api.server.example:8088/publicCAS/user/login",
						callBack);
	}

	/**
	 * regist
	 */
	public static void Regist(String phone, String password,
			RequestCallBack<String> callBack) {
		// Gson serializes this object, so the JSON keys come from the RegistData field names
		// rather than from literals here.
		RegistData data = new RegistData();
		data.phone = phone;
		data.pwd = password;
		// Every registration sends this same fixed username, whatever phone is given.
		data.username = "user" + "----";
		Gson gson = GsonUtil.getInstense();
		String json = gson.toJson(data);
		// As in Login, the registration body is encrypted before posting.
		json = encode(json);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("json", json);
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", json);
		httpclient.post(params,
				"http://api.server.example:8088/publicCAS/user/reg", callBack);
	}

	/**
	 * ValidateCode
	 */
	public static void ValidateCode(String phone, String vcode,
			RequestCallBack<String> callBack) {
		Map<String, String> map = new HashMap<String, String>();
		ValidateCodeData data = new ValidateCodeData();
		data.phone = phone;
		data.vcode = vcode;
		// Unlike Login and Regist, the verification body is posted as plain JSON without encode.
		String json = GsonUtil.getInstense().toJson(data);
		map.put("json", json);
		RequestParams params = new RequestParams();

		params.addBodyParameter("json", json);
		httpclient.post(params,
				"http://api.server.example:8088/publicCAS/user/verify",
				callBack);
	}

	/**
	 * get code from phone
	 */
	public static void getCode(String phone, RequestCallBack<String> callBack) {

		// Only the phone is filled in, and the serialized object is posted unencrypted.
		GetCodeData data = new GetCodeData();
		data.phone = phone;

		Gson gson = GsonUtil.getInstense();
		String json = gson.toJson(data);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("json", json);
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", json);
		httpclient
				.post(params,
						"http://api.server.example:8088/publicCAS/user/getvcode",
						callBack);
	}

	/**
	 * reset passWord from phone
	 */
	public static void resetPwd(String phone, String vcode, String pwd,
			RequestCallBack<String> callBack) {
		ReSetPwdData data = new ReSetPwdData();
		data.phone = phone;
		data.vcode = vcode;
		data.pwd = pwd;
		Gson gson = GsonUtil.getInstense();
		String json = gson.toJson(data);
		// Phone, verification code and new password are serialized together and then encrypted,
		// the same treatment Login and Regist give their bodies.
		json = encode(json);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("json", json);
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", json);
		httpclient
				.post(params,
						"http://api.server.example:8088/publicCAS/user/resetpwd",
						callBack);
	}

	/**
	 * Returns a copy of str with each double-quote character preceded by a backslash, e.g. a"b
	 * becomes a\"b; every other character is copied unchanged. Each character also prints a line
	 * to standard output, ending in true for a quote and false otherwise, and the finished string
	 * is printed at the end. A null str throws NullPointerException at str.length().
	 */
	private static String checkString(String str) {
		String newString = "";
		for (int i = 0; i < str.length(); i++) {
			String c = str.charAt(i) + "";
			if ("\"".equals(c)) {
				newString = newString + "\\" + "\"";
				System.out.println("__________________true");
			} else {
				newString = newString + c;
				System.out.println("__________________false");
			}
		}

		System.out.println("newJson__" + newString);
		return newString;

	}

	/**
	 * Pads the json with spaces to a multiple of 16 characters and encrypts it.
	 */
	private static String encode(String json) {
		try {
			// Padding is measured in UTF-8 bytes, not chars, so multibyte characters count fully;
			// each appended space is one byte in UTF-8, so each adds exactly one to the length.
			int length = json.getBytes("UTF-8").length;
			// Example: 20 bytes gives 20 % 16 = 4, so end = 12 spaces and 32 bytes reach the
			// cipher; a length already at 16 or 32 gets no padding.
			if (length % 16 != 0) {
				int end = 16 - length % 16;
				for (int i = 0; i < end; i++) {
					json = json + " ";
				}
			}
			json = AES256Cipher.AES_Encode(json);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// On success this is the AES_Encode result; after a caught exception it is the string as
		// it stood at that point: the original if getBytes failed, the padded plaintext if
		// encryption failed.
		return json;

	}

	/**
	 * popular science
	 */
	public static void popularScienceData(String memberid, String pageSize,
			String currentPage, RequestCallBack<String> callBack) {
		// Paging values travel as strings, copied unchanged into the Gson-serialized object and
		// posted unencrypted.
		PopularScienceData data = new PopularScienceData();
		data.pageSize = pageSize;
		data.currentPage = currentPage;
		data.memberid = memberid;
		Gson gson = GsonUtil.getInstense();
		String json = gson.toJson(data);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("json", json);
		RequestParams params = new RequestParams();
		params.addBodyParameter("json", json);
		httpclient
				.post(params,
						"http://api.server.example:8088/publicCAS/wiki/queryPage",
						callBack);
	}

	/**
	 * popular science top hot
	 */
	public static void queryTop(String topn, RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		// The put and the post share one try, so a JSONException from put skips the request and
		// the callback is never invoked; the same holds for every JSONObject-based method below.
		try {
			jo.put("topn", topn);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			// Prints the outgoing body to standard output before posting.
			System.out.println("json___" + json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/wiki/queryTop",
							callBack);
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * advice
	 */
	public static void addAdvice(String memberid, String mail, String detail,
			RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		// JSONObject.put removes the key when the value is null, so a null memberid, mail or
		// detail leaves that field out of the body.
		try {
			jo.put("memberid", memberid);
			jo.put("mail", mail);
			jo.put("detail", detail);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/advice/add",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get userinfo from server
	 */
	public static void getInfo(String memberid, RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("memberid", memberid);
			String json = jo.toString();
			// Of the JSONObject-built requests, only this one and Login are encrypted; the body
			// holds only the member id.
			json = encode(json);
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/user/getinfo",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * course type
	 */
	public static void getCourse(String memberid, String pageSize,
			String currentPage, RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// Same three-field body as getInterView; only the endpoint path differs.
			jo.put("memberid", memberid);
			jo.put("pageSize", pageSize);
			jo.put("currentPage", currentPage);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/course/queryPage",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * interview type
	 */
	public static void getInterView(String memberid, String pageSize,
			String currentPage, RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// Same body shape as getCourse, sent to the interview endpoint.
			jo.put("memberid", memberid);
			jo.put("pageSize", pageSize);
			jo.put("currentPage", currentPage);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/interview/queryPage",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * course type top hot
	 */
	public static void getCourseTop(String topn, RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// Same single "topn" body as queryTop and getInterViewTop; only the endpoint differs.
			jo.put("topn", topn);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/course/queryTop",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * interview type top hot
	 */
	public static void getInterViewTop(String topn,
			RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// Mirrors getCourseTop, posting to the interview endpoint.
			jo.put("topn", topn);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/interview/queryTop",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * collect the popular science
	 */
	public static void collectScience(String memberid, String contentid,
			String category, RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// removeCollect sends these same three fields, memberid, contentid and category, to a
			// different endpoint path.
			jo.put("memberid", memberid);
			jo.put("contentid", contentid);
			jo.put("category", category);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/favorites/add",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get collect popular science data from server
	 */
	public static void getCollectScienceData(String pageSize,
			String currentPage, String category, String memberid,
			RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// The parameter order here is pageSize, currentPage, category, memberid, unlike
			// getCourse, which takes memberid first; callers must pass them in this order.
			jo.put("pageSize", pageSize);
			jo.put("currentPage", currentPage);
			jo.put("category", category);
			jo.put("memberid", memberid);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/favorites/queryPage",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * update userinfo to server
	 */
	public static void uploadUserInfo(String phone, JSONObject jo,
			RequestCallBack<String> callBack) {

		try {

			// The caller's JSONObject is modified in place: phone is added to it, replacing any
			// existing phone key, and the whole object is posted unencrypted. A null jo throws
			// NullPointerException, which the JSONException handler does not catch.
			jo.put("phone", phone);
			String json = jo.toString();
			RequestParams params = new RequestParams();

			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/user/setinfo",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get viewed add one to the popular science
	 */
	public static void viewedScience(String id, RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// The body is just the id; viewedSchoolRoom, viewedInterView and viewedStory send the
			// same shape to their own endpoints.
			jo.put("id", id);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/wiki/viewed",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get viewed add one to the school room course
	 */
	public static void viewedSchoolRoom(String id,
			RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// Same id-only body as viewedScience, posted to the course endpoint.
			jo.put("id", id);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/course/viewed",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get viewed add one to the interview
	 */
	public static void viewedInterView(String id,
			RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// Same id-only body, posted to the interview endpoint.
			jo.put("id", id);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/interview/viewed",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get viewed add one to the story
	 */
	public static void viewedStory(String id, RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// Same id-only body, posted to the story endpoint.
			jo.put("id", id);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/story/viewed",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * remove collect the popular science
	 */
	public static void removeCollect(String memberid, String contentid,
			String category, RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// Same fields as collectScience, posted to the remove endpoint.
			jo.put("memberid", memberid);
			jo.put("contentid", contentid);
			jo.put("category", category);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/favorites/remove",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * story
	 */
	public static void story(String pageSize, String currentPage,
			String memberid, RequestCallBack<String> callBack) {
		JSONObject jo = new JSONObject();
		try {
			// Parameters arrive as pageSize, currentPage, memberid, with memberid last.
			jo.put("pageSize", pageSize);
			jo.put("currentPage", currentPage);
			jo.put("memberid", memberid);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/story/queryPage",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get science
	 */
	public static void scienceByID(String id, String memberid,
			RequestCallBack<String> callBack) {
		try {
			// The object is created inside the try here, which changes nothing observable: id and
			// memberid are sent together, as in the other single-item queries.
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			jo.put("memberid", memberid);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/wiki/querySingle",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get story
	 */
	public static void storyByID(String id, String memberid,
			RequestCallBack<String> callBack) {
		try {
			JSONObject jo = new JSONObject();

			// Same id plus memberid body as scienceByID, posted to the story endpoint.
			jo.put("id", id);
			jo.put("memberid", memberid);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/story/querySingle",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get stroke school room
	 */
	public static void schoolRoomByID(String id, String memberid,
			RequestCallBack<String> callBack) {
		try {
			JSONObject jo = new JSONObject();
			// Same id plus memberid body, posted to the course endpoint.
			jo.put("id", id);
			jo.put("memberid", memberid);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/course/querySingle",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get interview
	 */
	public static void interViewByID(String id, String memberid,
			RequestCallBack<String> callBack) {
		try {
			JSONObject jo = new JSONObject();
			// Same id plus memberid body, posted to the interview endpoint.
			jo.put("id", id);
			jo.put("memberid", memberid);
			String json = jo.toString();
			RequestParams params = new RequestParams();
			params.addBodyParameter("json", json);
			httpclient
					.post(params,
							"http://api.server.example:8088/publicCAS/interview/querySingle",
							callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
