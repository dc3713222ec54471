/*
 * Tracks the editing position inside a tree of Box nodes and moves it in response to keys and
 * mouse clicks. The position is a current box plus an at_end flag that says whether the caret sits
 * after that box rather than before it. Navigation steps between siblings, descends with tunnel
 * and climbs with leave. backSpace and delete remove boxes and refill parents left below their
 * minimum child count with Template placeholders. Most methods use ef without a null check, so
 * setEEquation must run before them; text_mode_check then keeps the editor's text mode and current
 * template in step with the box.
 */
package dormevel.editor;

import java.awt.Color;
import java.awt.Graphics;

import dormevel.constants.AttributeConstants;
import dormevel.schema.Box;
import dormevel.schema.MRow;

public class Cursor extends dormevel.schema.Box implements dormevel.constants.AttributeConstants {
	/**
	 * Editor whose root, templates, text mode and redraws the cursor drives; null until
	 * setEEquation.
	 */
	private EEquation ef = null;
	private Box box = null;
	/**
	 * False puts the caret before box, true after it; paint and the moves read it.
	 */
	private boolean at_end = false;
	/**
	 * When true, stepping right past the last cell or row of a table appends a new one.
	 */
	private boolean add_template = true;


	public boolean enter(){

		// Returns false without moving when box has no children, but clears the selection and
		// redraws first.
		ef.root.clearSelection(); 
		ef.redraw ();
		ef.repaint();
	
		if (box.children.size() == 0){
			return false;
		}else{
			
			setBox(box.getChild (0));
			// Keeps descending until it reaches a box with type bit 1 or 2 set.
			tunnel ();
			text_mode_check();
			at_end = false;
			
		}// else
		
		return true;
	}// enter []
	
	public boolean backSpace(){


		Template new_temp = null;
		Box bx2 = ef.root.cutSelected();
		// With nothing selected, a top-level box has no parent to remove it from.
		if (bx2 == null && box.getParent() == null) return false;

		// The only child of a plain Box parent is kept, so the top level never empties.
		if (bx2==null && box.getParent().children.size() == 1 && box.getParent().getClass().getName().equals("dormevel.schema.Box")) return false;
		
		// At the end, the current box itself is removed and the caret lands on its left sibling,
		// or on the parent when it was first (next_pos is -1). Example: box_id 3 removes child 3
		// and selects child 2.
		if (at_end){

			int next_pos = box.box_id-1;
			Box removed = bx2;
			if (removed == null) {
				
				removed = box.getParent().removeChildAt(box.box_id);

			}
			ef.recursiveRmTemplate (removed);
			new_temp = insertNecessaryTemplates(removed);
			if (new_temp != null){
				setBox(new_temp);	
				at_end = false; 
			} else if (next_pos < 0){
				setBox(removed.getParent ());
			} else {				
				setBox(removed.getParent ().getChild (next_pos));
				
			}// else
			
		} else{
			
			// Caret before the first child with no selection: nothing lies to the left.
			if ((bx2==null) && box.box_id == 0){
				return false;

			} else if (bx2 == null) {
					
				// Removes the left sibling; the cursor stays on the current box unless a template
				// had to be inserted.
				Box removed = box.getParent().removeChildAt(box.box_id - 1);

				ef.recursiveRmTemplate (removed);
				new_temp = insertNecessaryTemplates(removed);
				if (new_temp != null){
					
					setBox(new_temp);			
					at_end = false;
				}// if
			} else if (bx2.getParent().getParent() == null && bx2.getParent().getNumChildren() == 0) {
				// the cut emptied the top level: put a fresh row back in
				setBox(bx2.getParent());
				setAtEnd(false);
				ef.InsertBox(Template.makeMRow(bx2.getParent(), ef));
				tunnel();
			} else {
				// After a cut, the caret goes to the child now at the cut box's index, else the
				// one before it, else the parent.
				Box next = bx2.getParent().getChild(bx2.box_id);
				if (next == null) next = bx2.getParent().getChild(bx2.box_id - 1);
				setBox(next == null ? bx2.getParent() : next);
			}// else
						
		}// else
		
		// Redraws here only when a selection was cut.
		if (bx2 != null){
			ef.redraw(); 
			ef.repaint(); 			
			ef.handler.getComponent().repaint();
		}// if
		text_mode_check();
		return true;
	}// backKey()

	
	/**
	 * Precondition: any box with type bits 1 and 2 both clear has at least one child, since
	 * getChild(0) is taken without a check.
	 */
	public void tunnel (){

		if (((box.type & 2) == 0) && ((box.type & 1) == 0)){

			setBox(((Box)box).getChild(0));
			tunnel();
			
		} else {
			if (((box).getClass().getName().equals("dormevel.editor.Template"))) at_end = false;
			text_mode_check();
		}	
	}// []
	
