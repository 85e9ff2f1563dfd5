/* Canteen, library, pictures, weather and steps calls of the stand-in for the company's servers. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscApi {
	static void register(final StubServer s) throws Exception {
		final Store st = s.store;
		// book files and covers, under /dh + wjlj; a doubled slash reaches the same file, as on a web server
		for (Map<String, String> b : st.rows("books")) {
			byte[] text = b.get("nr").replace("\\n", "\n").getBytes("UTF-8");
			st.files.put("/dh" + b.get("wjlj"), text);
			st.files.put("/dh/" + b.get("wjlj"), text);
			st.files.put("/dh" + b.get("fmlj"), CoreApi.png(b.get("fmlj")));
		}

		// canteen, new screen: periods, price quote, balance, orders
		s.route("BaseQuestServ:GetLx", r -> ok(CoreApi.columns(st.find("canteen_lx", "jtbm", r.p("jtbm")), "lx", "lxmc")));
		s.route("BaseQuestServ:CaleTprice", r -> {
			String err = orderError(st, r);
			return err != null ? fail(err) : ok(total(st, r));
		});
		s.route("BaseQuestServ:CurrentYe", r -> ok(balance(st, r.p("jtbm"), r.p("sjhm")).get("ye")));
		s.route("BaseQuestServ:SaveDd", r -> {
			String err = orderError(st, r);
			if (err != null)
				return fail(err);
			long price = total(st, r);
			Map<String, String> ye = balance(st, r.p("jtbm"), r.p("sjhm"));
			if (CoreApi.num(ye.get("ye")) < price)
				return fail("余额不足，当前余额" + ye.get("ye") + "元");
			ye.put("ye", "" + (CoreApi.num(ye.get("ye")) - price));
			Map<String, String> lx = lx(st, r);
			st.insert("canteen_dd", Store.row("aid", nextAid(st, "canteen_dd", ""), "jtbm", r.p("jtbm"), "sjhm", r.p("sjhm"),
					"date", r.p("date"), "lx", r.p("lx"), "num", r.p("num"), "tprice", "" + price, "czsj", now(), "lxmc",
					lx.get("lxmc")));
			return ok("下单成功");
		});
		s.route("BaseQuestServ:GetDdlist", r -> {
			List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
			for (Map<String, String> d : st.find("canteen_dd", "sjhm", r.p("sjhm")))
				if (d.get("jtbm").equals(r.p("jtbm")))
					mine.add(0, d);
			int from = (int) Math.min(CoreApi.num(r.p("start")), mine.size());
			int to = (int) Math.min(from + Math.max(CoreApi.num(r.p("limit")), 1), mine.size());
			return ok(Json.value(mine.subList(from, to)));
		});
		s.route("BaseQuestServ:DeleteDd", r -> {
			Map<String, String> d = st.first("canteen_dd", "aid", r.p("aid"));
			if (d == null)
				return fail("订单不存在");
			st.rows("canteen_dd").remove(d);
			Map<String, String> ye = balance(st, d.get("jtbm"), d.get("sjhm"));
			ye.put("ye", "" + (CoreApi.num(ye.get("ye")) + CoreApi.num(d.get("tprice"))));
			return ok("退订成功");
		});

		// canteen, old screens: periods and meal types, reservations, meals taken
		s.route("BaseQuestServ:Getyczfdm", r -> {
			List<Object> msg = new ArrayList<Object>();
			for (Map<String, String> d : st.rows("canteen_dm")) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(d);
				m.put("bz", new Json.Raw(d.get("bz")));
				msg.add(m);
			}
			return ok(msg);
		});
		s.route("BaseQuestServ:Setycyuyue", r -> {
			if (CoreApi.num(r.p("yysl")) < 1)
				return fail("预约数量有误");
			st.insert("canteen_yy", Store.row("aid", nextAid(st, "canteen_yy", "yy"), "jgbm", r.p("jgbm"), "jtbm", r.p("jtbm"),
					"date", r.p("date"), "sjhm", r.p("sjhm"), "xm", r.p("xm"), "sjlx", r.p("sjlx"), "sjmc", r.p("sjmc"), "yclx",
					r.p("yclx"), "ycmc", r.p("ycmc"), "yysl", r.p("yysl"), "yysj", r.p("yysj"), "dqzt", "0", "czsj", now()));
			return ok("预约成功");
		});
		s.route("BaseQuestServ:Getycackbytime", r -> {
			List<Map<String, String>> today = new ArrayList<Map<String, String>>();
			for (Map<String, String> y : mine(st, "canteen_yy", r))
				if (y.get("date").equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))
					today.add(y);
			return ok(today);
		});
		s.route("BaseQuestServ:Setycack", r -> {
			Map<String, String> yy = null;
			for (Map<String, String> y : st.rows("canteen_yy"))
				if (y.get("aid").equalsIgnoreCase(r.p("yyaid")))
					yy = y;
			if (yy != null && "1".equals(yy.get("dqzt")))
				return fail("该预约已用餐");
			String price = "";
			for (Map<String, String> d : st.find("canteen_dm", "dmbh", r.p("yclx"))) {
				Matcher m = Pattern.compile("\"" + Pattern.quote(r.p("sjlx")) + "\":\"(\\d+)\"").matcher(d.get("bz"));
				if ("yclx".equals(d.get("dmzl")) && m.find())
					price = "" + CoreApi.num(m.group(1)) * CoreApi.num(r.p("ycsl"));
			}
			if (yy != null)
				yy.put("dqzt", "1");
			st.insert("canteen_yc", Store.row("aid", nextAid(st, "canteen_yc", "yc"), "jtbm", r.p("jtbm"), "date", r.p("date"),
					"sjhm", r.p("sjhm"), "xm", r.p("xm"), "sjlx", r.p("sjlx"), "sjmc", r.p("sjmc"), "yclx", r.p("yclx"), "ycmc",
					r.p("ycmc"), "ycsl", r.p("ycsl"), "price", price, "czsj", now()));
			return ok("用餐成功");
		});
		s.route("BaseQuestServ:Getycack", r -> ok(mine(st, "canteen_yc", r)));
		s.route("BaseQuestServ:Getycyuyue", r -> ok(mine(st, "canteen_yy", r)));

		// library: categories and books of the group
		s.route("BaseQuestServ:GET_SXDM", r -> ok(CoreApi.columns(st.find("book_dm", "jtbm", r.p("JTBM")), "dmbh", "dmnr")));
		s.route("BaseQuestServ:GET_BOOK", r -> ok(CoreApi.columns(st.find("books", "jtbm", r.p("JTBM")), "aid", "jtbm", "title",
				"wjlj", "bz", "author", "fmlj", "referrer", "introduce", "dmbhid")));
	}

	static String ok(Object msg) {
		return Json.obj("SUCCESS", true, "MSG", msg);
	}

	static String fail(String msg) {
		return Json.obj("SUCCESS", false, "MSG", msg);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, String> lx(Store st, StubServer.Request r) {
		for (Map<String, String> l : st.find("canteen_lx", "lx", r.p("lx")))
			if (l.get("jtbm").equals(r.p("jtbm")))
				return l;
		return null;
	}

	/** Why an order of r's period and quantity can't be taken, or null. */
	static String orderError(Store st, StubServer.Request r) {
		long num = CoreApi.num(r.p("num"));
		if (lx(st, r) == null)
			return "请选择用餐时段";
		return num < 1 || num > 100 ? "订餐数量须在1到100份之间" : null;
	}

	static long total(Store st, StubServer.Request r) {
		return CoreApi.num(lx(st, r).get("price")) * CoreApi.num(r.p("num"));
	}

	static Map<String, String> balance(Store st, String jtbm, String sjhm) {
		for (Map<String, String> y : st.find("canteen_ye", "sjhm", sjhm))
			if (y.get("jtbm").equals(jtbm))
				return y;
		return st.insert("canteen_ye", Store.row("jtbm", jtbm, "sjhm", sjhm, "ye", "0"));
	}

	static List<Map<String, String>> mine(Store st, String table, StubServer.Request r) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> y : st.find(table, "sjhm", r.p("sjhm")))
			if (y.get("jtbm").equals(r.p("jtbm")))
				out.add(y);
		Collections.reverse(out);
		return out;
	}

	static String nextAid(Store st, String table, String prefix) {
		long max = 0;
		for (Map<String, String> d : st.rows(table))
			max = Math.max(max, CoreApi.num(d.get("aid").substring(prefix.length())));
		return prefix + (max + 1);
	}
}
