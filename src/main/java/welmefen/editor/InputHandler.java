package welmefen.editor;

import java.awt.Event;

import welmefen.schema.Box;

/**
 * This class represents an additional event handler.
 * The default handler simply does nothing.
 */

public class InputHandler {

  /**
	 * Default state used by <code>setState</code> for moving
	 * around the document.
	 */
	
  public static final int STATE_MOVEMENT = 0;
    
  // Recording the state of the handler.

  public int tokenizing_state = STATE_MOVEMENT;
    
  /**
	 * Sets the state of the input handler.
	 */
	
  public void setState(int state) { tokenizing_state = state; }
    
  /**
	 * Saves the handler's current state.
	 *
	 * @param froot The <code>Box</code> containing the 
	 *   <code>from</code> caret.
         * @param troot The <code>Box</code> containing the 
	 *   <code>to</code> caret.
	 */

  public void saveState(Box froot, Box troot) { } 

  /**
	 * Saves the handler's current state before the equation changes.
	 */

  public void saveState() { } 

  /**
	 * Tells the handler that the equation's state has changed.
	 */

  public void stateChanged() { } 

  /**
	 * Restores the handler's current state.
	 */

  public void restoreState() { } 
    
  /**
	 * Does nothing by default.
	 */

    public boolean handleEvent(Event evt) { return false; }
}
