package org.jalmelia.io;

import java.io.IOException;

/**
 * Buffer
 */
public class Buffer {
	public static final int DEFAULT_SIZE = 1024;

	/** Buffered data container */
	private byte[] buffer;

	/**
	 * Count of bytes written and index of the next write.
	 */
	private int tail = 0;

	/**
	 * Initialize a {@link Buffer} instance.
	 * 
	 * @param size Size of buffer
	 */
	public Buffer(int size) {
		// Capacity is fixed; the storage never grows.
		this.buffer = new byte[size];
	}

	/**
	 * Length of buffer tail
	 * 
	 * @return Length of buffer tail
	 */
	public int length() {
		return tail;
	}

	/**
	 * Size of buffer storage
	 * 
	 * @return Size of buffer storage
	 */
	public int size() {
		return buffer.length;
	}

	public byte[] head(int size, byte... replace) {
		if (size == 0) {
			return new byte[0];
		} else if (replace.length >= size) {
			// When replace holds at least size bytes, the array itself is returned, not a copy.
			return replace;
		} else if (size == 1) {
			return new byte[] { replace.length > 0 ? replace[0] : buffer[0] };
		}

		byte[] copy = new byte[size];

		if (replace.length >= size) {
			System.arraycopy(replace, 0, copy, 0, size);
		} else {
			System.arraycopy(buffer, 0, copy, 0, size - replace.length);
			for (int i = 1; i <= replace.length; i++) {
				copy[size - i] = replace[replace.length - i];
			}
		}

		return copy;
	}

	public byte[] tail(int size, byte... replace) {
		if (size == 0) {
			return new byte[0];
		} else if (size == 1) {
			// With no replace bytes, tail must be above zero or the index is negative.
			return new byte[] { replace.length > 0 ? replace[0] : buffer[tail - 1] };
		}

		byte[] copy = new byte[size];

		if (replace.length >= size) {
			System.arraycopy(replace, 0, copy, 0, size);
		} else {
			// Takes the last size minus replace.length buffered bytes, then the loop overwrites
			// the end with replace. For example, tail 10, size 4 and one replace byte gives
			// buffer[7], buffer[8], buffer[9], then the replace byte.
			System.arraycopy(buffer, Math.max(0, tail - size + replace.length), copy, Math.max(0, replace.length - size), size - replace.length);
			for (int i = 1; i <= replace.length; i++) {
				copy[size - i] = replace[replace.length - i];
			}
		}

		return copy;
	}

	/**
	 * Append a byte to the internal buffer
	 * 
	 * @param b Data
	 * @return New buffer length
	 */
	public int put(byte b) {
		// The caller must keep length() below size(); writing at capacity throws
		// ArrayIndexOutOfBoundsException.
		buffer[tail] = b;
		tail++;

		return tail;
	}

	/**
	 * Retrieve buffer data with trailing bytes trimmed.
	 * 
	 * @param trim Size to trim
	 * @return Trimmed buffer data
	 */
	public byte[] get(int trim) {
		// A trim larger than the length yields an empty array. For example, tail 5 and trim 2
		// copies the first 3 bytes.
		int size = Math.max(0, tail - trim);
		byte[] bytes = new byte[size];

		System.arraycopy(buffer, 0, bytes, 0, size);

		return bytes;
	}

	/**
	 * Retrieve buffer data with trailing bytes trimmed and reset buffer tail.
	 * 
	 * @param trim Size to trim
	 * @return Trimmed buffer data
	 */
	public byte[] purge(int trim) {
		try {
			return this.get(trim);
		} finally {
			// Only the length is reset; old bytes stay in storage until overwritten.
			tail = 0;
		}
	}

	/**
	 * Retrieve buffer data and reset buffer.
	 * 
	 * @param protocol Protocol used to convert the data
	 * @return Buffer data
	 */
	public String purge(Protocol<?> protocol) throws IOException {
		return this.purge(protocol, 0, true);
	}

	/**
	 * Retrieve buffer data and reset buffer.
	 * 
	 * @param protocol Protocol used to convert the data
	 * @param trim Size to trim
	 * @param isTerm TRUE if terminated
	 * @return Trimmed buffer data
	 */
	public String purge(Protocol<?> protocol, int trim, boolean isTerm) throws IOException {
		try {
			// The whole backing array is passed, so the length argument, not the array length,
			// bounds the data. The finally clause discards buffered data even when conversion
			// throws.
			return protocol.toString(buffer, 0, Math.max(0, tail - trim), isTerm);
		} finally {
			tail = 0;
		}
	}

	/**
	 * Clear buffer.
	 * 
	 * @return Previous buffer length
	 */
	public int clear() {
		// Returns the number of bytes dropped.
		int old = tail;

		tail = 0;

		return old;
	}
}
