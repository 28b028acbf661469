package org.jalmelia.io.event;

import java.io.IOException;
import java.util.EventListener;

/**
 * Provides an interface that can be used to register for callbacks when data is sucessfully received, or transmitted from
 * a protocol.
 *
 */
public interface PacketListener extends EventListener
{
    /**
     * This method is called every time a frame has been received, and converted by the Protocol.
     */
    void onReceive(PacketEvent e) throws IOException;

    /**
     * This method is called every time a frame has been transmitted by the Protocol.
     */
    void onTransmit(PacketEvent e) throws IOException;
}
