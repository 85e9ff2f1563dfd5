/*
 * The stub server's data: tables of rows (column name to text), seeded from a text file, and files
 * served by path. Part of the stand-in for the company's servers.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, List<Map<String, String>>> saved = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, byte[]> savedFiles = new HashMap<String, byte[]>();

	/**
	 * Seed format: "[table]" starts a table, its next line names the columns, each following line
	 * is a row; columns are separated by tabs; "#" starts a comment line. A value that starts with
	 * "today+N" (or "today-N") gets that day, N days from the day the seed is read, as yyyy-MM-dd.
	 */
	public Store(File seed) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed), "UTF-8"));
		String table = null;
		String[] columns = null;
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[")) {
				table = line.substring(1, line.indexOf(']'));
				columns = null;
			} else if (columns == null) {
				columns = line.split("\t");
			} else {
				String[] v = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < columns.length; i++)
					row.put(columns[i], i < v.length ? relative(v[i]) : "");
				insert(table, row);
			}
		}
		in.close();
	}

	static String relative(String value) {
		Matcher m = Pattern.compile("^today([+-]\\d+)").matcher(value);
		if (!m.find())
			return value;
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + value.substring(m.end());
	}

	public static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	public List<Map<String, String>> rows(String table) {
		List<Map<String, String>> t = tables.get(table);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(table, t);
		}
		return t;
	}

	public Map<String, String> insert(String table, Map<String, String> row) {
		rows(table).add(row);
		return row;
	}

	/** Rows whose column equals the value. */
	public List<Map<String, String>> find(String table, String column, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows(table))
			if (value.equals(r.get(column)))
				out.add(r);
		return out;
	}

	public Map<String, String> first(String table, String column, String value) {
		List<Map<String, String>> l = find(table, column, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Keeps a copy of the data as it stands, for restore(). */
	public void snapshot() {
		saved.clear();
		for (Map.Entry<String, List<Map<String, String>>> t : tables.entrySet())
			saved.put(t.getKey(), copy(t.getValue()));
		savedFiles.clear();
		savedFiles.putAll(files);
	}

	/** Puts the data back as snapshot() kept it; the tables stay the same lists. */
	public void restore() {
		for (Map.Entry<String, List<Map<String, String>>> t : tables.entrySet()) {
			t.getValue().clear();
			if (saved.containsKey(t.getKey()))
				t.getValue().addAll(copy(saved.get(t.getKey())));
		}
		files.clear();
		files.putAll(savedFiles);
	}

	private static List<Map<String, String>> copy(List<Map<String, String>> rows) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rows)
			out.add(new LinkedHashMap<String, String>(r));
		return out;
	}
}
