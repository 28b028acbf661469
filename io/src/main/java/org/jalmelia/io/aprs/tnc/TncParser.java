/*
 * Recognises TNC-side text lines and turns them into typed TncPacket subclasses, with an
 * AprsParser on the given cache serving as the linked delegate. internalParse only claims lines
 * that start with '#' or match AprsIsProtocol.P_IDENTIFY. It tries the identify, unverified and
 * verified patterns in that order and falls back to an event whose comment is the rest of the
 * line.
 */
package org.jalmelia.io.aprs.tnc;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.jalmelia.io.LinkedParser;
import org.jalmelia.io.ParseException;
import org.jalmelia.io.aprs.AprsCache;
import org.jalmelia.io.aprs.AprsPacket;
import org.jalmelia.io.aprs.AprsParser;
import org.jalmelia.io.aprs.event.AprsCacheListener;
import org.jalmelia.io.aprs.is.AprsIsProtocol;

public final class TncParser extends LinkedParser<AprsPacket> {

    public TncParser() {
        this(null);
    }

    public TncParser(final AprsCache cache) {
        super(new AprsParser(cache));
    }

    /**
     * The cast relies on the delegate being the AprsParser created in the constructor.
     */
    public AprsCache getCache() {
        return ((AprsParser)this.delegate).getCache();
    }

    public void addListener(final AprsCacheListener listener) {
        this.getCache().addListener(listener);
    }

    public void removeListener(final AprsCacheListener listener) {
        this.getCache().removeListener(listener);
    }

    @Override
    protected List<AprsPacket> internalParse(String payload) throws ParseException {
        Matcher m = AprsIsProtocol.P_IDENTIFY.matcher(payload);
        // isEmpty is tested first, so charAt(0) never runs on an empty line; an empty line, like
        // any other unclaimed one, yields an empty list.
        if (!payload.isEmpty()
             && ((payload.charAt(0) == '#') || m.lookingAt())) {
            TncPacket packet = new TncPacket(payload);
            try {
                if (m.lookingAt()) {
                    packet = TncParser.createRequest(packet, m.group(1), m.group(2), m.group(3));
                } else {
                    m = AprsIsProtocol.P_UNVERIFIED.matcher(payload);
                    if (m.lookingAt()) {
                        packet = TncParser.createResponse(packet, m.group(1), false, m.group(2));
                    } else {
                        m = AprsIsProtocol.P_VERIFIED.matcher(payload);
                        if (m.lookingAt()) {
                            packet = TncParser.createResponse(packet, m.group(1), true, m.group(2));
                        } else {
                            // This branch is reached only by '#' lines; substring(1) drops the
                            // '#', so "# hello " becomes the comment "hello".
                            packet = TncParser.createEvent(packet, payload.substring(1).trim());
                        }
                    }
                }
                return Collections.singletonList(packet);
            } catch (Throwable e) {
                packet.setValid(false, e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Each factory copies the base packet into the subtype, then fills the fields taken from the
     * matched groups.
     */
    public static TncEvent createEvent(final TncPacket packet, final String comment) {
        TncEvent event = new TncEvent(packet);
        event.setComment(comment);
        return event;
    }

    public static TncRequest createRequest(final TncPacket packet, final String user, final String passcode, final String filter) {
        TncRequest request = new TncRequest(packet);
        request.setUser(user);
        request.setPasscode(passcode);
        request.setFilter(filter);
        return request;
    }

    public static TncResponse createResponse(final TncPacket packet, final String user, final boolean isVerified, final String comment) {
        TncResponse response = new TncResponse(packet);
        response.setUser(user);
        response.setVerified(isVerified);
        response.setComment(comment);
        return response;
    }

}
