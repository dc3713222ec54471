package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandler;

/**
	MSqrt element
*/

public class MSqrt extends MRoot {

	public MSqrt(Box dad) {
		super(dad);
		type=4;
	}

	public MSqrt() {
		super();
		type=4;
	}

	public MSqrt( Equation theApp ) {
		super(theApp);
		type=4;
	}

	public void size() {

		int kids = children.size();

		// The exact class name is compared, so subclasses of Box do not count as the placeholder
		// second child.
		if ( kids!=2 || ! "welmefen.schema.Box".equals(getChild(1).getClass().getName()) ) {
			// make sure Sqrt has a right hand argument.
			// make sure the left hand argument is grouped into a single thing
			// or create a blank box to put here.

		
			if ( kids==1 ) {
				addChild(new Box(this));
			} else if ( kids==0 ) {
				addChild(new Box(this)); // left side
				addChild(new Box(this)); // right side
			} else {
				// Every existing child is moved into one MRow, then an empty Box is appended,
				// which leaves exactly two children.
				Box combine = new MRow(this);
				while( children.size()>0 ) {
					combine.addChild(this.removeChildAt(0));
				}
				addChild(combine);
				addChild(new Box(this));
			}
		}
		
		// The parent size runs only after the two-child shape is in place.
		super.size();
	}

	public void printSelected(String bonus, OutputHandler u, boolean all,boolean entities,String elementType, boolean flipit,int edited) { 
		if ( all && !reverse_video ) {
			for ( int i=0;i<this.children.size(); i++ ) {
				Box child = getChild(i);
				child.printSelected(bonus,u,all,entities,elementType, flipit,edited);
			}
			return;
		}


		if ( flipit && cpeer!=null ) {
			// the complement peer does the export instead of this box.
			cpeer.printSelected(bonus,u,all,entities,elementType,flipit,edited);
			return;
		}


		// Only child 0 is exported; the placeholder second child is never printed.
		if ( this.children.size()==0 ) {
			u.println(bonus + makeHead(false,elementType) + "</" + makeTag(elementType) + ">");
		} else {
			u.println(bonus + makeHead(false,elementType));
			String newBonus = bonus + "  ";
			Box child0  = getChild(0);
			child0.printSelected(newBonus,u,all,entities,elementType,flipit,edited);
			u.println(bonus + "</" + makeTag(elementType) + ">");
		}
	}
}
