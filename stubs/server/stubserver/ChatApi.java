/*
 * IM helper (rooms, chat files, head pictures) and friend circle calls of the stand-in for the
 * company's servers. Rooms are kept in tables "rooms" (jid, title, des, pwd, creator) and
 * "roommembers" (room, phone) and made real on the chat server, Debian's ejabberd started by
 * stubs/ejabberd/start.sh, through its ejabberdctl (stubs/ejabberd/ctl.sh).
 */
package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ChatApi {
	static final String MUC = "conference.wzim1";
	static final String PY = "/imhelperpy/autofun/ofroom/";
	static final Random random = new Random();
	static int fileSeq;

	static void register(final StubServer s) {
		final Store st = s.store;
		s.route(PY + "listRoom.py", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> m : st.find("roommembers", "phone", r.p("username"))) {
				Map<String, String> room = st.first("rooms", "jid", m.get("room"));
				if (room != null)
					out.add(Store.row("title", room.get("title"), "des", room.get("des"), "jid", room.get("jid"), "pwd",
							room.get("pwd")));
			}
			return Json.obj("SUCCESS", true, "MSG", out);
		});
		s.route(PY + "listRoomMember.py", r -> {
			Map<String, String> room = st.first("rooms", "jid", r.p("roomname") + "@" + MUC);
			if (room == null)
				return Json.obj("SUCCESS", false, "MSG", new ArrayList<Object>());
			return Json.obj("SUCCESS", true, "MSG", members(st, room.get("jid")));
		});
		s.route(PY + "addRoomByUser.py", r -> {
			String creator = r.p("roomcreate");
			if (creator.isEmpty() || r.p("roomtitle").isEmpty())
				return Json.obj("SUCCESS", false, "MSG", "");
			String node = "u_" + creator + "_" + System.currentTimeMillis();
			String pwd = String.valueOf(100000 + random.nextInt(900000));
			if (!ctl("create_room_with_opts", node, MUC, "wzim1", "[{\"name\":\"persistent\",\"value\":\"true\"},"
					+ "{\"name\":\"password_protected\",\"value\":\"true\"},{\"name\":\"password\",\"value\":\"" + pwd
					+ "\"},{\"name\":\"title\",\"value\":\"" + node + "\"}]"))
				return Json.obj("SUCCESS", false, "MSG", "");
			String jid = node + "@" + MUC;
			st.insert("rooms", Store.row("jid", jid, "title", r.p("roomtitle"), "des", r.p("roomdes"), "pwd", pwd,
					"creator", creator));
			addMembers(st, jid, creator + "," + r.p("member"));
			return Json.obj("SUCCESS", true, "MSG", Store.row("roomJID", jid, "roomdes", r.p("roomdes"),
					"roomPassword", pwd, "roomtitle", r.p("roomtitle")));
		});
		s.route(PY + "addMember.py", r -> {
			String jid = r.p("roomname") + "@" + MUC;
			if (st.first("rooms", "jid", jid) == null || !members(st, jid).contains(r.p("czy")))
				return Json.obj("SUCCESS", false);
			addMembers(st, jid, r.p("member"));
			return Json.obj("SUCCESS", true, "MSG", members(st, jid));
		});
		s.route(PY + "delMember.py", r -> {
			String jid = r.p("roomname") + "@" + MUC;
			Map<String, String> room = st.first("rooms", "jid", jid);
			if (room == null)
				return Json.obj("SUCCESS", false);
			for (String p : r.p("member").split(",")) {
				// The creator removes anyone; everyone else only himself (leaving the group).
				if (p.equals(r.p("czy")) || r.p("czy").equals(room.get("creator")))
					st.rows("roommembers").removeIf(m -> m.get("room").equals(jid) && m.get("phone").equals(p));
			}
			return Json.obj("SUCCESS", true, "MSG", members(st, jid));
		});
		s.route(PY + "deleteRoom.py", r -> {
			String jid = r.p("roomjid");
			if (!st.rows("rooms").removeIf(m -> m.get("jid").equals(jid)))
				return Json.obj("SUCCESS", false);
			st.rows("roommembers").removeIf(m -> m.get("room").equals(jid));
			ctl("destroy_room", jid.split("@")[0], MUC);
			return Json.obj("SUCCESS", true);
		});
		// Chat attachments: stored under /imhelper/upload/offfile/<name>, fetched from there.
		s.route("/imhelper/servlet/offlinefile_up", r -> {
			if (r.files.isEmpty())
				return Json.obj("success", "false", "msg", "no file");
			String name = r.p("from") + "_" + System.currentTimeMillis() + "_" + (++fileSeq);
			String path = "/imhelper/upload/offfile/" + name;
			st.files.put(path, r.files.values().iterator().next());
			return Json.obj("success", "true", "msg", "ok", "fnfull", path);
		});
		s.route("/dhtxl_client/servlet/AddNewStatus", r -> circle(st, r));
		s.route("/imhelper/servlet/offlinefile_del", r -> {
			boolean had = st.files.remove("/imhelper/upload/offfile/" + r.p("fnserver")) != null;
			return Json.obj("success", had ? "true" : "false");
		});
	}

	/** Friend circle: tables "pyq" (posts), "pyqcmt" (likes, comments, replies), "pyqat" (mentions). */
	static Object circle(Store st, StubServer.Request r) {
		String action = r.p("ACTION");
		if (action.equals("GETINFO")) {
			String math = r.p("MATH");
			int id = r.p("ID").isEmpty() ? 0 : Integer.parseInt(r.p("ID"));
			List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : st.find("pyq", "jtbm", r.p("JTBM"))) {
				int aid = Integer.parseInt(p.get("aid"));
				if (math.equals(">") ? aid > id : math.equals("<") ? aid < id : aid == id)
					posts.add(p);
			}
			posts.sort((a, b) -> Integer.parseInt(b.get("aid")) - Integer.parseInt(a.get("aid")));
			int from = Math.min(posts.size(), Integer.parseInt("0" + r.p("INDEX")));
			int to = Math.min(posts.size(), from + Integer.parseInt(r.p("COUNT").isEmpty() ? "10" : r.p("COUNT")));
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> p : posts.subList(from, to))
				out.add(post(st, p, r.p("SJHM")));
			return Json.obj("SUCCESS", true, "MSG", out);
		}
		if (action.equals("UPLOAD")) {
			String aid = String.valueOf(next(st, "pyq"));
			List<String> tp = new ArrayList<String>();
			for (Map.Entry<String, byte[]> f : new java.util.TreeMap<String, byte[]>(r.files).entrySet()) {
				String path = "/dhtxl_client/upload/pyq/" + aid + "_" + f.getKey() + ".jpg";
				st.files.put(path, f.getValue());
				tp.add(path);
			}
			st.insert("pyq", Store.row("aid", aid, "jgbm", r.p("JGBM"), "jtbm", r.p("JTBM"), "xm", r.p("XM"), "ch",
					r.p("CH"), "nr", r.p("NR"), "tpsl", String.valueOf(tp.size()), "tp", String.join(",", tp), "sj",
					r.p("SJ"), "lx", ""));
			for (String at : r.p("RYAT").replaceAll("[\\[\\]\" ]", "").split(","))
				if (!at.isEmpty())
					st.insert("pyqat", Store.row("aid", aid, "ch", at, "sj", r.p("SJ")));
			return Json.obj("SUCCESS", true, "MSG", aid);
		}
		if (action.equals("DELCOMMMENT")) {
			boolean gone = st.rows("pyq").removeIf(p -> p.get("aid").equals(r.p("AID")) && p.get("ch").equals(r.p("CH")));
			if (gone)
				st.rows("pyqcmt").removeIf(c -> c.get("pyqid").equals(r.p("AID")));
			return Json.obj("SUCCESS", gone);
		}
		if (action.equals("SETCOMMMENT")) {
			if (st.first("pyq", "aid", r.p("PYQID")) == null)
				return Json.obj("SUCCESS", false);
			boolean like = r.p("PRAISE").equals("1");
			for (Map<String, String> c : st.find("pyqcmt", "pyqid", r.p("PYQID")))
				if (like && "1".equals(c.get("praise")) && c.get("ch").equals(r.p("CH")))
					return Json.obj("SUCCESS", true);
			st.insert("pyqcmt", Store.row("aid", String.valueOf(next(st, "pyqcmt")), "jtbm", r.p("JTBM"), "pyqid",
					r.p("PYQID"), "fhid", r.p("FHID"), "fhch", r.p("FHCH"), "fhxm", r.p("FHXM"), "ch", r.p("CH"), "xm",
					r.p("XM"), "bmmc", r.p("BMMC"), "cmt", r.p("CMT"), "cmtjson", r.p("CMTJSON"), "cmttime",
					new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), "praise",
					like ? "1" : "0"));
			return Json.obj("SUCCESS", true);
		}
		if (action.equals("GETCMTINFO")) {
			return Json.obj("SUCCESS", "true", "MSG", st.find("pyqcmt", "pyqid", r.p("TZID")));
		}
		if (action.equals("GETCMT_NEWINFO")) {
			// Comments and replies to the user's posts or comments, and posts mentioning the user,
			// newer than TIME.
			String me = r.p("CH"), time = r.p("TIME");
			List<Object> cmts = new ArrayList<Object>(), ats = new ArrayList<Object>();
			for (Map<String, String> c : st.rows("pyqcmt")) {
				Map<String, String> p = st.first("pyq", "aid", c.get("pyqid"));
				if (p != null && !c.get("ch").equals(me) && c.get("cmttime").compareTo(time) > 0
						&& (p.get("ch").equals(me) || c.get("fhch").equals(me))) {
					Map<String, Object> m = new java.util.LinkedHashMap<String, Object>(post(st, p, me));
					m.putAll(c);
					cmts.add(m);
				}
			}
			for (Map<String, String> a : st.find("pyqat", "ch", me)) {
				Map<String, String> p = st.first("pyq", "aid", a.get("aid"));
				if (p != null && a.get("sj").compareTo(time) > 0)
					ats.add(post(st, p, me));
			}
			return Json.obj("SUCCESS", true, "MSG", cmts, "SUCCESSAT", true, "MSGAT", ats);
		}
		return null;
	}

	/** A post as the feed reads it, with its like and comment counts and whether the user likes it. */
	static Map<String, Object> post(Store st, Map<String, String> p, String me) {
		int dz = 0, pl = 0;
		boolean mine = false;
		for (Map<String, String> c : st.find("pyqcmt", "pyqid", p.get("aid"))) {
			if ("1".equals(c.get("praise"))) {
				dz++;
				mine |= c.get("ch").equals(me);
			} else {
				pl++;
			}
		}
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>(p);
		m.put("tp", p.get("tp").isEmpty() ? new ArrayList<String>() : java.util.Arrays.asList(p.get("tp").split(",")));
		m.put("dz", String.valueOf(dz));
		m.put("pl", String.valueOf(pl));
		m.put("praise", mine ? "1" : "0");
		return m;
	}

	static int next(Store st, String table) {
		int max = 0;
		for (Map<String, String> m : st.rows(table))
			max = Math.max(max, Integer.parseInt(m.get("aid")));
		return max + 1;
	}

	static List<String> members(Store st, String jid) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> m : st.find("roommembers", "room", jid))
			out.add(m.get("phone"));
		return out;
	}

	static void addMembers(Store st, String jid, String list) {
		List<String> have = members(st, jid);
		for (String p : list.split(",")) {
			p = p.trim();
			if (!p.isEmpty() && !have.contains(p)) {
				st.insert("roommembers", Store.row("room", jid, "phone", p));
				have.add(p);
			}
		}
	}

	/** Starts the chat server (stubs/ejabberd/start.sh) unless it is running. */
	public static synchronized void ejabberd() throws Exception {
		if (!ctl("status")) {
			Process p = new ProcessBuilder("bash", new File(StubServer.ROOT, "stubs/ejabberd/start.sh").getPath())
					.inheritIO().start();
			if (p.waitFor() != 0)
				throw new IllegalStateException("ejabberd did not start");
		}
	}

	/** Runs ejabberdctl on the chat server that stubs/ejabberd/start.sh started. */
	static boolean ctl(String... args) {
		try {
			List<String> cmd = new ArrayList<String>();
			cmd.add("bash");
			cmd.add(new File(StubServer.ROOT, "stubs/ejabberd/ctl.sh").getPath());
			for (String a : args)
				cmd.add(a);
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String out = new String(StubServer.readAll(p.getInputStream()), "UTF-8");
			int rc = p.waitFor();
			if (rc != 0)
				System.out.println("[ejabberdctl " + args[0] + "] " + out);
			return rc == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
