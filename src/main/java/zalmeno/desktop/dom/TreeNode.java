/*
 * Builds a tree out of nested "li" and "ul" elements, one TreeNode per item, and mirrors that
 * structure in Java through parent, children and a per-node search index. Each node's li holds
 * either its data's HTML or a content div, followed by a ul named "<id>_childList", and
 * addChild(String, View, T) appends new child nodes into that ul. Adding a child registers it in
 * the index of the receiving node and of each ancestor linked at that moment, so findTreeNode on a
 * node reaches nodes added beneath it. expand and collapse recurse through the descendants,
 * showing or hiding them, and start any callbacks on new threads.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeNode<T extends HTMLBlock> extends DOMElement implements Iterable<TreeNode<T>>
{

    public T data;
    public TreeNode<T> parent;
    public List<TreeNode<T>> children;
    private boolean expanded;
    private Runnable onExpand;
    private Runnable onCollapse;

    private String childListId;
    private String contentId;

    /**
     * Starts with the node itself and grows as nodes are added at any depth below it through
     * addChild.
     */
    private List<TreeNode<T>> elementsIndex;

    public boolean isRoot()
    {
        return (parent == null);
    }

    public boolean isLeaf()
    {
        return children.isEmpty();
    }

    public TreeNode(String id, View view, String parentID, T data)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        this.data = data;
        this.children = new ArrayList<>();
        this.elementsIndex = new ArrayList<>();
        this.elementsIndex.add(this);
        this.expanded = true;
        createElementWithIDAndAppendIt("li", id, parentID);
        setInnerHTML(data.getHtml());
        // For an id "n1" this gives "n1_childList", which serves as the parentID for children
        // created by addChild(String, View, T).
        childListId = id + "_childList";
        createElementWithIDAndAppendIt("ul", childListId, id);
    }

    public TreeNode(String id, View view, DOMElement parent, T data)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        this.data = data;
        this.children = new ArrayList<>();
        this.elementsIndex = new ArrayList<>();
        this.elementsIndex.add(this);
        this.expanded = true;
        createElementWithIDAndAppendIt("li", id, parent.getId());
        setInnerHTML(data.getHtml());
        childListId = id + "_childList";
        createElementWithIDAndAppendIt("ul", childListId, id);
    }

    public TreeNode(String id, View view, String parentID)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        this.children = new ArrayList<>();
        this.elementsIndex = new ArrayList<>();
        this.elementsIndex.add(this);
        this.expanded = true;
        createElementWithIDAndAppendIt("li", id, parentID);
        // The constructors without data create a div "<id>_content" instead and leave data null,
        // which toString reports as "[data null]".
        contentId = id + "_content";
        createElementWithIDAndAppendIt("div", contentId, id);
        childListId = id + "_childList";
        createElementWithIDAndAppendIt("ul", childListId, id);
    }

    public TreeNode(String id, View view, String parentID, String contentClassName)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        this.children = new ArrayList<>();
        this.elementsIndex = new ArrayList<>();
        this.elementsIndex.add(this);
        this.expanded = true;
        createElementWithIDAndAppendIt("li", id, parentID);
        contentId = id + "_content";
        DivContainer content = new DivContainer(contentId, id, view);
        content.addClass(contentClassName);
        childListId = id + "_childList";
        createElementWithIDAndAppendIt("ul", childListId, id);
    }

    public String getChildListId()
    {
        return childListId;
    }

    public String getContentID()
    {
        return contentId;
    }

    public TreeNode<T> addChild(String id, View view, T child)
    {
        TreeNode<T> childNode = new TreeNode<>(id, view, childListId, child);
        childNode.parent = this;
        children.add(childNode);
        // For example, adding C under B, where B is a child of root A, appends C to B's index and
        // then to A's, so A.findTreeNode can return C.
        registerChildForSearch(childNode);
        return childNode;
    }

    public TreeNode<T> addChild(TreeNode child)
    {
        child.parent = this;
        children.add(child);
        registerChildForSearch(child);
        return child;
    }

    public TreeNode getParent()
    {
        return parent;
    }

    /**
     * Returns true as soon as this node's iterator yields an element equal to node; the found flag
     * stops the loop early.
     */
    public boolean isParentOf(TreeNode node)
    {
        Iterator it = this.iterator();
        boolean found = false;
        while (!found && it.hasNext())
        {
            if (node.equals(it.next()))
            {
                found = true;
            }
        }
        return found;
    }

    /**
     * Counts parent links recursively: a root is 0, its child is 1 and a grandchild is 2.
     */
    public int getLevel()
    {
        if (this.isRoot())
        {
            return 0;
        }
        else
        {
            return parent.getLevel() + 1;
        }
    }

    private void registerChildForSearch(TreeNode<T> node)
    {
        elementsIndex.add(node);
        if (parent != null)
        {
            parent.registerChildForSearch(node);
        }
    }

    /**
     * Scans the index in insertion order, this node first, and returns the first node whose data
     * compares as 0, or null if no node matches.
     */
    public TreeNode<T> findTreeNode(Comparable<T> cmp)
    {
        for (TreeNode<T> element : this.elementsIndex)
        {
            T elData = element.data;
            if (cmp.compareTo(elData) == 0)
            {
                return element;
            }
        }

        return null;
    }

    @Override
    public String toString()
    {
        return data != null ? data.getHtml() : "[data null]";
    }

    @Override
    public Iterator<TreeNode<T>> iterator()
    {
        return new TreeNodeIter<>(this);
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public void collapse()
    {
        // A leaf returns here without changing expanded and without running the callback.
        if (isLeaf())
        {
            return;
        }
        // Each child collapses its own subtree before it is hidden, so every descendant ends up
        // hidden.
        for (TreeNode child : children)
        {
            child.collapse();
            child.hide();
        }
        if (onCollapse != null)
        {
            // The callback runs on its own thread, so collapse returns without waiting for it.
            new Thread(onCollapse).start();
        }
        expanded = false;
    }

    public void expand()
    {
        if (isLeaf())
        {
            return;
        }
        // Mirrors collapse: each descendant is expanded and shown, and the callback starts on a
        // new thread.
        for (TreeNode child : children)
        {
            child.expand();
            child.show();
        }
        if (onExpand != null)
        {
            new Thread(onExpand).start();
        }
        expanded = true;
    }

    @Override
    public void show()
    {
        setVisible(true);
    }

    @Override
    public void hide()
    {
        setVisible(false);
    }

    public void onCollapse(Runnable callback)
    {
        this.onCollapse = callback;
    }

    public void onExpand(Runnable callback)
    {
        this.onExpand = callback;
    }

    public void delete()
    {
        // Only the page element is removed; the parent's children list and the search indexes
        // still hold this node.
        remove();
    }

}
