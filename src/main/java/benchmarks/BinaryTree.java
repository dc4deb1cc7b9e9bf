package benchmarks;

import java.io.Serializable;

/**
 * A binary tree of int values, sent whole between the benchmark clients and servers.
 */
public class BinaryTree implements Serializable
{
    private int value;
    private BinaryTree left;
    private BinaryTree right;

    public BinaryTree(int value, BinaryTree left, BinaryTree right)
    {
        this.value = value;
        this.left = left;
        this.right = right;
    }

    /**
     * A full tree with depth + 1 levels; each node holds the depth of the subtree below it, so the
     * leaves hold 0.
     */
    public static BinaryTree createDepth(int depth)
    {
        if (depth < 0)
            return null;
        return new BinaryTree(depth, createDepth(depth - 1), createDepth(depth - 1));
    }

    /** Adds one to every value in the tree. */
    public void inc()
    {
        value++;
        if (left != null) left.inc();
        if (right != null) right.inc();
    }

    /** Prints the values in pre-order on one line. */
    public void println()
    {
        StringBuilder line = new StringBuilder();
        append(line);
        System.out.println(line.toString().trim());
    }

    private void append(StringBuilder line)
    {
        line.append(value).append(' ');
        if (left != null) left.append(line);
        if (right != null) right.append(line);
    }
}