	/**
	 * Gives the opening head and closing tag of the current box only, with nothing between them.
	 */
	public String toString(){
		String ret = new String(box.make_head ());
		ret += "</" + box.make_tag () + ">";
		return ret;
	}//[]

	 public Cursor (Box b) {
			box = b;
		}// []

	 public Box getParent(){
		 return box.getParent ();
	 }// []
		
	public void paint (java.awt.Graphics g) {
		int cursorWidth = box.getWidth();
		int cursorHeight = box.getHeight();
		int cursorX = box.absleft;
		int cursorY = box.abstop;
		
		// A zero-height box gets a 20-pixel caret drawn upward from its top.
		if (cursorHeight < 1){ // keep the cursor visible for empty boxes
			cursorHeight = 20;
			cursorY -= cursorHeight;
		}
		
		if (cursorWidth < 1){
			cursorWidth = 1;
		}
		
		// XOR drawing means painting the caret again in the same place erases it.
		g.setXORMode(java.awt.Color.cyan);		
		
		if (box.getReverseVideo())
					g.setColor(box.resolveColor(17));
		else		g.setColor(box.resolveColor(4));

		// Two-pixel vertical bar at the right edge when at_end, else at the left; type bit 0x40
		// adds an underline.
		if (at_end){
			g.drawLine(cursorX + cursorWidth, cursorY,
					   cursorX + cursorWidth, cursorY + cursorHeight);
			g.drawLine(cursorX + cursorWidth + 1, cursorY,
				   	   cursorX + cursorWidth + 1, cursorY + cursorHeight);
			if ((((Box)box).type & 0x40) == 64)
				g.drawLine(cursorX, cursorY + cursorHeight,  cursorX + cursorWidth, cursorY + cursorHeight);
		} else{
			g.drawLine(cursorX, cursorY, cursorX, cursorY + cursorHeight);
			g.drawLine(cursorX + 1, cursorY, cursorX + 1, cursorY + cursorHeight);	
			if ((((Box)box).type & 0x40) == 64)
				g.drawLine(cursorX, cursorY + cursorHeight,  cursorX + cursorWidth, cursorY + cursorHeight); 
		}//else
		
		g.setXORMode(java.awt.Color.white);
		
		// Outlines the enclosing box in light gray.
		Box p = box.getParent();			
		if (p != null){
			g.setColor(java.awt.Color.lightGray);
			g.drawRect (p.absleft, p.abstop, p.getWidth(), p.getHeight());
		}// if				
			
	}// paint

	/**
	 * Returns the deepest box whose bounds, edges included, hold the point, or null. Children are
	 * tried last to first, so a later child wins where boxes overlap.
	 */
	private Box move_recurse (int x, int y, Box recurse_box) {

		if ((x >= recurse_box.absleft)
		 && (y >= recurse_box.abstop)
		 && (x <= recurse_box.absleft + recurse_box.getWidth())
		 && (y <= recurse_box.abstop + recurse_box.getHeight ())) { //between these coordinates
			
			for (int i = recurse_box.children.size() - 1;i >= 0; --i) {
					Box b = move_recurse (x,y,(Box) recurse_box.getChild(i));				        
				if (b != null) { return b; }
			}
			return recurse_box;
		}
		else { return null; }
	}// []
	
	public void setAddTemplate (boolean bool){ //just an access routine
		add_template = bool;
	}// []

	public void setAtEnd(boolean bool){
		at_end = bool;
	}//[]
	
	public void setBox(Box b){
		box=b;
	}// setBox[]
	
	public Box getBox(){
		return box;
	}// getBox []
	
	 /* moves to the enclosing box unless it is top level; at_end is set when it is its parent's last child */
	public boolean leave (){

		ef.root.clearSelection();
		Box newPar = box.getParent ().getParent ();
		// Refuses when the grandparent is null or a plain Box, keeping the cursor below the
		// top-level row.
		if ((newPar == null) || newPar.getClass().getName().equals("dormevel.schema.Box")){
			ef.redraw();
			ef.repaint();
			return false;
		} else {
			setBox(box.getParent ());
			text_mode_check();

			if (box.box_id >= box.getParent ().children.size ()-1){
					at_end = true;
			}//if
			else{
					at_end = false;
			}//else
			
			return true;
		}// else
	}// leave [] 


