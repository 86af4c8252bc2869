/*
 * Stand-in for a vCenter server, so that the project's code can run and be tested without one.
 * A real vCenter commands ESXi hosts and other machines; none of that is rebuilt here. This only
 * answers the few vSphere SOAP (vim25) calls the project's client makes, over HTTPS at /sdk on the
 * loopback address, and every answer comes from the inventory file given (see inventory.xml).
 *
 *   java stubs/vcenter/VCenterStandIn.java <port> <inventory.xml>
 *
 * When ready it prints "vCenter stand-in listening on https://localhost:<port>/sdk"; it runs until
 * killed. The certificate is self-signed, made with the JDK's keytool at start.
 * Calls answered: RetrieveServiceContent, Login (user and password of the file's <login>), Logout,
 * RetrieveProperties (after Login; whole properties by name). Others get a fault.
 * The inventory must write xsi:type with the prefixes xsi and xsd, as they are bound in the answers.
 */

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class VCenterStandIn {
    record Obj(String type, Map<String, String> props) {} // property name -> its <propSet> as XML
    static class Fault extends Exception {
        final String type, detail;
        Fault(String type, String message, String detail) { super(message); this.type = type; this.detail = detail; }
    }

    static final Map<String, Obj> objects = new HashMap<>();
    static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    static final Pattern SESSION = Pattern.compile("vmware_soap_session=\"([^\"]*)\"");
    static String user, password, content, session;

    public static void main(String[] args) throws Exception {
        if (args.length != 2) throw new IllegalArgumentException("usage: java VCenterStandIn.java <port> <inventory.xml>");
        int port = Integer.parseInt(args[0]);
        Element root;
        try (InputStream in = Files.newInputStream(Path.of(args[1]))) { root = parse(in).getDocumentElement(); }
        Element login = children(root, "login").get(0);
        user = login.getAttribute("userName");
        password = login.getAttribute("password");
        for (Element o : children(root, "object")) {
            Map<String, String> props = new LinkedHashMap<>();
            for (Element p : children(o, "propSet")) {
                String name = o.getAttribute("id") + "." + text(p, "name"), val = inner(children(p, "val").get(0));
                props.put(text(p, "name"), xml(p));
                if (name.equals("ServiceInstance.content")) content = val;
                if (name.equals("SessionManager.currentSession")) session = val;
            }
            objects.put(o.getAttribute("id"), new Obj(o.getAttribute("type"), props));
        }
        if (content == null || session == null)
            throw new IllegalArgumentException("inventory lacks ServiceInstance content or SessionManager currentSession");

        System.setProperty("sun.net.httpserver.nodelay", "true"); // answer at once, not after a delayed ACK
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/sdk", VCenterStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("vCenter stand-in listening on https://localhost:" + port + "/sdk");
        System.out.flush();
    }

    /** A fresh self-signed certificate for localhost and 127.0.0.1, made by keytool in a temp dir. */
    static SSLContext sslContext() throws Exception {
        Path dir = Files.createTempDirectory("vcenter-standin"), file = dir.resolve("standin.p12");
        String pass = UUID.randomUUID().toString();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.toString(),
                "-storepass", pass).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) { store.load(in, pass.toCharArray()); }
        Files.delete(file);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void handle(HttpExchange ex) {
        try (ex) {
            try {
                Element body = children(parse(ex.getRequestBody()).getDocumentElement(), "Body").get(0);
                Element call = children(body, null).get(0);
                String method = call.getLocalName(), result;
                switch (method) {
                    case "RetrieveServiceContent" -> result = "<returnval>" + content + "</returnval>";
                    case "Login" -> {
                        if (!text(call, "userName").equals(user) || !text(call, "password").equals(password))
                            throw new Fault("InvalidLogin", "Cannot complete login due to an incorrect user name or password.", "");
                        String key = UUID.randomUUID().toString();
                        sessions.add(key);
                        ex.getResponseHeaders().add("Set-Cookie", "vmware_soap_session=\"" + key + "\"");
                        result = "<returnval>" + session + "</returnval>";
                    }
                    case "Logout" -> {
                        sessions.remove(session(ex));
                        result = "";
                    }
                    case "RetrieveProperties" -> {
                        if (!sessions.contains(session(ex)))
                            throw new Fault("NotAuthenticated", "The session is not authenticated.", "");
                        result = retrieve(call);
                    }
                    default -> throw new Fault("NotSupported", "The vCenter stand-in does not answer " + method + ".", "");
                }
                send(ex, 200, "<" + method + "Response xmlns=\"urn:vim25\">" + result + "</" + method + "Response>");
            } catch (Fault f) {
                fault(ex, f);
            } catch (Exception e) {
                fault(ex, new Fault("InvalidRequest", "Cannot handle the request: " + e, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String retrieve(Element call) throws Fault {
        StringBuilder sb = new StringBuilder();
        // Each objectSet is answered for its obj alone. The stub never reads selectSet or skip,
        // while vCenter's PropertyCollector follows the traversal specs to further objects and
        // leaves out the starting object when skip is true.
        for (Element spec : children(call, "specSet")) {
            Set<String> paths = new HashSet<>();
            // Paths from every propSet are pooled and applied to every object, and the type and
            // all fields of a propSet are ignored. vCenter matches each PropertySpec to objects of
            // its type, and with all set to true it returns every property.
            for (Element ps : children(spec, "propSet"))
                for (Element path : children(ps, "pathSet")) paths.add(path.getTextContent());
            for (Element os : children(spec, "objectSet")) {
                Element mor = children(os, "obj").get(0);
                String type = mor.getAttribute("type"), id = mor.getTextContent(), ref = "<obj type=\"" + esc(type) + "\">" + esc(id) + "</obj>";
                Obj o = objects.get(id);
                if (o == null || !o.type().equals(type))
                    throw new Fault("ManagedObjectNotFound", "The object '" + type + ":" + id + "' has already been deleted or has not been completely created", ref);
                sb.append("<returnval>").append(ref);
                for (var p : o.props().entrySet()) if (paths.contains(p.getKey())) sb.append(p.getValue());
                sb.append("</returnval>");
            }
        }
        return sb.toString();
    }

    static String session(HttpExchange ex) {
        Matcher m = SESSION.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        return m.find() ? m.group(1) : "";
    }

    static void fault(HttpExchange ex, Fault f) throws Exception {
        send(ex, 500, "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + esc(f.getMessage())
                + "</faultstring><detail><" + f.type + "Fault xmlns=\"urn:vim25\" xsi:type=\"" + f.type + "\">"
                + f.detail + "</" + f.type + "Fault></detail></soapenv:Fault>");
    }

    static void send(HttpExchange ex, int status, String body) throws Exception {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soapenv:Envelope"
                + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(in);
    }

    /** Child elements with the given local name (any, if null). */
    static List<Element> children(Element e, String name) {
        List<Element> list = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element el && (name == null || name.equals(el.getLocalName()))) list.add(el);
        return list;
    }

    static String text(Element e, String child) {
        List<Element> l = children(e, child);
        return l.isEmpty() ? "" : l.get(0).getTextContent();
    }

    /** The node as XML, names and prefixes as written in the file; indentation between elements dropped. */
    static String xml(Node n) {
        if (n instanceof Text t) return t.getData().isBlank() && t.getData().contains("\n") ? "" : esc(t.getData());
        if (!(n instanceof Element e)) return "";
        StringBuilder sb = new StringBuilder("<").append(e.getTagName());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (!a.getName().startsWith("xmlns")) sb.append(' ').append(a.getName()).append("=\"").append(esc(a.getValue())).append('"');
        }
        return sb.append('>').append(inner(e)).append("</").append(e.getTagName()).append('>').toString();
    }

    static String inner(Node n) {
        StringBuilder sb = new StringBuilder();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) sb.append(xml(c));
        return sb.toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
