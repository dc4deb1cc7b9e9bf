package benchmarks;

/**
 * The tree that the session-typed servers receive: a BinaryTree made only of NoAliasBinaryTree
 * nodes.
 */
public class NoAliasBinaryTree extends BinaryTree
{
    public NoAliasBinaryTree(int value, NoAliasBinaryTree left, NoAliasBinaryTree right)
    {
        super(value, left, right);
    }
}
