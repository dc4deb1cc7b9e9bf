/*
 * Remote object served through RMI that increments a binary tree sent by a client, returns it, and
 * counts finished runs. main reads a debug flag and a binding name, creates the exported object,
 * installs a security manager and rebinds the object in the default local registry.
 */
package benchmarks.benchmark1.c;

import benchmarks.BinaryTree;

import java.io.IOException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

public class ServerImpl extends UnicastRemoteObject implements Server
{
    private static Server remObj; //static so remObj wont be garbage collected
    private boolean debug; 

    private int counter = 0;

    public ServerImpl(boolean debug) throws RemoteException
     {this.debug = debug;}
    
    /**
     * The tree arrives as a serialized copy, so the increment reaches the caller only through the
     * returned value.
     */
    public BinaryTree inc(BinaryTree t) 
    {
        t.inc();
        if (debug) t.println(); 
        return t;
    }

    public BinaryTree dummy(BinaryTree t) throws RemoteException 
    {return t;}
    
    public void end() throws RemoteException 
    {
        // Post-increment prints the count before raising it, so the first finished run is reported
        // as 0 until reset sets it back.
        System.out.println("Finished run: " + counter++);
        if (debug)
         System.out.println();
    }
    
    public void reset() throws RemoteException
    {counter = 0;}
    
    public void shutdown() throws RemoteException
    {
        UnicastRemoteObject.unexportObject(remObj, true);
        System.exit(0);
    }
    
    public static void main(String[] args) throws IOException
    {
        boolean debug = Boolean.parseBoolean(args[0]); 
        String remoteObjectBind = args[1];
    
        remObj = new ServerImpl(debug);
        System.setSecurityManager(new RMISecurityManager());
        //bind the remote object
        LocateRegistry.getRegistry().rebind(remoteObjectBind, remObj);
    }
}
