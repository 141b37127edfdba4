/*
 * Stand-in for the app's backend, which can't be had: the Salesforce-style service (OAuth password
 * grant, SOQL query endpoint, Apex REST calls), the APIVCHI payment API (billing: unpaid, unless test
 * code names the one card nonce to accept, nonceAceptado), the
 * push-event log, the logo images and the web pages the app opens (payment, vitals graphics, support).
 * HTTPS on localhost with the self-signed certificate in localhost.p12, on the port that
 * src/main/res/raw/connection names. In-memory state, loaded from seed.json at each start.
 * Standalone: `backend.Backend` (main); tests: Backend.start() / Backend.stop().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    static final Path DIR = Paths.get("stubs/backend");
    static final char[] STORE_PASS = "beldero-local".toCharArray();
    static final Gson GSON = new Gson();
    static HttpsServer server;
    /** State of the running server. */
    public static Backend current;

    final String host;
    final JsonObject seed, servicio, template;
    final Map<String, List<JsonObject>> t = new HashMap<>();
    final Set<String> tokens = new HashSet<>(), promosUsadas = new HashSet<>();
    final Map<String, Set<String>> cookies2FA = new HashMap<>();
    /** Notifications marked read, per patient id. */
    public final Map<String, Set<String>> leidas = new HashMap<>();
    /** Two-factor codes issued, per patient id (sent by SMS or mail in the real service: printed here). */
    public final Map<String, String> codigos2FA = new HashMap<>();
    /** Billing answers unpaid; only test code may name a card nonce that the charge then accepts. */
    public String nonceAceptado;
    final Map<String, JsonObject> dispositivos = new HashMap<>();
    /** Patients who logged in by SSO: they have no current password to give when changing it. */
    final Set<String> porSSO = new HashSet<>();
    final SecureRandom rnd = new SecureRandom();
    int seq;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on https://" + current.host + " (seed login: demo@beldero.test / Demo1234)");
    }

    public static synchronized Backend start() throws Exception {
        JsonObject conn = read(Paths.get("src/main/res/raw/connection"));
        String base = conn.getAsJsonObject(conn.get("Servidor").getAsInt() == 1 ? "Sandbox" : "Productivo").get("LoginSalesForcesURL").getAsString();
        int port = URI.create(base).getPort();
        current = new Backend("localhost:" + port);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DIR.resolve("localhost.p12"))) { ks.load(in, STORE_PASS); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, STORE_PASS);
        SSLContext ssl;
        try { // under Robolectric: its Conscrypt provider, once installed first, breaks the JDK's own TLS classes
            ssl = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null));
        } catch (ReflectiveOperationException e) {
            ssl = SSLContext.getInstance("TLS");
        }
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Backend b = current;
        server.createContext("/", ex -> {
            try { b.handle(ex); } catch (Exception e) { e.printStackTrace(); send(ex, 500, "text/plain", e.toString()); }
        });
        server.start();
        return current;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    Backend(String host) throws IOException {
        this.host = host;
        seed = JsonParser.parseString(Files.readString(DIR.resolve("seed.json")).replace("${host}", host)).getAsJsonObject();
        servicio = seed.getAsJsonObject("servicio");
        template = seed.getAsJsonObject("loginInfo");
        for (String k : new String[]{"paises", "terminos", "pacientes", "relaciones", "notificaciones", "doctores"}) {
            List<JsonObject> list = table(k);
            seed.getAsJsonArray(k).forEach(e -> list.add(e.getAsJsonObject()));
        }
        for (JsonObject p : table("pacientes")) p.addProperty("hash", hash(s(p.remove("clave"))));
        for (JsonObject g : list(seed.getAsJsonArray("slots")))
            for (JsonElement d : g.getAsJsonArray("dias"))
                for (JsonElement h : g.getAsJsonArray("horas")) {
                    JsonObject sl = obj("Id", id("a0Y"), "Cita_Programada__c", "", "Doctor__c", s(g, "Doctor__c"), "Especialidad__c", s(g, "Especialidad__c"),
                            "Fecha__c", LocalDate.now().plusDays(d.getAsInt()).toString(), "Hora_Inicio__c", h.getAsString(), "Hora_Fin__c",
                            java.time.LocalTime.parse(h.getAsString()).plusMinutes(g.get("minutos").getAsInt()).toString(), "Ocupado__c", false,
                            "Ocupado_Temporal__c", false, "Cancelado__c", false, "Pais__c", s(g, "Pais__c"), "Servicio__c", s(servicio, "Id"),
                            "Programado_por_Operaciones__c", false);
                    sl.add("Doctor__r", find("doctores", "Id", s(g, "Doctor__c")));
                    table("slots").add(sl);
                }
    }

    // ---- HTTP ----

    synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        // Any grant other than password gets invalid_grant here, where Salesforce answers an
        // unsupported grant type with unsupported_grant_type.
        if (path.equals("/services/oauth2/token")) {
            Map<String, String> f = form(body);
            JsonObject c = seed.getAsJsonObject("oauth");
            if (!"password".equals(f.get("grant_type")) || !c.keySet().stream().allMatch(k -> s(c, k).equals(f.get(k)))) {
                send(ex, 400, "application/json", obj("error", "invalid_grant", "error_description", "authentication failure").toString());
                return;
            }
            // The identity URL is the same for every login, whoever logs in; Salesforce returns
            // the identity URL of the user who authenticated.
            String token = "00D" + hex(24), issued = String.valueOf(System.currentTimeMillis()), id = "https://" + host + "/id/00D000000000001AAA/005000000000001AAA";
            tokens.add(token);
            // The signature is a plain SHA-256 of id, issued_at and client secret run together;
            // Salesforce signs id and issued_at with HMAC-SHA256 keyed by the client secret, so a
            // client that verifies the signature the Salesforce way would reject this one.
            json(ex, obj("access_token", token, "instance_url", "https://" + host, "id", id, "token_type", "Bearer", "issued_at", issued,
                    "signature", Base64.getEncoder().encodeToString(sha256(id + issued + s(c, "client_secret")))));
        } else if (path.startsWith("/services/")) {
            if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                send(ex, 401, "application/json", "[{\"message\":\"Session expired or invalid\",\"errorCode\":\"INVALID_SESSION_ID\"}]");
            } else if (path.startsWith("/services/data/") && q.containsKey("q")) {
                JsonObject r = query(q.get("q"));
                if (r == null) send(ex, 400, "application/json", "[{\"message\":\"unsupported query\",\"errorCode\":\"INVALID_TYPE\"}]");
                else json(ex, r);
            } else if (path.startsWith("/services/apexrest/")) {
                JsonObject r = apex(path.substring(path.lastIndexOf('/') + 1), JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject());
                JsonObject textos = seed.getAsJsonObject("traducciones").getAsJsonObject("es"); // the app shows the message as it comes
                if (r != null && textos.has(s(r, "message"))) r.add("message", textos.get(s(r, "message")));
                if (r == null) send(ex, 404, "application/json", "[{\"errorCode\":\"NOT_FOUND\"}]");
                else json(ex, r);
            } else send(ex, 404, "application/json", "[{\"errorCode\":\"NOT_FOUND\"}]");
        } else if (path.startsWith("/apivchi/")) {
            JsonObject c = seed.getAsJsonObject("apivchi");
            String basic = "Basic " + Base64.getEncoder().encodeToString((s(c, "user") + ":" + s(c, "password")).getBytes(StandardCharsets.UTF_8));
            if (!auth.equals(basic)) send(ex, 401, "application/json", "{\"Success\":false,\"Message\":\"No_Autorizado\"}");
            else json(ex, apivchi(path.substring(9), JsonParser.parseString(body).getAsJsonObject()));
        } else if (path.equals("/log/EventNotificationPush")) {
            if (!body.isEmpty()) table("eventosPush").addAll(list(JsonParser.parseString(body).getAsJsonArray()));
            json(ex, ex.getRequestMethod().equals("GET") ? array(table("eventosPush")) : obj("status", "success"));
        } else if (path.startsWith("/logos/") && path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
            Color c = path.contains("principal") ? new Color(0x1565C0) : path.contains("secundario") ? new Color(0x2E7D32) : new Color(0x616161);
            for (int x = 0; x < 160; x++) for (int y = 0; y < 60; y++) img.setRGB(x, y, c.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (path.equals("/Modulos/Pagos/PrePago")) {
            JsonObject pago = find("pagos", "Id", q.get("Idpago"));
            page(ex, pago == null ? 404 : 200, "Pago", pago == null ? "<p>Pago no encontrado.</p>"
                    : "<p>Pago " + s(pago, "Id") + ": " + s(pago, "monto") + " " + s(pago, "moneda") + " (" + s(pago, "producto") + ")</p><p>Estado: "
                    + s(pago, "status_pago") + "</p><p>El cobro en linea no esta disponible en este entorno: el pago queda sin realizar.</p><p><a href=\"/Modulos/Pagos/PrePago?Idpago="
                    + s(pago, "Id") + "&Pagado=FALSE\">Volver a la aplicacion</a></p>");
        } else if (path.equals("/GraficosVitals")) {
            JsonObject p = table("pacientes").stream().filter(x -> s(info(x), "Token").equals(q.get("token")) && !s(info(x), "Token").isEmpty()).findFirst().orElse(null);
            StringBuilder rows = new StringBuilder("<table><tr><th>Fecha</th><th>Frecuencia cardiaca</th><th>Presion</th><th>Respiracion</th></tr>");
            if (p != null) for (JsonObject m : historial(s(p, "Id")))
                rows.append("<tr><td>").append(s(m, "Fecha__c")).append("</td><td>").append(s(m, "Frecuencia_Cardiaca__c")).append("</td><td>")
                        .append(s(m, "Presion_Sistolica__c")).append('/').append(s(m, "Presion_Diastolica__c")).append("</td><td>").append(s(m, "Respiracion__c")).append("</td></tr>");
            page(ex, p == null ? 403 : 200, "Signos vitales", p == null ? "<p>Sesion no valida.</p>" : rows + "</table>");
        } else if (path.equals("/soporte")) {
            page(ex, 200, "Soporte", "<p>" + s(servicio, "Name") + ": escribanos a " + s(template, "emailSoporte") + "</p>");
        } else send(ex, 404, "text/plain", "Not found");
    }

    static void page(HttpExchange ex, int code, String title, String html) throws IOException {
        send(ex, code, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + html + "</body></html>");
    }

    static void json(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", e.toString());
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    // ---- SOQL: the FROM object and the WHERE fields the app's queries use ----

    JsonObject query(String soql) {
        // The SOQL is not parsed: only the FROM object and a few WHERE comparisons are read by
        // regex, and the SELECT list, LIMIT and most ORDER BY clauses are ignored. Each record
        // comes back with every stored field and no attributes object, unlike Salesforce, which
        // returns only the selected fields plus a type and URL per record.
        String from = first(soql, "(?i)\\bfrom\\s+(\\w+)");
        List<JsonObject> out = new ArrayList<>();
        if (from == null) return null;
        switch (from) {
            case "Pais_Servicio__c":
                if (s(servicio, "Dominios__c").contains(first(soql, "(?i)LIKE\\s*'%?([^'%]*)%?'"))) out.addAll(table("paises"));
                break;
            case "Relacion__c":
                for (JsonObject r : table("relaciones"))
                    if (eq(soql, "Paciente_To__c").contains(s(r, "Paciente_To__c")) && !b(r, "User_Deleted__c")) {
                        JsonObject rec = r.deepCopy();
                        rec.addProperty("Dependencia__c", true);
                        rec.add("Paciente__r", sf(paciente(s(r, "Paciente__c"))));
                        out.add(rec);
                    }
                break;
            case "Terminos_Servicio__c":
            case "Notificaciones__c":
                for (JsonObject r : table(from.startsWith("T") ? "terminos" : "notificaciones"))
                    if (eq(soql, "Id").contains(s(r, "Id"))) out.add(r);
                break;
            case "Cita_Agendada__c":
                List<String> ids = all(String.valueOf(first(soql, "(?i)\\bPaciente__c\\s+IN\\s*\\(([^)]*)\\)")), "'([^']*)'"), excl = all(soql, "(?i)\\bStatus__c\\s*!=\\s*'([^']*)'");
                for (JsonObject c : table("citas"))
                    if (ids.stream().anyMatch(x -> mismoId(x, s(c, "Paciente__c"))) && eq(soql, "Servicio__c").contains(s(c, "Servicio__c"))
                            && (b(c, "Pagada__c") || s(c, "Status__c").equals("Confirmada")) && !excl.contains(s(c, "Status__c"))) {
                        JsonObject rec = c.deepCopy();
                        rec.add("Paciente__r", sf(paciente(s(c, "Paciente__c"))));
                        out.add(rec);
                    }
                out.sort(Comparator.comparing((JsonObject c) -> s(c, "Status__c")).thenComparing(c -> s(c, "Fecha_y_Hora__c")));
                break;
            case "Slot_Cita_Programada__c":
                String desde = first(soql, "(?i)\\bfecha__c\\s*>=\\s*([0-9-]+)");
                for (JsonObject sl : table("slots"))
                    if (!b(sl, "Ocupado__c") && !b(sl, "Ocupado_Temporal__c") && !b(sl, "Cancelado__c") && s(sl, "Fecha__c").compareTo(desde) >= 0
                            && eq(soql, "Pais__c").contains(s(sl, "Pais__c")) && eq(soql, "especialidad__c").contains(s(sl, "Especialidad__c"))
                            && eq(soql, "servicio__c").contains(s(sl, "Servicio__c"))) out.add(sl);
                out.sort(Comparator.comparing((JsonObject x) -> s(x, "Fecha__c") + s(x, "Hora_Inicio__c")));
                break;
            case "Medida_Signos_Vitales__c":
                out.addAll(historial(eq(soql, "Paciente__c").get(0)));
                break;
            default:
                return null;
        }
        // done is always true and there is no nextRecordsUrl: every match comes in one reply,
        // where Salesforce splits a large result into batches.
        JsonObject r = obj("totalSize", out.size(), "done", true);
        r.add("records", array(out));
        return r;
    }

    List<JsonObject> historial(String idPaciente) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : table("medidas")) if (s(m, "Paciente__c").equals(idPaciente) && b(m, "Hay_Medidas__c")) out.add(m);
        out.sort(Comparator.comparing((JsonObject m) -> s(m, "Fecha__c")).reversed());
        return out;
    }

    /** Values compared with = to the field (case-insensitive name), unescaped. */
    static List<String> eq(String soql, String field) {
        List<String> v = new ArrayList<>();
        for (String x : all(soql, "(?i)(?<![\\w.])" + field + "\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'")) v.add(x.replaceAll("\\\\(.)", "$1"));
        return v;
    }

    static List<String> all(String text, String regex) {
        List<String> v = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) v.add(m.group(1));
        return v;
    }

    static String first(String text, String regex) {
        List<String> v = all(text, regex);
        return v.isEmpty() ? null : v.get(0);
    }

    // ---- Apex REST ----

    JsonObject apex(String name, JsonObject in) {
        JsonObject p = paciente(s(in, "idpaciente").isEmpty() ? s(in, "idPaciente") : s(in, "idpaciente"));
        JsonObject u = paciente(s(in, "idpaciente_user")), pc = paciente(s(in, "idpaciente_cita")), c;
        switch (name) {
            case "Login":
                List<JsonObject> cuentas = cuentas(in);
                cuentas.removeIf(x -> !s(x, "hash").equals(s(in, "password")));
                if (cuentas.size() > 1) return env("error", "LoginExitoso_EscogerProveedor", proveedores(cuentas));
                if (cuentas.isEmpty()) return env("error", "Usuario_Clave_Invalidos", null);
                JsonObject li = loginInfo(cuentas.get(0), s(in, "cookie_2fa"));
                for (JsonElement k : seed.getAsJsonObject("medipuntos").asMap().values()) // a login at a kiosk (local): that kiosk's demo video and orientation
                    if (s(k.getAsJsonObject(), "nombre").equals(s(in, "local"))) for (String f : new String[]{"URLVideoDemo", "orientacion"}) li.add(f, k.getAsJsonObject().get(f));
                return env("success", "LoginExitoso", li);
            case "LoginSSO":
                for (JsonObject x : table("pacientes"))
                    if (!s(in, "cadena").isEmpty() && s(info(x), "cadenaSSOMovil").equals(s(in, "cadena")) && s(info(x), "partner").equals(s(in, "partner"))) {
                        porSSO.add(s(x, "Id"));
                        return env("success", "LoginExitoso", loginInfo(x, ""));
                    }
                return env("error", "SSO_Invalido", null);
            case "InsertarPaciente":
                return insertarPaciente(in);
            case "CambiarLogin":
                p = porUsuario(s(in, "user"));
                if (p == null || !porSSO.contains(s(p, "Id")) && !s(p, "hash").equals(s(in, "password"))) return env("error", "Clave_Actual_Incorrecta", null);
                p.addProperty("hash", s(in, "nuevo_password"));
                info(p).addProperty("changePassword", false);
                return env("success", "CambioClave_Exitoso", loginInfo(p, ""));
            case "RecuperarPassword":
                List<JsonObject> aRecuperar = cuentas(in);
                if (aRecuperar.size() > 1) return env("error", "RecuperacionExitosa_EscogerProveedor", proveedores(aRecuperar));
                if (aRecuperar.isEmpty()) return env("error", "Usuario_No_Existe", null);
                p = aRecuperar.get(0);
                if (s(p, "Correo_Electronico__c").isEmpty()) return env("error", "ResetNoCorreo_Soporte", null);
                String temporal = hex(4);
                p.addProperty("hash", hash(temporal));
                info(p).addProperty("changePassword", true);
                System.out.println("[backend] mail to " + s(p, "Correo_Electronico__c") + ": temporary password " + temporal);
                return env("success", "ResetPassword_PasswordTemporalEnviado", obj("Mensaje", "ResetPassword_PasswordTemporalEnviado", "Parametros", s(p, "Correo_Electronico__c")));
            case "ModificaPaciente":
                if (p == null) return env("error", "Paciente_No_Existe", null);
                String[][] campos = {{"cedula", "Cedula__c"}, {"telefono", "Telefono__c"}, {"aseguradora", "Aseguradora__c"}, {"email", "Correo_Electronico__c"}};
                for (String[] f : campos) if (!s(in, f[0]).isEmpty()) p.addProperty(f[1], s(in, f[0]));
                if (s(in, "fecha_nacimiento").matches("\\d\\d/\\d\\d/\\d{4}"))
                    p.addProperty("Fecha_de_Nacimiento__c", LocalDate.parse(s(in, "fecha_nacimiento"), DateTimeFormatter.ofPattern("dd/MM/yyyy")).toString());
                return env("success", "Datos_Actualizados", null);
            case "MarcarNotificacionLeida":
                c = table("notificaciones").stream().filter(x -> mismoId(s(x, "Id"), s(in, "idnotificacion"))).findFirst().orElse(null);
                if (p == null || c == null) return env("error", "Notificacion_No_Existe", null);
                leidas.computeIfAbsent(s(p, "Id"), k -> new HashSet<>()).add(s(c, "Id"));
                return env("success", "Notificacion_Leida", null);
            case "ProcesarTerminos":
                if (p == null) return env("error", "Paciente_No_Existe", null);
                info(p).addProperty("aceptoTerminos", b(in, "aceptados"));
                return env("success", b(in, "aceptados") ? "Terminos_Aceptados" : "Terminos_Rechazados", null);
            case "AceptarTerminosCitaP":
                if ((c = find("citas", "Id", s(in, "idCitaP"))) == null) return env("error", "Cita_No_Existe", null);
                c.addProperty("Terminos_Aceptados__c", b(in, "aceptados"));
                return env("success", "Terminos_Aceptados", null);
            case "SolicitudSoporteApp":
                in.addProperty("Id", id("500"));
                table("casos").add(in);
                return env("success", "Solicitud_Registrada", null);
            case "InsertaPago":
                if (p == null) return env("error", "Paciente_No_Existe", null);
                in.addProperty("Id", id("a0X"));
                table("pagos").add(in);
                return env("success", "Pago_Insertado", obj("idPago", s(in, "Id")));
            case "ActualizaPago":
                JsonObject pago = find("pagos", "Id", s(in, "idpago"));
                if (pago == null) return env("error", "Pago_No_Existe", null);
                for (String k : new String[]{"status_pago", "tranid", "razon", "idmetodopago", "monto", "moneda"}) if (in.has(k)) pago.add(k, in.get(k));
                return env("success", "Pago_Actualizado", null);
            case "ValidacionesCita":
            case "ValidacionesCitaPromoCode":
                return s(in, "idcitap").isEmpty() ? validarCita(in, u, pc) : promoCita(in);
            case "ValidacionesCitaP":
                c = find("citas", "Identificador_Cita__c", s(in, "identificador_citap"));
                if (c == null) c = find("citas", "Id", s(in, "identificador_citap"));
                if (c == null || u == null || !(s(c, "Paciente__c").equals(s(u, "Id")) || esDependiente(u, s(c, "Paciente__c")))) return env("error", "Cita_No_Existe", null);
                if (!s(c, "Status__c").equals("Confirmada")) return env("error", "Cita_No_Confirmada", null);
                JsonObject d = resultado(especialidad(s(c, "Especialidad__c")), false);
                d.addProperty("IrACita", true);
                d.addProperty("idCitaP", s(c, "Id"));
                d.addProperty("idPacienteCitaP", s(c, "Paciente__c"));
                d.add("EncuestaM", template.get("Encuesta"));
                JsonObject doc = c.get("Doctor_Contact__r").isJsonNull() ? new JsonObject() : c.getAsJsonObject("Doctor_Contact__r");
                d.add("citaProgramada", obj("Id", s(c, "Id"), "IdentificadorCita", s(c, "Identificador_Cita__c"), "Especialidad", s(c, "Especialidad__c"),
                        "statusC", s(c, "Status__c"), "fechaYHoraC", s(c, "Fecha_y_Hora__c"), "patientID", s(c, "Paciente__c"),
                        "patientName", s(paciente(s(c, "Paciente__c")), "Name"), "doctorName", s(doc, "Name"), "doctorID", s(doc, "Id")));
                return env("success", "", d);
            case "ProgramarCita":
                return programarCita(in, u, pc);
            case "CancelarCita":
                if ((c = find("citas", "Id", s(in, "idcitap"))) == null || s(c, "Status__c").equals("Cancelada")) return env("error", "Cita_No_Existe", null);
                c.addProperty("Status__c", "Cancelada");
                JsonObject slot = find("slots", "Id", s(c, "idslot"));
                if (slot != null) { slot.addProperty("Ocupado__c", false); slot.addProperty("Cita_Programada__c", ""); }
                return env("success", "Cita_Cancelada", null);
            case "IngresarCola":
                if (p == null) return env("error", "Paciente_No_Existe", null);
                if (!s(in, "idcita_agendada").isEmpty()) {
                    c = find("citas", "Identificador_Cita__c", s(in, "idcita_agendada"));
                    if (c == null) c = find("citas", "Id", s(in, "idcita_agendada"));
                    if (c == null || !s(c, "Status__c").equals("Confirmada")) return env("error", "Cita_No_Confirmada", null);
                } else if (creditos(p, s(in, "especialista")) > 0) {
                    citas(p).addProperty(s(in, "especialista"), creditos(p, s(in, "especialista")) - 1);
                }
                long antes = table("cola").stream().filter(x -> s(x, "especialista").equals(s(in, "especialista"))).count();
                JsonObject fila = obj("idFilaPacientes", id("a0F"), "idpaciente", s(p, "Id"), "especialista", s(in, "especialista"),
                        "idcita_agendada", s(in, "idcita_agendada"), "titular", titular(p), "AbrirSeguimiento", false, "Token", "T1==" + hex(16), "SessionId", "1_MX" + hex(16),
                        "TiempoEspera", "Tiempo_Espera", "Minutos", String.valueOf(5 * (antes + 1)));
                table("cola").add(fila);
                return env("success", "Ingreso_Cola", fila);
            case "SacarDeCola":
                if (p == null || !table("cola").removeIf(x -> s(x, "idpaciente").equals(s(in, "idpaciente")) || s(x, "titular").equals(s(in, "idpaciente"))))
                    return env("error", "Paciente_No_En_Cola", null);
                return env("success", "Salida_Cola", null);
            case "LogVideo":
            case "PacienteSolicitaSeguimiento":
            case "GuardaRespuestaEncuesta":
                if (name.startsWith("Log") ? s(in, "idfilapacientes").isEmpty() : p == null) return env("error", "Datos_Invalidos", null);
                table(name).add(in);
                return env("success", "Registrado", name.startsWith("Guarda") ? obj("PedirRatings", template.has("PedirRatingApp") && b(template, "PedirRatingApp")) : null);
            case "ValidacionesVitals":
                if ((p = pc != null ? pc : u) == null) return env("error", "Paciente_No_Existe", null);
                return validarVitals(p);
            case "GuardarCuestionarioPreVitals":
                if (p == null) return env("error", "Paciente_No_Existe", null);
                for (String[] f : new String[][]{{"peso", "Peso"}, {"altura", "Altura"}, {"fuma", "Fuma"}, {"hipertenso", "Hipertenso"}, {"diabetico", "Diabetico"},
                        {"toma_medicamentos_presion", "TomaMedicamentosPresion"}}) info(p).add(f[1], in.get(f[0]));
                return env("success", "Cuestionario_Guardado", obj("medidaId", s(medida(p, null), "Id")));
            case "GuardarMedidasVitals":
                JsonObject n = in.getAsJsonObject("nMedida");
                if (p == null || n == null) return env("error", "Datos_Invalidos", null);
                JsonObject m = medida(p, find("medidas", "Id", s(n, "Id")));
                n.entrySet().forEach(e -> { if (!e.getKey().equals("Id")) m.add(e.getKey(), e.getValue()); });
                if (m.has("Edad_de_la_Piel__c")) m.addProperty("Edad_de_la_Piel__c", Math.round(m.get("Edad_de_la_Piel__c").getAsDouble()));
                m.addProperty("Hay_Medidas__c", true);
                m.addProperty("Fecha__c", ahora());
                return env("success", "Medidas_Guardadas", obj("Id", s(m, "Id")));
            case "ValidaCodigoTelefono":
                if (p == null || !s(in, "codigo").equals(codigos2FA.get(s(p, "Id")))) return env("error", "Codigo_Invalido", null);
                codigos2FA.remove(s(p, "Id"));
                String cookie = hex(16);
                cookies2FA.computeIfAbsent(s(p, "Id"), k -> new HashSet<>()).add(cookie);
                return env("success", "Codigo_Validado", obj("ValorCookie2FA", cookie));
            case "EnviarCodigo2FA":
            case "EnviarSMS2FA":
                if (p == null) return env("error", "Paciente_No_Existe", null);
                emitir2FA(p, name.contains("SMS") ? "SMS" : "EMAIL");
                return env("success", "Codigo_Enviado", null);
            case "ActivarMedipunto":
                // The app sends its service's domain (raw/connection Dominio): the kiosk of that domain, or one named so.
                JsonObject mp = seed.getAsJsonObject("medipuntos").entrySet().stream().map(e -> e.getValue().getAsJsonObject())
                        .filter(k -> s(k, "DominioServicio").equals(s(in, "dominio")) || k == seed.getAsJsonObject("medipuntos").get(s(in, "dominio"))).findFirst().orElse(null);
                if (mp == null) return env("error", "Medipunto_No_Existe", null);
                if (!b(in, "activar")) return env("success", dispositivos.remove(s(in, "id_dispositivo")) != null ? "Medipunto_Desactivado" : "Medipunto_No_Activo", null);
                dispositivos.put(s(in, "id_dispositivo"), mp);
                return env("success", "Medipunto_Activado", mp);
            default:
                return null;
        }
    }

    JsonObject insertarPaciente(JsonObject in) {
        JsonObject e = in.getAsJsonObject("elPaciente");
        boolean dep = b(in, "dependiente");
        String user = s(e, "Nombre_Usuario__c");
        if (user.isEmpty()) user = (s(e, "Nombre__c") + "." + s(e, "Apellido__c")).toLowerCase().replace(' ', '.') + (table("pacientes").size() + 1);
        if (porUsuario(user) != null || (dep && paciente(s(in, "idrepresentante")) == null)) return env("error", dep ? "Dependiente_No_Registrado" : "Usuario_Existente", null);
        String clave = s(in, "password"), plano = "";
        if (clave.isEmpty()) clave = hash(plano = hex(4));
        JsonObject p = new JsonObject();
        for (String k : new String[]{"Nombre__c", "Apellido__c", "Cedula__c", "Correo_Electronico__c", "Sexo__c", "Telefono__c", "Pais_Residencia__c", "Aseguradora__c", "Fecha_de_Nacimiento__c"})
            p.addProperty(k, s(e, k).length() > 10 && k.startsWith("Fecha") ? s(e, k).substring(0, 10) : s(e, k));
        p.addProperty("Id", id("a01"));
        p.addProperty("Name", s(e, "Name").isEmpty() ? s(e, "Nombre__c") + " " + s(e, "Apellido__c") : s(e, "Name"));
        p.addProperty("Nombre_Usuario__c", user);
        p.addProperty("Ventana_Ilimitada__c", LocalDate.now() + "T00:00:00");
        p.addProperty("hash", clave);
        p.add("info", obj("aceptoTerminos", false));
        p.add("citas", new JsonObject());
        table("pacientes").add(p);
        if (!dep) return env("success", "Registro_Exitoso", loginInfo(p, ""));
        table("relaciones").add(obj("Id", id("a0R"), "Paciente_To__c", s(in, "idrepresentante"), "Paciente__c", s(p, "Id"),
                "TipoRelacion__c", s(in, "relacion"), "Tipo__c", "Familiar"));
        return env("success", "Dependiente_Registrado", obj("PermitirRegistrarOtroDependiente", true, "password", plano, "idPaciente", s(p, "Id"), "nombreUsuario", user));
    }

    JsonObject validarCita(JsonObject in, JsonObject u, JsonObject pc) {
        String nombre = s(in, "especialidad").isEmpty() ? "Medicina General" : s(in, "especialidad"), inter = "", params = "";
        JsonObject e = especialidad(nombre);
        if (u == null || pc == null || e == null) return env("error", "Datos_Invalidos", null);
        if (!s(in, "codigo").isEmpty()) {
            JsonObject promo = seed.getAsJsonObject("promociones").getAsJsonObject(s(in, "codigo").toUpperCase());
            if (promo == null || !promosUsadas.add(s(u, "Id") + s(in, "codigo").toUpperCase())) return env("error", "CodProm_Invalido", null);
            citas(u).addProperty(nombre, creditos(u, nombre) + promo.get("creditos").getAsInt());
            inter = "CodPromAplicado_Credito_Citas";
            params = promo.get("creditos").getAsInt() + "," + promo.get("minutos").getAsInt();
        }
        boolean gratis = b(in, "nocobrar_forzado") || creditos(u, nombre) > 0 || e.get("precioCita").getAsDouble() == 0;
        JsonObject d = resultado(e, !gratis);
        if (info(u).has("moneda")) { d.add("Moneda", info(u).get("moneda")); d.add("MonedaOriginal", info(u).get("moneda")); }
        d.addProperty("IrACita", gratis);
        // what DatosAdicionales collects: birth date and phone; for the holder, the cédula when the plan asks for it and a Chilean's insurer
        d.addProperty("CompletarDatosCita", s(pc, "Fecha_de_Nacimiento__c").isEmpty() || s(pc, "Telefono__c").isEmpty() || pc == u
                && (b(info(u).has("PedirCedula") ? info(u) : template, "PedirCedula") && s(pc, "Cedula__c").isEmpty() || s(pc, "Pais_Residencia__c").equals("Chile") && s(pc, "Aseguradora__c").isEmpty()));
        d.addProperty("isDependent", !s(u, "Id").equals(s(pc, "Id")));
        d.addProperty("MensajeIntermedio", inter);
        d.addProperty("ParamsIntermedio", params);
        d.add("EncuestaM", template.get("Encuesta"));
        return env("success", "", d);
    }

    JsonObject programarCita(JsonObject in, JsonObject u, JsonObject pc) {
        JsonObject n = in.getAsJsonObject("nCitaA"), e = n == null ? null : especialidad(s(n, "Especialidad__c"));
        if (u == null || pc == null || e == null) return env("error", "Datos_Invalidos", resultado(e, false));
        JsonObject slot = null;
        if (!s(in, "idslot").isEmpty()) {
            if ((slot = find("slots", "Id", s(in, "idslot"))) == null || b(slot, "Cancelado__c")) return env("error", "Slot_Inexistente", resultado(e, false));
            if (b(slot, "Ocupado__c")) return env("error", "Slot_Ocupado", resultado(e, false));
        }
        String esp = s(e, "nombre");
        boolean gratis = creditos(u, esp) > 0 || e.get("precioCita").getAsDouble() == 0;
        if (gratis && creditos(u, esp) > 0) citas(u).addProperty(esp, creditos(u, esp) - 1);
        JsonObject c = obj("Id", id("a0C"), "Identificador_Cita__c", "CP-" + (10000 + seq), "Paciente__c", s(pc, "Id"), "Servicio__c", s(in, "idservicio"),
                "Especialidad__c", esp, "Telefono__c", s(n, "Telefono__c"), "Pagada__c", false, "Usada__c", false, "idslot", s(in, "idslot"),
                "Status__c", slot == null ? "Por Confirmar" : gratis ? "Confirmada" : "Esperando Pago", "Correo_Inicial_After_Update__c", b(n, "Correo_Inicial_After_Update__c"));
        c.add("Fecha_Deseada__c", n.has("Fecha_Deseada__c") ? n.get("Fecha_Deseada__c") : JsonNull.INSTANCE);
        c.add("Fecha_y_Hora__c", slot == null ? JsonNull.INSTANCE : GSON.toJsonTree(s(slot, "Fecha__c") + "T" + s(slot, "Hora_Inicio__c") + ":00.000+0000"));
        c.add("Doctor_Contact__r", slot == null ? JsonNull.INSTANCE : obj("Name", s(slot.getAsJsonObject("Doctor__r"), "Nombre_Completo__c"), "Id", s(slot, "Doctor__c")));
        table("citas").add(c);
        if (slot != null) { slot.addProperty("Ocupado__c", true); slot.addProperty("Cita_Programada__c", s(c, "Id")); }
        JsonObject d = resultado(e, !gratis);
        d.addProperty("IdCitaProgramada", s(c, "Id"));
        return env("success", gratis ? "Cita_Programada" : "Cita_Pendiente_Pago", d);
    }

    /** A promo code applied to a scheduled appointment (ProgramarCitaActivity's second step). */
    JsonObject promoCita(JsonObject in) {
        JsonObject c = find("citas", "Id", s(in, "idcitap")), e = c == null ? null : especialidad(s(c, "Especialidad__c"));
        JsonObject promo = seed.getAsJsonObject("promociones").getAsJsonObject(s(in, "codigo").toUpperCase());
        if (c == null) return env("error", "Cita_No_Existe", resultado(null, false));
        if (promo == null || !promosUsadas.add(s(in, "idpaciente_user") + s(in, "codigo").toUpperCase())) return env("error", "CodProm_Invalido", resultado(e, true));
        c.addProperty("Pagada__c", true);
        if (!s(c, "Status__c").equals("Por Confirmar")) c.addProperty("Status__c", "Confirmada");
        JsonObject d = resultado(e, false);
        d.addProperty("IdCitaProgramada", s(c, "Id"));
        return env("success", "CodPromAplicado_Credito_Citas", d);
    }

    JsonObject validarVitals(JsonObject p) {
        JsonObject i = loginInfo(p, null), d = obj("IrAVitals", b(i, "AccesoVITALS"), "AbrirCuestionario", !info(p).has("Peso") || !info(p).has("Altura"),
                "AbrirUltimaMedicion", false, "OfrecerCitaGratisPresion", false, "Sexo", s(p, "Sexo__c"), "FechaNacimiento", s(p, "Fecha_de_Nacimiento__c") + " 00:00:00",
                "Mensaje", "", "Parametros", "", "Calidad", "");
        for (String k : new String[]{"Peso", "Altura", "Fuma", "Hipertenso", "Diabetico", "TomaMedicamentosPresion"}) if (i.has(k)) d.add(k, i.get(k));
        List<JsonObject> h = historial(s(p, "Id"));
        if (!h.isEmpty()) {
            JsonObject m = h.get(0);
            d.addProperty("FechaUltimaMedicion", s(m, "Fecha__c"));
            String[][] campos = {{"FrecuenciaCardiaca", "Frecuencia_Cardiaca__c"}, {"Respiracion", "Respiracion__c"}, {"PresionSistolica", "Presion_Sistolica__c"},
                    {"PresionDiastolica", "Presion_Diastolica__c"}, {"IndiceStress", "Indice_de_Stress_Mental__c"}, {"IMC", "IMC__c"}, {"Calidad", "Calidad_Medida__c"}};
            for (String[] f : campos) if (m.has(f[1])) d.add(f[0], m.get(f[1]));
        }
        return env(b(i, "AccesoVITALS") ? "success" : "error", b(i, "AccesoVITALS") ? "" : "Vitals_Sin_Acceso", d);
    }

    /** The measurement record to fill: the given one, or a new one from the patient's questionnaire. */
    JsonObject medida(JsonObject p, JsonObject m) {
        if (m != null) return m;
        JsonObject i = info(p);
        LocalDate nac = s(p, "Fecha_de_Nacimiento__c").length() >= 10 ? LocalDate.parse(s(p, "Fecha_de_Nacimiento__c").substring(0, 10)) : LocalDate.now();
        m = obj("Id", id("a0V"), "Name", "MSV-" + (10000 + seq), "Paciente__c", s(p, "Id"), "Tipo__c", "Rostro", "Hay_Medidas__c", false,
                "Edad__c", Period.between(nac, LocalDate.now()).getYears(), "Fecha__c", ahora());
        for (String[] f : new String[][]{{"Peso", "Peso__c"}, {"Altura", "Altura__c"}, {"Fuma", "Fuma__c"}, {"Hipertenso", "Hipertenso__c"},
                {"Diabetico", "Diabetico__c"}, {"TomaMedicamentosPresion", "Tomando_Medicamentos_Presion__c"}}) if (i.has(f[0])) m.add(f[1], i.get(f[0]));
        table("medidas").add(m);
        return m;
    }

    /** The LoginInfo of a patient: the service's settings, the patient's plan flags and own data. */
    JsonObject loginInfo(JsonObject p, String cookie2FA) {
        JsonObject li = template.deepCopy();
        info(p).entrySet().forEach(e -> li.add(e.getKey(), e.getValue()));
        String[][] campos = {{"idPaciente", "Id"}, {"nombre", "Nombre__c"}, {"apellido", "Apellido__c"}, {"nombreUsuario", "Nombre_Usuario__c"}, {"cedula", "Cedula__c"},
                {"correo", "Correo_Electronico__c"}, {"sexo", "Sexo__c"}, {"telefono", "Telefono__c"}, {"fechaNacimiento", "Fecha_de_Nacimiento__c"},
                {"pais", "Pais_Residencia__c"}, {"Aseguradora", "Aseguradora__c"}, {"ExternalID", "Id"}};
        for (String[] f : campos) li.addProperty(f[0], s(p, f[1]));
        if (!s(p, "Fecha_de_Nacimiento__c").isEmpty()) li.addProperty("fechaNacimiento", s(p, "Fecha_de_Nacimiento__c") + " 00:00:00");
        li.addProperty("idServicio", s(servicio, "Id"));
        li.addProperty("servicio", s(servicio, "Name"));
        li.addProperty("idTerminos", s(servicio, "terminos"));
        JsonArray esp = seed.getAsJsonArray("especialidades").deepCopy();
        esp.forEach(e -> e.getAsJsonObject().addProperty("citasDisponibles", creditos(p, s(e.getAsJsonObject(), "nombre"))));
        li.add("especialidades", esp);
        if (cookie2FA == null) return li;
        boolean pedir2FA = b(li, "TwoFA") && !cookies2FA.getOrDefault(s(p, "Id"), Set.of()).contains(cookie2FA);
        if (pedir2FA) emitir2FA(p, s(li, "TwoFAPor"));
        li.addProperty("TwoFA", pedir2FA);
        info(p).addProperty("Token", hex(16));
        li.add("Token", info(p).get("Token"));
        return li;
    }

    void emitir2FA(JsonObject p, String via) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        codigos2FA.put(s(p, "Id"), code);
        System.out.println("[backend] " + via + " to " + s(p, "Nombre_Usuario__c") + ": code " + code);
    }

    JsonObject resultado(JsonObject e, boolean cobrar) {
        double precio = e == null ? 0 : e.get("precioCita").getAsDouble();
        return obj("Cobrar", cobrar, "Monto", precio, "MontoOriginal", precio, "Tasa", 1.0, "Moneda", s(template, "moneda"), "MonedaOriginal", s(template, "moneda"),
                "Producto", e == null ? "" : "Consulta " + s(e, "nombre"), "Especialidad", e == null ? "" : s(e, "nombre"), "IrACita", false, "CompletarDatosCita", false,
                "ExigirTerminos", false, "Mensaje", "", "Parametros", "", "MensajeIntermedio", "", "ParamsIntermedio", "");
    }

    // ---- APIVCHI ----

    JsonObject apivchi(String name, JsonObject in) {
        switch (name) {
            case "PagoBrainTree":
                JsonObject pago = find("pagos", "Id", s(in, "PagoId"));
                if (pago != null && nonceAceptado != null && nonceAceptado.equals(s(in, "PaymentNonce")))
                    return obj("Success", "true", "Message", "", "Data", obj("PagoExitoso", true, "StatusMessage", "Pago aprobado", "TranId", "tx" + hex(4), "Status", "submitted_for_settlement"));
                if (pago != null) pago.addProperty("status_pago", "RECHAZADO");
                return obj("Success", "true", "Message", "Pago_No_Procesado", "Data",
                        obj("PagoExitoso", false, "StatusMessage", "Cobro no disponible: pago no realizado", "TranId", "", "Status", "processor_declined"));
            case "CycleLogic":
                boolean cuenta = paciente(s(in, "ExternalID")) != null;
                return obj("Success", cuenta, "Message", cuenta ? "" : "Cuenta_No_Existe", "Data", obj("Completado", false, "Status", cuenta ? "Pendiente" : "Inexistente"));
            case "TranslateKey":
                JsonObject lang = seed.getAsJsonObject("traducciones").getAsJsonObject(s(in, "lang"));
                String text = lang == null ? "" : s(lang, s(in, "key"));
                return obj("Success", !text.isEmpty(), "Message", text.isEmpty() ? "Clave_No_Existe" : "", "Data", text);
            default:
                return obj("Success", false, "Message", "Metodo_No_Existe", "Data", JsonNull.INSTANCE);
        }
    }

    // ---- state helpers ----

    public List<JsonObject> table(String name) {
        return t.computeIfAbsent(name, k -> new ArrayList<>());
    }

    JsonObject find(String table, String field, String value) {
        for (JsonObject o : table(table)) if (s(o, field).equals(value)) return o;
        return null;
    }

    JsonObject paciente(String id) {
        for (JsonObject p : table("pacientes")) if (mismoId(s(p, "Id"), id)) return p;
        return null;
    }

    /** Salesforce ids: the 15-character form names the same record as the 18-character one. */
    static boolean mismoId(String a, String b) {
        return b != null && !a.isEmpty() && (a.equals(b) || a.length() >= 15 && b.length() >= 15 && a.regionMatches(0, b, 0, 15));
    }

    /** The user's accounts: in the domain the app names when it specifies a provider, else in every domain. */
    List<JsonObject> cuentas(JsonObject in) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : table("pacientes"))
            if (!s(in, "user").isEmpty() && s(p, "Nombre_Usuario__c").equalsIgnoreCase(s(in, "user")) && (!b(in, "proveedor_especificado") || dominio(p).equals(s(in, "dominio")))) l.add(p);
        return l;
    }

    /** An account's domain (provider): the host of its service, its LoginInfo's dominioPago, which the app sends back as the provider. */
    String dominio(JsonObject p) {
        return s(info(p).has("dominioPago") ? info(p) : template, "dominioPago");
    }

    /** The providers of these accounts, for the app's provider picker. */
    JsonObject proveedores(List<JsonObject> cuentas) {
        JsonArray a = new JsonArray();
        for (JsonObject p : cuentas) a.add(obj("nombre", s(seed.getAsJsonObject("proveedores"), dominio(p)), "dominio", dominio(p)));
        return obj("Proveedores", a);
    }

    JsonObject porUsuario(String user) {
        for (JsonObject p : table("pacientes")) if (!user.isEmpty() && s(p, "Nombre_Usuario__c").equalsIgnoreCase(user)) return p;
        return null;
    }

    JsonObject especialidad(String nombre) {
        for (JsonElement e : seed.getAsJsonArray("especialidades")) if (s(e.getAsJsonObject(), "nombre").equals(nombre)) return e.getAsJsonObject();
        return null;
    }

    /** The account holder of a dependent (its relation's Paciente_To__c), else the patient itself. */
    String titular(JsonObject p) {
        return table("relaciones").stream().filter(r -> mismoId(s(r, "Paciente__c"), s(p, "Id"))).map(r -> s(r, "Paciente_To__c")).findFirst().orElse(s(p, "Id"));
    }

    boolean esDependiente(JsonObject representante, String idPaciente) {
        return table("relaciones").stream().anyMatch(r -> s(r, "Paciente_To__c").equals(s(representante, "Id")) && mismoId(s(r, "Paciente__c"), idPaciente));
    }

    static JsonObject info(JsonObject p) {
        return p.getAsJsonObject("info");
    }

    static JsonObject citas(JsonObject p) {
        return p.getAsJsonObject("citas");
    }

    static int creditos(JsonObject p, String especialidad) {
        return citas(p).has(especialidad) ? citas(p).get(especialidad).getAsInt() : 0;
    }

    /** The patient's Salesforce fields, as a query's relationship record. */
    static JsonObject sf(JsonObject p) {
        JsonObject r = new JsonObject();
        if (p != null) p.entrySet().forEach(e -> { if (e.getKey().matches("Id|Name|.*__c")) r.add(e.getKey(), e.getValue()); });
        return r;
    }

    /**
     * The last three characters are fixed, not the case checksum Salesforce computes over the
     * first 15, so a check of that suffix would fail; with seq at 6, id("a0C") gives
     * "a0C000000000007AAA".
     */
    String id(String prefix) {
        return prefix + String.format("%012d", ++seq) + "AAA";
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String ahora() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")) + "+0000";
    }

    /** The app's password hash: Base64 of SHA-256 (VCHISuite.SHA.hash256). */
    public static String hash(String clave) {
        return Base64.getEncoder().encodeToString(sha256(clave));
    }

    static byte[] sha256(String text) {
        try { return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static JsonObject env(String status, String message, JsonElement data) {
        JsonObject r = obj("status", status, "message", message);
        r.add("data", data == null ? JsonNull.INSTANCE : data);
        return r;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : s(o.get(k));
    }

    static String s(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean b(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}
