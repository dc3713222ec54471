package welmefen.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.dom.MathMLDOMAttribute;

/**
 * Special LinkedList for storing attributes.
 *
 */
public class AttributeLinkList{
	
	/**
	 * Singly linked, newest first: new links are always pushed at the head. Each link holds a
	 * name, a key, a value and, once asked for, a cached Node.
	 */
	private AttributeLink first;
	private Element element;
	
	/**
	 * Default constructor.
	 */
	public AttributeLinkList(){}
	
	/**
	 * Construct a list of attributes.
	 * @param i_element The element to which the attributes pertain. This will be the element
	 * for which Nodes will be created when an AttributeLink must be converted to a Node. 
	 * Otherwise it is not important.
	 */
	public AttributeLinkList(Element i_element){
		element = i_element;
	}
	
	/**
	 * Copy constructor. This is a deep-copy.
	 * @param i_attrList The AttributeLinkList to copy.
	 */
	public AttributeLinkList(AttributeLinkList i_attrList){
		// Copies names and values only. Keys are looked up again and no cached Nodes are kept.
		// Pushing at the head reverses the order, so index 0 of the copy is the last link of the
		// source.
		element = i_attrList.getElement();
		AttributeLink temp = i_attrList.getFirst();
		if(temp == null) first = null;
		else
			while(temp!=null){
				AttributeLink newAttr = new AttributeLink(temp.attName, temp.attValue);
				newAttr.next = first;
				first = newAttr;
				temp = temp.next;
			}
	}
	
	/**
	 * Number of attributes in this LinkedList.
	 * @return Number of attributes in this LinkedList.
	 */
	public int size(){
		// Walks the whole list on every call.
		int size = 0;
		AttributeLink node = first;
		while(node != null){
			size ++;
			node = node.next;
		}
		return size;
	}
	
	public boolean isEmpty(){
		return (first == null);
	}
	
	/**
	 * Get the beginning of the list.
	 * @return The first node in the list.
	 */
	public AttributeLink getFirst(){
		return first;
	}
	
	/**
	 * Get the element associated with this list.
	 * This is the element for which attributes
	 * will be created if needed.
	 * @return The element associated with this list.
	 * This is the element for which attributes
	 * will be created if needed.
	 */
	public Element getElement(){
		return element;
	}
	
	/**
	 * Set the element for this list.
	 * @param i_element The element to associate with this list.
	 */
	public void setElement(Element i_element){
		element = i_element;
	}
	
	/**
	 * Looks for an AttributeLink with the specified name.
	 * Returns true is it if found.
	 * @param i_attName The name of the attribute to look for.
	 * @return True will be returned if an AttributeLink in this list
	 * has the same name as the i_attName. False otherwise.
	 */
	public boolean hasAttribute(String i_attName){
		AttributeLink current = first;
		while(current != null && !current.attName.equals(i_attName)) current = current.next;
		if(current == null) return false;
		return true;		
	}
	
	/**
	 * Returns the attribute value stored in the AttributeLink in
	 * the list that has the specified key. Returns null if no
	 * such value exists.
	 * @param i_attKey The short representation of the attribute to
	 * look for.
	 * @return The attribute value stored in the AttributeLink in
	 * the list that has the specified key. Returns null if no
	 * such value exists.
	 */
	public synchronized String getAttribute(short i_attKey){
		// Matches on attKey. Links added by name carry whatever key Equation.lookupAttributeKey
		// gave them.
		AttributeLink current = first;
		while(current != null && current.attKey != i_attKey) current = current.next;
		if(current == null) return null;
		return current.attValue;		
	}
	
	/**
	 * Returns the attribute value stored in the AttributeLink in
	 * the list that has the specified name. Returns null if no
	 * such value exists.
	 * @param i_attName The string representation of the attribute to
	 * look for.
	 * @return The attribute value stored in the AttributeLink in
	 * the list that has the specified name. Returns null if no
	 * such value exists.
	 */
	public synchronized String getAttribute(String i_attName){
		AttributeLink current = first;
		while(current != null && !current.attName.equals(i_attName)) current = current.next;
		if(current == null) return null;
		return current.attValue;		
	}	
	
