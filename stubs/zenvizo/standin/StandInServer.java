/*
 * Stand-in for the hosts the terminal reaches through its connector (3270 and VIP mainframes, VT
 * hosts, 3287 printer LUs and the acp/http/https gateway) and for the administration server: one TCP
 * server that runs a small host application for the connector stand-in (zenvizo.connector) and hands
 * administration connections to AdminStore. Not a tn3270/telnet server.
 */
package zenvizo.standin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.resource.ResourceException;
import javax.resource.cci.ResourceWarning;

import zenvizo.connector.ExtraDataWarning;
import zenvizo.connector.KeysRecord;
import zenvizo.connector.PrinterIndexedRecord;
import zenvizo.connector.ScreenField;
import zenvizo.connector.TerminalIndexedRecord;
import zenvizo.connector.TerminalMetaData;
import zenvizo.util.StringUtility;

/**
 * The stand-in server: StandInServer &lt;port&gt; [&lt;adminName&gt; &lt;adminPassword&gt;].
 * A connection whose first object is "ADMIN" goes to the AdminStore; any other first object is the
 * session settings of a connector session (see zenvizo.connector.TerminalConnection for the wire
 * protocol). Terminal sessions (tn3270, tnvip, the gateway) show a logon screen, then a session
 * screen with the commands PRINT [lu] and URL address; telnet sessions are line mode; printer
 * sessions (IBM-3287) receive the print jobs spooled under their device name ("@lu" for the printer
 * of terminal lu).
 */
