// Stand-in backend for the app's company server: the /TAXI/Wss/ operations over HTTPS on 443, answered from in-memory state seeded from seed.txt.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the /TAXI/Wss/ paths over HTTPS on loopback port 443, using a key from server.p12, and
 * keeps drivers, passengers, stops, rides, queues, positions, photos, auth codes and device tokens
 * in maps that reset() fills from seed.txt. handle() names the operation after the last path
 * segment and reads its parameters from a SOAP body, a flat JSON POST body or the query string.
 * For a path ending in basic, the operation is the SOAP body's first element. call() then looks
 * the operation up in the table register() fills. A known operation called without loginService,
 * passwordService or businessCode gets -4, and most operations also need an authCode from SignIn
 * or RecoveryProfile to find the caller's driver. Replies are mostly integer codes, booleans or
 * escaped XML documents in WCF-style wrappers, which the SOAP path wraps again in an
 * operationResponse envelope. call() and reset() synchronize on the one instance start() creates,
 * so pool threads change the maps one request at a time.
 */
public class StandInServer {
    static final String SER = "http://schemas.microsoft.com/2003/10/Serialization/";
    /** The client reads and writes the server's dates as wall-clock times in AppConfig.SERVER_TIMEZONE. */
    static final ZoneId ZONE = ZoneId.of("GMT-6");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    static final String[] USER = {"UserName", "SecondName", "FamilyName", "Phone", "Mail", "Address", "City",
            "PostalCode", "State", "Country", "Latitude", "Longitude", "CompanyName", "CompanyCode", "MoreDetails"};
    static final String[] AUTH = {"UserCode", "GfaCode", "DeviceId", "AuthCode", "AuthDate"};
    static final String[] MAIN = {"BusinessCode", "FlowType", "GfaCode", "FlowState", "CreatedDateTime", "StartLatitude",
            "StartLongitude", "StartAddress", "StartCity", "StartPostalCode", "StartState", "StartCountry", "IsDelayed"};
    static final String[] DETAIL = {"Code", "Channel", "StartLatitude", "StartLongitude", "StartAddress", "StartCity",
            "StartPostalCode", "StartState", "StartCountry", "EndLatitude", "EndLongitude", "EndAddress", "EndCity",
            "EndPostalCode", "EndState", "EndCountry", "ServiceDateTime", "IsAdapted", "Pets", "Lifter", "Trailer", "Mvp",
            "MoreDetails", "CreatedDateTime", "Status", "AssignedDateTime", "CollectDateTime", "FinishDateTime",
            "PassengerCode", "PassengerName", "PassengerPhone", "TaxiDriverCode", "TaxiDriverName", "Cost", "RatePassenger"};
    static final String[] POINT = {"Latitude", "Longitude", "Status", "Date", "Medium", "Accuracy", "Speed", "Altitude", "Bearing"};
    static final String[] DRIVER;
    static final Set<String> ONGOING = Set.of("PEN_RECOGER", "EN_CURSO"), FUTURE = Set.of("FUTURE_CONFIR", "FUTURE_ASSIGN");
    static final Set<String> NOT_PROFILE = Set.of("loginService", "passwordService", "businessCode", "authCode",
            "deviceId", "userCode", "userPassword");
    static final Map<String, Integer> STATUS_BITS = Map.of("PEN_ASIGNAR", 0x40, "PEN_RECOGER", 0x80,
            "FINALIZADO", 0x100, "CANCELADO", 0x200, "EN_CURSO", 0x400, "REGISTRADO", 0x100000);

