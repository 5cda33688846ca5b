// Stands in for org.json (only on Android, not in the stand-in servers): a tiny JSON reader and writer.
// Objects read as LinkedHashMap<String,Object>, arrays as ArrayList<Object>, numbers as Long or Double,
// plus String, Boolean and null; the writer takes the same (any Map / Collection / Number).
package stubs;

import java.util.*;

public final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    /** Parses JSON text; IllegalArgumentException when it is not JSON. */
    public static Object parse(String text) {
        Json p = new Json(text);
        try {
            Object v = p.value();
            if (p.ws() != p.s.length()) throw p.err("trailing characters");
            return v;
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            throw p.err("unexpected end or bad number");
        }
    }

    /** An object, or a string holding the JSON text of one (the app sends "text":"{\"body\":..}"); else null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> obj(Object v) {
        if (v instanceof String t) {
            try { v = parse(t); } catch (RuntimeException e) { return null; }
        }
        return v instanceof Map ? (Map<String, Object>) v : null;
    }

    /** The string (or number / boolean, as text) under k; null when absent or not a scalar. */
    public static String str(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof String || v instanceof Number || v instanceof Boolean ? v.toString() : null;
    }

    /** An ordered object from key, value, key, value, ... */
    public static Map<String, Object> of(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    public static String write(Object v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof Map<?, ?> m) {
            m.forEach((k, x) -> b.append(b.length() == 0 ? "{" : ",").append(write(String.valueOf(k))).append(':').append(write(x)));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (v instanceof Collection<?> c) {
            c.forEach(x -> b.append(b.length() == 0 ? "[" : ",").append(write(x)));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (!(v instanceof String t)) return String.valueOf(v); // number, boolean, null
        for (char c : t.toCharArray()) {
            int k = "\"\\\n\r\t".indexOf(c);
            if (k >= 0) b.append('\\').append("\"\\nrt".charAt(k));
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return "\"" + b + "\"";
    }

    private Object value() {
        char c = s.charAt(ws());
        if (c == '{' || c == '[') {
            i++;
            boolean isObj = c == '{';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            if (!eat(isObj ? '}' : ']')) {
                do {
                    if (!isObj) { l.add(value()); continue; }
                    if (s.charAt(ws()) != '"') throw err("expected a key");
                    String k = string();
                    if (!eat(':')) throw err("expected ':'");
                    m.put(k, value());
                } while (eat(','));
                if (!eat(isObj ? '}' : ']')) throw err("expected ',' or the end of the " + (isObj ? "object" : "array"));
            }
            return isObj ? m : l;
        }
        if (c == '"') return string();
        for (String w : new String[]{"true", "false", "null"})
            if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
        int st = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        if (st == i) throw err("unexpected character");
        String n = s.substring(st, i);
        // Whole numbers of up to 18 digits read as Long, even small ones. Android's org.json gives
        // Integer for values within int range.
        return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private String string() {
        StringBuilder b = new StringBuilder();
        i++; // the opening quote
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') { b.append(c); continue; }
            char e = s.charAt(i++);
            int k = "bfnrt".indexOf(e);
            if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
            else b.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e); // also \" \\ \/
        }
        return b.toString();
    }

    private boolean eat(char c) {
        if (ws() < s.length() && s.charAt(i) == c) { i++; return true; }
        return false;
    }

    private int ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private IllegalArgumentException err(String what) {
        return new IllegalArgumentException("bad JSON at " + i + ": " + what);
    }
}
