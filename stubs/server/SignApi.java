// The app server replacement's certification and signed albums (*.ViewAudit, *.SubmitAudit, User.* of these screens, *.Add), File.Token and the Qiniu upload stand-in.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SignApi {
    /** The files kept by the Qiniu upload stand-in, by Url. */
    public static final Map<String, byte[]> files = new HashMap<>();
    /** The upload tokens handed out by File.Token. */
    static final Set<String> tokens = new HashSet<>();

    /** The caller's audit for a role ("Photographer", "Mote", "MakeupArtist"), or null. */
    public static JsonObject audit(JsonObject u, String role) {
        for (JsonElement e : AppServer.table("audits")) {
            JsonObject a = e.getAsJsonObject();
            if (Api.str(u, "Id").equals(Api.str(a, "UserId")) && role.equals(Api.str(a, "Role"))) return a;
        }
        return null;
    }

    /** The user's "applied" flags (IsPhotographerApply, IsMoteApply, IsMakeupArtistApply), from the audits. */
    static void applied(JsonObject u, JsonObject into) {
        for (String role : new String[]{"Photographer", "Mote", "MakeupArtist"}) into.addProperty("Is" + role + "Apply", audit(u, role) != null);
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject viewAudit(Map<String, String> p, String role) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        JsonObject a = audit(u, role);
        if (a == null) return Api.fail("尚未申请认证");
        JsonObject o = Api.ok();
        o.add("State", a.get("State"));
        return o;
    }

    /** A new audit (State "0", under review) with the works, or a new try after a refusal. */
    static JsonObject submitAudit(Map<String, String> p, String role) {
        JsonObject u = Api.user(p), a = u == null ? null : audit(u, role);
        if (u == null) return Api.fail("请先登录");
        if (empty(p.get("works"))) return Api.fail("请上传作品");
        if (a != null && !"2".equals(Api.str(a, "State"))) return Api.fail("已经提交过认证");
        if (a == null) {
            a = new JsonObject();
            a.addProperty("UserId", Api.str(u, "Id"));
            a.addProperty("Role", role);
            AppServer.table("audits").add(a);
        }
        a.addProperty("State", "0");
        a.addProperty("Works", p.get("works"));
        return Api.ok();
    }

    public static JsonObject Photographer_ViewAudit(Map<String, String> p) {
        return viewAudit(p, "Photographer");
    }

    public static JsonObject Mote_ViewAudit(Map<String, String> p) {
        return viewAudit(p, "Mote");
    }

    public static JsonObject MakeupArtist_ViewAudit(Map<String, String> p) {
        return viewAudit(p, "MakeupArtist");
    }

    public static JsonObject Photographer_SubmitAudit(Map<String, String> p) {
        return submitAudit(p, "Photographer");
    }

    public static JsonObject Mote_SubmitAudit(Map<String, String> p) {
        return submitAudit(p, "Mote");
    }

    public static JsonObject MakeupArtist_SubmitAudit(Map<String, String> p) {
        return submitAudit(p, "MakeupArtist");
    }

    /** The caller's model record (its audit's RecordId in "motes"). */
    public static JsonObject Mote_CurrentMote(Map<String, String> p) {
        JsonObject u = Api.user(p), a = u == null ? null : audit(u, "Mote");
        if (u == null) return Api.fail("请先登录");
        if (a == null || !a.has("RecordId")) return Api.fail("还不是认证模特");
        return DiscoverApi.person("motes", "moteAlbums", Api.str(a, "RecordId"));
    }

    /** Keeps the caller's model card (cover, six pictures, the card picture); answers the model record. */
    public static JsonObject Mote_ChangeCard(Map<String, String> p) {
        JsonObject u = Api.user(p), a = u == null ? null : audit(u, "Mote");
        if (u == null) return Api.fail("请先登录");
        if (a == null || !a.has("RecordId")) return Api.fail("还不是认证模特");
        if (empty(p.get("cardCover")) || empty(p.get("cardPictures")) || empty(p.get("card"))) return Api.fail("请上传模卡照片");
        JsonObject m = Api.find("motes", Api.str(a, "RecordId"));
        m.addProperty("CardCover", p.get("cardCover"));
        m.addProperty("CardPictures", p.get("cardPictures"));
        m.addProperty("Card", p.get("card"));
        return DiscoverApi.person("motes", "moteAlbums", Api.str(a, "RecordId"));
    }

    // ---- the user's profile and real name ----

    public static JsonObject User_CurrentUser(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        JsonObject o = u.deepCopy();
        o.remove("Password");
        o.addProperty("Success", true);
        boolean complete = true;
        for (String k : new String[]{"NickName", "Sex", "Avatar", "CityId", "Signature"}) complete &= !empty(Api.str(u, k));
        o.addProperty("IsCompleteness", complete);
        if (!o.has("RealNameState")) o.addProperty("RealNameState", "None");
        applied(u, o);
        return o;
    }

    public static JsonObject User_ChangeInfo(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        if (empty(p.get("nickName"))) return Api.fail("昵称不能为空");
        u.addProperty("NickName", p.get("nickName"));
        u.addProperty("Sex", p.get("sex"));
        u.addProperty("CityId", p.get("location"));
        u.addProperty("Signature", p.get("signature"));
        return Api.ok();
    }

    public static JsonObject User_ChangeAvatar(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        if (empty(p.get("avatar"))) return Api.fail("请上传头像");
        u.addProperty("Avatar", p.get("avatar"));
        return Api.ok();
    }

    /** Takes the real name, ID number and ID photo for review (RealNameState "Pending"). */
    public static JsonObject User_ChangeRealName(Map<String, String> p) {
        JsonObject u = Api.user(p);
        if (u == null) return Api.fail("请先登录");
        if (empty(p.get("realName")) || empty(p.get("idNumber")) || empty(p.get("idNumberImages"))) return Api.fail("请填写姓名、证件号并上传证件照");
        u.addProperty("RealName", p.get("realName"));
        u.addProperty("IdNumber", p.get("idNumber"));
        u.addProperty("IdNumberImages", p.get("idNumberImages"));
        u.addProperty("RealNameState", "Pending");
        return Api.ok();
    }

    // ---- signed albums ----

    public static JsonObject MoteAlbumsTag_List(Map<String, String> p) {
        return Api.result(Api.all("moteTags"));
    }

    public static JsonObject MakeupArtistAlbumsTag_List(Map<String, String> p) {
        return Api.result(Api.all("makeupArtistTags"));
    }

    /** A new album of a certified user in the role's table, with its photos and tags (ids from the tag lists). */
    static JsonObject addAlbum(Map<String, String> p, String role, String table, JsonArray tags) {
        JsonObject u = Api.user(p), a = u == null ? null : audit(u, role);
        if (u == null) return Api.fail("请先登录");
        if (a == null || !"1".equals(Api.str(a, "State"))) return Api.fail("认证通过后才能上传作品");
        if (empty(p.get("title")) || empty(p.get("cover"))) return Api.fail("请填写作品名称并上传封面");
        JsonObject r = new JsonObject(), detail = new JsonObject();
        JsonArray photos = new JsonArray(), chosen = new JsonArray();
        r.addProperty("Id", String.valueOf(AppServer.table(table).size() + 1));
        r.addProperty("UserId", a.has("RecordId") ? Api.str(a, "RecordId") : Api.str(u, "Id"));
        r.addProperty("Title", p.get("title"));
        r.addProperty("Description", p.get("description"));
        r.addProperty("Cover", p.get("cover"));
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().matches("photos\\[\\d+\\]\\.Url")) {
                JsonObject photo = new JsonObject();
                photo.addProperty("Url", e.getValue());
                photos.add(photo);
            } else if (e.getKey().startsWith("Detail.")) {
                String v = e.getValue(), k = e.getKey().substring(7);
                if (v.equals("true") || v.equals("false")) detail.addProperty(k, Boolean.parseBoolean(v));
                else detail.addProperty(k, v);
            }
        }
        for (String id : String.valueOf(p.get("tags")).split(",\\s*")) {
            for (JsonElement t : tags) if (id.equals(Api.str(t.getAsJsonObject(), "Id"))) chosen.add(t);
        }
        r.add("Photos", photos);
        r.add("Tags", chosen);
        if (table.equals("albums")) {
            r.addProperty("Price", p.get("price"));
            r.addProperty("Marks", "0");
            r.addProperty("Service", p.get("service"));
            r.addProperty("CreationTime", Api.now());
            r.add("Detail", detail);
        } else {
            r.addProperty("State", "0");
            r.addProperty("Marks", 0);
        }
        AppServer.table(table).add(r);
        JsonObject o = Api.ok();
        o.addProperty("Result", Api.str(r, "Id"));
        return o;
    }

    public static JsonObject Albums_Add(Map<String, String> p) {
        JsonArray tags = new JsonArray();
        for (JsonObject group : Api.all("tags")) {
            for (JsonElement t : group.getAsJsonArray("Tags")) {
                JsonObject tag = new JsonObject();
                tag.add("Id", t.getAsJsonObject().get("Id"));
                tag.add("Name", t.getAsJsonObject().get("Name"));
                tags.add(tag);
            }
        }
        return addAlbum(p, "Photographer", "albums", tags);
    }

    public static JsonObject MoteAlbums_Add(Map<String, String> p) {
        return addAlbum(p, "Mote", "moteAlbums", idsAndNames("moteTags"));
    }

    public static JsonObject MakeupArtistAlbums_Add(Map<String, String> p) {
        return addAlbum(p, "MakeupArtist", "makeupArtistAlbums", idsAndNames("makeupArtistTags"));
    }

    static JsonArray idsAndNames(String table) {
        JsonArray l = new JsonArray();
        for (JsonObject t : Api.all(table)) {
            JsonObject tag = new JsonObject();
            tag.add("Id", t.get("Id"));
            tag.add("Name", t.get("Name"));
            l.add(tag);
        }
        return l;
    }

    // ---- Qiniu ----

    /** An upload token in Qiniu's form (access key, signature, put policy with scope and deadline). */
    public static JsonObject File_Token(Map<String, String> p) {
        if (Api.user(p) == null) return Api.fail("请先登录");
        String policy = "{\"scope\":\"photoapp-" + p.get("type") + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        JsonObject o = Api.ok();
        // Qiniu's token has, between the access key and the encoded policy, the URL-safe Base64 of
        // an HMAC-SHA1 of that policy made with the secret key; here that part is a random UUID,
        // and only the policy part is built as Qiniu builds it.
        o.addProperty("Token", "photoapp:" + UUID.randomUUID() + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)));
        tokens.add(Api.str(o, "Token"));
        return o;
    }

    /** The answer of Qiniu's config host (uc.qbox.me/v2/query): the upload hosts of the bucket's zone. */
    static String qiniuZone() {
        return "{\"ttl\":86400,\"up\":{\"acc\":{\"main\":[\"upload.qiniup.com\"]},\"src\":{\"main\":[\"up.qiniup.com\"]},"
                + "\"old_acc\":{\"main\":[\"upload.qbox.me\"]},\"old_src\":{\"main\":[\"up.qbox.me\"]}}}";
    }

    /** Qiniu's form upload (multipart: token, key, file): keeps the file and answers its key and Url; refuses a token File.Token did not hand out. */
    static String qiniuUpload(String contentType, byte[] body) {
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String name = part.substring(0, head).replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
            parts.put(name, part.substring(head + 4, part.length() - 2));
        }
        JsonObject o = new JsonObject();
        // The token is only looked up among those File.Token handed out, and its deadline and
        // scope are not read, whereas Qiniu checks the signature and refuses an expired token.
        if (!tokens.contains(parts.get("token"))) {
            o.addProperty("error", "bad token");
            return o.toString();
        }
        // A form without a key gets a null key here, where Qiniu names the file by its hash. The
        // answer also has no hash field, which Qiniu's default answer carries next to the key.
        String key = parts.get("key");
        o.addProperty("key", key);
        o.addProperty("Url", "http://img.photoapp.example/" + key);
        files.put(Api.str(o, "Url"), parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
        return o.toString();
    }
}
