/*
 * Builds the editor's blank math structures (fractions, roots, scripts, sums, products, integrals,
 * tables, parentheses) as trees of schema boxes whose empty slots are Template placeholders. Each
 * factory wraps every slot in its own MRow, adds it to the parent container in child order, and
 * registers the placeholder with the EEquation through addTemplate, usually finishing with
 * setCurrentTemplate so typing starts in a chosen slot. Operator factories build a three-slot
 * MUnderover or MSubsup first, then replace slot 0 with an MO symbol and unregister that slot's
 * placeholder, keeping the equation's placeholder list matching the tree. A Template itself is a
 * leaf box sized as an xheight square and painted as an outline, or filled when cursor_on is set.
 */
package dormevel.editor;

import java.awt.Color;
import java.awt.Graphics;

import dormevel.schema.Box;
import dormevel.schema.MFrac;
import dormevel.schema.MO;
import dormevel.schema.MOver;
import dormevel.schema.MRoot;
import dormevel.schema.MRow;
import dormevel.schema.MSqrt;
import dormevel.schema.MStyle;
import dormevel.schema.MSub;
import dormevel.schema.MSubsup;
import dormevel.schema.MSup;
import dormevel.schema.MTable;
import dormevel.schema.MTd;
import dormevel.schema.MTr;
import dormevel.schema.MUnder;
import dormevel.schema.MUnderover;
import dormevel.util.OutputHandler;

public class Template extends Box
{
    /**
     * Read only by paint: false draws the placeholder as an outline, true as a filled square
     * marking the cursor.
     */
    private boolean cursor_on = false;
    
    /**
     * Result is an MRow holding [MUnderover(sigma, limit, limit), summand row]; of the four
     * placeholders created, three stay registered.
     */
    public static MRow makeSummation(Box parent, EEquation neq)
    {
	MRow mr = new MRow(parent);
	// Sets attribute 21 on the outer row, as the short sum and product factories also do when
	// use_mrow is true.
	mr.setAttribute(21,"true");

	//insert MUnderOver
	Box munder = makeMUnderover(mr,neq);
	//insert MRow
	Box mr1 = makeMRow(parent,neq);
	//insert sigma
	Box new_mo = new MO(munder);
	new_mo.addData("&sum;");
	//remove mrow
	Box rem_mr = munder.removeChildAt(0);
	// Each row from makeMUnderover holds exactly one Template as child 0, so this cast holds;
	// unregistering it keeps the equation from tracking a slot that is no longer in the tree.
	Template temp = (Template)rem_mr.getChild(0);
	neq.removeTemplate(temp);
	
	// Putting the operator back at index 0 restores the base position, so the children are
	// operator, then the two limit rows.
	munder.insertChildAt(new_mo,0);
	mr.addChild(munder);
	mr.addChild(mr1);
	
	// makeMUnderover left the cursor on the placeholder just removed, so it must be moved
	// afterwards, here to the slot in child 1.
	neq.setCurrentTemplate((Template)(munder.getChild(1).getChild(0)));

	return mr;
    }
        
    /**
     * Two single-placeholder rows, both registered, with the cursor on the first.
     */
    public static MUnder makeMUnder(Box parent, EEquation neq)
    {
	MUnder munder = new MUnder(parent);
	
	Box mr1 = new MRow(munder);
	Box mr2 = new MRow(munder);
		
	Template t2 = new Template(mr1);
	Template t3 = new Template(mr2);
	
	mr1.addChild(t2);
	mr2.addChild(t3);

	munder.addChild(mr1);
	munder.addChild(mr2);
	
        neq.addTemplate(t2);
	neq.addTemplate(t3);
        neq.setCurrentTemplate(t2);
	return munder;
    }
    
