/*
 * Answers the app's HTTP requests from a JSON data object, acting as a proxy that listens on the
 * loopback address only. start() builds one TLS context per JVM from a keytool-made key, then an
 * accept thread hands each connection to a pool of up to 32 daemon threads. serve() reads each
 * request line and its headers, turns a CONNECT into a server-side TLS session on the same socket,
 * and passes each request's path, query and form body to route(). route() is synchronized, so the
 * vote counts and the per-token saved words it changes are updated one request at a time. Its
 * handlers build JSON, XML, HTML or file replies from the data, and any RuntimeException they
 * throw becomes a 500 reply.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's web services, which cannot be reached here: the grammar and listening
 * API at ApiConfig.BASE_URL, the grammar test and subtitle servers, the audio file hosts, the
 * dictionary lookup and word-list API, the glosbe.com pages and the promotion API.
 * It listens on 127.0.0.1 only and is reached as an HTTP proxy (absolute-form requests, and
 * CONNECT for https, which it ends with a self-signed certificate made by the JDK's keytool).
 * Every reply is computed from the JSON data handed to it; votes and saved words are kept.
 * Requests are routed on the path alone, so any host (and any BASE_URL) matches.
 */
public class StubServer {

    /** The https hosts the app's code names; the certificate is made for them. */
    static final String[] TLS_HOSTS = {"apps.dictionary.example", "api.dictionary.example", "glosbe.com"};
    private static KeyStore keyStore;
    private static SSLContext serverContext;

