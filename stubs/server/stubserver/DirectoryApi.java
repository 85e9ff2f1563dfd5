/* Directory, contacts and avatars calls of the stand-in for the company's servers. */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The IM helper's avatars and signatures (table im_heads: userid, userdescription, userhead,
 * ishavehead), the head pictures it serves, and the people a workflow task may be given to. The
 * directory download itself (itf:ryxx) and the region list are CoreApi's, since login needs them.
 */
public class DirectoryApi {
	static final String HEADS = "/imhelper";

	static void register(final StubServer s) throws Exception {
		final Store st = s.store;
		for (Map<String, String> h : st.rows("im_heads"))
			if ("1".equals(h.get("ishavehead")))
				putHead(st, h.get("userhead"), CoreApi.png(h.get("userid")));

		// avatars and signatures of everyone in the caller's group; MSG is the array as text
		s.route("ImQuestServ:GET_MYFRIENDS", r -> {
			List<Object> msg = new ArrayList<Object>();
			for (Map<String, String> p : st.find("people", "JTBM", r.p("JTBM")))
				msg.add(head(st, p.get("CH")));
			return Json.obj("SUCCESS", true, "MSG", Json.value(msg));
		});

		s.route("ImQuestServ:GET_MYHEADURL", r -> {
			Map<String, String> h = head(st, r.p("SJHM"));
			List<Object> msg = new ArrayList<Object>();
			msg.add(Store.row("userhead", h.get("userhead")));
			return Json.obj("SUCCESS", "1".equals(h.get("ishavehead")), "MSG", msg);
		});

		s.route("ImQuestServ:SET_MYUSERDESCRIPTION", r -> {
			if (st.first("people", "CH", r.p("SJHM")) == null)
				return Json.obj("SUCCESS", false, "MSG", "号码不存在");
			head(st, r.p("SJHM")).put("userdescription", r.p("USERDESCRIPTION"));
			return Json.obj("SUCCESS", true, "MSG", "ok");
		});

		// head upload: multipart USERID, USERDESCRIPTION and the picture as file "0"
		s.route("ImQuestServ:SET_MYHEAD", r -> {
			byte[] pic = r.files.get("0");
			if (pic == null || st.first("people", "CH", r.p("USERID")) == null)
				return Json.obj("SUCCESS", false, "MSG", "上传失败");
			Map<String, String> h = head(st, r.p("USERID"));
			String path = "/upload/headfile/" + r.p("USERID") + "_" + System.currentTimeMillis() + ".jpg";
			putHead(st, path, pic);
			h.put("userhead", path);
			h.put("ishavehead", "1");
			if (r.params.containsKey("USERDESCRIPTION"))
				h.put("userdescription", r.p("USERDESCRIPTION"));
			return Json.obj("SUCCESS", true, "MSG", path);
		});

		// people a workflow task may go to: the group's members holding the task's posts
		s.route(CoreApi.COM + "/servlet/TaskUser", r -> {
			List<String> msg = new ArrayList<String>();
			for (Map<String, String> t : st.find("task_users", "taskcode", r.p("taskcode")))
				if (t.get("flowcode").equals(r.p("flowcode")))
					for (Map<String, String> p : st.find("people", "JTBM", r.p("jtbm")))
						if (p.get("CZ").equals(t.get("CZ")))
							msg.add(p.get("CH"));
			return Json.obj("SUCCESS", true, "MSG", msg);
		});
	}

	/** The person's IM row, made (without a picture) the first time it is asked for. */
	static Map<String, String> head(Store st, String userid) {
		Map<String, String> h = st.first("im_heads", "userid", userid);
		if (h == null)
			h = st.insert("im_heads", Store.row("userid", userid, "usernickname", userid, "userdescription", "",
					"userhead", "", "ishavehead", "0"));
		return h;
	}

	/** Serves a head at its full path (.jpg) and at the thumbnail path without the extension. */
	static void putHead(Store st, String userhead, byte[] pic) {
		st.files.put(HEADS + userhead, pic);
		st.files.put(HEADS + userhead.replace(".jpg", ""), pic);
	}
}
