/*
 * Builds a grid of tappable tiles for one notification type from a JSON list whose items each
 * carry a name, a code, an image address and an ARGB color. The constructor first reads a file
 * cached under the type plus "_url". If that file is empty, getDMBZ fetches the list from the
 * server, draws it and caches it. Otherwise jsonParseBZ draws from the cache and getDMBZ1 only
 * refreshes the cache, so new server data appears the next time the view is built. jsonParseBZ
 * lays out two tiles per row through createTextLayout and createView, and each tile's click opens
 * an activity chosen by its code.
 */
package com.ixronix.dhjgjt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MarketingActivity;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.SalaryActivity;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.book.NewBookActivity;
import com.ixronix.friendcircle.FriendCircleListActivity;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.newUI.MultiNotificationActivity;
import com.ixronix.newUI.NewNoticeClassView;
import com.ixronix.newUI.NotificationListActivity;
import com.ixronix.newUI.WebAppActivity;
import com.ixronix.wjdc.QAListActivity;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinopecView extends NewNoticeClassView {
	private Context context;
	private View v;
	LinearLayout ll_view;
	ParamMng params;
	ImageLoader imgloader;
	/**
	 * Screen width in pixels, the base for every tile size and padding computed in createView.
	 */
	int width;
	/**
	 * Parallel arrays filled by jsonParseBZ with one entry per server item; index i in each array
	 * describes the same tile.
	 */
	String[] namesbz;
	String[] typesbz;
	String[] urlsbz;
	String colorsbz[];
	public SinopecView(Context context, String type) {
		super(context, type);
		this.context = context;
		imgloader = ImageLoader.getInstance();
		params = new ParamMng(context);
		params.init();
		WindowManager wm = null;
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		wm = ((Activity) context).getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		v = LayoutInflater.from(context).inflate(
				R.layout.sinopec_view, null);
		ll_view = (LinearLayout) v.findViewById(R.id.ll_view);
		initView(v);
		// If reading the cache throws IOException, neither request is started, so the view stays
		// empty.
		try {
			// show the cached layout right away and refresh the cache in the background
			String content = StringUtil.readFile(type + "_url", context);
			if (StringUtil.isEmpty(content)) {
				getDMBZ(type);
			} else {
				jsonParseBZ(content);
				getDMBZ1(type);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each call makes a new horizontal, centered row; jsonParseBZ adds one row for each pair of
	 * tiles.
	 */
	public LinearLayout createTextLayout() {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		return linearLayout;
	}
	/**
	 * Returns an ImageView tile when url is non-empty, otherwise a one-line TextView showing the
	 * name. Width is width*weight/32, so on a 1080 px screen weight 12 gives 405 px and weight 24
	 * gives 810 px. Image tiles are 405 px tall (12/32) and text tiles 371 px (11/32, integer
	 * division). The color must be a string Color.parseColor accepts, or it throws
	 * IllegalArgumentException to the caller.
	 */
	@SuppressLint("ResourceType")
	public View createView(String color, final int weight, final String name,
							final String type, String url) {
		View view;
		if (!StringUtil.isEmpty(url)) {
			ImageView imageView = new ImageView(context);
			view = imageView;
			imageView.setTag(type);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(width * weight / 32,
					width * 12 / 32));
			// Copies the size into new LayoutParams so that 2 px right and bottom margins can be
			// set, leaving a gap between tiles.
			LinearLayout.LayoutParams lpparm = new LinearLayout.LayoutParams(
					imageView.getLayoutParams());
			lpparm.setMargins(0, 0, 2, 2);
			imageView.setLayoutParams(lpparm);
			imageView.setBackgroundColor(Color.parseColor(color));
			// Resolves the image address. One starting with http is used as is, and one starting
			// with / is appended to the IP, PORT, / and PLATFORM base. Any other gets a / inserted
			// first, so img/a.png and /img/a.png load the same address.
			if (url.startsWith("http")) {
				imgloader.loadImage("" + url, imageView);
			} else if (url.startsWith("/")) {
				imgloader.loadImage("http://" + GlobalVariable.IP
						+ GlobalVariable.PORT + "/" + GlobalVariable.PLATFORM
						+ url, imageView);
			} else {
				imgloader.loadImage("http://" + GlobalVariable.IP
						+ GlobalVariable.PORT + "/" + GlobalVariable.PLATFORM
						+ "/" + url, imageView);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Padding is one twentieth of the width on each side, 54 px on a 1080 px screen, so
			// the image sits inside the colored tile.
			int padding = width / 20;
			imageView.setPadding(padding, padding, padding, padding);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tzlx = type;
						// Branch order matters: the exact codes 0 to 3 and ACK0 come first, then
						// matches on the lower-cased code. mult, salary and library are also
						// trimmed; moreapp, web, wjdc and dwyd are not. Any unmatched code falls
						// back to the notification list.
						if (tzlx.equals("0") || tzlx.equals("1")
								|| tzlx.equals("2") || tzlx.equals("3")
								|| tzlx.equals("ACK0")) {
							Intent intent = new Intent(context,
									NotificationListActivity.class);
							intent.putExtra("type", tzlx);
							intent.putExtra("name", name);
							intent.putExtra("isrefresh", true);
							context.startActivity(intent);
						} else if (tzlx.toLowerCase().trim().startsWith("mult")) {
							Intent intent = new Intent(context,
									MultiNotificationActivity.class);
							intent.putExtra("tzlx", tzlx);
							intent.putExtra("title", name);
							context.startActivity(intent);
						} else if (tzlx.toLowerCase().trim().equals("salary")) {
							Intent intent = new Intent(context,
									SalaryActivity.class);
							context.startActivity(intent);
						} else if (tzlx.toLowerCase().trim().equals("library")) {
							Intent intent = new Intent(context,
									NewBookActivity.class);
							context.startActivity(intent);
						} else if (tzlx.toLowerCase().equals("moreapp")) {
							Intent intent = new Intent(context,
									MarketingActivity.class);
							context.startActivity(intent);
						} else if (tzlx.toLowerCase().startsWith("web")) {
							Intent intent = new Intent(context,
									WebAppActivity.class);
							intent.putExtra("tzlx", tzlx);
							context.startActivity(intent);
						} else if (tzlx.toLowerCase().startsWith("wjdc")) {
							Intent intent = new Intent(context,
									QAListActivity.class);
							intent.putExtra("title", name);
							intent.putExtra("tzlx", tzlx);
							context.startActivity(intent);
						} else if (tzlx.toLowerCase().startsWith("dwyd")) {
							Intent intent = new Intent(context,
									FriendCircleListActivity.class);
							context.startActivity(intent);

						} else {
							Intent intent = new Intent(context,
									NotificationListActivity.class);
							intent.putExtra("type", tzlx);
							intent.putExtra("name", name);
							intent.putExtra("isrefresh", true);
							// Only the image tile passes img=false; the text tile's fallback omits
							// this extra.
							intent.putExtra("img", false);
							context.startActivity(intent);
						}
					}



				});

		} else {
			TextView textView = new TextView(context);
			textView.setText(name);
			textView.setTextColor(context.getResources().getColor(R.color.white));
			textView.setTag(type);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0F);
			textView.setMaxLines(1);
			textView.setLayoutParams(new LinearLayout.LayoutParams(width * weight / 32,
					width * 11 / 32));
			textView.setBackgroundColor(Color.parseColor(color));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tzlx = type;
					// Same dispatch as the image tile's listener, so a change to the codes must be
					// made in both places.
					if (tzlx.equals("0") || tzlx.equals("1")
							|| tzlx.equals("2") || tzlx.equals("3")
							|| tzlx.equals("ACK0")) {
						Intent intent = new Intent(context,
								NotificationListActivity.class);
						intent.putExtra("type", tzlx);
						intent.putExtra("name", name);
						intent.putExtra("isrefresh", true);
						context.startActivity(intent);
					} else if (tzlx.toLowerCase().trim().startsWith("mult")) {
						Intent intent = new Intent(context,
								MultiNotificationActivity.class);
						intent.putExtra("tzlx", tzlx);
						intent.putExtra("title", name);
						context.startActivity(intent);
					} else if (tzlx.toLowerCase().trim().equals("salary")) {
						Intent intent = new Intent(context,
								SalaryActivity.class);
						context.startActivity(intent);
					} else if (tzlx.toLowerCase().trim().equals("library")) {
						Intent intent = new Intent(context,
								NewBookActivity.class);
						context.startActivity(intent);
					} else if (tzlx.toLowerCase().equals("moreapp")) {
						Intent intent = new Intent(context,
								MarketingActivity.class);
						context.startActivity(intent);
					} else if (tzlx.toLowerCase().startsWith("web")) {
						Intent intent = new Intent(context,
								WebAppActivity.class);
						intent.putExtra("tzlx", tzlx);
						context.startActivity(intent);
					} else if (tzlx.toLowerCase().startsWith("wjdc")) {
						Intent intent = new Intent(context,
								QAListActivity.class);
						intent.putExtra("title", name);
						intent.putExtra("tzlx", tzlx);
						context.startActivity(intent);
					} else if (tzlx.toLowerCase().startsWith("dwyd")) {
						Intent intent = new Intent(context,
								FriendCircleListActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								NotificationListActivity.class);
						intent.putExtra("type", tzlx);
						intent.putExtra("name", name);
						intent.putExtra("isrefresh", true);
						context.startActivity(intent);
					}
				}
			});
			view = textView;
		}

		return view;

	}

	/**
	 * Returns the inflated root; the tiles live in its ll_view child, which the constructor looked
	 * up.
	 */
	@Override
	public View getView() {
		return v;
	}

	@Override
	public void initView(View v) {

	}

	@Override
	public void getData() {}

	/**
	 * Posts the same request as getDMBZ but only overwrites the cached file with the reply,
	 * without rebuilding the tiles already drawn from the old cache. A null reply leaves the cache
	 * untouched and shows nothing.
	 */
	private void getDMBZ1(final String type) {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + "/servlet/"
				+ "BaseQuestServ"
				+ "?CLASS=com.ixronix.basequest.QuestTZLX&METHOD=GetTzlxBZ2";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		param.put("TZLX", type);
		param.put("SJHM", params.GetPhoneNumber());
		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (object != null) {
							try {
								StringUtil.writeFile(type+"_url", object.toString(),
										context);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}).doPost(url, param, context);
	}
	/**
	 * Used when no cache exists. It draws the tiles from the reply first, then saves the same text
	 * under the type plus _url for later constructions. isSuccess is not checked: any non-null
	 * reply is parsed, and a null one shows a short network toast.
	 */
	private void getDMBZ(final String type) {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + "/servlet/"
				+ "BaseQuestServ"
				+ "?CLASS=com.ixronix.basequest.QuestTZLX&METHOD=GetTzlxBZ2";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		param.put("TZLX", type);
		param.put("SJHM", params.GetPhoneNumber());
		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (object != null) {
							Log.v("multBZ objecg-->", object.toString());
							jsonParseBZ(object.toString());
							try {
								StringUtil.writeFile(type+"_url", object.toString(),
										context);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}else{
							Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
						}
					}
				}).doPost(url, param, context);
	}

	/**
	 * Expects an object whose SUCCESS is true and whose MSG is a string holding a JSON array. Each
	 * element needs mc, dm, url and color, where color is itself a JSON string with integer a, r,
	 * g and b. A false SUCCESS draws nothing. Any exception stops the parse and is only logged;
	 * rows added before the failure remain.
	 */
	private void jsonParseBZ(String result) {
		LinearLayout linearLayout;
		try {
			JSONObject jsonobject = new JSONObject(result);
			if (jsonobject.optBoolean("SUCCESS")) {
				JSONArray jarray = new JSONArray(jsonobject.optString("MSG"));
				if (jarray != null) {
					namesbz = new String[jarray.length()];
					typesbz = new String[jarray.length()];
					urlsbz = new String[jarray.length()];
					colorsbz = new String[jarray.length()];
					for (int i = 0; i < jarray.length(); i++) {
						// optJSONObject returns null for a non-object element, which then throws
						// NullPointerException and ends the parse.
						org.json.JSONObject jb = jarray.optJSONObject(i);
						namesbz[i] = jb.optString("mc");
						typesbz[i] = jb.optString("dm");
						urlsbz[i] = jb.optString("url");
						org.json.JSONObject colorjsonObject = new JSONObject(
								jb.getString("color"));
						colorsbz[i] = StringUtil.getHexColor(colorjsonObject.getInt("a"),
								colorjsonObject.getInt("r"), colorjsonObject.getInt("g"),
								colorjsonObject.getInt("b"));
					}
				}
				// Tiles are appended to ll_view, which is not cleared here, so each call adds to
				// whatever rows already exist.
				if (namesbz != null && typesbz != null && urlsbz != null) {
					// two items per row; with an odd count the last one spans the full row
					linearLayout = null;
					for (int i = 0; i < namesbz.length; i++) {
						if (i % 2 == 0) {
							linearLayout = createTextLayout();
							ll_view.addView(linearLayout);
						}
						View textView;
						// Example with five items: the rows hold items 0 and 1, then 2 and 3, then
						// item 4 alone at weight 24, the width of two tiles.
						if (namesbz.length % 2 == 0) {
							textView = createView(colorsbz[i], 12,
									namesbz[i], typesbz[i],
									urlsbz[i]);
						} else {
							if (i == namesbz.length-1) {
								textView = createView(colorsbz[i],
										24, namesbz[i], typesbz[i],
										urlsbz[i]);
							} else {
								textView = createView(colorsbz[i],
										12, namesbz[i], typesbz[i],
										urlsbz[i]);
							}

						}
						// linearLayout is set by this point because index 0 is even and creates
						// the first row.
						linearLayout.addView(textView);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
