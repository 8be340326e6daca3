/*
 * A stand-in for the feed's web server, which can't be had here: it serves RSS 2.0 built from a
 * posts file, one post a line with its fields tab-separated (guid, link, title, description,
 * pubDate, content, thumbnail address), PAGE_SIZE posts a page. ?paged=N picks the page (1 when
 * absent); past the last page it answers 404. Uses the JDK alone:
 *     java stubs/FeedServer.java <port> <posts file>
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {

    static final int PAGE_SIZE = 5;
    static final Pattern PAGED = Pattern.compile("(^|&)paged=(\\d+)");
    static final String[] TAGS = {"guid", "link", "title", "description", "pubDate", "content:encoded"};

    public static void main(String[] args) throws Exception {
        List<String> posts = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
        posts.removeIf(String::isBlank);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            Matcher paged = PAGED.matcher(query == null ? "" : query);
            int first = ((paged.find() ? Integer.parseInt(paged.group(2)) : 1) - 1) * PAGE_SIZE;
            if (first < 0 || first >= posts.size()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\""
                    + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
                    + " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Feed</title>\n");
            for (String line : posts.subList(first, Math.min(first + PAGE_SIZE, posts.size()))) {
                String[] field = (line + "\t\t\t\t\t\t").split("\t", -1);
                rss.append("<item>");
                for (int i = 0; i < TAGS.length; i++) {
                    rss.append('<').append(TAGS[i]).append('>').append(escape(field[i])).append("</").append(TAGS[i]).append('>');
                }
                if (!field[6].isEmpty()) {
                    rss.append("<media:thumbnail url=\"").append(escape(field[6])).append("\"/>");
                }
                rss.append("</item>\n");
            }
            byte[] body = rss.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + args[1] + " on port " + args[0]);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