	/**
	 * diff is the minimum child count registered in minChildren for the parent's class, less its
	 * current count; the class needs an entry there or unboxing fails. Example: an MFrac with
	 * minimum 2 left with one child gets one MRow holding a Template at the removed box's old
	 * index. Other parents get a single bare Template whatever diff is. The last template inserted
	 * is made current and returned.
	 */
	public Template insertNecessaryTemplates(Box new_box){

		Template ret = null;
		Box parent = new_box.getParent();
		
		String ptag = parent.getClass().getName();	
		int diff = ((Integer)ef.minChildren.get(ptag)).intValue() - parent.getNumChildren();
		if (diff > 0){

			String pclass = parent.getClass().getName();			
			if (pclass.equals("dormevel.schema.MFrac") || pclass.equals("dormevel.schema.MSqrt")
				|| pclass.equals("dormevel.schema.MRoot") || pclass.equals("dormevel.schema.MSub")
				|| pclass.equals("dormevel.schema.MSup") || pclass.equals("dormevel.schema.MSubsup")
				|| pclass.equals("dormevel.schema.MUnder") || pclass.equals("dormevel.schema.MOver")
				|| pclass.equals("dormevel.schema.MUnderover")){

				for (int i=0; i < diff; i++){						
					MRow mr = new MRow(parent);
					parent.insertChildAt (mr, new_box.box_id+i);							
					Template newTemp = new Template(mr);
					mr.addChild(newTemp);
					ef.addTemplate(newTemp);
					ef.setCurrentTemplate (newTemp);		
					ret = newTemp;
				}// for

		
			} else {				
				Template newTemp = new Template(parent);
				parent.insertChildAt (newTemp, new_box.box_id);
				ef.addTemplate(newTemp);
				ef.setCurrentTemplate(newTemp);
				ret = newTemp;
				
			}// else
			
		}// if	
		
	return ret;
	}// insertNecessary [] returns inserted template


	 //move to previous box

	public boolean moveLeft(){
		return moveLeft(false);
	}//moveLeft []
		
	public boolean moveLeft(boolean upward){
			
		ef.root.clearSelection();

		if (at_end || (box.box_id != 0)){
				
			// From after a box, stepping left only moves the caret to before the same box.
			if (at_end){
							
					at_end = false;

			}// if
			else{			

				setBox (box.getParent ().getChild (box.box_id - 1));
						
				String tag  = box.getParent().getClass().getName();			
					
				// Landing on child 1 of an MSup or MOver triggers one more step left, so that
				// child is skipped.
				if ((tag.equals("dormevel.schema.MSup") || tag.equals("dormevel.schema.MOver")) && box.box_id == 1)
						moveLeft();
					
			}// else

			text_mode_check();

			return true;
			
		} else {
			// At the first position, upward mode leaves the parent; a lone Template also keeps
			// moving left past it, otherwise the caret sits before the enclosing box.
			if (upward){
			
				if ((box.getParent().children.size()==1) && (box.getClass().getName().equals("dormevel.editor.Template"))){
					if (!leave()) return false;
					if (upward) return moveLeftOrUp();
					else return moveLeft();
				} else {					
					leave();					
					at_end = false;
					return true;
				}// else
			} else {
				// Without upward, the first position is a hard stop.
				return false;
			}// else
		}// else
		
	}// moveLeft []

	
	public boolean moveRight(){
			
		return moveRight(false);
	}// moveRight []