    static {
        List<String> d = new ArrayList<>(List.of(USER));
        d.addAll(List.of("Provider", "Radius", "Valoration", "IsAdapted", "Pets", "Lifter", "Trailer", "Mvp", "Capacity",
                "License", "Model", "Brand", "Plate", "Holidays"));
        for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}) {
            d.add(day);
            for (String s : new String[]{"FromH", "FromM", "ToH", "ToM"}) d.add(day.substring(0, 3) + s);
        }
        DRIVER = d.toArray(new String[0]);
    }

    private static StandInServer instance;
    private final HttpsServer server;
    private final Map<String, Function<Map<String, String>, String>> ops = new HashMap<>();
    private final Map<String, Map<String, String>> drivers = new LinkedHashMap<>(), passengers = new LinkedHashMap<>(),
            stops = new LinkedHashMap<>(), rides = new LinkedHashMap<>(), positions = new HashMap<>();
    private final Map<String, String> auth = new HashMap<>(), photos = new HashMap<>();
    private final Map<String, Set<String>> tokens = new HashMap<>();
    private final Map<String, List<String>> queues = new HashMap<>();
    private Map<String, String> company = new HashMap<>();

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in server listening on https://127.0.0.1:443/TAXI/Wss/");
        try {
            Thread.currentThread().join(); // the server's threads are daemons
        } catch (InterruptedException ignored) {
        }
    }

    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    private StandInServer() throws Exception {
        reset();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file("server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        register();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/TAXI/Wss/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        Thread starter = new Thread(server::start); // a daemon starter makes the dispatcher a daemon too,
        starter.setDaemon(true);                    // so the server never keeps a test JVM alive
        starter.start();
        starter.join();
    }

    /** Files live in stubs/server when started from the project root, else in the working directory. */
    static Path file(String name) {
        Path p = Path.of("stubs/server", name);
        return Files.exists(p) ? p : Path.of(name);
    }

    /** Drops all state and reloads the seed data. */
    public synchronized void reset() {
        for (Map<?, ?> m : List.of(drivers, passengers, stops, rides, positions, auth, photos, tokens, queues)) m.clear();
        company = new HashMap<>();
        List<String> lines;
        try {
            lines = Files.readAllLines(file("seed.txt"), UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("seed.txt not readable", e);
        }
        for (String line : lines) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split(";");
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int e = parts[i].indexOf('=');
                String k = parts[i].substring(0, e).strip(), v = parts[i].substring(e + 1).strip();
                m.put(k, k.endsWith("DateTime") || k.equals("Date") ? seedDate(v) : v);
            }
            switch (parts[0].strip()) {
                case "company": company = m; break;
                case "driver": drivers.put(m.get("GfaCode"), m); break;
                case "passenger": passengers.put(m.get("Code"), m); break;
                case "stop": stops.put(m.get("Code"), m); break;
                case "ride": rides.put(m.get("Code"), m); break;
                case "photo": photos.put(m.get("GfaCode") + "|" + m.get("Field"), m.get("Data")); break;
                case "queue": queues.computeIfAbsent(m.get("Stop"), k -> new ArrayList<>()).add(m.get("Driver")); break;
                case "position": positions.put(m.get("Driver"), m); break;
                default: throw new IllegalStateException("unknown seed record: " + line);
            }
        }
        for (Map<String, String> d : drivers.values()) normalise(d);
    }

    /** A seed date is yyyy-MM-dd'T'HH:mm:ss or now, now-3h, now+1d, now-90m. */
    static String seedDate(String v) {
        if (!v.startsWith("now")) return v;
        LocalDateTime t = LocalDateTime.now(ZONE);
        if (v.length() > 3) {
            long n = Long.parseLong(v.substring(3, v.length() - 1));
            char u = v.charAt(v.length() - 1);
            t = u == 'd' ? t.plusDays(n) : u == 'h' ? t.plusHours(n) : t.plusMinutes(n);
        }
        return ISO.format(t);
    }

    static String now() {
        return ISO.format(LocalDateTime.now(ZONE));
    }

    /** A date the client sends is the device's wall-clock time; the device shares this machine's zone. */
    static LocalDateTime fromDevice(String date, DateTimeFormatter format) {
        return LocalDateTime.parse(date.strip(), format).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZONE).toLocalDateTime();
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) {
        int status = 200;
        String body, type = "application/xml; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath().substring("/TAXI/Wss/".length());
            String op = path.substring(path.lastIndexOf('/') + 1);
            String in = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            boolean soap = op.equals("basic");
            Map<String, String> p = new HashMap<>();
            if (soap) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(in.getBytes(UTF_8))).getDocumentElement();
                Element call = firstElement(firstElement(env, "Body"), null);
                op = call.getLocalName();
                for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element) p.put(n.getLocalName().replaceFirst("^_", ""), n.getTextContent());
            } else if ("POST".equals(ex.getRequestMethod())) {
                p = json(in);
            } else if (ex.getRequestURI().getRawQuery() != null) {
                for (String kv : ex.getRequestURI().getRawQuery().split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
                }
            }
            String r = call(op, p, soap);
            if (r == null) {
                status = 404;
                body = "unknown operation " + op;
            } else if (soap) {
                type = "text/xml; charset=utf-8";
                body = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + op
                        + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + escape(r) + "</" + op + "Result></"
                        + op + "Response></s:Body></s:Envelope>";
            } else {
                body = r;
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        try {
            byte[] b = body.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        throw new IllegalArgumentException("no element " + localName);
    }

    /** Flat JSON object of (string) values, as the client's JSONObject/Gson write it. */
    static Map<String, String> json(String s) {
        Map<String, String> m = new HashMap<>();
        int[] i = {s.indexOf('{') + 1};
        while (true) {
            skip(s, i);
            if (i[0] >= s.length() || s.charAt(i[0]) == '}') return m;
            String k = jsonValue(s, i);
            skip(s, i);
            i[0]++; // ':'
            skip(s, i);
            String v = jsonValue(s, i);
            if (v != null) m.put(k, v);
            skip(s, i);
            if (i[0] < s.length() && s.charAt(i[0]) == ',') i[0]++;
        }
    }

    static void skip(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++;
    }

    static String jsonValue(String s, int[] i) {
        if (s.charAt(i[0]) != '"') {
            int st = i[0];
            while (i[0] < s.length() && ",}".indexOf(s.charAt(i[0])) < 0) i[0]++;
            String v = s.substring(st, i[0]).strip();
            return v.equals("null") ? null : v;
        }
        StringBuilder b = new StringBuilder();
        for (i[0]++; s.charAt(i[0]) != '"'; i[0]++) {
            char c = s.charAt(i[0]);
            if (c == '\\') {
                c = s.charAt(++i[0]);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i[0] + 1, i[0] + 5), 16);
                    i[0] += 4;
                } else {
                    c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                }
            }
            b.append(c);
        }
        i[0]++;
        return b.toString();
    }

    // ---------------------------------------------------------------- reply shapes

    static String code(int c) {
        return "<int xmlns=\"" + SER + "\">" + c + "</int>";
    }

    static String bool(boolean b) {
        return "<boolean xmlns=\"" + SER + "\">" + b + "</boolean>";
    }

    /** A document as a WCF string reply: the inner XML escaped once inside the wrapper. */
    static String doc(String inner) {
        return "<string xmlns=\"" + SER + "\">" + escape(inner) + "</string>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String el(String k, Object v) {
        String s = v == null ? "" : String.valueOf(v).replaceAll("[<>]", "").strip();
        return "<" + k + ">" + s + "</" + k + ">";
    }

    /** One record; with all=false only the keys the map holds. */
    static String rec(String name, Map<String, String> m, String[] keys, boolean all) {
        return "<" + name + ">" + fields(m, keys, all) + "</" + name + ">";
    }

    static String fields(Map<String, String> m, String[] keys, boolean all) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) if (all || m.get(k) != null) b.append(el(k, m.getOrDefault(k, "")));
        return b.toString();
    }

    static String list(String name, List<String> recs) {
        return recs.isEmpty() ? "<ArrayOf" + name + " />" : "<ArrayOf" + name + ">" + String.join("", recs) + "</ArrayOf" + name + ">";
    }

    // ---------------------------------------------------------------- helpers on state

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.replace(',', '.').strip());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    static String fmt(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static double km(String lat1, String lng1, String lat2, String lng2) {
        double a1 = num(lat1), o1 = num(lng1), a2 = num(lat2), o2 = num(lng2);
        if (Double.isNaN(a1 + o1 + a2 + o2)) return 0;
        double dl = Math.toRadians(a2 - a1), dg = Math.toRadians(o2 - o1);
        double h = Math.pow(Math.sin(dl / 2), 2) + Math.cos(Math.toRadians(a1)) * Math.cos(Math.toRadians(a2)) * Math.pow(Math.sin(dg / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    static String next(Map<String, ?> m) {
        return String.valueOf(m.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
    }

    String name(Map<String, String> person) {
        return person == null ? "" : (person.getOrDefault("UserName", "") + " " + person.getOrDefault("FamilyName", "")).strip();
    }

    void normalise(Map<String, String> d) {
        d.put("Radius", Double.isNaN(num(d.getOrDefault("Radius", ""))) ? "0" : fmt(num(d.get("Radius"))));
        d.put("Valoration", Double.isNaN(num(d.getOrDefault("Valoration", ""))) ? "" : d.get("Valoration"));
        try {
            d.put("Capacity", String.valueOf(Integer.parseInt(d.getOrDefault("Capacity", "").strip())));
        } catch (Exception e) {
            d.put("Capacity", "0");
        }
        d.putIfAbsent("CompanyName", company.get("CompanyName"));
        d.putIfAbsent("CompanyCode", company.get("CompanyCode"));
    }

    Map<String, String> byUserCode(String userCode) {
        for (Map<String, String> d : drivers.values())
            if (d.get("UserCode").equalsIgnoreCase(String.valueOf(userCode).strip())) return d;
        return null;
    }

    /** The driver whose authCode the call carries, or null. */
    Map<String, String> me(Map<String, String> p) {
        String gfa = auth.get(String.valueOf(p.get("authCode")));
        return gfa == null ? null : drivers.get(gfa);
    }

    boolean mine(Map<String, String> ride, Map<String, String> d) {
        return d.get("GfaCode").equals(ride.get("TaxiDriverCode"));
    }

    Map<String, String> ongoing(Map<String, String> d) {
        for (Map<String, String> r : rides.values()) if (mine(r, d) && ONGOING.contains(r.get("Status"))) return r;
        return null;
    }

    void unqueue(String gfa) {
        for (List<String> q : queues.values()) q.remove(gfa);
    }

    String main(Map<String, String> r) {
        Map<String, String> m = new HashMap<>(r);
        m.put("BusinessCode", company.get("CompanyCode"));
        m.put("FlowType", "S");
        m.put("GfaCode", r.get("Code"));
        m.put("FlowState", r.get("Status"));
        String when = r.getOrDefault("ServiceDateTime", r.get("CreatedDateTime"));
        m.put("IsDelayed", String.valueOf((FUTURE.contains(r.get("Status")) || r.get("Status").startsWith("PEN_"))
                && when.compareTo(now()) < 0));
        return rec("ServiceMainModel", m, MAIN, false);
    }

    String detail(Map<String, String> r) {
        Map<String, String> m = new HashMap<>(r);
        Map<String, String> pas = passengers.get(r.get("PassengerCode")), drv = drivers.get(r.get("TaxiDriverCode"));
        m.putIfAbsent("PassengerCode", "");
        m.putIfAbsent("TaxiDriverCode", "");
        if (pas != null) {
            m.put("PassengerName", name(pas));
            m.put("PassengerPhone", pas.get("Phone"));
        }
        if (drv != null) m.put("TaxiDriverName", name(drv));
        return rec("ServiceDetailsModel", m, DETAIL, false);
    }

    List<String> page(Map<String, String> p, List<Map<String, String>> all) {
        int index = (int) Math.max(0, num(p.getOrDefault("index", "0"))), count = (int) num(p.getOrDefault("count", "10"));
        if (count <= 0 || Double.isNaN(num(p.getOrDefault("count", "10")))) count = 10;
        return all.stream().skip(index).limit(count).map(this::main).collect(Collectors.toList());
    }

    void putProfile(Map<String, String> d, Map<String, String> p) {
        Set<String> known = Set.of(DRIVER);
        p.forEach((k, v) -> {
            String f = k.equals("name") ? "UserName" : Character.toUpperCase(k.charAt(0)) + k.substring(1);
            if (!NOT_PROFILE.contains(k) && known.contains(f)) d.put(f, v);
        });
        normalise(d);
    }

    boolean mailTaken(String mail, Map<String, String> except) {
        for (Map<String, String> o : drivers.values())
            if (o != except && mail != null && (mail.strip().equalsIgnoreCase(o.get("UserCode")) || mail.strip().equalsIgnoreCase(o.get("Mail"))))
                return true;
        return false;
    }

    // ---------------------------------------------------------------- operations

    synchronized String call(String op, Map<String, String> p, boolean soap) {
        Function<Map<String, String>, String> f = ops.get(op);
        if (f == null) return null;
        if (blank(p.get("loginService")) || blank(p.get("passwordService")) || blank(p.get("businessCode")))
            return soap ? "-4" : code(-4);
        return f.apply(p);
    }

    /** Ops that act on the caller's own driver record get it from the authCode (-4 without one). */
    void driverOp(String op, java.util.function.BiFunction<Map<String, String>, Map<String, String>, String> f) {
        ops.put(op, p -> {
            Map<String, String> d = me(p);
            return d == null ? code(-4) : f.apply(p, d);
        });
    }

    /** Ops on one of the caller's rides: -4 without auth, -2 for an unknown ride, -4 for another driver's ride. */
    void rideOp(String op, Set<String> from, TriFunction f) {
        driverOp(op, (p, d) -> {
            Map<String, String> r = rides.get(String.valueOf(p.get("code")).strip());
            if (r == null) return code(-2);
            if (!mine(r, d)) return code(-4);
            if (!from.contains(r.get("Status"))) return code(-3);
            return f.apply(p, d, r);
        });
    }

    interface TriFunction {
        String apply(Map<String, String> p, Map<String, String> d, Map<String, String> r);
    }

    private void register() {
        // Auth.svc and TaxiDrivers.svc
        ops.put("SignIn", p -> login(p, true));
        ops.put("RecoveryProfile", p -> login(p, false));
        ops.put("RecoveryPassword", p -> byUserCode(p.get("userCode")) == null ? code(-2) : code(0));
        ops.put("CreateAccount", p -> {
            if (blank(p.get("userCode")) || blank(p.get("userPassword")) || blank(p.get("name")) || blank(p.get("mail")))
                return code(-3);
            if (byUserCode(p.get("userCode")) != null || mailTaken(p.get("mail"), null) || mailTaken(p.get("userCode"), null))
                return code(-1100);
            Map<String, String> d = new LinkedHashMap<>();
            d.put("GfaCode", next(drivers));
            d.put("UserCode", p.get("userCode").strip());
            d.put("UserPassword", p.get("userPassword"));
            d.put("DeviceId", p.getOrDefault("deviceId", ""));
            putProfile(d, p);
            drivers.put(d.get("GfaCode"), d);
            return code(0);
        });
        driverOp("ModifyProfile", (p, d) -> {
            if (!d.get("UserCode").equalsIgnoreCase(String.valueOf(p.get("userCode")).strip())) return code(-4);
            if (mailTaken(p.get("mail"), d)) return code(-1100);
            putProfile(d, p);
            if (!blank(p.get("userPassword"))) d.put("UserPassword", p.get("userPassword"));
            d.put("AuthCode", p.get("authCode"));
            return doc(rec("AuthUserModel", d, AUTH, true));
        });
        driverOp("ReadDailyActivityParam", (p, d) -> {
            LocalDateTime from, to;
            try {
                from = fromDevice(p.get("startDate"), DAY);
                to = fromDevice(p.get("endDate"), DAY).plusSeconds(59);
            } catch (Exception e) {
                return code(-3);
            }
            int n = 0;
            double dist = 0, money = 0;
            for (Map<String, String> r : rides.values()) {
                if (!mine(r, d) || !"FINALIZADO".equals(r.get("Status")) || r.get("FinishDateTime") == null) continue;
                LocalDateTime t = LocalDateTime.parse(r.get("FinishDateTime"), ISO);
                if (t.isBefore(from) || t.isAfter(to)) continue;
                n++;
                dist += km(r.get("StartLatitude"), r.get("StartLongitude"), r.get("EndLatitude"), r.get("EndLongitude"));
                money += Double.isNaN(num(r.getOrDefault("Cost", ""))) ? 0 : num(r.get("Cost"));
            }
            return doc("<DailyActivityModel>" + el("ServicesProvided", n) + el("DistanceCovered", fmt(dist))
                    + el("MoneyCollected", fmt(money)) + "</DailyActivityModel>");
        });
        driverOp("ReadTaxiDriverDetailsParam", (p, d) -> {
            Map<String, String> o = drivers.get(String.valueOf(p.get("code")).strip());
            return o == null ? code(-2) : doc(list("TaxiDriverDetailsModel", List.of(rec("TaxiDriverDetailsModel", o, DRIVER, true))));
        });

        // Services.svc
        driverOp("CreateTaxiService", (p, d) -> {
            if (ongoing(d) != null) return code(-1000);
            if (Double.isNaN(num(p.getOrDefault("startLatitude", ""))) || Double.isNaN(num(p.getOrDefault("startLongitude", ""))))
                return code(-3);
            Map<String, String> r = new LinkedHashMap<>();
            String t = now();
            r.put("Code", next(rides));
            r.put("Channel", p.getOrDefault("channel", "1"));
            for (String k : new String[]{"startLatitude", "startLongitude", "startAddress", "startCity", "startPostalCode",
                    "startState", "startCountry", "isAdapted", "pets", "lifter", "trailer", "mvp", "moreDetails"})
                if (p.get(k) != null) r.put(Character.toUpperCase(k.charAt(0)) + k.substring(1), p.get(k));
            r.put("ServiceDateTime", t);
            r.put("CreatedDateTime", t);
            r.put("AssignedDateTime", t);
            r.put("CollectDateTime", t);
            r.put("Status", "EN_CURSO");
            r.put("PassengerCode", "1");
            r.put("TaxiDriverCode", d.get("GfaCode"));
            rides.put(r.get("Code"), r);
            unqueue(d.get("GfaCode"));
            return doc(list("ServiceMainModel", List.of(main(r))));
        });
        driverOp("ReadTaxiOngoingServiceParam", (p, d) -> {
            Map<String, String> r = ongoing(d);
            return doc(list("ServiceMainModel", r == null ? List.of() : List.of(main(r))));
        });
        driverOp("ReadServiceHistoryParam", (p, d) -> doc(list("ServiceMainModel", page(p, rides.values().stream()
                .filter(r -> mine(r, d) && Set.of("FINALIZADO", "CANCELADO").contains(r.get("Status")))
                .sorted(Comparator.comparing((Map<String, String> r) -> r.getOrDefault("FinishDateTime",
                        r.getOrDefault("ServiceDateTime", r.get("CreatedDateTime")))).reversed())
                .collect(Collectors.toList())))));
        driverOp("ReadFutureServiceHistoryParam", (p, d) -> doc(list("ServiceMainModel", page(p, rides.values().stream()
                .filter(r -> mine(r, d) && FUTURE.contains(r.get("Status")))
                .sorted(Comparator.comparing(r -> r.getOrDefault("ServiceDateTime", r.get("CreatedDateTime"))))
                .collect(Collectors.toList())))));
        driverOp("ReadTaxiServiceDetailsParam", (p, d) -> {
            Map<String, String> r = rides.get(String.valueOf(p.get("code")).strip());
            return r == null ? code(-2) : doc(list("ServiceDetailsModel", List.of(detail(r))));
        });
        driverOp("AssignServiceParam", (p, d) -> {
            Map<String, String> r = rides.get(String.valueOf(p.get("code")).strip());
            if (r == null) return code(-2);
            boolean free = "PEN_ASIGNAR".equals(r.get("Status")), future = FUTURE.contains(r.get("Status")) && mine(r, d);
            if (!(free || future) || ongoing(d) != null) return code(-3);
            r.put("TaxiDriverCode", d.get("GfaCode"));
            r.put("Status", "PEN_RECOGER");
            r.put("AssignedDateTime", now());
            unqueue(d.get("GfaCode"));
            return code(0);
        });
        rideOp("UnassignServiceParam", Set.of("PEN_RECOGER", "EN_CURSO", "FUTURE_CONFIR", "FUTURE_ASSIGN"), (p, d, r) -> {
            r.put("Status", "PEN_ASIGNAR");
            r.remove("TaxiDriverCode");
            r.remove("AssignedDateTime");
            r.remove("CollectDateTime");
            r.put("UnassignDescription", p.getOrDefault("description", ""));
            return code(0);
        });
        rideOp("CollectServiceParam", Set.of("PEN_RECOGER"), (p, d, r) -> {
            r.put("Status", "EN_CURSO");
            r.put("CollectDateTime", now());
            return code(0);
        });
        rideOp("FinishServiceParam", Set.of("EN_CURSO"), (p, d, r) -> {
            double cost = num(p.getOrDefault("cost", ""));
            if (Double.isNaN(cost) || cost < 0) return code(-3);
            Map<String, String> at = positions.get(d.get("GfaCode"));
            if (r.get("EndLatitude") == null) {
                r.put("EndLatitude", at != null ? at.get("Latitude") : r.get("StartLatitude"));
                r.put("EndLongitude", at != null ? at.get("Longitude") : r.get("StartLongitude"));
            }
            r.put("Status", "FINALIZADO");
            r.put("FinishDateTime", now());
            r.put("Cost", fmt(cost));
            return code(0);
        });
        rideOp("SetRatingServiceParam", Set.of("FINALIZADO"), (p, d, r) -> {
            double rating = num(p.getOrDefault("rating", ""));
            if (Double.isNaN(rating) || rating < 0 || rating > 5) return code(-3);
            r.put("RatePassenger", String.valueOf((int) rating));
            return code(0);
        });
        driverOp("RejectServiceNotificationParam", (p, d) -> {
            Map<String, String> r = rides.get(String.valueOf(p.get("code")).strip());
            return r == null ? code(-2) : "PEN_ASIGNAR".equals(r.get("Status")) ? code(0) : code(-3);
        });
        ops.put("ConfirmServiceXmlParam", p -> { // this reply is read by the client's own cut: a bare <int>
            Map<String, String> r = rides.get(String.valueOf(p.get("serviceCode")).strip());
            Map<String, String> d = drivers.get(String.valueOf(p.get("unitCode")).strip());
            if (r == null || d == null) return "<int>-2</int>";
            if (!"FUTURE_CONFIR".equals(r.get("Status")) || !(mine(r, d) || r.get("TaxiDriverCode") == null)) return "<int>-3</int>";
            if ("true".equalsIgnoreCase(String.valueOf(p.get("isConfirmed")).strip())) {
                r.put("Status", "FUTURE_ASSIGN");
                r.put("TaxiDriverCode", d.get("GfaCode"));
                r.put("AssignedDateTime", now());
            } else {
                r.put("Status", "REGISTRADO");
                r.remove("TaxiDriverCode");
            }
            return "<int>0</int>";
        });

        // Areas.svc, Geolocation.svc, TaxiStops.svc, Passengers.svc
        driverOp("IsQueuedParam", (p, d) -> bool(queues.values().stream().anyMatch(q -> q.contains(d.get("GfaCode")))));
        driverOp("QueueParam", (p, d) -> {
            if (ongoing(d) != null) return code(-3);
            String lat = p.getOrDefault("latitude", ""), lng = p.getOrDefault("longitude", "");
            if (Double.isNaN(num(lat)) || Double.isNaN(num(lng))) return code(-3);
            Map<String, String> best = null;
            double bestKm = Double.MAX_VALUE;
            for (Map<String, String> s : stops.values()) {
                double k = km(lat, lng, s.get("Latitude"), s.get("Longitude"));
                if (k * 1000 <= num(s.getOrDefault("Radius", "300")) && k < bestKm) {
                    best = s;
                    bestKm = k;
                }
            }
            if (best == null) return code(-1200);
            String gfa = d.get("GfaCode");
            List<String> q = queues.computeIfAbsent(best.get("Code"), k -> new ArrayList<>());
            if (!q.contains(gfa)) {
                unqueue(gfa);
                q.add(gfa);
            }
            int turn = q.indexOf(gfa) + 1;
            return doc("<AreaQueueTurnModel>" + el("Flow", "D") + el("Code", best.get("Code")) + el("Turn", turn)
                    + el("PreviousID", turn > 1 ? name(drivers.get(q.get(turn - 2))) : "") + "</AreaQueueTurnModel>");
        });
        driverOp("UnqueueParam", (p, d) -> {
            unqueue(d.get("GfaCode"));
            return code(0);
        });
        ops.put("ReadAreaUserCountQueuesParam", p -> {
            int filter = (int) (Double.isNaN(num(p.getOrDefault("areasFilter", "1"))) ? 1 : num(p.get("areasFilter")));
            List<String> recs = new ArrayList<>();
            if ((filter & 1) != 0) for (Map<String, String> s : stops.values())
                recs.add(areaCount("D", s, queues.getOrDefault(s.get("Code"), List.of()).size()));
            return doc(list("AreaUserCountModel", recs));
        });
        driverOp("InsertGeolocationParam", (p, d) -> {
            if (Double.isNaN(num(p.getOrDefault("latitude", ""))) || Double.isNaN(num(p.getOrDefault("longitude", ""))))
                return code(-3);
            Map<String, String> at = new HashMap<>();
            for (String k : POINT) at.put(k, p.getOrDefault(Character.toLowerCase(k.charAt(0)) + k.substring(1), "0"));
            try {
                at.put("Date", ISO.format(fromDevice(p.get("date"), SENT)));
            } catch (Exception e) {
                at.put("Date", now());
            }
            positions.put(d.get("GfaCode"), at);
            return bool(true);
        });
        driverOp("ReadLastGeolocationsParam", (p, d) -> {
            int what = (int) num(p.getOrDefault("mapEntitiesFilter", "9")), status = (int) num(p.getOrDefault("flowStatusFilter", "0"));
            List<String> recs = new ArrayList<>();
            if ((what & 1) != 0) for (Map<String, String> s : stops.values()) recs.add(entity("D", s.get("Code"), "", 1, s));
            if ((what & 4) != 0) positions.forEach((gfa, at) -> recs.add(entity("T", gfa, "", 4, at)));
            if ((what & 8) != 0) for (Map<String, String> r : rides.values())
                if (status == 0 || (STATUS_BITS.getOrDefault(r.get("Status"), 0) & status) != 0)
                    recs.add(entity("S", r.get("Code"), r.get("Status"), 8,
                            Map.of("Latitude", r.get("StartLatitude"), "Longitude", r.get("StartLongitude"), "Date", r.get("CreatedDateTime"))));
            return doc(list("GeolocationEntityModel", recs));
        });
        ops.put("ReadTaxiStopDetailsParam", p -> {
            Map<String, String> s = stops.get(String.valueOf(p.get("code")).strip());
            return s == null ? code(-2) : doc(list("TaxiStopModel", List.of("<TaxiStopModel>" + el("Name", s.get("Name")) + "</TaxiStopModel>")));
        });
        driverOp("ReadPassengerDetailsParam", (p, d) -> {
            Map<String, String> pas = passengers.get(String.valueOf(p.get("code")).strip());
            if (pas == null) return code(-2);
            Map<String, String> m = new HashMap<>(pas);
            m.putIfAbsent("CompanyName", company.get("CompanyName"));
            m.putIfAbsent("CompanyCode", company.get("CompanyCode"));
            return doc(list("UserDetailsModel", List.of(rec("UserDetailsModel", m, USER, true))));
        });

        // AttachmentsFiles.svc and PushNotifications.svc (SOAP: bare result values)
        ops.put("ReadPhotoGfaParam", p -> photos.getOrDefault(p.get("gfaCode") + "|" + p.get("fieldCode"), "0"));
        ops.put("UploadPhotoGfaParam", p -> {
            String gfa = String.valueOf(p.get("gfaCode")).strip(), data = String.valueOf(p.get("document")).replaceAll("\\s", "");
            if (!drivers.containsKey(gfa) && !passengers.containsKey(gfa)) return "-2";
            try {
                if (data.isEmpty() || data.equals("null") || Base64.getDecoder().decode(data).length == 0) return "-3";
            } catch (IllegalArgumentException e) {
                return "-3";
            }
            photos.put(gfa + "|" + p.get("fieldCode"), data);
            return "0";
        });
        ops.put("RegisterDeviceParamPost", p -> {
            String gfa = String.valueOf(p.get("gfaUserCode")).strip();
            if (!drivers.containsKey(gfa)) return "-2";
            if (blank(p.get("device"))) return "-3";
            tokens.computeIfAbsent(gfa, k -> new HashSet<>()).add(p.get("device"));
            return "0";
        });
        ops.put("UnregisterDeviceParamPost", p -> {
            String gfa = String.valueOf(p.get("gfaUserCode")).strip();
            if (!drivers.containsKey(gfa)) return "-2";
            tokens.getOrDefault(gfa, new HashSet<>()).remove(p.get("device"));
            return "0";
        });
    }

    static String areaCount(String flow, Map<String, String> a, int n) {
        return "<AreaUserCountModel>" + el("Flow", flow) + el("Code", a.get("Code")) + el("Name", a.get("Name"))
                + el("UsersCount", n) + "</AreaUserCountModel>";
    }

    String entity(String flow, String code, String state, int mapEntity, Map<String, String> at) {
        Map<String, String> pt = new HashMap<>(at);
        for (String k : POINT) pt.putIfAbsent(k, k.equals("Date") ? now() : "0");
        return "<GeolocationEntityModel>" + el("BusinessCode", company.get("CompanyCode")) + el("FlowType", flow)
                + el("GfaCode", code) + el("FlowState", state) + el("MapEntity", mapEntity)
                + rec("GeolocationModel", pt, POINT, true) + "</GeolocationEntityModel>";
    }

    /** Sign-in (AUTH reply) or profile recovery (PROFILE reply): both issue a new authCode. */
    String login(Map<String, String> p, boolean signIn) {
        Map<String, String> d = byUserCode(p.get("userCode"));
        if (d == null) return code(-2);
        if (!d.get("UserPassword").equals(p.get("userPassword"))) return code(-4);
        String device = p.getOrDefault("deviceId", "");
        if (signIn && !device.equals(d.getOrDefault("DeviceId", device))) return code(-1101);
        d.put("DeviceId", device);
        String a = UUID.randomUUID().toString().replace("-", "");
        auth.put(a, d.get("GfaCode"));
        d.put("AuthCode", a);
        d.put("AuthDate", now());
        return doc(signIn ? rec("AuthUserModel", d, AUTH, true)
                : "<TaxiDriverProfileModel>" + fields(d, DRIVER, true)
                + rec("AuthUserModel", d, AUTH, true) + "</TaxiDriverProfileModel>");
    }
}
