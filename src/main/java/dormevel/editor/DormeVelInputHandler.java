package dormevel.editor;

import java.awt.Event;

import dormevel.schema.Box;
import dormevel.schema.MI;
import dormevel.schema.MN;
import dormevel.schema.MO;
import dormevel.schema.MRow;

/**
 * Routes key events by tokenizing_state: 0 is movement, 1 to 3 build MI, MN or MO boxes. Movement
 * keys are tested first in every state, so they always end a token.
 */
public class DormeVelInputHandler extends InputHandler {

	private EditController ef;
	private EEquation eq;
	private int lastTokenizingState;
	private Box lastNewBox;
	private Box newbox;

	public static final int STATE_MI = 1;
	public static final int STATE_MN = 2;
	public static final int STATE_MO = 3;
	public static final int STATE_MSPACE = 4;

	public DormeVelInputHandler(EditController edcont, EEquation eqn) {
		this.ef = edcont;
		this.eq = eqn;
	}

	public boolean handleEvent(Event e) {
		// '^' is caught here in every state, before the state dispatch, so it never reaches
		// state_mo.
		if (e.key == '^') {
			Box cur = eq.getECursor().getBox();
			Box par = cur.getParent();
			// At the end of a box the box itself is wrapped; otherwise the one before it is. For
			// example, box_id 0 not at end gives -1, which is clamped to 0.
			int pos = eq.getECursor().isAtEnd() ? cur.box_id
					: cur.box_id - 1;
			pos = (pos < 0 ? 0 : pos);
			Box selbox = par.getChild(pos);
			Box newbox;
			eq.storeUndoInfo();
			if (!eq.atTop) { 								

				newbox = Template.makeMSup(par, eq); 	

				// The new MSup is inserted before selbox is removed, and the removal goes by
				// selbox's own box_id rather than pos.
				par.insertChildAt(newbox, pos); 	
				par.removeChildAt(selbox.box_id);
				Box newinnerbox = new MRow(newbox);
				selbox.setParent(newinnerbox);
				newinnerbox.addChild(selbox);
				selbox = newbox.setChild(newinnerbox, 0);
				eq.recursiveRmTemplate(selbox);

				// Child 1 of the MSup is the exponent slot, so typing continues in the
				// superscript.
				eq.getECursor().setBox(newbox.getChild(1));
				eq.getECursor().tunnel();
				ef.re_paint_eq();
			}
			return true;
		}
		// Any other state, including STATE_MSPACE, leaves the event unhandled.
		switch (tokenizing_state) {
		case 0:
			return state_movement(e);
		case STATE_MI:
			return state_mi(e);
		case STATE_MN:
			return state_mn(e);
		case STATE_MO:
			return state_mo(e);
		}
		;
		return false;
	}

	private boolean state_mn(Event e) {
		if (this.is_movement(e)) {
			tokenizing_state = 0;
			state_change();
			// Need to reevaluate the current event in new context
			return state_movement(e);
		} else if (this.is_mi(e)) {
			tokenizing_state = STATE_MI;
			state_change();
			// Need to reevaluate the current event in new context
			return state_mi(e);
		} else if (this.is_mn(e)) {
			// Undo info is stored before the limit check, so a rejected key still records an undo
			// step.
			eq.storeUndoInfo();
			Box cur = eq.getECursor().getParent();
			// If the parent already has the maximum number of children, ignore
			// the keypress.
			if ((cur != null)
					&& (eq.getTextMode() != 2)
					&& (cur.children.size() >= 
					    ((Integer) eq.maxChildren.get(cur.getClass().getName())).intValue()))
				return false;
			// Both branches are the same: every digit gets its own MN box.
			if (newbox == null) {
				newbox = new MN(eq.getECursor().getParent());
				newbox.addData(new Character((char) e.key).toString());
				eq.InsertBox((MN) newbox);
				ef.update_all();
			} else {
				newbox = new MN(eq.getECursor().getParent());
				newbox.addData(new Character((char) e.key).toString());
				eq.InsertBox((MN) newbox);
				ef.update_all();
			}
			eq.setTainted(true);
		} else if (this.is_mo(e)) {
			tokenizing_state = 3;
			state_change();
			// Need to reevaluate the current event in new context
			return state_mo(e);
		} else {
			// do nothing
		}

		return true;
	}

