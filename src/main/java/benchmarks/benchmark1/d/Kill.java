/*
 * Signals a server to stop by opening a bare TCP connection to the given port plus two, sending no
 * data.
 */
package benchmarks.benchmark1.d;

import java.net.Socket;

public class Kill
{    
    public final static int KILL_PORT_ADJUST = 2;
    
    public static void main(String[] args) throws Exception
    {
        String addr = args[0];
        int port = Integer.parseInt(args[1]);
        
        try
        {
            new Socket(addr, port + KILL_PORT_ADJUST);
        } catch (Exception e) {e.printStackTrace();}
    }
}
