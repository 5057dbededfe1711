/*
 * Stand-in for the game's server, which can't be had here. It is not the real server: it keeps
 * accounts in memory while it runs, pairs two waiting players of the same search and then passes
 * every byte of one player's game to the other. It speaks what ServerConnection and
 * ConnectionHandler expect, on port 6015 of this machine.
 *
 * Start: java stubs/CardServer.java
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CardServer {
	private static final int PORT = 6015;
	private static final short VERSION = 0;
	private static final int CHOICE_RANKED = 0;
	private static final int CHOICE_PRIVATE = 1;
	private static final int CHOICE_PUBLIC = 2;
	private static final int SELECT_SPELLS = 0;
	private static final int DISCONNECTED = 12;

	// user name to password
	private static final Map<String, String> accounts = new HashMap<String, String>();
	// search ("ranked", "public" or "private:" and the game name) to the client waiting for it
	private static final Map<String, Client> waiting = new HashMap<String, Client>();

	public static void main(String[] args) throws IOException {
		try (ServerSocket serverSocket = new ServerSocket(PORT)) {
			System.out.println("Card server listening on port " + PORT);
			while (true) {
				new Client(serverSocket.accept()).start();
			}
		}
	}

	private static class Client extends Thread {
		private final Socket socket;
		private InputStream in;
		private OutputStream out;
		private String search;
		private Client partner;

		Client(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				in = socket.getInputStream();
				out = socket.getOutputStream();
				if (greet() && logIn()) {
					search();
					relay();
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				leave();
			}
		}

		private boolean greet() throws IOException {
			if (!"HAUNTED POKER".equals(readLine())) {
				return false;
			}
			String platform = readLine();
			writeLine("HAUNTED POKER SERVER");
			int version = (in.read() << 8) | in.read();
			writeLine("ANDROID".equals(platform) ? "PLATFORM OK" : "PLATFORM NOT SUPPORTED");
			writeLine(version == VERSION ? "VERSION OK" : "VERSION NOT SUPPORTED");
			return "ANDROID".equals(platform) && version == VERSION;
		}

		/**
		 * Reads LOGIN or REGISTER with a user name and a password until one succeeds.
		 */
		private boolean logIn() throws IOException {
			while (true) {
				String command = readLine();
				String user = readLine();
				String password = readLine();
				if (password == null) {
					return false;
				}
				boolean success;
				synchronized (accounts) {
					if (command.equals("REGISTER")) {
						success = !user.isEmpty() && !accounts.containsKey(user);
						if (success) {
							accounts.put(user, password);
						}
					} else {
						success = command.equals("LOGIN") && password.equals(accounts.get(user));
					}
				}
				System.out.println(command + " " + user + (success ? ": logged in" : ": refused"));
				writeLine(success ? "LOGGED IN" : "REFUSED");
				if (success) {
					return true;
				}
			}
		}

		/**
		 * The first client of a search waits; the second one pairs with it, and the one that waited
		 * creates the game.
		 */
		private void search() throws IOException {
			int choice = in.read();
			if (choice == CHOICE_RANKED) {
				search = "ranked";
			} else if (choice == CHOICE_PUBLIC) {
				search = "public";
			} else if (choice == CHOICE_PRIVATE) {
				search = "private:" + readLine();
			} else {
				throw new IOException("unknown search " + choice);
			}
			synchronized (waiting) {
				Client other = waiting.remove(search);
				if (other == null) {
					waiting.put(search, this);
					return;
				}
				other.partner = this;
				partner = other;
			}
			System.out.println("Paired a " + search + " game");
			partner.send(new byte[] { 1, SELECT_SPELLS });
			send(new byte[] { 0, SELECT_SPELLS });
		}

		/**
		 * Passes what the client sends to its partner. A waiting client sends nothing until it is
		 * paired, so its first bytes already have a partner.
		 */
		private void relay() throws IOException {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				Client to;
				synchronized (waiting) {
					to = partner;
				}
				if (to != null) {
					byte[] data = new byte[read];
					System.arraycopy(buffer, 0, data, 0, read);
					to.send(data);
				}
			}
		}

		private void leave() {
			Client to;
			synchronized (waiting) {
				if (search != null && waiting.get(search) == this) {
					waiting.remove(search);
				}
				to = partner;
			}
			if (to != null) {
				try {
					to.send(new byte[] { DISCONNECTED });
				} catch (IOException e) {
					// both are gone
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		private void send(byte[] data) throws IOException {
			synchronized (out) {
				out.write(data);
				out.flush();
			}
		}

		private void writeLine(String line) throws IOException {
			send((line + "\n").getBytes(StandardCharsets.UTF_8));
		}

		/**
		 * Reads one line byte by byte, so that nothing after it is taken from the stream.
		 */
		private String readLine() throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != '\n') {
				if (b == -1) {
					return null;
				}
				if (b != '\r') {
					line.write(b);
				}
			}
			return line.toString(StandardCharsets.UTF_8.name());
		}
	}
}
