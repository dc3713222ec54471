package welmefen.dom;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A NodeList holding the nodes added to it, in the order they were added. It is a snapshot: later
 * changes to the tree do not show in it.
 */
public class MathMLDOMNodeList implements NodeList {
    /**
     * The list holds references to the nodes. Its order is fixed, but changes made inside a node
     * still show through it.
     */
    private Vector nodes = new Vector();

    public MathMLDOMNodeList() {
    }

    public void addNode(Node node) {
        // Duplicates and null are stored as given.
        nodes.addElement(node);
    }

    /**
     * The node at index, or null when index is out of range.
     */
    public Node item(int index) {
        // Out-of-range indexes return null rather than throwing.
        if (index < 0 || index >= nodes.size()) {
            return null;
        }
        return (Node) nodes.elementAt(index);
    }

    public int getLength() {
        return nodes.size();
    }
}
