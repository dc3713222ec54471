/*
 * Edits layout attributes in five groups of the selection: group 0 holds the boxes from getRow, 1
 * the fractions, 2 and 3 the under and over boxes, and 4 the top box when it is an MSubsup. load
 * disables the fields of any group that has no boxes.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.schema.MSubsup;

/**
 * Layout properties of the selected mstyle (displaystyle, scriptlevel), mfrac (linethickness,
 * alignment, bevelled), munder/mover (accentunder, accent) and msub/msup/msubsup (script shifts).
 */
public class LayoutPropDialog extends PropDialog {

    private static final String[] BOOL = {"true", "false"};
    private static final String[] ALIGN = {"left", "center", "right"};

    public LayoutPropDialog(EditorPanel ep, Frame fr) {
        super(ep, fr, "Layout Properties", "LayoutProp");
        initUI();
    }

    public LayoutPropDialog(EditorPanel ep, Dialog fr) {
        super(ep, fr, "Layout Properties", "LayoutProp");
        initUI();
    }

    private void initUI() {
        addRow("Style:", null);
        addChoice(0, (short) 21, BOOL);
        // An integer field with no lower bound: any whole number passes the OK check.
        addField(0, (short) 20, (short) -1, INTEGER, Integer.MIN_VALUE);
        addRow("Fraction:", null);
        addField(1, (short) 24, LENGTH);
        addChoice(1, (short) 84, ALIGN);
        addChoice(1, (short) 85, ALIGN);
        addChoice(1, (short) 86, BOOL);
        addRow("Under and over:", null);
        addChoice(2, (short) 27, BOOL);
        addChoice(3, (short) 28, BOOL);
        addRow("Scripts:", null);
        addField(4, (short) 25, LENGTH);
        addField(4, (short) 26, LENGTH);
        finish();
    }

    public void updateProperties(SelectionAttributes attributes) {
        // The array order must match the group numbers used in initUI. A top box of another type
        // gives an empty group 4.
        load(new Vector[] {
            list(attributes.getRow()), list(attributes.getFrac()),
            list(attributes.getUnder()), list(attributes.getOver()),
            single((attributes.top instanceof MSubsup) ? attributes.top : null)
        });
    }
}
