package zalmeno.desktop.dom;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the nodes below a TreeNode depth first, each before its children; the node itself is not
 * returned.
 */
public class TreeNodeIter<T extends HTMLBlock> implements Iterator<TreeNode<T>> {

    private final Deque<TreeNode<T>> pending = new ArrayDeque<>();

    public TreeNodeIter(TreeNode<T> root) {
        pushChildren(root);
    }

    private void pushChildren(TreeNode<T> node) {
        for (int i = node.children.size() - 1; i >= 0; i--) {
            pending.push(node.children.get(i));
        }
    }

    @Override
    public boolean hasNext() {
        return !pending.isEmpty();
    }

    @Override
    public TreeNode<T> next() {
        if (pending.isEmpty()) {
            throw new NoSuchElementException();
        }
        TreeNode<T> node = pending.pop();
        pushChildren(node);
        return node;
    }
}
