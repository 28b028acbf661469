/*
 * Library example: a TncProtocol over a SocketConnection to a TNC at HOST:PORT. It prints each
 * packet received and each FSM change, executes the command or batch sentence given on its
 * command line (a key of examples/tnc.properties, with its arguments), and closes on Ctrl-C.
 *
 * Run from the repository root, after building the jar:
 *   java -cp io/target/io-0.1-SNAPSHOT-jar-with-dependencies.jar examples/TncExample.java HOST PORT SENTENCE [ARG...]
 */

import java.util.Arrays;

import org.jalmelia.fsm.event.FsmEvent;
import org.jalmelia.fsm.event.FsmListener;
import org.jalmelia.io.aprs.AprsPacket;
import org.jalmelia.io.aprs.tnc.TncDialect;
import org.jalmelia.io.aprs.tnc.TncProtocol;
import org.jalmelia.io.event.PacketAdapter;
import org.jalmelia.io.event.PacketEvent;
import org.jalmelia.io.socket.SocketConnection;

public class TncExample {
	public static void main(String[] args) throws Exception {
		TncProtocol protocol = new TncProtocol(new TncDialect("examples/tnc.properties"));
		protocol.addListener(new PacketAdapter() {
			@Override
			public void onReceive(PacketEvent e) {
				System.out.println("RECEIVE: " + e.getPacket() + "\n");
			}
		});
		protocol.addListener(new FsmListener() {
			@Override
			public void onChanged(FsmEvent e) {
				System.out.println("TNC: " + e.getPreviousStateName() + " => " + e.getCurrentStateName());
			}
		});
		final SocketConnection<AprsPacket> cnn = new SocketConnection<AprsPacket>(args[0]);
		cnn.open(protocol, args[0], Integer.parseInt(args[1]));
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					cnn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (!protocol.execute(cnn, args[2], (Object[]) Arrays.copyOfRange(args, 3, args.length))) {
			System.out.println("Not a command or batch of the dialect: " + args[2]);
		}
	}
}
