/*
 * Forms, query pages, record lists and workflow calls of the stand-in for the company's servers.
 * Form templates, combo options and flows come from seed.txt; a sent form becomes a record the
 * record list returns; a workflow submit moves its instance along the flow's steps.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormApi {
	static final String FLOW = "/flow_com/task/";
	static final int PAGE = 5;
	/** Submit fields that route a step rather than belong to its document. */
	static final List<String> ROUTING = java.util.Arrays.asList("jsonuser", "flowcode", "actioncode", "sjhm", "instid", "taskid", "jtbm");

	static void register(final StubServer s) {
		final Store st = s.store;

		// a form, query page or record list template by its code; other codes as NoticeApi has them
		final StubServer.Api other = s.routeOf("BaseQuestServ:GetTzlxBZ2");
		s.route("BaseQuestServ:GetTzlxBZ2", r -> {
			Map<String, String> t = st.first("form_templates", "code", r.p("TZLX"));
			if (t != null)
				return MiscApi.ok(t.get("msg"));
			return other == null ? MiscApi.fail("没有配置") : other.handle(r);
		});

		// whether a person of the group may open a page
		s.route("BaseQuestServ:FormCando", r -> Json.obj("SUCCESS", st.first("people", "CH", r.p("sjhm")) != null));

		// combo options [[key,label]], narrowed by the parent value when the field has one
		s.route("BaseQuestServ:GetFormOptions", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> o : st.find("form_options", "field", r.p("field")))
				if (o.get("parent").isEmpty() || o.get("parent").equals(r.p("parent")))
					out.add(Json.value(java.util.Arrays.asList(o.get("key"), o.get("label"))));
			return MiscApi.ok("[" + String.join(",", (List) out) + "]");
		});

		// a sent form: its fields and files become a record of its type
		s.route("BaseQuestServ:SubmitForm", r -> {
			Map<String, String> p = st.first("people", "CH", r.p("sjhm"));
			if (r.p("tzlx").isEmpty())
				return MiscApi.fail("缺少类型");
			Map<String, String> rec = Store.row("aid", MiscApi.nextAid(st, "form_records", ""), "tzlx", r.p("tzlx"),
					"xm", p == null ? "" : p.get("XM"), "czsj", MiscApi.now());
			for (Map.Entry<String, String> e : r.params.entrySet())
				if (!e.getKey().startsWith("_") && !e.getKey().equals("METHOD") && !e.getKey().equals("tzlx"))
					rec.put(e.getKey(), e.getValue());
			List<String> pics = new ArrayList<String>();
			for (String key : new java.util.TreeSet<String>(r.files.keySet())) {
				String path = "/dhtxl_client/upload/form/" + rec.get("aid") + "_" + key + ext(r.fileNames.get(key));
				st.files.put(path, r.files.get(key));
				if (key.startsWith("pic"))
					pics.add("http://www.shortnum.example" + path);
				rec.put(key, path);
			}
			rec.put("pic", Json.value(pics));
			st.insert("form_records", rec);
			return Json.obj("SUCCESS", true, "MSG", "提交成功");
		});

		// records of a type, newest first, PAGE at a time below MINAID; empty criteria match all
		s.route("BaseQuestServ:GetFormRecords", r -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>(st.find("form_records", "tzlx", r.p("tzlx")));
			Collections.reverse(rows);
			List<Object> out = new ArrayList<Object>();
			long below = r.p("MINAID").isEmpty() ? Long.MAX_VALUE : CoreApi.num(r.p("MINAID"));
			for (Map<String, String> row : rows) {
				if (out.size() == PAGE)
					break;
				if (CoreApi.num(row.get("aid")) >= below || !matches(row, r, "rq") || !matches(row, r, "qy")
						|| !matches(row, r, "bz"))
					continue;
				JSONObject j = new JSONObject(row);
				j.put("pic", new JSONArray(row.containsKey("pic") ? row.get("pic") : "[]"));
				out.add(new Json.Raw(j.toString()));
			}
			return MiscApi.ok(Json.value(out));
		});

		// files sent with notices and saved with flow documents, as their texts link them
		for (Map<String, String> f : st.rows("served_files"))
			st.files.put(f.get("path"), f.get("text").getBytes(java.nio.charset.StandardCharsets.UTF_8));

		// the H5 query page: it asks the app for the user's details through the jsObject bridge
		st.files.put("/dhtxl_client/webform/query.html", ("<html><head><meta charset='utf-8'></head><body>"
				+ "<h3>网页查询</h3><div id='me'></div><script>function show(s){var u=JSON.parse(s);"
				+ "document.getElementById('me').innerHTML=u.name+' '+u.ch+' '+u.bmmc;}"
				+ "if(window.jsObject){jsObject.getInfo('show');}</script></body></html>").getBytes(
				java.nio.charset.StandardCharsets.UTF_8));

		// the flow's task definitions, with each task's addresses, inputs and file groups
		s.route(FLOW + "getflow", r -> {
			Map<String, String> f = st.first("flows", "flowcode", r.p("flowcode"));
			return f == null ? MiscApi.fail("没有该流程") : MiscApi.ok(f.get("tasks"));
		});

		// steps waiting for this person
		s.route(FLOW + "gettasktodo", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> t : st.find("flow_steps", "taskuser", r.p("sjhm"))) {
				Map<String, String> in = st.first("flow_insts", "instid", t.get("instid"));
				if (!t.get("state").equals("1") || !in.get("state").equals("0"))
					continue;
				out.add(Json.obj("taskid", t.get("taskid"), "instid", in.get("instid"), "flowname", in.get("flowname"),
						"flowcode", in.get("flowcode"), "owner", in.get("owner"), "taskcode", t.get("taskcode"),
						"docid", in.get("docid"), "instname", in.get("instname"), "txt", t.get("taskname"),
						"txt2", "申请人：SJHM\n事由：" + in.get("instname") + "\n环节：" + t.get("taskname"), "sjhm", in.get("owner")));
			}
			return MiscApi.ok("[" + String.join(",", (List) out) + "]");
		});

		// instances this person started or handled
		s.route(FLOW + "getattention", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> in : st.rows("flow_insts")) {
				boolean mine = in.get("owner").equals(r.p("sjhm"));
				for (Map<String, String> l : st.find("flow_logs", "instid", in.get("instid")))
					mine |= l.get("czy").equals(r.p("sjhm"));
				if (mine)
					out.add(Json.obj("instid", in.get("instid"), "flowcode", in.get("flowcode"), "flowname", in.get("flowname"),
							"eddate", in.get("eddate"), "instname", in.get("instname"), "state", in.get("state"),
							"stdate", in.get("stdate"), "taskname", current(st, in), "owner", in.get("owner")));
			}
			return MiscApi.ok("[" + String.join(",", (List) out) + "]");
		});

		// each step of an instance in the flow's order: its handler and state (0 not reached, 1 to do, 2 done)
		s.route(FLOW + "gettasklist", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> t : st.find("flow_steps", "instid", r.p("instid")))
				out.add(Json.obj("aid", t.get("taskid"), "taskcode", t.get("taskcode"), "taskname", t.get("taskname"),
						"taskuser", t.get("taskuser"), "state", t.get("state")));
			return MiscApi.ok("[" + String.join(",", (List) out) + "]");
		});

		s.route(FLOW + "gettasklog", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> l : st.find("flow_logs", "instid", r.p("instid")))
				out.add(Json.value(l));
			return MiscApi.ok("[" + String.join(",", (List) out) + "]");
		});

		// the values a step saved
		s.route(FLOW + "getdata", r -> {
			Map<String, String> d = st.first("flow_docs", "docid", r.p("docid"));
			return d == null ? MiscApi.fail("没有数据") : MiscApi.ok(d.get("json"));
		});

		s.route(FLOW + "getcomments", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, String> c : st.find("flow_comments", "instid", r.p("instid")))
				out.add(Json.value(c));
			return MiscApi.ok("[" + String.join(",", (List) out) + "]");
		});

		s.route(FLOW + "comment", r -> {
			if (r.p("msg").trim().isEmpty() || st.first("flow_insts", "instid", r.p("instid")) == null)
				return MiscApi.fail("评论失败");
			st.insert("flow_comments", Store.row("aid", MiscApi.nextAid(st, "flow_comments", ""), "instid", r.p("instid"),
					"czsj", MiscApi.now(), "fromuser", r.p("fromuser"), "touser", r.p("touser"), "msg", r.p("msg")));
			return MiscApi.ok("评论成功");
		});

		// a handled step: its values are saved, logged, and the action moves the instance
		s.route(FLOW + "submit", r -> submit(s, r));
	}

	/** A stored file's address keeps only the sent name's extension (names may not be ASCII). */
	static String ext(String name) {
		return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
	}

	static boolean matches(Map<String, String> row, StubServer.Request r, String key) {
		return r.p(key).isEmpty() || r.p(key).equals(row.get(key));
	}

	static String current(Store st, Map<String, String> in) {
		for (Map<String, String> t : st.find("flow_steps", "instid", in.get("instid")))
			if (t.get("state").equals("1"))
				return t.get("taskname");
		return "";
	}

	static Object submit(StubServer s, StubServer.Request r) throws Exception {
		Store st = s.store;
		String sjhm = r.p("sjhm");
		JSONObject users = new JSONObject(r.p("jsonuser").isEmpty() ? "{}" : r.p("jsonuser"));
		Map<String, String> in = st.first("flow_insts", "instid", r.p("instid"));
		Map<String, String> flow = st.first("flows", "flowcode", in == null ? r.p("flowcode") : in.get("flowcode"));
		if (flow == null)
			return MiscApi.fail("没有该流程");
		JSONArray tasks = new JSONArray(flow.get("tasks"));
		String action = r.p("actioncode").isEmpty() ? "next_" : r.p("actioncode");
		int at = 0;
		if (in != null) {
			Map<String, String> step = st.first("flow_steps", "taskid", r.p("taskid"));
			if (step == null || !step.get("state").equals("1") || !step.get("taskuser").equals(sjhm)
					|| !in.get("state").equals("0"))
				return MiscApi.fail("该任务已处理");
			at = st.find("flow_steps", "instid", in.get("instid")).indexOf(step);
		}
		// who takes the instance next: chosen on the step strip, or the handler set before
		String code = tasks.getJSONObject(Math.min(at + 1, tasks.length() - 1)).getString("taskcode");
		if (action.startsWith("trans_"))
			code = tasks.getJSONObject(at).getString("taskcode");
		String to = users.optString(code);
		if (to.isEmpty() && in != null)
			for (Map<String, String> t : st.find("flow_steps", "instid", in.get("instid")))
				if (t.get("taskcode").equals(code) && !action.startsWith("trans_"))
					to = t.get("taskuser");
		boolean onward = action.startsWith("next_") || action.startsWith("new_");
		if (onward && at + 1 < tasks.length() && to.isEmpty())
			return MiscApi.fail("请选择" + tasks.getJSONObject(at + 1).getString("taskname") + "环节的办理人");
		if (action.startsWith("trans_") && (to.isEmpty() || to.equals(sjhm)))
			return MiscApi.fail("请选择转交的对象");
		if (!onward && !action.matches("(back|trans|complete|terminal)_.*"))
			return MiscApi.fail("未知操作");

		if (in == null) {
			// a new instance of the flow named in the address; its first step is the sender's
			String instid = MiscApi.nextAid(st, "flow_insts", "I");
			in = st.insert("flow_insts", Store.row("instid", instid, "flowcode", flow.get("flowcode"), "flowname",
					flow.get("flowname"), "instname", r.p("reason"), "owner", sjhm, "state", "0", "stdate", MiscApi.now(),
					"eddate", "", "docid", "", "aid", instid));
			for (int i = 0; i < tasks.length(); i++)
				st.insert("flow_steps", Store.row("instid", instid, "taskid", i == 0 ? newTaskid(st) : "", "taskcode",
						tasks.getJSONObject(i).getString("taskcode"), "taskname", tasks.getJSONObject(i).getString("taskname"),
						"taskuser", i == 0 ? sjhm : "", "state", i == 0 ? "1" : "0"));
		}
		List<Map<String, String>> steps = st.find("flow_steps", "instid", in.get("instid"));
		Map<String, String> step = steps.get(at);

		// the saved values; files are kept and named by {fileurl, filename}
		JSONObject doc = new JSONObject();
		for (Map.Entry<String, String> e : r.params.entrySet())
			if (!e.getKey().startsWith("_") && !ROUTING.contains(e.getKey()))
				doc.put(e.getKey(), e.getValue());
		String docid = MiscApi.nextAid(st, "flow_docs", "D");
		for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
			String path = "/flow_com/upload/" + docid + "_" + e.getKey() + ext(r.fileNames.get(e.getKey()));
			st.files.put(path, e.getValue());
			doc.put(e.getKey(), new JSONObject().put("fileurl", "http://www.shortnum.example" + path)
					.put("filename", r.fileNames.get(e.getKey())).toString());
		}
		st.insert("flow_docs", Store.row("aid", docid, "docid", docid, "json", doc.toString()));
		if (in.get("docid").isEmpty())
			in.put("docid", docid);
		st.insert("flow_logs", Store.row("aid", MiscApi.nextAid(st, "flow_logs", ""), "actioncode", action, "actionname",
				actionName(tasks.getJSONObject(at), action), "czsj", MiscApi.now(), "czy", sjhm, "flowcode", in.get("flowcode"),
				"flowname", in.get("flowname"), "instid", in.get("instid"), "jtbm", r.p("jtbm"), "taskcode", step.get("taskcode"),
				"taskid", step.get("taskid"), "taskname", step.get("taskname"), "version", "1", "msg", r.p("msg"), "docid", docid));

		// handlers chosen on the step strip for steps not yet reached
		for (Map<String, String> t : steps)
			if (t.get("state").equals("0") && !users.optString(t.get("taskcode")).isEmpty())
				t.put("taskuser", users.optString(t.get("taskcode")));
		step.put("state", "2");
		Map<String, String> then = null;
		if (onward && at + 1 < steps.size()) {
			then = steps.get(at + 1);
		} else if (onward || action.startsWith("complete_")) {
			finish(in, "1");
		} else if (action.startsWith("terminal_")) {
			finish(in, "-1");
		} else if (action.startsWith("back_")) {
			if (at > 0)
				step.put("state", "0");
			then = steps.get(Math.max(0, at - 1));
		} else {
			then = step;
			then.put("taskuser", to);
		}
		if (then != null) {
			then.put("state", "1");
			then.put("taskid", newTaskid(st));
		}
		return MiscApi.ok("提交成功");
	}

	static void finish(Map<String, String> in, String state) {
		in.put("state", state);
		in.put("eddate", MiscApi.now());
	}

	static String newTaskid(Store st) {
		long max = 0;
		for (Map<String, String> t : st.rows("flow_steps"))
			max = Math.max(max, CoreApi.num(t.get("taskid").replace("K", "")));
		return "K" + (max + 1);
	}

	/** The label the task's action combo gives the code, e.g. "同意" for next_1. */
	static String actionName(JSONObject task, String action) throws Exception {
		JSONArray input = task.optJSONArray("input");
		for (int i = 0; input != null && i < input.length(); i++) {
			if (!input.getJSONObject(i).optString("name").equals("actioncode"))
				continue;
			JSONArray src = new JSONArray(input.getJSONObject(i).optString("src"));
			for (int n = 0; n < src.length(); n++)
				if (src.getJSONObject(n).has(action))
					return src.getJSONObject(n).getString(action);
		}
		return "提交";
	}
}
