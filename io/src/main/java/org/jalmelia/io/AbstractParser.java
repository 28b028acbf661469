package org.jalmelia.io;

/**
 * AbstractParser
 */
public abstract class AbstractParser<T extends Packet> implements Parser<T> {
}