	/**
	 * Sets the attribute value stored in the AttributeLink in
	 * the list that has the specified key. If no such AttributeLink
	 * exists, creates one with this key and the specified value.
	 * @param i_attKey The short representation of the attribute whose
	 * value this method will set.
	 * @param i_attVal The value to set in the AttributeLink.
	 */
	public synchronized void setAttribute(short i_attKey, String i_attVal){
		AttributeLink current = first;
		while(current != null && current.attKey != i_attKey) current = current.next;
		if(current == null){
			//a link with this key name doesn't exist in this list, so make one
			AttributeLink newAttr = new AttributeLink(i_attKey, i_attVal);
			// New links go to the head, so later additions come first in index order.
			newAttr.next = first;
			first = newAttr;
			return;
		}
		//found one. set its value, and remove the old attNode if there is one
		current.attValue = i_attVal;
		// Drop the cached Node so the next getAttributeNode builds one carrying the new value.
		current.attNode = null;		
	}	
	
	/**
	 * Sets the attribute value stored in the AttributeLink in
	 * the list that has the specified name. If no such AttributeLink
	 * exists, creates one with this name and the specified value.
	 * @param i_attName String representation of the attribute whose
	 * value this method will set.
	 * @param i_attVal The value to set in the AttributeLink.
	 */
	public synchronized void setAttribute(String i_attName, String i_attVal){
		AttributeLink current = first;
		while(current != null && !current.attName.equals(i_attName)) current = current.next;
		if(current == null){
			//a link with this key name doesn't exist in this list, so make one
			AttributeLink newAttr = new AttributeLink(i_attName, i_attVal);
			newAttr.next = first;
			first = newAttr;
			return;
		}
		//found one. set its value, and remove the old attNode if there is one
		current.attValue = i_attVal;
		// Same cache reset as the key-based setter.
		current.attNode = null;		
	}
	
	/**
	 * Removes an AttributeLink with the specified key from the list.
	 * If the AttributeLink doesn't exist, nothing happens.
	 * @param i_attKey The short representation of the attribute
	 * to remove from this list.
	 */
	public synchronized void removeAttribute(short i_attKey){
		AttributeLink current = first;
		// prev trails current and is only used when current is not first.
		AttributeLink prev = first;
		while(current != null && current.attKey != i_attKey){
			prev = current;
			current = current.next;
		}
		if(current == null) return; //no such link. no worries
		//Found one. Remove it from list.
		if(current == first) first= current.next;
		else prev.next = current.next;	
	}
	
	/**
	 * Removes an AttributeLink with the specified name from the list.
	 * If the AttributeLink doesn't exist, nothing happens.
	 * @param i_attName The string representation of the attribute
	 * to remove from this list.
	 */
	public synchronized void removeAttribute(String i_attName){
		AttributeLink current = first;
		AttributeLink prev = first;
		while(current != null && !current.attName.equals(i_attName)){
			prev = current;
			current = current.next;
		}
		if(current == null) return; //no such link. no worries
		//Found one. Remove it from list.
		if(current == first) first= current.next;
		else prev.next = current.next;
	}
	
	/**
	 * Return the node at the specified index as a Node.
	 * If the attribute is stored as an AttributeLink,
	 * a MathMLDOMAttribute will be created and stored.
	 * @param i_index The index of the attribute to return. index
	 * must be in the range 0 to size()-1.
	 * @return The attribute at the specified index as a Node.
	 */
	public synchronized Node getAttributeNode(int i_index){
		// i_index must be 0 to size()-1. Past the end, link becomes null and the next line throws.
		AttributeLink link = first;
		for(int i = 1; i <= i_index; i++)
			link = link.next;
		// Return the cached Node so repeated calls give the same object.
		if(link.attNode != null) return link.attNode;
		// Built once and cached until setAttribute clears it.
		MathMLDOMAttribute attr = new MathMLDOMAttribute(element, link.attName, link.attValue);
		link.attNode = attr;
		return attr;
	}
	
	/**
	 * Return the node with the specified name as a Node.
	 * If the attribute is stored as an AttributeLink,
	 * a MathMLDOMAttribute will be created and stored.
	 * @param i_attName The string representation of the attribute to return.
	 * @return The attribute with the specified name as a Node.
	 */
	public synchronized Node getAttributeNode(String i_attName){
		AttributeLink link = first;
		while(link != null && !link.attName.equals(i_attName)) link =  link.next;
		if(link == null) return null;
		if(link.attNode != null) return link.attNode;
		MathMLDOMAttribute attr = new MathMLDOMAttribute(element, link.attName, link.attValue);
		link.attNode = attr;
		return attr;
	}
	
