/*
 * Stand-in for the sign-in services the login plugins talk to, which are not to be had: the e-ID
 * service (three protocols) and the second provider's ("Pfu2") login service. A small HTTP server
 * (com.sun.net.httpserver, bound to 127.0.0.1, default port 8095) answering each request the app
 * sends in the shape the app parses. Point the auth plugin's URL option at it, e.g.
 *   {"Plugintype":{"name":"AUTH"},"Pluginvalue":[{"Pluginoption":{"name":"auth_method"},"value":"Pfu2"},
 *    {"Pluginoption":{"name":"url"},"value":"http://127.0.0.1:8095/"},
 *    {"Pluginoption":{"name":"params"},"value":"{\"test\":true}"}], ...}
 * and the internal "Pfu2" web plugin's guid at http://127.0.0.1:8095/web.
 * Params of the e-ID part: "api_version" (1 = personal number flows, else QR/autostart),
 * "soap" (with api_version 1: SOAP instead of REST), "api_key", "system", "policy", "display_name".
 *
 * e-ID, REST with QR/autostart (base = plugin URL):
 *   POST /Authenticate/UUID/bankid/0        {"OrderResponseType":{autoStartTokenField, orderRefField,
 *                                           qrStartTokenField}, "QrCodeBase64", "Data"}
 *   POST /GenerateQr/bankid/TOKEN/DATA/N    a new QR code: "<base64 PNG>"
 *   POST /CollectRequest/ORDERREF/bankid    {"CollectResponseType":{progressStatusField (ordinal:
 *                                           2 outstanding, 1 user sign, 0 complete), validationInfoField
 *                                           {signatureField}, attributesField[{nameField,valueField}]}}
 * e-ID, REST with personal number (header "Authorization: Basic KEY.TIME" is accepted as sent):
 *   POST /InitializeAuthenticationProcess/SYSTEM/PN   {"autoStartTokenField","orderRefField"}
 *   POST /CollectRequest/SYSTEM/ORDERREF    {"FaultStatusAsString","ProgressStatusAsString",
 *                                           "CollectResponse":{signatureField, attributesField}}
 *   A personal number ending in 0000 is answered with the fault CERTIFICATE_ERR.
 * e-ID, SOAP (any other POST of text/xml to the plugin URL): AuthenticateRequest ->
 *   AuthenticateResponse{transactionId, orderRef, AutoStartToken}; CollectRequest ->
 *   CollectResponse{transactionId (echoed), progressStatus, signature, attributes{name,value}}.
 * Each order completes on its third collect. The signature is Base64 of a Signature document signed
 * (RSA-SHA256, digests over the app's own canonical form) with a key whose self-signed certificate
 * carries the personal number as subject serialNumber (made with the JDK's keytool). It is NOT
 * issued under the e-ID roots the app pins, so the app's chain check rejects it and the login ends
 * in the app's own failure message; that is the expected end of an e-ID sign-in here.
 *
 * Second provider:
 *   POST /login          {"request":"<b64 JSON>"} -> {"d":"<JSON string>"} with status_code:
 *                        userpwd: customer 1001 / password "secret" -> 0 (token, userdata
 *                        {customernumber, timeout 3600}, authorization [customer]); customer 2002
 *                        -> 20 (account locked); customer 3003 -> 40 with two customers, then 0 when
 *                        the chosen id (1001 or 1002) comes back; any other -> 30 (auth failed).
 *                        bankid/bankidtest with a personal number -> 0.
 *   POST /logout         form request=<b64 JSON {token, logout}> -> a small HTML page; the token ends.
 *   POST /web            form request=<b64 JSON {token, service}> -> HTML page for a live token,
 *                        else 401 (the app then re-logs in silently).
 *   POST /lostpassword   {"customerNumber":"ID"} -> {"d":{"Result":true}} for a known customer,
 *                        else {"d":{"Result":false,"Message":"Unknown customer"}}.
 * State is kept in memory only.
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SignInStandIn {
    public static final int DEFAULT_PORT = 8095;
    private static final String DEFAULT_PN = "198001011234";

    private final HttpServer server;
    /** orderRef -> personal number */
    private final Map<String, String> orders = new HashMap<>();
    /** orderRef -> number of collects */
    private final Map<String, Integer> collects = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    /** personal number -> key and certificate */
    private final Map<String, Object[]> keys = new HashMap<>();

    public SignInStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String[] seg = path.replaceAll("^/+|/+$", "").split("/");
            log(ex.getRequestMethod() + " " + path + " " + (body.length() > 200 ? body.substring(0, 200) + "…" : body));

            if (seg[0].equals("Authenticate")) {
                restAuthenticate(ex);
            } else if (seg[0].equals("GenerateQr")) {
                send(ex, 200, "application/json", "\"" + qrPng("qr " + String.join("/", seg)) + "\"");
            } else if (seg[0].equals("CollectRequest") && seg.length == 3 && seg[2].equals("bankid") && orders.containsKey(seg[1])) {
                restCollect(ex, seg[1]);
            } else if (seg[0].equals("InitializeAuthenticationProcess") && seg.length == 3) {
                pnInitialize(ex, seg[2]);
            } else if (seg[0].equals("CollectRequest") && seg.length == 3) {
                pnCollect(ex, seg[2]);
            } else if (seg[0].equals("login")) {
                pfuLogin(ex, body);
            } else if (seg[0].equals("logout")) {
                tokens.remove(json(formRequest(body), "token"));
                send(ex, 200, "text/html", "<html><body>Logged out</body></html>");
            } else if (seg[0].equals("web")) {
                String token = json(formRequest(body), "token");
                if (token != null && tokens.contains(token)) {
                    send(ex, 200, "text/html", "<html><body><h1>Service " + json(formRequest(body), "service") + "</h1></body></html>");
                } else {
                    send(ex, 401, "text/html", "<html><body>Unauthorized</body></html>");
                }
            } else if (seg[0].equals("lostpassword")) {
                String id = json(body, "customerNumber");
                send(ex, 200, "application/json", "1001".equals(id) || "2002".equals(id) || "3003".equals(id)
                        ? "{\"d\":{\"Result\":true}}"
                        : "{\"d\":{\"Result\":false,\"Message\":\"Unknown customer\"}}");
            } else if (body.contains("AuthenticateRequest") || body.contains("CollectRequest")) {
                soap(ex, body);
            } else {
                send(ex, 404, "application/json", "{\"error\":\"not found: " + path + "\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"error\":\"" + e + "\"}");
        } finally {
            ex.close();
        }
    }

    // ---- e-ID, REST with QR code / autostart

    private void restAuthenticate(HttpExchange ex) throws IOException {
        String orderRef = UUID.randomUUID().toString();
        String qrToken = UUID.randomUUID().toString();
        synchronized (this) {
            orders.put(orderRef, DEFAULT_PN);
            collects.put(orderRef, 0);
        }
        String data = "bankid." + qrToken + ".0";
        send(ex, 200, "application/json", "{\"OrderResponseType\":{\"autoStartTokenField\":\"" + UUID.randomUUID()
                + "\",\"orderRefField\":\"" + orderRef + "\",\"qrStartTokenField\":\"" + qrToken
                + "\"},\"QrCodeBase64\":\"" + qrPng(data) + "\",\"Data\":\"" + data + "\"}");
    }

    private void restCollect(HttpExchange ex, String orderRef) throws Exception {
        int n = nextCollect(orderRef);
        if (n < 3) {
            send(ex, 200, "application/json", "{\"CollectResponseType\":{\"progressStatusField\":" + (n == 1 ? 2 : 1)
                    + ",\"attributesField\":[]}}");
            return;
        }
        String pn = orders.get(orderRef);
        send(ex, 200, "application/json", "{\"CollectResponseType\":{\"progressStatusField\":0,\"validationInfoField\":{\"signatureField\":\""
                + signature(pn) + "\"},\"attributesField\":" + jsonAttributes(pn) + "}}");
    }

    // ---- e-ID, REST with personal number

    private void pnInitialize(HttpExchange ex, String pn) throws IOException {
        String orderRef = UUID.randomUUID().toString();
        synchronized (this) {
            orders.put(orderRef, pn);
            collects.put(orderRef, 0);
        }
        send(ex, 200, "application/json", "{\"autoStartTokenField\":\"" + UUID.randomUUID() + "\",\"orderRefField\":\"" + orderRef + "\"}");
    }

    private void pnCollect(HttpExchange ex, String orderRef) throws Exception {
        String pn = orders.get(orderRef);
        if (pn == null) {
            send(ex, 200, "application/json", "{\"FaultStatusAsString\":\"INVALID_PARAMETERS\",\"ProgressStatusAsString\":\"UNKNOWN\",\"CollectResponse\":{}}");
            return;
        }
        if (pn.endsWith("0000")) {
            send(ex, 200, "application/json", "{\"FaultStatusAsString\":\"CERTIFICATE_ERR\",\"ProgressStatusAsString\":\"UNKNOWN\",\"CollectResponse\":{}}");
            return;
        }
        int n = nextCollect(orderRef);
        if (n < 3) {
            send(ex, 200, "application/json", "{\"FaultStatusAsString\":null,\"ProgressStatusAsString\":\""
                    + (n == 1 ? "OUTSTANDING_TRANSACTION" : "USER_SIGN") + "\",\"CollectResponse\":{\"attributesField\":[]}}");
            return;
        }
        send(ex, 200, "application/json", "{\"FaultStatusAsString\":null,\"ProgressStatusAsString\":\"COMPLETE\",\"CollectResponse\":{\"signatureField\":\""
                + signature(pn) + "\",\"attributesField\":" + jsonAttributes(pn) + "}}");
    }

    // ---- e-ID, SOAP

    private void soap(HttpExchange ex, String body) throws Exception {
        String transactionId = xml(body, "transactionId");
        String result;
        if (body.contains("AuthenticateRequest")) {
            String pn = xml(body, "personalNumber");
            if (pn == null || !pn.matches("[0-9]{12}")) {
                send(ex, 500, "text/xml; charset=utf-8", envelope("<GrpFault><faultStatus>INVALID_PARAMETERS</faultStatus></GrpFault>"));
                return;
            }
            String orderRef = UUID.randomUUID().toString();
            synchronized (this) {
                orders.put(orderRef, pn);
                collects.put(orderRef, 0);
            }
            result = "<AuthenticateResponse><transactionId>" + transactionId + "</transactionId><orderRef>" + orderRef
                    + "</orderRef><AutoStartToken>" + UUID.randomUUID() + "</AutoStartToken></AuthenticateResponse>";
        } else {
            String orderRef = xml(body, "orderRef");
            String pn = orders.get(orderRef);
            if (pn == null) {
                send(ex, 500, "text/xml; charset=utf-8", envelope("<GrpFault><faultStatus>INVALID_PARAMETERS</faultStatus></GrpFault>"));
                return;
            }
            int n = nextCollect(orderRef);
            if (n < 3) {
                result = "<CollectResponse><transactionId>" + transactionId + "</transactionId><progressStatus>"
                        + (n == 1 ? "OUTSTANDING_TRANSACTION" : "USER_SIGN") + "</progressStatus></CollectResponse>";
            } else {
                result = "<CollectResponse><transactionId>" + transactionId + "</transactionId><progressStatus>COMPLETE</progressStatus><signature>"
                        + signature(pn) + "</signature><attributes><name>PersonalNumber</name><value>" + pn
                        + "</value></attributes><attributes><name>validation.ocsp.response</name><value>"
                        + ocsp(pn) + "</value></attributes></CollectResponse>";
            }
        }
        send(ex, 200, "text/xml; charset=utf-8", envelope(result));
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                + content + "</S:Body></S:Envelope>";
    }

    // ---- second provider

    private void pfuLogin(HttpExchange ex, String body) throws IOException {
        String inner = new String(Base64.getDecoder().decode(json(body, "request")), StandardCharsets.UTF_8);
        String type = json(inner, "login_type");
        String user = decodeB64(json(inner, "username"));
        String password = decodeB64(json(inner, "password"));
        String answer;

        if ("userpwd".equals(type)) {
            if ("2002".equals(user)) {
                answer = "{\"status_code\":20}";
            } else if ("3003".equals(user)) {
                answer = ambiguous();
            } else if (("1001".equals(user) || "1002".equals(user)) && "secret".equals(password)) {
                answer = loggedIn(user);
            } else {
                answer = "{\"status_code\":30}";
            }
        } else {
            String pn = json(inner, "personalnumber");
            if (pn == null || pn.isEmpty()) {
                answer = "{\"status_code\":30}";
            } else if (user == null || user.isEmpty()) {
                answer = ambiguous();
            } else {
                answer = loggedIn(user);
            }
        }
        send(ex, 200, "application/json", "{\"d\":" + quote(answer) + "}");
    }

    private static String ambiguous() {
        return "{\"status_code\":40,\"userdata\":{\"customers\":[{\"id\":\"1001\",\"name\":\""
                + Base64.getEncoder().encodeToString("Anna Andersson".getBytes(StandardCharsets.UTF_8))
                + "\"},{\"id\":\"1002\",\"name\":\""
                + Base64.getEncoder().encodeToString("Bo Björk".getBytes(StandardCharsets.UTF_8)) + "\"}]}}";
    }

    private String loggedIn(String customer) {
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            tokens.add(token);
        }
        return "{\"status_code\":0,\"token\":\"" + token + "\",\"authorization\":[\"" + customer
                + "\"],\"userdata\":{\"customernumber\":\"" + customer + "\",\"timeout\":3600}}";
    }

    // ---- signature

    private synchronized Object[] keyFor(String pn) throws Exception {
        Object[] entry = keys.get(pn);
        if (entry == null) {
            Path dir = Files.createTempDirectory("signin");
            Path store = dir.resolve("k.p12");
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "k", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                    "-dname", "SERIALNUMBER=" + pn + ", CN=Test User " + pn, "-keystore", store.toString(),
                    "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin")
                    .redirectErrorStream(true).start();
            readAll(p.getInputStream());
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store.toFile())) {
                ks.load(in, "standin".toCharArray());
            }
            entry = new Object[] {ks.getKey("k", "standin".toCharArray()), ks.getCertificate("k")};
            keys.put(pn, entry);
        }
        return entry;
    }

    /**
     * @return Base64 of a Signature document over a signed data element, in the canonical form the
     * app computes: tag, attributes sorted, raw text, no whitespace between elements.
     */
    private String signature(String pn) throws Exception {
        Object[] key = keyFor(pn);
        PrivateKey privateKey = (PrivateKey) key[0];
        X509Certificate cert = (X509Certificate) key[1];

        String signedData = "<bankIdSignedData Id=\"bidSignedData\"><usrVisibleData>Log in</usrVisibleData><srvInfo><nonce>"
                + UUID.randomUUID() + "</nonce></srvInfo></bankIdSignedData>";
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(signedData.getBytes(StandardCharsets.UTF_8)));
        String signedInfo = "<SignedInfo><CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></CanonicalizationMethod>"
                + "<SignatureMethod Algorithm=\"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256\"></SignatureMethod>"
                + "<Reference URI=\"#bidSignedData\"><Transforms><Transform Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"></Transform></Transforms>"
                + "<DigestMethod Algorithm=\"http://www.w3.org/2001/04/xmlenc#sha256\"></DigestMethod><DigestValue>" + digest
                + "</DigestValue></Reference></SignedInfo>";
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(privateKey);
        signer.update(signedInfo.getBytes(StandardCharsets.UTF_8));
        String value = Base64.getEncoder().encodeToString(signer.sign());
        String xml = "<Signature>" + signedInfo + "<SignatureValue>" + value + "</SignatureValue><KeyInfo><X509Data><X509Certificate>"
                + Base64.getEncoder().encodeToString(cert.getEncoded()) + "</X509Certificate></X509Data></KeyInfo><Object>"
                + signedData + "</Object></Signature>";
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String ocsp(String pn) {
        return Base64.getEncoder().encodeToString(("ocsp " + pn).getBytes(StandardCharsets.UTF_8));
    }

    private static String jsonAttributes(String pn) {
        return "[{\"nameField\":\"PersonalNumber\",\"valueField\":\"" + pn + "\"},{\"nameField\":\"Name\",\"valueField\":\"Test User\"},"
                + "{\"nameField\":\"Validation.ocsp.response\",\"valueField\":\"" + ocsp(pn) + "\"}]";
    }

    private synchronized int nextCollect(String orderRef) {
        int n = collects.getOrDefault(orderRef, 0) + 1;
        collects.put(orderRef, n);
        return n;
    }

    // ---- helpers

    /** A PNG picture standing for a QR code of the text: a square in a colour of its own. */
    private static String qrPng(String text) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(new Color(text.hashCode() & 0x7f7f7f));
        g.fillRect(8, 8, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The value of a JSON string field (flat, as the app sends them), or null. */
    private static String json(String text, String key) {
        if (text == null) {
            return null;
        }
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(text);
        return m.find() ? m.group(1).replace("\\/", "/").replace("\\\"", "\"") : null;
    }

    private static String xml(String text, String tag) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + ">([^<]*)</", Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** The decoded JSON of a form body "request=<b64>". */
    private static String formRequest(String body) {
        String value = body.startsWith("request=") ? body.substring("request=".length()) : body;
        try {
            value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
            return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String decodeB64(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        try {
            return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void log(String line) {
        System.out.println("[signin] " + line);
    }
}
