/* Settings, feedback, push history, share, app update and contact count calls of the stand-in for the company's servers. */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SettingsApi {
	static void register(final StubServer s) throws Exception {
		final Store st = s.store;
		// the apk of each version the update check names (version check and rycount: CoreApi)
		for (Map<String, String> v : st.rows("app_versions")) {
			byte[] apk = new byte[64 * 1024];
			for (int i = 0; i < apk.length; i++)
				apk[i] = (byte) (i * 31 + v.get("bbh").hashCode());
			st.files.put(new java.net.URL("http://" + v.get("url")).getPath(), apk);
		}

		// feedback and crash reports, kept with the request's signature
		s.route("BaseQuestServ:SET_YJFK", r -> {
			if (r.p("YJFK").trim().isEmpty())
				return Json.obj("SUCCESS", "false", "MSG", "意见内容为空");
			st.insert("feedback", Store.row("SJHM", r.p("SJHM"), "YJFK", r.p("YJFK"), "BBH", r.p("BBH"), "time", now(),
					"_timestamp", r.p("_timestamp"), "_keycode", r.p("_keycode")));
			return Json.obj("SUCCESS", "true", "MSG", "");
		});

		// pushes sent to the caller's group or number, newest first; MSG is the array as text
		s.route("BaseQuestServ:GET_PUSH", r -> {
			List<Map<String, String>> rows = CoreApi.columns(st.rows("pushes"), "jtbm", "sjhm", "content", "time");
			rows.removeIf(p -> !p.get("jtbm").equals(r.p("JTBM")) || !(p.get("sjhm").isEmpty() || p.get("sjhm").equals(r.p("SJHM"))));
			rows.sort((a, b) -> b.get("time").compareTo(a.get("time")));
			return Json.obj("SUCCESS", "true", "MSG", Json.value(CoreApi.columns(rows, "content", "time")));
		});

		weather(s);

		// a share of the app: who shared it with whom (numbers joined by commas)
		s.route("BaseQuestServ:SET_FXYL", r -> {
			for (String n : r.p("bfxr").split(","))
				if (!n.trim().isEmpty())
					st.insert("shares", Store.row("fxr", r.p("fxr"), "bfxr", n.trim(), "time", now()));
			return Json.obj("SUCCESS", "true");
		});
	}

	// the forecast of a city, in the shape of the map service's weather API (hosts: api.map.baidu.com)
	static void weather(final StubServer s) {
		s.route("/telematics/v3/weather", r -> {
			List<Map<String, String>> days = s.store.find("weather", "city", r.p("location"));
			if (days.isEmpty())
				return Json.obj("error", -3, "status", "No result available");
			List<Object> data = new java.util.ArrayList<Object>();
			for (Map<String, String> d : days)
				data.add(Store.row("date", d.get("day") + (d.get("now").isEmpty() ? "" : " (实时：" + d.get("now") + ")"),
						"dayPictureUrl", "", "nightPictureUrl", "", "weather", d.get("weather"), "wind", d.get("wind"),
						"temperature", d.get("temperature")));
			return Json.obj("error", 0, "status", "success", "results",
					java.util.Collections.singletonList(new Json.Raw(Json.obj("currentCity", r.p("location"), "weather_data", data))));
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
