/*
 * A stand-in for the consignee app's backend REST server (and for the directions service that the
 * track-and-trace route asks), written for this project because the real server cannot be had.
 *
 * It serves HTTPS on 127.0.0.1 with the key in stubs/server/standin.p12 and works on its own data
 * (stubs/server/data/*.json): accounts with one-time codes ("sent" as SMS: printed and kept for
 * lastSms), login tokens, shipments per consignee code with dates relative to the day it starts,
 * SKUs, track-and-trace events, photos (made in memory as solid-colour PNGs, uploads kept and served
 * back), comments, SKU updates, signatures that deliver a shipment, the language list and label
 * packs, and a directions answer computed from the two points.
 *
 * Start alone:  java stubs/server/standin/StandInServer.java [port]     (default 8443)
 * From a test:  StandInServer s = StandInServer.start(0); ... s.getPort() ... s.stop();
 * The folder holding data/ and standin.p12 is stubs/server under the working directory, or the
 * system property standin.dir. With -Dstandin.log=true every request is printed.
 */
package standin;

import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

public final class StandInServer {

    private static final char[] KEY_PASSWORD = "standin".toCharArray();
    private static final String API = "/consignee-api";
    private static final String JSON_TYPE = "application/json;charset=UTF-8";
    private static final String TEXT_TYPE = "text/plain;charset=UTF-8";
    private static final DateTimeFormatter ETA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter REQUESTED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static final DateTimeFormatter EVENT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String PASSWORD_RULE = "^[ A-Za-z0-9_@.,:/#&+?\\-%$!*()]{6,20}$"; // the app's own check
    private static final double ROAD_FACTOR = 1.3;  // roads are longer than the great circle
    private static final double ROAD_SPEED_KMH = 30; // city traffic around Jakarta
    /** Every OPSkuInfo field the server keeps, with its default (the app reads SKUs with Gson). */
    private static final Object[] SKU_FIELDS = {
            "id", 0L, "shipmentId", 0L, "productCd", null, "productDescTxt", null, "volUOM", null, "wtUOM", "KG",
            "orderedQty", 0.0, "shippedQty", 0.0, "deliveredQty", 0.0, "damagedQty", 0.0, "shortageQty", 0.0,
            "overageQty", 0.0, "totalDamagedQty", 0.0, "consigneeDeliveredQty", 0.0, "consigneeShortageQty", 0.0,
            "consigneeOverageQty", 0.0, "consigneeDamagedQty", 0.0, "consigneeCommentsTxt", null,
            "consigneePhoneNbr", null, "shipmentHt", 0L, "shipmentLen", 0.0, "shipmentWth", 0.0, "shipmentWt", 0.0,
            "shipmentVol", 0.0, "dimensionUOM", 0.0, "goodsUnitPrice", 0.0, "goodsUnitPriceCcyCd", "IDR",
            "goodsGrossPriceAmt", 0.0, "goodsUnitBilledAmt", 0.0, "goodsUnitPriceDiscountedAmt", 0.0,
            "freightClassCd", "GEN", "hazardous", false, "shippedComplete", true, "deliveredComplete", false,
            "shippedByName", null, "shippedConditionTxt", "Good", "deliveredToName", null,
            "deliveredConditionTxt", null, "otherCommentsTxt", null, "createDt", null, "updateDt", null};
    /** The SKU fields a consignee may change through POST /consignee-api/sku. */
    private static final List<String> CONSIGNEE_FIELDS = Arrays.asList("consigneeDeliveredQty",
            "consigneeShortageQty", "consigneeOverageQty", "consigneeDamagedQty", "totalDamagedQty",
            "consigneeCommentsTxt", "consigneePhoneNbr");

    // ---- state (every handler runs under the monitor of this object)
    private final Path dir;
    private final LocalDate today = LocalDate.now();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();  // by mobile number
    private final Map<String, String> tokens = new HashMap<>();           // token -> mobile number
    private final Map<String, String> companies = new HashMap<>();        // consignee code -> name
    private final Map<String, Shipment> shipments = new LinkedHashMap<>(); // by shipment number
    private final Map<Long, Map<String, Object>> skus = new HashMap<>();   // by SKU id
    private final Map<Long, Photo> photos = new HashMap<>();
    private final Map<String, String> sms = new ConcurrentHashMap<>();     // mobile -> last text
    private final List<Object> languages;
    private final Map<String, Map<String, Object>> labelPacks = new HashMap<>();
    private long nextPhotoId = 5001;
    private final Map<String, Handler> routes = new LinkedHashMap<>(); // "METHOD /path" -> handler
    private final HttpsServer server;
    private final ExecutorService pool;

    interface Handler { Reply handle(Req q); }

    static final class Account {
        String mobile, password, firstName, lastName, email, consigneeCd, otp;
        boolean active, resetPasswordFlg;
    }

