/*
 * Shows a list of e-books that merges records from the local database with a catalogue fetched
 * from the server. It also lets the user filter the list by category, download books, open them in
 * FBReader, or delete them. The constructor loads local rows into the shared lists and maps, then
 * starts two asynchronous requests: one for the catalogue and one for the category tree. templist
 * holds every loaded book and blist holds the rows currently shown, so filtering rebuilds blist
 * from templist. A background download saves the file under external storage, marks the database
 * row as downloaded, and reports the result through the handler.
 */
package com.ixronix.newUI;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyHttpUrlConnectionUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.geometerplus.android.fbreader.FBReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NKBookView {
	/**
	 * Messages go to the looper of the thread that constructs this view, so DownloadTask's
	 * background code can raise toasts through it: what 0 is the success toast and what 1 is the
	 * failure toast.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				break;

			}
		};

	};

	private ParamMng params;
	/**
	 * Base address that cover image paths are prefixed with when they are relative.
	 */
	private String host = "http://" + GlobalVariable.IP + GlobalVariable.PORT;
	/**
	 * blist backs the visible list and templist keeps every loaded book, so any add or remove must
	 * touch both lists.
	 */
	private ArrayList<NKBookBean> blist = new ArrayList<NKBookBean>();
	private ArrayList<NKBookBean> templist = new ArrayList<NKBookBean>();
	private Context context;
	/**
	 * bhash maps every database row by id, and dhash only the downloaded ones; jsonParse uses them
	 * to skip books already shown and to avoid inserting duplicates.
	 */
	private HashMap<String, NKBookBean> bhash = new HashMap<String, NKBookBean>();
	private HashMap<String, NKBookBean> dhash = new HashMap<String, NKBookBean>();
	private View view;
	private ListView list, list_index;
	private MyDB dba;
	private Myadapter adapter;
	private RelativeLayout rl_index;
	/**
	 * True while the category panel is visible; toggle flips it.
	 */
	private boolean isShow = false;
	private ArrayList<BookSortBean> slist = new ArrayList<BookSortBean>();// 图书分类
	private MySortAdapter sadapter;

	/**
	 * getLocalBook runs synchronously before the two requests start, so bhash and dhash are filled
	 * by the time the catalogue response is merged in.
	 */
	public NKBookView(Context cxt) {
		this.context = cxt;
		dba = new MyDB(context);
		params = new ParamMng(context);
		params.init();
		view = LayoutInflater.from(context).inflate(R.layout.nkbook_view, null);
		initView(view);
		getLocalBook();
		initData();
		getBookSort();
	}

	private void initView(View v) {
		rl_index = (RelativeLayout) v.findViewById(R.id.rl_index);
		list_index = (ListView) v.findViewById(R.id.list_index);
		list = (ListView) v.findViewById(R.id.listview);
		adapter = new Myadapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(onitem);
		list.setOnItemLongClickListener(onitemlong);
		sadapter = new MySortAdapter();
		list_index.setAdapter(sadapter);
		rl_index.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		list_index.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a category filters the book list by that category's code.
				sort(slist.get(position).getDmbh());
			}
		});

	}

	/**
	 * Rebuilds blist from templist, keeping books whose dmbhid starts with the chosen code, so
	 * code "01" keeps both "01" and "0102". It then closes the panel, which must be open for a
	 * category to be tapped.
	 */
	private void sort(String dm) {

		blist.clear();
		Log.v("dm sort", templist.size() + "  " + dm);
		for (int i = 0; i < templist.size(); i++) {
			Log.v("dm sort", templist.get(i).getDmbhid() + "  " + dm);
			if (templist.get(i).getDmbhid().startsWith(dm)) {
				blist.add(templist.get(i));
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		toggle();
	}

	public View getView() {
		return view;
	}

	/**
	 * When the panel is open, it slides out and is hidden, and isShow is cleared only when the
	 * animation ends. When it is closed, it is shown and flagged at once, then slides in.
	 */
	public void toggle() {
		if (isShow) {
			Animation ani = AnimationUtils.loadAnimation(context,
					R.anim.to_right_close);
			list_index.startAnimation(ani);
			ani.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rl_index.setVisibility(View.GONE);
					isShow = false;
				}
			});
		} else {
			rl_index.setVisibility(View.VISIBLE);
			isShow = true;
			Animation ani = AnimationUtils.loadAnimation(context,
					R.anim.to_left_open);
			list_index.startAnimation(ani);
		}

	}

	/**
	 * Fetches the category list with a GET request; on success the entries are parsed into slist
	 * and the panel list is refreshed, and on failure a network error toast is shown.
	 */
	private void getBookSort() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM
				+ "/servlet/BaseQuestServ?action=GET_SXDM&DMZL=DZSFL&JTBM="
				+ params.GetJTBM();
		MyNetProcess mnp = new MyNetProcess();
		mnp.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if (isSuccess) {
					if (object != null) {
						booksortParse(object.toString());
						if (sadapter != null) {
							sadapter.notifyDataSetChanged();
						}
					}
				} else {
					Toast.makeText(context, "网络不通", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mnp.doGet(url, context);
	}

	// 图书分类数据解析
	private void booksortParse(String str) {
		try {
			JSONObject json = new JSONObject(str);
			// Entries are only appended when the response reports SUCCESS; nothing is cleared
			// first, so slist grows with each parsed response.
			if (json.optBoolean("SUCCESS")) {
				JSONArray jarray = json.optJSONArray("MSG");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject j = jarray.optJSONObject(i);
					BookSortBean bsb = new BookSortBean();
					bsb.setDmbh(j.optString("dmbh"));
					bsb.setDmnr(j.optString("dmnr"));
					// Depth comes from code length, two characters per level, using integer
					// division: "0102" gives level 2, which MySortAdapter turns into a 20 dp
					// indent.
					bsb.setLevel(bsb.getDmbh().length() / 2);
					slist.add(bsb);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every stored book, but only rows with IsDownload "1" are shown at start; rows not yet
	 * downloaded wait for the server catalogue to list them again.
	 */
	private void getLocalBook() {
		blist.clear();
		templist.clear();
		try {
			dba.open();
			Cursor c = dba.getBook();

			while (c.moveToNext()) {
				NKBookBean nbook = new NKBookBean();
				nbook.setAid(c.getString(c.getColumnIndex("id")));
				nbook.setBookname(c.getString(c.getColumnIndex("Name")));
				nbook.setBookpath(c.getString(c.getColumnIndex("LocalPath")));
				String name[] = (c.getString(c.getColumnIndex("Describe")) + "")
						.split("@");
				String down = c.getString(c.getColumnIndex("IsDownload"));

				// The Describe column holds the JSON object that jsonParse builds, so it is parsed
				// back here into author, cover, category and the nested bz text.
				nbook.setBz(c.getString(c.getColumnIndex("Describe")));
				nbook.setOnlinepath(c.getString(c.getColumnIndex("OnlinePath")));
				if (down.equals("1")) {
					nbook.setDown(true);
					dhash.put(nbook.getAid(), nbook);
				} else {
					nbook.setDown(false);
				}
				try {
					JSONObject j = new JSONObject(nbook.getBz());
					nbook.setAuthor(j.optString("author"));
					// Covers saved by jsonParse already carry the host prefix, so only relative
					// paths get one added here.
					if (j.optString("fmlj").contains("http")) {
						nbook.setImgpath(j.optString("fmlj"));
					} else {
						nbook.setImgpath(host + "/"
								+ GlobalVariable.PLATFORM
								+ j.optString("fmlj"));
					}

					nbook.setDmbhid(j.optString("dmbhid"));
					nbook.setPeople(j.optString("referrer"));
					nbook.setIntroduce(j.optString("introduce"));
					nbook.setDmbhid(j.optString("dmbhid"));
					// bz is replaced by the inner text only when the JSON parses; otherwise it
					// keeps the raw Describe value.
					nbook.setBz(j.optString("bz"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each row is indexed in bhash, whether downloaded or not.
				bhash.put(nbook.getAid(), nbook);
				if (nbook.isDown()) {
					blist.add(nbook);
					templist.add(nbook);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String setURL(String url) {
		String str = "" + url;
		if (!str.startsWith("http")) {
			str = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
					+ GlobalVariable.PLATFORM + str;
		}
		return str;
	}

	/**
	 * Posts the catalogue request; only a successful, non-null response is parsed and shown, and a
	 * failure is ignored silently.
	 */
	private void initData() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + "/servlet/BaseQuestServ";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("ACTION", "GET_BOOK");
		param.put("JTBM", params.GetJTBM());
		MyNetProcess mnp = new MyNetProcess();
		mnp.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if (isSuccess) {
					if (object != null) {
						Log.v("xwgabook", object.toString());
						jsonParse(object.toString());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						for (int i = 0; i < blist.size(); i++) {
							NKBookBean nb = blist.get(i);
							Log.v("book list-->", "" + nb.getOnlinepath());
						}
					}

				}
			}
		});
		mnp.doPost(url, param, context);
	}

	private void jsonParse(String str) {
		try {
			JSONObject json = new JSONObject(str);
			if (json.optBoolean("SUCCESS")) {
				dba.open();
				JSONArray jarray = (JSONArray) json.opt("MSG");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject j = jarray.optJSONObject(i);
					NKBookBean nbook = new NKBookBean();
					nbook.setAid(j.optString("aid"));
					nbook.setJtbm(j.optString("jtbm"));
					nbook.setBookname(j.optString("title"));
					// Both paths start as the online URL; bookpath is replaced with the local file
					// path once a download completes.
					nbook.setBookpath(setURL(j.optString("wjlj")));
					nbook.setOnlinepath(setURL(j.optString("wjlj")));
					nbook.setDown(false);
					String name[] = (j.optString("bz") + "").split("@");
					nbook.setBz(j.optString("bz"));
					nbook.setAuthor(j.optString("author"));
					// Unlike getLocalBook, the cover path is always prefixed with the host here.
					nbook.setImgpath(host + "/" + GlobalVariable.PLATFORM
							+ j.optString("fmlj"));
					nbook.setPeople(j.optString("referrer"));
					nbook.setIntroduce(j.optString("introduce"));
					nbook.setDmbhid(j.optString("dmbhid"));

					// Packs the descriptive fields into the same JSON shape that getLocalBook
					// reads back from the Describe column, with the server's bz nested under "bz".
					JSONObject jj = new JSONObject();
					jj.put("bz", nbook.getBz());
					jj.put("author", nbook.getAuthor());
					jj.put("fmlj", nbook.getImgpath());
					jj.put("introduce", nbook.getIntroduce());
					jj.put("referrer", nbook.getPeople());
					jj.put("dmbhid", nbook.getDmbhid());
					jj.put("dmbhid", nbook.getDmbhid());
					nbook.setBz(jj.toString());
					// A downloaded book is already in both lists from getLocalBook, so the server
					// copy is skipped.
					if (dhash.containsKey(nbook.getAid())) {
						Log.v("isHave-->", nbook.getBookname() + "  有了");
						continue;
					}
					// Only new ids are inserted; a stored but undownloaded book is not
					// re-inserted, yet it is still shown with the server's data.
					if (!bhash.containsKey(nbook.getAid())) {// 不存在这个ID，Id应该是唯一的
						insertbook(nbook);
					}
					blist.add(nbook);
					templist.add(nbook);
				}
				// The database is closed only when parsing reaches the end without an exception.
				dba.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a catalogue book as not downloaded, with both LocalPath and OnlinePath set to the
	 * online URL and the packed JSON as Describe.
	 */
	private void insertbook(NKBookBean nbook) throws Exception {

		ContentValues cv = new ContentValues();
		cv.put("id", nbook.getAid());
		cv.put("IsDownload", "0");
		cv.put("Describe", nbook.getBz());
		cv.put("Name", nbook.getBookname());
		cv.put("LocalPath", nbook.getBookpath());
		cv.put("OnlinePath", nbook.getBookpath());
		dba.insertBook(cv);
	}

	/**
	 * Binds each blist entry to a row that shows the cover, name, author, referrer and download
	 * state.
	 */
	class Myadapter extends BaseAdapter {
		ImageLoader loader = ImageLoader.getInstance();

		public Myadapter() {
		}

		@Override
		public int getCount() {
			return blist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			HolderView holder = null;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.nkbook_item,
						null);
				holder = new HolderView();
				holder.iv_book = (ImageView) v.findViewById(R.id.iv_book);
				holder.tv_author = (TextView) v.findViewById(R.id.tv_author);
				holder.tv_down = (TextView) v.findViewById(R.id.tv_down);
				holder.tv_name = (TextView) v.findViewById(R.id.tv_bookname);
				holder.tv_people = (TextView) v.findViewById(R.id.tv_poeple);
				v.setTag(holder);
			} else {
				holder = (HolderView) v.getTag();
			}
			// Records the holder most recently bound to this position so DownloadTask's progress
			// updates can find the row's label.
			vhash.put(position + "", holder);
			// Resets to the placeholder before the async load, because a recycled holder still
			// shows the previous row's cover.
			holder.iv_book.setImageResource(R.drawable.book_icon);

			loader.loadImage(blist.get(position).getImgpath() + "",
					holder.iv_book);

			holder.tv_author.setText("作者:" + blist.get(position).getAuthor());
			if (blist.get(position).isDown()) {
				holder.tv_down.setText("已下载");
			} else {
				holder.tv_down.setText("未下载");
			}
			holder.tv_name.setText(blist.get(position).getBookname());
			holder.tv_people.setText("推介人:" + blist.get(position).getPeople());
			return v;
		}

	}

	/**
	 * Counts HolderView creations, for the log only.
	 */
	int count = 0;

	class HolderView {
		public HolderView() {
			count++;
			Log.v("new-->", count + "次");
		}

		ImageView iv_book;
		TextView tv_name, tv_people, tv_author, tv_down;
	}

	/**
	 * Opens a downloaded book in FBReader when its file exists. If the file is missing, it offers
	 * to download again, and books never downloaded start downloading at once. The loading flag
	 * prevents a second task for the same book.
	 */
	private AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final NKBookBean nbook = blist.get(position);
			if (nbook.isDown()) {
				File f = new File(nbook.getBookpath());

				if (f.exists()) {
					context.startActivity(new Intent(context, FBReader.class)
							.setAction(Intent.ACTION_VIEW)
							.putExtra("BookPath", nbook.getBookpath())
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					AlertDialog.Builder builer = new AlertDialog.Builder(
							context).setMessage("是否重新下载")
							.setTitle("该文件不存在")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									if (!blist.get(position).isLoading()) {
										blist.get(position).setLoading(true);
										DownloadTask down = new DownloadTask(nbook);
										// Task arguments are URL, row position as text, and id;
										// doInBackground uses the first two.
										down.execute(nbook.getOnlinepath(), ""
												+ position, nbook.getAid());
									} else {
										Toast.makeText(context, "正在下载...",
												Toast.LENGTH_SHORT).show();
									}
								}

							});
					builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builer.create().show();
				}
			} else {
				if (!blist.get(position).isLoading()) {
					blist.get(position).setLoading(true);
					DownloadTask down = new DownloadTask(nbook);
					down.execute(nbook.getOnlinepath(), "" + position,
							nbook.getAid());
				} else {
					Toast.makeText(context, "正在下载...", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	};
	/**
	 * Long press asks for confirmation, then deletes the book's database row and removes it from
	 * both lists.
	 */
	private AdapterView.OnItemLongClickListener onitemlong = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final NKBookBean nbook = blist.get(position);
			AlertDialog.Builder builer = new AlertDialog.Builder(context)
					.setMessage("是否删除该书").setTitle("提示")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dba.open();
								String whereClause = "id" + " ='"
										+ nbook.getAid() + "'";
								dba.delete("tb_book", whereClause);
								dba.close();
								// blist is trimmed by index and templist by object, because a
								// filtered list gives the same book different positions in the two
								// lists.
								blist.remove(position);
								templist.remove(nbook);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builer.create().show();
			// Returning true consumes the long press so the ordinary item click does not also
			// fire.
			return true;
		}
	};

	/**
	 * Renders the category list, indenting each name by its depth.
	 */
	private class MySortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return slist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			sHolderView holder;
			if (v == null) {
				holder = new sHolderView();
				v = LayoutInflater.from(context).inflate(
						R.layout.booksort_item_view, null);
				holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
				v.setTag(holder);
			} else {
				holder = (sHolderView) v.getTag();
			}
			holder.tv_name.setText(slist.get(position).getDmnr());
			// Indent is ten dp per level, converted to pixels; level 0 gets no padding.
			holder.tv_name.setPadding(
					StringUtil.dip2px(context, slist.get(position).getLevel() * 10),
					0, 0, 0);
			return v;
		}

	}

	class sHolderView {
		TextView tv_name;
	}

	private HashMap<String, HolderView> vhash = new HashMap<String, HolderView>();

	/**
	 * Canonical paths resolve ".." and symbolic links. Comparing against the folder path with a
	 * trailing separator stops a sibling such as "/x/download2" from passing as inside
	 * "/x/download". If resolution fails, the answer is false.
	 */
	private boolean isInsideFolder(File base, File f) {
		try {
			String b = base.getCanonicalPath();
			String p = f.getCanonicalPath();
			return p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads one book on a background thread, pushes percentage updates to its row, and records
	 * completion in the database and in the book bean.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		TextView progress;
		/** The book of the tapped row; filtering or deleting may move other books to its position. */
		private final NKBookBean book;

		public DownloadTask(NKBookBean book) {
			this.book = book;
		}

		@Override
		protected String doInBackground(final String... params) {
			// The download folder is created on first use.
			File file = new File(Environment.getExternalStorageDirectory() + "/"
					+ GlobalVariable.PLATFORM + "/download/");
			if (!file.exists()) {
				file.mkdirs();
			}
			// The file is named after the book, so the containment check below rejects names such
			// as "../x" that would land outside the folder. Rejection clears the loading flag and
			// shows the failure toast.
			File file1 = new File(Environment.getExternalStorageDirectory()
					+ "/" + GlobalVariable.PLATFORM + "/download/",
					book.getBookname());
			if (!isInsideFolder(file, file1)) {
				book.setLoading(false);
				mhandler.sendEmptyMessage(1);
				return null;
			}
			MyHttpUrlConnectionUtil mul = new MyHttpUrlConnectionUtil();
			mul.setOnDownloadProgressListener(new MyHttpUrlConnectionUtil.OnDownloadProgressListener() {

				@Override
				public void onProgress(int progress) {
					try {
						// The row position travels with each percentage so onProgressUpdate can
						// find the matching holder in vhash.
						int index = Integer.parseInt(params[1]);
						Log.v("values", params[0] + "------" + index + "---"
								+ progress);
						publishProgress(progress,
								Integer.parseInt(params[1]));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}).setOnHttpUrlConnectionListener(
					new MyHttpUrlConnectionUtil.OnHttpUrlConnectionListener() {

						@Override
						public void onComplete(Object obj) {
							// Locking on the shared context keeps completions from concurrent
							// tasks from interleaving their open, update and close calls on the
							// single dba.
							synchronized (context) {
								dba.open();
								ContentValues values = new ContentValues();
								values.put("IsDownload", "1");
								values.put("LocalPath",
										Environment
												.getExternalStorageDirectory()
												+ "/"
												+ GlobalVariable.PLATFORM
												+ "/download/"
												+ book.getBookname());
								String whereCluase = "id = '"
										+ book.getAid() + "'";
								String[] whereArgs = new String[] { book.getAid() };
								// Marks the row as downloaded by id; an update of at least one row
								// gives the success toast, and zero rows gives the failure toast.
								int res = dba.updateBook(values, whereCluase,
										null);
								dba.close();
								if (res > 0) {

									mhandler.sendEmptyMessage(0);
								} else {
									mhandler.sendEmptyMessage(1);
								}
								// The bean is marked downloaded and pointed at the local file
								// whatever the update returned, so the next tap opens the file
								// instead of downloading.
								book.setDown(true);
								book.setLoading(false);
								book.setBookpath(
												Environment
														.getExternalStorageDirectory()
														+ "/"
														+ GlobalVariable.PLATFORM
														+ "/download/"
														+ book.getBookname());
							}
						}
					}).doDownload(params[0], file1);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is the percentage and values[1] the row position; 100 shows the success
			// text, and any other value is shown as, for example, "42%".
			if (vhash.containsKey(values[1] + "")) {
				HolderView holder = vhash.get(values[1] + "");
				if (values[0].equals(100)) {
					holder.tv_down.setText("下载成功");
				} else {
					holder.tv_down.setText(values[0] + "%");
				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

}
