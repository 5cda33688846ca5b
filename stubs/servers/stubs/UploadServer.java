// Stands in for the upload server the app posts files to (https://203.0.113.10:11021/api/AndroidUpload,
// multipart field "file", reached through the CONNECT proxy port) and for the host that serves the stored
// files back (https://download.example/uploads/<stored name>).
package stubs;

import java.util.*;
import java.util.regex.*;
import stubs.StandIns.Reply;
import stubs.StandIns.Req;

final class UploadServer {
    static final String UPLOAD_HOST = "203.0.113.10", UPLOAD_PATH = "/api/AndroidUpload", DOWNLOAD_HOST = "download.example";

    static Reply handle(Req q) {
        Map<String, byte[]> files = StandIns.get("uploads");
        if (q.path().startsWith("/uploads/")) {
            if (!q.method().equals("GET")) return error(405, "only GET serves uploads");
            String name = q.path().substring("/uploads/".length());
            byte[] b = files.get(name);
            if (b == null) return error(404, "no uploaded file " + name);
            String type = Multipart.typeOf(name);
            return new Reply(200, type, b, "served upload " + name + " (" + type + ", " + b.length + " bytes)");
        }
        if (!q.method().equals("POST")) return error(405, "only POST uploads");
        Multipart.Part f;
        try {
            f = Multipart.field(Multipart.parse(q.header("Content-Type"), q.body()), "file");
        } catch (IllegalArgumentException e) {
            return error(400, e.getMessage());
        }
        if (f == null || f.filename() == null) return error(400, "multipart field \"file\" with a file name is required");
        Matcher m = Pattern.compile("\\.[A-Za-z0-9]{1,10}$").matcher(f.filename());
        String ext = m.find() ? m.group() : "", name;
        do name = UUID.randomUUID().toString().substring(0, 13).replace("-", "") + ext;
        while (files.putIfAbsent(name, f.data()) != null);
        String url = "https://" + DOWNLOAD_HOST + "/uploads/" + name;
        return Reply.json(200, Json.of("urls", List.of(Json.of("urlNormal", url, "fileName", name))),
                "stored " + f.filename() + " as " + name + " (" + f.data().length + " bytes)");
    }

    private static Reply error(int status, String message) {
        return Reply.json(status, Json.of("error", message), "error: " + message);
    }
}
