/*
 * Sends JSON POST requests for user details, friend lists and push-account unbinding, and reads
 * the replies through getMsgFromThird. Each request method builds its URL from two string
 * resources, fills the static ClientKey with credentials and the stored openid, and posts it with
 * a number equal to the tag it then passes to getMsgFromThird. The accepted reply text lands in
 * the static BackMsg, which every request method returns. All four static fields are shared by
 * every caller.
 */
package com.example.service;

import android.content.Context;

import com.example.qzqcapp.R;
import com.example.util.HttpUtil2;
import com.example.util.JSONUtils;
import com.example.util.SPUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {

	/**
	 * Holds the last text accepted by getMsgFromThird; when a reply's tag does not match, the
	 * previous value stays and is returned again.
	 */
	public static String BackMsg=null;
	public static String url = null;
	public static String content = null;
	/**
	 * One JSONObject reused by every request; put overwrites keys of the same name but never
	 * removes other keys.
	 */
	public static JSONObject ClientKey=new JSONObject();

	/*
	 * 解析服务端返回的数据
	 */
	public static String getMsgFromThird(String responseMsg, String tag) {
		// The response format is "<tag>-callbackmassage-<text>". Without the separator, parts has
		// one element and parts[1] throws ArrayIndexOutOfBoundsException.
		String[] parts = responseMsg.split("-callbackmassage-");
		// Only a reply whose first segment equals the expected tag updates BackMsg; for example
		// "1-callbackmassage-ok" with tag "1" sets BackMsg to "ok", while tag "3" leaves it
		// unchanged.
		if (parts[0].equals(tag)) {
			switch (parts[1]) {
			case "没有获取到请求数据":
				BackMsg ="没有获取到请求数据";
				break;
			case "网络不稳定，请稍后再试":
				BackMsg ="网络不稳定，请稍后再试";
				break;
			case "对不起，您现在的没有网络，请检查":
				BackMsg ="对不起，您现在的没有网络，请检查";
				break;
			default:
				BackMsg =parts[1];
				break;
			}
		}
		return BackMsg;
	}
	
	/*
	 * 获取用户详细信息
	 */
	public static String getUserMessage(Context context) {
		String responsemsg=null;
		try {
			url=context.getString(R.string.schoolfirst)+context.getString(R.string.get_user_school);
			ClientKey.put("appcode","YOUR_APP_CODE");
			ClientKey.put("appsecret","YOUR_APP_SECRET");
			ClientKey.put("openid",SPUtils.get("userdata", context, "openid", ""));
			content=String.valueOf(ClientKey);
			responsemsg= getMsgFromThird(HttpUtil2.HttpPost(url,"json",content,1),"1");
			// Removes every square bracket, so a one-element array such as [{"name":"a"}] becomes
			// {"name":"a"}, the single object parseKeyAndValueToMap reads; brackets nested inside
			// values are removed as well.
			responsemsg=JSONUtils.getString(responsemsg , "msg", "").replace("[","").replace("]","");
			Map<String, String> user_result=JSONUtils.parseKeyAndValueToMap(responsemsg);
			for (Map.Entry<String, String> entry : user_result.entrySet()) {
				System.out.println("key= " + entry.getKey() + " and value= "
				+ entry.getValue());
				// Each parsed pair is written through SPUtils under the name "usedata".
				SPUtils.put("usedata", context, entry.getKey(), entry.getValue());
		    }
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Returns the raw accepted text, not the parsed map; null when the reply could not be read.
		return BackMsg;
	}
	
	/*
	 * 获取用户朋友信息
	 */
	public static String getUserFriend(Context context) {
		String responsemsg=null;
		try {
			url=context.getString(R.string.schoolfirst)+context.getString(R.string.get_friend);
			ClientKey.put("appcode","YOUR_APP_CODE");
			ClientKey.put("appsecret","YOUR_APP_SECRET");
			ClientKey.put("openid",SPUtils.get("userdata", context, "openid", ""));
			content=String.valueOf(ClientKey);
			responsemsg= getMsgFromThird(HttpUtil2.HttpPost(url,"json",content,3),"3");
			responsemsg=responsemsg.replace("[","").replace("]","");
			String teacher=JSONUtils.getString(responsemsg , "teacher", "");
			String student=JSONUtils.getString(responsemsg , "student", "");
			Map<String, String> teacher_result=JSONUtils.parseKeyAndValueToMap(teacher);
			Map<String, String> student_result=JSONUtils.parseKeyAndValueToMap(student);
			// The two maps are only printed; the method's result is still BackMsg.
			for (Map.Entry<String, String> entry : teacher_result.entrySet()) {
				System.out.println("teacher  key= " + entry.getKey() + " and value= "
				+ entry.getValue());
			}
			for (Map.Entry<String, String> entry : student_result.entrySet()) {
				System.out.println("student  key= " + entry.getKey() + " and value= "
				+ entry.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return BackMsg;
	}
	
	/*
	 * 推送账号解绑
	 */
	public static String unbundling_drive_user(Context context) {
		try {
			url=context.getString(R.string.centerfirst)+context.getString(R.string.unbundling_drive_user);
			ClientKey.put("appcode","YOUR_APP_CODE");
			ClientKey.put("appsecret","YOUR_APP_SECRET");
			ClientKey.put("openid", SPUtils.get("userdata", context, "openid", ""));
			// The channel id added here stays in ClientKey for every later request.
			ClientKey.put("bpush_channelid",SPUtils.get("userdata", context, "bpush_channelid", ""));
			content=String.valueOf(ClientKey);
			String responsemsg=HttpUtil2.HttpPost(url,"json",content,2);
			getMsgFromThird(responsemsg,"2");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return BackMsg;
	}

}
