package org.jalmelia.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * LinkedParser
 */
public class LinkedParser<T extends Packet> extends AbstractParser<T> {
	protected final Parser<? extends T> delegate;

	/**
	 * Initialize a {@link LinkedParser} instance.
	 */
	public LinkedParser(Parser<? extends T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public List<T> parse(String payload) throws ParseException {
		// Attempt to parse using self and return result if not empty
		List<T> list = this.internalParse(payload);
		// The delegate is consulted only when this parser yields nothing.
		if (list.isEmpty()) {
			// Copied into a new list because the delegate returns elements of a subtype of T.
			list = new ArrayList<>();
			// Collect packets parsed by the delegate
			for (T it : delegate.parse(payload)) {
				list.add(it);
			}
			if (list.isEmpty()) {
				// No result from either parser is returned as the shared immutable empty list.
				list = Collections.emptyList();
			}
		}

		return list;
	}

	/**
	 * Yields nothing by default, so an unextended LinkedParser simply forwards to its delegate.
	 */
	protected List<T> internalParse(String payload) throws ParseException {
		return Collections.emptyList();
	}
}
