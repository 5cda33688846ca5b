// Stands in for the WhatsApp Business Cloud API (https://graph.facebook.com/v18.0/...): message templates
// per business account, sending messages from a phone-number id (text, image/document/..., template),
// media upload (multipart "file"), media lookup and media download. Every call needs a bearer token.
package stubs;

import java.security.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import stubs.StandIns.Reply;
import stubs.StandIns.Req;

final class WhatsAppCloudApi {
    static final String MEDIA_URL = "https://graph.facebook.com/v18.0/media-bytes/";

    static Reply handle(Req q) {
        String auth = q.header("Authorization");
        // Any non-blank bearer token passes here, while the real Cloud API checks the token itself
        // and answers code 190 for one it does not accept.
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank())
            return err(401, 190, "Invalid OAuth access token - Cannot parse access token", "refused: no bearer token");
        String[] s = q.path().substring("/v18.0/".length()).split("/");
        boolean get = q.method().equals("GET"), post = q.method().equals("POST");
        if (s.length == 2 && s[1].equals("message_templates") && post) return addTemplate(s[0], q);
        if (s.length == 2 && s[1].equals("message_templates") && get) return listTemplates(s[0]);
        // Any phone-number id is accepted by this stub, unlike the real API, which refuses an id
        // that does not exist or that the token may not use.
        if (s.length == 2 && s[1].equals("messages") && post) return send(s[0], q);
        if (s.length == 2 && s[1].equals("media") && post) return addMedia(s[0], q);
        if (s.length == 2 && s[0].equals("media-bytes") && get) return media(s[1], true);
        if (s.length == 1 && get) return media(s[0], false);
        return err(400, 100, "Unsupported " + q.method() + " request on " + q.path(), "unsupported");
    }

    private static Map<String, List<Map<String, Object>>> templates() { return StandIns.get("templates"); }

    private static Reply addTemplate(String business, Req q) {
        Map<String, Object> in = Json.obj(q.text());
        if (in == null) return err(400, 100, "The request body is not a JSON object", "rejected template: body not JSON");
        String name = Json.str(in, "name"), lang = Json.str(in, "language"), cat = Json.str(in, "category");
        for (String[] f : new String[][]{{"name", name}, {"language", lang}, {"category", cat}})
            if (f[1] == null || f[1].isBlank()) return err(400, 100, "(#100) The parameter " + f[0] + " is required.", "rejected template: no " + f[0]);
        if (!(in.get("components") instanceof List))
            return err(400, 100, "(#100) The parameter components is required and must be an array.", "rejected template: no components array");
        // A new template gets APPROVED, or whatever status the body names, whereas the real API
        // puts new templates under review and does not take their status from the request.
        String status = Optional.ofNullable(Json.str(in, "status")).orElse("APPROVED"), id = templates().getOrDefault(business, List.of()).stream() // an edit keeps its id
                .filter(x -> name.equals(x.get("name")) && lang.equals(x.get("language"))).map(x -> (String) x.get("id")).findFirst().orElseGet(StandIns::newId);
        Map<String, Object> t = Json.of("name", name, "components", in.get("components"), "language", lang,
                "status", status, "category", cat, "id", id);
        List<Map<String, Object>> list = templates().computeIfAbsent(business, k -> new CopyOnWriteArrayList<>());
        boolean replaced;
        synchronized (list) {
            // Posting the same name and language again replaces the stored template under its old
            // id, while the real API refuses a duplicate and edits a template through its id.
            replaced = list.removeIf(x -> name.equals(x.get("name")) && lang.equals(x.get("language")));
            list.add(t);
        }
        return ok(Json.of("id", id, "status", status, "category", cat), (replaced ? "replaced" : "stored") + " template "
                + name + "/" + lang + " (" + status + ") as id " + id + " of business " + business);
    }

    private static Reply listTemplates(String business) {
        List<Map<String, Object>> list = List.copyOf(templates().getOrDefault(business, List.of()));
        return ok(Json.of("data", list), "answered " + list.size() + " template(s) of business " + business);
    }

    private static Reply send(String phoneId, Req q) {
        Map<String, Object> in = Json.obj(q.text());
        if (in == null) return err(400, 100, "The request body is not a JSON object", "rejected message: body not JSON");
        if (!"whatsapp".equals(Json.str(in, "messaging_product")))
            return err(400, 100, "(#100) The parameter messaging_product is required and must be \"whatsapp\".", "rejected message: messaging_product");
        String to = Json.str(in, "to"), type = Optional.ofNullable(Json.str(in, "type")).orElse("text");
        if (to == null || to.isBlank()) return err(400, 100, "(#100) The parameter to is required.", "rejected message: no to");
        Map<String, Object> c = Json.obj(in.get(type)); // an object, or a string holding one
        String problem = null;
        int code = 100;
        switch (type) {
            case "text" -> {
                if (blank(Json.str(c, "body"))) problem = "(#100) The parameter text['body'] is required.";
                else if (Json.str(c, "body").length() > 4096) problem = "(#100) Param text['body'] must be at most 4096 characters long.";
            }
            case "image", "document", "audio", "video", "sticker" -> {
                String link = Json.str(c, "link"), id = Json.str(c, "id");
                if (id != null && !StandIns.<Map<String, Object[]>>get("media").containsKey(id)) problem = "(#100) Unknown media id " + id + ".";
                else if (id == null && (link == null || !link.matches("(?i)https?://\\S+")))
                    problem = "(#100) The parameter " + type + "['link'] or " + type + "['id'] is required.";
            }
            case "template" -> {
                String name = Json.str(c, "name"), lang = Json.str(Json.obj(c == null ? null : c.get("language")), "code");
                if (blank(name) || blank(lang)) problem = "(#100) The parameters template['name'] and template['language']['code'] are required.";
                else {
                    code = 132001;
                    // Templates of every business count here and their parameters go unchecked,
                    // whereas the real API looks only at the account that owns the sending phone
                    // number and checks the parameters against the components.
                    List<String> found = templates().values().stream().flatMap(List::stream) // any business: the app names none
                            .filter(t -> name.equals(t.get("name")) && lang.equals(t.get("language"))).map(t -> (String) t.get("status")).toList();
                    if (found.isEmpty()) problem = "(#132001) Template name does not exist in the translation: " + name + " (" + lang + ")";
                    else if (!found.contains("APPROVED")) problem = "(#132001) Template " + name + " (" + lang + ") is " + found.get(0) + ", not APPROVED";
                }
            }
            default -> problem = "(#100) Unsupported message type " + type + ".";
        }
        if (problem != null) return err(400, code, problem, "rejected " + type + " message to " + to + ": " + problem);
        String id = "wamid." + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        StandIns.<List<Map<String, String>>>get("messages").add(Map.of("id", id, "phoneNumberId", phoneId, "to", to, "type", type, "body", q.text(),
                "token", q.header("Authorization").substring(7)));
        return ok(Json.of("messaging_product", "whatsapp", "contacts", List.of(Json.of("input", to, "wa_id", to)),
                "messages", List.of(Json.of("id", id))), "recorded " + type + " message " + id + " from " + phoneId + " to " + to);
    }

    private static Reply addMedia(String phoneId, Req q) {
        List<Multipart.Part> parts;
        try {
            // The messaging_product field is not required here, though the real media upload asks
            // for it.
            parts = Multipart.parse(q.header("Content-Type"), q.body());
        } catch (IllegalArgumentException e) {
            return err(400, 100, e.getMessage(), "rejected media: " + e.getMessage());
        }
        Multipart.Part f = Multipart.field(parts, "file"), typeField = Multipart.field(parts, "type");
        if (f == null) return err(400, 100, "(#100) The parameter file is required.", "rejected media: no file part");
        String type = f.contentType();
        if (type == null || type.contains("*")) type = typeField != null ? new String(typeField.data()).trim() : Multipart.typeOf(f.filename());
        String id = StandIns.newId();
        StandIns.<Map<String, Object[]>>get("media").put(id, new Object[]{type, f.data()});
        return ok(Json.of("id", id), "stored media " + id + " (" + type + ", " + f.data().length + " bytes) for " + phoneId);
    }

    private static Reply media(String id, boolean bytes) {
        Object[] m = StandIns.<Map<String, Object[]>>get("media").get(id); // {content type, bytes}
        if (m == null) return err(404, 100, "(#100) Unknown media id " + id + ".", "no media " + id);
        byte[] b = (byte[]) m[1];
        if (bytes) return new Reply(200, (String) m[0], b, "served media " + id + " (" + m[0] + ", " + b.length + " bytes)");
        return ok(Json.of("messaging_product", "whatsapp", "url", MEDIA_URL + id, "mime_type", m[0], "sha256", sha256(b),
                "file_size", (long) b.length, "id", id), "answered the URL of media " + id);
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }
    private static Reply ok(Object json, String note) { return Reply.json(200, json, note); }

    private static Reply err(int status, int code, String message, String note) {
        return Reply.json(status, Json.of("error", Json.of("message", message, "type", "OAuthException", "code", code)), note);
    }

    private static String sha256(byte[] b) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b)); }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
}
