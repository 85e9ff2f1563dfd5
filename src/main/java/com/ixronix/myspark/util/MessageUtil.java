/*
 * Builds and reads the JSON text that chat messages carry. getMessage serializes an outgoing
 * message, taking the sender from GlobalVariable.PHONE_NUMBER and stamping the current time.
 * parseData turns a received body into two values: data, the content plus a file extension chosen
 * by messageType, and type, a display label. The codes 0 to 9 in MessageType match the cases
 * parseData handles.
 */
package com.ixronix.myspark.util;

import com.ixronix.ContactsPlus.GlobalVariable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

	public static MessageUtil messageUtil = new MessageUtil();

	public class MessageType {
		public static final int Plain = 0;
		public static final int Image = 1;
		public static final int Voice = 2;
		public static final int Location = 3;
		public static final int Gif = 4;
		public static final int Notice = 5;
		public static final int TxtFile = 6;
		public static final int Video = 7;
		public static final int Audio = 8;
		public static final int Word = 9;
	}

	/**
	 * Row layout codes for the chat list: own or other's message, either plain, with an image or
	 * with voice.
	 */
	public class MessageCellStyle {
		public static final int Me = 0;
		public static final int Other = 1;
		public static final int MeWithImage = 2;
		public static final int OtherWithImage = 3;
		public static final int MeWithVoice = 4;
		public static final int OtherWithVoice = 5;
	}

	/**
	 * Both keys start as the raw text, so input that is not JSON, lacks messageType or
	 * messageContent, or has an unknown type comes back unchanged. Example: type 1 with content
	 * /p/abc gives data /p/abc.png and an image label. Every added extension is four characters,
	 * which DownFile relies on when it cuts the last four.
	 */
	public static HashMap<String, String> parseData(String tempContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("data",tempContent);
		map.put("type",tempContent);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(tempContent);
			switch (jsonObject.getInt("messageType")) {
			// Plain text keeps its content as both the data and the label.
			case 0:
				map.put("data",jsonObject.getString("messageContent"));
				map.put("type",jsonObject.getString("messageContent"));
				break;
			case 1:
				map.put("data",jsonObject.getString("messageContent") + ".png");
				map.put("type","[图片]");
				break;
			case 2:
				map.put("data",jsonObject.getString("messageContent") + ".amr");
				map.put("type","[语音]");
				break;
			case 3:
				map.put("data",jsonObject.getString("messageContent"));
				map.put("type","[位置]");
				break;
			case 4:
				map.put("data",jsonObject.getString("messageContent"));
				map.put("type","[图片]");
				break;
			case 5:
				map.put("data",jsonObject.getString("messageContent"));
				map.put("type","[消息]");
				break;
			case 6:
				map.put("data",jsonObject.getString("messageContent") + ".txt");
				map.put("type","[TXT]");
				break;
			case 7:
				map.put("data",jsonObject.getString("messageContent") + ".mp4");
				map.put("type","[视频]");
				break;
			case 8:
				map.put("data",jsonObject.getString("messageContent") + ".mp3");
				map.put("type","[音频]");
				break;
			case 9:
				map.put("data",jsonObject.getString("messageContent") + ".doc");
				map.put("type","[Word]");
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * fileData holds the text null, not a JSON null. Any JSONException is only printed, and the
	 * object built so far is still returned.
	 */
	public static String getMessage(String tempmessageTo,
			String tempmessageContent, int tempmessageType, int tempmessageTimelen)
	{
		JSONObject jsonObject = new JSONObject();
		System.out.println(tempmessageContent);
		try {
			jsonObject.put("messageFrom", GlobalVariable.PHONE_NUMBER);
			jsonObject.put("messageTo", tempmessageTo);
			jsonObject.put("messageContent", tempmessageContent);
			jsonObject.put("messageType", tempmessageType);
			jsonObject.put("messageTimelen", tempmessageTimelen);
			jsonObject.put("messageDate", DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
			jsonObject.put("fileData", "null");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * Adds file name, size and the coordinates x and y to the fields of the shorter overload. A
	 * NaN or infinite double makes put throw, so that field and those after it are left out.
	 */
	public static String getMessage(String tempmessageTo,
			String tempmessageContent, int tempmessageType,
			int tempmessageTimelen, String tempfilename, double tempfilesize, double x, double y)
	{
		JSONObject jsonObject = new JSONObject();
		System.out.println(tempmessageContent);
		try {
			jsonObject.put("messageFrom", GlobalVariable.PHONE_NUMBER);
			jsonObject.put("messageTo", tempmessageTo);
			jsonObject.put("messageContent", tempmessageContent);
			jsonObject.put("messageType", tempmessageType);
			jsonObject.put("messageTimelen", tempmessageTimelen);
			jsonObject.put("messageDate", DateUtil.getDate("yyyy-MM-dd HH:mm:ss"));
			jsonObject.put("fileData", "null");
			jsonObject.put("filename", tempfilename);
			jsonObject.put("filesize", tempfilesize);
			jsonObject.put("x", x);
			jsonObject.put("y", y);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
