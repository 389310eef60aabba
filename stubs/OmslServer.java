// Stand-in for the program's web server (http://omsl-host.example/OMSL/), which can't be had here.
// It answers question_list.php, submit/get.php and submit/check.php from a plain-text store read
// afresh on each request: questions.txt, one a line; opinions.txt, one a line, tab-separated:
// question index, opinion, name, city, age. Start: java stubs/OmslServer.java PORT [STORE_FOLDER]
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OmslServer {
	public static void main(String[] args) throws Exception {
		Path store = Path.of(args.length > 1 ? args[1] : "stubs");
		Set<Integer> sent = new HashSet<>(); // lines of opinions.txt already sent to the display
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/OMSL/", ex -> {
			String page = ex.getRequestURI().getPath();
			String reply = "";
			if (page.endsWith("question_list.php")) {
				reply = String.join(",", Files.readAllLines(store.resolve("questions.txt")));
			} else {
				String q = ex.getRequestURI().getQuery().substring(2); // q=N
				boolean check = page.endsWith("check.php");
				if (check)
					reply = "false";
				List<String> lines = Files.readAllLines(store.resolve("opinions.txt"));
				for (int i = 0; i < lines.size(); i++) {
					String[] f = lines.get(i).split("\t");
					if (!f[0].equals(q))
						continue;
					boolean fresh = sent.add(i);
					String op = String.join("¶", Arrays.copyOfRange(f, 1, 5));
					if (!check) {
						reply += op + "||";
					} else if (fresh) {
						reply = op; // the oldest not yet sent
						break;
					}
				}
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}
}