public class StandInServer {
	private static final int SCREEN = 0, VIDEO = 1, LINE = 2, PRINTER = 3;
	/** Print lines per PrinterIndexedRecord. */
	private static final int CHUNK = 20;
	private final ServerSocket serverSocket;
	private final AdminStore adminStore;
	private final Thread acceptThread;
	private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());
	private final Map<String, LinkedBlockingQueue<List<String>>> spool = new ConcurrentHashMap<String, LinkedBlockingQueue<List<String>>>();
	private final AtomicInteger devices = new AtomicInteger();

	public static void main(String[] args) throws Exception {
		if (args.length != 1 && args.length != 3) {
			System.err.println("usage: StandInServer <port> [<adminName> <adminPassword>]");
			System.exit(1);
		}
		StandInServer server = start(Integer.parseInt(args[0]), args.length == 3 ? args[1] : null,
				args.length == 3 ? args[2] : null);
		System.out.println("Stand-in server listening on port " + server.getPort());
		server.acceptThread.join();
	}

	/** Starts a server on port (0 for a free port); adminName may be null (no administrator). */
	public static StandInServer start(int port, String adminName, String adminPassword) {
		try {
			return new StandInServer(port, adminName, adminPassword);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private StandInServer(int port, String adminName, String adminPassword) throws IOException {
		serverSocket = new ServerSocket(port);
		adminStore = new AdminStore(adminName, adminPassword);
		acceptThread = daemon(this::accept);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Stops listening and closes every open connection. */
	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException ex) {
			// closing anyway
		}
		synchronized (sockets) {
			for (Socket s : sockets) {
				try {
					s.close();
				} catch (IOException ex) {
					// closing anyway
				}
			}
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket s = serverSocket.accept();
				sockets.add(s);
				daemon(() -> serve(s));
			} catch (IOException ex) {
				// closed by stop()
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void serve(Socket socket) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			Object first = in.readObject();
			if ("ADMIN".equals(first)) {
				adminStore.serve(in, out);
			} else {
				new Session(in, out).run((Map<String, String>) first);
			}
		} catch (IOException | ClassNotFoundException | ClassCastException | InterruptedException ex) {
			// the connection ends
		} finally {
			sockets.remove(socket);
			try {
				socket.close();
			} catch (IOException ex) {
				// closing anyway
			}
		}
	}

	private LinkedBlockingQueue<List<String>> spool(String device) {
		return spool.computeIfAbsent(device, d -> new LinkedBlockingQueue<List<String>>());
	}

	/** A field of a host screen: a label (name null) or an input field holding values.get(name). */
	private static class Field {
		final String name, text;
		final int pos, len, attr;

		Field(String name, String text, int pos, int len, int attr) {
			this.name = name;
			this.text = text;
			this.pos = pos;
			this.len = len;
			this.attr = attr;
		}
	}

	/** One connector session and its host application. */
	private class Session {
		private final ObjectInputStream in;
		private final ObjectOutputStream out;
		private int kind, lines = 24, cols = 80;
		private String protocol, device, user, message = "";
		private boolean error, started, cleared, logon = true;
		private final Map<String, String> values = new HashMap<String, String>();
		private List<Field> fields = new ArrayList<Field>();
		private String cursorField;
		private final List<String> history = new ArrayList<String>();
		private final StringBuilder input = new StringBuilder();
		private LinkedBlockingQueue<List<String>> queue;
		private final ArrayDeque<PrinterIndexedRecord> chunks = new ArrayDeque<PrinterIndexedRecord>();
		// the answer being built
		private boolean changed;
		private List<String> print;
		private final List<ResourceWarning> warnings = new ArrayList<ResourceWarning>();

		Session(ObjectInputStream in, ObjectOutputStream out) {
			this.in = in;
			this.out = out;
		}

		void run(Map<String, String> settings) throws IOException, ClassNotFoundException, InterruptedException {
			protocol = String.valueOf(settings.get("protocol"));
			if (protocol.equals("acp") || protocol.equals("http") || protocol.equals("https")) {
				String service = settings.get("service");
				Map<String, String> stored = service == null ? null : adminStore.connectionSettings(service);
				if (stored == null && !"eam_access".equals(service)) {
					refuse(service + ": no such service on the gateway");
					return;
				}
				if (stored != null) {
					settings.putAll(stored);
				}
				kind = SCREEN;
			} else if (protocol.equals("tn3270")) {
				String type = settings.get("screenType");
				kind = type != null && type.startsWith("IBM-3287") ? PRINTER : SCREEN;
			} else if (protocol.equals("tnvip")) {
				kind = "true".equals(settings.get("videoMode")) ? VIDEO : SCREEN;
			} else if (protocol.equals("telnet")) {
				kind = LINE;
			} else {
				refuse(protocol + ": unsupported protocol");
				return;
			}
			String type = String.valueOf(settings.get("screenType"));
			int model = type.matches("IBM-327\\d-\\d.*") ? type.charAt(9) - '0' : 2;
			lines = model == 3 ? 32 : model == 4 ? 43 : model == 5 ? 27 : 24;
			cols = model == 5 ? 132 : 80;
			device = settings.get("deviceName");
			if (device == null || device.isEmpty()) {
				device = String.format(kind == PRINTER ? "PRT%04d" : "LU%04d", devices.incrementAndGet());
			}
			if (kind == PRINTER) {
				queue = spool(device);
			}
			if (kind == LINE) {
				history.add("Stand-in VT host (" + type + "), line mode: type a line and press Enter.");
			}
			write(device);
			while (true) {
				Object[] request = (Object[]) in.readObject();
				if ("close".equals(request[0])) {
					return;
				}
				int timeout = (Integer) request[1];
				changed = false;
				print = null;
				warnings.clear();
				if (kind == PRINTER) {
					write(new Object[] { null, receivePrint(timeout), null });
					continue;
				}
				if ("send".equals(request[0])) {
					started = true;
					send((TerminalIndexedRecord) request[2]);
				} else if (!started && timeout > 0) {
					// the host writes its first screen when the terminal first waits for one
					started = true;
					changed = true;
				}
				write(answer());
			}
		}

		private void refuse(String text) throws IOException {
			write(new ResourceException(text, "-500"));
		}

		private void write(Object o) throws IOException {
			out.writeObject(o);
			out.reset();
			out.flush();
		}

		private PrinterIndexedRecord receivePrint(int timeout) throws InterruptedException {
			if (chunks.isEmpty()) {
				List<String> job = timeout > 0 ? queue.poll(timeout, TimeUnit.MILLISECONDS) : queue.poll();
				for (int i = 0; job != null && (i == 0 || i < job.size()); i += CHUNK) {
					chunks.add(printRecord(job.subList(i, Math.min(i + CHUNK, job.size())), i + CHUNK >= job.size()));
				}
			}
			return chunks.poll();
		}

		private PrinterIndexedRecord printRecord(List<String> lines, boolean endOfJob) {
			PrinterIndexedRecord r = new PrinterIndexedRecord();
			r.addAll(lines);
			r.setEndOfJob(endOfJob);
			return r;
		}

		private Object[] answer() {
			PrinterIndexedRecord p = print == null ? null : printRecord(print, true);
			for (int i = 0; i + 1 < warnings.size(); i++) {
				warnings.get(i).setLinkedWarning(warnings.get(i + 1));
			}
			return new Object[] { changed ? render() : null, p, warnings.isEmpty() ? null : warnings.get(0) };
		}

		/** Applies a record sent by the terminal: typed keys, or field values and a transmit key. */
		private void send(TerminalIndexedRecord record) {
			if (record instanceof KeysRecord) {
				String s = record.isEmpty() ? "" : String.valueOf(record.get(0));
				for (int i = 0; i < s.length();) {
					int b = s.indexOf('[', i);
					int e = b < 0 ? -1 : s.indexOf(']', b);
					if (e < 0) {
						type(s.substring(i));
						break;
					}
					type(s.substring(i, b));
					key(s.substring(b, e + 1).toLowerCase());
					i = e + 1;
				}
				return;
			}
			TerminalMetaData md = record == null ? null : (TerminalMetaData) record.getMetaData();
			if (md == null) {
				return;
			}
			for (int i = 0; i < record.size(); i++) {
				// formatted: value i is field i, taken when modified; character mode: the field at its position
				for (int j = 0; j < fields.size(); j++) {
					Field f = fields.get(j);
					boolean same = kind == SCREEN ? j == i && md.isModify(i) : kind == VIDEO && f.pos == md.getPosition(i);
					if (same && f.name != null) {
						values.put(f.name, String.valueOf(record.get(i)));
					}
				}
			}
			if (md.getKeyTransmit() != null) {
				key(md.getKeyTransmit().toLowerCase());
			}
		}

		/** Text typed at the cursor. */
		private void type(String text) {
			if (text.isEmpty()) {
				return;
			}
			if (kind == LINE) {
				input.append(text);
			} else {
				values.put(cursorField, value(cursorField) + text);
			}
			changed = true;
		}

		private String value(String name) {
			String v = values.get(name);
			return v == null ? "" : v;
		}

		private void key(String key) {
			if (kind == LINE) {
				if (key.equals("[enter]") || key.equals("[ctrl-c]")) {
					history.add("$ " + input + (key.equals("[enter]") ? "" : "^C"));
					if (key.equals("[enter]") && input.length() > 0) {
						history.add("stand-in host: you typed \"" + input + "\"");
					}
					input.setLength(0);
					changed = true;
				}
				return;
			}
			if (key.equals("[print]")) {
				print = screenLines();
				return;
			}
			if (key.matches("\\[(tab|home|up|down|left|right)\\]")) {
				// The terminal's own cursor keys: a formatted screen gets no new screen, so the grid
				// moves the cursor over the fields it holds. In character mode the terminal holds only
				// the input field at the cursor: Tab moves it to the next input field, Home to the first.
				if (kind == VIDEO && (key.equals("[tab]") || key.equals("[home]"))) {
					List<String> names = new ArrayList<String>();
					for (Field f : fields) {
						if (f.name != null) {
							names.add(f.name);
						}
					}
					cursorField = names.get(key.equals("[home]") ? 0 : (names.indexOf(cursorField) + 1) % names.size());
					changed = true;
				}
				return;
			}
			changed = true;
			error = false;
			message = "";
			if (key.equals("[pf3]")) {
				logon = true;
				values.clear();
			} else if (key.equals("[clear]")) {
				cleared = !logon;
				values.clear();
			} else if (key.equals("[enter]") && logon) {
				user = value("user").trim();
				if (user.isEmpty()) {
					error = true;
					message = "Enter a user name, then press Enter.";
				} else {
					logon = false;
					cleared = false;
					values.clear();
				}
			} else if (key.equals("[enter]")) {
				command(value("command").trim());
			} else {
				message = key.substring(1, key.length() - 1).toUpperCase() + " pressed: no function on this screen.";
			}
		}

		private void command(String command) {
			List<String> screen = screenLines();
			String[] words = command.split("\\s+", 2);
			String verb = words[0].toUpperCase();
			values.put("command", "");
			cleared = false;
			if (verb.equals("PRINT")) {
				String printer = words.length > 1 ? words[1].trim() : "@" + device;
				spool(printer).add(screen);
				message = "Screen sent to printer " + printer + ".";
			} else if (verb.equals("URL") && words.length > 1) {
				warnings.add(new ExtraDataWarning("Show " + words[1], words[1]));
				message = "Showing " + words[1] + ".";
			} else if (!command.isEmpty()) {
				message = "Unknown command: " + command;
				warnings.add(new ResourceWarning(message));
				error = true;
			}
		}

		private void label(int row, int col, String text, int attr) {
			text = text.substring(0, Math.min(text.length(), cols - col));
			if (!text.isEmpty()) {
				fields.add(new Field(null, text, row * cols + col, text.length(), ScreenField.PROTECTED | attr));
			}
		}

		private void input(String name, int row, int col, int len, int attr) {
			fields.add(new Field(name, null, row * cols + col, len, attr));
		}

		/** Lays out the current screen and returns it as the record the terminal expects. */
		private TerminalIndexedRecord render() {
			TerminalIndexedRecord record = new TerminalIndexedRecord();
			TerminalMetaData md = new TerminalMetaData();
			md.setLines(lines);
			md.setColumns(cols);
			record.setMetaData(md);
			fields = new ArrayList<Field>();
			if (kind == LINE) {
				List<String> shown = new ArrayList<String>(history);
				shown.add("$ " + input);
				shown = shown.subList(Math.max(0, shown.size() - lines), shown.size());
				for (int row = 0; row < shown.size(); row++) {
					label(row, 0, shown.get(row), 0);
				}
				md.setCursorPosition((shown.size() - 1) * cols + Math.min(cols - 1, shown.get(shown.size() - 1).length()));
			} else {
				if (!cleared) {
					label(0, 1, "STAND-IN HOST   " + protocol.toUpperCase() + " session   device " + device,
							ScreenField.HIGHLIGHT | ScreenField.TURQUOISE);
				}
				if (logon) {
					label(2, 1, "Welcome. Please log on.", 0);
					label(5, 1, "User     ===>", 0);
					input("user", 5, 15, 16, 0);
					label(6, 1, "Password ===>", 0);
					input("password", 6, 15, 16, ScreenField.INVISIBLE);
					if (!"password".equals(cursorField)) {
						cursorField = "user";
					}
				} else {
					if (!cleared) {
						label(2, 1, "Hello " + user + ", you are logged on.", 0);
						label(6, 1, "Commands: PRINT, PRINT <lu>, URL <address>", 0);
						label(7, 1, "Keys: Enter, PF3 log off, Clear, Print", 0);
					}
					label(4, 1, "Command ===>", 0);
					input("command", 4, 14, cols - 16, 0);
					cursorField = "command";
				}
				label(lines - 1, 1, message, error ? ScreenField.RED | ScreenField.HIGHLIGHT : 0);
			}
			Collections.sort(fields, (a, b) -> a.pos - b.pos);
			if (kind == SCREEN) {
				md.setMode(1);
				for (Field f : fields) {
					record.add(f.name == null ? f.text : value(f.name));
					md.addField(new ScreenField(f.pos, f.attr, f.len));
					if (f.name != null && f.name.equals(cursorField)) {
						md.setCursorPosition(f.pos);
					}
				}
			} else {
				// character mode: the screen text, around the input field at the cursor for tnvip
				char[] text = screenText();
				int start = text.length, end = text.length;
				for (Field f : fields) {
					if (f.name != null && f.name.equals(cursorField)) {
						start = f.pos;
						end = f.pos + f.len;
						md.setCursorPosition(start);
					}
				}
				if (kind == VIDEO) {
					addText(record, md, text, 0, start);
					addText(record, md, text, end, text.length);
				} else {
					for (Field f : fields) {
						addText(record, md, text, f.pos, f.pos + cols);
					}
				}
			}
			return record;
		}

		private void addText(TerminalIndexedRecord record, TerminalMetaData md, char[] text, int from, int to) {
			if (to > from) {
				record.add(new String(text, from, to - from));
				md.addField(new ScreenField(from, ScreenField.PROTECTED, to - from));
			}
		}

		/** The screen as characters, invisible fields blank. */
		private char[] screenText() {
			char[] text = new char[lines * cols];
			Arrays.fill(text, ' ');
			for (Field f : fields) {
				String v = f.name == null ? f.text : value(f.name);
				if ((f.attr & ScreenField.INVISIBLE) != ScreenField.INVISIBLE) {
					v.getChars(0, Math.min(v.length(), f.len), text, f.pos);
				}
			}
			return text;
		}

		/** The screen as lines without trailing blanks. */
		private List<String> screenLines() {
			char[] text = screenText();
			List<String> result = new ArrayList<String>();
			for (int row = 0; row < lines; row++) {
				result.add(StringUtility.trimRight(new String(text, row * cols, cols)));
			}
			return result;
		}
	}
}
