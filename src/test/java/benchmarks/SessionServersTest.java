/*
 * Tests two session-typed servers over raw sockets. serve plays the client side of one session and
 * checks each reply against a locally incremented tree, and kill stops a server through its kill
 * port, then waits for the port to be freed. Each test starts a server on a freePortPair port,
 * waits for the bind, runs several sessions and kills it.
 */
package benchmarks;

import static benchmarks.Net.*;
import static org.junit.Assert.*;

import benchmarks.benchmark1.d.Kill;
import benchmarks.benchmark3.a.Carol;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Plays the clients of the session-typed servers over plain sockets with object streams. */
public class SessionServersTest
{
    /** Sends each tree over the connection, checking that it comes back incremented, then ends. */
    private static void serve(Socket s, int... depths) throws Exception
    {
        try (s) {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            // The header is flushed before the input stream is built; otherwise both ends could
            // block in their ObjectInputStream constructors, each waiting for the other's header.
            out.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            for (int depth : depths) {
                // Each true asks the server's loop for one more round, matching the readBoolean in
                // SJRuntime.insync, and the false written after the loop ends the session.
                out.writeBoolean(true);
                out.writeObject(noAliasTree(depth));
                out.flush();
                Object back = in.readObject();
                assertTrue(back instanceof NoAliasBinaryTree);
                // Comparing serialized bytes checks values, shape and node class together, since
                // BinaryTree has no equals.
                assertArrayEquals(bytes(incremented(noAliasTree(depth))), bytes(back));
            }
            out.writeBoolean(false);
            out.flush();
        }
    }

    private static void kill(int port) throws Exception
    {
        Kill.main(new String[] {"localhost", "" + port});
        assertTrue(heldSoon(port, false));
    }

    @Test
    public void serverIncrementsTreesInTwoSessionsPerRunUntilKilled() throws Exception
    {
        int port = freePortPair();
        new benchmarks.benchmark2.c.Server(port);
        assertTrue(heldSoon(port, true));
        serve(new Socket("localhost", port), 2, 1);
        serve(new Socket("localhost", port));
        serve(new Socket("localhost", port), 3);
        serve(new Socket("localhost", port), 0, 0);
        kill(port);
    }

    /** Bob hands Carol the session with Alice; Alice's trees come back incremented. */
    private static void bobAndAlice(int carolPort, int... depths) throws Exception
    {
        try (ServerSocket alice = new ServerSocket(0); Socket bob = new Socket("localhost", carolPort)) {
            ObjectOutputStream out = new ObjectOutputStream(bob.getOutputStream());
            // Bob sends the host, then the port, in the order SJRuntime.receive(s, type) reads
            // them before it connects to Alice.
            out.writeObject("localhost");
            out.writeObject(alice.getLocalPort());
            out.flush();
            serve(alice.accept(), depths);
        }
    }

    @Test
    public void carolServesAliceOnTheSessionBobDelegates() throws Exception
    {
        int port = freePortPair();
        new Carol(port);
        assertTrue(heldSoon(port, true));
        bobAndAlice(port, 2, 1);
        bobAndAlice(port);
        bobAndAlice(port, 3);
        kill(port);
    }
}