    static final class Shipment {
        long id;
        String nbr, consigneeCd, generalStatus, specificStatus, comment = "";
        boolean delivered;
        LocalDateTime pickup, delivery, deliveredAt;
        Map<String, Object> data;                    // orderNbr, shipperName, origin, destination...
        final List<Long> photoIds = new ArrayList<>();
        final List<Long> skuIds = new ArrayList<>();
        final List<Event> events = new ArrayList<>();
        Long signatureId;
    }

    static final class Event {
        String status, poNbr, details;
        LocalDateTime at;
        int legNbr;
        double lat, lng;
        final List<Long> photoIds = new ArrayList<>();
    }

    static final class Photo {
        final byte[] bytes;
        final String type, consigneeCd; // consigneeCd null: public (track-and-trace photos)
        Photo(byte[] bytes, String type, String consigneeCd) {
            this.bytes = bytes; this.type = type; this.consigneeCd = consigneeCd;
        }
    }

    /** Ends a request with a status and a plain-text explanation. */
    static final class Fail extends RuntimeException {
        final int status;
        private static final long serialVersionUID = 1L;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** What a handler sees of a request. */
    static final class Req {
        String method, path, host;
        Map<String, String> query;
        Headers headers;
        byte[] body;
        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? null : v.trim();
        }
    }

    // ------------------------------------------------------------------ life cycle

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the data of stubs/server. */
    public static StandInServer start(int port) throws Exception {
        String base = System.getProperty("standin.dir");
        return new StandInServer(Paths.get(base != null ? base : "stubs/server"), port);
    }

