/*
 * Passes head and tail markers and a buffer size to the base class, and turns token strings into
 * packets by handing them to one parser.
 */
package org.jalmelia.io;

import java.util.List;

/**
 * DefaultProtocol
 */
public class DefaultProtocol<T extends Packet, P extends Parser<T>> extends AbstractProtocol<T> {
	protected final P parser;

	/**
	 * When size is omitted, Buffer.DEFAULT_SIZE (1024) is used, and a single marker is wrapped in
	 * a one-element array, so each byte or char form ends at its array constructor.
	 */
	public DefaultProtocol(byte head, byte tail, P parser) {
		this(head, tail, Buffer.DEFAULT_SIZE, parser);
	}

	public DefaultProtocol(byte head, byte tail, int size, P parser) {
		this(new byte[] { head }, new byte[] { tail }, size, parser);
	}

	public DefaultProtocol(byte[] head, byte[] tail, P parser) {
		this(head, tail, Buffer.DEFAULT_SIZE, parser);
	}

	public DefaultProtocol(byte[] head, byte[] tail, int size, P parser) {
		super(head, tail, size);

		this.parser = parser;
	}

	public DefaultProtocol(char head, char tail, P parser) {
		this(head, tail, Buffer.DEFAULT_SIZE, parser);
	}

	public DefaultProtocol(char head, char tail, int size, P parser) {
		this(new char[] { head }, new char[] { tail }, size, parser);
	}

	public DefaultProtocol(char[] head, char[] tail, P parser) {
		this(head, tail, Buffer.DEFAULT_SIZE, parser);
	}

	public DefaultProtocol(char[] head, char[] tail, int size, P parser) {
		super(head, tail, size);

		this.parser = parser;
	}

	public P getParser() {
		return parser;
	}

	@Override
	protected List<T> internalParse(Connection<T> connection, String tokens, boolean inbound) throws ParseException {
		// The connection and direction are ignored, so inbound and outbound tokens parse alike.
		return parser.parse(tokens);
	}
}