	private boolean state_mi(Event e) {
		if (this.is_movement(e)) {
			tokenizing_state = 0;
			state_change();
			// Need to reevaluate the current event in new context
			return state_movement(e);
		} else if (this.is_mi(e)) {
			eq.storeUndoInfo();
			Box cur = eq.getECursor().getParent();
			// In text mode 2 there is no limit. Otherwise every parent class name must have an
			// Integer entry in maxChildren, or the unboxing throws.
			if ((cur != null)
					&& (eq.getTextMode() != 2)
					&& (cur.children.size() >= 
					    ((Integer) eq.maxChildren.get(cur.getClass().getName())).intValue()))
				return false;
			if (newbox == null) {					// TODO: COMBINE WITH OTHER CASE
				newbox = new MI(cur);
				// A space becomes a "&thinsp;" entity inside an MI.
				if (e.key == 32) {
					newbox.addData("&thinsp;");
				} else {
					newbox.addData(new Character((char) e.key).toString());
				}
				eq.InsertBox((MI) newbox);
				ef.update_all();
			} else {
				newbox = new MI(cur);
				if (e.key == 32) {
					newbox.addData("&thinsp;");
				} else {
					newbox.addData(new Character((char) e.key).toString());
				}
				eq.InsertBox((MI) newbox);
				ef.update_all();
			}
			eq.setTainted(true);
		} else if (this.is_mn(e)) {
			tokenizing_state = STATE_MN;
			state_change();
			// Need to reevaluate the current event in new context
			return state_mn(e);
		} else if (this.is_mo(e)) {
			tokenizing_state = STATE_MO;
			state_change();
			// Need to reevaluate the current event in new context
			return state_mo(e);
		} else {
			// do nothing
		}

		return true;
	}

	private boolean state_mo(Event e) {
		if (this.is_movement(e)) {
			tokenizing_state = 0;
			state_change();
			// Need to reevaluate the current event in new context
			return state_movement(e);
		} else if (this.is_mi(e)) {
			tokenizing_state = STATE_MI;
			state_change();
			// Need to reevaluate the current event in new context
			return state_mi(e);
		} else if (this.is_mn(e)) {
			tokenizing_state = STATE_MN;
			state_change();
			// Need to reevaluate the current event in new context
			return state_mn(e);
		} else if (this.is_mo(e)) {
			eq.storeUndoInfo();
			Box cur = eq.getECursor().getParent();
			// If the parent already has the maximum number of children, ignore
			// the keypress.
			if ((cur != null)
					&& (eq.getTextMode() != 2)
					&& (cur.children.size() >= 
					    ((Integer) eq.maxChildren.get(cur.getClass().getName())).intValue()))
				return false;
			// With no cursor parent, the operator is attached to the equation root.
			if (eq.getECursor().getParent() == null) {
				newbox = new MO(eq.root); 			
			} else {
				newbox = new MO(eq.getECursor().getParent());
			}if (e.key == '<') {
				// '<' and the apostrophe are stored as entities; other operators are stored as the
				// literal character.
				newbox.addData("&lt;"); 		 
			} else if (e.key == '\'') {
				newbox.addData("&prime;");
			} else {
				newbox.addData(new Character((char) e.key).toString());
			}
			eq.InsertBox((MO) newbox);
			ef.update_all();
			eq.setTainted(true);
		} else {
			// do nothing
		} 

		return true;
	}

