/*
 * Tests the socket benchmark server and client in this JVM. Before each test, System.out is
 * captured into a buffer, and a Server is started on a free port pair and awaited until it binds.
 * After the test, the server is killed through the kill port unless the test did that itself.
 * session plays one client connection, and the printed run lines show that the server finishes a
 * run after every two connections.
 */
package benchmarks.benchmark1.d;

import static benchmarks.Net.*;
import static org.junit.Assert.*;

import benchmarks.BinaryTree;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerTest
{
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private int port;
    private boolean killed;

    @Before
    public void startServer() throws Exception
    {
        System.setOut(new PrintStream(printed, true));
        port = freePortPair();
        new Server(false, port);
        assertTrue(heldSoon(port, true));
    }

    @After
    public void killServer() throws Exception
    {
        if (!killed)
            Kill.main(new String[] {"localhost", "" + port});
        heldSoon(port, false);
        System.setOut(stdout);
    }

    private String output()
    {
        // PrintStream's print methods lock the stream itself, so holding that lock keeps a read
        // from catching a line half-written by a server thread.
        synchronized (System.out) { return printed.toString(); }
    }

    /** Plays one connection: sends each tree, checking that it comes back incremented. */
    private void session(int... depths) throws Exception
    {
        try (Socket s = new Socket("localhost", port)) {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            for (int depth : depths) {
                out.writeBoolean(true);
                out.flush();
                out.writeObject(BinaryTree.createDepth(depth));
                BinaryTree back = (BinaryTree) in.readObject();
                assertArrayEquals(bytes(incremented(BinaryTree.createDepth(depth))), bytes(back));
            }
            out.writeBoolean(false);
            out.flush();
        }
    }

    @Test
    public void serverIncrementsTreesOnTwoConnectionsPerRun() throws Exception
    {
        session(2, 3);
        session(1);
        // a first connection that sends no tree still goes on to the second one
        session();
        session(2);
        // The server may print after the client side has returned, so this polls up to five
        // seconds, 100 tries 50 ms apart, for the second run line.
        for (int i = 0; i < 100 && !output().contains("Finished run: 1"); i++)
            Thread.sleep(50);
        // Four connections make two runs of two, so runs 0 and 1 appear in that order.
        assertTrue(output(), output().contains("Finished run: 0\nFinished run: 1\n"));
    }

    @Test
    public void clientPrintsEachReturnedTreeAndTheTime() throws Exception
    {
        new Client().run(true, "localhost", port, 1, 2, 1);
        // The depth-1 tree comes back as 2 1 1 and then as 3 2 2, one increment more. A number
        // follows, the time, and the server's run line may fall just before it.
        assertTrue(output(), output().matches("(?s)2 1 1\n3 2 2\n(Finished run: 0\n)?\\d+\n.*"));
    }

    @Test
    public void killStopsTheServer() throws Exception
    {
        session(1);
        session(1);
        killed = true;
        Kill.main(new String[] {"localhost", "" + port});
        assertTrue(heldSoon(port, false));
    }
}
