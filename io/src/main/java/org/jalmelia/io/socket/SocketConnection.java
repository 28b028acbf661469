/*
 * Carries packets over a TCP socket: the public open overloads pack addresses and ports into an
 * options map with toParams, and internalOpen unpacks it with getOption, falling back to DEFAULT.
 * It picks a Socket constructor by whether the remote address is a String or an InetAddress and
 * whether a local address is given, then stores the socket and starts an Adapter. The Adapter runs
 * on the executor, reading the input stream one byte at a time into receive, while
 * internalTransmit writes to the stored output stream. The socket field serves as the open flag,
 * so internalClose nulls it along with the stream and reader.
 */
package org.jalmelia.io.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.jalmelia.io.AbstractConnection;
import org.jalmelia.io.Packet;
import org.jalmelia.io.Protocol;

public class SocketConnection<T extends Packet>
    extends AbstractConnection<T>
{
    /**
     * Create a TCP/IP connection using the session's default fixed thread pool
     * @param name
     */
    public SocketConnection(final String name)
    {
        // The shared pool is a fixed pool of five threads, and each open connection keeps one of
        // them busy in its Adapter until the stream ends.
        this(name,SocketSession.EXECUTOR);
    }


    /**
     * Create a TCP/IP connection using a supplied thread pool
     * @param name
     * @param executor
     */
    public SocketConnection(final String name, final Executor executor)
    {
        super(name);
        // Every Adapter this connection starts is submitted to this executor, so it has to allow
        // long blocking tasks.
        this.executor = executor;
    }


    @Override
    public boolean isOpen()
    {
        // Only internalOpen sets the socket and internalClose clears it, so a non-null socket
        // marks an open connection.
        return socket != null;
    }


    public boolean open(final Protocol<T> protocol,
                        final String remoteAddr,
                        final int remotePort)
        throws IOException
    {
        // Local address and port are passed as null, so toParams leaves both keys out and
        // internalOpen takes the two-argument path.
        return open(protocol,toParams(remoteAddr,remotePort,null,null));
    }


    public boolean open(final Protocol<T> protocol,
                        final String remoteAddr,
                        final int remotePort,
                        final InetAddress localAddr,
                        final int localPort)
        throws IOException
    {
        // The int local port is boxed here, so its key is always present in the map.
        return open(protocol,toParams(remoteAddr,remotePort,localAddr,localPort));
    }


    public boolean open(final Protocol<T> protocol,
                        final InetAddress remoteAddr,
                        final int remotePort)
        throws IOException
    {
        return open(protocol,toParams(remoteAddr,remotePort,null,null));
    }


    public boolean open(final Protocol<T> protocol,
                        final InetAddress remoteAddr,
                        final int remotePort,
                        final InetAddress localAddr,
                        final int localPort)
        throws IOException
    {
        return open(protocol,toParams(remoteAddr,remotePort,localAddr,localPort));
    }


    /**
     * The default parameters to register
     * @return the parameters supported
     */
    @Override
    protected Map<String, ? extends Object> createParams()
    {
        // Returns the static DEFAULT map, which holds REMOTEADDR "localhost" and REMOTEPORT 80 and
        // no local entries.
        return DEFAULT;
    }


    @Override
    protected boolean internalOpen(final Protocol<T> protocol,
                                   final Map<String, ?> options)
        throws IOException
    {
        // Missing keys fall back to DEFAULT; a present value of the wrong type makes Class.cast
        // throw ClassCastException, while the address keys accept any type at this point.
        final Object raddr = getOption(options,REMOTE_ADDR,DEFAULT.get(REMOTE_ADDR),Object.class);
        final Integer rport = getOption(options,REMOTE_PORT,(Integer) DEFAULT.get(REMOTE_PORT),Integer.class);// hint to compiler
        final Object laddr = getOption(options,LOCAL_ADDR,DEFAULT.get(LOCAL_ADDR),Object.class);
        final Integer lport = getOption(options,LOCAL_PORT,(Integer) DEFAULT.get(LOCAL_PORT),Integer.class);// hint to compiler
        // Example: toParams("host", 23, null, null) gives raddr "host", rport 23 and laddr null,
        // so the String two-argument overload runs; an empty map would connect to localhost port
        // 80.
        if (raddr instanceof String)
        {
            if (laddr == null)
            {
                return internalOpen(protocol,(String) raddr,rport);
            }
            else
            {
                return internalOpen(protocol,(String) raddr,rport,(InetAddress) laddr,lport);
            }
        }
        else
        {
            // Any remote address that is not a String is cast to InetAddress here, so another type
            // makes the cast throw.
            if (laddr == null)
            {
                return internalOpen(protocol,(InetAddress) raddr,rport);
            }
            else
            {
                return internalOpen(protocol,(InetAddress) raddr,rport,(InetAddress) laddr,lport);
            }
        }
    }


    protected final boolean internalOpen(final Protocol<T> protocol,
                                         final String remoteAddr,
                                         final int remotePort)
        throws IOException
    {
        assertOpen(false);
        // An empty host string creates no socket and the method just returns isOpen() without
        // connecting.
        if (!remoteAddr.isEmpty())
        {
            // The Socket constructor resolves the host and connects before returning, throwing
            // IOException on failure, so no field is assigned if the connect fails.
            final Socket socket = new Socket(remoteAddr,remotePort);
            internalOpen(protocol,socket);
        }
        return isOpen();
    }


    protected final boolean internalOpen(final Protocol<T> protocol,
                                         final String remoteAddr,
                                         final int remotePort,
                                         final InetAddress localAddr,
                                         final int localPort)
        throws IOException
    {
        assertOpen(false);
        if (!remoteAddr.isEmpty())
        {
            // This variant also binds the local end to localAddr and localPort before connecting.
            final Socket socket = new Socket(remoteAddr,remotePort,localAddr,localPort);
            internalOpen(protocol,socket);
        }
        return isOpen();
    }


    protected final boolean internalOpen(final Protocol<T> protocol,
                                         final InetAddress remoteAddr,
                                         final int remotePort)
        throws IOException
    {
        assertOpen(false);
        final Socket socket = new Socket(remoteAddr,remotePort);
        internalOpen(protocol,socket);
        return isOpen();
    }


    protected final boolean internalOpen(final Protocol<T> protocol,
                                         final InetAddress remoteAddr,
                                         final int remotePort,
                                         final InetAddress localAddr,
                                         final int localPort)
        throws IOException
    {
        assertOpen(false);
        final Socket socket = new Socket(remoteAddr,remotePort,localAddr,localPort);
        internalOpen(protocol,socket);
        return isOpen();
    }


    private void internalOpen(final Protocol<T> protocol,
                              final Socket socket)
        throws IOException
    {
        // The reader is started only after the socket and protocol fields are assigned, so bytes
        // that arrive at once meet an open connection.
        this.socket = socket;
        this.protocol = protocol;
        this.os = socket.getOutputStream();
        this.reader = new Adapter(socket.getInputStream());
        this.reader.submit();
    }


    @Override
    protected boolean internalTransmit(final byte[] bytes)
        throws IOException
    {
        // Flushing after each write pushes the bytes out at once; the method reports true whenever
        // write and flush do not throw.
        os.write(bytes);
        os.flush();
        return true;
    }


    @Override
    protected boolean internalClose()
        throws IOException
    {
        // Closing the socket also closes its streams, which ends the Adapter's blocking read with
        // an exception or end of stream.
        socket.close();
        // Clearing socket below makes isOpen return false from here on.
        os = null;
        socket = null;
        reader = null;
        return true;
    }


    // ----------------------------------------------------------

    public static final <V> V getOption(final Map<String,?> options, final String key, final V use, final Class<V> type)
    {
        // A key mapped to null counts as missing and yields the fallback.
        final Object v = options.get(key);
        return v == null ? use : type.cast(v);
    }

    public static final Map<String,?> toParams(final Object remoteAddr, final Object remotePort, final Object localAddr, final Object localPort)
    {
        final Map<String,Object> options = new HashMap<String,Object>(6);
        options.put(REMOTE_ADDR,remoteAddr);
        options.put(REMOTE_PORT,remotePort);
        // Null local values are left out of the map, so internalOpen sees laddr as null and
        // connects without binding locally.
        if (localAddr != null)
        {
            options.put(LOCAL_ADDR,localAddr);
        }
        if (localPort != null)
        {
            options.put(LOCAL_PORT,localPort);
        }
        return options;
    }


    public class Adapter
        implements Runnable
    {

        public Adapter(final InputStream is)
        {
            this.is = is;
        }


        public void submit()
            throws IOException
        {
            // The run loop then occupies one executor thread until the stream ends or fails.
            executor.execute(this);
        }


        @Override
        public void run()
        {
            int b = 0;
            try
            {
                // Each byte is read singly and handed to receive; read returns -1 only at end of
                // stream, which ends the loop without setting error.
                while ((b = is.read()) != -1)
                {
                    receive((byte) b);
                }
            }
            catch (IOException e)
            {
                // problem reading socket
                error = e;
            }
        }


        // ----------------------------------------------------------

        private final InputStream is;
    }


    // ----------------------------------------------------------

    public static final String REMOTE_ADDR = "REMOTEADDR";

    public static final String REMOTE_PORT = "REMOTEPORT";

    public static final String LOCAL_ADDR = "LOCALADDR";

    public static final String LOCAL_PORT = "LOCALPORT";

    public static final Map<String,Object> DEFAULT = new HashMap<String,Object>();

    static
    {
        // These two entries are the fallbacks internalOpen uses when an options map lacks the
        // remote keys.
        DEFAULT.put(REMOTE_ADDR,"localhost");
        DEFAULT.put(REMOTE_PORT,80);
    }


    // ----------------------------------------------------------

    private Socket socket;

    private Adapter reader;

    private OutputStream os;

    private final Executor executor;
}
