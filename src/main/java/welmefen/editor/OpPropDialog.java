/*
 * Edits the attributes of one operator. The single group holds the selection's top box when it is
 * an MO and is empty otherwise, which disables every field.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.schema.MO;

/**
 * Properties of a single selected operator (mo): form, fence, separator, spacing, stretching,
 * sizes, largeop, movablelimits and accent.
 */
public class OpPropDialog extends PropDialog {

    private static final String[] BOOL = {"true", "false"};

    public OpPropDialog(EditorPanel ep, Frame fr) {
        super(ep, fr, "Operator Properties", "OpProp");
        initUI();
    }

    public OpPropDialog(EditorPanel ep, Dialog fr) {
        super(ep, fr, "Operator Properties", "OpProp");
        initUI();
    }

    private void initUI() {
        // Each choice starts with an empty item that leaves the attribute unset.
        addChoice(0, (short) 13, new String[] {"prefix", "infix", "postfix"});
        addChoice(0, (short) 44, BOOL);
        addChoice(0, (short) 53, BOOL);
        // On OK, a length field is checked by passing each space-separated token to processUnits
        // on the first box.
        addField(0, (short) 5, LENGTH);
        addField(0, (short) 6, LENGTH);
        addChoice(0, (short) 7, BOOL);
        addChoice(0, (short) 8, BOOL);
        addField(0, (short) 9, LENGTH);
        addField(0, (short) 10, LENGTH);
        addChoice(0, (short) 11, BOOL);
        addChoice(0, (short) 12, BOOL);
        addChoice(0, (short) 28, BOOL);
        finish();
    }

    public void updateProperties(SelectionAttributes attributes) {
        // Only the top box is edited, whatever else is selected.
        load(new Vector[] {single((attributes.top instanceof MO) ? attributes.top : null)});
    }
}
