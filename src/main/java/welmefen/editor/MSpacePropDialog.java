/*
 * Edits the attributes of one mspace, the selection's top box. Every field is in group 0, which is
 * empty when the top box is not an mspace, and that disables all the fields.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.schema.MSpace;

/**
 * Properties of an mspace: width, height, depth, and whether it is filled with its background
 * colour.
 */
public class MSpacePropDialog extends PropDialog {

    public MSpacePropDialog(EditorPanel ep, Frame fr) {
        super(ep, fr, "MSpace Properties", "MSpaceProp");
        initUI();
    }

    public MSpacePropDialog(EditorPanel ep, Dialog fr) {
        super(ep, fr, "MSpace Properties", "MSpaceProp");
        initUI();
    }

    private void initUI() {
        addField(0, (short) 14, LENGTH);
        addField(0, (short) 15, LENGTH);
        addField(0, (short) 16, LENGTH);
        addChoice(0, (short) 49, new String[] {"true", "false"});
        // When key 81 is empty the field falls back to key 17, and clearing the field removes
        // both. The min is not checked for TEXT fields.
        addField(0, (short) 81, (short) 17, TEXT, 0);
        finish();
    }

    public void updateProperties(SelectionAttributes attributes) {
        updateProperties((attributes.top instanceof MSpace) ? (MSpace) attributes.top : null);
    }

    public void updateProperties(MSpace mspace) {
        load(new Vector[] {single(mspace)});
    }
}
