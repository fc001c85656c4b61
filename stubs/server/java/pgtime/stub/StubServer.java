/*
 * Stand-in for the company's web API. It is not the real service: it answers the calls the time-clock
 * app makes, from a small data file (data/pgtime-data.json, read as the class path resource
 * "/pgtime-data.json" or from a file named on the command line), so that the app can be run and
 * tested without the company's servers. Every answer is computed from that data and the request.
 *
 * Every call is POST /androidPost_v5.php?function=NAME; the parameters come as form fields or as a
 * JSON body. Functions: checkLogin, changeAdminPassword, checkLoginToLogout, configureFixedStation,
 * checkClock, obtenerConfigFixedStation, obtenerUsuarioPFijo, consultar (QUERY_EMPLEADOS,
 * QUERY_EMP_CODE_FILES, QUERY_INCIDENCIAS), pfijo_acceso_user, pfijo_acceso_userNFC,
 * pfijo_acceso_userNFC_HCE, pfijo_get_plan_NFCTAG, linkNFCtag.
 *
 * JSON field names it serves:
 *  every answer  resultado ("ok" | "error" | "exception"), result_str (the error code on errors),
 *                result_str_detail (the same code on errors)
 *  checkLogin, obtenerUsuarioPFijo  usuario {id, lang, user, superUser ("1"), name, description,
 *                email, loginToken, companys[Company]}
 *  Company       {id, name, title, areas[Area], countries[Country]}
 *  Area          {id, name, files[FileInfo]}
 *  FileInfo      {id, name, nextFileId, inheritFileId, firstShiftDate, lastShiftDate, nextFirstShiftDate,
 *                nextLastShiftDate (yyyy-MM-dd or ""), consolPlan, fileIds[int],
 *                physicalLocations[{id, code, name, codename}], keyboardSound, accessSound,
 *                cameraSound, locked, useLocation, takePhoto, signingWithNFC (0 | 1)}
 *  Country       {id, name, timeZones[{code, name}]}
 *  checkClock    ServerTime {java_format, server_time, server_timezone, server_timezone_name}
 *  obtenerConfigFixedStation, configureFixedStation  config {usuarioID, token, empresaID, areaID,
 *                fileID, physicalLocationID, idCountry, idTimeZone, modoOP, botonESseparado,
 *                modoKiosko, screenSaverTime, fechaFinFichajes, validez_desde, validez_hasta}
 *  consultar     result_data[]: QUERY_EMPLEADOS {file, id, name, photoUrl};
 *                QUERY_EMP_CODE_FILES {file, id, code}; QUERY_INCIDENCIAS {file, id, name, selectableAS}
 *  pfijo_acceso_user / _userNFC / _userNFC_HCE  validacion {response ("ok" | "ko"), inOrOut
 *                (0 IN, 1 OUT), shift, emp, file, date (yyyy-MM-dd), time (HH:mm:ss), incidence,
 *                greetingMsg, error ("" or noDay/noEmp/noFile/error), code}
 *  pfijo_get_plan_NFCTAG  file (the plan file the tag belongs to), emp
 *  linkNFCtag    emp, file, tag_nfc
 * Error codes: USER_OR_PASS_NOT_VALID, PGTIME_USER_EXPIRED_PASS, INVALID_TOKEN_OR_NOT_CONFIGURED,
 * USER_ASSOCIATED_WITH_TOKEN_NOT_FOUND, NO_ROW_UPDATED, INVALID_DATE_FORMAT, NFC_CODE_INVALID,
 * NFC_CODE_NOT_FOUND, NFC_CODE_NOT_MATCH_PFIJO, NFC_CODE_WITHOUT_EMP_PIN, NFC_CODE_NOT_UNIQUE,
 * NEW_PASSWORDS_NOT_EQUAL, NEW_PASSWORD_NOT_VALID, QUERY_NOT_VALID, UNKNOWN_FUNCTION.
 * Passwords are checked the way the app hashes them: lowercase hex MD5 (passUser, oldPassword) or
 * SHA-256 (passUser2, oldPassword2) of "PGP" + password (checkLogin, changeAdminPassword) or of
 * "PASSWORD_SALT" + password (checkLoginToLogout); either hash matching is enough.
 * Dates in the data file may be written "today", "today+N" or "today-N" (days).
 */
