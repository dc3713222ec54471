package welmefen.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import welmefen.app.Equation;
import welmefen.schema.Box;

/**
 * A live view over the owner Box's attributeList. It stores no entries itself, so reads always
 * reflect the current list.
 */
public class MathMLDOMNamedNodeMap implements NamedNodeMap {
    private Document ownerDocument; 
    private Element ownerElement;
    /**
     * owner must be a non-null Box. Every lookup casts it.
     */
    public MathMLDOMNamedNodeMap(Element owner) {
        this.ownerDocument = owner.getOwnerDocument();
        this.ownerElement = owner;
    }
    
    
    
    /**
     * Retrieves a node specified by name.
     * @param name The <code>nodeName</code> of a node to retrieve.
     */
    public Node getNamedItem(String name) {
        Box owner = (Box) ownerElement;
        return owner.attributeList.getAttributeNode(name);

    }
    /**
     * Adds a node using its <code>nodeName</code> attribute.
     * @param arg A node to store in this map.
     * @exception DOMException
     *    WRONG_DOCUMENT_ERR: Raised if <code>arg</code> was created from a
     *   different document than the one that created this map.<br>
     *    INUSE_ATTRIBUTE_ERR: Raised if <code>arg</code> is an 
     *   <code>Attr</code> that is already an attribute of another 
     *   <code>Element</code> object. The DOM user must explicitly clone 
     *   <code>Attr</code> nodes to re-use them in other elements.
     */
    public Node setNamedItem(Node arg) throws org.w3c.dom.DOMException {
        // arg must be a MathMLDOMAttribute, or the casts below throw ClassCastException.
        String name = arg.getNodeName();
        Node prevNode = null;


        // Unowned attributes are adopted into this map's document and element first, so the checks
        // below reject only attributes already bound elsewhere.
        if( arg.getOwnerDocument()==null)
        {
            ((MathMLDOMAttribute)arg).setOwnerDocument(ownerDocument);
        }
    if(((MathMLDOMAttribute)arg).getOwnerElement()==null)
     {
        ((MathMLDOMAttribute)arg).setOwnerElement(ownerElement);
     }
        // Documents and elements are compared by reference, not by content.
        if(arg.getOwnerDocument() != ownerDocument) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,"The argument node was created from a different document");
        } else if(((MathMLDOMAttribute)arg).getOwnerElement() != ownerElement)  {
             throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR,"The argument is already an attribute of another element. To re-use it, you must explicitly clone it first.");
        } else {
            // Mark document has having been edited
            ((Equation)ownerDocument).setTainted(true);
            // The document is marked edited before the store, and the return value is whatever
            // setAttributeNode gives back.
            return  ((Box)ownerElement).attributeList.setAttributeNode(arg);
         }

      
    }
    /**
     * Removes a node specified by name.
     * @param name The <code>nodeName</code> of a node to remove.
     * @return The node removed from this map if a node with such a name
     *   exists.
     * @exception DOMException
     *    NOT_FOUND_ERR: Raised if there is no node named <code>name</code> in
     *   the map.<br>
     */
    public Node removeNamedItem(String name)
                                         throws org.w3c.dom.DOMException {
        Box owner = (Box) ownerElement;

        // A null result means no attribute has that name. The document is marked edited only when
        // something was actually removed.
        Node removeNode =  owner.attributeList.removeAttributeNode( name);
        if( removeNode != null) {
            // Mark document has having been edited
            ((Equation)ownerDocument).setTainted(true);        
            return removeNode;
        } else {
             throw new DOMException(DOMException.NOT_FOUND_ERR,"There is no item with the specified name.");
        }
      
    }
    /**
     * Returns the <code>index</code>th item in the map.
     * @param index Index into this map.
     */
    public Node item(int index) {
        Box owner = (Box) ownerElement;
        // What an out-of-range index yields is decided by attributeList.
        return owner.attributeList.getAttributeNode(index);
      
    }
    /**
     * The number of nodes in this map.
     */
    public int getLength() {
        Box owner = (Box) ownerElement;
        return owner.attributeList.size();
    }
    /**
     * Namespaces are not supported; this always returns <code>null</code>.
     */
    public Node getNamedItemNS(String namespaceURI, String localName) {
        return null;
    }
    /**
     * Namespaces are not supported; this does nothing and returns
     * <code>null</code>.
     */
    public Node setNamedItemNS(Node arg) throws org.w3c.dom.DOMException {
        return null;
    }
    /**
     * Namespaces are not supported; this does nothing and returns
     * <code>null</code>.
     */
    public Node removeNamedItemNS(String namespaceURI, String localName)
                                         throws org.w3c.dom.DOMException {
        return null;
    }
    
}
