package benchmarks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;

import benchmarks.benchmark1.d.Kill;

/** Helpers for the benchmark server tests, which run the servers on free local ports. */
public class Net
{
    /** A free port whose kill port, two above it, is free too. */
    public static int freePortPair() throws IOException
    {
        while (true) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
            try (ServerSocket k = new ServerSocket(port + Kill.KILL_PORT_ADJUST)) { return port; } catch (IOException e) {}
        }
    }

    /**
     * True once a server holds the port, or has let go of it, as asked, within five seconds. It
     * tries to bind the port, so it connects to nothing.
     */
    public static boolean heldSoon(int port, boolean held) throws InterruptedException
    {
        for (int i = 0; i < 100; i++) {
            try (ServerSocket s = new ServerSocket(port)) { if (!held) return true; }
            catch (IOException e) { if (held) return true; }
            Thread.sleep(50);
        }
        return false;
    }

    public static byte[] bytes(Object o) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(b)) { out.writeObject(o); }
        return b.toByteArray();
    }

    /** A NoAliasBinaryTree of the shape and values that BinaryTree.createDepth gives. */
    public static NoAliasBinaryTree noAliasTree(int depth)
    {
        if (depth < 0)
            return null;
        return new NoAliasBinaryTree(depth, noAliasTree(depth - 1), noAliasTree(depth - 1));
    }

    public static BinaryTree incremented(BinaryTree t)
    {
        t.inc();
        return t;
    }
}