	public boolean moveRight(boolean upward){
			
		ef.root.clearSelection();


		// At the root the caret can only go to its end.
		if (box.getParent() == null){
			at_end = true;
		} else if (box.box_id >= ((Box)box.getParent ()).children.size () -1){
			// Under a parent with type bit 0x40: from the end, leave; a lone Template leaves and
			// keeps moving; otherwise the caret goes to the end of the last child.
			if ((((Box) box.getParent()).type & 0x40) == 64){
				if (at_end) {
	
						return leave();

				} else if ((box.getParent().children.size()==1) && (box.getClass().getName().equals("dormevel.editor.Template"))){
	
					if (!leave()) return false;
					if (upward) return moveRightOrUp();
					else return moveRight();
				}// if
				else {
				
					at_end = true;
				}// else
			}// if
			else {
				
				// Other parents only react in upward mode, leaving and retrying with at_end set
				// when the new box is last; otherwise true is returned without moving.
				if (upward){				
					leave();		
					if (box.box_id == box.getParent ().children.size() -1) at_end = true;
					return moveRight(false);
				}//if				
			}// else
			
		}// if
		else{
		
							
			setBox(box.getParent ().getChild (box.box_id + 1));		
			
			String tag  = box.getParent().getClass().getName();
			
			// Child 1 of an MSup or MOver is skipped, as in moveLeft.
			if (tag.equals("dormevel.schema.MSup") || tag.equals("dormevel.schema.MOver"))
				if (box.box_id == 1) moveRight();
				
			// Reaching child 2 of an MSub or MUnder turns back left, or climbs out in upward mode.
			if (tag.equals("dormevel.schema.MSub") || tag.equals("dormevel.schema.MUnder"))
				if (box.box_id == 2){
					if (upward) return moveRightOrUp();
					else return moveLeft();
				}// if
				
			if (tag.equals("dormevel.schema.MSqrt")){
				
				// Stepping onto child 1 of an MSqrt leaves the root instead.
				if (box.box_id == 1){
					leave();
					
					text_mode_check();
					
					return true;
				}// if
			} // if
			
			tunnel();
			
		}// else
		
  
    	if (at_end){

			if (add_template){	//sentinel - NB: must reverse flag prior to adding
				
				Box nibox = null;				
				// An MTable gets a new MTr and an MTr a new MTd; other parents get nothing, and
				// tunnel then enters the new box.
				if (box.getParent().getClass().getName().equals("dormevel.schema.MTable")){

					nibox = Template.makeMTr(box.getParent(),ef);

				}// if
				else if (box.getParent().getClass().getName().equals("dormevel.schema.MTr")){
									
					nibox = (Template.makeMTd(box.getParent(),ef));
				}// if

				if (nibox != null){
					add_template = false;				
					ef.InsertBox(nibox); //template 			
					add_template = true;
					tunnel ();
				}// if
			} // if

		}// if
		text_mode_check();
		return true;
	}// moveRight []

	/**
	 * Mode 2 while on a Template, which also becomes current, mode 1 elsewhere; does nothing
	 * before setEEquation.
	 */
	private void text_mode_check(){
			
		if (ef != null){

			if (box.getClass().getName().equals("dormevel.editor.Template")){
				ef.text_mode = 2;
				ef.setCurrentTemplate((dormevel.editor.Template)box);
			} else {
				ef.text_mode = 1;

			}// else				
		}// if

	}// text_mode_check

	
	public boolean isAddTemplate(){	//just an access routine		
		return add_template;
	}// [] accessor to private var
	
	public boolean isAtEnd(){
		return at_end;
	}//accessor
	
	public boolean delete(){
		
		Box del = ef.root.cutSelected();
		Box newb = null;
		if (del == null) {
			// Without a selection, a box with no parent cannot be deleted and false is returned.
			if (box==null || box.getParent ()==null) return false;
			del = box.getParent ().removeChildAt(box.box_id);
		}
		ef.recursiveRmTemplate(del);
		insertNecessaryTemplates(del);
		// The caret goes to the box that moved into the removed index, else the previous one, else
		// the parent, then tunnels down.
		newb = del.getParent ().getChild(del.box_id);
		if (newb == null) newb = del.getParent ().getChild(del.box_id - 1);
		if (newb == null) newb = del.getParent ();
		setBox(newb);
		tunnel();
		return true;
	}// delete

	public boolean moveLeftOrUp(){
		return moveLeft(true);
	}// moveLOrU 

	public boolean moveRightOrUp(){
		return moveRight(true);
	}// moveRightOrUp []

	 /* Move cursor according to mouse location */
	public boolean move(int x, int y, Box root){

		// Clamps x to the root's right edge so clicks beyond the equation still hit it.
		if (x > ef.root.absleft + ef.root.getWidth ()){
			x = ef.root.absleft + ef.root.getWidth();
			
		}// if
		
		Box bs = move_recurse (x, y, root);

		if (bs != null){
 
			setBox(bs);
			
			text_mode_check();

			// at_end is chosen when the click is nearer the right edge. Example: absleft 10, width
			// 20, x 25 gives 5 against 15; the box must also be its parent's last child and not a
			// Template.
			if ((box.absleft+box.getWidth()-x < x-box.absleft)  //right side closer
					&&  box.getParent() != null && (box.box_id == box.getParent().getNumChildren()-1) //rightmost child
					&&  !(box.getClass().getName().equals("dormevel.editor.Template"))) //not Template
						at_end = true;
			else at_end=false;
			return true;
		} else {
			return false;
		}// else
	}// public move []

	 public void setEEquation (EEquation eeq){
		ef = eeq;

	}// accessor
	


}// public class Cursor
