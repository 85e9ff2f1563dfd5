/* Start, login and main-screen calls of the stand-in for the company's servers. */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class CoreApi {
	static final String COM = "/dhtxl_client";
	static final SecureRandom RANDOM = new SecureRandom();

	static void register(final StubServer s) throws Exception {
		final Store st = s.store;
		// pictures the data names: assistant images and icons, start pictures
		for (Map<String, String> r : st.rows("dm_tzlx"))
			st.files.put(r.get("bz"), png(r.get("bz")));
		for (Map<String, String> r : st.rows("dm_tzlx_icon"))
			st.files.put(r.get("url"), png(r.get("url")));
		for (Map<String, String> r : st.rows("start_info"))
			st.files.put(new java.net.URL(r.get("picpath") + r.get("startpic")).getPath(), png(r.get("startpic")));

		s.route("/activehit.html", r -> "ok");

		// SMS gateway: a code for a company number, sent out; the app gets only its MD5 and length
		s.route("/cmpp_client/servlet/CheckCodeV2", r -> {
			String sjhm = r.p("sjhm");
			if (st.first("people", "CH", sjhm) == null)
				return Json.obj("resultcode", "1", "resultmsg", "发送号码不在白名单中");
			String code = String.format("%06d", RANDOM.nextInt(999999));
			st.insert("sms_codes", Store.row("sjhm", sjhm, "code", code));
			s.send("SMS to " + sjhm + ": 验证码 " + code);
			String data = Json.obj("chk", md5(code + sjhm.replace("1", "2")), "cklen", code.length());
			return Json.obj("resultcode", "0", "resultmsg", "WZ_SUCCESS", "data", data);
		});

		// login: 1#JTBM#JGBM#DH#XM#JTMC#JGMC for a company number
		s.route("itf:dxsq", r -> {
			Map<String, String> p = st.first("people", "CH", r.p("sjhm"));
			if (p == null)
				return "0";
			return "1#" + p.get("JTBM") + "#" + p.get("JGBM") + "#" + p.get("DH") + "#" + p.get("XM") + "#"
					+ p.get("JTMC") + "#" + jgmc(st, p.get("JGBM"));
		});

		// directory of the caller's group: fields joined by the text \a, records by the text \r\n
		s.route("itf:ryxx", r -> {
			Map<String, String> me = st.first("people", "CH", r.p("sjhm"));
			if (me == null)
				return head(1, "号码不存在", "");
			List<String> recs = new ArrayList<String>();
			List<Map<String, String>> group = st.find("people", "JTBM", me.get("JTBM"));
			group.sort((a, b) -> a.get("QP").compareTo(b.get("QP"))); // in pinyin order, as the lists show it
			for (Map<String, String> p : columns(group, "JGBM", "JTBM", "DH", "JTMC",
					"QY", "BMMC", "XM", "QP", "JP", "CH", "SJLX", "ZJ", "CZ", "EMAIL", "QQ"))
				recs.add(String.join("\\a", p.values()));
			return head(0, "OK", String.join("\\r\\n", recs));
		});

		// regions to choose before the download
		s.route("BaseQuestServ:GET_DEPARTMENT", r -> {
			Map<String, String> me = st.first("people", "CH", r.p("SJHM"));
			if (me == null)
				return Json.obj("SUCCESS", false, "MSG", "号码不存在");
			Set<String> qy = new LinkedHashSet<String>();
			for (Map<String, String> p : st.find("people", "JTBM", me.get("JTBM")))
				qy.add(p.get("QY"));
			List<Object> msg = new ArrayList<Object>();
			for (String q : qy)
				msg.add(Store.row("qy", q));
			return Json.obj("SUCCESS", true, "MSG", msg);
		});

		// org name (after 4 characters) and the number of people of the caller's group
		s.route("itf:rycount", r -> {
			Map<String, String> me = st.first("people", "CH", r.p("sjhm"));
			if (me == null)
				return head(1, "号码不存在", "");
			return head(0, "OK", "JGMC" + jgmc(st, me.get("JGBM")) + "\\a" + st.find("people", "JTBM", me.get("JTBM")).size());
		});

		// a token per number, kept; the app stores its salted MD5
		s.route("BaseQuestServ:GET_TOKEN", r -> {
			String sjhm = r.p("SJHM");
			if (st.first("people", "CH", sjhm) == null)
				return Json.obj("SUCCESS", "false", "MSG", "号码不存在");
			Map<String, String> t = st.first("tokens", "SJHM", sjhm);
			if (t == null)
				t = st.insert("tokens", Store.row("SJHM", sjhm, "TOKEN", new BigInteger(64, RANDOM).toString(16)));
			return Json.obj("SUCCESS", "true", "MSG", t.get("TOKEN"));
		});

		// assistant rows and icons of the group; MSG is the array as text
		// GET_DM_TZLX: MSG is the array itself (read both as an array and as text)
		s.route("BaseQuestServ:GET_DM_TZLX", r -> Json.obj("SUCCESS", true, "MSG",
				columns(st.find("dm_tzlx", "JTBM", r.p("JTBM")), "dmbh", "dmnr", "plsx", "dqzt", "bz")));
		s.route("BaseQuestServ:GET_DM_TZLX_ICON", r -> Json.obj("SUCCESS", true, "MSG",
				Json.value(columns(st.find("dm_tzlx_icon", "JTBM", r.p("JTBM")), "tzbm", "tzmc", "plsx", "dqzt", "url"))));

		// start picture and carousel of the group
		s.route("BaseQuestServ:GET_BASE_INFO", r -> {
			List<Map<String, String>> rows = columns(st.find("start_info", "jtbm", r.p("JTBM")), "aid", "delay", "jtbm",
					"startpic", "picpath", "lx", "url");
			return Json.obj("SUCCESS", true, "STARTUP_INFO", rows.isEmpty() ? null : rows.get(0), "ADVERT_INFO", rows);
		});

		// notice lists and withdrawals: NoticeApi

		s.route("ImQuestServ:GET_DATETIME", r -> Json.obj("SUCCESS", "true", "MSG",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));

		// newest version of the app: apk address (after 4 characters), version code, description
		s.route("itf:bbxxapp", r -> {
			Map<String, String> v = st.first("app_versions", "app", r.p("app"));
			if (v == null)
				return head(1, "没有版本信息", "");
			return head(0, "OK", "URL:" + v.get("url") + "\\a" + v.get("bbh") + "\\a" + v.get("desc"));
		});
	}

	/** The head the itf calls answer with: size^err^msg^zip^body. */
	static String head(int err, String msg, String body) throws Exception {
		return body.getBytes("UTF-8").length + "^" + err + "^" + msg + "^0^" + body;
	}

	static String jgmc(Store st, String jgbm) {
		Map<String, String> o = st.first("orgs", "JGBM", jgbm);
		return o == null ? "" : o.get("JGMC");
	}

	static List<Map<String, String>> columns(List<Map<String, String>> rows, String... names) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows) {
			Map<String, String> m = Store.row();
			for (String n : names)
				m.put(n, r.get(n));
			out.add(m);
		}
		return out;
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, d));
	}

	/** A plain picture in a colour taken from its name. */
	static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		for (int x = 0; x < 96; x++)
			for (int y = 0; y < 96; y++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
