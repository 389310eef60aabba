// Stand-in for GetRequest of the Processing library "HTTP Requests for Processing":
// a plain GET with the JDK's own client, so that the JDK's proxy settings apply.
package http.requests;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GetRequest {
	String url;
	String content;

	public GetRequest(String url) {
		this.url = url;
	}

	public void send() {
		try (InputStream in = new URL(url).openStream()) {
			content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getContent() {
		return content;
	}
}
