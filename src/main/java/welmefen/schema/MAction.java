/*
 * Implements an action element that shows one of its children at a time or, for the toggle kind,
 * lets the user cycle through them. init, run from size while type is still -1, maps the action
 * attribute text to a type code and reads the initial selection. size then lays out the first two
 * children stacked in edit mode, every child while the view's wizard runs, or only the active
 * child; position and paint follow the same split. toggle advances the active index and writes it
 * back to the attribute, and toggleError, set in size, turns position, paint and toggle into
 * no-ops.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.app.PEquation;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.util.AttributeLinkList;

public class MAction extends MRow implements ActionConstants, AttributeConstants {
    /**
     * Status line cue text, filled from attribute key 70 when empty and switched between keys 70
     * and 71 by toggle.
     */
    public String active_text = "";
    /**
     * -1 means no action string has matched yet, so every size call runs init again until one
     * does.
     */
    public int type = -1;
    /**
     * Zero-based index of the child that is laid out and painted outside edit and wizard modes.
     */
    public int active_toggle = 0; // toggle type
    private int num_toggle = 0; //number of children for toggle type
    /**
     * Set by size when a toggle has no children, and never cleared afterwards.
     */
    private boolean toggleError = false;
    private boolean editMode = false;
    AttributeLinkList localList = new AttributeLinkList();

    public MAction(Box p) {
        super(p);
    }

    public MAction() {
    }

    public MAction(Equation p) {
        super(p);
    }

    public void init() {
        // set the type of the <maction>
        String actionType = getAttributeByKey((short) 46);
        // Both "highlight" and "mouseover" map to 6, toggle is 2 and statusline is 1; an unmatched
        // string leaves type at -1.
        if (actionType.equals("link"))
            type = 0;
        else if (actionType.equals("statusline"))
            type = 1;
        else if (actionType.equals("highlight") || actionType.equals("mouseover"))
            type = 6;
        else if (actionType.equals("toggle"))
            type = 2;
        else if (actionType.equals("fghilight"))
            type = 4;
        else if (actionType.equals("bghilight"))
            type = 5;
        //------- handling text data for statusline type
        if (active_text.equals(""))
            active_text = getAttributeByKey((short) 70);
        //------ handling toggle data
        if (type == 2)
            try {
                // The attribute is one-based, so "2" selects child index 1; a value that does not
                // parse keeps the previous index.
                active_toggle = Integer.parseInt(getAttributeByKey((short) 63)) - 1; //active_toggle starts from 0 instead of 1
            } catch (NumberFormatException nfe) {
                System.out.println("You can only specify positive integer for the selection attribute on <maction>");
            }
    }

    public void setEditMode(boolean mode) {

        editMode = mode;
        // Leaving edit mode removes the "gray" value that size puts under key 80 on the first two
        // children.
        if (!editMode) {
            Box tmp = getChild(0);
            if (tmp != null) tmp.attributeEnvironment.removeAttribute((short) 80);
            tmp = getChild(1);
            if (tmp != null) tmp.attributeEnvironment.removeAttribute((short) 80);
        }
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void pushAttribute(short key, String value) {
        attributeEnvironment.setAttribute(key, value);
        //--- force rebrowse ----
        ((PEquation) my_view).redraw();
        my_view.getHandler().getComponent().repaint();
    }

    public void popAttribute(short key) {
        attributeEnvironment.removeAttribute(key);
        //--- force rebrowse ----
        ((PEquation) my_view).redraw();
        my_view.getHandler().getComponent().repaint();
    }

    //---toggle an action element -----
    public void toggle() {
        if (toggleError) return;
        num_toggle = getNumChildren();
        // Wraps around the children: with 3 children and index 2, (2 + 1) % 3 gives 0, and the
        // attribute is set to "1".
        active_toggle = (active_toggle + 1) % num_toggle;
        setAttributeByKey((short) 63, "" + (active_toggle + 1));
        // The first child takes its cue from key 70, every other child from key 71.
        if (active_toggle == 0)
            active_text = getAttributeByKey((short) 70);
        else active_text = getAttributeByKey((short) 71);
        my_view.setTainted(true);
    }

    //--- compute the size of an action element ----
    public void size() {
        // resolve colors
      fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);

        if (type == -1)
            init();
        if (type == 1) { // statusline type
            if (getNumChildren() == 2) {
                //try to resolve mouseovertext = second child
                Box tmp = getChild(1);
                // A second child that is MText supplies the status text, copied into the attribute
                // environment under key 70 where init and toggle read it.
                if (tmp instanceof MText)
                    attributeEnvironment.setAttribute((short) 70, tmp.adata);
            }
        } else if (type == 2) { //toggle type
            num_toggle = getNumChildren();
            if (num_toggle == 0) {
                // a toggle without any content.
                System.out.println("The toggle <maction> must have at least one child");
                toggleError = true;
            } else if (active_toggle + 1 > num_toggle) {
                // clamp to the last child if active_toggle exceeds the total number
                // of children.
                active_toggle = num_toggle - 1;
            }
        }
        // Edit mode assumes two children: the shown one loses key 80 and the other gets "gray",
        // then both are stacked with a margin of half the point size. Example: point size 12 gives
        // margin 6; children 10 and 14 high and 30 and 20 wide give height 30, width 36, ascent 18
        // and descent 12.
        if (editMode && type == 2) {    //handle edit mode
            if (active_toggle == 0) {
                getChild(0).attributeEnvironment.removeAttribute((short) 80);
                getChild(1).attributeEnvironment.setAttribute((short) 80, "gray");
            } else {
                getChild(1).attributeEnvironment.removeAttribute((short) 80);
                getChild(0).attributeEnvironment.setAttribute((short) 80, "gray");
            }
            int margin1 = my_view.standardPointsize(depth) / 2;
            Box op = getChild(0); //assume standard toggle structure
            op.depth = depth;
            op.layout();
            height = op.getHeight();
            int w1 = op.getWidth();
            op = getChild(1);
            op.depth = depth;
            op.layout();
            height += op.getHeight() + margin1;
            int w2 = op.getWidth();
            width = (w1 > w2) ? w1 : w2;
            width += margin1;
            ascent = height / 2 + margin1 / 2;
            descent = height - ascent;

        } else if (my_view.wizardIsRunning && type == 2) { //show all children
            // While the wizard runs, every child is laid out and the box takes the largest ascent,
            // descent and width found among them.
            int runAscent = 0;
            int runDescent = 0;
            int runWidth = 0;
            for (int i = 0; i < num_toggle; i++) {
                Box child = getChild(i);
                child.depth = depth;
                child.layout();
                if (child.getAscent() > runAscent) runAscent = child.getAscent();
                if (child.getDescent() > runDescent) runDescent = child.getDescent();
                if (child.getWidth() > runWidth) runWidth = child.getWidth();
            }
            width = runWidth;
            height = runAscent + runDescent;
        } else if (!toggleError) {
            // An empty toggle skips this branch, since toggleError stops it.
            Box active_box = getChild(active_toggle);
            active_box.depth = depth;
            active_box.layout();
            ascent = active_box.getAscent();
            descent = active_box.getDescent();
            width = active_box.getWidth();
            height = ascent + descent;
            is_spacelike = active_box.is_spacelike;
        }
    }

    public void position() {
        if (toggleError) return;
        int margin1 = my_view.standardPointsize(depth) / 2;
        // Edit mode indents both children by half the point size, the first at the top and the
        // second flush with the bottom; otherwise the active child sits at x 0 with its baseline
        // on this box's baseline.
        if (editMode && type == 2) {
            Box temp = getChild(0);
            temp.setLeft(margin1);
            temp.setTop(0);
            temp = getChild(1);
            temp.setLeft(margin1);
            temp.setTop(height - temp.getHeight());
        } else {
            Box temp = getChild(active_toggle);
            temp.setLeft(0);
            temp.setTop(ascent - temp.getAscent());
        }
    }

    public void paint(Graphics g, int xoff, int yoff) {
        if (toggleError) return;
        paintBackground(g, xoff, yoff);
        if (editMode && type == 2) {
            getChild(0).paint(g, xoff + left, yoff + top);
            getChild(1).paint(g, xoff + left, yoff + top);
            // A sixth of the point size scales the bracket drawn at the left from six segments: a
            // top hook, an upper stem, two strokes meeting in a point at mid height, a lower stem
            // and a bottom hook.
            int margin1 = my_view.standardPointsize(depth) / 6;
            // The painting origin is mapped through convertCoords so the bracket follows the line
            // breaks of the view.
            int[] ao = convertCoords(xoff + left, yoff + top);
            int absleft_o = ao[0];
            int abstop_o = ao[1];
            if (isReverseVideo()) {
                g.setColor(bgcolor);
            } else {
                g.setColor(fgcolor);
            }
            g.drawLine(absleft_o + margin1, abstop_o + margin1, absleft_o + 2 * margin1, abstop_o);
            g.drawLine(absleft_o + margin1, abstop_o + margin1, absleft_o + margin1, abstop_o + height / 2 - margin1);
            g.drawLine(absleft_o, abstop_o + height / 2, absleft_o + margin1, abstop_o + height / 2 - margin1);
            g.drawLine(absleft_o, abstop_o + height / 2, absleft_o + margin1, abstop_o + height / 2 + margin1);
            g.drawLine(absleft_o + margin1, abstop_o + height / 2 + margin1, absleft_o + margin1, abstop_o + height - margin1);
            g.drawLine(absleft_o + margin1, abstop_o + height - margin1, absleft_o + 2 * margin1, abstop_o + height);
        } else {
            getChild(active_toggle).paint(g, xoff + left, yoff + top);
        }
        absleft = xoff + left;
        abstop = yoff + top;
    }

    // map coordinates onto the line they fall on after line breaks
    private int[] convertCoords(int x, int y) {
        int i;
        // Scans break offsets from last to first and uses the last one at or before x: with breaks
        // 100 and 250, x 300 and a root height of 20, x becomes 50 and y grows by 2 * 25 = 50.
        for (i = my_view.breaks.size() - 1; i >= 0; i--) {
            int br = Math.abs(((Integer) my_view.breaks.elementAt(i)).intValue());
            if (x >= br) {
                x -= br;
                y += (i + 1) * (my_view.root.getHeight() + 5);
                break;
            }
        }
        return new int[]{x, y};
    }

    protected String getOtherInfo() {
        String s = super.getOtherInfo();
        return s + " editmode=" + editMode;
    }

    public Box getActiveChild() {
        return getChild(active_toggle);
    }

    public void setStatuslineCue(String s) {
        if (type != 1)
            return;
        //sync <maction> and MAction
        if (getNumChildren() == 2 && getChild(1) instanceof MText) {
            Box b = getChild(1);
            b.setAData(s);
        } else {
            setAttributeByKey((short) 70, s);
        }
    }

    public boolean isEmbellishedOp() {
        //(embellished-op can be an active element,whose child can be an embellished op!!)
        if (type != 2 || (!editMode && !my_view.wizardIsRunning)) {
            Box temp = getChild(active_toggle);
            if (temp != null)
                embellished_op = temp.isEmbellishedOp();
        }
        return embellished_op;
    }
}