    /**
     * Same two-row layout as makeMUnder, with the cursor on the first row's placeholder.
     */
    public static MRoot makeMRoot(Box parent, EEquation neq)
    {
	MRoot mr = new MRoot(parent);
	
	Box mr1 = new MRow(mr);
	Box mr2 = new MRow(mr);
	
	Template t2 = new Template(mr1);
	Template t3 = new Template(mr2);
	
	mr1.addChild(t2);
	mr2.addChild(t3);        
	
	mr.addChild(mr1);
	mr.addChild(mr2);
	
	neq.addTemplate(t2);
	neq.addTemplate(t3);
	neq.setCurrentTemplate(t2);
	return mr;
    }
    
    /**
     * Same construction as makeSummation with the product sign, but without setting attribute 21.
     */
    public static MRow makeProduct(Box parent, EEquation neq)
    {
	MRow mr = new MRow(parent);
	
	//insert MUnderOver
	Box munder = makeMUnderover(mr,neq);
	//insert MRow
	Box mr1 = makeMRow(parent,neq);
	//insert product sign
	Box new_mo = new MO(munder);
	new_mo.addData("&prod;");
	//remove mrow
	Box rem_mr = munder.removeChildAt(0);
	Template t = (Template)rem_mr.getChild(0);
	neq.removeTemplate(t);
	
	munder.insertChildAt(new_mo,0);
	mr.addChild(munder);
	mr.addChild(mr1);
	
	neq.setCurrentTemplate((Template)(munder.getChild(1).getChild(0)));
	
	return mr;
    }
    
    /**
     * First row is the numerator and second the denominator; typing starts in the numerator.
     */
    public static MFrac makeMFrac(Box parent, EEquation neq)
    {
	MFrac mf = new MFrac(parent);
	
	Box mr1 = new MRow(mf);
	Box mr2 = new MRow(mf);
	
	Template t2 = new Template(mr1);
	Template t3 = new Template(mr2);
	
	mr1.addChild(t2);
	mr2.addChild(t3);
	
	mf.addChild(mr1);
	mf.addChild(mr2);
	
	neq.addTemplate(t2);
	neq.addTemplate(t3);
	neq.setCurrentTemplate(t2);
	return mf;
    }
    
    public Template()
    {
        type = 1;
    }
    
    public Template(Box _parent)
    {
        super(_parent);
        type = 1;
    }
    
    /**
     * Absolute position is the caller's origin plus this box's offset plus the root's scroll
     * offsets, stored on both this box and the root.
     */
    public void paint(Graphics g, int x, int y)
    {
	my_view.root.absleft = x + left + my_view.root.offsetx;
	my_view.root.abstop = y + top + my_view.root.offsety;
	absleft = x + left + my_view.root.offsetx;
	abstop = y + top + my_view.root.offsety;
        g.setColor(Color.black);

	//a filled box marks the cursor position
	if(cursor_on)
	    g.fillRect(absleft,abstop,width-1,height-1);
	else
	    g.drawRect(absleft,abstop,width-1,height-1);
    }
    
    /**
     * Places the placeholder directly in the cell with no wrapping row and leaves the current
     * template unchanged.
     */
    public static MTd makeMTd(Box parent, EEquation neq) 
    {
	MTd mtd = new MTd(parent);
	//insert a temp
	Template temp = new Template(mtd);
	
	mtd.addChild(temp);
	neq.addTemplate(temp);
	
	return mtd;
    }
    
    /**
     * Three single-placeholder rows registered in child order; operator factories later replace
     * child 0.
     */
    public static MUnderover makeMUnderover(Box parent, EEquation neq) 
    {
	MUnderover munu = new MUnderover(parent);
	
	// insert three boxes
	Box mr1 = new MRow(munu);
	Box mr2 = new MRow(munu);
	Box mr3 = new MRow(munu);
	
	//insert a temp in each of the boxes
	Box t1 = new Template(mr1);
	Box t2 = new Template(mr2);
	Box t3 = new Template(mr3);
	
	mr1.addChild(t1);
	mr2.addChild(t2);
	mr3.addChild(t3);
	
	munu.addChild(mr1);
	munu.addChild(mr2);
	munu.addChild(mr3);
	
	neq.addTemplate((Template)t1);
	neq.addTemplate((Template)t2);
	neq.addTemplate((Template)t3);
	
	neq.setCurrentTemplate((Template)t1);
	
	return munu;
    }
    
    
    /**
     * The placeholder is a square one xheight wide for the font at its depth, sitting fully above
     * the baseline: xheight 8 gives an 8 by 8 box with ascent 8, descent 0.
     */
    public void size() 
    {
	setfont(depth);
	height = xheight;
	width = xheight;
	ascent = xheight;
	descent = 0;
	
    }
    