	private boolean state_movement(Event e) {
		if (e.key == Event.LEFT) {
			boolean fl = eq.getECursor().moveLeftOrUp();
			if (!fl)
				return fl;
			ef.re_paint_eq();
			return fl;
		} else if (e.key == Event.RIGHT) {
			boolean fl = eq.getECursor().moveRightOrUp();
			if (!fl)
				return fl;
			ef.re_paint_eq();
			return fl;
		} else if (e.key == 1005) { 	// enter child
			boolean fl = eq.getECursor().enter();
			if (!fl)
				return fl;
			ef.re_paint_eq();
			return fl;
		} else if (e.key == 1004) { 	// leave child
			if (eq.getECursor().getBox().getParent().getParent() == null) {
				return false;
			} // don't leave root element
			boolean fl = eq.getECursor().leave();
			if (!fl)
				return fl;
			ef.re_paint_eq();
			return fl;
		} else if (e.key == Event.BACK_SPACE) { 
			// Undo info is stored even when backSpace then fails.
			eq.storeUndoInfo();
			boolean fl = eq.getECursor().backSpace();
			if (!fl)
				return fl;
			eq.setTainted(true);
			ef.re_paint_eq();
			return fl;
		} else if (e.key == 127) {
			eq.storeUndoInfo();
			boolean fl = eq.getECursor().delete();
			if (!fl)
				return fl;
			eq.setTainted(true);
			ef.re_paint_eq();
			return fl;
		} else if (this.is_mi(e)) {
			tokenizing_state = 1;
			state_change();
			// Need to reevaluate the current event in new context
			return state_mi(e);
		} else if (this.is_mn(e)) {
			tokenizing_state = 2;
			state_change();
			// Need to reevaluate the current event in new context
			return state_mn(e);
		} else if (this.is_mo(e)) {
			tokenizing_state = 3;
			state_change();
			// Need to reevaluate the current event in new context
			return state_mo(e);
		} else {
			// Unrecognised keys are reported as unhandled.
			return false; 
		}
	}

	/**
	 * Clearing newbox makes the next key in the new state start a fresh box.
	 */
	public void state_change() {
		ef.update_all();
		newbox = null;
	}

	private boolean is_mi(Event e) {
		if (e.id == Event.KEY_ACTION || e.id == Event.KEY_ACTION_RELEASE) {
			return false;
		}
		if (Character.isLowerCase((char) e.key) || Character.isUpperCase((char) e.key) 
				|| e.key == 32) {	// space
			return true;
		}
		return false;
	}

	private boolean is_mn(Event e) {
		return (Character.isDigit((char) e.key) || (e.key == '.'));
	}

	private boolean is_mo(Event e) {
		if (e.key == '+' || e.key == '-' || e.key == '*' || e.key == '/'
				|| e.key == '(' || e.key == ')' || e.key == '[' 
				|| e.key == ']' || e.key == '{' || e.key == '}' 
				|| e.key == '=' || e.key == '>' || e.key == '<' 
				|| e.key == '!' || e.key == '~' || e.key == ':' 
				|| e.key == ';' || e.key == '^' || e.key == '|' 
				|| e.key == ',' || e.key == '\'' || e.key == '?' 
				|| e.key == '_') {
			return true;
		} else {
			return false;
		}
	}

	private boolean is_movement(Event e) {
		if (e.key == Event.LEFT || e.key == Event.RIGHT || e.key == 1004
				|| e.key == 1005 || e.key == Event.BACK_SPACE
				|| e.key == 127) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * lastNewBox is what findMatching gives for newbox within selbox..endbox, or null when no box
	 * was being built.
	 */
	public void saveState(Box selbox, Box endbox) {
		ef.enableUndoMenu();
		lastNewBox = null;
		if (newbox != null)
			lastNewBox = eq.findMatching(selbox, endbox, newbox);
		lastTokenizingState = tokenizing_state;
	}

	/**
	 * This restores the pair kept by the last saveState; repeated calls restore the same values.
	 */
	public void restoreState() {
		ef.disableUndoMenu();
		newbox = lastNewBox;
		tokenizing_state = lastTokenizingState;
	}

	/**
	 * Unlike state_change, this keeps newbox.
	 */
	public void setState(int s) {
		tokenizing_state = s;
		ef.update_all();
	}
}
