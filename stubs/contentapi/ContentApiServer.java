/*
 * Stand-in for the content API server (a server that can't be had here). A small HTTP server on
 * loopback that answers the app's content requests from a data file (lankanflix-data.json beside
 * this file), building each answer per request: the sections, a section, playlist pages of 5,
 * episode pages of 10, an episode with its first playlist page, an episode's playlist pages,
 * solid-colour PNG images and a small HLS stream. The app's base URL setting
 * (R.string.content_api_base_url) points at http://127.0.0.1:8765/lankanflix/. The same port also
 * answers HTTPS (the player asks for its streams over https) with a self-signed certificate for
 * 127.0.0.1 that the build makes (libs/target/contentapi.p12) and only the tests trust.
 *
 * Run alone: java -cp <classes + gson> contentapi.ContentApiServer [port] [data file]
 */
package contentapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentApiServer {
    public static final int DEFAULT_PORT = 8765;
    private static final String ROOT = "/lankanflix/";
    private static final int PLAYLIST_PAGE = 5;
    private static final int EPISODE_PAGE = 10;

    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket front;
    private java.util.concurrent.Future<?> accepting;
    private final ExecutorService relays = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "contentapi-relay");
        t.setDaemon(true);
        return t;
    });
    private final JsonObject data;
    private final Map<Integer, JsonObject> episodes = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> playlists = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> sections = new LinkedHashMap<>();

    public ContentApiServer(int port, File dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        index();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this::handle);
        server.setExecutor(Executors.newFixedThreadPool(2));
        SSLContext tls = tlsContext();
        secureServer = tls == null ? null : HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        if (secureServer != null) {
            secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
            secureServer.createContext(ROOT, this::handle);
            secureServer.setExecutor(Executors.newFixedThreadPool(2));
        }
        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    private void serve() {
        server.start();
        if (secureServer != null) secureServer.start();
        accepting = relays.submit(this::accept);
    }

    // The certificate the build made; without it the port answers plain HTTP only.
    private static SSLContext tlsContext() throws IOException {
        File file = new File(System.getProperty("contentapi.keystore", "libs/target/contentapi.p12"));
        if (!file.isFile()) file = new File("../libs/target/contentapi.p12");
        if (!file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "contentapi".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "contentapi".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    // One port for both: a connection that opens with a TLS handshake record (0x16) is relayed to
    // the HTTPS server, any other to the HTTP server.
    private void accept() {
        try {
            while (true) {
                Socket client = front.accept();
                relays.execute(() -> relay(client));
            }
        } catch (IOException closed) {
            // stop() closed the port
        }
    }

    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            int first = in.read();
            if (first < 0) return;
            HttpServer target = first == 0x16 && secureServer != null ? secureServer : server;
            try (Socket backend = new Socket(InetAddress.getLoopbackAddress(), target.getAddress().getPort())) {
                backend.getOutputStream().write(first);
                relays.execute(() -> pipe(backend, c));
                pipe(in, backend.getOutputStream());
            }
        } catch (IOException e) {
            // the client or the server closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (Socket s = to) {
            pipe(from.getInputStream(), s.getOutputStream());
        } catch (IOException e) {
            // closed
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    /** Starts a server on the default port with the data file found from the working directory. */
    public static ContentApiServer start() throws IOException {
        ContentApiServer s = new ContentApiServer(DEFAULT_PORT, findDataFile());
        s.serve();
        return s;
    }

    public void stop() {
        try {
            front.close();
            // The port is free once the accept loop has left it
            accepting.get();
        } catch (IOException | InterruptedException | java.util.concurrent.ExecutionException ignored) {
        }
        server.stop(0);
        if (secureServer != null) secureServer.stop(0);
    }

    public static File findDataFile() {
        String path = System.getProperty("contentapi.data");
        if (path != null) return new File(path);
        for (String candidate : new String[] {"stubs/contentapi/lankanflix-data.json", "../stubs/contentapi/lankanflix-data.json"}) {
            File f = new File(candidate);
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("lankanflix-data.json not found; set -Dcontentapi.data");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = args.length > 1 ? new File(args[1]) : findDataFile();
        ContentApiServer s = new ContentApiServer(port, file);
        s.serve();
        System.out.println("content API stand-in on http://127.0.0.1:" + port + ROOT + " (and https)");
    }

    // The series entries expand into numbered episodes a week apart.
    private void index() {
        for (JsonElement e : data.getAsJsonArray("episodes")) {
            JsonObject episode = e.getAsJsonObject();
            episodes.put(episode.get("id").getAsInt(), episode);
        }
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject series = e.getAsJsonObject();
            int first = series.get("firstId").getAsInt();
            LocalDate date = LocalDate.parse(series.get("firstDate").getAsString());
            for (int n = 1; n <= series.get("count").getAsInt(); n++) {
                JsonObject episode = new JsonObject();
                episode.addProperty("id", first + n - 1);
                episode.addProperty("title", series.get("title").getAsString() + " - Episode " + n);
                episode.addProperty("tagline", series.get("tagline").getAsString());
                episode.addProperty("episodeType", "TV Series");
                episode.addProperty("contentRating", series.get("contentRating").getAsString());
                episode.addProperty("episodeNumber", n);
                episode.addProperty("duration", series.get("duration").getAsString());
                episode.addProperty("releaseDate", date.plusWeeks(n - 1).toString());
                episode.add("playlists", series.get("playlists"));
                episodes.put(first + n - 1, episode);
            }
        }
        for (JsonElement e : data.getAsJsonArray("playlists")) {
            playlists.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("sections")) {
            sections.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        String query = exchange.getRequestURI().getQuery();
        Matcher pageMatch = Pattern.compile("(?:^|&)page=(\\d+)").matcher(query != null ? query : "");
        int page = pageMatch.find() ? Math.max(1, Integer.parseInt(pageMatch.group(1))) : 1;
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + ROOT;
        try {
            String[] segments = path.split("/");
            if (path.startsWith("images/") && segments.length == 2) {
                send(exchange, HttpURLConnection.HTTP_OK, "image/png", png(segments[1]));
                return;
            }
            if (path.startsWith("streams/") && segments.length == 3) {
                stream(exchange, segments[1], segments[2]);
                return;
            }
            JsonObject answer = new JsonObject();
            if (path.equals("sections")) {
                JsonArray list = new JsonArray();
                for (JsonObject section : sections.values()) {
                    boolean inHome = section.has("inHome") && section.get("inHome").getAsBoolean();
                    list.add(section(section, inHome, base));
                }
                answer.add("sections", list);
                answer.addProperty("userHostAddress", exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (segments.length == 2 && segments[0].equals("sections")) {
                answer.add("section", section(need(sections, segments[1]), true, base));
            } else if (segments.length == 3 && segments[0].equals("sections") && segments[2].equals("playlists")) {
                answer.add("playlists", playlistPage(need(sections, segments[1]).getAsJsonArray("playlists"), page, base));
            } else if (segments.length == 3 && segments[0].equals("playlists") && segments[2].equals("episodes")) {
                answer.add("episodes", episodePage(need(playlists, segments[1]).getAsJsonArray("episodes"), page, base));
            } else if (segments.length == 2 && segments[0].equals("episodes")) {
                JsonObject episode = episode(need(episodes, segments[1]), base);
                episode.add("playlists", playlistPage(need(episodes, segments[1]).getAsJsonArray("playlists"), 1, base));
                answer.add("episode", episode);
            } else if (segments.length == 3 && segments[0].equals("episodes") && segments[2].equals("playlists")) {
                answer.add("playlists", playlistPage(need(episodes, segments[1]).getAsJsonArray("playlists"), page, base));
            } else {
                throw new NotFound();
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("lankanFlix", answer);
            send(exchange, HttpURLConnection.HTTP_OK, "application/json", wrapper.toString().getBytes(StandardCharsets.UTF_8));
        } catch (NotFound | NumberFormatException e) {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static class NotFound extends RuntimeException {
    }

    private static JsonObject need(Map<Integer, JsonObject> map, String id) {
        JsonObject o = map.get(Integer.parseInt(id));
        if (o == null) throw new NotFound();
        return o;
    }

    private JsonObject section(JsonObject source, boolean withPlaylists, String base) {
        JsonObject section = new JsonObject();
        section.add("id", source.get("id"));
        section.add("title", source.get("title"));
        JsonArray featured = new JsonArray();
        for (JsonElement id : source.getAsJsonArray("featured")) {
            featured.add(episode(episodes.get(id.getAsInt()), base));
        }
        section.add("featuredEpisodes", featured);
        if (withPlaylists) section.add("playlists", playlistPage(source.getAsJsonArray("playlists"), 1, base));
        return section;
    }

    private JsonArray playlistPage(JsonArray ids, int page, String base) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PLAYLIST_PAGE; i < Math.min(ids.size(), page * PLAYLIST_PAGE); i++) {
            JsonObject source = playlists.get(ids.get(i).getAsInt());
            JsonObject playlist = new JsonObject();
            playlist.add("id", source.get("id"));
            playlist.add("title", source.get("title"));
            playlist.add("episodes", episodePage(source.getAsJsonArray("episodes"), 1, base));
            list.add(playlist);
        }
        return list;
    }

    private JsonArray episodePage(JsonArray ids, int page, String base) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * EPISODE_PAGE; i < Math.min(ids.size(), page * EPISODE_PAGE); i++) {
            list.add(episode(episodes.get(ids.get(i).getAsInt()), base));
        }
        return list;
    }

    // An episode as the app reads it: image and stream urls on this server, no playlists.
    private JsonObject episode(JsonObject source, String base) {
        JsonObject episode = source.deepCopy();
        episode.remove("playlists");
        boolean noStream = episode.has("noStream") && episode.remove("noStream").getAsBoolean();
        int id = episode.get("id").getAsInt();
        JsonArray images = new JsonArray();
        for (String orientation : new String[] {"Portrait", "Landscape", "PortraitFeatured"}) {
            JsonObject image = new JsonObject();
            image.addProperty("orientation", orientation);
            image.addProperty("url", base + "images/" + id + "-" + orientation + ".png");
            images.add(image);
        }
        episode.add("imageUrls", images);
        JsonArray streams = new JsonArray();
        if (!noStream) {
            JsonObject stream = new JsonObject();
            stream.addProperty("urlType", "HLS");
            stream.addProperty("url", base + "streams/" + id + "/index.m3u8");
            streams.add(stream);
        }
        episode.add("streamingUrls", streams);
        episode.add("adTags", new JsonArray());
        return episode;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // A solid-colour PNG named "<id>-<orientation>.png"; the colour follows the id.
    private static byte[] png(String name) throws IOException {
        if (!name.matches("\\d+-(Portrait|Landscape|PortraitFeatured)\\.png")) throw new NotFound();
        boolean portrait = name.contains("-Portrait.");
        int width = portrait ? 120 : 320, height = portrait ? 170 : 180;
        int rgb = Integer.parseInt(name.substring(0, name.indexOf('-'))) * 0x2F6B3D & 0xFFFFFF | 0x404040;
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.write(int32(body.length));
        out.write(typeBytes);
        out.write(body);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    // The small stream: an HLS media playlist of two 4-second segments, dated, with one date range
    // (a 2-second ad marker at 2 s); each segment is an MPEG-TS carrying its program tables and an
    // ID3 timed-metadata stream, one tag a second naming the second ("Episode 101 second 5").
    private void stream(HttpExchange exchange, String id, String file) throws IOException {
        if (file.equals("index.m3u8")) {
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXT-X-PROGRAM-DATE-TIME:2024-01-01T00:00:00.000Z\n"
                    + "#EXT-X-DATERANGE:ID=\"ad-1\",CLASS=\"ad\",START-DATE=\"2024-01-01T00:00:02.000Z\",DURATION=2.0\n"
                    + "#EXTINF:4.0,\nseg0.ts\n#EXTINF:4.0,\nseg1.ts\n#EXT-X-ENDLIST\n";
            send(exchange, HttpURLConnection.HTTP_OK, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.US_ASCII));
        } else if (file.matches("seg[01]\\.ts")) {
            int segment = file.charAt(3) - '0';
            ByteArrayOutputStream ts = new ByteArrayOutputStream();
            // PAT: program 1 on PID 0x1000; PMT: one ID3 metadata stream (type 0x15) on PID 0x100.
            ts.write(psiPacket(0x0000, new byte[] {0x00, (byte) 0xB0, 0x0D, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                    0x00, 0x01, (byte) 0xF0, 0x00}));
            ts.write(psiPacket(0x1000, new byte[] {0x02, (byte) 0xB0, 0x12, 0x00, 0x01, (byte) 0xC1, 0x00, 0x00,
                    (byte) 0xE1, 0x00, (byte) 0xF0, 0x00, 0x15, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00}));
            for (int second = segment * 4; second < segment * 4 + 4; second++) {
                ts.write(id3Packet(second, "Episode " + id + " second " + second));
            }
            send(exchange, HttpURLConnection.HTTP_OK, "video/mp2t", ts.toByteArray());
        } else {
            throw new NotFound();
        }
    }

    // One 188-byte packet on PID 0x100 holding a whole PES packet (private stream 1, data aligned,
    // PTS at the second on a 90 kHz clock from 10 s) whose payload is an ID3v2.4 tag with one
    // UTF-8 TIT2 frame; the rest of the packet is adaptation-field stuffing.
    private static byte[] id3Packet(int second, String title) {
        byte[] text = title.getBytes(StandardCharsets.UTF_8);
        int frameSize = 1 + text.length;
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write('I'); tag.write('D'); tag.write('3'); tag.write(4); tag.write(0); tag.write(0);
        tag.write(syncSafe(10 + frameSize), 0, 4);
        tag.write('T'); tag.write('I'); tag.write('T'); tag.write('2');
        tag.write(syncSafe(frameSize), 0, 4);
        tag.write(0); tag.write(0); tag.write(3);
        tag.write(text, 0, text.length);
        byte[] payload = tag.toByteArray();
        long pts = 90000L * (10 + second);
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        int pesLength = 3 + 5 + payload.length;
        pes.write(new byte[] {0x00, 0x00, 0x01, (byte) 0xBD, (byte) (pesLength >> 8), (byte) pesLength, (byte) 0x84, (byte) 0x80, 0x05,
                (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (0x01 | ((pts >> 14) & 0xFE)), (byte) (pts >> 7),
                (byte) (0x01 | ((pts << 1) & 0xFE))}, 0, 14);
        pes.write(payload, 0, payload.length);
        byte[] body = pes.toByteArray();
        byte[] packet = new byte[188];
        java.util.Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = 0x41;
        packet[2] = 0x00;
        packet[3] = (byte) (0x30 | (second & 0x0F));
        int stuffing = 188 - 4 - body.length;
        packet[4] = (byte) (stuffing - 1);
        if (stuffing > 1) packet[5] = 0x00;
        System.arraycopy(body, 0, packet, 4 + stuffing, body.length);
        return packet;
    }

    private static byte[] syncSafe(int v) {
        return new byte[] {(byte) ((v >> 21) & 0x7F), (byte) ((v >> 14) & 0x7F), (byte) ((v >> 7) & 0x7F), (byte) (v & 0x7F)};
    }

    // One 188-byte packet holding a PSI section (payload start, pointer 0) with its MPEG CRC.
    private static byte[] psiPacket(int pid, byte[] section) {
        byte[] packet = new byte[188];
        java.util.Arrays.fill(packet, (byte) 0xFF);
        packet[0] = 0x47;
        packet[1] = (byte) (0x40 | (pid >> 8));
        packet[2] = (byte) pid;
        packet[3] = 0x10;
        packet[4] = 0;
        System.arraycopy(section, 0, packet, 5, section.length);
        int crc = 0xFFFFFFFF;
        for (byte b : section) {
            crc ^= (b & 0xFF) << 24;
            for (int k = 0; k < 8; k++) crc = (crc << 1) ^ ((crc & 0x80000000) != 0 ? 0x04C11DB7 : 0);
        }
        System.arraycopy(int32(crc), 0, packet, 5 + section.length, 4);
        return packet;
    }
}
