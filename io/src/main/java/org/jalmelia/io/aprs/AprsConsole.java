/*
 * Command-line tool that, chosen by the -s option, either connects to an APRS-IS server and logs
 * the traffic, or parses APRS packet text typed at the console or given as the last argument.
 * getArg reads the options. Every result goes through the log overloads to standard output and to
 * an optional -o file. With -e, only failed packets are printed. Shutdown hooks close the
 * connection, the console input and the log file when the JVM exits.
 */
package org.jalmelia.io.aprs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.jalmelia.fsm.FsmException;
import org.jalmelia.fsm.event.FsmEvent;
import org.jalmelia.fsm.event.FsmListener;
import org.jalmelia.io.Packet;
import org.jalmelia.io.ParseException;
import org.jalmelia.io.aprs.event.AprsCacheListener;
import org.jalmelia.io.aprs.event.AprsEvent;
import org.jalmelia.io.aprs.is.AprsIsParams;
import org.jalmelia.io.aprs.is.AprsIsProtocol;
import org.jalmelia.io.event.PacketAdapter;
import org.jalmelia.io.event.PacketEvent;
import org.jalmelia.io.socket.SocketConnection;

public class AprsConsole {
	public static final void main(String[] args) throws IOException, InterruptedException, ParseException {
		String s = getArg(args, "s", "", "");
		if ("IS".equalsIgnoreCase(s)) {
			runAprsIs(args);
		} else if ("IN".equalsIgnoreCase(s)) {
			runParser(args);
		} else {
			System.out.println("APRS source is missing. Expected values for -s are: {IS, IN}");
		}
	}

