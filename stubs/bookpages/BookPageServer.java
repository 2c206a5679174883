/*
 * Replacement for the book page server that BooksActivity reads book titles from, which cannot be
 * reached here. It serves, on a loopback port, the book address for an ISBN
 * (/books?vid=isbn<ISBN>&...) as an HTML page whose title is that book's title from a catalogue
 * file (one "ISBN<TAB>title" a line), and answers 404 for an ISBN that the catalogue lacks.
 * Run: java -cp target/classes bookpages.BookPageServer [port] [catalogue], then start the app with
 * -Dbooks.page.url=http://127.0.0.1:<port>/books?vid=isbn
 */
package bookpages;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BookPageServer {

    public static final String DEFAULT_CATALOGUE = "stubs/bookpages/catalogue.tsv";

    /**
     * Starts serving the catalogue on the given loopback port (0 for any free one).
     */
    public static HttpServer start(int port, Path catalogue) throws IOException {
        final Map<String, String> titles = new HashMap<>();
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            String[] columns = line.split("\t", 2);
            if (columns.length == 2) {
                titles.put(columns[0].trim(), columns[1].trim());
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/books", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String title = titles.get(isbnOf(exchange.getRequestURI().getRawQuery()));
                int status = title == null ? 404 : 200;
                String page = title == null
                        ? "<html><head><title>Not found</title></head><body>No such book</body></html>"
                        : "<html><head><title>" + escape(title) + "</title></head><body><h1>"
                        + escape(title) + "</h1></body></html>";
                byte[] body = page.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * The ISBN in a query such as "vid=isbn9780306406157&redir_esc=y", or null.
     */
    static String isbnOf(String query) {
        if (query == null) {
            return null;
        }
        for (String parameter : query.split("&")) {
            if (parameter.startsWith("vid=isbn")) {
                return parameter.substring("vid=isbn".length());
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path catalogue = Paths.get(args.length > 1 ? args[1] : DEFAULT_CATALOGUE);
        HttpServer server = start(port, catalogue);
        System.out.println("Book pages served: -Dbooks.page.url=http://127.0.0.1:"
                + server.getAddress().getPort() + "/books?vid=isbn");
    }
}
