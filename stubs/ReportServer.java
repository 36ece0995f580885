// Stand-in for the company's reporting web service, which can't be had here: a JDK HttpServer on
// 127.0.0.1 answering LOGIN, DASHBOARD and the groups' report pages from a data file.
// Run: java stubs/ReportServer.java [port, default 8085] [data file, default stubs/data.csv]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.*;

public class ReportServer {
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8085, args.length > 1 ? args[1] : "stubs/data.csv");
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        List<String[]> data = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) data.add(line.split(","));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, List<String[]> data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        Map<String, String> p = new HashMap<>();
        String query = path.equals("/report") ? exchange.getRequestURI().getRawQuery() : body.hasNext() ? body.next() : "";
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        StringBuilder table0 = new StringBuilder(), table1 = new StringBuilder();
        if (path.equals("/LOGIN")) {
            for (String[] r : data) {
                if (r[0].equals("USER") && r[1].equals(p.get("USER_NAME")) && r[2].equals(p.get("PASSWORD"))) {
                    row(table0, "COMPANY_ID", r[3], "COMPANY_NAME", r[4], "CNF_CATEGORY", r[5], "STK_CODE", r[6], "FY_ID", r[7]);
                }
            }
            send(exchange, 200, "application/json", "{\"Tables0\":[" + table0 + "]}");
        } else if (path.equals("/DASHBOARD")) {
            // group -> head -> {records, today's sum, this month's sum, sum till date}
            Map<String, Map<String, double[]>> groups = new LinkedHashMap<>();
            String today = LocalDate.now().toString();
            for (String[] r : data) {
                if (r[0].equals("TXN") && r[1].equals(p.get("COMPANY_ID")) && r[2].compareTo(today) <= 0) {
                    double[] s = groups.computeIfAbsent(r[3], g -> new LinkedHashMap<>()).computeIfAbsent(r[4], h -> new double[4]);
                    double amount = Double.parseDouble(r[5]);
                    s[0]++;
                    s[1] += r[2].equals(today) ? amount : 0;
                    s[2] += r[2].startsWith(today.substring(0, 7)) ? amount : 0;
                    s[3] += amount;
                }
            }
            int gno = 0;
            for (Map.Entry<String, Map<String, double[]>> group : groups.entrySet()) {
                String g = group.getKey(), no = String.valueOf(++gno);
                row(table0, "P_C", "P", "GNO", no, "GROUP_NAME", g, "HEAD", g, "NO_REC", "NA", "TODAY_AMT", "NA", "MONTH_AMT", "NA", "TILL_AMT", "NA");
                for (Map.Entry<String, double[]> head : group.getValue().entrySet()) {
                    double[] s = head.getValue();
                    row(table0, "P_C", "C", "GNO", no, "GROUP_NAME", g, "HEAD", head.getKey(), "NO_REC", String.valueOf((int) s[0]),
                            "TODAY_AMT", String.format(Locale.ROOT, "%.2f", s[1]), "MONTH_AMT", String.format(Locale.ROOT, "%.2f", s[2]),
                            "TILL_AMT", String.format(Locale.ROOT, "%.2f", s[3]));
                }
                row(table1, "MENU_NAME", g, "URL", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/report?COMPANY_ID="
                        + URLEncoder.encode(p.get("COMPANY_ID"), "UTF-8") + "&GROUP=" + URLEncoder.encode(g, "UTF-8"));
            }
            send(exchange, 200, "application/json", "{\"Tables0\":[" + table0 + "],\"Tables1\":[" + table1 + "]}");
        } else if (path.equals("/report")) {
            for (String[] r : data) {
                if (r[0].equals("TXN") && r[1].equals(p.get("COMPANY_ID")) && r[3].equals(p.get("GROUP"))) {
                    table0.append("<tr><td>").append(r[2]).append("<td>").append(r[4]).append("<td>").append(r[5]);
                }
            }
            send(exchange, 200, "text/html", "<h1>" + p.get("GROUP") + "</h1><table border=1><tr><th>Date<th>Head<th>Amount" + table0 + "</table>");
        } else {
            send(exchange, 404, "text/plain", "No such call: " + path);
        }
    }

    static void row(StringBuilder table, String... nameValues) {
        table.append(table.length() > 0 ? ",{" : "{");
        for (int i = 0; i < nameValues.length; i += 2) {
            table.append(i > 0 ? ",\"" : "\"").append(nameValues[i]).append("\":\"")
                    .append(nameValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        table.append('}');
    }

    public static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
