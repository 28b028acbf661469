/*
 * Opens SocketConnection instances from a remote address and an optional local address: each open
 * overload builds the options map with SocketConnection.toParams and passes it, with a host string
 * and true, to the inherited internalOpen, while create makes a new connection by name. A static
 * fixed pool of NTHREADS threads serves as the default executor, kept in the executor field and
 * exposed by getExecutor.
 */
package org.jalmelia.io.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.jalmelia.io.AbstractSession;
import org.jalmelia.io.Packet;
import org.jalmelia.io.Protocol;

public class SocketSession<T extends Packet>
    extends AbstractSession<T,SocketConnection<T>>
{

    public SocketSession()
    {
        this(EXECUTOR);
    }


    /**
     * @param executor
     */
    public SocketSession(final Executor executor)
    {
        this.executor = executor;
    }


    @Override
    public String getType()
    {
        return TYPE;
    }


    /**
     * @return the executor
     */
    public Executor getExecutor()
    {
        return executor;
    }


    public SocketConnection<T> open(final Protocol<T> protocol,
                                    final String remoteAddr,
                                    final int remotePort)
        throws IOException
    {
        final Map<String,?> options = SocketConnection.toParams(remoteAddr,remotePort,null,null);
        // The remote address string goes in alongside the options, which also hold it under
        // REMOTEADDR.
        return internalOpen(protocol,remoteAddr,true,options);
    }


    public SocketConnection<T> open(final Protocol<T> protocol,
                                    final String remoteAddr,
                                    final int remotePort,
                                    final InetAddress localAddr,
                                    final int localPort)
        throws IOException
    {
        final Map<String,?> options = SocketConnection.toParams(remoteAddr,remotePort,localAddr,localPort);
        return internalOpen(protocol,remoteAddr,true,options);
    }


    public SocketConnection<T> open(final Protocol<T> protocol,
                                    final InetAddress remoteAddr,
                                    final int remotePort)
        throws IOException
    {
        final Map<String,?> options = SocketConnection.toParams(remoteAddr,remotePort,null,null);
        // getHostName may perform a reverse lookup to turn the address into the host string passed
        // on.
        return internalOpen(protocol,remoteAddr.getHostName(),true,options);
    }


    public SocketConnection<T> open(final Protocol<T> protocol,
                                    final InetAddress remoteAddr,
                                    final int remotePort,
                                    final InetAddress localAddr,
                                    final int localPort)
        throws IOException
    {
        final Map<String,?> options = SocketConnection.toParams(remoteAddr,remotePort,localAddr,localPort);
        return internalOpen(protocol,remoteAddr.getHostName(),true,options);
    }


    @Override
    protected SocketConnection<T> create(final String name)
    {
        // The one-argument constructor gives the connection the static EXECUTOR pool rather than
        // this session's executor field.
        return new SocketConnection<T>(name);
    }


    // ----------------------------------------------------------

    public static final int NTHREADS = 5;

    public static final String TYPE = "SOCKET";

    /**
     * The pool is built once when the class loads and is shared by every session and connection
     * that takes the default; with five threads, at most five connections using it can read at the
     * same time.
     */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(NTHREADS);


    // ----------------------------------------------------------

    private final Executor executor;
}
