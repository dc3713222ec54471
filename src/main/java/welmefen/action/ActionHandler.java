/*
 * Tracks the clickable actions and status messages of one equation and reacts to each mouse event
 * over it. Actions and messages are kept in arrays that double in size when full. handleAction
 * hit-tests every registered action against the pointer and keeps, per type slot, the innermost
 * hit. It pushes highlight attributes onto hovered actions and pops them once the pointer leaves,
 * then updates the status line, follows links and flips toggles on clicks. Two vectors persist
 * across events and record which actions currently carry pushed highlights, so each push is
 * matched by exactly one pop.
 */
package welmefen.action;

import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import welmefen.app.Equation;
import welmefen.app.PEquation;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.MAction;

/**
 *  The ActionHandler class keeps a list of the registered actions and
 *  messages of an equation, and handles its mouse events. It checks the
 *  registered actions at every mouse event and updates the status,
 *  highlights and toggles of the boxes under the cursor.
 */
public class ActionHandler implements ActionConstants, AttributeConstants {
    private Equation eq = null;

    /**
     * Registered actions fill the first numActions slots; registerAction doubles the array when it
     * is full.
     */
    private MAction[] boxes = new MAction[4];
    /**
     * One slot per action type, indexed by MAction.type (0 to 6); filled during a single
     * handleAction call and nulled again at its end.
     */
    private MAction[] found_boxes = new MAction[7];
    
    private Message[] messages = new Message[4];
	/**
	 * The best message hit for the current event, paired with found_msg below; both are cleared at
	 * the end of handleAction.
	 */
	private Box found_msg_box = null;
	private Message found_msg = null;

    private int numActions = 0;
    private int numMsgs = 0;

    /**
     * Actions whose attribute 4 currently holds a value pushed by this handler; being in the
     * vector blocks a second push and tells the leave branch what to pop.
     */
    private Vector extraFGhighlights = new Vector();
    /**
     * Same bookkeeping as extraFGhighlights, for pushes of attribute 17.
     */
    private Vector extraBGhighlights = new Vector();
    
    /**
     *  Constructor with no view
     */
    public ActionHandler(){}
    
    /**
     *  Standard constructor.
     */    
    public ActionHandler(Equation eq) {
        this.eq = eq;
    }

	/**
	 *  Adds this action to the list of clickable objects.
	 */
    public void registerAction(MAction ta){
        // Grows by doubling and copying the old entries, e.g. the fifth registration turns 4 slots
        // into 8. Duplicates are not checked, so an action registered twice is hit-tested twice.
        if (numActions >= boxes.length) {
            MAction[] tmp = new MAction[boxes.length*2];
            for(int i=0;i<boxes.length;i++) {
                tmp[i] = boxes[i];
            }
            boxes = tmp;
        }
        boxes[numActions] = ta;
        numActions++;
	}  

	/**
	 * Same doubling scheme as registerAction; MessageHandler.registerMessage forwards each message
	 * it queues to this method.
	 */
	public void registerMessage(Message msg){
        if (numMsgs >= messages.length) {
            Message[] tmp = new Message[messages.length*2];
            for(int i=0;i<messages.length;i++) {
                tmp[i] = messages[i];
            }
            messages = tmp;
        }
        messages[numMsgs] = msg;
        numMsgs++;
	}  
	
	/**
	 * Only the used slots and counts are cleared; the highlight vectors and any attributes already
	 * pushed are left as they are.
	 */
	public void reset(){
		for(int i=0;i<numActions;i++){
			boxes[i] = null;
		}
		for(int i=0;i<numMsgs;i++){
			messages[i] = null;
		}
		numMsgs = 0;
		numActions = 0;
	}
	
