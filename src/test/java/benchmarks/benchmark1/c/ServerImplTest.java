/*
 * Starts the RMI server as a child Java process under a security policy and finds it through a
 * registry this JVM creates on port 1099. The test checks inc, dummy and the runs that end and
 * reset print, and that shutdown ends the process with exit code 0.
 */
package benchmarks.benchmark1.c;

import static benchmarks.Net.*;
import static org.junit.Assert.*;

import benchmarks.BinaryTree;

import java.io.File;
import java.io.InputStream;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Runs ServerImpl in its own process, as the README starts it, against a registry on 1099. */
public class ServerImplTest
{
    @Test
    public void remoteServerIncrementsCountsAndShutsDown() throws Exception
    {
        Registry registry = LocateRegistry.createRegistry(1099);
        Process server = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Djava.security.policy=src/main/resources/server.policy",
            "benchmarks.benchmark1.c.ServerImpl", "true", "bench").redirectErrorStream(true).start();
        try {
            Server remote = null;
            // The child needs time to start and bind its name, so the lookup is retried every 50
            // ms, failing after 200 misses, about ten seconds.
            for (int i = 0; remote == null; i++) {
                try { remote = (Server) registry.lookup("bench"); }
                catch (NotBoundException e) { assertTrue("not bound", i < 200); Thread.sleep(50); }
            }
            assertArrayEquals(bytes(incremented(BinaryTree.createDepth(1))),
                bytes(remote.inc(BinaryTree.createDepth(1))));
            assertArrayEquals(bytes(BinaryTree.createDepth(2)), bytes(remote.dummy(BinaryTree.createDepth(2))));
            remote.end();
            remote.end();
            remote.reset();
            remote.end();
            try { remote.shutdown(); } catch (RemoteException e) { /* it exits before it answers */ }
            assertTrue(server.waitFor(10, TimeUnit.SECONDS));
            assertEquals(0, server.exitValue());
            String printed = new String(server.getInputStream().readAllBytes()).replace("\r", "");
            // 2 1 1 is the depth-1 tree after one increment, in pre-order. Then each end prints a
            // Finished run line, counting 0 and 1, and reset starts the count again at 0.
            assertTrue(printed, printed.contains(
                "2 1 1\nFinished run: 0\n\nFinished run: 1\n\nFinished run: 0\n\n"));
        } finally {
            server.destroyForcibly();
        }
    }
}
