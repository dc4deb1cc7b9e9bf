/*
 * Remote interface for RMI clients: trees go out and come back through inc and dummy, while end,
 * reset and shutdown steer the server's runs.
 */
package benchmarks.benchmark1.c;

import benchmarks.BinaryTree;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Server extends Remote
{
    public BinaryTree inc(BinaryTree t) throws RemoteException;

    public BinaryTree dummy(BinaryTree t) throws RemoteException;

    public void end() throws RemoteException;

    public void reset() throws RemoteException;

    public void shutdown() throws RemoteException;
}
