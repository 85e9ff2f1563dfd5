/* Reads multipart/form-data uploads for the stub server. Part of the stand-in for the company's servers. */
package stubserver;

public class Multipart {
	/** Puts each text part into r.params and each file part into r.files (by field name). */
	static void parse(StubServer.Request r, String type) throws Exception {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
		String all = new String(r.body, "ISO-8859-1");
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String data = part.substring(head + 4);
			if (data.endsWith("\r\n"))
				data = data.substring(0, data.length() - 2);
			String name = attr(headers, "name");
			String file = attr(headers, "filename");
			if (name == null)
				continue;
			byte[] bytes = data.getBytes("ISO-8859-1");
			if (file != null) {
				r.files.put(name, bytes);
				r.fileNames.put(name, new String(file.getBytes("ISO-8859-1"), "UTF-8"));
			} else {
				r.params.put(name, new String(bytes, "UTF-8"));
			}
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0)
			i = headers.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int s = i + key.length() + 3;
		return headers.substring(s, headers.indexOf('"', s));
	}
}
