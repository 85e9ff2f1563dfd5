/* Notices, meetings, comments, surveys and salary calls of the stand-in for the company's servers. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NoticeApi {
	static final String TZGG = "com.ixronix.basequest.QuestTZGG";

	static void register(final StubServer s) throws Exception {
		final Store st = s.store;
		for (Map<String, String> n : st.rows("notices"))
			if (n.get("fm") != null && n.get("fm").startsWith("/"))
				st.files.put("/dh" + n.get("fm"), CoreApi.png(n.get("fm")));
		// attachments the notice bodies link to
		for (Map<String, String> n : st.rows("notices")) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(/dh/[^\"]+)\"").matcher(n.get("nr"));
			while (m.find())
				st.files.put(m.group(1), (n.get("bt") + " 附件").getBytes("UTF-8"));
		}
		for (Map<String, String> t : st.rows("tiles"))
			if (t.get("url").startsWith("/"))
				st.files.put("/dh" + t.get("url"), CoreApi.png(t.get("url")));

		// notices of the caller's group and org newer than aid; a meeting only for its members and
		// its author. TZLX=getbyaid: the one notice AID.
		s.route("BaseQuestServ:GET_TZGG", r -> {
			if (r.p("TZLX").equals("getbyaid")) {
				Map<String, String> n = st.first("notices", "aid", r.p("AID"));
				if (n == null || !"1".equals(n.get("zt")))
					return Json.obj("SUCCESS", false, "MSG", "通知不存在");
				return Json.obj("SUCCESS", true, "MSG", CoreApi.columns(list(n), "aid", "tzlx", "bt", "czy", "fm", "nr", "czsj"));
			}
			long after = CoreApi.num(r.p("aid"));
			int count = (int) Math.max(CoreApi.num(r.p("count")), 1);
			String me = r.p("sjhm");
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> n : st.find("notices", "JTBM", r.p("jtbm")))
				if ("1".equals(n.get("zt")) && CoreApi.num(n.get("aid")) > after && out.size() < count
						&& (n.get("JGBM").isEmpty() || n.get("JGBM").equals(r.p("jgbm"))) && sees(st, n, me))
					out.add(n);
			return Json.obj("SUCCESS", true, "MSG", CoreApi.columns(out, "aid", "tzlx", "bt", "czy", "fm", "nr", "czsj"));
		});

		// notices withdrawn since miniaid, for the app to delete
		s.route("BaseQuestServ:GetTzggLs", r -> {
			long from = CoreApi.num(r.p("miniaid"));
			List<String> aids = new ArrayList<String>();
			for (Map<String, String> n : st.find("notices", "JTBM", r.p("jtbm")))
				if ("0".equals(n.get("zt")) && CoreApi.num(n.get("aid")) >= from)
					aids.add(n.get("aid"));
			return Json.obj("SUCCESS", true, "MSG", aids);
		});

		// notices of one type newer than aid, as caret text: AID\aBT\aCZSJ\aTZLX\aNR records joined by \r\n
		s.route("itf:newtzggwithsjhm", r -> {
			List<String> recs = new ArrayList<String>();
			for (Map<String, String> n : st.find("notices", "JTBM", r.p("jtbm")))
				if ("1".equals(n.get("zt")) && n.get("tzlx").equals(r.p("tzlx")) && CoreApi.num(n.get("aid")) > CoreApi.num(r.p("aid"))
						&& sees(st, n, r.p("sjhm")))
					recs.add(String.join("\\a", n.get("aid"), n.get("bt"), n.get("czsj"), n.get("tzlx"), n.get("nr")));
			return CoreApi.head(0, "OK", String.join("\\r\\n", recs));
		});

		// the author withdraws his own notice
		s.route("BaseQuestServ:DeleteTzgg", r -> {
			Map<String, String> n = st.first("notices", "aid", r.p("aid"));
			if (n == null || !n.get("czy").equals(r.p("sjhm")))
				return Json.obj("SUCCESS", false, "MSG", "只能删除自己发布的通知");
			n.put("zt", "0");
			return Json.obj("SUCCESS", true, "MSG", "删除成功");
		});

		// every notice type of the group (digest columns, search)
		s.route("BaseQuestServ:GET_DM_TZLX_ALL", r -> Json.obj("SUCCESS", true, "MSG",
				CoreApi.columns(st.find("dm_tzlx_all", "JTBM", r.p("JTBM")), "dmbh", "dmnr")));

		// what a type opens: tiles of a tile page, the address of a web app or of the survey service
		s.route("BaseQuestServ:GetTzlxBZ2", r -> {
			String type = r.p("TZLX");
			List<Object> tiles = new ArrayList<Object>();
			for (Map<String, String> t : st.find("tiles", "parent", type))
				tiles.add(Json.obj("mc", t.get("mc"), "dm", t.get("dm"), "url", t.get("url"), "color",
						Json.obj("a", 255, "r", Integer.parseInt(t.get("r")), "g", Integer.parseInt(t.get("g")),
								"b", Integer.parseInt(t.get("b")))));
			if (!tiles.isEmpty())
				return Json.obj("SUCCESS", true, "MSG", "[" + String.join(",", (List) tiles) + "]");
			Map<String, String> w = st.first("webapps", "tzlx", type);
			if (w != null)
				return Json.obj("SUCCESS", true, "MSG", w.get("url"));
			return Json.obj("SUCCESS", false, "MSG", "没有配置");
		});

		s.route("BaseQuestServ:IS_CONFERENCE", r -> Json.obj("SUCCESS",
				st.first("meeting_admins", "CH", r.p("SJHM")) != null));

		// a new meeting: a notice of type ACK0 for the chosen members
		s.route("/dh/dh/saveByAppTTzgg.do", r -> {
			Map<String, String> me = st.first("people", "CH", r.p("username"));
			if (me == null || r.p("ttzgg.bt").isEmpty())
				return Json.obj("success", false);
			String aid = String.valueOf(nextAid(st));
			String when = r.p("tododate") + " " + r.p("todotime");
			try {
				when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new SimpleDateFormat("yyyy-M-d H:m:s").parse(when));
			} catch (Exception e) {
				// kept as sent
			}
			st.insert("notices", Store.row("JTBM", r.p("ttzgg.jtbm"), "JGBM", "", "aid", aid, "tzlx", r.p("ttzgg.tzlx"),
					"bt", r.p("ttzgg.bt"), "czy", r.p("username"), "fm", "0", "nr", r.p("ttzgg.nr"), "czsj", now(), "zt", "1"));
			for (String ch : r.p("tzry_id").split(","))
				if (!ch.trim().isEmpty())
					st.insert("meeting_members", Store.row("aid", aid, "ch", ch.trim(), "ack", "0", "remark", "", "todotime", when));
			return Json.obj("success", true, "aid", aid);
		});

		// invitees of a meeting and their replies
		s.route("BaseQuestServ:get_tzgg_ack_info", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> m : st.find("meeting_members", "aid", r.p("TZID"))) {
				Map<String, String> p = st.first("people", "CH", m.get("ch"));
				out.add(Json.obj("xm", p == null ? m.get("ch") : p.get("XM"), "ack", m.get("ack"), "ch", m.get("ch"),
						"sjlx", p == null ? "" : p.get("SJLX"), "todotime", m.get("todotime")));
			}
			return Json.obj("SUCCESS", true, "MSG", new Json.Raw("[" + String.join(",", (List) out) + "]"));
		});

		// attend (1) or leave (2), with a remark
		s.route("BaseQuestServ:SetAck", r -> {
			Map<String, String> m = member(st, r.p("TZID"), r.p("SJHM"));
			if (m == null)
				return Json.obj("SUCCESS", false, "MSG", "您不在参会人员中");
			m.put("ack", r.p("ACK"));
			m.put("remark", r.p("ACKJSON"));
			return Json.obj("SUCCESS", true, "MSG", "提交成功");
		});
		s.route("itf:setack", r -> {
			// the app takes any answer as confirmed: none (404) for a non-member
			Map<String, String> m = member(st, r.p("aid"), r.p("sjhm"));
			if (m == null)
				return null;
			m.put("ack", "1");
			return "1";
		});

		// comments and likes of a notice
		s.route("BaseQuestServ:SET_CMT", r -> {
			if (st.first("notices", "aid", r.p("TZID")) == null)
				return Json.obj("SUCCESS", "false", "MSG", "通知不存在");
			st.insert("comments", Store.row("aid", String.valueOf(st.rows("comments").size() + 1), "jtbm", r.p("JTBM"),
					"tzid", r.p("TZID"), "fhid", r.p("FHID"), "fhch", r.p("FHCH"), "fhxm", r.p("FHXM"), "ch", r.p("CH"),
					"xm", r.p("XM"), "cmt", r.p("CMT"), "cmtjson", r.p("CMTJSON"), "cmttime", now(), "praise", r.p("PRAISE")));
			return Json.obj("SUCCESS", "true", "MSG", "成功");
		});
		s.route("BaseQuestServ:GET_CMT", r -> Json.obj("SUCCESS", "true", "MSG", st.find("comments", "tzid", r.p("TZID"))));

		// what the user opened and closed (reply not read)
		s.route("BaseQuestServ:SetGnsyqk", r -> {
			st.insert("usage", Store.row("SJHM", r.p("SJHM"), "STATE", r.p("STATE"), "FUN_PATH", r.p("FUN_PATH"),
					"ACCESS_URL", r.p("ACCESS_URL")));
			return Json.obj("SUCCESS", true);
		});

		// a salary slip: key, value rows of one month
		s.route("BaseQuestServ:GET_GZD", r -> {
			List<Object> items = new ArrayList<Object>();
			for (Map<String, String> g : st.find("salary", "CX", r.p("CX")))
				if (g.get("ZWYF").equals(r.p("ZWYF")))
					items.add(list(g.get("key"), g.get("value")));
			if (items.isEmpty())
				return Json.obj("SUCCESS", "false", "MSG", "没有该月工资单");
			return Json.obj("SUCCESS", "true", "MSG", new Json.Raw(Json.obj("items", items)));
		});

		// surveys: the list, the answer page, the answers
		s.route("/wjdc/appCom/get_wj_list", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> w : st.find("surveys", "jtbm", r.p("jtbm"))) {
				if (!r.p("view").isEmpty() && !r.p("view").equals(w.get("view")))
					continue;
				Map<String, String> a = answer(st, w.get("id"), r.p("sjhm"));
				out.add(Json.obj("id", w.get("id"), "wjms", w.get("wjms"), "jssj", w.get("jssj"), "kssj", w.get("kssj"),
						"wjbt", w.get("wjbt"), "wjlx", w.get("wjlx"), "view", w.get("view"), "wjdf", a == null ? "" : a.get("score")));
			}
			return Json.obj("success", true, "msg", new Json.Raw("[" + String.join(",", (List) out) + "]"));
		});
		s.route("/wjdc/appCom/get_wj", r -> {
			Map<String, String> w = st.first("surveys", "id", r.p("id"));
			if (w == null)
				return null;
			StringBuilder h = new StringBuilder("<html><body><h3>" + w.get("wjbt") + "</h3><p>" + w.get("wjms") + "</p>"
					+ "<form id=f action='save_wj' method='post'><input type=hidden name=id value='" + w.get("id") + "'>"
					+ "<input type=hidden name=sjhm value='" + r.p("sjhm") + "'>");
			String[] q = w.get("questions").split("\\|");
			for (int i = 0; i < q.length; i++)
				h.append("<p>").append(q[i]).append("<br><label><input type=radio name=q").append(i)
						.append(" value=1>是</label><label><input type=radio name=q").append(i).append(" value=0>否</label></p>");
			return h.append("<input type=submit id=submit value='提交'></form></body></html>").toString();
		});
		s.route("/wjdc/appCom/save_wj", r -> {
			int score = 0;
			for (String k : r.params.keySet())
				if (k.startsWith("q") && r.p(k).equals("1"))
					score += 10;
			Map<String, String> a = answer(st, r.p("id"), r.p("sjhm"));
			if (a == null)
				a = st.insert("survey_answers", Store.row("id", r.p("id"), "sjhm", r.p("sjhm")));
			a.put("score", String.valueOf(score));
			return "<html><body><p>提交成功，得分 " + score + "</p><script>window.jsObject.resp('ok');</script></body></html>";
		});

		// a web app page: asks the app for the user through the JS bridge
		s.route("/webapp/index.html", r -> "<html><body><h3>移动办公</h3><p id=who>用户 " + r.p("sjhm") + "</p>"
				+ "<script>function show(s){var u=JSON.parse(s);document.getElementById('who').innerHTML=u.name+' '+u.jgmc;}"
				+ "window.jsObject.getInfo('show');</script></body></html>");
	}

	static boolean sees(Store st, Map<String, String> n, String me) {
		List<Map<String, String>> members = st.find("meeting_members", "aid", n.get("aid"));
		return members.isEmpty() || n.get("czy").equals(me) || member(st, n.get("aid"), me) != null;
	}

	static Map<String, String> member(Store st, String aid, String ch) {
		for (Map<String, String> m : st.find("meeting_members", "aid", aid))
			if (m.get("ch").equals(ch))
				return m;
		return null;
	}

	static Map<String, String> answer(Store st, String id, String sjhm) {
		for (Map<String, String> a : st.find("survey_answers", "id", id))
			if (a.get("sjhm").equals(sjhm))
				return a;
		return null;
	}

	static long nextAid(Store st) {
		long max = 0;
		for (Map<String, String> n : st.rows("notices"))
			max = Math.max(max, CoreApi.num(n.get("aid")));
		return max + 1;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	@SafeVarargs
	static <T> List<T> list(T... items) {
		List<T> l = new ArrayList<T>();
		for (T t : items)
			l.add(t);
		return l;
	}
}