	/**
	 * Sets an attribute from a Node.
	 * @param newAttr The Node to add. The name of the Node will
	 * be searched for in this list. If it is found, its value will
	 * be set. If it is not found, an AttributeLink with the Node's
	 * name and value will be added to the list.
	 * @return If the named attribute was already in the list, a Node
	 * holding its old name and value. If a new AttributeLink was added
	 * to the list, null.
	 */
	public synchronized Node setAttributeNode(Node newAttr){
		AttributeLink link = first;
		Node returnVal = null;
		String attName = newAttr.getNodeName();
		String attValue = newAttr.getNodeValue();
		while(link != null && !link.attName.equals(attName)) link = link.next;
		if(link == null){
			link = new AttributeLink(attName, attValue);
			// The caller's own Node is cached, so later getAttributeNode calls return it.
			link.attNode = newAttr;
			link.next = first;
			first = link;
		}
		else{
			//already in list, replace its value
			if(link.attNode == null) returnVal = new MathMLDOMAttribute(element, link.attName, link.attValue);
			else{
				returnVal = link.attNode;
			}
			// returnVal already holds the old name and value before they are overwritten; it is
			// built fresh when no Node was cached.
			link.attValue = attValue;
			link.attNode = newAttr;
		}
		return returnVal;
	}
	
	/**
	 * Remove a node from the list.
	 * @param node The string representation of the node to
	 * remove from the list.
	 * @return If there is a node with the name node in this list, return
	 * this node, which has been removed from the list. If there is no such
	 * node, return null.
	 */
	public synchronized Node removeAttributeNode(String node){
		AttributeLink link = first;
		AttributeLink prev = first;
		while(link != null && !link.attName.equals(node)){
			prev = link;
			link = link.next;
		}
		if(link == null) return null;
		// The caller gets the removed link's Node, or a fresh one built from its name and value.
		if(link == first) first = link.next;
		else prev.next = link.next;
		if(link.attNode == null) return new MathMLDOMAttribute(element, link.attName, link.attValue);
		return link.attNode;
	}
	
	/**
	 * Get the names and values of all attributes in the list.
	 * You should only use this method in the case you actually 
	 * need the names and values and not the attributes 
	 * themselves as Nodes.
	 * 
	 * @return A String[2][] that contains the names of all the
	 * attributes in this list at index [0][ ] and the values
	 * of the attributes at index [1][ ].
	 */
	public String[][] getAttributeInfos(){
		// Both arrays follow list order, newest first; index i of names matches index i of values.
		int size = size();
		String[] attNames = new String[size];
		String[] attValues = new String[size];
		AttributeLink link = first;
		int i = 0;
		while(link != null){
			attNames[i] = link.attName;
			attValues[i] = link.attValue;
			link = link.next;
			i++;
		}
		String[][] result = new String[2][];
		result[0] = attNames;
		result[1] = attValues;
		return result;
	}
	
	/**
	 * String representation of the list.
	 * @return String representation of the list.
	 */
	public String toString(){
		// Two links give, for example, "{a=1,b=2}"; an empty list gives "{}".
		String retVal = "{";
		AttributeLink current = first;
		while(current != null){
			retVal += current.attName;
			retVal += "=";
			retVal += current.attValue;
			if(current.next != null) retVal += ",";
			current = current.next;
		}		
		retVal += "}";
		return retVal;
	}	
	
	/**
	 * Link for the attribute LinkedList.
	 */
	private class AttributeLink{

		short attKey;
		String attName;
		String attValue;
		Node attNode;
		AttributeLink next;

		/**
		 * Default constructor.
		 */
		public AttributeLink(){}

		/**
		 * Creates an AttributeLink for the given name.
		 * @param i_name The short representation of the attribute name
		 * this object represents.
		 * @param i_value The value of the attribute this object represents.
		 */
		public AttributeLink(short i_name, String i_value){
			// i_name indexes AttributeConstants.ATTRIBUTE_NAMES, so it must be a valid index into
			// that array.
			attKey = i_name;
			attName = AttributeConstants.ATTRIBUTE_NAMES[i_name];
			attValue = i_value;
		}

		/**
		 * Creates an AttributeLink for the given name.
		 * @param i_name The string representation of the attribute name
		 * this object represents.
		 * @param i_value The value of the attribute this object represents.
		 */
		public AttributeLink(String i_name, String i_value){
			// The key is derived from the name, so key-based lookups also find links added by
			// name.
			attKey = Equation.lookupAttributeKey(i_name);
			attName = i_name;
			attValue = i_value;
		}
	}
}
