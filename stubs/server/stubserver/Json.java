/* Writes the JSON that the stub server answers with. Part of the stand-in for the company's servers. */
package stubserver;

import java.util.Collection;
import java.util.Map;

public class Json {
	/** An object from key, value pairs; a value may be a String, Number, Boolean, Map, Collection or Raw. */
	public static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (i > 0)
				sb.append(',');
			sb.append(q(String.valueOf(kv[i]))).append(':').append(value(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	/** Text already in JSON form, written as it is. */
	public static class Raw {
		final String json;

		public Raw(String json) {
			this.json = json;
		}
	}

	@SuppressWarnings("unchecked")
	public static String value(Object v) {
		if (v == null)
			return "null";
		if (v instanceof Raw)
			return ((Raw) v).json;
		if (v instanceof Number || v instanceof Boolean)
			return v.toString();
		if (v instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (sb.length() > 1)
					sb.append(',');
				sb.append(q(e.getKey())).append(':').append(value(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (v instanceof Collection) {
			StringBuilder sb = new StringBuilder("[");
			for (Object o : (Collection<Object>) v) {
				if (sb.length() > 1)
					sb.append(',');
				sb.append(value(o));
			}
			return sb.append(']').toString();
		}
		return q(v.toString());
	}

	public static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