    public void handleAction(MouseEvent evt) {
        MAction ta = null;
		for(int i=0; i<numActions; i++){
            ta = boxes[i];
            // Edges are inclusive, so a box with absleft 10 and width 5 matches x values 10
            // through 15.
            int ao_top = ta.abstop;
            int ao_bottom = ao_top + ta.getHeight();
            int ao_left = ta.absleft;
            int ao_right = ao_left + ta.getWidth();
            // The pointer is mapped through the action's own view so that it is compared in the
            // same space as absleft and abstop.
            int[] coords = ta.my_view.normalVirtualCoords(evt.getX(), evt.getY());

            // see if we intersect
            if( (coords[0] >= ao_left) && (coords[0] <= ao_right)
                && (coords[1] >= ao_top) && (coords[1] <= ao_bottom) ) {
                // The first hit of a type fills its slot. A later hit replaces it only when its
                // top-left corner is neither above nor left of the stored one, so it counts as
                // nested.
                if(found_boxes[ta.type]==null) {
                    found_boxes[ta.type] = ta;
                } else {
                    // smaller boxes take precedence over bigger boxes.
                    if ( (ta.absleft >= found_boxes[ta.type].absleft) &&
                       (ta.abstop >= found_boxes[ta.type].abstop) ) {
                        // keep the enclosing objects highlighted
                        MAction outer = found_boxes[6];
                        // Before an inner type 6 or type 0 hit replaces the stored one, the
                        // enclosing type 6 action gets attributes 4 and 17 pushed from keys 68 and
                        // 69, but only when those keys are non-empty.
                        if ((ta.type == 6 || ta.type == 0) && outer != null) {
                            if (!extraFGhighlights.contains(outer) &&
                                outer.getAttributeByKey((short) 68).length()>0) {
                                outer.pushAttribute((short) 4,
                                    outer.getAttributeByKey((short) 68));
                                extraFGhighlights.addElement(found_boxes[6]);
                            }
                            if (!extraBGhighlights.contains(outer) &&
                                outer.getAttributeByKey((short) 69).length()>0) {
                                outer.pushAttribute((short) 17,
                                    outer.getAttributeByKey((short) 69));
                                extraBGhighlights.addElement(found_boxes[6]);
                            }
                        }
                        // For types 4 and 5 the slot is already filled here, so outer is non-null.
                        // The enclosing box of the same type gets the value of key 45 pushed, with
                        // no emptiness check.
                        outer = found_boxes[4];
                        if (ta.type == 4 && !extraFGhighlights.contains(outer)) {
                            outer.pushAttribute((short) 4, outer.getAttributeByKey((short) 45));
                            extraFGhighlights.addElement(found_boxes[4]);
                        }
                        outer = found_boxes[5];
                        if (ta.type == 5 && !extraBGhighlights.contains(outer)) {
                            outer.pushAttribute((short) 17, outer.getAttributeByKey((short) 45));
                            extraBGhighlights.addElement(outer);
                        }
                        found_boxes[ta.type] = ta;
                    }
                }
            } else {
                //if mouse leaves the area of an active object, stop all highlighting.
                if (((ta.type == 6) || (ta.type == 0))
                    && extraFGhighlights.contains(ta)) { 
                    // A pop happens only for actions recorded in the vector, which keeps pushes
                    // and pops paired. Removing the entry lets a later hover push again.
                    ta.popAttribute((short) 4);
                    extraFGhighlights.removeElement(ta);
                }
                if (((ta.type == 6) || (ta.type == 0))
                    && extraBGhighlights.contains(ta)) {
                    ta.popAttribute((short) 17);
                    extraBGhighlights.removeElement(ta);
                }
                if(ta.type == 4 && extraFGhighlights.contains(ta)){
                    ta.popAttribute((short) 4);
                    extraFGhighlights.removeElement(ta);
                }
                if(ta.type == 5 && extraBGhighlights.contains(ta)){
                    ta.popAttribute((short) 17);
                    extraBGhighlights.removeElement(ta);
                }
            }
		}
        
		// Messages use the same inclusive hit test and nesting rule. They share a single result
		// slot across all messages and get no highlighting.
		for(int i=0; i<numMsgs; i++){

           Box msg_box = messages[i].box;

           int ao_top = msg_box.abstop;
            int ao_bottom = ao_top + msg_box.getHeight();
            int ao_left = msg_box.absleft;
            int ao_right = ao_left + msg_box.getWidth();
            int[] coords = msg_box.my_view.normalVirtualCoords(evt.getX(), evt.getY());

            // see if we intersect
            if( (coords[0] >= ao_left) && (coords[0] <= ao_right)
                && (coords[1] >= ao_top) && (coords[1] <= ao_bottom) ) {

                if(found_msg == null){
                    found_msg = messages[i];
                    found_msg_box = messages[i].box;
                } else {
                    // smaller boxes take precedence over bigger boxes
                    if ( (msg_box.absleft >= found_msg_box.absleft) &&
                       (msg_box.abstop >= found_msg_box.abstop) ) {
                        found_msg = messages[i];
                        found_msg_box = messages[i].box;
                    }
                }
            }
		}

        // display some default information if nothing is under the cursor
        if (found_boxes[0]==null && found_boxes[1]==null &&
            found_boxes[2]==null && found_boxes[3]==null &&
            found_boxes[4]==null && found_boxes[5]==null &&
            found_boxes[6]==null && found_msg_box==null) {
            // The default status is shown only when no action slot and no message was hit by this
            // event.
            eq.getHandler().showDefaultStatus();
        }

		// handle found link boxes
        ta = found_boxes[0];
        // Status text comes from key 70, or key 45 when 70 is empty. On MOUSE_CLICKED the target,
        // key 72 falling back to key 45, is resolved against the handler's document base. A
        // malformed URL is printed and the click is otherwise ignored.
        if(ta!=null) {
        	// display status output
            if( ta.getAttributeByKey((short) 70).length()>0 )
        	    eq.getHandler().showStatus(ta.getAttributeByKey((short) 70));
 			else
        	    eq.getHandler().showStatus(ta.getAttributeByKey((short) 45));

            // highlight the clickable object
            if (!extraFGhighlights.contains(ta) && 
                ta.getAttributeByKey((short) 68).length()>0) {
                ta.pushAttribute((short) 4,
                    ta.getAttributeByKey((short) 68));
                extraFGhighlights.addElement(found_boxes[0]);
            }
            if (!extraBGhighlights.contains(ta) && 
                ta.getAttributeByKey((short) 69).length()>0) {
                ta.pushAttribute((short) 17,
                    ta.getAttributeByKey((short) 69));
                extraBGhighlights.addElement(found_boxes[0]);
            }
            
        	// handle link click...
        	if( evt.getID()==MouseEvent.MOUSE_CLICKED ) {
                try {
    	        	String tgt = ((ta.getAttributeByKey((short) 72).length()>0)?
    	        		ta.getAttributeByKey((short) 72) :
    	        		ta.getAttributeByKey((short) 45));
        	        URL targetURL = new URL(eq.getHandler().getDocumentBase(), tgt);
                    eq.getHandler().showDocument(targetURL);
                } catch(MalformedURLException mue) {
    	            System.out.println("invalid URL"+mue);
                }
            }
        }

        // handle toggle clicks
        ta = found_boxes[2];
        if(ta!=null) {
            eq.getHandler().showStatus("Click to toggle expression");
            eq.getHandler().showStatus(ta.active_text);
        	if(evt.getID()==MouseEvent.MOUSE_CLICKED) {
        	    // The redraw casts eq to PEquation, so clicking a toggle requires this handler to
        	    // have been built with a PEquation.
        	    ta.toggle();
                ((PEquation) eq).redraw();
                eq.getHandler().repaint();
            }
        }
        
        // handle math clicks
        Box tempBox = found_boxes[1];
        // Slot 1 only updates the status line; it is never highlighted and clicks on it do
        // nothing.
        if (tempBox!=null) {
        	String outStr=(tempBox.getAttributeByKey((short) 70).length()>0)?
        		tempBox.getAttributeByKey((short) 70):
        		tempBox.getAttributeByKey((short) 45);
        	eq.getHandler().showStatus(outStr);
        }

        // handle link references
		ta = found_boxes[6];
		// Highlighted like slot 0. Its status changes only when key 70 is non-empty, otherwise
		// earlier status output stands.
		if (ta!=null) {
            
            if (!extraFGhighlights.contains(ta) && 
                ta.getAttributeByKey((short) 68).length()>0) {
                ta.pushAttribute((short) 4,
                    ta.getAttributeByKey((short) 68));
                extraFGhighlights.addElement(found_boxes[6]);
            }
            if (!extraBGhighlights.contains(ta) && 
                ta.getAttributeByKey((short) 69).length()>0) {
                ta.pushAttribute((short) 17,
                    ta.getAttributeByKey((short) 69));
                extraBGhighlights.addElement(found_boxes[6]);
            }
            
			// display status output
            if( ta.getAttributeByKey((short) 70).length()>0 )
        	    eq.getHandler().showStatus(ta.getAttributeByKey((short) 70));
        }

        // handle TD highlights
        ta = found_boxes[4]; // TD
        // Slots 4 and 5 push the value of key 45 to attribute 4 and attribute 17 respectively,
        // without checking for an empty value.
        if(ta != null){
            if(!extraFGhighlights.contains(ta)){
                ta.pushAttribute((short) 4, ta.getAttributeByKey((short) 45));
                extraFGhighlights.addElement(found_boxes[4]);
            }
        }
        
        // handle TD background highlights
        ta = found_boxes[5]; // TD-BG
        if(ta != null){
            if(!extraBGhighlights.contains(ta)){
                ta.pushAttribute((short) 17, ta.getAttributeByKey((short) 45));
                extraBGhighlights.addElement(ta);
            }
        }
        
		 // The message text is sent after all action status calls in this event.
		 if (found_msg_box!=null) {
        	eq.getHandler().showStatus(found_msg.msgText);
        }
		
		// Slots are cleared so the next event starts fresh, while the highlight vectors carry over
		// and let the leave branch find what to pop.
		found_boxes[0] = null;
		found_boxes[1] = null;
        found_boxes[2] = null;
        found_boxes[3] = null;
        found_boxes[4] = null;
        found_boxes[5] = null;
		found_boxes[6] = null;
		found_msg_box = null;
        found_msg = null;

    }

    /**
     * Pushed attributes are not popped here. After this call the arrays are null, so
     * registerAction, registerMessage and handleAction must not be called again.
     */
    public void destroy() {
        boxes = null;
        found_boxes = null;
        messages = null;
        if(!extraFGhighlights.isEmpty()){
            extraFGhighlights.removeAllElements();
        }
        if(!extraBGhighlights.isEmpty()){
            extraBGhighlights.removeAllElements();
        }
        extraFGhighlights = null;
        extraBGhighlights = null;
    };
}