    public static MRow makeShortProduct(Box parent, EEquation neq)
    {
	return makeShortProduct(parent,neq,false);
    }

    public static MRow makeShortDisplayProduct(Box parent, EEquation neq)
    {
	return makeShortProduct(parent,neq,true);
    }
    
    /**
     * Like makeProduct but with no operand row, so two placeholders stay registered; use_mrow
     * additionally sets attributes 21 and 11 on the outer row.
     */
    public static MRow makeShortProduct(Box parent, EEquation neq,boolean use_mrow)
    {
	MRow mr = new MRow(parent);
	if(use_mrow)
	    mr.setAttribute(21,"true");
	//insert MUnderOver
	Box munder = makeMUnderover(mr,neq);

	//insert product sign
	Box new_mo = new MO(munder);
	if (use_mrow)
	    mr.setAttribute(11,"false");
	new_mo.addData("&prod;");
	//remove mrow
	Box rem_mr = munder.removeChildAt(0);
	Template t = (Template)rem_mr.getChild(0);
	neq.removeTemplate(t);
	
	munder.insertChildAt(new_mo,0);
	mr.addChild(munder);
	
	neq.setCurrentTemplate((Template)(munder.getChild(1).getChild(0)));
	
	return mr;
    }

    /**
     * Base row then subscript row; the cursor starts in the base.
     */
    public static MSub makeMSub(Box parent, EEquation neq)
    {
        MSub msub = new MSub(parent);
        
        Box mr1 = new MRow(msub);
        Box mr2 = new MRow(msub);

	Template t1 = new Template(mr1);
	Template t2 = new Template(mr2);
	
	mr1.addChild(t1);
	mr2.addChild(t2);
        
        msub.addChild(mr1);
        msub.addChild(mr2);
        
	neq.addTemplate(t1);
	neq.addTemplate(t2);
        
	neq.setCurrentTemplate((Template)t1);
        return msub;
    }

    public static MRow makeShortSum(Box parent, EEquation neq)
    {
	return makeShortSum(parent,neq,false);
    }   
    
    public static MRow makeShortDisplaySum(Box parent, EEquation neq)
    {
	return makeShortSum(parent,neq,true);
    }  
    
    /**
     * Sigma counterpart of makeShortProduct, leaving the two limit placeholders registered and the
     * cursor on the one in child 1.
     */
    public static MRow makeShortSum(Box parent, EEquation neq, boolean use_mrow)
    {
        
        MRow mr = new MRow(parent);
	if(use_mrow)
	    mr.setAttribute(21,"true");

        //insert MUnderOver
        Box munder = makeMUnderover(mr,neq);
        //insert sigma
        Box new_mo = new MO(munder);
	if (use_mrow)
	    mr.setAttribute(11,"false");
        new_mo.addData("&sum;");
        //remove mrow
        Box rem_mr = munder.removeChildAt(0);
        Template t = (Template)rem_mr.getChild(0);
        neq.removeTemplate(t);

        munder.insertChildAt(new_mo,0);
        mr.addChild(munder);
        
        neq.setCurrentTemplate((Template)(munder.getChild(1).getChild(0)));
        
        return mr;
    }
    
