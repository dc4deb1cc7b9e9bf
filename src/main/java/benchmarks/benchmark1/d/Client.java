/*
 * Measures round-trip time for sending a binary tree of a given depth over plain object-stream
 * sockets. Each run builds a fresh tree and does one untimed exchange on a first connection. It
 * then times maxSend exchanges on a second connection and adds the elapsed microseconds to a total
 * printed at the end. Every exchange is a true flag, then the tree, then reading back the returned
 * tree, and a false flag ends a connection's session.
 */
package benchmarks.benchmark1.d;

import benchmarks.BinaryTree;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class Client
{
    public void run(boolean printTree, String addr, int port, int treeDepth, int maxSend, int numRuns)
     throws Exception
    {          
        long totalTime = 0;
        for (int i = 0; i < numRuns; i++)
        {     
            BinaryTree bt = BinaryTree.createDepth(treeDepth);
            Socket socket = null;  
            ObjectOutputStream out = null;
            ObjectInputStream in = null;  
         
            try
            {
                socket = new Socket(addr, port);
                socket.setTcpNoDelay(true);
                // The output stream is made first so its header goes out, since the peer's input
                // stream constructor blocks until it reads that header.
                out = new ObjectOutputStream(socket.getOutputStream());
                in = new ObjectInputStream(socket.getInputStream());
                
                //send the tree once before the timed run
                for (int j = 0; j < 1; j++)
                {
                    // The true flag is flushed ahead of the tree, telling the peer that another
                    // tree follows.
                    out.writeBoolean(true);
                    out.flush();
                    out.writeObject(bt);
                    bt = (BinaryTree) in.readObject();
                }
                out.writeBoolean(false);
                out.flush();                

                //timed run on a second connection
                bt = BinaryTree.createDepth(treeDepth);
                long startTime = 0, endTime = 0;
                try
                {           
                    ObjectOutputStream objOut = null;
                    ObjectInputStream objIn = null;
                    Socket socket1 = null;
                    try
                    {                
                        socket1 = new Socket(addr, port);
                        socket1.setTcpNoDelay(true);
                        
                        objOut = new ObjectOutputStream(socket1.getOutputStream());
                        objIn = new ObjectInputStream(socket1.getInputStream());

                        // Timing starts only after the connection and both stream headers are set
                        // up, so just the exchanges and the closing flag are measured.
                        startTime = System.nanoTime();
                        
                        for (int j = 0; j < maxSend; j++)
                        {
                            objOut.writeBoolean(true);
                            objOut.flush();
                            objOut.writeObject(bt);
                            
                            // Each reply replaces bt, so the next send carries the tree as the
                            // peer returned it.
                            bt = (BinaryTree) objIn.readObject();
                            if (printTree) bt.println();
                        }

                        objOut.writeBoolean(false);
                        objOut.flush();
                        
                        endTime = System.nanoTime();
                    } finally {closeUp(socket1, objIn, objOut);}            
                } finally {totalTime += (endTime - startTime)/1000;}               
            } finally {closeUp(socket, in, out);}          
        }
        // The total is in microseconds: each run's nanosecond span is divided by 1000 and
        // truncated, so 2,500,700 ns adds 2500.
        System.out.println(totalTime);
    }
    
    /**
     * Closes input, then flushes and closes output, then the socket, skipping null arguments left
     * when setup failed partway.
     */
    private void closeUp(Socket s, ObjectInputStream i, ObjectOutputStream o) throws IOException
    {
        if (i != null)
            i.close();
        
        if (o != null)
        {
            o.flush();
            o.close();
        }
        
        if (s != null)
            s.close();
    }

    public static void main(String[] args) throws Exception
    {
        boolean printTree = Boolean.parseBoolean(args[0]);
        String addr = args[1];
        int port = Integer.parseInt(args[2]);
        int treeDepth = Integer.parseInt(args[3]);
        int maxSend = Integer.parseInt(args[4]);
        int numRuns = Integer.parseInt(args[5]);

        Client client = new Client();
        client.run(printTree, addr, port, treeDepth, maxSend, numRuns);
    }
}
