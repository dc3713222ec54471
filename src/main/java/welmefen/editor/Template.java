/*
 * Template is the blank, editable placeholder box of an equation editor, and its static builders
 * assemble MathML-style box trees around such placeholders. size makes a Template a square one
 * x-height on a side, and paint draws it as an outline, or as a filled square when cursor_on is
 * set. Each builder links new boxes to their parent by constructor argument and by addChild. It
 * registers every placeholder it creates with the EEquation through addTemplate, and many builders
 * then choose which one becomes current. The large-operator builders reuse makeMUnderover,
 * makeMUnder or makeMSubsup. They then swap the base row for an operator, remove that row's
 * template from the equation and move the current template off it.
 */
package welmefen.editor;

import java.awt.Graphics;

import welmefen.app.EEquation;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;

/** Class Template represents an editing location in an equation.
 *
 * The static make* methods build new boxes whose empty slots are filled
 * with Templates and register those Templates with the equation.
 */
public class Template extends Box {

    /* The editing cursor is currently on this box */
    private boolean cursor_on = false;

    /* A Template is a blank Box, marked by its type and kind so it can be
     * told apart from other boxes.
     */

    public Template(){super(); type = 1; kind=4;};
    public Template(Box parent){super(parent); type = 1; kind=4;};

    /* Layout a template as a small square of side xheight.
    */
    public void size(){
        // setFontDepth runs before xheight is read below, and all three vertical measures come
        // from xheight. For example, an xheight of 8 gives an 8 by 8 box with ascent 8 and descent
        // 0, so the square sits entirely above the baseline.
        setFontDepth(depth);
        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);
        height = xheight;
        width = xheight;
        ascent = xheight;
        descent = 0;
    }
    
    /* Paint a template as a hollow rectangle, or a filled one when the
     * cursor is on it.
     */
    public void paint(Graphics g, int x, int y){
        // The absolute position is stored on every paint, so it always reflects where the box was
        // last drawn.
        absleft = x+left;
        abstop = y+top;
        // In reverse video, a foreground backdrop is drawn one pixel larger on every side, and the
        // colour is then switched to the background so the square contrasts with it. With width 8,
        // the backdrop covers 10 by 10 pixels starting one pixel up and left.
        if(reverse_video){
            g.setColor(fgcolor);
            g.fillRect(absleft+my_view.offsetx-1,abstop+my_view.offsety-1,width+2,height+2);
            g.setColor(bgcolor);
        } else {
            g.setColor(fgcolor);
        }
        // Both rectangles use width-1 and height-1. Graphics.drawRect spans one pixel more than
        // its size, so the outline covers exactly width by height pixels, while fillRect covers
        // one pixel less in each direction.
        if(cursor_on){
            g.fillRect(absleft+my_view.offsetx,abstop+my_view.offsety,width-1,height-1);
        } else {
            g.drawRect(absleft+my_view.offsetx,abstop+my_view.offsety,width-1,height-1);
        }
    }

    /* Make a new MI containing the character c */

    public static MI makeMI(Box parent, EEquation e, char c){
        // The char overloads turn the character into a one-character String and delegate, so both
        // forms build the same box.
        return makeMI(parent,e,new String("")+c);
    };
    
    /**
     * The token builders create no Template, so the equation's template list is left unchanged and
     * only the text is stored.
     */
    public static MI makeMI(Box parent, EEquation e, String s){
        MI mi = new MI(parent);
        mi.addData(s);
        return mi;
    }

    public static MN makeMN(Box parent, EEquation e, char c){
        return makeMN(parent,e,new String("")+c);
    }

    public static MN makeMN(Box parent, EEquation e, String s){
        MN mn = new MN(parent);
        mn.addData(s);
        return mn;
    }


    public static MO makeMO(Box parent, EEquation e, char c){
        return makeMO(parent,e,new String("")+c);
    }
    public static MO makeMO(Box parent, EEquation e, String s){
        MO mo = new MO(parent);
        mo.addData(s);
        return mo;
    }


    public static MText makeMText(Box parent, EEquation e)
    {
        return new MText(parent);
    }

    public static MText makeMText(Box parent, EEquation e, char c){
        return makeMText(parent,e,new String("")+c);
    }
    public static MText makeMText(Box parent, EEquation e, String s){
        MText mt = new MText(parent);
        mt.addData(s);
        return mt;
    }

    /**
     * This is the simplest slot: a row holding one registered template. The current template is
     * not changed, so callers such as makeSummation choose it themselves.
     */
    public static MRow makeMRow(Box parent, EEquation e){
        MRow mrow = new MRow(parent);
        Template t = new Template(mrow);
        mrow.addChild(t);
        e.addTemplate(t);
        return mrow;
    }

    /**
     * The template sits inside an MRow under the MStyle rather than directly under the MStyle.
     */
    public static MStyle makeMStyle(Box parent, EEquation e){
        MStyle mstyle = new MStyle(parent);
        Box mrow = new MRow(mstyle);
        Template t = new Template(mrow);
        mstyle.addChild(mrow);
        mrow.addChild(t);
        e.addTemplate(t);
        return mstyle;
    }
    /**
     * Every two-slot builder in this group gives each slot its own MRow and registers the slots in
     * child order. It makes the first slot current, so typing starts in the numerator here, and
     * the same pattern holds for root, sub, sup, under and over.
     */
    public static MFrac makeMFrac(Box parent, EEquation e){
        MFrac mfrac = new MFrac(parent);
        Box mrow1 = new MRow(mfrac);
        Box mrow2 = new MRow(mfrac);
        Template t1 = new Template(mrow1);
        Template t2 = new Template(mrow2);
        mrow1.addChild(t1);
        mrow2.addChild(t2);
        mfrac.addChild(mrow1);
        mfrac.addChild(mrow2);
        e.addTemplate(t1);
        e.addTemplate(t2);
        e.setCurrentTemplate(t1);        
        return mfrac;
    }    
    
    /**
     * The one-slot wrappers, for square root and phantom, register their template but leave the
     * current template unchanged.
     */
    public static MSqrt makeMSqrt(Box parent, EEquation e){
        MSqrt msqrt = new MSqrt(parent);
        Box mrow = new MRow(msqrt);
        Template t = new Template(mrow);
        mrow.addChild(t);
        msqrt.addChild(mrow);
        e.addTemplate(t);
        return msqrt;
    }

    public static MPhantom makeMPhantom(Box parent, EEquation e){
        MPhantom mphantom = new MPhantom(parent);
        Box mrow = new MRow(mphantom);
        Template t = new Template(mrow);
        mrow.addChild(t);
        mphantom.addChild(mrow);
        e.addTemplate(t);
        return mphantom;
    }

    public static MRoot makeMRoot(Box parent, EEquation e){
        MRoot mroot = new MRoot(parent);
        Box mrow1 = new MRow(mroot);
        Box mrow2 = new MRow(mroot);
        Template t1 = new Template(mrow1);
        Template t2 = new Template(mrow2);
        mrow1.addChild(t1);
        mrow2.addChild(t2);
        mroot.addChild(mrow1);
        mroot.addChild(mrow2);
        e.addTemplate(t1);
        e.addTemplate(t2);
        e.setCurrentTemplate(t1);        
        return mroot;
    }

    public static MSub makeMSub(Box parent, EEquation e){
        MSub msub = new MSub(parent);
        Box mrow1 = new MRow(msub);
        Box mrow2 = new MRow(msub);
        Template t1 = new Template(mrow1);
        Template t2 = new Template(mrow2);
        mrow1.addChild(t1);
        mrow2.addChild(t2);
        msub.addChild(mrow1);
        msub.addChild(mrow2);
        e.addTemplate(t1);
        e.addTemplate(t2);
        e.setCurrentTemplate(t1);        
        return msub;
    }    

    public static MSup makeMSup(Box parent, EEquation e){
        MSup msup = new MSup(parent);
        Box mrow1 = new MRow(msup);
        Box mrow2 = new MRow(msup);
        Template t1 = new Template(mrow1);
        Template t2 = new Template(mrow2);
        mrow1.addChild(t1);
        mrow2.addChild(t2);
        msup.addChild(mrow1);
        msup.addChild(mrow2);
        e.addTemplate(t1);
        e.addTemplate(t2);
        e.setCurrentTemplate(t1);        
        return msup;
    }

    /**
     * Three slots are built in child order: base, then two scripts. All three are registered and
     * the base is made current; makeMUnderover follows the same pattern.
     */
    public static MSubsup makeMSubsup(Box parent, EEquation e){
        MSubsup msubsup = new MSubsup(parent);
        Box mrow1 = new MRow(msubsup);
        Box mrow2 = new MRow(msubsup);
        Box mrow3 = new MRow(msubsup);
        Template t1 = new Template(mrow1);
        Template t2 = new Template(mrow2);
        Template t3 = new Template(mrow3);        
        mrow1.addChild(t1);
        mrow2.addChild(t2);
        mrow3.addChild(t3);
        msubsup.addChild(mrow1);
        msubsup.addChild(mrow2);
        msubsup.addChild(mrow3);
        e.addTemplate(t1);
        e.addTemplate(t2);
        e.addTemplate(t3);
        e.setCurrentTemplate(t1);        
        return msubsup;
    }


    public static MUnder makeMUnder(Box parent, EEquation e){
        MUnder munder = new MUnder(parent);
        Box mrow1 = new MRow(munder);
        Box mrow2 = new MRow(munder);
        Template t1 = new Template(mrow1);
        Template t2 = new Template(mrow2);
        mrow1.addChild(t1);
        mrow2.addChild(t2);
        munder.addChild(mrow1);
        munder.addChild(mrow2);
        e.addTemplate(t1);
        e.addTemplate(t2);
        e.setCurrentTemplate(t1);        
        return munder;
    }

    public static MOver makeMOver(Box parent, EEquation e){
        MOver mover = new MOver(parent);
        Box mrow1 = new MRow(mover);
        Box mrow2 = new MRow(mover);
        Template t1 = new Template(mrow1);
        Template t2 = new Template(mrow2);
        mrow1.addChild(t1);
        mrow2.addChild(t2);
        mover.addChild(mrow1);
        mover.addChild(mrow2);
        e.addTemplate(t1);
        e.addTemplate(t2);
        e.setCurrentTemplate(t1);        
        return mover;
    }
    
    public static MUnderover makeMUnderover(Box parent, EEquation e){
        MUnderover munderover = new MUnderover(parent);
        Box mrow1 = new MRow(munderover);
        Box mrow2 = new MRow(munderover);
        Box mrow3 = new MRow(munderover);
        Template t1 = new Template(mrow1);
        Template t2 = new Template(mrow2);
        Template t3 = new Template(mrow3);        
        mrow1.addChild(t1);
        mrow2.addChild(t2);
        mrow3.addChild(t3);
        munderover.addChild(mrow1);
        munderover.addChild(mrow2);
        munderover.addChild(mrow3);
        e.addTemplate(t1);
        e.addTemplate(t2);
        e.addTemplate(t3);
        e.setCurrentTemplate(t1);        
        return munderover;
    }
    
    /**
     * The base slot comes first. Then nPre pairs of slots are added before postscripts_done is
     * called, and nPost pairs after it, each pair adding two rows with two templates. The total
     * number of templates is 1 + 2*(nPre+nPost); for example, (0,1) registers 3. A count of zero
     * or less adds no pairs.
     */
    public static MMultiscripts makeMMultiscripts(Box parent, EEquation e,int nPre, int nPost){
        MMultiscripts mmulti = new MMultiscripts(parent);
        Box mrow1 = new MRow(mmulti);
        Template t1 = new Template(mrow1);
        mrow1.addChild(t1);
        mmulti.addChild(mrow1);
        e.addTemplate(t1);
        for(int i=0;i<nPre;i++){
            Box mrow2 = new MRow(mmulti);
            Template t2 = new Template(mrow2);
            mrow2.addChild(t2);
            mmulti.addChild(mrow2);
            e.addTemplate(t2);
            Box mrow3 = new MRow(mmulti);
            Template t3 = new Template(mrow3);
            mrow3.addChild(t3);
            mmulti.addChild(mrow3);
            e.addTemplate(t3);
        }
        // This call separates the pairs added by the first loop from those added by the second, so
        // the two loops must stay on either side of it.
        mmulti.postscripts_done();
        for(int i=0;i<nPost;i++){
            Box mrow2 = new MRow(mmulti);
            Template t2 = new Template(mrow2);
            mrow2.addChild(t2);
            mmulti.addChild(mrow2);
            e.addTemplate(t2);
            Box mrow3 = new MRow(mmulti);
            Template t3 = new Template(mrow3);
            mrow3.addChild(t3);
            mmulti.addChild(mrow3);
            e.addTemplate(t3);
        }
        // Current is set after all pairs are registered, and it points back at the base slot.
        e.setCurrentTemplate(t1);        
        return mmulti;
    }

    /**
     * Only one script is editable here. After postscripts_done, a plain Box fills the first place
     * of the pair and a template row fills the second; makePreSub swaps these two positions.
     */
    public static MMultiscripts makePreSup(Box parent, EEquation e){
        MMultiscripts mmulti = new MMultiscripts(parent);
        Box mrow1 = new MRow(mmulti);
        Template t1 = new Template(mrow1);
        mrow1.addChild(t1);
        mmulti.addChild(mrow1);
        e.addTemplate(t1);
        mmulti.postscripts_done();
        Box mnone = new Box(mmulti);
        mmulti.addChild(mnone);
        Box mrow2 = new MRow(mmulti);
        Template t2 = new Template(mrow2);
        mrow2.addChild(t2);
        mmulti.addChild(mrow2);
        e.addTemplate(t2);

        e.setCurrentTemplate(t1);        
        return mmulti;
    }

    public static MMultiscripts makePreSub(Box parent, EEquation e){
        MMultiscripts mmulti = new MMultiscripts(parent);
        Box mrow1 = new MRow(mmulti);
        Template t1 = new Template(mrow1);
        mrow1.addChild(t1);
        mmulti.addChild(mrow1);
        e.addTemplate(t1);
        mmulti.postscripts_done();
        Box mrow2 = new MRow(mmulti);
        Template t2 = new Template(mrow2);
        mrow2.addChild(t2);
        mmulti.addChild(mrow2);
        e.addTemplate(t2);
        Box mnone = new Box(mmulti);
        mmulti.addChild(mnone);
        e.setCurrentTemplate(t1);        
        return mmulti;
    }

    /**
     * This delegates with no pairs before postscripts_done and one pair after, which gives a base
     * and two script slots.
     */
    public static MMultiscripts makePreSubSup(Box parent, EEquation e){
        return makeMMultiscripts(parent,e,0,1);
    }
    
    public static MTable makeMTable(Box parent, EEquation e){
        return makeMTable(parent,e,2,2);
    }
    public static MTable makeMTable(Box parent, EEquation e, int nRow, int nCol){
        // The template count is taken before any cell is built and is then passed to
        // setCurrentTemplateIndex. For example, with 3 templates already registered, a 2 by 2
        // table adds four more and index 3 is selected.
        int num_template = e.getNumTemplates();
        MTable mtable = new MTable(parent);
        for(int i=0;i<nRow;i++){
            mtable.addChild(makeMTr(parent,e,nCol));
        }
        
        e.setCurrentTemplateIndex(num_template);        
        return mtable;
    }

    public static MTr makeMTr(Box parent, EEquation e){
        return makeMTr(parent,e,2);
    }

    
    /**
     * Each column adds one MTd through makeMTd, so a row of nCol cells registers nCol templates,
     * and none when nCol is zero or less.
     */
    public static MTr makeMTr(Box parent, EEquation e, int nCol){
        MTr mtr = new MTr(parent);
        for(int i=0;i<nCol;i++){
            mtr.addChild(makeMTd(parent,e));
        }
        return mtr;
    }

    /**
     * Table cells hold their template directly, with no MRow wrapper in between.
     */
    public static MTd makeMTd(Box parent, EEquation e){
        MTd mtd = new MTd(parent);
        Template t1 = new Template(mtd);
        mtd.addChild(t1);
        e.addTemplate(t1);
        return mtd;
    }


    /* The action builders return the top level MAction box.
     * A toggle has two editable rows, each holding a template.
     */
    public static MAction makeToggle(Box parent, EEquation e){
        MAction maction = new MAction(parent);
        // Numeric attribute keys are used as they stand. The same key is given the value toggle,
        // statusline, highlight, link or mouseover across these builders.
        maction.setAttributeByKey((short) 46,"toggle");
        maction.setAttributeByKey((short) 70,"click to toggle expression");
        maction.setAttributeByKey((short) 71,"click to toggle expression");
        // init and setEditMode run after the attributes are set and before any child is added.
        maction.init();
        maction.setEditMode(true);
        Box mrow1 = new MRow(maction);
        Template t1 = new Template(mrow1);
        mrow1.addChild(t1);
        maction.addChild(mrow1);
        Box mrow2 = new MRow(maction);
        Template t2 = new Template(mrow2);
        mrow2.addChild(t2);
        maction.addChild(mrow2);
        // The second template is registered before the first, the reverse of their order in the
        // tree, and neither is made current.
        e.addTemplate(t2);
        e.addTemplate(t1);
        return maction;
    }
 
    /* Return the top - level element of a statusline: an MAction
       whose first child is an editable expression and whose second
       child is an MText holding the string to display.
     */
    public static MAction makeStatusline(Box parent, EEquation e){
        MAction maction = new MAction(parent);
        maction.setAttributeByKey((short) 46,"statusline");
        Box mrow1 = new MRow(maction);
        Template t1 = new Template(mrow1);
        mrow1.addChild(t1);
        maction.addChild(mrow1);
        // The second child is an empty MText with no template, so only the first child is
        // editable.
        maction.addChild(new MText(maction));
        e.addTemplate(t1);
        return maction;
    }

    /* Return the top-level MAction of a highlight, holding one editable expression.
       */
    public static MAction makeHighlight(Box parent, EEquation e){
        MAction maction = new MAction(parent);
        maction.setAttributeByKey((short) 46,"highlight");
        Box mrow = new MRow(maction);
        Template t = new Template(mrow);
        mrow.addChild(t);
        maction.addChild(mrow);
        e.addTemplate(t);
        return maction;
    }

    /**
     * Link and mouseover build the same shape as highlight, one template row, and differ only in
     * the attribute value.
     */
    public static MAction makeLink(Box parent, EEquation e){
        MAction maction = new MAction(parent);
        maction.setAttributeByKey((short) 46,"link");
        Box mrow = new MRow(maction);
        Template t = new Template(mrow);
        mrow.addChild(t);
        maction.addChild(mrow);
        e.addTemplate(t);
        return maction;
    }

     public static MAction makeMouseover(Box parent, EEquation e){
        MAction maction = new MAction(parent);
        maction.setAttributeByKey((short) 46,"mouseover");
        Box mrow = new MRow(maction);
        Template t = new Template(mrow);
        mrow.addChild(t);
        maction.addChild(mrow);
        e.addTemplate(t);
       return maction;
    }

    /**
     * Three MActions are nested: the outermost, with statusline, holds one with highlight, which
     * holds one with link, which holds the single template row. The outermost also gets an empty
     * MText second child, as in makeStatusline.
     */
    public static MAction makeNestedAction(Box parent, EEquation e){
       MAction maction1 = new MAction(parent);
       maction1.setAttributeByKey((short) 46,"statusline");
       MAction maction2 = new MAction(maction1);
       maction2.setAttributeByKey((short) 46,"highlight");
       MAction maction3 = new MAction(maction2);
       maction3.setAttributeByKey((short) 46,"link");
       Box mrow = new MRow(maction3);
       Template t = new Template(mrow);
       mrow.addChild(t);
       maction3.addChild(mrow);
       maction2.addChild(maction3);
       maction1.addChild(maction2);
       maction1.addChild(new MText(maction1));
       e.addTemplate(t);
       return maction1;
     }

    public static Box makeAccent(Box parent, EEquation e, char ch, boolean over)
    {
        return makeAccent(parent, e, new String("")+ch, over);
    }

    /**
     * over selects an MOver, otherwise an MSup is built. Either way the first child is the
     * template row and the second is a row holding an MO with the accent text, and the template is
     * made current.
     */
    public static Box makeAccent(Box parent, EEquation e, String s, boolean over)
    {
        Box top = null;
        if(over){
            top = new MOver(parent);
            // The attribute is set only for this exact string and only in the MOver case.
            if(s.equals("&cub;")){
                top.setAttributeByKey((short) 28,"false");
            }
        } else {
            top = new MSup(parent);
        }
           
        Box bot = new MRow(top);
        Template t = new Template(bot);
        bot.addChild(t);
        Box mrow2 = new MRow(top);
        Box mo = new MO(mrow2);
        mo.addData(s);
        mrow2.addChild(mo);
        top.addChild(bot);
        top.addChild(mrow2);
        e.addTemplate(t);
        e.setCurrentTemplate(t);
        return top;
    }

    /**
     * The result is a row holding an MI with the function name and a nested row containing "(",
     * the template and ")". The template between the brackets becomes current.
     */
    public static Box makeTrig(Box parent, EEquation e, String trigType)
    {
        Box mrow = new MRow(parent);
        Box mi = new MI(mrow);
        mi.addData(trigType);
        mrow.addChild(mi);
        Box mrow2 = new MRow(mrow);
        mrow.addChild(mrow2);
        Box mo1 = new MO(mrow2);
        mo1.addData("(");
        mrow2.addChild(mo1);
        Template t = new Template(mrow2);
        mrow2.addChild(t);
        Box mo2 = new MO(mrow2);
        mo2.addData(")");
        mrow2.addChild(mo2);
        e.addTemplate(t);
        e.setCurrentTemplate(t);
        return mrow;
    }

    public static Box makeInverseTrig(Box parent, EEquation e, String trigType)
    {
        Box mrow1 = new MRow(parent);
        // The MSup holds its MI and MN directly, with no MRow wrappers, so neither part is
        // editable. Only the bracketed argument holds a template.
        Box msup = new MSup(mrow1);
        mrow1.addChild(msup);
        Box mi = new MI(msup);
        mi.addData(trigType);
        msup.addChild(mi);
        Box mn = new MN(msup);
        mn.addData("-1");
        msup.addChild(mn);
        Box mrow2 = new MRow(mrow1);
        mrow1.addChild(mrow2);
        Box mo1 = new MO(mrow2);
        mo1.addData("(");
        mrow2.addChild(mo1);
        Template t = new Template(mrow2);
        mrow2.addChild(t);
        Box mo2 = new MO(mrow2);
        mo2.addData(")");
        mrow2.addChild(mo2);
        e.addTemplate(t);
        e.setCurrentTemplate(t);
        return mrow1;
    }

    /**
     * The arrow MO is added straight to the under/over box with no row, while the base gets a
     * template row. The base comes first, and its template is made current.
     */
    public static Box makeArrow(Box parent, EEquation e, char arrowType, boolean over)
    {
        Box top = null;
        if(over){
            top = new MOver(parent);
        } else {
            top = new MUnder(parent);
        }
        Box bot = new MRow(top);
        Box arrow = new MO(top);
        arrow.addData("" + arrowType);
        Template t = new Template(bot);
        bot.addChild(t);
        top.addChild(bot);
        top.addChild(arrow);
        e.addTemplate(t);
        e.setCurrentTemplate(t);
        return top;
    }

    public static MRow makeParen(Box parent, EEquation e)
    {
        return makeParen(parent, e, "(", ")");
    }


    /**
     * One template is placed between the two fence operators and made current. The no-argument
     * overload passes "(" and ")".
     */
    public static MRow makeParen(Box parent, EEquation e, String leftData, String rightData)
    {
        MRow row = new MRow(parent);
        Box mo1 = new MO(row);
        mo1.addData(leftData);
        row.addChild(mo1);
        Template t = new Template(row);
        row.addChild(t);
        Box mo2 = new MO(row);
        mo2.addData(rightData);
        row.addChild(mo2);
        e.addTemplate(t);
        e.setCurrentTemplate(t);
        return row;
    }


    public static MRow makeDerivative(Box parent, EEquation e){
        return makeDerivative(parent,e,false); // ordinary derivative
    }

    /**
     * partial selects the entity text used in both numerator and denominator. The numerator holds
     * only the operator, while the denominator holds the operator followed by a template. That
     * template is registered but not made current.
     */
    public static MRow makeDerivative(Box parent, EEquation e, boolean partial){
        String s;
        if(partial) s="&part;";
        else s="&DifferentialD;";
        MRow mrow = new MRow(parent);
        Box mfrac = new MFrac(mrow);
        Box mrow1 = new MRow(mfrac);
        Box mo = new MO(mrow1);
        mo.addData(s);
        mrow1.addChild(mo);
        Box mrow2 = new MRow(mfrac);
        Box mo1 = new MO(mrow2);
        mo1.addData(s);
        mrow2.addChild(mo1);
        Template t = new Template(mrow2);
        e.addTemplate(t);
        mrow2.addChild(t);
        mfrac.addChild(mrow1);
        mfrac.addChild(mrow2);
        mrow.addChild(mfrac);
        return mrow;
    }   

    /**
     * The base row holds a fixed lim MI, and the under row holds template, arrow, template. The
     * second template is registered before the first, and neither is made current.
     */
    public static MUnder makeLimit(Box parent, EEquation e)
    {
        MUnder munder = new MUnder(parent);
        Box mrow1 = new MRow(munder);
        Box mi = new MI(mrow1);
        mi.addData("lim");
        mrow1.addChild(mi);
        Box mrow2 = new MRow(munder);
        Template t = new Template(mrow2);
        mrow2.addChild(t);
        Box mo = new MO(mrow2);
        mo.addData("&rarr;");
        mrow2.addChild(mo);
        Template t2 = new Template(mrow2);
        mrow2.addChild(t2);
        munder.addChild(mrow1);
        munder.addChild(mrow2);
        e.addTemplate(t2);
        e.addTemplate(t);
        return munder;
    }

    public static MRow makeVecDer(Box parent, EEquation e, int derType){
        MRow mrow = new MRow(parent);
        Box mo = new MO(mrow);
        // Only 0, 1 and 2 add text. Any other derType leaves the MO with no data, although the
        // template is still added after it.
        switch(derType){
            case 0: // gradient
                mo.addData("&nabla;");
                break;
            case 1: // divergence
                mo.addData("&nabla;&sdot;");
                break;
            case 2: // curl
                mo.addData("&nabla;&times;");
        }
        mrow.addChild(mo);
        Template t = new Template(mrow);
        e.addTemplate(t);
        mrow.addChild(t);
        return mrow;
    }


    public static MRow makeSummation(Box parent, EEquation e)
    {
        MRow row = new MRow(parent);
        // makeMUnderover registers three templates and makes its base one current, and makeMRow
        // then registers a fourth for the body.
        Box munderover = makeMUnderover(row, e);
        Box mrow = makeMRow(parent, e);
        Box mo1 = new MO(munderover);
        mo1.addData("&sum;");
        // After the base row is taken out, its template is removed from the equation and the sum
        // operator is put in its place at index 0. The limits stay at 1 and 2, and two limit
        // templates plus the body template remain registered.
        Box mrow1 = munderover.removeChildAt(0); // drop the base row and its template
        Object oh = mrow1.getChild(0);
        e.removeTemplate((Template)oh);
        munderover.insertChildAt(mo1, 0);
        row.addChild(munderover);
        row.addChild(mrow);
        // Current has to be reset here because makeMUnderover left it on the base template that
        // was just removed.
        e.setCurrentTemplate((Template)mrow.getChild(0));
        return row;
    }

    public static MStyle makeShortSum(Box parent, EEquation e)
    {
        return makeShortSum(parent, e, true);
    }

    /**
     * The operator and body are wrapped in an MStyle, whose attribute is set by key. longLimits
     * selects an under/over with two limit slots, and false selects an under with one; the
     * one-argument overload passes true.
     */
    public static MStyle makeShortSum(Box parent, EEquation e, boolean longLimits)
    {
        MStyle mstyle = new MStyle(parent);
        Box mrow = new MRow(mstyle);
        mstyle.addChild(mrow);
        mstyle.setAttributeByKey((short) 21, "false");
        if(longLimits) {
            Box munderover = makeMUnderover(mrow, e);
            Box mo1 = new MO(munderover);
            mo1.addData("&sum;");
            Box mrow1 = munderover.removeChildAt(0); // drop the base row and its template
            Object oh = mrow1.getChild(0);
            e.removeTemplate((Template)oh);
            munderover.insertChildAt(mo1, 0);
            mrow.addChild(munderover);
            Box mrow2 = makeMRow(parent, e);
            mrow.addChild(mrow2);
            e.setCurrentTemplate((Template)mrow2.getChild(0));
            return mstyle;
        } else {
            Box munder = makeMUnder(mrow, e);
            Box mo1 = new MO(munder);
            mo1.addData("&sum;");
            Box mrow1 = munder.removeChildAt(0); // drop the base row and its template
            Object oh = mrow1.getChild(0);
            e.removeTemplate((Template)oh);
            munder.insertChildAt(mo1, 0);
            mrow.addChild(munder);
            Box mrow2 = makeMRow(parent, e);
            mrow.addChild(mrow2);
            e.setCurrentTemplate((Template)mrow2.getChild(0));
            return mstyle;
        }
    }

    public static MRow makeProduct(Box parent, EEquation e)
    {
        MRow row = new MRow(parent);
        Box munderover = makeMUnderover(row, e);
        Box mrow = makeMRow(parent, e);
        Box mo1 = new MO(munderover);
        mo1.addData("&prod;");
        Box mrow1 = munderover.removeChildAt(0); // drop the base row and its template
        Object oh = mrow1.getChild(0);
        e.removeTemplate((Template)oh);
        munderover.insertChildAt(mo1, 0);
        row.addChild(munderover);
        row.addChild(mrow);
        e.setCurrentTemplate((Template)mrow.getChild(0));
        return row;
    }

    public static MRow makeShortProduct(Box parent, EEquation e)
    {
        return makeShortProduct(parent, e, true);
    }

    public static MRow makeShortProduct(Box parent, EEquation e, boolean longLimits)
    {
        MRow row = new MRow(parent);
        // Unlike makeSummation, the body row is built before the under/over box, so its template
        // is registered ahead of the limit templates. In both branches the body template becomes
        // current.
        Box mrow = makeMRow(parent, e);
        if (longLimits) {
            Box munderover = makeMUnderover(row, e);
            Box mo1 = new MO(munderover);
            mo1.addData("&prod;");
            Box mrow1 = munderover.removeChildAt(0); // drop the base row and its template
            Object oh = mrow1.getChild(0);
            e.removeTemplate((Template)oh);
            munderover.insertChildAt(mo1, 0);
            row.addChild(munderover);
            row.addChild(mrow);    
            e.setCurrentTemplate((Template)mrow.getChild(0));
            return row;        
        } else {
            Box munder = makeMUnder(row, e);
            Box mo1 = new MO(munder);
            mo1.addData("&prod;");
            Box mrow1 = munder.removeChildAt(0); // drop the base row and its template
            Object oh = mrow1.getChild(0);
            e.removeTemplate((Template)oh);
            munder.insertChildAt(mo1, 0);
            row.addChild(munder);
            row.addChild(mrow);    
            e.setCurrentTemplate((Template)mrow.getChild(0));
            return row;
        }   
    }

    public static MRow makeDefiniteIntegral(Box parent, EEquation e)
    {
        MRow row = new MRow(parent);
        // makeMSubsup registers three templates, and the body and the variable after the d each
        // add one. After the base is removed, four remain registered, in order: the two script
        // slots, the body and the variable.
        Box scripts = makeMSubsup(row,e);
        Box mrow1 = makeMRow(parent, e);
        Box mo1 = new MO(scripts);
        Box mrow2 = makeMRow(parent, e); // after d
        Box mo2 = new MO(row);
        mo2.addData("&DifferentialD;");
        mo1.addData("&int;");
        Box mrow = scripts.removeChildAt(0); // drop the base row and its template
        Object oh = mrow.getChild(0);
        e.removeTemplate((Template)oh);
        scripts.insertChildAt(mo1, 0);
        row.addChild(scripts);
        row.addChild(mrow1);
        row.addChild(mo2);
        row.addChild(mrow2);  
        // The body template becomes current, replacing the removed base that makeMSubsup had
        // chosen.
        e.setCurrentTemplate((Template)mrow1.getChild(0));
        return row;
    }
    
    public static MRow makeShortIntegral(Box parent, EEquation e)
    {
        MRow mrow = new MRow(parent);
        Box scripts = makeMSubsup(mrow,e);
        Box mo = new MO(scripts);
        mo.addData("&int;");
        Box mrow1 = scripts.removeChildAt(0); // drop the base row and its template
        Object oh = mrow1.getChild(0);
        e.removeTemplate((Template)oh);
        scripts.insertChildAt(mo, 0);
        mrow.addChild(scripts);
        // After index 0 is replaced by the integral sign, child 1 is the first script row. Its
        // child 0 is that row's template, which becomes current because there is no body slot.
        e.setCurrentTemplate((Template)scripts.getChild(1).getChild(0));
        return mrow;
    }
    
    /**
     * The result is a row of integral sign, body row, d and variable row. The two rows register
     * their templates in that order, and the body template is made current.
     */
    public static MRow makeIndefiniteIntegral(Box parent, EEquation e)
    {
        MRow mrow = new MRow(parent);
        Box mo1 = new MO(mrow);
        Box mrow1 = makeMRow(parent, e);
        Box mrow2 = makeMRow(parent, e);
        Box mo2 = new MO(mrow);
        mo2.addData("&DifferentialD;");
        mo1.addData("&int;");

        mrow.addChild(mo1);
        mrow.addChild(mrow1);
        mrow.addChild(mo2);
        mrow.addChild(mrow2);
        e.setCurrentTemplate((Template)mrow1.getChild(0));
        return mrow;
    }

    /**
     * The result is symbol, row, ":" and row, in that order. The template of the first row becomes
     * current.
     */
    public static MRow makeLogicConstruct(Box parent, EEquation e, String symbol)
    {
        MRow mrow1 = new MRow(parent);
        Box mo1 = new MO(mrow1);
        mo1.addData(symbol);
        Box mrow2 = makeMRow(mrow1, e);
        Box mo2 = new MO(mrow1);
        mo2.addData(":");
        Box mrow3 = makeMRow(mrow1, e);
        mrow1.addChild(mo1);
        mrow1.addChild(mrow2);
        mrow1.addChild(mo2);
        mrow1.addChild(mrow3);
        e.setCurrentTemplate((Template)mrow2.getChild(0));
        return mrow1;
    }

    public static MRow makeLog(Box parent, EEquation e, boolean logBase)
    {
        MRow mrow1 = new MRow(parent);
        // With logBase, the MSub holds the log MI directly plus a base template row, and that base
        // template is registered before the argument template. Without it, a plain MI is used.
        if (logBase) {
            Box msub = new MSub(mrow1);
            Box mi = new MI(msub);
            mi.addData("log");
            msub.addChild(mi);
            Box mrow2 = new MRow(msub);
            Template t = new Template(mrow2);
            e.addTemplate(t);
            mrow2.addChild(t);
            msub.addChild(mrow2);
            mrow1.addChild(msub);
        } else {
            Box mi = new MI(mrow1);
            mi.addData("log");
            mrow1.addChild(mi);
        }
        // The argument slot is added in both cases, and no template is made current.
        Box mrow2 = new MRow(mrow1);
        Template t = new Template(mrow2);
        e.addTemplate(t);
        mrow2.addChild(t);
        mrow1.addChild(mrow2);
        return mrow1;
    }

}