    private final JsonObject data;
    private final File baseDir;
    private final Map<Long, Integer> votes = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> userWords = new HashMap<>();
    private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<>());
    private ServerSocket serverSocket;
    private ThreadPoolExecutor pool;

    public StubServer(JsonObject data) {
        this(data, new File("."));
    }

    /** Relative file paths in the data are resolved against baseDir. */
    public StubServer(JsonObject data, File baseDir) {
        this.data = data;
        this.baseDir = baseDir;
    }

    public StubServer(File dataFile) throws IOException {
        this(read(dataFile), dataFile.getAbsoluteFile().getParentFile());
    }

    private static JsonObject read(File file) throws IOException {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.getPort());
        Thread.currentThread().join();
    }

    /** Binds 127.0.0.1:port (0 = any free port) and serves until stop(). */
    public StubServer start(int port) throws Exception {
        initTls();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = new ThreadPoolExecutor(0, 32, 30, TimeUnit.SECONDS, new SynchronousQueue<>(), r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(this::acceptLoop, "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        synchronized (sockets) {
            for (Socket s : sockets) s.close();
        }
        pool.shutdownNow();
    }

    /** The certificate the https replies are signed with, as a trust store. */
    public KeyStore getTrustStore() throws Exception {
        initTls();
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("stub", keyStore.getCertificate("stub"));
        return trust;
    }

    public TrustManager[] getTrustManagers() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(getTrustStore());
        return factory.getTrustManagers();
    }

    /** A client SSLContext that trusts this server (for Ion's SSL middleware or HttpsURLConnection). */
    public SSLContext getClientContext() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, getTrustManagers(), null);
        return context;
    }

    private static synchronized void initTls() throws Exception {
        if (serverContext != null) return;
        // A new key pair is made on the first call in each JVM, so a trust store taken from an
        // earlier run does not match this run's certificate.
        Path dir = Files.createTempDirectory("stubserver");
        File store = dir.resolve("stub.p12").toFile();
        StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:127.0.0.1");
        for (String host : TLS_HOSTS) san.append(",dns:").append(host);
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stub", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "stubpass", "-keypass", "stubpass")
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "stubpass".toCharArray());
        }
        store.delete();
        dir.toFile().delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubpass".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        keyStore = ks;
        serverContext = context;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                try {
                    pool.execute(() -> serve(socket));
                } catch (RejectedExecutionException e) {
                    socket.close(); // more than 32 open connections
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- HTTP/1.1 ----

    private record Reply(int status, String type, byte[] body) {
        Reply(String type, String body) {
            this(200, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Reply NOT_FOUND = new Reply(404, "text/plain", new byte[0]);
    private static final String JSON = "application/json; charset=utf-8";

    private void serve(Socket socket) {
        sockets.add(socket);
        Socket current = socket;
        try {
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
                // Unlike a standard proxy, which would tunnel a CONNECT through to the named host,
                // the tunnel ends here: TLS is served on this socket, and the requests inside it
                // are routed like plain ones.
                if (request[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    String host = request[1].substring(0, request[1].lastIndexOf(':'));
                    SSLSocket ssl = (SSLSocket) serverContext.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    current = ssl;
                    in = ssl.getInputStream();
                    out = ssl.getOutputStream();
                    continue;
                }
                // Only Content-Length bodies are read. A chunked body, which HTTP/1.1 allows, is
                // not decoded: with no Content-Length nothing is read, and its bytes would then be
                // taken as the next request line.
                int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
                byte[] body = in.readNBytes(length);
                if (body.length < length) throw new EOFException();
                URI uri = new URI(request[1]);
                Reply reply;
                try {
                    reply = route(request[0], uri.getPath(), parseForm(uri.getRawQuery()),
                            parseForm(new String(body, StandardCharsets.UTF_8)));
                } catch (RuntimeException e) {
                    reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                String connection = headers.getOrDefault("connection", headers.getOrDefault("proxy-connection", ""));
                boolean close = connection.equalsIgnoreCase("close")
                        || (request.length > 2 && request[2].equals("HTTP/1.0") && !connection.equalsIgnoreCase("keep-alive"));
                String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error")
                        + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                        + (close ? "\r\nConnection: close" : "") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(reply.body);
                out.flush();
                if (close) return;
            }
        } catch (Exception e) {
            // the client went away or sent what this parser does not read: drop the connection
        } finally {
            sockets.remove(socket);
            try {
                current.close();
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') line.write(b);
        if (b == -1 && line.size() == 0) return null;
        return line.toString(StandardCharsets.ISO_8859_1).replaceFirst("\r$", "");
    }

    /** Parses a query string or a form-urlencoded body. */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    // ---- routes ----

    private static final Pattern LESSONS = Pattern.compile(".*/lessons/(\\d+)");
    private static final Pattern STORIES = Pattern.compile(".*/(?:stories|dialogs)/(\\d+)");
    private static final Pattern COUNT = Pattern.compile(".*/grammar/numb-cat-questions/(\\d+)");
    private static final Pattern TEST = Pattern.compile(".*/grammar/getTest/(\\d+)/(\\d+)");
    private static final Pattern GLOSBE = Pattern.compile("/en/([^/]+)/(.+)");

    synchronized Reply route(String method, String path, Map<String, String> query, Map<String, String> form) {
        Matcher m;
        if (path.endsWith("/cats")) return query.containsKey("lang") ? listeningCats() : grammarCats();
        if ((m = LESSONS.matcher(path)).matches()) return lessons(Long.parseLong(m.group(1)));
        if ((m = STORIES.matcher(path)).matches()) return stories(Long.parseLong(m.group(1)), query.getOrDefault("max_date", ""));
        if (path.endsWith("/vote")) return vote(Long.parseLong(query.get("id")), "1".equals(query.get("vote")));
        if ((m = COUNT.matcher(path)).matches()) return new Reply("text/plain", String.valueOf(questions(Long.parseLong(m.group(1))).size()));
        if ((m = TEST.matcher(path)).matches()) return test(Long.parseLong(m.group(1)), Integer.parseInt(m.group(2)));
        if (path.endsWith("/story/sub")) return subs(Long.parseLong(query.get("id")));
        if (path.endsWith("/looked-up/saveUserWord")) return saveUserWord(form);
        if (path.endsWith("/looked-up/syncUserWords")) return syncUserWords(form);
        if (path.endsWith("/looked-up")) return method.equals("POST") ? lookupPage(query, form.get("html")) : lookup(query);
        if ((m = GLOSBE.matcher(path)).matches()) return glosbePage(m.group(2), m.group(1));
        if (path.endsWith("/promote/v1")) return promotions(query.getOrDefault("package", ""));
        return file(path);
    }

    private JsonArray list(JsonObject parent, String name) {
        JsonElement e = parent.get(name);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject copy(JsonObject from, String... names) {
        JsonObject to = new JsonObject();
        for (String name : names) to.add(name, from.has(name) ? from.get(name) : new com.google.gson.JsonPrimitive(""));
        return to;
    }

    private Reply grammarCats() {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(data, "grammar")) {
            JsonObject cat = copy(e.getAsJsonObject(), "id", "title", "published");
            cat.addProperty("questions", list(e.getAsJsonObject(), "questions").size());
            out.add(cat);
        }
        return new Reply(JSON, out.toString());
    }

    private JsonObject grammarCat(long id) {
        for (JsonElement e : list(data, "grammar")) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return new JsonObject();
    }

    private Reply lessons(long catId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(grammarCat(catId), "lessons")) {
            JsonObject lesson = copy(e.getAsJsonObject(), "id", "title", "intro_img", "content", "published", "date_edit");
            lesson.addProperty("vote", votes(lesson.get("id").getAsLong(), e.getAsJsonObject().get("vote")));
            out.add(lesson);
        }
        return new Reply(JSON, out.toString());
    }

    private Reply listeningCats() {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(data, "listening")) out.add(copy(e.getAsJsonObject(), "id", "title", "thumb", "description"));
        return new Reply(JSON, out.toString());
    }

    /** Stories updated after maxDate ("yyyy-MM-dd HH:mm:ss" compares as text); all when it is empty. */
    private Reply stories(long catId, String maxDate) {
        JsonArray out = new JsonArray();
        for (JsonElement c : list(data, "listening")) {
            if (c.getAsJsonObject().get("id").getAsLong() != catId) continue;
            for (JsonElement e : list(c.getAsJsonObject(), "stories")) {
                JsonObject s = e.getAsJsonObject();
                if (!maxDate.isEmpty() && str(s, "updated").compareTo(maxDate) <= 0) continue;
                JsonObject story = copy(s, "id", "title", "audio", "dialog", "status", "duration", "image", "updated");
                story.addProperty("liked", votes(s.get("id").getAsLong(), s.get("liked")));
                byte[] audio = s.has("size") ? null : bytes("/audios/estory/" + str(s, "audio"));
                story.addProperty("size", s.has("size") ? s.get("size").getAsLong() : audio == null ? 0 : audio.length);
                out.add(story);
            }
        }
        return new Reply(JSON, out.toString());
    }

    private JsonObject story(long id) {
        for (JsonElement c : list(data, "listening"))
            for (JsonElement e : list(c.getAsJsonObject(), "stories"))
                if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    private int votes(long id, JsonElement initial) {
        return votes.computeIfAbsent(id, k -> initial == null ? 0 : initial.getAsInt());
    }

    /** One like more (vote=1) or one taken back (vote=0) for a lesson or story id; answers the total. */
    private Reply vote(long id, boolean up) {
        JsonObject item = story(id);
        for (JsonElement c : list(data, "grammar"))
            for (JsonElement e : list(c.getAsJsonObject(), "lessons"))
                if (e.getAsJsonObject().get("id").getAsLong() == id) item = e.getAsJsonObject();
        if (item == null) return NOT_FOUND;
        JsonElement initial = item.has("vote") ? item.get("vote") : item.get("liked");
        int total = Math.max(0, votes(id, initial) + (up ? 1 : -1));
        votes.put(id, total);
        return new Reply("text/plain", String.valueOf(total));
    }

    private JsonArray questions(long catId) {
        return list(grammarCat(catId), "questions");
    }

    /** Up to 15 questions from offset, as parseTestFile reads them: correct and explanation in Base64. */
    private Reply test(long catId, int offset) {
        JsonArray questions = questions(catId);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<test>\n");
        for (int i = offset; i < Math.min(offset + 15, questions.size()); i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            xml.append("<item><id>").append(esc(str(q, "id"))).append("</id><question>").append(esc(str(q, "question")))
                    .append("</question><answers>");
            for (JsonElement a : list(q, "answers")) xml.append("<answer>").append(esc(a.getAsString())).append("</answer>");
            String explanation = str(q, "explanation");
            xml.append("</answers><correct>").append(b64(str(q, "correct"))).append("</correct><explanation>")
                    .append(explanation.isEmpty() ? "" : b64(explanation)).append("</explanation><articles>");
            for (JsonElement a : list(q, "articles")) {
                xml.append("<article id=\"").append(esc(str(a.getAsJsonObject(), "id"))).append("\">")
                        .append(esc(str(a.getAsJsonObject(), "title"))).append("</article>");
            }
            xml.append("</articles></item>\n");
        }
        return new Reply("text/xml; charset=utf-8", xml.append("</test>\n").toString());
    }

    private Reply subs(long storyId) {
        JsonObject story = story(storyId);
        if (story == null || list(story, "subs").size() == 0) return new Reply("text/plain", "");
        JsonObject out = new JsonObject();
        out.add("subs", list(story, "subs"));
        return new Reply(JSON, out.toString());
    }

    // ---- dictionary ----

    private JsonObject entry(String section, String word, String lang) {
        for (JsonElement e : list(data, section)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "word").equals(word) && (!o.has("lang") || str(o, "lang").equals(lang))) return o;
        }
        return null;
    }

    /** The lookup answer: tuc and examples as given, pronunciations and "count" (0 if none) from the dictionary entry. */
    private Reply lookupReply(String word, String lang, JsonArray tuc, JsonArray examples) {
        JsonObject known = entry("dictionary", word, lang);
        JsonObject out = copy(known == null ? new JsonObject() : known, "en_us_pro", "en_us_audio", "en_uk_pro", "en_uk_audio");
        out.addProperty("result", "ok");
        if (tuc != null) out.add("tuc", tuc);
        out.add("examples", examples);
        out.add("count", known != null && known.has("count") ? known.get("count") : new com.google.gson.JsonPrimitive(0));
        return new Reply(JSON, out.toString());
    }

    private Reply lookup(Map<String, String> query) {
        String word = query.getOrDefault("word", ""), lang = query.getOrDefault("lang", "");
        JsonObject known = entry("dictionary", word, lang);
        return known == null ? lookupReply(word, lang, new JsonArray(), new JsonArray())
                : lookupReply(word, lang, known.has("tuc") ? list(known, "tuc") : null, list(known, "examples"));
    }

    /** A page of the word's entries, in the structure lookupPage reads back. */
    private Reply glosbePage(String word, String lang) {
        JsonObject known = entry("glosbe", word, lang);
        if (known == null) return NOT_FOUND;
        StringBuilder html = new StringBuilder("<html><body><h1>").append(esc(word)).append("</h1>\n");
        for (JsonElement e : list(known, "tuc")) {
            JsonObject t = e.getAsJsonObject();
            html.append("<div class=\"tuc\">");
            if (t.has("phrase")) html.append("<strong>").append(esc(str(t.getAsJsonObject("phrase"), "text"))).append("</strong>");
            for (JsonElement mean : list(t, "meanings")) html.append("<i>").append(esc(str(mean.getAsJsonObject(), "text"))).append("</i>");
            html.append("</div>\n");
        }
        for (JsonElement e : list(known, "examples")) {
            html.append("<p class=\"example\"><span>").append(esc(str(e.getAsJsonObject(), "first"))).append("</span><em>")
                    .append(esc(str(e.getAsJsonObject(), "second"))).append("</em></p>\n");
        }
        return new Reply("text/html; charset=utf-8", html.append("</body></html>\n").toString());
    }

    private static final Pattern TUC = Pattern.compile("<div class=\"tuc\">(.*?)</div>", Pattern.DOTALL);
    private static final Pattern PHRASE = Pattern.compile("<strong>(.*?)</strong>", Pattern.DOTALL);
    private static final Pattern MEANING = Pattern.compile("<i>(.*?)</i>", Pattern.DOTALL);
    private static final Pattern EXAMPLE = Pattern.compile("<p class=\"example\"><span>(.*?)</span><em>(.*?)</em></p>", Pattern.DOTALL);

    /** The answer to a posted page (Base64 "html"): the entries found in it. */
    private Reply lookupPage(Map<String, String> query, String encoded) {
        String page = new String(Base64.getMimeDecoder().decode(encoded == null ? "" : encoded), StandardCharsets.UTF_8);
        JsonArray tuc = new JsonArray(), examples = new JsonArray();
        for (Matcher t = TUC.matcher(page); t.find(); ) {
            JsonObject item = new JsonObject();
            Matcher p = PHRASE.matcher(t.group(1));
            if (p.find()) item.add("phrase", text(p.group(1)));
            JsonArray meanings = new JsonArray();
            for (Matcher m = MEANING.matcher(t.group(1)); m.find(); ) meanings.add(text(m.group(1)));
            item.add("meanings", meanings);
            tuc.add(item);
        }
        for (Matcher e = EXAMPLE.matcher(page); e.find(); ) {
            JsonObject example = new JsonObject();
            example.addProperty("first", unesc(e.group(1)));
            example.addProperty("second", unesc(e.group(2)));
            examples.add(example);
        }
        return lookupReply(query.getOrDefault("word", ""), query.getOrDefault("lang", ""), tuc, examples);
    }

    private static JsonObject text(String html) {
        JsonObject o = new JsonObject();
        o.addProperty("text", unesc(html));
        return o;
    }

    /** Keeps (favorite=true) or drops (favorite=false) a word for the api_token. */
    private Reply saveUserWord(Map<String, String> form) {
        Map<String, JsonObject> words = userWords.computeIfAbsent(form.getOrDefault("api_token", ""), k -> new LinkedHashMap<>());
        String word = form.getOrDefault("word", "");
        if ("true".equals(form.get("favorite"))) {
            JsonObject saved = new JsonObject();
            saved.addProperty("lang", form.getOrDefault("lang", ""));
            saved.addProperty("note", form.getOrDefault("note", ""));
            words.put(word, saved);
        } else {
            words.remove(word);
        }
        JsonObject out = new JsonObject();
        out.addProperty("result", "ok");
        out.addProperty("count", words.size());
        return new Reply(JSON, out.toString());
    }

    /** Adds the posted words (vocWords: URI-encoded words, each followed by a comma) and answers all of the token's words. */
    private Reply syncUserWords(Map<String, String> form) {
        Map<String, JsonObject> words = userWords.computeIfAbsent(form.getOrDefault("api_token", ""), k -> new LinkedHashMap<>());
        String lang = form.getOrDefault("lang", "");
        for (String w : form.getOrDefault("vocWords", "").split(",")) {
            if (w.isEmpty()) continue;
            JsonObject saved = new JsonObject();
            saved.addProperty("lang", lang);
            saved.addProperty("note", "");
            words.putIfAbsent(URLDecoder.decode(w.replace("+", "%2B"), StandardCharsets.UTF_8), saved);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonObject> w : words.entrySet()) {
            JsonObject known = entry("dictionary", w.getKey(), lang);
            JsonObject word = copy(known == null ? new JsonObject() : known, "en_uk_pro", "en_uk_audio", "en_us_pro", "en_us_audio");
            word.addProperty("word", w.getKey());
            JsonObject item = new JsonObject();
            item.add("word", word);
            item.addProperty("mean", known == null ? "" : list(known, "tuc").toString());
            item.addProperty("example", known == null ? "" : list(known, "examples").toString());
            item.addProperty("note", str(w.getValue(), "note"));
            out.add(item);
        }
        return new Reply(JSON, out.toString());
    }

    /** The promotions for other apps than the asking package. */
    private Reply promotions(String askingPackage) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(data, "promotions")) {
            if (!str(e.getAsJsonObject(), "package").equals(askingPackage)) {
                out.add(copy(e.getAsJsonObject(), "package", "image", "title", "description", "groups"));
            }
        }
        return new Reply(JSON, out.toString());
    }

    // ---- files ----

    /** The bytes of data.files[path]: {"base64": ...} or {"file": path, relative to the data file}. */
    private byte[] bytes(String path) {
        JsonObject files = data.getAsJsonObject("files");
        if (files == null || !files.has(path)) return null;
        JsonObject f = files.getAsJsonObject(path);
        if (f.has("base64")) return Base64.getMimeDecoder().decode(str(f, "base64"));
        File file = new File(str(f, "file"));
        try {
            return Files.readAllBytes((file.isAbsolute() ? file : new File(baseDir, file.getPath())).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private Reply file(String path) {
        byte[] bytes = bytes(path);
        if (bytes == null) return NOT_FOUND;
        String type = URLConnection.guessContentTypeFromName(path);
        return new Reply(200, type == null ? "application/octet-stream" : type, bytes);
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unesc(String text) {
        return text.replace("&quot;", "\"").replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }
}
