/*
 * Runs a session-typed server on a background thread that, for each accepted session, repeatedly
 * receives a NoAliasBinaryTree, calls inc on it and passes it back while the peer keeps the
 * session loop going. Each pass of the outer loop serves two sessions in turn, accepting the
 * second while the first socket is still open. A KillThread on a shifted port is handed the server
 * socket's closer, and any failure ends serving.
 */
package benchmarks.benchmark2.c;

import benchmarks.KillThread;
import benchmarks.NoAliasBinaryTree;
import benchmarks.benchmark1.d.Kill;

import sessionj.runtime.SJProtocol;
import sessionj.runtime.net.SJAbstractSocket;
import sessionj.runtime.net.SJRuntime;
import sessionj.runtime.net.SJServerSocket;
import sessionj.runtime.net.SJServerSocketImpl;

public class Server
{
  private final SJProtocol p = new SJProtocol("H4sIAAAAAAAAAFvzloG1uIhBvTi1uDgzPy9Lr6SyILVYD8SFsIK9gp1S0zPzQoC8+GQGCGBkYmCo\nKGJQw6MLSZOqQPIqHY01VRBNGvisgkih28Xow8CanJGZk1LCoOED064P1qQP166Pot0aaJMymk0g\nMj8pKzW5BGQXxJKL6+flc6r+3gpxm2hBfk5lek5+CVQHRI2j6vZQnxf75SFqpLGo8QebGp/8x0xG\n9pLjE05mkJM5CvKLM0uA9pcwSPjANOmXlmTm6AdAZawrCgoqivGHiWdeOdDrqdjCXxWPNp/8/AKI\nHmaXk4tmaN7aBg5HlqT8lMpChjoG5goQyVRQUUDA/qDU5NTMMqz2m+LR5gtkJ6anOufn5pbmZSYn\nlsDjdaXTYUYf7n33we7hzoWoA0mVMIgiwgkSp5CohLq0GL+Pg1PzUjBdCdLLC/GlDFrMBeQkJqd6\n5OekpBbFJy9/fKrG1buzAxJKeYm5QOcI+WQlliXq5yTmpesHlxRl5qUDI6yEQSYpNS85IzexKLtY\nzy/fMSczsdgpMy+xqDKkKDUVZJ8IAIXbCABWAwAA")
      ;
  
  public Server(int port) throws Exception
  {
    // The constructor returns at once; all accepting and serving happens on the new thread.
    new ServerThread(port).start();
  }
  
  private class ServerThread extends Thread
  {
    private int port;
    
    public ServerThread(int port)
    {
      this.port = port;
    }
    
    public void run()
    {
      SJServerSocket ss = null;
      try
      {
        boolean serve = true;
        ss = SJServerSocketImpl.create(p, port);
        // The kill listener uses port plus Kill.KILL_PORT_ADJUST, so with port 8000 it sits on
        // 8000 plus that offset.
        new KillThread(port + Kill.KILL_PORT_ADJUST, ss.getCloser()).start();
        for (int i = 0; serve; i++)
        {
          SJAbstractSocket s = null;
          try
          {
            s = ss.accept();
            // Loops for as long as SJRuntime.insync reports another iteration on this session.
            while (SJRuntime.insync(s))
            {
              NoAliasBinaryTree treeToModify = (NoAliasBinaryTree)SJRuntime.receive(s);
              treeToModify.inc();
              SJRuntime.pass(s, treeToModify);
            }
            // Serve a second session before the first socket is closed
            SJAbstractSocket s2 = null;
            try
            {
              s2 = ss.accept();
              while (SJRuntime.insync(s2))
              {
                NoAliasBinaryTree treeToModify = (NoAliasBinaryTree)SJRuntime.receive(s2);
                treeToModify.inc();
                SJRuntime.pass(s2, treeToModify);
              }
            }
            finally
            {
              // This finally runs before the outer one, so s2 is closed before s.
              SJRuntime.close(s2);
            }
          }
          catch (Exception e)
          {
            // Any failure in either session, or in accepting, stops the loop once s has been
            // closed.
            serve = false;
          }
          finally
          {
            SJRuntime.close(s);
          }
        }
      }
      catch (Exception e2)
      {
        // Failures creating the server socket surface as an unchecked exception on the server
        // thread.
        throw new RuntimeException(e2);
      }
      finally
      {
        // ss stays null when create throws, so there is nothing to close.
        if (ss != null) { ss.close(); }
      }
    }
  }
  
  public static void main(String[] args) throws Exception
  {
    // The port must be given as the first argument.
    int port = Integer.parseInt(args[0]);
    new Server(port);
  }
}
