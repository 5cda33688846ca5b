// Stands in for a multipart/form-data library on the server side: splits a request body into its parts
// (boundary from the Content-Type header). Shared by the upload server and the WhatsApp media endpoint.
package stubs;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

final class Multipart {
    record Part(String name, String filename, String contentType, byte[] data) {}

    private static final Pattern BOUNDARY = Pattern.compile("(?i)^\\s*multipart/form-data.*?;\\s*boundary=(?:\"([^\"]+)\"|([^;\\s]+))");

    /** The parts of body; IllegalArgumentException when it is not multipart/form-data. */
    static List<Part> parse(String contentType, byte[] body) {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find()) throw new IllegalArgumentException("Content-Type is not multipart/form-data with a boundary: " + contentType);
        String boundary = "--" + (m.group(1) != null ? m.group(1) : m.group(2));
        byte[] delim = boundary.getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int at = indexOf(body, delim, 0);
        if (at < 0) throw new IllegalArgumentException("multipart body without its boundary");
        List<Part> parts = new ArrayList<>();
        while (true) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') return parts;
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0) throw new IllegalArgumentException("multipart part without the end of its headers");
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) throw new IllegalArgumentException("multipart part without a closing boundary");
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            parts.add(new Part(param(head, "name"), param(head, "filename"), header(head, "Content-Type"),
                    Arrays.copyOfRange(body, headEnd + 4, end)));
            at = end + 2;
        }
    }

    static Part field(List<Part> parts, String name) {
        return parts.stream().filter(p -> name.equals(p.name())).findFirst().orElse(null);
    }

    /** A content type for a file name from its extension; application/octet-stream when unknown. */
    static String typeOf(String fileName) {
        String n = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        String t = URLConnection.guessContentTypeFromName(n);
        if (t != null) return t;
        return Map.of("webp", "image/webp", "mp4", "video/mp4", "3gp", "video/3gpp", "mp3", "audio/mpeg", "ogg", "audio/ogg",
                "pdf", "application/pdf").getOrDefault(n.substring(n.lastIndexOf('.') + 1), "application/octet-stream");
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(head);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static String header(String head, String name) {
        Matcher m = Pattern.compile("(?im)^" + name + ":\\s*(.*?)\\s*$").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
