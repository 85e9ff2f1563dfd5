/*
 * Wraps one SQLite database, "contactdatabase", and gives the app inserts, queries, updates and
 * deletes over its contact, favourite, notification, room, chat, book, local-contact, assistant,
 * avatar and department tables. The db handle, the helper and the open counter are static, so
 * every MyDB instance shares them. A MyDB must be constructed before open() so that the helper
 * exists, and open() must run before any instance method so that db is set. Each open() is
 * balanced by a close(). Methods that return a Cursor leave closing it to the caller. Most methods
 * that return a String, int or boolean read the first row and close their own cursor.
 */
package com.ixronix.ContactsPlus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixronix.ClearUp.ClearUpInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class MyDB {

	/**
	 * Shared by every instance and null until the first open(), so any instance method called
	 * before then throws a NullPointerException.
	 */
	private static SQLiteDatabase db;
	private final Context context;
	/**
	 * Each constructor call replaces this, so open() uses the helper made by the most recent MyDB.
	 */
	private static MyDBhelper dbhelper;
	/**
	 * Counts open() calls not yet matched by close(). The database is opened only when this goes
	 * from 0 to 1, and closed only when it goes from 1 to 0.
	 */
	private static AtomicInteger mOpenCounter = new AtomicInteger();

	public MyDB(Context c) {
		context = c;
		// Creating the helper with schema version 9 does not open the database; open() does that.
		dbhelper = new MyDBhelper(context, "contactdatabase", null, 9);
	}

	/**
	 * With two open() calls, the first close() leaves the count at 1 and db open, and the second
	 * drops it to 0 and closes db. The count is not clamped, so calls must pair with open().
	 */
	public static synchronized void close() {
		if (mOpenCounter.decrementAndGet() == 0) {
			db.close();
		}
	}

	/**
	 * These three delegate to the shared handle and follow the SQLiteDatabase order: begin, then
	 * setTransactionSuccessful once the work is done, then end. Ending without marking success
	 * rolls the work back.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	/**
	 * Synchronized together with close(), so the counter check and the assignment of db happen as
	 * one step. Calls after the first only raise the count.
	 */
	public static synchronized void open() throws SQLiteException {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			try {
				db = dbhelper.getWritableDatabase();
			} catch (SQLiteException e) {
				Log.v("Open database exception caught", e.getMessage());
				// If a writable handle cannot be had, a read-only one is kept so that queries
				// still run.
				db = dbhelper.getReadableDatabase();
			}
		}
	}

	/**
	 * 插入到数据库
	 * 
	 * @param ci
	 */
	public long insertContact(ContactInfo ci) {
		// Copies each ContactInfo field into the t_ryxx column of the matching suffix.
		ContentValues newTaskValue = new ContentValues();
		newTaskValue.put("JGBM", ci.C_JGBM);
		newTaskValue.put("JTBM", ci.C_JTBM);
		newTaskValue.put("DH", ci.C_DH);
		newTaskValue.put("JTMC", ci.C_JTMC);

		// An empty C_QY is replaced by C_JTMC, so C_QY "" with C_JTMC "X" stores QY "X". C_QY must
		// not be null, because equals is called on it.
		if (ci.C_QY.equals(""))
			newTaskValue.put("QY", ci.C_JTMC);
		else
			newTaskValue.put("QY", ci.C_QY);

		newTaskValue.put("BMMC", ci.C_BMMC);
		newTaskValue.put("XM", ci.C_XM);
		newTaskValue.put("QP", ci.C_QP);
		newTaskValue.put("JP", ci.C_JP);
		newTaskValue.put("CH", ci.C_CH);
		newTaskValue.put("SJLX", ci.C_SJLX);
		newTaskValue.put("ZJ", ci.C_ZJ);
		newTaskValue.put("CZ", ci.C_CZ);
		newTaskValue.put("EMAIL", ci.C_EMAIL);
		newTaskValue.put("QQ", ci.C_QQ);
		long res;
		try {
			// Both the -1 that insert returns on failure and a thrown SQLiteException come back as
			// -1, so callers only need to test for -1.
			res = db.insert("t_ryxx", null, newTaskValue);
		} catch (SQLiteException ex) {
			res = -1;
			Log.v("Insert into database exception caught", ex.getMessage());
		}
		return res;
	}

	/**
	 * Adds one t_sc row holding CH and the marked flag. Failures give -1, as in insertContact.
	 */
	public long insertFavoriteInfo(FavoriteInfoData fid) {
		ContentValues newTaskValue = new ContentValues();
		newTaskValue.put("CH", fid.C_CH);
		newTaskValue.put("SC", fid.C_MARKED);
		long res;
		try {
			res = db.insert("t_sc", null, newTaskValue);
		} catch (SQLiteException ex) {
			res = -1;
			Log.v("Insert into database exception caught", ex.getMessage());
		}
		return res;
	}

	public Cursor getContacts(String[] columns, String selection, String[] selectionArgs, String groupBy) {
		// Results are always ordered by QP. groupBy is passed straight through, with no HAVING
		// clause.
		Cursor c = db.query("t_ryxx", columns, selection, selectionArgs, groupBy, null, "QP");
		return c;
	}

	/**
	 * A null orderBy leaves the row order to SQLite.
	 */
	public Cursor getContactsOrderBy(String[] columns, String selection, String[] selectionArgs, String orderBy) {
		Cursor c = db.query("t_ryxx", columns, selection, selectionArgs, null, null, orderBy);
		return c;
	}

	public Cursor queryRoomData() {
		Cursor c = db.query("tb_RoomData", null, null, null, null, null, null);
		return c;
	}

	/**
	 * Returns the PassWord of the first tb_RoomData row whose Jid equals roomID, or "" when no row
	 * matches.
	 */
	public String getRoomPassWord(String roomID) {
		String str = "";
		Cursor c = db.query("tb_RoomData", null, "Jid = ?", new String[] { String.valueOf(roomID) }, null, null, null);
		if (c.moveToFirst()) {
			str = c.getString(c.getColumnIndex("PassWord"));
		}
		c.close();
		return str;
	}

	public Cursor getRoomInfo(String roomID) {
		Cursor c = db.query("tb_RoomData", null, "Jid = ?", new String[] { String.valueOf(roomID) }, null, null, null);
		return c;
	}

	/**
	 * Returns the Title of the first row whose Jid matches, or "" when there is none.
	 */
	public String getRoomName(String roomId) {
		String name = "";
		Cursor c = db.query("tb_RoomData", new String[] { "Title" }, "Jid = ?", new String[] { String.valueOf(roomId) },
				null, null, null);
		if (c.moveToFirst())
			name = c.getString(c.getColumnIndex("Title"));
		c.close();
		return name;
	}

	// 插入
	public long insertDBRoom(ContentValues values) {
		long res;
		try {
			res = db.insert("tb_RoomData", null, values);
		} catch (SQLiteException ex) {
			res = -1;
			Log.v("Insert into database exception caught", ex.getMessage());
		}
		return res;
	}

	// 删除全部
	public void deleteDBRoom() {
		// Deletes every room row.
		db.delete("tb_RoomData", null, null);
	}

	// 更新
	public int updateDBRoom(String roomId, String pwd) {
		String whereClause = "Jid =?";
		String[] whereArgs = { roomId };
		ContentValues values = new ContentValues();
		values.put("PassWord", pwd);
		int res;
		try {
			res = db.update("tb_RoomData", values, whereClause, whereArgs);
		} catch (SQLiteException ex) {
			res = -1;
			Log.v("Insert into database exception caught", ex.getMessage());
		}
		return res;
	}

	// 查询
	public String getGroupLastDate(String roomID) {
		String str = "";
		Cursor c = db.query("TB_ChatGroupRecord", null, "GroupName = ?", new String[] { String.valueOf(roomID) }, null,
				null, "DateTime DESC");
		if (c.moveToFirst()) {
			str = c.getString(c.getColumnIndex("DateTime"));
		}
		c.close();
		return str;
	}

	// 根据chang号 获取姓名
	public String getContactsName(String phone) {
		String name;
		Cursor c = getContactsOrderBy(null, "CH like ?", new String[] { phone + "%" }, null);
		if (c.moveToFirst()) {
			name = c.getString(c.getColumnIndex("XM"));
		} else {
			name = phone;
		}
		c.close();
		return name;
	}

	/**
	 * 据条件获取姓名，常号，手机
	 * 
	 * @param phone
	 * @return 姓名
	 */
	public String getContactsNameByAll(String phone) {
		String name;
		Cursor c = getContactsOrderBy(null, "CH = ?  OR DH = ?",
				new String[] { String.valueOf(phone), String.valueOf(phone) }, null);
		if (c.moveToFirst()) {
			name = c.getString(c.getColumnIndex("XM"));
		} else {
			name = "";
		}
		c.close();
		return name;
	}

	/**
	 * 获取常号 中的 收藏信息
	 * 
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public Cursor getFavorteContact(String[] columns, String selection, String[] selectionArgs) {
		Cursor c = db.query("t_sc", columns, selection, selectionArgs, null, null, null);
		return c;
	}

	/**
	 * 向 t_sc 表中插入一条数据
	 * 
	 * @param ch
	 *            ： 常号
	 * @param sc
	 *            : 是否收藏 0，表示未收藏，1表示收藏
	 */
	public void insertFavorite(String ch, String sc) {
		ContentValues newValues = new ContentValues();
		newValues.put("CH", ch);
		newValues.put("SC", sc);
		db.insert("t_sc", null, newValues);
	}

	/**
	 * 删除收藏联系人
	 * 
	 * @param whereArgs
	 */
	public void deletFavoriteInfo(String[] whereArgs) {
		// whereArgs must hold exactly one value, for the single CH placeholder.
		db.delete("t_sc", " CH=? ", whereArgs);
	}

	/**
	 * 据条件查询
	 * 
	 * @param selection
	 * @return
	 */
	public Cursor getFavoriteCH(String selection) {
		// selection is used as a complete SQL condition, with no bound arguments.
		Cursor c = db.query("t_sc", null, selection, null, null, null, null);
		return c;
	}

	/**
	 * 获取全部收藏联系人
	 * 
	 * @return 收藏联系人的游标
	 */
	public Cursor getAllFavoriteContact() {
		// A contact appears only if its CH has a t_sc row with SC '1'. If there are two such rows,
		// the contact appears twice.
		Cursor c = db.rawQuery("select * from t_ryxx inner join t_sc on t_ryxx.CH=t_sc.CH AND SC = '1'", null);
		return c;
	}

	/**
	 * The table name goes straight into the statement. A failure is logged and not rethrown.
	 */
	public void clearAll(String tab) {
		String Sql = "delete from " + tab;
		try {
			db.execSQL(Sql);
		} catch (SQLiteException e) {
			Log.v("delete t_ryxx table exception", e.getMessage());
		}
	}

	public void clear(String tab, String key) {
		// SQLite column names are case-insensitive, so tzlx here is the TZLX column written by
		// insertNotification.
		String Sql = "delete from " + tab + " where tzlx = ?";
		try {
			db.execSQL(Sql, new Object[] { key });
		} catch (SQLiteException e) {
			Log.v("delete t_tzxx table exception from key", e.getMessage());
		}
	}

	/**
	 * 根据ID 删除t_tzxx的某条记录
	 * 
	 * @param _aid
	 *            ：消息id号
	 */
	public void delTZByAId(String _aid) {
		// Deletes the t_tzxx row with this AID. Errors are logged only.
		String Sql = "delete from t_tzxx where AID = ?";
		try {
			db.execSQL(Sql, new Object[] { _aid });
		} catch (SQLiteException e) {
			Log.v("delete t_tzxx table exception from key", e.getMessage());
		}
	}

	/**
	 * 插入到订阅消息数据表中的方法
	 * 
	 * @param ni
	 *            初始化的实例变量
	 * @return 插入行的id
	 */
	public long insertNotification(NotificationInfo ni) {
		// IsRead and DQZT are not set here, so a new row gets the table defaults for them.
		ContentValues newTaskValue = new ContentValues();
		newTaskValue.put("AID", ni.AID);
		newTaskValue.put("TZLX", ni.TZLX);
		newTaskValue.put("BT", ni.BT);
		newTaskValue.put("NR", ni.NR);
		newTaskValue.put("CZY", ni.CZY);
		newTaskValue.put("CZSJ", ni.CZSJ);
		long res;
		try {
			res = db.insert("t_tzxx", null, newTaskValue);
		} catch (SQLiteException ex) {
			res = -1;
			Log.v("Insert into database exception caught", ex.getMessage());
		}
		return res;
	}

	// 判断是否存在aid
	public boolean isExistAID(String aid) {
		boolean flag = false;
		String selection = "AID = ?";
		Cursor c = db.query("t_tzxx", null, selection, new String[] { String.valueOf(aid) }, null, null, null);
		Cursor cc = c;
		if (cc.moveToFirst()) {
			if (cc.getCount() == 0) {
				flag = false;
			} else {
				flag = true;
			}
		}
		c.close();
		return flag;
	}

	/**
	 * 从数据库中获得相应查询的新闻列表（cursor）
	 * */
	public Cursor getNotification(String[] columns, String selection, String[] selectionArgs, String groupBy) {
		// Newest AID first, with no paging.
		Cursor c = db.query("t_tzxx", columns, selection, selectionArgs, groupBy, null, "AID DESC");
		return c;
	}

	/**
	 * 从数据库中获得相应查询的新闻列表（cursor） 每次增量加载，仅加 sum 条数据 offset 指示本次从哪个位置加载
	 * 
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param sum
	 * @param offset
	 * @return
	 */
	public Cursor getNotification(String[] columns, String selection, String[] selectionArgs, String groupBy, int sum,
			int offset) {
		// The LIMIT clause rides inside the orderBy argument. For example, offset 20 and sum 10
		// return the 21st to 30th rows in AID-descending order.
		Cursor c = db.query("t_tzxx", columns, selection, selectionArgs, groupBy, null,
				"AID DESC" + " LIMIT " + offset + "," + sum);
		return c;
	}

	/**
	 * 从数据库中获得指定新闻类型并标识为未读的新闻列表（cursor）
	 * 
	 * @param typeId
	 *            新闻种类的标识ID
	 * @return 新闻列表的cursor
	 * */
	public Cursor getNotificationTypeIdIsRead(String typeId) {
		// The value "all" returns unread rows of every TZLX. Any other value returns unread rows
		// of that TZLX only.
		Cursor c;
		if ("all".equals(typeId)) {
			c = db.query("t_tzxx", null, "IsRead = 0 ", null, null, null, null);
		} else {
			c = db.query("t_tzxx", null, "TZLX = ? AND IsRead = 0", new String[] { typeId }, null, null, null);
		}
		return c;
	}

	/**
	 * 根据指定的新闻编号（AID）判断该新闻是已读还是未读
	 * 
	 * @param aId
	 *            新闻编号（AID）
	 * @return true--已读，false--未读
	 * */
	public boolean getNotificationAId(int aId) {
		// A row with this AID must exist, because getString is called even when the cursor is
		// empty. IsRead "1" gives true, while "0" or any other value gives false.
		boolean bIsRead = false; // 对返回值赋默认值
		String aID = String.valueOf(aId);
		Cursor c = db.query("t_tzxx", new String[] { "IsRead" }, "AID = ?", new String[] { aID }, null, null, null);
		if (c != null) {
			c.moveToFirst();// 指向第一条记录(有且仅有一条记录)
			String isRead = c.getString(c.getColumnIndex("IsRead"));
			if ("0".equals(isRead.trim())) {
				bIsRead = false;
			}
			if ("1".equals(isRead.trim())) {
				bIsRead = true;
			}

			c.close();
		}

		return bIsRead;
	}

	/**
	 * 获取群组列表
	 * 
	 * @param str
	 * @return
	 */
	public Cursor getGroup(String str) {
		// Only "qy" and "bmmc" are handled. Any other string returns null, so callers must check
		// the result.
		Cursor c = null;
		if ("qy".equals(str)) {
			c = db.rawQuery("select DISTINCT(QY) from t_ryxx ", null);
		} else if ("bmmc".equals(str)) {
			c = db.rawQuery("select DISTINCT(BMMC) from t_ryxx ", null);
		}
		return c;
	}

	public Cursor getMultiBM(String qy) {
		return db.rawQuery("select DISTINCT(BMMC) from t_ryxx where qy = ? ", new String[] { String.valueOf(qy) });
	}

	/**
	 * Distinct qy values from bmmc_table are the top level of the department tree.
	 */
	public Cursor getQY_Tree() {
		return db.rawQuery("select DISTINCT(qy) from bmmc_table", null);
	}

	/**
	 * Matches on qy, all_name equal to bmmc, and level.
	 */
	public Cursor getBMMC_Node(String qy, String bmmc, String level, String parent) {
		return db.rawQuery("select * from bmmc_table where qy = ? AND all_name = ?  and level = ? ",
				new String[] { String.valueOf(qy), String.valueOf(bmmc), String.valueOf(level) });
	}

	public Cursor getBMMC_Brother(String qy, String parent, String level, String bmmc) {
		return db.rawQuery("select * from bmmc_table where qy = ? AND parent_name = ?  and level = ? ",
				new String[] { String.valueOf(qy), String.valueOf(parent), String.valueOf(level) });
	}

	/**
	 * Children are the rows at the given level whose parent_name is parent. The SQL is the same as
	 * getBMMC_Brother's, and only the arguments the caller passes differ.
	 */
	public Cursor getBMMC_Child(String qy, String parent, String level) {
		return db.rawQuery("select * from bmmc_table where qy = ? AND parent_name = ?  and level = ?",
				new String[] { String.valueOf(qy), String.valueOf(parent), String.valueOf(level) });
	}

	public Cursor getMultiCZ(String qy, String bmmc) {
		return db.rawQuery("select DISTINCT(CZ) from t_ryxx where qy = ? and bmmc = ?",
				new String[] { String.valueOf(qy), String.valueOf(bmmc) });
	}

	public Cursor getMultiXM(String qy, String bm, String cz) {
		return db.rawQuery("select * from t_ryxx where qy = ? and bmmc = ? and cz = ?",
				new String[] { String.valueOf(qy), String.valueOf(bm), String.valueOf(cz) });
	}

	/**
	 * cast(CZ as INTEGER) sorts numerically, so "2" comes before "10" where text order would put
	 * "10" first. Non-numeric CZ casts to 0 and sorts first.
	 */
	public Cursor getBMMC(String qy) {
		return db.rawQuery("select DISTINCT(BMMC) from t_ryxx where qy = ? order by cast(CZ as INTEGER)",
				new String[] { String.valueOf(qy) });
	}

	public Cursor getXM(String qy, String bmmc) {
		return db.rawQuery("select * from t_ryxx where qy = ? and bmmc = ? order by cast(CZ as INTEGER)",
				new String[] { String.valueOf(qy), String.valueOf(bmmc) });
	}

	/**
	 * Runs the same query as getBMMC(qy).
	 */
	public Cursor getGroupForChild(String str) {
		return db.rawQuery("select DISTINCT(BMMC) from t_ryxx where QY = ? order by cast(CZ as INTEGER)",
				new String[] { String.valueOf(str) });
	}

	public Cursor getName() {
		return db.rawQuery("select XM from t_ryxx", null);
	}

	/**
	 * 从数据库中获取指定新闻种类的新闻最大编号
	 * 
	 * @param typeId
	 * @return 指定新闻种类的新闻编号
	 */
	public String getMaxaId(String typeId) {
		String aId = "0";
		String sql;
		String[] args = null;
		if ("all".equals(typeId)) {
			sql = "select AID from t_tzxx order by AID DESC";

		} else {
			sql = "select AID from t_tzxx where TZLX = ? order by AID DESC";
			args = new String[] { String.valueOf(typeId) };

		}

		Cursor c = db.rawQuery(sql, args);

		Cursor cc = c;

		if (cc.moveToFirst()) {
			aId = cc.getString(cc.getColumnIndex("AID"));
		}
		cc.close();
		return aId;
	}

	/**
	 * 从数据库中获取指定新闻种类的新闻最小编号
	 * 
	 * @param typeId
	 * @return 指定新闻种类的新闻编号
	 */
	public String getMinAid(String typeId) {
		String aId = "0";
		String sql;
		String[] args = null;
		if ("all".equals(typeId)) {
			sql = "select AID from t_tzxx order by AID ASC";

		} else {
			sql = "select AID from t_tzxx where TZLX = ? order by AID ASC";
			args = new String[] { String.valueOf(typeId) };

		}

		Cursor c = db.rawQuery(sql, args);

		Cursor cc = c;

		if (cc.moveToFirst()) {
			aId = cc.getString(cc.getColumnIndex("AID"));
		}
		cc.close();
		return aId;
	}

	/**
	 * 根据指定的新闻编号（AID）更新数据库中订阅新闻已读的状态值
	 * 
	 * @param aid
	 *            新闻编号(AID)
	 */
	public void updateNotificationIsRead(String aid) {
		// Writing '1' makes getNotificationAId report true for this AID.
		db.execSQL("Update t_tzxx Set IsRead = '1' Where AID = ?", new Object[] { aid });
	}

	/**
	 * 根据指定的新闻编号（AID）更新数据库中订阅新闻处理的状态值
	 * 
	 * @param aid
	 *            新闻编号(AID)
	 */
	public void updateNotificationDQZT(String aid) {
		db.execSQL("Update t_tzxx Set DQZT = '2' Where AID = ?", new Object[] { aid });
	}

	/*
	 * 将该消息的当前处理状态值更新为指定值
	 */
	public void updateNotificationDQZT(String aid, String state) {
		// state is bound as text, unlike the fixed '2' in the one-argument overload.
		db.execSQL("Update t_tzxx Set DQZT =  ?  Where AID = ?", new Object[] { String.valueOf(state), aid });
	}

	// 保存聊天，返回最新记录的ID
	public int insertChatRecord(ContentValues cValues) {
		// Starts at -1, which is returned if the table is still empty after the insert.
		int id = -1;
		db.insert("TB_ChatRecord", null, cValues);
		// Reads back the largest ID after the insert. This is the new row's ID as long as the new
		// row holds the largest ID. The ID column is read as text and parsed to int.
		Cursor cursor = db.query("TB_ChatRecord", null, null, null, null, null, "ID DESC");
		Cursor cc = cursor;
		if (cc.moveToFirst()) {
			id = Integer.parseInt(cc.getString(cc.getColumnIndex("ID")));
		}
		cc.close();
		return id;
	}

	public void updateSuccessSendChatRecord(int id, int value) {
		ContentValues cValues = new ContentValues();
		cValues.put("SuccessSend", value);
		// id is an int, so concatenating it can only produce a numeric condition.
		db.update("TB_ChatRecord", cValues, "ID = " + id, null);
	}

	public void updateSuccessSendChatGroupRecord(int id, int value) {
		ContentValues cValues = new ContentValues();
		cValues.put("SuccessSend", value);
		db.update("TB_ChatGroupRecord", cValues, "ID = " + id, null);
	}

	// 聊天更新
	public void updateChatRecord(ContentValues cValues, int id) {
		db.update("TB_ChatRecord", cValues, "ID = " + id, null);
	}

	// 保存群聊，返回最新记录的ID
	public int insertChatGroupRecord(ContentValues cValues) {
		int id = -1;
		db.insert("TB_ChatGroupRecord", null, cValues);
		Cursor cursor = db.query("TB_ChatGroupRecord", null, null, null, null, null, "ID DESC");
		Cursor cc = cursor;
		if (cc.moveToFirst()) {
			id = Integer.parseInt(cc.getString(cc.getColumnIndex("ID")));
		}
		cc.close();
		return id;
	}

	// 判断群聊消息是否存在
	public boolean isNotExistMsg(String msg, String time) {
		String name = "";
		String selection = "Text = ?  AND DateTime = ?";
		Cursor c = db.query("TB_ChatGroupRecord", new String[] { "GroupName" }, selection,
				new String[] { String.valueOf(msg), String.valueOf(time) }, null, null, null);
		if (c.moveToFirst()) {
			do {
				name = c.getString(c.getColumnIndex("GroupName"));
			} while (c.moveToNext());
		}
		boolean flag;
		if (name != null && !name.equals("")) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	// 判断个聊消息是否存在
	public boolean isNotExistMsg(String msg, String time, String from) {
		String name = "";
		String selection = "Text = ?  AND DateTime = ?  AND Name = ?";
		Log.v("isExist sql", selection);
		Cursor c = db.query("TB_ChatGroupRecord", new String[] { "GroupName" }, selection,
				new String[] { String.valueOf(msg), String.valueOf(time), String.valueOf(from) }, null, null, null);
		if (c.moveToFirst()) {
			do {
				name = c.getString(c.getColumnIndex("GroupName"));
			} while (c.moveToNext());
		}
		boolean flag;
		if (name == null || name.equals("")) {
			flag = true;
		} else {
			Log.v("isExist", name + "____");
			flag = false;
		}
		return flag;
	}

	public void deleteChatRecord(String whereString) {
		// whereString is appended right after the table name with no space between them, so it
		// must start with one, for example " where ID = 3". An empty string deletes every row.
		String Sql = "delete from TB_ChatRecord" + whereString;
		db.execSQL(Sql);
	}

	public void deleteChatGroupRecord(String whereString) {
		String Sql = "delete from TB_ChatGroupRecord" + whereString;
		db.execSQL(Sql);
	}

	public void updateChatGroupRecord(ContentValues cValues, int id) {
		db.update("TB_ChatGroupRecord", cValues, "ID = " + id, null);
	}

	public void updateUnReadChatGroupRecord(String groupName) {
		// Marks every message of the group as read.
		String Sql = "update TB_ChatGroupRecord set IsRead = 1 where GroupName = ?";
		db.execSQL(Sql, new Object[] { String.valueOf(groupName) });
	}

	public void updateUnReadChatRecord(String user) {
		// Marks every one-to-one message from this Name as read.
		String Sql = "update TB_ChatRecord set IsRead = 1 where Name = ?";
		db.execSQL(Sql, new Object[] { String.valueOf(user) });
	}

	// 查询群聊记录
	public Cursor queryChatGroupRecord(String whereString, String... whereArgs) {
		// Oldest first, since DateTime sorts ascending. whereArgs fill the placeholders in
		// whereString.
		return db.query("TB_ChatGroupRecord", null, whereString, whereArgs, null, null, "DateTime");
	}

	public Cursor queryChatGroupRecord(String whereString, int start, int sum) {
		// "where" is always emitted, so whereString must be a non-empty condition. start and sum
		// are bound to LIMIT; start 0 with sum 20 gives the 20 oldest matching rows.
		String sql = "select * from TB_ChatGroupRecord where " + whereString + " order by DateTime " + "limit ?,? ";
		String[] args = { String.valueOf(start), String.valueOf(sum) };
		return db.rawQuery(sql, args);
	}

	/**
	 * True when at least one group record carries this GroupId.
	 */
	public boolean isExistsID(String id) {
		Cursor cursor = db.query("TB_ChatGroupRecord", null, "GroupId = ?", new String[] { id }, null, null,
				"DateTime");
		int count = cursor.getCount();
		cursor.close();
		if (count < 1) {
			return false;
		} else {
			return true;
		}
	}

	public Cursor queryChatRecord(String whereString, String... whereArgs) {
		return db.query("TB_ChatRecord", null, whereString, whereArgs, null, null, "DateTime");
	}

	public Cursor queryChatRecordByGroup() {
		// Returns one row per Name, and the groups are ordered by DateTime descending.
		return db.query("TB_ChatRecord", null, null, null, "Name", null, "DateTime DESC");
	}

	public Cursor queryChatGroupRecordByGroup() {
		return db.query("TB_ChatGroupRecord", null, null, null, "GroupName", null, "DateTime DESC");
	}

	// 查询全部book
	public Cursor getBook() {
		return db.rawQuery("select * from tb_book", null);
	}

	public Cursor getIsDwonload() {
		return db.rawQuery("select * from tb_book where IsDownload = ? ", new String[] { "1" });
	}

	// 是否已经下载过
	public boolean isDwonload(String aid) {
		boolean z = false;
		if (aid != null && !aid.equals("")) {
			// Both conditions must hold: IsDownload "1" and the same id.
			Cursor c = db.rawQuery("select * from tb_book where IsDownload = ? AND id =?", new String[] { "1", aid });
			if (c.getCount() > 0) {
				z = true;
			}
			c.close();
		}
		return z;
	}

	// 是否存在
	public boolean isExist(String aid) {
		// True when any tb_book row has this id, whatever its IsDownload value.
		Cursor c = db.rawQuery("select * from tb_book where id =?", new String[] { aid });
		Log.v("isExist", c.getCount() + "");
		int count = c.getCount();
		c.close();
		if (count == 0)
			return false;
		else
			return true;

	}

	// 保存book
	public long insertBook(ContentValues cValues) {
		long res;
		try {
			res = db.insert("tb_book", null, cValues);
		} catch (SQLiteException ex) {
			res = -1;
			Log.v("Insert into database exception caught", ex.getMessage());
		}
		return res;

	}

	// book 修改
	public int updateBook(ContentValues cValues, String whereClause, String[] whereArgs) {
		int res;
		res = db.update("tb_book", cValues, whereClause, whereArgs);
		return res;
	}

	// 查询book
	public Cursor selectBook(String[] selectionArgs) {
		// selectionArgs must hold exactly one id.
		Cursor c = db.rawQuery("select * from tb_book where id =?", selectionArgs);
		return c;
	}

	// *****************************************新建备份，清理通讯录**************************************
	public long insertLocalContact(ClearUpInfo ci) {
		// Copies one ClearUpInfo into t_localcontacts. Failures give -1.
		ContentValues newTaskValue = new ContentValues();
		newTaskValue.put("LID", ci.L_ID);
		newTaskValue.put("HASPHONE", ci.L_HASPHONE);
		newTaskValue.put("NAME", ci.L_NAME);
		newTaskValue.put("PHONENUMBER", ci.L_PHONENUMBER);
		newTaskValue.put("PHONETYPE", ci.L_PHONETYPE);

		long res;
		try {
			res = db.insert("t_localcontacts", null, newTaskValue);
		} catch (SQLiteException ex) {
			res = -1;
			Log.v("Insert into database exception caught", ex.getMessage());
		}
		return res;
	}

	/*
	 * 通过数据查询出重复的名字和数字
	 */
	public Cursor fixname() {
		// Groups rows whose PHONETYPE is 'amalname' by NAME and keeps names seen more than once;
		// two rows named "A" yield ("A", 2). Returns null when an SQLiteException is caught.
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT NAME,COUNT(NAME) FROM t_localcontacts  where PHONETYPE='amalname' group BY NAME HAVING COUNT(NAME)>1  ", null);
		} catch (SQLiteException e) {
			Log.v("Insert into database exception caught", e.getMessage());
		}
		return c;
	}

	/**
	 * Keeps phone numbers that appear on more than one row, with their row counts. Returns null on
	 * an SQLiteException.
	 */
	public Cursor fixnumber() {
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT PHONENUMBER,COUNT(LID) FROM t_localcontacts  group BY PHONENUMBER HAVING COUNT(LID)>1 ", null);
		} catch (SQLiteException e) {
			Log.v("Insert into database exception caught", e.getMessage());
		}
		return c;
	}

	/*
	 * 查询名字
	 */
	public Cursor getlocalnumberbyname(String name) {
		// Returns the distinct numbers of a name, skipping the rows whose PHONETYPE is 'amalname'.
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT DISTINCT(PHONENUMBER) FROM t_localcontacts where PHONETYPE <> 'amalname' and  NAME = ?",
					new String[] { String.valueOf(name) });
		} catch (SQLiteException e) {
			Log.v("getlocalnumberbyname", e.getMessage());
		}
		return c;
	}

	/*
	 * 查询lid
	 */
	public Cursor getlocallidbyname(String name) {
		// Returns the distinct LID values of a name over all its rows. Returns null on an
		// SQLiteException.
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT DISTINCT(LID) FROM t_localcontacts where  NAME = ?",
					new String[] { String.valueOf(name) });
		} catch (SQLiteException e) {
			Log.v("getlocallidbyname", e.getMessage());
		}
		return c;
	}

	// *****************************************新建备份，清理通讯录**************************************
	public void testUpdateRYXX() {
		// Clears BMMC to an empty string on every contact whose BMMC is 'IT'.
		String Sql = "update t_ryxx set BMMC = '' where BMMC = 'IT'";
		db.execSQL(Sql);
	}

	/**
	 * 获取消息的种类
	 * 
	 * @return 返回的是所有消息的种类列表
	 */
	public Cursor getTzlx_list() {
		// Returns each notification type once.
		String Sql = "select DISTINCT TZLX from t_tzxx";
		Cursor c = db.rawQuery(Sql, null);
		return c;
	}

	// 查询小助手
	public Cursor queryAssistant() {
		Cursor cursor = db.query("Tb_Assistant", null, null, null, null, null, null);
		return cursor;
	}

	// 添加行到小助手表
	public void insertAssistant(ContentValues cValues) {
		db.insert("Tb_Assistant", "", cValues);
	}

	// 删除小助手表中的全部行
	public void deleteAssistant() {
		// Deletes every assistant row.
		db.delete("Tb_Assistant", null, null);
	}

	// 更新小助手指定id的值
	public void updateAssistant(ContentValues cValues) {
		// The row is chosen by the "id" inside cValues itself. If that key is absent, getAsInteger
		// gives null and the condition "id = null" matches no row.
		db.update("Tb_Assistant", cValues, "id = " + cValues.getAsInteger("id"), null);
	}

	// 查询小助手 图标
	public Cursor queryAssistantIcon() {
		Cursor cursor = db.query("Tb_AssistantIcon", null, null, null, null, null, null);
		return cursor;
	}

	// 添加图标到小助手表
	public void insertAssistantIcon(ContentValues cValues) {
		db.insert("Tb_AssistantIcon", "", cValues);
	}

	// 删除小助手图标的全部行
	public void deleteAssistantIcon() {
		db.delete("Tb_AssistantIcon", null, null);
	}

	// 更新图标中指定id的值
	public void updateAssistantIcon(ContentValues cValues) {
		// The row is selected the same way as in updateAssistant, by cValues' own "id".
		db.update("Tb_AssistantIcon", cValues, "id = " + cValues.getAsInteger("id"), null);
	}

	// 查询所有账户的头像
	public Cursor queryConstantImage(String whereString) {
		// whereString is used as a complete SQL condition; null returns every avatar row.
		Cursor cursor = db.query("t_ryxx_image", null, whereString, null, null, null, null);
		return cursor;
	}

	// 添加头像
	public void insertConstantImage(ContentValues cValues) {
		db.insert("t_ryxx_image", "", cValues);
	}

	// 删除全部头像
	public void deleteConstantImage() {
		db.delete("t_ryxx_image", null, null);
	}

	// 按条件更新头像
	public void updateConstantImage(ContentValues cValues, String whereString) {
		db.update("t_ryxx_image", cValues, whereString, null);
	}

	// 根据userid获取用户头像名
	public String queryLocationName(String id) {
		// A stored path loses everything before its last slash and its last four characters:
		// "a/b/head.png" becomes "/head", with the leading slash kept. Values with no slash, or
		// with a slash only at the start, come back unchanged.
		String ret = "";
		Cursor cursor = db.query("t_ryxx_image", null, "userid = ?", new String[] { id }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = cursor.getString(cursor.getColumnIndex("userhead"));
			if (ret.lastIndexOf("/") > 0)// 判断chang头像名是否拥有完整路径信息
				ret = ret.substring(ret.lastIndexOf("/"), ret.length() - 4);
		}
		cursor.close();
		return ret;
	}

	/* 通过 userid获取头像名 */
	public String getImageByCh(String id) {
		// Returns the raw userhead value with no trimming, or "" when no row has this userid.
		String ret = "";
		Cursor cursor = db.query("t_ryxx_image", null, "userid = ?", new String[] { id }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = cursor.getString(cursor.getColumnIndex("userhead"));
		}
		cursor.close();
		return ret;
	}

	public boolean isOpen() {
		// Throws a NullPointerException if called before the first open().
		return db.isOpen();
	}

	// 添加单位名称
	public void insertBMMC(ContentValues cValues) {
		db.insert("bmmc_table", "", cValues);
	}

	/**
	 * 删除指定表中满足条件的行
	 * 
	 * @param table
	 * @param whereClause
	 * @return 删除的行数
	 */
	public int delete(String table, String whereClause) {
		// A null whereClause deletes every row of the table. Returns the number of rows removed.
		int res = db.delete(table, whereClause, null);
		return res;
	}

}