	public static final void runAprsIs(String[] args) throws IOException, InterruptedException {
		String h = getArg(args, "h", "", "");
		// -h takes host or host:port. For "host:14580" the split gives host "host" and port 14580,
		// while a bare host gets port 14590. A non-numeric port makes Integer.valueOf throw
		// NumberFormatException.
		String host = h.contains(":") ? h.split(":")[0] : h;
		int     port = Integer.valueOf(h.contains(":") ? h.split(":")[1] : "14590");
		String  command = getArg(args, "c", "", "");
		// -e is a bare flag: its presence yields "true" through the replace argument of getArg.
		final boolean errors = Boolean.valueOf(getArg(args, "e", "false", "true"));
		final PrintWriter pw = getLogWriter(args);
		final SocketConnection<AprsPacket> cnn = new SocketConnection<AprsPacket>(host);
		AprsIsProtocol protocol = new AprsIsProtocol();
		// Log receive/transmit
		protocol.addListener(new PacketAdapter() {
			@Override
			public void onReceive(PacketEvent e) {
				log(System.out, "RECEIVE", e.getPacket(), errors);
				log(pw, "RECEIVE", e.getPacket(), errors);
			}
			@Override
			public void onTransmit(PacketEvent e) {
				log(System.out, "TRANSMIT", e.getPacket(), errors);
				log(pw, "TRANSMIT", e.getPacket(), errors);
			}
		});
		// Log FSM events
		protocol.addListener(new FsmListener() {
			@Override
			public void onChanged(FsmEvent e) throws FsmException {
				String action = e.getActionLabel();
				// Without an action label, the event is named by its type: ROLLBACK or the generic
				// FSM.
				if (action == null || action.isEmpty()) {
					action = (e.getType() == FsmEvent.ROLLBACK) ? "ROLLBACK" : "FSM";
				}
				action = "action: " + action + " => " + e.getCurrentState().toString();
				log(System.out, "APRS-IS", action);
				log(pw, "APRS-IS", action);
			}
		});
		// Log APRS Stations events (not in errors-only mode)
		if (!errors) {
			protocol.addListener(new AprsCacheListener() {
				@Override
				public void onAprsCacheChange(AprsEvent e) {
					// Event types other than the three below leave the label empty.
					String type = "";
					switch (e.getType()) {
						case AprsEvent.DETECTED:
							type = "DETECTED";
							break;
						case AprsEvent.MODIFIED:
							type = "MODIFIED";
							break;
						case AprsEvent.DISPOSED:
							type = "DISPOSED";
							break;
					}
					log(System.out, "APRS Station " + type, e.getStation().toString());
					log(pw, "APRS Station " + type, e.getStation().toString());
				}
			});
		}
		// Parameters built from -c are set before open, so the protocol holds them when the
		// connection starts.
		protocol.setParams(new AprsIsParams(command));
		cnn.open(protocol, host, port);
		/*
		 * Shutdown
		 */
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				System.out.println();
				System.out.println("Shutdown...");
				try {
					cnn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (pw != null) {
					pw.close();
				}
			}
		});
	}

	public static final void runParser(String[] args) throws IOException, InterruptedException, ParseException {
		// -i switches to a loop that reads one packet per console line. That loop has no exit, so
		// the process ends only by termination or by nextLine throwing at end of input, after
		// which the shutdown hook closes the scanner and the log file.
		boolean isInteractive = Boolean.valueOf(getArg(args, "i", "false", "true"));
		final boolean errors = Boolean.valueOf(getArg(args, "e", "false", "true"));
		final PrintWriter pw = getLogWriter(args);
		final AprsParser parser = new AprsParser();
		/*
		 * Interactive
		 */
		if (isInteractive) {
			final Scanner input = new Scanner(System.in);
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					System.out.println();
					System.out.println("Shutdown...");
					input.close();
					if (pw != null) {
						pw.close();
					}
				}
			});
			String packet;
			List<AprsReport> list;
			while (true) {
				log(System.out, "Enter APRS packet", "> ");
				packet = input.nextLine();
				list = parser.parse(packet);
				log(System.out, "PARSE", list, errors);
				log(pw, "PARSE", list, errors);
			}
		}
		/*
		 * Non-Interactive
		 */
		List<AprsReport> list = parser.parse(args[args.length - 1]);
		// Reached only without -i. The last command-line argument is parsed as the packet, so it
		// must follow every option.
		log(System.out, "PARSE", list, errors);
		log(pw, "PARSE", list, errors);
		System.out.println();
		System.out.println("Shutdown...");
		if (pw != null) {
			pw.close();
		}
	}

	/**
	 * Finds the first argument that starts with '-' and ends with name. A non-empty replace makes
	 * it a bare flag that returns replace. Otherwise the next argument is the value, and a flag in
	 * last place keeps the default use. Example: {"-s","IN"} with name "s" returns "IN"; {"-e"}
	 * with replace "true" returns "true".
	 */
	private static final String getArg(String[] args, String name, String use, String replace) {
		String arg;
		for (int i = 0; i < args.length; i++) {
			arg = args[i];
			if (arg.startsWith("-") && arg.endsWith(name)) {
				if (!replace.isEmpty()) {
					use = replace;
				} else if (i < args.length - 1) {
					use = args[i + 1];
				}
				break;
			}
		}
		return use;
	}

	/**
	 * Returns null when -o is absent, which the log overloads treat as no file. An existing file
	 * is deleted and rewritten by the new FileWriter, so each run starts with an empty log.
	 */
	private static final PrintWriter getLogWriter(String[] args) throws IOException {
		String output = getArg(args, "o", "", "");
		File   file   = !output.isEmpty() ? new File(output) : null;
		if (file != null) {
			if (file.exists()) {
				file.delete();
			} else {
				file.createNewFile();
			}
		}
		return (file != null) ? new PrintWriter(new FileWriter(file)) : null;
	}

	/**
	 * A packet counts as failed when it is unknown, incomplete, or an APRS packet marked invalid;
	 * -e prints only these.
	 */
	private static final boolean isFailure(Packet p) {
		return p.isUnknown() || !p.isComplete() || (p instanceof AprsPacket && !((AprsPacket) p).isValid());
	}

	private static final void log(PrintWriter pw, String title, List<AprsReport> list, boolean errors) {
		for (AprsReport report : list) {
			log(pw, title, report, errors);
		}
	}

	private static final void log(PrintWriter pw, String title, Packet p, boolean errors) {
		if (pw != null && (!errors || isFailure(p))) {
			log(pw, title, p.toString());
		}
	}

	/**
	 * Writes a titled separator, the message and a blank line, then flushes so the file holds each
	 * entry at once. The PrintStream overloads below do the same for the console.
	 */
	private static final void log(PrintWriter pw, String title, String message) {
		if (pw != null) {
			pw.println(title + ": -----------------------------------------------");
			pw.println(message);
			pw.println();
			pw.flush();
		}
	}

	private static final void log(PrintStream ps, String title, List<AprsReport> list, boolean errors) {
		for (AprsReport report : list) {
			log(ps, title, report, errors);
		}
	}

	private static final void log(PrintStream ps, String title, Packet p, boolean errors) {
		if (ps != null && (!errors || isFailure(p))) {
			log(ps, title, p.toString());
		}
	}

	private static final void log(PrintStream ps, String title, String message) {
		if (ps != null) {
			ps.println(title + ": -----------------------------------------------");
			ps.println(message);
			ps.println();
			ps.flush();
		}
	}
}