    /**
     * One placeholder, registered but not made current, so the cursor stays where it was.
     */
    public static MSqrt makeMSqrt(Box parent, EEquation neq)
    {
        MSqrt msqrt = new MSqrt(parent);
        
        Box mr = new MRow(msqrt);
        
	Template t = new Template(mr);
        
	mr.addChild(t);
	msqrt.addChild(mr);

	neq.addTemplate((Template)t);
	return msqrt;
    }
    
    /**
     * Helper used for operands such as summands, integral bodies and differentials; it registers
     * its placeholder but does not move the cursor.
     */
    public static MRow makeMRow(Box parent, EEquation neq)
    {
        MRow mr = new MRow(parent);
	//insert template here
	Template temp = new Template(mr);  
	mr.addChild(temp);
	neq.addTemplate(temp);
	return mr;
    }
    
    /**
     * Base row then over-script row, cursor in the base.
     */
    public static MOver makeMOver(Box parent,EEquation neq)
    {
	MOver mover = new MOver(parent);
	
        Box mr1 = new MRow(mover);
        Box mr2 = new MRow(mover);
        
	Template t1 = new Template(mr1);
	Template t2 = new Template(mr2);

	mr1.addChild(t1);
	mr2.addChild(t2);
	
        mover.addChild(mr1);
        mover.addChild(mr2);
        
        neq.addTemplate((Template)t1);
        neq.addTemplate((Template)t2);
	neq.setCurrentTemplate((Template)t1);
	return mover;
    }

    /**
     * A row of two cells, each with one registered placeholder, and no cursor change.
     */
    public static MTr makeMTr(Box parent, EEquation neq)
    {
	MTr mtr = new MTr(parent);
	mtr.addChild(Template.makeMTd(parent,neq));
	mtr.addChild(Template.makeMTd(parent,neq));
	return mtr;
    }

    /**
     * Base row then superscript row, cursor in the base.
     */
    public static MSup makeMSup(Box parent, EEquation neq)
    {
        MSup msup = new MSup(parent);
        
        Box mr1 = new MRow(msup);
        Box mr2 = new MRow(msup);

	Template t1 = new Template(mr1);
	Template t2 = new Template(mr2);
	
	mr1.addChild(t1);
	mr2.addChild(t2);
        
        msup.addChild(mr1);
        msup.addChild(mr2);
        
        neq.addTemplate((Template)t1);
        neq.addTemplate((Template)t2);
	neq.setCurrentTemplate((Template)t1);
        return msup;
    }
    
    /**
     * Base, subscript and superscript rows, in that order, so integral factories can swap child 0
     * for the integral sign.
     */
    public static MSubsup makeMSubsup(Box parent, EEquation neq)
    {
        MSubsup msubsup = new MSubsup(parent);
        
        Box mr1 = new MRow(msubsup);
        Box mr2 = new MRow(msubsup);
        Box mr3 = new MRow(msubsup);        

	Template t1 = new Template(mr1);
	Template t2 = new Template(mr2);
	Template t3 = new Template(mr3);

	mr1.addChild(t1);
	mr2.addChild(t2);
	mr3.addChild(t3);
        
        msubsup.addChild(mr1);
        msubsup.addChild(mr2);
        msubsup.addChild(mr3);
        
        neq.addTemplate((Template)t1);
        neq.addTemplate((Template)t2);
        neq.addTemplate((Template)t3);
	neq.setCurrentTemplate((Template)t1);
        return msubsup;
    }
    
    /**
     * Brackets and placeholder sit directly in one row as "(", slot, ")"; the addChild order, not
     * creation order, fixes their positions.
     */
    public static MRow makeParen(Box parent, EEquation neq)
    {
        MRow mr = new MRow(parent);
        
        Box new_mo1 = new MO(mr);
        new_mo1.addData("(");
	
	//insert new Template here
	Template t = new Template(mr);
        
        Box new_mo2 = new MO(mr);
        new_mo2.addData(")");
	
	mr.addChild(new_mo1);
	mr.addChild(t);
	mr.addChild(new_mo2);
	
	neq.addTemplate(t);
	neq.setCurrentTemplate(t);
	return mr;
    }
    
