/*
 * Keeps a Java-side list of the top-level TreeNodes shown under a "ul" element that the
 * constructors create. The list is synchronized, and addChild, empty and forEach each hold its
 * lock for the whole operation, so adding, iterating and emptying from different threads cannot
 * interleave.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 *
 * A tree rendered as a "ul" element holding its top-level TreeNodes.
 *
 */
public class Tree extends DOMElement
{

    private final List<TreeNode> children;

    public Tree(String id, View view, boolean create)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        // The synchronized wrapper guards single calls only, so iteration still needs the explicit
        // lock that forEach and empty take.
        children = Collections.synchronizedList(new ArrayList<>());
        if (create)
        {
            createElementWithID("ul", id, view);
        }
    }

    public Tree(String id, String parentID, View view)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        children = Collections.synchronizedList(new ArrayList<>());
        createElementWithIDAndAppendIt("ul", id, parentID);
    }

    public Tree(String id, DOMElement parent, View view)
    {
        super("document.getElementById(\"" + JsUtils.escapeJs(id) + "\")", view, id);
        children = Collections.synchronizedList(new ArrayList<>());
        createElementWithIDAndAppendIt("ul", id, parent.getId());
    }

    public void addChild(TreeNode child)
    {
        synchronized (children)
        {
            children.add(child);
        }
    }

    /**
     * The live list is returned, so code that iterates it directly must synchronize on it, as
     * forEach does.
     */
    public List<TreeNode> getChildren()
    {
        return children;
    }

    public void empty()
    {
        synchronized (children)
        {
            for (TreeNode node : children)
            { //delete all childrens 
                // Each node's element is removed from the page before the list is cleared, which
                // keeps the page and the list in step.
                node.delete();
            }
            children.clear(); //delete the references from the children collection
        }
    }

    public void forEach(Consumer<? super TreeNode> action)
    {
        synchronized (children)
        {
            children.forEach(action);
        }
    }
}
