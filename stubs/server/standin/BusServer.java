// Stand-in for the bus server (http://203.0.113.10:8080/Bus/) and the bus travel guide web service
// (.../BusTravelGuideWebService/bustravelguide.asmx), which can't be had here. One HTTP server on
// 127.0.0.1, reached through the JVM proxy setting (-Dhttp.proxyHost/-Dhttp.proxyPort), that answers
// from a data folder:
//   update.xml, dbresource1.xml, the apk and any other file: GET /Bus/<file name>
//   countuser.action: POST sortid; "success" for a new one, "error1" for one already counted
//   sendinfo.action:  POST index, length; the lines of notices.txt (id, title, content, date,
//                     address, tab-separated) as "id:;title:;content:;date:;addr" joined by "κ"
//   the SOAP service: getBusALStationInfoCommon from vehicles.txt (route, segment, stop number
//                     reached, that stop's name, time reached, vehicle number, last-run flag,
//                     tab-separated) and fdis.txt (route, segment, notice)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BusServer {
    private final HttpServer server;
    private final File dataDir;
    private final Set<String> countedUsers = Collections.synchronizedSet(new HashSet<>());

    private BusServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        int port = Integer.getInteger("http.proxyPort");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Bus/", this::handleBus);
        server.createContext("/BusTravelGuideWebService/", this::handleSoap);
        server.start();
    }

    /** Starts the server on the port of the JVM proxy setting, answering from dataDir. */
    public static BusServer start(File dataDir) throws IOException {
        return new BusServer(dataDir);
    }

    public void stop() {
        server.stop(0);
    }

    /** The sortids that countuser.action has counted. */
    public Set<String> countedUsers() {
        return countedUsers;
    }

    private void handleBus(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/Bus/".length());
        if (name.equals("countuser.action")) {
            String sortId = readForm(exchange).get("sortid");
            reply(exchange, 200, countedUsers.add(sortId) ? "success" : "error1", "text/plain");
        } else if (name.equals("sendinfo.action")) {
            reply(exchange, 200, notices(readForm(exchange)), "text/plain");
        } else {
            File file = new File(dataDir, name);
            if (name.contains("/") || !file.isFile()) {
                reply(exchange, 404, "not found", "text/plain");
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
            }
        }
    }

    private String notices(Map<String, String> form) throws IOException {
        List<String> items = new ArrayList<>();
        for (String[] notice : rows("notices.txt", 5)) {
            items.add(String.join(":;", notice));
        }
        int from = Math.min(Integer.parseInt(form.getOrDefault("index", "0")), items.size());
        String length = form.getOrDefault("length", "all");
        int to = length.equals("all") ? items.size() : Math.min(items.size(), from + Integer.parseInt(length));
        return String.join("κ", items.subList(from, to));
    }

    private void handleSoap(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String route = param(request, "routeid");
        String segment = param(request, "segmentid");
        int stationSeq = Integer.parseInt(param(request, "stationseq"));
        List<String[]> buses = new ArrayList<>();
        for (String[] bus : rows("vehicles.txt", 7)) {
            int stop = Integer.parseInt(bus[2]);
            if (bus[0].equals(route) && bus[1].equals(segment) && stop <= stationSeq) {
                buses.add(new String[] {bus[3], bus[4], String.valueOf(stationSeq - stop), bus[5], bus[6]});
            }
        }
        buses.sort((a, b) -> Integer.parseInt(a[2]) - Integer.parseInt(b[2]));
        String notice = "";
        if (buses.isEmpty()) {
            for (String[] row : rows("fdis.txt", 3)) {
                if (row[0].equals(route) && row[1].equals(segment)) {
                    notice = row[2];
                }
            }
        }
        reply(exchange, 200, soapResponse(buses, notice), "text/xml; charset=utf-8");
    }

    private static final String[] COLUMNS = {"stationname", "actdatetime", "stopsaway", "busselfid", "islastbus"};

    private static String soapResponse(List<String[]> buses, String notice) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append("<getBusALStationInfoCommonResponse xmlns=\"http://tempuri.org/\">")
                .append("<getBusALStationInfoCommonResult>")
                .append("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">")
                .append("<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\"><xs:complexType>")
                .append("<xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Table\">")
                .append("<xs:complexType><xs:sequence>");
        for (String column : COLUMNS) {
            xml.append("<xs:element name=\"").append(column).append("\" type=\"xs:string\" minOccurs=\"0\"/>");
        }
        xml.append("</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema>")
                .append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"")
                .append(" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"");
        if (buses.isEmpty()) {
            xml.append("/>");
        } else {
            xml.append("><NewDataSet xmlns=\"\">");
            for (int row = 0; row < buses.size(); row++) {
                xml.append("<Table diffgr:id=\"Table").append(row + 1).append("\" msdata:rowOrder=\"").append(row).append("\">");
                for (int i = 0; i < COLUMNS.length; i++) {
                    xml.append('<').append(COLUMNS[i]).append('>').append(escape(buses.get(row)[i]))
                            .append("</").append(COLUMNS[i]).append('>');
                }
                xml.append("</Table>");
            }
            xml.append("</NewDataSet></diffgr:diffgram>");
        }
        return xml.append("</getBusALStationInfoCommonResult><fdisMsg>").append(escape(notice))
                .append("</fdisMsg></getBusALStationInfoCommonResponse></soap:Body></soap:Envelope>").toString();
    }

    private static String param(String request, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)<").matcher(request);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The tab-separated rows of a data file with the given number of columns; none when it is missing. */
    private List<String[]> rows(String name, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File file = new File(dataDir, name);
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] row = line.split("\t", -1);
                if (row.length == columns) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String text, String type) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
