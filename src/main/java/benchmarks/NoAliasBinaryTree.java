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

    public static NoAliasBinaryTree createDepth(int depth)
    {
        if (depth < 0)
            return null;
        return new NoAliasBinaryTree(depth, createDepth(depth - 1), createDepth(depth - 1));
    }
}
