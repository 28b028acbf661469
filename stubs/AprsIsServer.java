/*
 * AprsIsServer: a stand-in for an APRS-IS server, for trying the AprsConsole
 * "-s IS" mode locally. Written from the public APRS-IS login and passcode
 * rules; it is not a real APRS-IS server and talks to no outside network.
 *
 * Run: java stubs/AprsIsServer.java PORT
 *
 * It binds to the loopback address only. On connect it sends a "# " banner.
 * A login line "user CALL pass CODE ..." is answered
 * "# logresp CALL verified, server STUB" when CODE is the passcode of CALL,
 * else "# logresp CALL unverified, server STUB". Packet lines from a verified
 * client are sent on to every other logged-in client; lines from unverified
 * or not logged-in clients are dropped, and '#' lines from clients are
 * ignored. Lines sent end in CRLF; lines read may end in CRLF or LF.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class AprsIsServer {
	static final String NAME = "STUB";
	/** Bytes pass through unchanged, whatever their encoding. */
	static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	static final List<Client> clients = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("Usage: java stubs/AprsIsServer.java PORT");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		InetAddress address = InetAddress.getLoopbackAddress();
		try (ServerSocket server = new ServerSocket(port, 50, address)) {
			System.out.println("Listening on " + address.getHostAddress() + ":" + server.getLocalPort());
			while (true) {
				Client client = new Client(server.accept());
				Thread thread = new Thread(client, "client-" + client.socket.getPort());
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	/**
	 * APRS-IS passcode of a callsign: base callsign (no SSID), upper case,
	 * hashed two characters at a time from 0x73e2, kept to 15 bits.
	 */
	static int passcode(String callsign) {
		int dash = callsign.indexOf('-');
		String base = (dash < 0 ? callsign : callsign.substring(0, dash)).toUpperCase(Locale.ROOT);
		int hash = 0x73e2;
		for (int i = 0; i < base.length(); i += 2) {
			hash ^= base.charAt(i) << 8;
			if (i + 1 < base.length()) {
				hash ^= base.charAt(i + 1);
			}
		}
		return hash & 0x7fff;
	}

	static class Client implements Runnable {
		final Socket socket;
		OutputStream out;
		volatile String call;
		boolean verified;

		Client(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String line) throws IOException {
			out.write((line + "\r\n").getBytes(CHARSET));
			out.flush();
		}

		@Override
		public void run() {
			try (Socket s = socket) {
				out = s.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), CHARSET));
				send("# AprsIsServer stand-in");
				clients.add(this);
				String line;
				while ((line = in.readLine()) != null) {
					if (line.isEmpty() || line.startsWith("#")) {
						continue;
					} else if (call == null) {
						login(line);
					} else if (verified) {
						forward(line);
					}
				}
			} catch (IOException e) {
				// Disconnects are expected; nothing to report.
			} finally {
				clients.remove(this);
			}
		}

		void login(String line) throws IOException {
			String[] words = line.trim().split("\\s+");
			if (words.length < 2 || !words[0].equalsIgnoreCase("user")) {
				return; // not logged in yet: dropped
			}
			String code = words.length >= 4 && words[2].equalsIgnoreCase("pass") ? words[3] : "";
			boolean ok;
			try {
				ok = Integer.parseInt(code) == passcode(words[1]);
			} catch (NumberFormatException e) {
				ok = false;
			}
			call = words[1];
			verified = ok;
			String status = ok ? "verified" : "unverified";
			System.out.println("Login " + call + " " + status + " from " + socket.getRemoteSocketAddress());
			send("# logresp " + call + " " + status + ", server " + NAME);
		}

		void forward(String line) {
			for (Client other : clients) {
				if (other != this && other.call != null) {
					try {
						other.send(line);
					} catch (IOException e) {
						// The other client's own thread notices the disconnect.
					}
				}
			}
		}
	}
}