    /**
     * Any unfilled slot is written as an mi holding a square entity, whatever the html flag.
     */
    public void printSelected(String indent, OutputHandler writer, 
                   boolean html)
    {
	writer.println(indent + "<mi>&square;</mi>");
    }
    
    /**
     * Result is [MSubsup(integral sign, lower, upper), body row, "d", differential row]: three
     * subsup slots minus the removed one plus two rows leaves four registered placeholders, with
     * the cursor on the lower limit.
     */
    public static MRow makeDefiniteIntegral(Box parent, EEquation neq)
    {
	MRow mr = new MRow(parent);

        MSubsup msubsup = (MSubsup)makeMSubsup(mr,neq);
        Box mr_body = makeMRow(parent,neq);
        Box new_mo1 = new MO(msubsup);
        Box mr_diff = makeMRow(parent,neq);
        
        new_mo1.addData("&int;");

        Box new_mo2 = new MO(mr);
	new_mo2.addData("d");

	//remove mrow
        Box rem_mr = msubsup.removeChildAt(0);
        Template t = (Template)rem_mr.getChild(0);
        neq.removeTemplate(t);

        msubsup.insertChildAt(new_mo1,0);
	mr.addChild(msubsup);
	mr.addChild(mr_body);
        mr.addChild(new_mo2);
        mr.addChild(mr_diff);
        
        neq.setCurrentTemplate((Template)(msubsup.getChild(1).getChild(0)));

        return mr;
    }

    /**
     * Only the integral with its two limits; two placeholders stay registered and the cursor goes
     * to the lower limit.
     */
    public static MRow makeShortIntegral(Box parent, EEquation neq)
    {
        MRow mr = new MRow(parent);

        MSubsup msubsup = (MSubsup)makeMSubsup(mr,neq);

        Box new_mo1 = new MO(msubsup);

        new_mo1.addData("&int;");

        //remove mrow
        Box rem_mr = msubsup.removeChildAt(0);
        Template t = (Template)rem_mr.getChild(0);
        neq.removeTemplate(t);

        msubsup.insertChildAt(new_mo1,0);
	mr.addChild(msubsup);
        
        neq.setCurrentTemplate((Template)(msubsup.getChild(1).getChild(0)));

        return mr;
    }

    /**
     * Row is [integral sign, body, "d", differential] with two registered placeholders; the cursor
     * is set explicitly because makeMRow does not move it.
     */
    public static MRow makeIndefiniteIntegral(Box parent, EEquation neq)
    {
        MRow mr = new MRow(parent);

        MO new_mo1 = new MO(mr);
        Box mr_body = makeMRow(parent,neq);
        Box mr_diff = makeMRow(parent,neq);

        MO new_mo2 = new MO(mr);
	new_mo2.addData("d");

        new_mo1.addData("&int;");

	mr.addChild(new_mo1);
	mr.addChild(mr_body);
        mr.addChild(new_mo2);
        mr.addChild(mr_diff);
        
        neq.setCurrentTemplate((Template)(mr_body.getChild(0)));

        return mr;
    }
    
    /**
     * Two rows of two cells give a 2 by 2 grid of four registered placeholders; the cursor is not
     * moved.
     */
    public static MTable makeMTable(Box parent,EEquation neq)
    {
        MTable mt = new MTable(parent);
	mt.addChild(Template.makeMTr(parent,neq));
	mt.addChild(Template.makeMTr(parent,neq));
        return mt;
    }
    
    /**
     * The placeholder sits directly inside the style box, registered but not made current.
     */
    public static MStyle makeMStyle(Box parent,EEquation neq)
    {
        MStyle ms = new MStyle(parent);
	Template temp = new Template(ms);
        
	ms.addChild(temp);
	neq.addTemplate(temp);
        return ms;
    }
}
