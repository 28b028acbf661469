package org.jalmelia.io.event;

import java.io.IOException;

/**
 *
 * The PacketAdapter gives sub classes a default to catch either transmits or receives
 * while ignoring the other
 *
 */
public class PacketAdapter implements PacketListener
{

    /**
     * This method is called every time a data packet has been received by the Protocol.
     *
     * @param e
     */
    @Override
    public void onReceive(PacketEvent e) throws IOException
    {
        // ignore by default - sub-classes may override this if they want
    }

    /**
     * Does nothing, so a listener that only needs receives can override onReceive alone.
     */
    @Override
    public void onTransmit(PacketEvent e) throws IOException
    {
        // ignore by default - sub-classes may override this if they want
    }
}
