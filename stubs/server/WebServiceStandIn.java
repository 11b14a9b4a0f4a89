/*
 * Stand-in for the fair's web service (iScanWSBex2019), which can't be reached from here: a small
 * HTTP server for the app's tests and its start, serving what IFFSService calls.
 *   Service1.asmx  SOAP 1.1 (namespace http://tempuri.org/): getProducts is the licence check
 *                  and always refuses; getActions answers from actions.txt beside this file;
 *                  saveQRData, saveFavouriteProducts, saveFavouriteActions store their record.
 *   upscan.aspx    form post of one scan: stores and prints the lead.
 *   uplock.aspx    licence-lock release: always refuses.
 * Run alone: java stubs/server/WebServiceStandIn.java [port]   (default 18765)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceStandIn {

    private static final String BASE = "/iScanWSBex2019/";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final List<Map<String, String>> records = new ArrayList<>();
    private static Path actionsFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        actionsFile = Paths.get(System.getProperty("actions.file", "stubs/server/actions.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE + "Service1.asmx", WebServiceStandIn::soap);
        server.createContext(BASE + "upscan.aspx", WebServiceStandIn::upscan);
        server.createContext(BASE + "uplock.aspx", WebServiceStandIn::uplock);
        server.start();
        System.out.println("web service stand-in on http://127.0.0.1:" + port + BASE);
    }

    private static void soap(HttpExchange exchange) throws IOException {
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String method = action.substring(action.lastIndexOf('/') + 1);
        Map<String, String> params;
        try {
            params = soapParameters(exchange.getRequestBody().readAllBytes());
        } catch (Exception e) {
            reply(exchange, 400, "text/plain", "unreadable request: " + e.getMessage());
            return;
        }
        System.out.println("SOAP " + method + " " + params);
        String result;
        switch (method) {
            case "getProducts":
                result = "<Status><Message>Invalid Company</Message></Status>";
                break;
            case "getActions":
                result = actionsOf(params.get("LoginUser"));
                break;
            case "saveQRData":
            case "saveFavouriteProducts":
            case "saveFavouriteActions":
                result = escape(store(method, params));
                break;
            default:
                reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode>"
                        + "<faultstring>Unknown method " + escape(method) + "</faultstring></soap:Fault>"));
                return;
        }
        reply(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + NAMESPACE + "\"><"
                + method + "Result>" + result + "</" + method + "Result></" + method + "Response>"));
    }

    private static void upscan(HttpExchange exchange) throws IOException {
        Map<String, String> form = formParameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer = store("upscan", form);
        System.out.println("LEAD " + form);
        reply(exchange, 200, "text/plain; charset=utf-8", answer);
    }

    private static void uplock(HttpExchange exchange) throws IOException {
        System.out.println("UPLOCK " + exchange.getRequestURI().getRawQuery());
        reply(exchange, 200, "application/json", "[{\"status\":\"0\",\"message\":\"The licence lock can't be released.\"}]");
    }

    /**
     * Keeps the record and answers with its number, its kind and the user it was filed under.
     */
    private static synchronized String store(String kind, Map<String, String> record) {
        records.add(record);
        String user = record.containsKey("LoginID") ? record.get("LoginID")
                : record.containsKey("UserQR") ? record.get("UserQR") : record.get("ExhibitorQRcode");
        return "Saved " + kind + " record " + records.size() + " for " + user;
    }

    private static String actionsOf(String exhibitor) throws IOException {
        StringBuilder rows = new StringBuilder();
        for (String line : Files.readAllLines(actionsFile, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (!line.startsWith("#") && fields.length == 3 && fields[0].equalsIgnoreCase(String.valueOf(exhibitor))) {
                rows.append("<Table><ID>").append(escape(fields[1])).append("</ID><Name>")
                        .append(escape(fields[2])).append("</Name></Table>");
            }
        }
        return rows.length() == 0 ? "" : "<NewDataSet>" + rows + "</NewDataSet>";
    }

    private static Map<String, String> soapParameters(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        Map<String, String> params = new LinkedHashMap<>();
        Element bodyElement = child(envelope, "Body");
        Element method = bodyElement == null ? null : child(bodyElement, null);
        if (method != null) {
            for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
        }
        return params;
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Map<String, String> formParameters(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
