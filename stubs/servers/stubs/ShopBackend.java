// Stands in for the shop's own backend (https://webhook.example, https://api.example and
// https://webhook-bot.example, path /WhatsappServices/api/1.0/): addfcm keeps one registration (FCM token,
// name, device id, WhatsApp token) per mobile number; GetImage fetches a media URL with a bearer token on
// the app's behalf (in-process, through the other stand-ins only) and answers the bytes.
package stubs;

import com.sun.net.httpserver.Headers;
import java.net.URI;
import java.util.*;
import stubs.StandIns.Reply;
import stubs.StandIns.Req;

final class ShopBackend {
    static final Set<String> HOSTS = Set.of("webhook.example", "api.example", "webhook-bot.example");
    static final String PREFIX = "/WhatsappServices/api/1.0/";

    static Reply handle(Req q) {
        String op = q.path().substring(PREFIX.length());
        if (op.equalsIgnoreCase("addfcm") && q.method().equals("POST")) return addfcm(q);
        if (op.equalsIgnoreCase("GetImage") && (q.method().equals("POST") || q.method().equals("GET"))) return getImage(q);
        return error(404, "no operation " + q.method() + " " + op);
    }

    private static Reply addfcm(Req q) {
        Map<String, Object> in = Json.obj(q.text());
        if (in == null) return error(400, "the body is not a JSON object");
        String mob = Json.str(in, "mob"), token = Json.str(in, "token");
        if (mob == null || mob.isBlank() || token == null || token.isBlank()) return error(400, "mob and token are required");
        boolean had = StandIns.<Map<String, String>>get("registrations").put(mob, q.text()) != null;
        return Reply.json(200, Json.of("status", "ok", "message", had ? "updated" : "saved", "mob", mob),
                (had ? "replaced" : "stored") + " the registration of mob " + mob);
    }

    private static Reply getImage(Req q) {
        Map<String, Object> in = Json.obj(q.text());
        String url = Json.str(in, "Url"), token = Json.str(in, "Token");
        if (url == null || url.isBlank()) return error(400, "Url is required");
        URI u = URI.create(url.trim().replace(" ", "%20"));
        if (u.getHost() == null || !String.valueOf(u.getScheme()).matches("(?i)https?")) return error(400, "Url is not an http(s) URL: " + url);
        Headers h = new Headers();
        if (token != null) h.add("Authorization", "Bearer " + token);
        // only ever answered by the stand-ins themselves: an unknown host gets their 404, nothing goes out
        Reply r = StandIns.route(new Req("GET", u.getHost().toLowerCase(Locale.ROOT), Objects.toString(u.getPath(), ""), h, new byte[0]));
        if (r.status() != 200) return error(502, "fetching " + url + " answered " + r.status());
        return new Reply(200, r.type(), r.body(), "fetched " + url + " in-process: " + r.type() + ", " + r.body().length + " bytes");
    }

    private static Reply error(int status, String message) {
        return Reply.json(status, Json.of("status", "error", "message", message), "error: " + message);
    }
}
