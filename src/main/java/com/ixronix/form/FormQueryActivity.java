/*
 * Builds a query form screen at runtime from a JSON definition keyed by the form code passed in
 * the launching intent. onCreate reads a locally cached definition, and if there is none it posts
 * to the server for one. jsonParse fills the form bean, caches the raw text, and seeds paramhash
 * and titlehash from the input list. The definition then decides the screen: an access check runs
 * first when cando is set, after which either an embedded web page loads or one tappable TextView
 * per visible input and per button is added to ll_view. Values picked through dialogs go into
 * paramhash, which fills ^{name} placeholders in dependent requests and is handed to
 * FormDataShowActivity.
 */
package com.ixronix.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormQueryActivity extends Activity {

	/**
	 * Form code from the intent; it is sent as TZLX and also names the local cache file that
	 * jsonParse writes and onCreate reads.
	 */
	private String type;
	private String title;
	private String cbmtlx;
	private String cbxm;

	private Context context;
	private ParamMng params;

	/**
	 * Input name to current value. It is seeded by inputJsonParse, updated by the input dialogs,
	 * read by getUrl and makepostHashmap for ^{name} substitution, and passed whole to the next
	 * screens.
	 */
	private HashMap<String, String> paramhash = new HashMap<String, String>();
	/**
	 * Input name to its title, used only to name the missing field in the prompt shown when a
	 * ^{name} placeholder has no value.
	 */
	private HashMap<String, String> titlehash = new HashMap<String, String>();



	private ImageView iv_back;
	private ImageView iv_add;
	private TextView tv_title;
	/**
	 * Holds the generated input and button TextViews in creation order; refresh walks these
	 * children and casts each one to TextView.
	 */
	private LinearLayout ll_view;
	private LinearLayout ll_web;
	private BaseInfo baseinfo;
	/**
	 * Parsed form definition; its fields stay empty until jsonParse succeeds, so rendering code
	 * runs only after parsing.
	 */
	private FormBean fb = new FormBean();
	private WebAppView webview;
	/**
	 * Menu entries from the definition's "menu" array, offered by the iv_add dialog in the same
	 * order.
	 */
	private ArrayList<MenuBean> mlist = new ArrayList<MenuBean>();

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_submit:
				submit();
				break;
			// Lists the menu titles; the tapped index selects the matching MenuBean, and its code
			// prefix, compared in lower case, picks the target screen. Codes with no known prefix
			// do nothing.
			case R.id.iv_add: {
				String[] items = new String[mlist.size()];
				for (int i = 0; i < mlist.size(); i++) {
					items[i] = mlist.get(i).getTitle();
				}
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								MenuBean mb = mlist.get(which);
								if (mb.getCode().toLowerCase().startsWith("uplink")) {
									Intent i = new Intent(context, FormActivity.class);
									i.putExtra("type", mb.getCode());
									startActivity(i);
								} else if (mb.getCode().toLowerCase().startsWith("list")) {
									Intent i = new Intent(context, FormDataShowActivity.class);
									// The list screen receives the current paramhash, so it sees
									// whatever the user has filled in up to this tap.
									i.putExtra("param", paramhash);
									i.putExtra("type", "" + mb.getCode());
									startActivity(i);
								} else if (mb.getCode().toLowerCase().startsWith("search")) {
									Intent intent = new Intent(context, FormQueryActivity.class);
									intent.putExtra("type", "" + mb.getCode());
									intent.putExtra("name", mb.getTitle());
									startActivity(intent);
								}
							}
						}).create();
				dialog.show();
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_query_activity);
		context = this;
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("name");
		params = new ParamMng(context);
		// ParamMng must be initialised before getFormData reads the group code and phone number
		// from it.
		params.init();
		baseinfo = new BaseInfo(context);

		// Views are bound before any definition is parsed, because both the cached and the network
		// paths render into them.
		initView();
		String fileText = "";
		try {
			fileText = StringUtil.readFile(type, context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no cached definition the form is fetched and rendered asynchronously; otherwise the
		// cached text is parsed and rendered immediately without a network call.
		if(StringUtil.isEmpty(fileText)) {
			getFormData();
		} else {
			// Parsing first fills paramhash from the inputs' default values, which getUrl needs to
			// resolve ^{name} placeholders in src and cando.
			jsonParse(fileText);
			if (paramhash != null || paramhash.size() != 0) {
				if(StringUtil.isEmpty(fb.getCando())) {
					// A localH5 value of "H5" swaps the native form for a web page built from src;
					// any other value builds native inputs and buttons.
					if (fb.getLocalH5().equals("H5")) {
						ll_web.setVisibility(View.VISIBLE);
						tv_title.setVisibility(View.GONE);
						webview = new WebAppView(context, getUrl(fb.getSrc()));
						ll_web.addView(webview.getView());
					} else {
						ll_web.setVisibility(View.GONE);
						addInputView(fb.getInputlist());
						addButtonView(fb.getButtonlist());
						if (!StringUtil.isEmpty(fb.getUplinkcode())) {
							iv_add.setVisibility(View.VISIBLE);
						}
						tv_title.setText("" + fb.getTitle());
					}
				} else {
					// When cando is set, nothing is shown until isAccess gets a positive answer
					// from that URL.
					isAccess(getUrl(fb.getCando()));
				}
			}
		}
	}

	private void initView() {
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_web = (LinearLayout) findViewById(R.id.ll_web);
		iv_back.setOnClickListener(clickListener);
		iv_add.setOnClickListener(clickListener);
	}

	/**
	 * GETs the resolved cando URL. A SUCCESS of true renders the form exactly as onCreate does; a
	 * false SUCCESS or a failed request closes the screen with a toast. A successful call with a
	 * null result, or an unparseable body, leaves the screen empty.
	 */
	private void isAccess(String url) {
		MyNetProcess mnp = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (isSuccess) {
							if (object != null) {
								try {
									JSONObject content = new JSONObject(object.toString());
									if (content.optBoolean("SUCCESS")) {
										if (fb.getLocalH5().equals("H5")) {
											ll_web.setVisibility(View.VISIBLE);
											tv_title.setVisibility(View.GONE);
											webview = new WebAppView(context, getUrl(fb.getSrc()));
											ll_web.addView(webview.getView());
										} else {
											ll_web.setVisibility(View.GONE);
											addInputView(fb.getInputlist());
											addButtonView(fb.getButtonlist());
											if (!StringUtil.isEmpty(fb.getUplinkcode())) {
												iv_add.setVisibility(View.VISIBLE);
											}
											tv_title.setText("" + fb.getTitle());
										}
									} else {
										Activity mActivity = (Activity) context;
										mActivity.finish();
										Toast.makeText(context, "您没有操作权限", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						} else {
							Activity mActivity = (Activity) context;
							mActivity.finish();
							Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
						}
					}
				});
		mnp.doGet(url, context);
	}

	/**
	 * 根据TZLX类型获得表单数据
	 */
	private void getFormData() {
		// Fetches the definition for the form code; the reply goes through jsonParse, which also
		// caches it, so later launches take the cached path in onCreate.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM
				+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZLX&METHOD=GetTzlxBZ2";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		param.put("TZLX", type);
		param.put("SJHM", params.GetPhoneNumber());
		MyNetProcess netProcess = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						// A failed request or a null result leaves the screen blank with no
						// message.
						if (isSuccess && object != null) {
							jsonParse(object.toString());
							// This path checks cando before localH5, the same order the cached
							// path in onCreate uses.
							if (!StringUtil.isEmpty(fb.getCando())) {
								isAccess(getUrl(fb.getCando()));
							} else if (fb.getLocalH5().equals("H5")) {
								ll_web.setVisibility(View.VISIBLE);
								tv_title.setVisibility(View.GONE);
								webview = new WebAppView(context, getUrl(fb.getSrc()));
								ll_web.addView(webview.getView());
							} else {
								ll_web.setVisibility(View.GONE);
								addInputView(fb.getInputlist());
								addButtonView(fb.getButtonlist());
								if (!StringUtil.isEmpty(fb.getUplinkcode())) {
									iv_add.setVisibility(View.VISIBLE);
								}
								tv_title.setText("" + fb.getTitle());
							}
						}
					}
				});
		netProcess.doPost(url, param, context);
	}

	/**
	 * add button
	 */
	private void addButtonView(ArrayList<FormButtonBean> buttonlist) {
		// A null list adds nothing. Each button becomes a TextView appended after the inputs in
		// ll_view with no tag, so refresh passes over it.
		if (buttonlist != null) {
			for (int i = 0; i < buttonlist.size(); i++) {
				final FormButtonBean ffb = buttonlist.get(i);
				TextView tv = new TextView(context);
				tv.setBackgroundResource(R.drawable.circle_shape_blue_select);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(StringUtil.dip2px(context, 30), StringUtil.dip2px(context, 10),
						StringUtil.dip2px(context, 30), StringUtil.dip2px(context, 10));
				tv.setMinHeight(StringUtil.dip2px(context, 40));
				tv.setLayoutParams(lp);
				tv.setText(ffb.getTitle());
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(context.getResources().getColor(R.color.blue_color));
				ll_view.addView(tv);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, FormDataShowActivity.class);
						// The map is read at click time, so the list screen gets the values
						// entered before the button was pressed.
						i.putExtra("param", paramhash);
						i.putExtra("type", "" + ffb.getListcode());
						startActivity(i);
					}
				});
			}
		}
	}

	/**
	 * add form input
	 */
	private void addInputView(ArrayList<InputBean> inputlist) {
		// Only entries whose visible flag is exactly "1" get a view. Hidden entries still keep the
		// values inputJsonParse put in paramhash, so they are still substituted into URLs and
		// passed on.
		if (inputlist != null) {
			for (int i = 0; i < inputlist.size(); i++) {
				final InputBean ib = inputlist.get(i);
				Log.v("addview--->", ib.getVisible() + "__");
				if (ib.getVisible().equals("1")) {
					final TextView tv = new TextView(context);
					tv.setBackgroundResource(R.drawable.circle_shape_blue_select);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(StringUtil.dip2px(context, 30), StringUtil.dip2px(context, 10),
							StringUtil.dip2px(context, 30), StringUtil.dip2px(context, 10));
					tv.setMinHeight(StringUtil.dip2px(context, 40));
					tv.setLayoutParams(lp);
					tv.setText("点击选择" + ib.getTitle());
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(context.getResources().getColor(R.color.blue_color));
					ll_view.addView(tv);
					if (ib.getReadonly().equals("1")) {
						tv.setEnabled(false);
					}
					// The InputBean is stored as the tag so refresh can find which views depend on
					// a changed field.
					tv.setTag(ib);

					// The default value comes from BaseInfo using the definition's value key; a
					// non-empty result replaces the prompt text and is stored as this input's
					// parameter.
					String value = baseinfo.getInfoHash(ib.getValue());
					Log.v("value--->", "___" + value + "___" + ib.getValue() + "__");
					if (!(value == null || value.equals(""))) {
						tv.setText(value);
						paramhash.put(ib.getName(), value);
					}

					// A member picker takes its value from the cached file named by the uplink
					// code: "phones" becomes the parameter and "names" the visible text. A missing
					// file or bad JSON leaves the defaults.
					if (ib.getType().equals("choicemember")) {
						String member = null;
						try {
							member = StringUtil.readFile(fb.getUplinkcode(), context);
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (!StringUtil.isEmpty(member)) {
							JSONObject json;
							try {
								json = new JSONObject(member);
								paramhash.put(ib.getName(), json.getString("phones"));
								tv.setText(json.optString("names"));
							} catch (JSONException e) {
								e.printStackTrace();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each input type opens its own dialog; a type other than text,
							// combol, date or time does nothing on tap.
							if (ib.getType().equals("text")) {
								final InputDialog idialog = new InputDialog(context);
								idialog.setTitle("请输入" + ib.getTitle());
								idialog.setOnInputPositiveListener(new InputDialog.OnInputPositiveListener() {
											@Override
											public void click() {
												// Empty input shows a toast and closes the dialog
												// without changing the value. Input equal to the
												// current text just closes, which skips clearing
												// dependent fields.
												if (StringUtil.isEmpty(idialog.getInput())) {
													Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
													idialog.dismiss();
												} else if (tv.getText().toString().equals(idialog.getInput())) {
													idialog.dismiss();
												} else {
													tv.setText(idialog.getInput());
													paramhash.put(ib.getName(), idialog.getInput());
													// The new value is stored before refresh runs, so
													// fields that depend on it are cleared against the
													// updated map.
													refresh(ib.getName());
													idialog.dismiss();
												}
											}
										})
										.setOnInputNegativeListener(new InputDialog.OnInputNegativeListener() {
											@Override
											public void click() {
												idialog.dismiss();
											}
										}).show();
							} else if (ib.getType().equals("combol")) {
								// The src query string becomes POST parameters. makepostHashmap
								// returns null when a required ^{name} field is empty, and
								// getCombleData then sends nothing.
								getCombleData(tv, getToPost(ib.getSrc()), makepostHashmap(ib.getSrc()), ib);
							} else if (ib.getType().equals("date")) {
								DatePickerDialog.OnDateSetListener datesetting = new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
										// The picker's month is zero-based, so it is raised by one
										// before formatting. With format "yyyy-MM-dd", month index
										// 2 and day 5 become "-03-" and "-05" after padding.
										monthOfYear++;
										String dateText;
										String format = ib.getFormat();
										String ss = format.replaceAll("yyyy", "" + year);
										if (monthOfYear > 9) {
											ss = ss.replaceAll("MM", "" + monthOfYear);
										} else {
											ss = ss.replaceAll("MM", "0" + monthOfYear);
										}
										if (dayOfMonth > 9) {
											ss = ss.replaceAll("dd", "" + dayOfMonth);
										} else {
											ss = ss.replaceAll("dd", "0" + dayOfMonth);
										}
										// An empty format falls back to this unpadded
										// year-month-day text, so month 3 and day 5 appear as
										// "-3-5".
										dateText = year + "-" + monthOfYear	+ "-" + dayOfMonth;
										if (StringUtil.isEmpty(format)) {
											ss = dateText;
										}
										paramhash.put(ib.getName(), ss);
										tv.setText(ss);
									}
								};
								DatePickerDialog datePickerDialog = new DatePickerDialog(
										context,
										datesetting, StringUtil.getYear(),
										StringUtil.getMonth() - 1,
										StringUtil.getDay());
								String format = ib.getFormat();
								// Inside the date picker's inner layout, children 2, 1 and 0 are
								// hidden when the format lacks "dd", "MM" or "yyyy", in that
								// order.
								if (!StringUtil.isEmpty(format)) {
									if (!format.contains("dd")) {
										((ViewGroup) ((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
									}
									if (!format.contains("MM")) {
										((ViewGroup) ((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
									}
									if (!format.contains("yyyy")) {
										((ViewGroup) ((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
									}
								}
								datePickerDialog.show();
							} else if (ib.getType().equals("time")) {
								TimePickerDialog.OnTimeSetListener setting = new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view,
													  int hour, int minute) {
										// Hour and minute are not padded, so 9 and 5 are stored as
										// "9:5:00". The picker always opens at 00:00 in 24-hour
										// mode.
										paramhash.put(ib.getName(), hour + ":"	+ minute + ":00");
										tv.setText(hour + ":" + minute + ":00");
									}
								};
								TimePickerDialog timePickerDialog = new TimePickerDialog(context, setting, 0, 0, true);
								timePickerDialog.show();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * 得到通用url
	 */
	private String getUrl(String rawUrl) {
		// Resolves placeholders in a definition URL. A ^{name} placeholder takes paramhash's value
		// for name with the marks stripped; if that value is empty, a toast asks for the field's
		// title and "" is returned. A ${name} placeholder is looked up in BaseInfo's map using the
		// whole token as the key. Only lowercase letters and underscores are matched inside the
		// braces.
		String url = rawUrl;
		String regEx = "\\^\\{[a-z_]{1,}\\}";
		String regEx1 = "[\\^\\{\\}]";
		String regEx2 = "\\$\\{[a-z_]{1,}\\}";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(rawUrl);
		while (matcher.find()) {
			String key = matcher.group();
			String value = paramhash.get(key.replaceAll(regEx1, ""));
			if (StringUtil.isEmpty(value)) {
				Toast.makeText(context, "请先完成"+titlehash.get(key.replaceAll(regEx1, "")), Toast.LENGTH_SHORT).show();
				return "";
			} else {
				url = url.replace(key, value);
			}
		}
		// The ${} pass matches against rawUrl but replaces in the already substituted url, so
		// values put in by the first pass are not rescanned.
		pattern = Pattern.compile(regEx2);
		matcher = pattern.matcher(rawUrl);
		while (matcher.find()) {
			String key = matcher.group();
			String value = baseinfo.getInfoHash().get(key);
			url = url.replace(key, value);
		}
		// A relative path gets the configured host, port and context prefix. For example,
		// "/servlet/X?d=^{dept}" with dept "12" becomes that prefix plus "/servlet/X?d=12".
		url = url.startsWith("http://") || url.startsWith("https://") ? url : ("http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + url);
		return url;
	}

	/**
	 * Replaces each ${name} token in the text with BaseInfo's value for that whole token and
	 * returns the result.
	 */
	private String getInfo(String text) {
		String url = "" + text;
		String regEx = "\\$\\{[a-z_]{1,}\\}";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(url);
		while (matcher.find()) {
			String key = matcher.group();
			String value = baseinfo.getInfoHash().get(key);
			url = url.replace(key, value);
		}
		return url;
	}

	/**
	 * POSTs to url with param and shows the reply as a pick list. MSG must be a JSON array of
	 * [key, label] pairs, and a "全部" entry with an empty key is put first. For example,
	 * [["01","A"],["02","B"]] gives items 全部, A, B and keys "", "01", "02". A null param closes
	 * the progress dialog without a request.
	 */
	private void getCombleData(final TextView tv, String url,
							   HashMap<String, String> param, final InputBean ib) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("获取数据...");
		pd.show();
		MyNetProcess mnp = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (isSuccess) {
							if (object != null) {
								try {
									Log.v("getcomble data--->", "" + object);
									JSONObject json = new JSONObject(object.toString());
									if (json.optBoolean("SUCCESS")) {
										JSONArray jarray = new JSONArray(json.optString("MSG"));
										final String[] items = new String[jarray.length() + 1];
										final String[] keys = new String[jarray.length() + 1];
										items[0] = "全部";
										keys[0] = "";
										for (int i = 1; i <= jarray.length(); i++) {
											items[i] = jarray.optJSONArray(i - 1).optString(1);
											keys[i] = jarray.optJSONArray(i - 1).optString(0);
										}
										AlertDialog dialog = new AlertDialog.Builder(context)
												.setItems(items, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Log.v("getcombol--->", "__" + paramhash.get(ib.getName()) + "__" + ib.getName() + "___" + keys[which] + "___");
														// The same key, or a field that was empty before, is
														// stored without clearing dependents. A different
														// earlier key triggers refresh, because fields
														// filtered by the old value are now stale.
														if (StringUtil.isEmpty(paramhash.get(ib.getName())) || paramhash.get(ib.getName()).equals(keys[which])) {
															paramhash.put(ib.getName(), keys[which]);
															tv.setText(items[which]);
														} else {
															paramhash.put(ib.getName(), keys[which]);
															tv.setText(items[which]);
															refresh(ib.getName());
														}
													}
												}).create();
										dialog.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							Toast.makeText(context, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
						}
						// The progress dialog is closed on every reply path, including a false
						// SUCCESS, which shows no list.
						pd.dismiss();
					}
				});
		if (param != null) {
			mnp.doPost(url, param, context);
		} else {
			pd.dismiss();
		}
	}

	/**
	 * Same pick list as the POST variant, but the list is fetched by GET from src and has no "全部"
	 * entry, so item indices match the MSG array directly.
	 */
	private void getCombleData(final TextView tv, String src, final InputBean ib) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("获取数据...");
		pd.show();
		MyNetProcess mnp = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (isSuccess) {
							if (object != null) {
								try {
									Log.v("getcomble data--->", "" + object);
									JSONObject json = new JSONObject(object.toString());
									if (json.optBoolean("SUCCESS")) {
										JSONArray jarray = new JSONArray(json.optString("MSG"));
										final String[] items = new String[jarray.length()];
										final String[] keys = new String[jarray.length()];
										for (int i = 0; i < jarray.length(); i++) {
											items[i] = jarray.optJSONArray(i).optString(1);
											keys[i] = jarray.optJSONArray(i).optString(0);
										}
										AlertDialog dialog = new AlertDialog.Builder(context)
												.setItems(items, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Log.v("getcombol--->", "__" + paramhash.get(ib.getName()) + "__" + ib.getName() + "___" + keys[which] + "___");
														if (StringUtil.isEmpty(paramhash.get(ib.getName())) || paramhash.get(ib.getName()).equals(keys[which])) {
															paramhash.put(ib.getName(),	keys[which]);
															tv.setText(items[which]);
														} else {
															paramhash.put(ib.getName(),	keys[which]);
															tv.setText(items[which]);
															refresh(ib.getName());
														}
													}
												}).create();
										dialog.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							Toast.makeText(context, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
						}
						pd.dismiss();
					}
				});
		// An empty src closes the progress dialog at once instead of sending a request.
		if (!StringUtil.isEmpty(src)) {
			mnp.doGet(src, context);
		} else {
			pd.dismiss();
		}
	}

	/**
	 * Cascading reset. Every input whose src contains ^{key} has its value cleared to "" and its
	 * prompt text restored, and then its own dependents are reset recursively. Changing province,
	 * for example, clears city, and then anything that refers to ^{city}.
	 */
	private void refresh(String key) {
		for (int i = 0; i < ll_view.getChildCount(); i++) {
			TextView tv = (TextView) ll_view.getChildAt(i);
			InputBean ib = (InputBean) tv.getTag();
			// Buttons share ll_view but carry no tag, so they are skipped here.
			if (ib != null) {
				if (ib.getSrc().contains("^{" + key + "}")) {
					paramhash.put(ib.getName(), "");
					tv.setText("点击选择" + ib.getTitle());
					refresh(ib.getName());
				}
			}
		}
	}

	/**
	 * Accepts only replies whose SUCCESS is true, with MSG holding the definition as a JSON
	 * string. The raw reply is written to the cache file for type before the fields are copied, so
	 * the network path and the cached path parse the same text.
	 */
	private void jsonParse(String jsonText) {
		try {
			JSONObject json = new JSONObject(jsonText);
			if (json.optBoolean("SUCCESS")) {
				JSONObject j = new JSONObject(json.optString("MSG"));
				StringUtil.writeFile(type, jsonText, context);
				fb.setTitle(j.optString("title"));
				fb.setComment(j.optString("comment"));
				fb.setPosition(j.optString("posistion"));
				fb.setAction(j.optString("action"));
				fb.setTzlx(j.optString("tzlx"));
				fb.setUplinkcode(j.optString("uplinkcode"));
				fb.setCando(j.optString("cando"));
				fb.setLocalH5(j.optString("localH5"));
				fb.setSrc(j.optString("src"));
				Log.v("jsonParse--->", "" + j.optString("title") + "  " + j.optString("title"));
				// A missing "form" or "button" array makes toString throw inside the try. The
				// catch then stops parsing, so the later fields, and mlist, keep their earlier
				// values.
				fb.setInputlist(inputJsonParse(j.optJSONArray("form").toString()));
				fb.setButtonlist(buttonJsonParse(j.optJSONArray("button").toString()));
				mlist = menuJsonParse(j.optString("menu"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing or malformed menu string yields an empty list, which gives the iv_add dialog no
	 * items.
	 */
	private ArrayList<MenuBean> menuJsonParse(String jsonText) {
		ArrayList<MenuBean> menulist = new ArrayList<MenuBean>();
		try {
			JSONArray jarray = new JSONArray(jsonText);
			MenuBean mb;
			for (int i = 0; i < jarray.length(); i++) {
				mb = new MenuBean();
				JSONObject j = jarray.optJSONObject(i);
				mb.setTitle(j.optString("title"));
				mb.setCode(j.optString("code"));
				menulist.add(mb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return menulist;
	}

	private ArrayList<FormButtonBean> buttonJsonParse(String jsonText) {
		ArrayList<FormButtonBean> buttonlist = new ArrayList<FormButtonBean>();
		try {
			JSONArray jarray = new JSONArray(jsonText);
			for (int i = 0; i < jarray.length(); i++) {
				FormButtonBean ffb = new FormButtonBean();
				JSONObject j = jarray.optJSONObject(i);
				ffb.setTitle(j.optString("title"));
				ffb.setListcode(j.optString("listcode"));
				buttonlist.add(ffb);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buttonlist;
	}

	/**
	 * Along with building the list, this seeds paramhash for each input: "" when value is empty,
	 * otherwise BaseInfo's entry for that key. It also records the title in titlehash. A duplicate
	 * name overwrites the earlier entry in both maps.
	 */
	private ArrayList<InputBean> inputJsonParse(String jsonText) {
		ArrayList<InputBean> inputlist = new ArrayList<InputBean>();
		try {
			JSONArray jarray = new JSONArray(jsonText);
			for (int i = 0; i < jarray.length(); i++) {
				InputBean ib = new InputBean();
				JSONObject j = jarray.optJSONObject(i);
				ib.setName(j.optString("name"));
				ib.setReadonly(j.optString("readonly"));
				ib.setSrc(j.optString("src"));
				ib.setTitle(j.optString("title"));
				ib.setType(j.optString("type"));
				ib.setValue(j.optString("value"));
				ib.setVisible(j.optString("visible"));
				ib.setFormat(j.optString("format"));
				Log.v("inputjson--->", "__" + ib.getVisible() + "___" + ib.getName() + "  " + j.optString("visible"));
				inputlist.add(ib);
				if (ib.getValue().equals("")) {
					paramhash.put(ib.getName(), "");
				} else {
					paramhash.put(ib.getName(), baseinfo.getInfoHash(ib.getValue()));
				}
				titlehash.put(ib.getName(), ib.getTitle());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return inputlist;
	}

	/**
	 * Opens the list screen for the definition's uplink code with the current parameters;
	 * submitUrl is built but not passed on.
	 */
	private void submit() {
		String submitUrl = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/" + "servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestCBGL&METHOD=GetCbxmListMySelf";
		Intent i = new Intent(context, FormDataShowActivity.class);
		i.putExtra("param", paramhash);
		i.putExtra("type", "" + fb.getUplinkcode());
		startActivity(i);
	}

	/**
	 * get data from src and let the user pick one, stored under key
	 */
	private void getCombleData(final TextView tv, String src, final String key) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("获取数据...");
		pd.show();
		MyNetProcess mnp = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (isSuccess) {
							if (object != null) {
								try {
									JSONObject json = new JSONObject(object.toString());
									if (json.optBoolean("SUCCESS")) {
										JSONArray jarray = new JSONArray(json.optString("MSG"));
										final String[] items = new String[jarray.length() + 1];
										final String[] keys = new String[jarray.length() + 1];
										items[0] = "全部";
										keys[0] = "";
										for (int i = 1; i <= jarray.length(); i++) {
											items[i] = jarray.optJSONArray(i - 1).optString(1);
											keys[i] = jarray.optJSONArray(i - 1).optString(0);
										}
										AlertDialog dialog = new AlertDialog.Builder(context)
												.setItems(items, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														paramhash.put(key, keys[which]);
														tv.setText(items[which]);
													}
												}).create();
										dialog.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else {
							Toast.makeText(context, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
						}
						pd.dismiss();
					}
				});
		if (!StringUtil.isEmpty(src)) {
			mnp.doGet(src, context);
		} else {
			pd.dismiss();
		}
	}

	/**
	 * Returns the part of a src URL before "?", prefixed with the configured host when it is
	 * relative. A src without "?" yields "".
	 */
	private String getToPost(String url) {
		String temp = "";
		if (url.contains("?")) {
			temp = url.split("\\?")[0];
			temp = (temp.startsWith("http://") || temp.startsWith("https://") ? temp
					: "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
					+ GlobalVariable.COM + temp);
		}
		Log.v("getToPost-->", url + "__");
		Log.v("getToPost--->", "" + temp);
		return temp;
	}

	/**
	 * Turns the query string after the first "?" into a parameter map. Each name=value pair first
	 * stores the raw value, then replaces ^{name} tokens from paramhash and ${name} tokens from
	 * BaseInfo. A src without "?" gives an empty map.
	 */
	private HashMap<String, String> makepostHashmap(String url) {
		HashMap<String, String> param = new HashMap<String, String>();
		String regEx = "\\^\\{[a-z_]{1,}\\}";
		String regEx1 = "[\\^\\{\\}]";
		String regEx2 = "\\$\\{[a-z_]{1,}\\}";
		Pattern p = Pattern.compile(regEx);
		Pattern p1 = Pattern.compile(regEx2);
		if (url.contains("?") && url.length() > 1) {
			String[] ss = url.split("\\?", -1)[1].split("&");
			for (int i = 0; i < ss.length; i++) {
				String temp = ss[i];
				if (temp.contains("=") && temp.length() > 1) {
					String key = temp.split("=")[0];
					// With the -1 limit the value is kept even when it is empty, so "a=" sends a
					// as "". Only the text between the first and second "=" is used.
					String tempvalue = temp.split("=", -1)[1];
					// Each placeholder match is substituted into the parameter value. So
					// "d=x^{dept}" sends x followed by dept's value, and every placeholder is filled.
					param.put(key, tempvalue + "");
					Matcher matcher = p.matcher(tempvalue);
					while (matcher.find()) {
						String tempv = matcher.group();
						tempv = tempv.replaceAll(regEx1, "");
						String value = paramhash.get(tempv);
						// An empty ^{} value stops the whole build: a toast names the missing
						// field and null is returned, so no request is sent.
						if (StringUtil.isEmpty(value)) {
							Toast.makeText(context, "请先完成" + titlehash.get(matcher.group().replaceAll(regEx1, "")), Toast.LENGTH_SHORT).show();
							return null;
						} else {
							Log.v("p.matcher--->", tempv + "   " + value);
							param.put(key, param.get(key).replace(matcher.group(), value + ""));
						}
					}
					matcher = p1.matcher(tempvalue);
					while (matcher.find()) {
						String tempv = matcher.group();
						// A ${} token with no BaseInfo value is replaced with the text "null",
						// because value + "" turns null into that string.
						String value = baseinfo.getInfoHash(tempv);
						Log.v("p1.matcher--->", tempv + "   " + value);
						param.put(key, param.get(key).replace(tempv, value + ""));
					}
				}
			}
		}
		return param;
	}

}
