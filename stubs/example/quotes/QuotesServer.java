package example.quotes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the quotes server at https://quotes.example, which cannot be had here. It serves
 * the quotes XML file kept beside it at /quotes.xml over HTTPS on this machine's loopback address,
 * with a key pair from a JKS key store (the build makes one for quotes.example); any other path
 * is not found. TLS comes from the first security provider that offers it.
 */
public class QuotesServer {
	private byte[] mXml;
	private ServerSocket mSocket;

	public QuotesServer(File xml, File keyStore, char[] password) throws IOException, GeneralSecurityException {
		mXml = Files.readAllBytes(xml.toPath());
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		mSocket = context.getServerSocketFactory().createServerSocket();
		mSocket.setReuseAddress(true);
	}

	public void start(int port) throws IOException {
		mSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		}, "quotes-server");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() throws IOException {
		mSocket.close();
	}

	private void serve() {
		while (!mSocket.isClosed()) {
			try (Socket client = mSocket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
				String request = in.readLine();
				String header;
				do {
					header = in.readLine();
				} while (header != null && !header.isEmpty());
				boolean found = request != null && request.startsWith("GET /quotes.xml ");
				byte[] body = found ? mXml : "not found".getBytes(StandardCharsets.ISO_8859_1);
				String head = "HTTP/1.1 " + (found ? "200 OK" : "404 Not Found")
						+ "\r\nContent-Type: " + (found ? "application/xml" : "text/plain")
						+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
				OutputStream out = client.getOutputStream();
				out.write(head.getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
				out.flush();
			} catch (IOException e) {
				// A client that fails is dropped; a closed server socket ends the loop.
			}
		}
	}
}