    private StandInServer(Path dir, int port) throws Exception {
        this.dir = dir;
        load();
        languages = asList(readJson("languages.json"));
        for (Object l : languages) {
            String lang = str(asMap(l).get("lang"));
            labelPacks.put(lang, asMap(readJson("labels-" + lang + ".json")));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("standin.p12"))) {
            keyStore.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = tls.getDefaultSSLParameters();
                p.setProtocols(new String[]{"TLSv1.3", "TLSv1.2"});
                params.setSSLParameters(p);
            }
        });
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        addRoutes();
        server.createContext("/", this::exchange);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS text "sent" to this mobile number, or null. */
    public String lastSms(String mobile) { return sms.get(mobile); }

    /** The signature image received for a shipment (by its number), or null if it has none. */
    public synchronized byte[] signatureOf(String shipmentNbr) {
        Shipment s = shipments.get(shipmentNbr);
        return s == null || s.signatureId == null ? null : photos.get(s.signatureId).bytes;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stand-in server listening on https://127.0.0.1:" + s.getPort()
                + " (data " + s.dir.toAbsolutePath().normalize() + ")");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ data

    private Object readJson(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(dir.resolve("data").resolve(name)), StandardCharsets.UTF_8));
    }

    private void load() throws IOException {
        for (Object o : asList(readJson("consignees.json"))) {
            Map<String, Object> c = asMap(o);
            companies.put(str(c.get("consigneeCd")), str(c.get("companyName")));
        }
        for (Object o : asList(readJson("accounts.json"))) {
            Map<String, Object> m = asMap(o);
            Account a = new Account();
            a.mobile = str(m.get("mobile"));
            a.password = str(m.get("password"));
            a.firstName = str(m.get("firstName"));
            a.lastName = str(m.get("lastName"));
            a.email = str(m.get("email"));
            a.consigneeCd = str(m.get("consigneeCd"));
            a.active = Boolean.TRUE.equals(m.get("active"));
            accounts.put(a.mobile, a);
            if (!a.active) sendOtp(a);
        }
        for (Object o : asList(readJson("shipments.json"))) {
            Map<String, Object> m = asMap(o);
            Shipment s = new Shipment();
            s.id = num(m.get("id")).longValue();
            s.nbr = str(m.get("shipmentNbr"));
            s.consigneeCd = str(m.get("consigneeCd"));
            s.generalStatus = str(m.get("generalStatus"));
            s.specificStatus = str(m.get("specificStatus"));
            s.delivered = Boolean.TRUE.equals(m.get("delivered"));
            s.pickup = at(asMap(m.get("pickup")));
            s.delivery = at(asMap(m.get("delivery")));
            if (s.delivered) s.deliveredAt = s.delivery.plusHours(3);
            s.comment = m.get("commentTxt") == null ? "" : str(m.get("commentTxt"));
            s.data = m;
            for (Object colour : asList(m.get("shipmentPhotos")))
                s.photoIds.add(addPhoto(png(str(colour)), "image/png", s.consigneeCd));
            for (Object k : asList(m.get("skus"))) {
                Map<String, Object> given = asMap(k);
                Map<String, Object> sku = new LinkedHashMap<>();
                for (int i = 0; i < SKU_FIELDS.length; i += 2) sku.put((String) SKU_FIELDS[i], SKU_FIELDS[i + 1]);
                for (Map.Entry<String, Object> e : given.entrySet())
                    if (sku.containsKey(e.getKey())) sku.put(e.getKey(), e.getValue());
                long id = num(sku.get("id")).longValue();
                sku.put("shipmentId", s.id);
                sku.put("createDt", s.pickup.minusDays(1).format(EVENT));
                sku.put("updateDt", s.pickup.format(EVENT));
                sku.put("shippedByName", str(m.get("shipperName")));
                List<Object> ids = new ArrayList<>();
                for (Object colour : asList(given.get("photos")))
                    ids.add(addPhoto(png(str(colour)), "image/png", s.consigneeCd));
                sku.put("photoIdList", ids);
                skus.put(id, sku);
                s.skuIds.add(id);
            }
            for (Object e : asList(m.get("events"))) {
                Map<String, Object> em = asMap(e);
                Event ev = new Event();
                ev.status = str(em.get("status"));
                ev.at = at(em);
                ev.legNbr = num(em.get("legNbr")).intValue();
                ev.poNbr = str(em.get("poNbr"));
                ev.details = str(em.get("details"));
                ev.lat = num(em.get("latitude")).doubleValue();
                ev.lng = num(em.get("longitude")).doubleValue();
                for (Object colour : asList(em.get("photos")))
                    ev.photoIds.add(addPhoto(png(str(colour)), "image/png", null));
                s.events.add(ev);
            }
            shipments.put(s.nbr, s);
        }
    }

    /** {"day": offset from the day the server started, "time": "HH:mm"} as a local date-time. */
    private LocalDateTime at(Map<String, Object> m) {
        return today.plusDays(num(m.get("day")).longValue()).atTime(LocalTime.parse(str(m.get("time"))));
    }

    private long addPhoto(byte[] bytes, String type, String consigneeCd) {
        long id = nextPhotoId++;
        photos.put(id, new Photo(bytes, type, consigneeCd));
        return id;
    }

    /** A small solid-colour PNG ("#rrggbb"), drawn without a display. */
    private static byte[] png(String colour) throws IOException {
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour.substring(1), 16);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            q.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            q.query = parseQuery(ex.getRequestURI().getRawQuery());
            q.headers = ex.getRequestHeaders();
            String host = q.header("Host");
            q.host = host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host;
            try (InputStream in = ex.getRequestBody()) {
                q.body = in.readAllBytes();
            }
            synchronized (this) {
                reply = route(q);
            }
        } catch (Fail f) {
            reply = text(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, "Internal error: " + e);
        }
        if (Boolean.getBoolean("standin.log"))
            System.out.println("[standin] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
    }

    /** Splits a raw query; only %XX escapes are decoded, so a '+' stays a '+' ("+6281..."). */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(percentDecode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : percentDecode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String percentDecode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "Bad escape in query: " + s);
        }
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, JSON_TYPE, Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(Object value) { return json(200, value); }

    private static Reply text(int status, String message) {
        return new Reply(status, TEXT_TYPE, message.getBytes(StandardCharsets.UTF_8));
    }

    private void addRoutes() {
        routes.put("GET " + API + "/languages/available", q -> json(languages));
        routes.put("GET " + API + "/languages", this::labelPack);
        routes.put("POST " + API + "/user/register", this::register);
        routes.put("GET " + API + "/user/resendotp", this::resendOtp);
        routes.put("GET " + API + "/user/validateotp", this::validateOtp);
        routes.put("POST " + API + "/user/login", this::login);
        routes.put("GET " + API + "/user/passwordreset", this::passwordReset);
        routes.put("POST " + API + "/user/changepword", this::changePassword);
        routes.put("GET " + API + "/shipments", this::openShipments);
        routes.put("GET " + API + "/shipments/delivered", this::deliveredShipments);
        routes.put("GET " + API + "/shipments/search", this::searchShipments);
        routes.put("GET " + API + "/shipments/details", this::details);
        routes.put("GET " + API + "/shipments/trackntrace", this::trackAndTrace);
        routes.put("POST " + API + "/shipments/comment", this::comment);
        routes.put("POST " + API + "/shipments/signature", this::signature);
        routes.put("GET " + API + "/shipments/thumbnail", this::storedPhoto);
        routes.put("GET " + API + "/sku/photos", this::storedPhoto);
        routes.put("POST " + API + "/sku/photos", this::skuPhoto);
        routes.put("GET " + API + "/sku", this::skuList);
        routes.put("POST " + API + "/sku", this::skuUpdate);
        routes.put("GET /maps/api/directions/json", this::directions);
    }

    private Reply route(Req q) {
        Handler h = routes.get(q.method + " " + q.path);
        if (h != null) return h.handle(q);
        String eventPhotos = API + "/tnt/photos/"; // track-and-trace photos: no token, as the app loads them
        if (q.method.equals("GET") && q.path.startsWith(eventPhotos)) {
            Photo p = photos.get(parseId(q.path.substring(eventPhotos.length()), "photo id"));
            if (p == null || p.consigneeCd != null) throw new Fail(404, "No such photo");
            return new Reply(200, p.type, p.bytes);
        }
        if (routes.keySet().stream().anyMatch(k -> k.endsWith(" " + q.path)))
            return text(405, q.method + " is not allowed on " + q.path);
        return text(404, "No such resource: " + q.path);
    }

    // ------------------------------------------------------------------ accounts

    private Account user(Req q) {
        String token = q.header("x-openport-token");
        String mobile = token == null || token.isEmpty() ? null : tokens.get(token);
        if (mobile == null) throw new Fail(401, "Missing or invalid token");
        return accounts.get(mobile);
    }

    private static String required(Req q, String header) {
        String v = q.header(header);
        if (v == null || v.isEmpty()) throw new Fail(400, "Missing header " + header);
        return v;
    }

    private Account account(String mobile) {
        Account a = accounts.get(mobile.replace(" ", ""));
        if (a == null) throw new Fail(404, "No account for mobile number " + mobile);
        return a;
    }

    private void sendSms(String mobile, String text) {
        sms.put(mobile, text);
        System.out.println("[standin] SMS to " + mobile + ": " + text);
    }

    private void sendOtp(Account a) {
        a.otp = String.format("%06d", random.nextInt(1_000_000));
        sendSms(a.mobile, "Consignee app activation code: " + a.otp);
    }

    private Reply register(Req q) {
        String mobile = required(q, "mobileNbr").replace(" ", "");
        String password = required(q, "password");
        String code = required(q, "consigneeCd").toUpperCase(Locale.ROOT);
        if (!password.trim().matches(PASSWORD_RULE))
            throw new Fail(400, "The password must be 6 to 20 characters long (letters, digits and _@.,:/#&+?-%$!*())");
        if (accounts.containsKey(mobile))
            throw new Fail(409, "Duplicate entry '" + mobile + "' for key 'mobile_nbr'");
        Account a = new Account();
        a.mobile = mobile;
        a.password = password;
        a.consigneeCd = code;
        a.email = q.header("email");
        a.firstName = q.header("firstname");
        a.lastName = q.header("lastname");
        accounts.put(mobile, a);
        sendOtp(a);
        return json(map("status", "REGISTERED", "mobileNbr", mobile));
    }

    private Reply resendOtp(Req q) {
        Account a = account(required(q, "mobileNbr"));
        if (a.active) throw new Fail(409, "The account is already active");
        sendOtp(a);
        return json(map("status", "SENT"));
    }

    private Reply validateOtp(Req q) {
        Account a = account(required(q, "mobile"));
        String otp = required(q, "otp");
        if (a.active && a.otp == null) throw new Fail(409, "The account is already active");
        if (!otp.equals(a.otp)) throw new Fail(400, "Invalid activation code");
        a.active = true;
        a.otp = null;
        return json(map("status", "ACTIVATED"));
    }

    private Reply login(Req q) {
        String username = q.header("username");
        String password = q.header("password");
        Account a = username == null ? null : accounts.get(username.replace(" ", ""));
        if (a == null || password == null || !password.equals(a.password))
            throw new Fail(401, "Incorrect mobile number or password");
        String token = null;
        if (a.active) {
            token = UUID.randomUUID().toString().replace("-", ""); // random (SecureRandom) 128 bits
            tokens.put(token, a.mobile);
        }
        String company = companies.get(a.consigneeCd);
        Map<String, Object> info = map("username", a.mobile, "firstName", a.firstName, "lastName", a.lastName,
                "fullName", fullName(a), "emailId", a.email, "resetPasswordFlg", a.resetPasswordFlg,
                "consigneeCd", a.consigneeCd, "partner", company == null ? null : map("partnerName", company));
        return json(map("isActive", a.active ? 1 : 0, "token", token, "userInfo", info));
    }

    private static String fullName(Account a) {
        return ((a.firstName == null ? "" : a.firstName) + " " + (a.lastName == null ? "" : a.lastName)).trim();
    }

    private Reply passwordReset(Req q) {
        String mobile = q.query.get("mobileNbr");
        if (mobile == null || mobile.isEmpty()) throw new Fail(400, "Missing parameter mobileNbr");
        Account a = account(mobile);
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(letters.charAt(random.nextInt(letters.length())));
        a.password = sb.toString();
        a.resetPasswordFlg = true;
        tokens.values().removeIf(a.mobile::equals); // old sessions end with the old password
        sendSms(a.mobile, "Your new consignee app password is: " + a.password);
        return json(map("status", "RESET"));
    }

    private Reply changePassword(Req q) {
        Account a = user(q);
        String oldPassword = q.header("old-pword");
        String newPassword = q.header("new-pword");
        if (oldPassword == null || !oldPassword.equals(a.password))
            throw new Fail(400, "The current password is not correct.");
        if (newPassword == null || !newPassword.trim().matches(PASSWORD_RULE))
            throw new Fail(400, "The new password must be 6 to 20 characters long.");
        a.password = newPassword;
        a.resetPasswordFlg = false;
        return text(200, "Password changed.");
    }

    // ------------------------------------------------------------------ shipments

    /** The caller's shipment by number (header shipmentNbr); 404 for one it may not see. */
    private Shipment shipment(Account a, String nbr) {
        Shipment s = nbr == null ? null : shipments.get(nbr);
        if (s == null || !s.consigneeCd.equalsIgnoreCase(a.consigneeCd))
            throw new Fail(404, "No such shipment: " + nbr);
        return s;
    }

    private List<Shipment> own(Account a) {
        return shipments.values().stream().filter(s -> s.consigneeCd.equalsIgnoreCase(a.consigneeCd))
                .collect(Collectors.toList());
    }

    private static Map<String, Object> summary(Shipment s) {
        return map("shipmentNbr", s.nbr, "generalStatus", s.generalStatus, "specificStatus", s.specificStatus,
                "estimatedDeliveryDt", s.delivery.format(ETA));
    }

    private static List<Object> summaries(Collection<Shipment> list) {
        return list.stream().map(StandInServer::summary).collect(Collectors.toList());
    }

    private Reply openShipments(Req q) {
        Account a = user(q);
        LocalDate from = date(q.header("startDt"), "startDt");
        LocalDate to = date(q.header("endDt"), "endDt");
        String status = q.header("status") == null ? "" : q.header("status").toLowerCase(Locale.ROOT);
        if (!status.isEmpty() && !status.equals("pickup") && !status.equals("delivery"))
            throw new Fail(400, "status must be pickup, delivery or empty");
        List<Shipment> list = new ArrayList<>();
        for (Shipment s : own(a)) {
            if (s.delivered) continue;
            boolean pickup = within(s.pickup.toLocalDate(), from, to);
            boolean delivery = within(s.delivery.toLocalDate(), from, to);
            if (status.equals("pickup") ? pickup : status.equals("delivery") ? delivery : pickup || delivery)
                list.add(s);
        }
        list.sort(Comparator.comparing((Shipment s) -> s.delivery));
        return json(summaries(list));
    }

    private static LocalDate date(String value, String name) {
        if (value == null || value.isEmpty()) return null;
        try {
            return LocalDate.parse(value);
        } catch (RuntimeException e) {
            throw new Fail(400, name + " must be yyyy-MM-dd: " + value);
        }
    }

    private static boolean within(LocalDate d, LocalDate from, LocalDate to) {
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    private Reply deliveredShipments(Req q) {
        Account a = user(q);
        List<Shipment> list = own(a).stream().filter(s -> s.delivered)
                .sorted(Comparator.comparing((Shipment s) -> s.deliveredAt).reversed()).collect(Collectors.toList());
        return json(summaries(list));
    }

    private Reply searchShipments(Req q) {
        Account a = user(q);
        String text = q.header("shipmentNbr") == null ? "" : q.header("shipmentNbr").toLowerCase(Locale.ROOT);
        return json(summaries(own(a).stream().filter(s -> s.nbr.toLowerCase(Locale.ROOT).contains(text))
                .collect(Collectors.toList())));
    }

    private Reply details(Req q) {
        Shipment s = shipment(user(q), q.header("shipmentNbr"));
        double units = 0;
        for (long id : s.skuIds) units += num(skus.get(id).get("orderedQty")).doubleValue();
        Map<String, Object> m = map("shipmentNbr", s.nbr, "orderNbr", s.data.get("orderNbr"),
                "shipperName", s.data.get("shipperName"), "transporter", s.data.get("transporter"),
                "origin", asMap(s.data.get("origin")).get("line1"),
                "destination", asMap(s.data.get("destination")).get("line1"),
                "driverName", s.data.get("driverName"), "phnNbr", s.data.get("phnNbr"),
                "requestedDeliveryDate", s.delivery.atZone(ZoneId.systemDefault()).format(REQUESTED),
                "totalUnitCount", units, "generalStatus", s.generalStatus, "specificStatus", s.specificStatus);
        m.values().removeIf(Objects::isNull); // what the shipment lacks (no driver yet) is left out
        return json(m);
    }

    private Reply trackAndTrace(Req q) {
        Shipment s = shipment(user(q), q.header("shipmentNbr"));
        List<Event> events = new ArrayList<>(s.events);
        events.sort(Comparator.comparing((Event e) -> e.at).reversed());
        List<Object> list = new ArrayList<>();
        for (Event e : events) {
            List<Object> pics = new ArrayList<>();
            for (long id : e.photoIds)
                pics.add(map("url", "https://" + q.host + API + "/tnt/photos/" + id, "photoId", id));
            list.add(map("status", e.status, "eventTstamp", e.at.format(EVENT), "legNbr", e.legNbr,
                    "poNbr", e.poNbr, "details", e.details, "latestLatitude", e.lat, "latestLongitude", e.lng,
                    "isLatest", list.isEmpty(), "photos", pics));
        }
        return json(map("shipmentNbr", s.nbr, "trackAndTraceList", list,
                "origin", s.data.get("origin"), "destination", s.data.get("destination")));
    }

    private Reply skuList(Req q) {
        Shipment s = shipment(user(q), q.header("shipmentNbr"));
        List<Object> list = new ArrayList<>();
        for (long id : s.skuIds) list.add(skus.get(id));
        return json(map("shipmentNbr", s.nbr, "commentTxt", s.comment, "shipmentPhotoList", s.photoIds,
                "shipmentDetailList", list));
    }

    private Reply comment(Req q) {
        Shipment s = shipment(user(q), q.header("shipmentNbr"));
        Object body = parseBody(q);
        if (!(body instanceof Map) || !(asMap(body).get("comment") instanceof String))
            throw new Fail(400, "The body must be {\"comment\": \"...\"}");
        s.comment = (String) asMap(body).get("comment");
        return json(map("shipmentNbr", s.nbr, "commentTxt", s.comment));
    }

    private Reply skuUpdate(Req q) {
        Account a = user(q);
        Object body = parseBody(q);
        if (!(body instanceof List)) throw new Fail(400, "The body must be a JSON array of SKUs");
        List<Map<String, Object>> given = new ArrayList<>();
        for (Object o : asList(body)) {
            if (!(o instanceof Map) || !(asMap(o).get("id") instanceof Number))
                throw new Fail(400, "Every SKU needs a numeric id");
            ownSku(a, num(asMap(o).get("id")).longValue());
            given.add(asMap(o));
        }
        String now = LocalDateTime.now().format(EVENT);
        for (Map<String, Object> g : given) {
            Map<String, Object> sku = skus.get(num(g.get("id")).longValue());
            for (String field : CONSIGNEE_FIELDS) {
                Object v = g.get(field);
                boolean text = field.endsWith("Txt") || field.endsWith("Nbr");
                if (g.containsKey(field) && (text ? v == null || v instanceof String : v instanceof Number))
                    sku.put(field, text ? v : (Object) num(v).doubleValue());
            }
            sku.put("updateDt", now);
        }
        return json(map("updated", given.size()));
    }

    /** The SKU with this id if it belongs to one of the caller's shipments, else 404. */
    private Map<String, Object> ownSku(Account a, long id) {
        Map<String, Object> sku = skus.get(id);
        if (sku == null) throw new Fail(404, "No such SKU: " + id);
        for (Shipment s : own(a)) if (s.id == num(sku.get("shipmentId")).longValue()) return sku;
        throw new Fail(404, "No such SKU: " + id);
    }

    private Reply skuPhoto(Req q) {
        Account a = user(q);
        String operation = required(q, "operation");
        if (!operation.equals("DeliverySku") && !operation.equals("ShipmentSku"))
            throw new Fail(400, "operation must be DeliverySku or ShipmentSku");
        Map<String, Object> sku = ownSku(a, parseId(required(q, "skuId"), "skuId"));
        Shipment s = shipments.values().stream().filter(x -> x.id == num(sku.get("shipmentId")).longValue())
                .findFirst().orElseThrow(IllegalStateException::new);
        Upload file = upload(q);
        long id = addPhoto(file.bytes, file.type, a.consigneeCd);
        if (operation.equals("DeliverySku")) asList(sku.get("photoIdList")).add(id); // the SKU's own photos
        else s.photoIds.add(id);                                                     // a photo of the shipment
        return json(map("photoId", id, "operation", operation, "shipmentNbr", s.nbr));
    }

    private Reply signature(Req q) {
        Account a = user(q);
        if (!"Signature".equals(q.header("operation"))) throw new Fail(400, "operation must be Signature");
        long shipmentId = parseId(required(q, "shipmentId"), "shipmentId");
        Shipment s = own(a).stream().filter(x -> x.id == shipmentId).findFirst()
                .orElseThrow(() -> new Fail(404, "No such shipment id: " + shipmentId));
        Upload file = upload(q);
        s.signatureId = addPhoto(file.bytes, file.type, a.consigneeCd);
        if (!s.delivered) {
            s.delivered = true;
            s.deliveredAt = LocalDateTime.now();
            s.generalStatus = "DELIVERED";
            s.specificStatus = "Delivery Accepted";
            Map<String, Object> to = asMap(s.data.get("destination"));
            Event e = new Event();
            e.status = "Delivery Accepted";
            LocalDateTime last = s.events.stream().map(x -> x.at).max(Comparator.naturalOrder()).orElse(s.deliveredAt);
            e.at = (last.isBefore(s.deliveredAt) ? s.deliveredAt : last.plusMinutes(5)).withNano(0); // newest event
            e.legNbr = s.events.isEmpty() ? 1 : s.events.get(s.events.size() - 1).legNbr;
            e.poNbr = str(s.data.get("orderNbr"));
            e.details = "ePOD signed by " + fullName(a);
            e.lat = num(to.get("latitude")).doubleValue();
            e.lng = num(to.get("longitude")).doubleValue();
            s.events.add(e);
        }
        return json(map("shipmentNbr", s.nbr, "specificStatus", s.specificStatus, "signatureId", s.signatureId));
    }

    private Reply storedPhoto(Req q) {
        Account a = user(q);
        String id = q.header("photoId") != null ? q.header("photoId") : q.query.get("photoId");
        if (id == null) throw new Fail(400, "Missing header photoId");
        Photo p = photos.get(parseId(id, "photoId"));
        if (p == null || (p.consigneeCd != null && !p.consigneeCd.equalsIgnoreCase(a.consigneeCd)))
            throw new Fail(404, "No such photo: " + id);
        return new Reply(200, p.type, p.bytes);
    }

    private static long parseId(String value, String name) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            throw new Fail(400, name + " must be a number: " + value);
        }
    }

    private static Object parseBody(Req q) {
        try {
            return Json.parse(new String(q.body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new Fail(400, "Malformed JSON: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------ multipart upload

    static final class Upload {
        byte[] bytes;
        String type;
    }

    /** The part named "file" of a multipart/form-data body. */
    private static Upload upload(Req q) {
        String ct = q.header("Content-Type");
        String lowerType = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        int b = lowerType.indexOf("boundary=");
        if (!lowerType.startsWith("multipart/") || b < 0)
            throw new Fail(400, "Expected a multipart/form-data body");
        String boundary = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = q.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            if (headers.matches("(?is).*[;\\s]name=\"file\".*")) {
                Upload u = new Upload();
                u.bytes = Arrays.copyOfRange(body, headerEnd + 4, next);
                String partType = null;
                for (String line : headers.split("\r\n"))
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) partType = line.substring(13).trim();
                u.type = imageType(u.bytes, partType);
                if (u.bytes.length == 0) throw new Fail(400, "The file part is empty");
                return u;
            }
            pos = next + 2;
        }
        throw new Fail(400, "Missing multipart part \"file\"");
    }

    /** The image type told by the bytes themselves, else the part's own type if it is an image. */
    private static String imageType(byte[] b, String partType) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
        return partType != null && partType.startsWith("image/") ? partType : "application/octet-stream";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ languages

    private Reply labelPack(Req q) {
        String lang = q.query.get("lang");
        if (lang == null || lang.isEmpty()) throw new Fail(400, "Missing parameter lang");
        Map<String, Object> pack = labelPacks.get(lang);
        if (pack == null) throw new Fail(404, "No label pack for language " + lang);
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, Object> e : asMap(pack.get("labels")).entrySet())
            data.add(map("id", e.getKey(), "txt", e.getValue()));
        return json(map("langVer", pack.get("langVer"), "languagePack", List.of(map("lang", lang, "data", data))));
    }

    // ------------------------------------------------------------------ directions

    /** A directions answer in the public service's format: one route, one leg, computed here. */
    private Reply directions(Req q) {
        // Only origin and destination are read, and any key, mode, waypoints or alternatives
        // parameter is ignored. The public Directions service answers REQUEST_DENIED without a
        // valid key and honours those other parameters; this stub always answers with exactly one
        // route.
        double[] from = latLng(q.query.get("origin"));
        double[] to = latLng(q.query.get("destination"));
        // Here both points must be given as LAT,LNG. The public service also accepts addresses and
        // place ids, so a request it would answer gets INVALID_REQUEST here.
        if (from == null || to == null)
            return json(map("status", "INVALID_REQUEST", "routes", List.of(),
                    "error_message", "origin and destination must be given as LAT,LNG"));
        // Distance comes from great-circle geometry scaled by ROAD_FACTOR, not from a road
        // network, and traffic is not considered as the public service does. For two points 10 km
        // apart, the arc times 6,371,000 gives about 10,000 m, and times 1.3 that is 13,000 m,
        // shown as "13.0 km".
        double arc = centralAngle(from, to);
        double meters = arc * 6_371_000 * ROAD_FACTOR;
        // Duration assumes a constant 30 km/h, or 8.33 m/s. The 13,000 m example gives 13,000 /
        // 8.33 = 1560 s, which durationText turns into "26 mins". Anything shorter is raised to 60
        // s.
        long seconds = Math.max(60, Math.round(meters / (ROAD_SPEED_KMH / 3.6)));
        // The polyline follows the great circle, not roads. It has n + 1 points, where n is 2 plus
        // one per 3 km, clamped to 2..12. For 13,000 m that is 2 + 4.33, truncated to 6, so 7
        // points.
        int n = (int) Math.max(2, Math.min(12, 2 + meters / 3000));
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= n; i++) points.add(interpolate(from, to, arc, (double) i / n));
        // The leg has only distance, duration and the two locations. Legs from the public service
        // also carry steps and start and end addresses, and its answer carries geocoded_waypoints,
        // so none of these fields are present here.
        Map<String, Object> leg = map("distance", map("text", distanceText(meters), "value", Math.round(meters)),
                "duration", map("text", durationText(seconds), "value", seconds),
                "start_location", map("lat", from[0], "lng", from[1]), "end_location", map("lat", to[0], "lng", to[1]));
        Map<String, Object> route = map("summary", "Stand-in route", "legs", List.of(leg),
                "overview_polyline", map("points", encodePolyline(points)));
        return json(map("status", "OK", "routes", List.of(route)));
    }

    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] p = s.replace("+", "").split(",");
        try {
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle angle between two points (haversine), in radians. */
    private static double centralAngle(double[] a, double[] b) {
        double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]);
        double dp = p2 - p1, dl = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** The point a fraction f of the way along the great circle from a to b. */
    private static double[] interpolate(double[] a, double[] b, double arc, double f) {
        if (arc < 1e-12) return a;
        double wa = Math.sin((1 - f) * arc) / Math.sin(arc), wb = Math.sin(f * arc) / Math.sin(arc);
        double p1 = Math.toRadians(a[0]), l1 = Math.toRadians(a[1]), p2 = Math.toRadians(b[0]), l2 = Math.toRadians(b[1]);
        double x = wa * Math.cos(p1) * Math.cos(l1) + wb * Math.cos(p2) * Math.cos(l2);
        double y = wa * Math.cos(p1) * Math.sin(l1) + wb * Math.cos(p2) * Math.sin(l2);
        double z = wa * Math.sin(p1) + wb * Math.sin(p2);
        return new double[]{Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x))};
    }

    /** Google's encoded polyline format (1e-5 degrees, zig-zag, 5-bit chunks + 63). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static String distanceText(double meters) {
        if (meters < 1000) return Math.round(meters) + " m";
        return meters < 100_000 ? String.format(Locale.ROOT, "%.1f km", meters / 1000) : Math.round(meters / 1000) + " km";
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0)), hours = minutes / 60, rest = minutes % 60;
        String m = rest + (rest == 1 ? " min" : " mins");
        if (hours == 0) return m;
        String h = hours + (hours == 1 ? " hour" : " hours");
        return rest == 0 ? h : h + " " + m;
    }

    // ------------------------------------------------------------------ small helpers

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    private static String str(Object o) { return o == null ? null : String.valueOf(o); }

    private static Number num(Object o) { return o instanceof Number ? (Number) o : 0; }

    // ------------------------------------------------------------------ JSON

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays Lists, integers Longs. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.space();
            if (p.i != p.s.length()) throw p.error("trailing text");
            return v;
        }

        private RuntimeException error(String what) {
            return new IllegalArgumentException(what + " at offset " + i);
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private char peek() {
            space();
            if (i >= s.length()) throw error("unexpected end");
            return s.charAt(i);
        }

        private void expect(char c) {
            if (peek() != c) throw error("expected '" + c + "'");
            i++;
        }

        private Object value() {
            char c = peek();
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (peek() == '}') { i++; return m; }
                while (true) {
                    if (peek() != '"') throw error("expected a key");
                    String key = string();
                    expect(':');
                    m.put(key, value());
                    if (peek() != ',') break;
                    i++;
                }
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (peek() == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    if (peek() != ',') break;
                    i++;
                }
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word.equals("true"));
                }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error("unexpected character '" + c + "'");
            try {
                return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
            } catch (NumberFormatException e) {
                throw error("bad number " + n);
            }
        }

        private String string() {
            i++; // opening quote
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') { sb.append(c); continue; }
                if (i >= s.length()) throw error("unterminated string");
                char e = s.charAt(i++);
                if (e == 'u') {
                    if (i + 4 > s.length()) throw error("bad \\u escape");
                    sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    int k = "bfnrt".indexOf(e);
                    sb.append(k < 0 ? e : "\b\f\n\r\t".charAt(k)); // \" \\ \/ stand for themselves
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof Collection) {
                sb.append('[');
                boolean first = true;
                for (Object o : (Collection<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                if (Double.isNaN(d) || Double.isInfinite(d)) sb.append("null");
                else if (d == Math.rint(d) && Math.abs(d) < 1e15) sb.append((long) d); // integral: no ".0"
                else sb.append(d);
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                quote(sb, v.toString());
            }
        }

        private static void quote(StringBuilder sb, String t) {
            sb.append('"');
            for (int k = 0; k < t.length(); k++) {
                char c = t.charAt(k);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
