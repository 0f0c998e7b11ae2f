// Small working replacement of the app's own server (hosts under .example): an HTTP proxy target on 127.0.0.1 that
// answers plain and CONNECT (TLS) requests, dispatches on the form field "api" and keeps its records in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class AppServer {
    public static final int PORT = Integer.getInteger("yaopai.server.port", 18443);
    static final String HOME = System.getProperty("yaopai.server.home", "stubs/server");
    /** The records, by table name, as in seed.json. */
    public static JsonObject db;
    static ServerSocket serverSocket;
    static SSLContext ssl;
    /** A grey picture, the answer to the picture URLs that the records hold. */
    static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mO4gQMwDC0JAEx5ogGM2JMfAAAAAElFTkSuQmCC";
    static final Class<?>[] APIS = {Api.class, UserApi.class, AlbumsApi.class, ArticleApi.class, DiscoverApi.class, OrderApi.class, FundsApi.class, SignApi.class};

    /**
     * Starts the server unless this class already runs it. It takes the port of the setting; when that is taken (another
     * JVM or another Robolectric sandbox runs one) it takes a free port. Either way it points this JVM's proxy settings
     * at its own port (each Robolectric sandbox has its own copy of this class).
     */
    public static synchronized void ensureStarted() throws Exception {
        if (serverSocket == null) start();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "" + serverSocket.getLocalPort());
        }
    }

    static void start() throws Exception {
        reset();
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(new FileInputStream(new File(HOME, "server.jks")), "yaopai".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "yaopai".toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (BindException taken) {
            serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket s = serverSocket.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        }).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }, "AppServer");
        t.setDaemon(true);
        t.start();
    }

    /** Reloads the records from the seed file (tests start from a known state). */
    public static synchronized void reset() throws Exception {
        db = JsonParser.parseReader(new FileReader(new File(HOME, "seed.json"))).getAsJsonObject();
        Api.sessions.clear();
        UserApi.loginTokens.clear();
        UserApi.openIds.clear();
        UserApi.smsCodes.clear();
        SignApi.files.clear();
        SignApi.tokens.clear();
    }

    static void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String origin = "";
            while (true) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) return;
                String[] req = line.split(" ");
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int i = h.indexOf(':');
                    headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
                }
                if (req[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                    out.flush();
                    // TLS ends here, answered with this server's own key from server.jks for
                    // whatever host the CONNECT line names. An HTTP proxy would instead relay the
                    // tunnel's bytes to that host.
                    SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(s, req[1].split(":")[0], 443, true);
                    tls.setUseClientMode(false);
                    origin = "https://" + req[1].split(":")[0];
                    in = tls.getInputStream();
                    out = tls.getOutputStream();
                    continue;
                }
                // The body is read only by Content-Length. HTTP/1.1 also allows chunked bodies,
                // but here a request without that header counts as having no body.
                byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
                for (int n = 0; n < body.length; ) n += Math.max(0, in.read(body, n, body.length - n));
                String path = req[1].replaceFirst("^https?://[^/]+", ""), url = origin + req[1];
                byte[] answer;
                String type = "application/json; charset=utf-8", status = "200 OK";
                if (path.startsWith("/v1_version/version.json")) {
                    answer = db.get("version").toString().getBytes("UTF-8");
                } else if (path.startsWith("/v1_apk/")) {
                    // The APK path is answered with ApkSize zero bytes, not with a package file.
                    answer = new byte[db.getAsJsonObject("version").get("ApkSize").getAsInt()];
                    type = "application/vnd.android.package-archive";
                } else if (path.startsWith("/v2/query?")) {
                    answer = SignApi.qiniuZone().getBytes("UTF-8"); // Qiniu's config host (uc.qbox.me): the upload hosts
                } else if (String.valueOf(headers.get("content-type")).startsWith("multipart/form-data")) {
                    String r;
                    synchronized (AppServer.class) {
                        r = SignApi.qiniuUpload(headers.get("content-type"), body); // Qiniu's upload host
                    }
                    if (r.contains("\"error\"")) status = "401 Unauthorized";
                    answer = r.getBytes("UTF-8");
                } else if (path.startsWith("/alipay/notify")) {
                    answer = OrderApi.alipayNotify(form(new String(body, "UTF-8"))).getBytes("UTF-8"); // Alipay's asynchronous notice
                    type = "text/plain";
                } else if ((answer = page(path)) != null) {
                    type = "text/html; charset=utf-8";
                } else if (req[0].equals("GET") && (answer = picture(url.replaceFirst("\\?.*", ""))) != null) {
                    type = "image/png";
                } else if (req[0].equals("POST")) {
                    answer = call(form(new String(body, "UTF-8"))).getBytes("UTF-8");
                } else {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                    continue;
                }
                out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + answer.length + "\r\n\r\n").getBytes("UTF-8"));
                out.write(answer);
                out.flush();
            }
        } catch (Exception e) {
            // the connection ended
        } finally {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** The page of an article or event record (/HtmlTransfer/Article?id=N, /HtmlTransfer/Activity?id=N, /article/index?id=N), or null. */
    static synchronized byte[] page(String path) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/(HtmlTransfer/Article|article/index|HtmlTransfer/Activity)/?\\?id=([^&]*)").matcher(path);
        JsonObject r = m.matches() ? Api.find(m.group(1).endsWith("Activity") ? "activities" : "articles", m.group(2)) : null;
        if (r == null) return null;
        return ("<html><head><meta charset=\"utf-8\"><title>" + Api.str(r, "Title") + "</title></head><body><h1>" + Api.str(r, "Title")
                + "</h1>" + Api.str(r, "Content") + "</body></html>").getBytes("UTF-8");
    }

    /** The picture at a URL: a file kept by the Qiniu or LeanCloud stand-in, or the grey picture where a record holds the URL; else null. */
    static synchronized byte[] picture(String url) {
        byte[] f = SignApi.files.get(url);
        synchronized (AVFile.files) {
            if (f == null) f = AVFile.files.get(url);
        }
        if (f != null) return f;
        String records;
        synchronized (AVObject.class) {
            records = db + String.valueOf(AVObject.store).replace("\\/", "/");
        }
        boolean held = java.util.regex.Pattern.compile("[\",]https?:" + java.util.regex.Pattern.quote(url.replaceFirst("^https?:", "")) + "[\",]").matcher(records).find();
        return held ? java.util.Base64.getDecoder().decode(PICTURE) : null;
    }

    static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.size() == 0 ? null : b.toString("UTF-8");
            if (c != '\r') b.write(c);
        }
        return b.toString("UTF-8");
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    /** Runs the method named by the form field "api" ("Albums.Search" is Albums_Search in one of the API classes). */
    public static synchronized String call(Map<String, String> p) throws Exception {
        String api = String.valueOf(p.get("api"));
        for (Class<?> c : APIS) {
            try {
                Method m = c.getDeclaredMethod(api.replace('.', '_'), Map.class);
                Object r = m.invoke(null, p);
                return r instanceof String ? (String) r : new Gson().toJson((JsonElement) r);
            } catch (NoSuchMethodException next) {
            }
        }
        System.out.println("AppServer: no method " + api);
        return Api.fail("no method " + api).toString();
    }

    public static JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }
}