package pgtime.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JAVA_FORMAT = "dd-MM-yyyy HH:mm:ss Z";
    private static final String[] FLAGS = {"consolPlan", "keyboardSound", "accessSound", "cameraSound",
            "locked", "useLocation", "takePhoto", "signingWithNFC"};

    private final JSONObject data;
    private final ZoneId zone;
    private final List<JSONObject> punches = new ArrayList<>();
    private final List<JSONObject> linkedTags = new ArrayList<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private final Map<String, String> renewedPasswords = new LinkedHashMap<>();
    private volatile long clockOffsetMillis;
    private HttpServer http;
    private ExecutorService pool;

    /** A server over the given data (users, companies, employees, incidences, stations). */
    public StubServer(JSONObject data) throws Exception {
        this.data = data;
        this.zone = ZoneId.of(data.optString("serverTimeZone", "Europe/Madrid"));
        resolveDates(data);
    }

    // ---------------------------------------------------------------- start, stop, test access

    /** Starts on 127.0.0.1 with the bundled data; port 0 picks a free port. */
    public static StubServer start(int port) throws Exception { return start(port, loadData(null)); }

    public static StubServer start(int port, JSONObject data) throws Exception {
        StubServer server = new StubServer(data);
        server.listen(port);
        return server;
    }

    /** Arguments: [port (default 8089)] [data file (default: the bundled data)]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port, loadData(args.length > 1 ? args[1] : null));
        System.out.println("Stand-in web API listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    /** Reads the data from a file, or else the class path resource "/pgtime-data.json". */
    public static JSONObject loadData(String path) throws Exception {
        if (path != null) {
            return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/pgtime-data.json")) {
            if (in != null) return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (String candidate : new String[]{"stubs/server/data/pgtime-data.json", "data/pgtime-data.json"}) {
            if (new File(candidate).isFile()) return loadData(candidate);
        }
        throw new IOException("pgtime-data.json not found");
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
        }
    }

    /** Moves the server clock (checkClock, punch times, plan dates) by this many milliseconds. */
    public void setClockOffsetMillis(long offset) { clockOffsetMillis = offset; }

    public long getClockOffsetMillis() { return clockOffsetMillis; }

    /** The live data; tests may read it or change it (e.g. a plan's lastShiftDate). */
    public JSONObject data() { return data; }

    /** Accepted punches: every request field (photo, latitud, longitud, accuracy, timeZone,
     *  physicalLocation, incidencia, tipoAcceso, ...) plus n, function, emp, empName, file,
     *  inOrOut (0 IN, 1 OUT), date, time, incidence. */
    public synchronized List<JSONObject> punches() { return new ArrayList<>(punches); }

    /** Tags linked by linkNFCtag: {file, emp, emp_code, tag_nfc, token}. */
    public synchronized List<JSONObject> linkedTags() { return new ArrayList<>(linkedTags); }

    /** Every call received: {function, params}. */
    public synchronized List<JSONObject> requests() { return new ArrayList<>(requests); }

    /** Passwords renewed by changeAdminPassword: email to the new plain password. */
    public synchronized Map<String, String> renewedPasswords() { return new LinkedHashMap<>(renewedPasswords); }

    /** The station stored under a token (token, idDevice, userId, config), or null. */
    public synchronized JSONObject station(String token) throws Exception { return findStation(token); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String function = params.remove("function");
            if (!"/androidPost_v5.php".equals(exchange.getRequestURI().getPath())) {
                status = 404;
                answer = error("NOT_FOUND").toString();
            } else if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                status = 405;
                answer = error("METHOD_NOT_ALLOWED").toString();
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                if (body.startsWith("{")) {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        if (!json.isNull(key)) {
                            params.put(key, String.valueOf(json.get(key)));
                        }
                    }
                } else {
                    params.putAll(parseForm(body));
                }
                synchronized (this) {
                    requests.add(new JSONObject().put("function", String.valueOf(function)).put("params", new JSONObject(params)));
                    answer = call(function, params).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = "{\"resultado\":\"exception\",\"result_str\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private JSONObject call(String function, Map<String, String> p) throws Exception {
        switch (String.valueOf(function)) {
            case "checkLogin": return checkLogin(p);
            case "changeAdminPassword": return changeAdminPassword(p);
            case "checkLoginToLogout": return checkLoginToLogout(p);
            case "configureFixedStation": return configureFixedStation(p);
            case "checkClock": return checkClock();
            case "obtenerConfigFixedStation": return obtenerConfigFixedStation(p);
            case "obtenerUsuarioPFijo": return obtenerUsuarioPFijo(p);
            case "consultar": return consultar(p);
            case "pfijo_acceso_user": return access(p, function, 1);
            case "pfijo_acceso_userNFC": return access(p, function, 2);
            case "pfijo_acceso_userNFC_HCE": return access(p, function, 3);
            case "pfijo_get_plan_NFCTAG": return planFromTag(p);
            case "linkNFCtag": return linkTag(p);
            default: return error("UNKNOWN_FUNCTION");
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("resultado", "ok").put("result_str", "OK");
    }

    private static JSONObject error(String code) throws Exception {
        return new JSONObject().put("resultado", "error").put("result_str", code).put("result_str_detail", code);
    }

    // ---------------------------------------------------------------- login and passwords

    private JSONObject checkLogin(Map<String, String> p) throws Exception {
        JSONObject user = findUser(p.get("emailUser"));
        if (user == null || !passwordMatches(user, "PGP", p.get("passUser"), p.get("passUser2"))) {
            return error("USER_OR_PASS_NOT_VALID");
        }
        if (user.optBoolean("expiredPass")) return error("PGTIME_USER_EXPIRED_PASS");
        if (companiesOf(user).length() == 0) return error("INVALID_TOKEN_OR_NOT_CONFIGURED");
        // One station per device: a new login gives it a new token; its configuration is kept
        // only for the same user.
        String device = p.getOrDefault("idDevice", "");
        JSONObject station = byField(list(data, "stations"), "idDevice", device);
        if (station == null) {
            station = new JSONObject().put("idDevice", device);
            list(data, "stations").put(station);
        } else if (station.optInt("userId") != user.getInt("id")) {
            station.remove("config");
        }
        String token = "tok-" + UUID.randomUUID().toString().replace("-", "");
        station.put("token", token).put("userId", user.getInt("id"))
                .put("deviceName", p.getOrDefault("device_name", ""))
                .put("firstRegistration", "true".equals(p.get("firstRegistration")));
        return ok().put("usuario", userJson(user, token));
    }

    private JSONObject changeAdminPassword(Map<String, String> p) throws Exception {
        JSONObject user = findUser(p.get("emailUser"));
        if (user == null || !passwordMatches(user, "PGP", p.get("oldPassword"), p.get("oldPassword2"))) {
            return error("USER_OR_PASS_NOT_VALID");
        }
        String newPass = p.getOrDefault("plainNewPassword", "");
        if (!newPass.equals(p.getOrDefault("plainNewPassword2", ""))) return error("NEW_PASSWORDS_NOT_EQUAL");
        if (newPass.length() < 8 || !newPass.matches(".*\\d.*") || !newPass.matches(".*\\p{Lu}.*")
                || !newPass.matches(".*\\p{Ll}.*") || newPass.equals(user.optString("password"))) {
            return error("NEW_PASSWORD_NOT_VALID");
        }
        user.put("password", newPass).put("expiredPass", false);
        renewedPasswords.put(user.getString("email"), newPass);
        return ok();
    }

    private JSONObject checkLoginToLogout(Map<String, String> p) throws Exception {
        JSONObject station = findStation(p.get("token"));
        if (station == null) return error("INVALID_TOKEN_OR_NOT_CONFIGURED");
        JSONObject user = findUser(p.get("emailUser"));
        if (user == null || !passwordMatches(user, "PASSWORD_SALT", p.get("passUser"), p.get("passUser2"))) {
            return error("USER_OR_PASS_NOT_VALID");
        }
        if (user.optBoolean("expiredPass")) return error("PGTIME_USER_EXPIRED_PASS");
        // The station's own user, or a user of the station's company.
        JSONObject config = station.optJSONObject("config");
        boolean allowed = user.getInt("id") == station.optInt("userId", -1)
                || (config != null && ints(user.optJSONArray("companies")).contains(config.optInt("empresaID", -99)));
        return allowed ? ok() : error("USER_OR_PASS_NOT_VALID");
    }

    private boolean passwordMatches(JSONObject user, String salt, String md5, String sha256) throws Exception {
        String plain = salt + user.optString("password");
        return (md5 != null && md5.equalsIgnoreCase(hex("MD5", plain)))
                || (sha256 != null && sha256.equalsIgnoreCase(hex("SHA-256", plain)));
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- station configuration

    private JSONObject configureFixedStation(Map<String, String> p) throws Exception {
        JSONObject station = findStation(p.get("token"));
        JSONObject user = station == null ? null : findUserById(station.optInt("userId", -1));
        if (user == null) return error("INVALID_TOKEN_OR_NOT_CONFIGURED");
        JSONObject[] plan = findPlan(p.get("idFile"));
        int companyId = num(p.get("idEmpresa"), -99);
        int countryId = num(p.get("idCountry"), -99);
        String location = p.getOrDefault("idPhysicalLocation", "");
        String timeZone = p.getOrDefault("idTimeZone", "");
        if (plan == null || plan[0].getInt("id") != companyId || plan[1].getInt("id") != num(p.get("idArea"), -99)
                || !ints(user.optJSONArray("companies")).contains(companyId)
                || !("0".equals(location) || byField(list(plan[2], "physicalLocations"), "id", location) != null)) {
            return error("NO_ROW_UPDATED");
        }
        if (countryId > 0) {
            JSONObject country = byField(list(plan[0], "countries"), "id", String.valueOf(countryId));
            if (country == null || (!timeZone.isEmpty() && byField(list(country, "timeZones"), "code", timeZone) == null)) {
                return error("NO_ROW_UPDATED");
            }
        }
        JSONObject old = station.optJSONObject("config");
        JSONObject config = new JSONObject(old == null ? "{}" : old.toString())
                .put("idDevice", p.getOrDefault("idDevice", station.optString("idDevice")))
                .put("empresaID", companyId).put("areaID", plan[1].getInt("id")).put("fileID", plan[2].getString("id"))
                .put("physicalLocationID", location).put("idCountry", countryId).put("idTimeZone", timeZone)
                .put("modoOP", p.getOrDefault("modoOP", "IN_OUT")).put("fechaFinFichajes", p.getOrDefault("fechaFinFich", ""))
                .put("validez_desde", p.getOrDefault("validez_desde", "")).put("validez_hasta", p.getOrDefault("validez_hasta", ""));
        station.put("config", config);
        return ok().put("token", station.getString("token")).put("config", configJson(station));
    }

    private JSONObject obtenerConfigFixedStation(Map<String, String> p) throws Exception {
        JSONObject station = findStation(p.get("token"));
        if (station == null || findUserById(station.optInt("userId", -1)) == null) {
            return error("USER_ASSOCIATED_WITH_TOKEN_NOT_FOUND");
        }
        return ok().put("config", configJson(station));
    }

    private JSONObject obtenerUsuarioPFijo(Map<String, String> p) throws Exception {
        JSONObject station = findStation(p.get("token"));
        JSONObject user = station == null ? null : findUserById(station.optInt("userId", -1));
        if (user == null) return error("USER_ASSOCIATED_WITH_TOKEN_NOT_FOUND");
        return ok().put("usuario", userJson(user, station.getString("token")));
    }

    /** The stored configuration, or an unconfigured one (-99 ids) when none was stored yet. */
    private JSONObject configJson(JSONObject station) throws Exception {
        JSONObject config = new JSONObject().put("empresaID", -99).put("areaID", -99).put("fileID", "")
                .put("physicalLocationID", "").put("idCountry", -99).put("idTimeZone", "").put("modoOP", "IN_OUT")
                .put("botonESseparado", 0).put("modoKiosko", 0).put("screenSaverTime", 30000).put("fechaFinFichajes", "");
        copyInto(data.optJSONObject("stationDefaults"), config);
        copyInto(station.optJSONObject("config"), config);
        return config.put("usuarioID", station.optInt("userId", -1)).put("token", station.getString("token"));
    }

    // ---------------------------------------------------------------- clock and queries

    private JSONObject checkClock() throws Exception {
        ZonedDateTime now = now();
        JSONObject time = new JSONObject().put("java_format", JAVA_FORMAT)
                .put("server_time", now.format(DateTimeFormatter.ofPattern(JAVA_FORMAT)))
                .put("server_timezone", now.getOffset().getId().replace("Z", "+00:00"))
                .put("server_timezone_name", zone.getId());
        return ok().put("ServerTime", time);
    }

    private JSONObject consultar(Map<String, String> p) throws Exception {
        JSONObject station = configuredStation(p.get("token"));
        String origin = p.getOrDefault("tokenOrigin", "PGTIME");
        if (station == null || !"PGTIME".equals(origin)) return error("INVALID_TOKEN_OR_NOT_CONFIGURED");
        List<Integer> files = fileIds(findPlan(station.getJSONObject("config").optString("fileID"))[2]);
        JSONArray rows = new JSONArray();
        String query = p.getOrDefault("nQuery", "");
        if ("QUERY_INCIDENCIAS".equals(query)) {
            for (JSONObject inc : objects(list(data, "incidences"))) {
                if (files.contains(inc.getInt("file"))) {
                    rows.put(new JSONObject().put("file", inc.getInt("file")).put("id", inc.getInt("id"))
                            .put("name", inc.getString("name")).put("selectableAS", inc.optInt("selectableAS", 1)));
                }
            }
        } else if ("QUERY_EMPLEADOS".equals(query) || "QUERY_EMP_CODE_FILES".equals(query)) {
            for (JSONObject[] pair : entries()) {
                int file = pair[1].getInt("file");
                JSONObject row = new JSONObject().put("file", file).put("id", pair[0].getInt("id"));
                if (files.contains(file) && "QUERY_EMPLEADOS".equals(query)) {
                    rows.put(row.put("name", pair[0].getString("name")).put("photoUrl", pair[0].optString("photoUrl", "")));
                } else if (files.contains(file) && !pair[1].optString("pin").isEmpty()) {
                    rows.put(row.put("code", pair[1].getString("pin")));
                }
            }
        } else {
            return error("QUERY_NOT_VALID");
        }
        return ok().put("result_data", rows);
    }

    // ---------------------------------------------------------------- punches and tags

    /** kind 1: PIN ("password"), 2: NFC tag ("tag_nfc"), 3: phone (HCE) tag ("tag_HCE_nfc"). */
    private JSONObject access(Map<String, String> p, String function, int kind) throws Exception {
        JSONObject station = configuredStation(p.get("token"));
        if (station == null) return error("INVALID_TOKEN_OR_NOT_CONFIGURED");
        JSONObject config = station.getJSONObject("config");
        JSONObject plan = findPlan(config.optString("fileID"))[2];
        List<Integer> files = fileIds(plan);
        ZoneId punchZone = zoneOr(p.get("timeZone"), zoneOr(config.optString("idTimeZone"), zone));
        ZonedDateTime when = now().withZoneSameInstant(punchZone);
        String stamp = p.getOrDefault("fecha_hora", "SERVER_TIME");
        if (!"SERVER_TIME".equals(stamp)) {
            try {
                when = LocalDateTime.parse(stamp, STAMP).atZone(punchZone);
            } catch (RuntimeException e) {
                return error("INVALID_DATE_FORMAT");
            }
        }
        Integer file = p.containsKey("file") ? num(p.get("file"), -99) : null;
        JSONObject emp;
        JSONObject entry;
        if (kind == 1) {
            if (file == null || !files.contains(file)) return denied("noFile", file, null);
            JSONObject[] found = findByPin(p.getOrDefault("password", ""), file);
            if (found == null) return denied("noEmp", file, null);
            emp = found[0];
            entry = found[1];
        } else {
            Object found = kind == 2 ? findByTag(p.get("tag_nfc"), files, file) : findByHce(p.get("tag_HCE_nfc"), files);
            if (found instanceof String) return error((String) found);
            emp = ((JSONObject[]) found)[0];
            entry = ((JSONObject[]) found)[1];
        }
        int empId = emp.getInt("id");
        int empFile = entry.getInt("file");
        LocalDate day = when.toLocalDate();
        if (day.isBefore(dateOf(plan, "firstShiftDate", LocalDate.MIN)) || day.isAfter(dateOf(plan, "lastShiftDate", LocalDate.MAX))) {
            return denied("noDay", empFile, empId);
        }
        int incidence = num(p.get("incidencia"), 0);
        if (incidence != 0) {
            boolean known = false;
            for (JSONObject inc : objects(list(data, "incidences"))) {
                known |= inc.getInt("file") == empFile && inc.getInt("id") == incidence;
            }
            if (!known) return denied("error", empFile, empId);
        }
        String mode = p.getOrDefault("tipoAcceso", "IN_OUT");
        int inOrOut;
        if ("IN".equals(mode)) {
            inOrOut = 0;
        } else if ("OUT".equals(mode)) {
            inOrOut = 1;
        } else {
            inOrOut = 0;
            for (JSONObject punch : punches) {
                if (punch.getInt("emp") == empId) {
                    inOrOut = punch.getInt("inOrOut") == 0 ? 1 : 0;
                }
            }
        }
        JSONObject punch = new JSONObject(p).put("n", punches.size() + 1).put("function", function)
                .put("emp", empId).put("empName", emp.getString("name")).put("file", empFile).put("inOrOut", inOrOut)
                .put("date", when.format(DAY)).put("time", when.format(TIME)).put("incidence", incidence);
        punches.add(punch);
        JSONObject validation = new JSONObject().put("response", "ok").put("inOrOut", inOrOut).put("emp", empId)
                .put("file", empFile).put("date", when.format(DAY)).put("time", when.format(TIME))
                .put("incidence", incidence).put("greetingMsg", emp.optString("greeting", "")).put("error", "")
                .put("code", punches.size());
        if (entry.has("shift")) {
            validation.put("shift", entry.getInt("shift"));
        }
        return ok().put("validacion", validation);
    }

    private static JSONObject denied(String reason, Integer file, Integer emp) throws Exception {
        JSONObject validation = new JSONObject().put("response", "ko").put("error", reason);
        if (file != null) {
            validation.put("file", file.intValue());
        }
        if (emp != null) {
            validation.put("emp", emp.intValue());
        }
        return ok().put("validacion", validation);
    }

    private JSONObject planFromTag(Map<String, String> p) throws Exception {
        JSONObject station = configuredStation(p.get("token"));
        if (station == null) return error("INVALID_TOKEN_OR_NOT_CONFIGURED");
        List<Integer> files = fileIds(findPlan(station.getJSONObject("config").optString("fileID"))[2]);
        Object found = findByTag(p.get("tag_nfc"), files, null);
        if (found instanceof String) return error((String) found);
        JSONObject[] pair = (JSONObject[]) found;
        return ok().put("file", pair[1].getInt("file")).put("emp", pair[0].getInt("id"));
    }

    private JSONObject linkTag(Map<String, String> p) throws Exception {
        JSONObject station = configuredStation(p.get("token"));
        if (station == null) return error("INVALID_TOKEN_OR_NOT_CONFIGURED");
        String tag = p.getOrDefault("tag_nfc", "");
        if (!validTag(tag)) return error("NFC_CODE_INVALID");
        List<Integer> files = fileIds(findPlan(station.getJSONObject("config").optString("fileID"))[2]);
        Integer file = num(p.get("file"), -99);
        JSONObject[] found = null;
        for (Integer candidate : files.contains(file) ? Collections.singletonList(file) : files) {
            found = found != null ? found : findByPin(p.getOrDefault("emp_code", ""), candidate);
        }
        if (found == null) return error("NFC_CODE_WITHOUT_EMP_PIN");
        JSONObject[] holder = tagHolder(tag, null);
        if (holder != null && holder[1] != found[1]) return error("NFC_CODE_NOT_UNIQUE");
        if (holder == null) {
            list(found[1], "tags").put(tag);
        }
        int emp = found[0].getInt("id");
        int empFile = found[1].getInt("file");
        linkedTags.add(new JSONObject().put("file", empFile).put("emp", emp).put("emp_code", p.getOrDefault("emp_code", ""))
                .put("tag_nfc", tag).put("token", station.getString("token")));
        return ok().put("emp", emp).put("file", empFile).put("tag_nfc", tag);
    }

    /** {employee, plan entry} with that PIN in that file, or null. */
    private JSONObject[] findByPin(String pin, int file) throws Exception {
        for (JSONObject[] pair : entries()) {
            if (pair[1].getInt("file") == file && !pin.isEmpty() && pin.equals(pair[1].optString("pin"))) return pair;
        }
        return null;
    }

    /** Every employee's plan entry as {employee, entry}. */
    private List<JSONObject[]> entries() throws Exception {
        List<JSONObject[]> out = new ArrayList<>();
        for (JSONObject emp : objects(list(data, "employees"))) {
            for (JSONObject entry : objects(list(emp, "plans"))) {
                out.add(new JSONObject[]{emp, entry});
            }
        }
        return out;
    }

    /** {employee, plan entry} holding the tag, preferring the given file, else an error code. */
    private Object findByTag(String tag, List<Integer> files, Integer preferred) throws Exception {
        if (tag == null || !validTag(tag)) return "NFC_CODE_INVALID";
        JSONObject[] found = preferred != null && files.contains(preferred) ? tagHolder(tag, Collections.singletonList(preferred)) : null;
        found = found != null ? found : tagHolder(tag, files);
        if (found == null) return tagHolder(tag, null) != null ? "NFC_CODE_NOT_MATCH_PFIJO" : "NFC_CODE_NOT_FOUND";
        return found[1].optString("pin").isEmpty() ? "NFC_CODE_WITHOUT_EMP_PIN" : found;
    }

    /** A phone tag: "CompID:c;AreaID:a;FileID:f;EmplID:e;CRC:x;", x being the employee's hceCrc. */
    private Object findByHce(String value, List<Integer> files) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String part : String.valueOf(value).split(";")) {
            String[] kv = part.split(":", 2);
            if (kv.length == 2) {
                fields.put(kv[0].trim(), kv[1].trim());
            }
        }
        int file = num(fields.get("FileID"), -99);
        JSONObject emp = byField(list(data, "employees"), "id", String.valueOf(num(fields.get("EmplID"), -99)));
        JSONObject entry = emp == null ? null : byField(list(emp, "plans"), "file", String.valueOf(file));
        if (emp == null || entry == null) return "NFC_CODE_NOT_FOUND";
        JSONObject[] plan = planHoldingFile(file);
        if (!emp.optString("hceCrc", "").equals(fields.get("CRC")) || plan == null
                || plan[0].getInt("id") != num(fields.get("CompID"), -99) || plan[1].getInt("id") != num(fields.get("AreaID"), -99)) {
            return "NFC_CODE_INVALID";
        }
        if (!files.contains(file)) return "NFC_CODE_NOT_MATCH_PFIJO";
        return entry.optString("pin").isEmpty() ? "NFC_CODE_WITHOUT_EMP_PIN" : new JSONObject[]{emp, entry};
    }

    /** {employee, plan entry} holding the tag within the files (null: any file), or null. */
    private JSONObject[] tagHolder(String tag, List<Integer> files) throws Exception {
        for (JSONObject[] pair : entries()) {
            JSONArray tags = list(pair[1], "tags");
            for (int k = 0; k < tags.length(); k++) {
                if (normTag(tag).equals(normTag(tags.getString(k))) && (files == null || files.contains(pair[1].getInt("file")))) {
                    return pair;
                }
            }
        }
        return null;
    }

    private static String normTag(String tag) { return tag.replaceAll("[-:\\s]", "").toLowerCase(); }

    private static boolean validTag(String tag) { return normTag(tag).matches("([0-9a-f]{2}){4,10}"); }

    // ---------------------------------------------------------------- data look-ups

    private JSONObject findUser(String email) throws Exception {
        for (JSONObject user : objects(list(data, "users"))) {
            if (user.optString("email").equalsIgnoreCase(String.valueOf(email).trim())) return user;
        }
        return null;
    }

    private JSONObject findUserById(int id) throws Exception {
        return byField(list(data, "users"), "id", String.valueOf(id));
    }

    private JSONObject findStation(String token) throws Exception {
        return token == null || token.isEmpty() ? null : byField(list(data, "stations"), "token", token);
    }

    /** The station for the token when its configured plan exists, else null. */
    private JSONObject configuredStation(String token) throws Exception {
        JSONObject station = findStation(token);
        JSONObject config = station == null ? null : station.optJSONObject("config");
        return config != null && findPlan(config.optString("fileID")) != null ? station : null;
    }

    /** Every plan as {company, area, plan}. */
    private List<JSONObject[]> plans() throws Exception {
        List<JSONObject[]> out = new ArrayList<>();
        for (JSONObject company : objects(list(data, "companies"))) {
            for (JSONObject area : objects(list(company, "areas"))) {
                for (JSONObject plan : objects(list(area, "files"))) {
                    out.add(new JSONObject[]{company, area, plan});
                }
            }
        }
        return out;
    }

    /** {company, area, plan} for a plan id, or null. */
    private JSONObject[] findPlan(String planId) throws Exception {
        for (JSONObject[] plan : plans()) {
            if (plan[2].getString("id").equals(planId)) return plan;
        }
        return null;
    }

    /** {company, area, plan} whose plan covers the numeric file id, or null. */
    private JSONObject[] planHoldingFile(int fileId) throws Exception {
        for (JSONObject[] plan : plans()) {
            if (fileIds(plan[2]).contains(fileId)) return plan;
        }
        return null;
    }

    private static List<Integer> fileIds(JSONObject plan) throws Exception {
        JSONArray ids = plan.optJSONArray("fileIds");
        return ids != null ? ints(ids) : Collections.singletonList(num(plan.getString("id"), -99));
    }

    private JSONArray companiesOf(JSONObject user) throws Exception {
        List<Integer> ids = ints(user.optJSONArray("companies"));
        JSONArray out = new JSONArray();
        for (JSONObject company : objects(list(data, "companies"))) {
            if (ids.contains(company.getInt("id"))) {
                out.put(companyJson(company));
            }
        }
        return out;
    }

    private JSONObject userJson(JSONObject user, String token) throws Exception {
        return new JSONObject().put("id", user.getInt("id")).put("lang", user.optInt("lang", 2))
                .put("user", user.optString("user")).put("superUser", user.optString("superUser", "0"))
                .put("name", user.optString("name")).put("description", user.optString("description"))
                .put("email", user.getString("email")).put("loginToken", token).put("companys", companiesOf(user));
    }

    private JSONObject companyJson(JSONObject company) throws Exception {
        JSONArray areas = new JSONArray();
        for (JSONObject area : objects(list(company, "areas"))) {
            JSONArray files = new JSONArray();
            for (JSONObject file : objects(list(area, "files"))) {
                files.put(fileJson(file));
            }
            areas.put(new JSONObject().put("id", area.getInt("id")).put("name", area.getString("name")).put("files", files));
        }
        return new JSONObject().put("id", company.getInt("id")).put("name", company.getString("name"))
                .put("title", company.optString("title", company.getString("name")))
                .put("areas", areas).put("countries", new JSONArray(list(company, "countries").toString()));
    }

    private JSONObject fileJson(JSONObject file) throws Exception {
        JSONObject out = new JSONObject().put("id", file.getString("id")).put("name", file.getString("name"))
                .put("firstShiftDate", file.optString("firstShiftDate")).put("lastShiftDate", file.optString("lastShiftDate"))
                .put("nextFileId", file.optString("nextFileId", "")).put("inheritFileId", file.optString("inheritFileId", "")).put("fileIds", new JSONArray(fileIds(file)));
        JSONObject[] next = out.getString("nextFileId").isEmpty() ? null : findPlan(out.getString("nextFileId"));
        out.put("nextFirstShiftDate", next == null ? "" : next[2].optString("firstShiftDate"))
                .put("nextLastShiftDate", next == null ? "" : next[2].optString("lastShiftDate"));
        for (String flag : FLAGS) {
            out.put(flag, file.optInt(flag, 0));
        }
        JSONArray locations = new JSONArray();
        for (JSONObject loc : objects(list(file, "physicalLocations"))) {
            locations.put(new JSONObject().put("id", loc.getString("id")).put("code", loc.getString("code"))
                    .put("name", loc.getString("name")).put("codename", loc.optString("codename", loc.getString("code") + "-" + loc.getString("name"))));
        }
        return out.put("physicalLocations", locations);
    }

    // ---------------------------------------------------------------- small helpers

    private ZonedDateTime now() { return ZonedDateTime.now(zone).plusNanos(clockOffsetMillis * 1_000_000L); }

    private static ZoneId zoneOr(String id, ZoneId fallback) {
        try {
            return id == null || id.isEmpty() ? fallback : ZoneId.of(id);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static LocalDate dateOf(JSONObject plan, String key, LocalDate fallback) {
        try {
            return LocalDate.parse(plan.optString(key), DAY);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The objects of an array, for for-each loops. */
    private static List<JSONObject> objects(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private static JSONArray list(JSONObject owner, String key) throws Exception {
        JSONArray array = owner.optJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            owner.put(key, array);
        }
        return array;
    }

    /** The first object whose field, as text, equals the value. */
    private static JSONObject byField(JSONArray array, String field, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.has(field) && String.valueOf(item.get(field)).equals(value)) return item;
        }
        return null;
    }

    private static List<Integer> ints(JSONArray array) throws Exception {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.getInt(i));
        }
        return out;
    }

    private static int num(String text, int fallback) {
        try {
            return Integer.parseInt(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void copyInto(JSONObject from, JSONObject to) throws Exception {
        for (Iterator<String> it = from == null ? Collections.<String>emptyIterator() : from.keys(); it.hasNext(); ) {
            String key = it.next();
            to.put(key, from.get(key));
        }
    }

    /** Replaces "today", "today+N" and "today-N" strings by dates (yyyy-MM-dd). */
    private void resolveDates(Object node) throws Exception {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            for (String key : keys) {
                Object value = object.get(key);
                object.put(key, relativeDate(value));
                resolveDates(value);
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, relativeDate(array.get(i)));
                resolveDates(array.get(i));
            }
        }
    }

    private Object relativeDate(Object value) {
        if (value instanceof String && ((String) value).matches("today([+-]\\d+)?")) {
            String days = ((String) value).substring(5);
            return now().toLocalDate().plusDays(days.isEmpty() ? 0 : Long.parseLong(days.replace("+", ""))).format(DAY);
        }
        return value;
    }
}
