/*
 * Sets up a properties dialog with five text fields, one per attribute key, and fills them from
 * the top box of the current selection; both constructors share the same setup, which ends with
 * finish().
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import welmefen.app.EditorPanel;

/**
 * The attributes every element takes (id, class, style, xref, other), for the selected box.
 */
public class CommonAttrsPropDialog extends PropDialog {

    public CommonAttrsPropDialog(EditorPanel ep, Frame fr) {
        super(ep, fr, "Common Attributes", "CommonProp");
        initUI();
    }

    public CommonAttrsPropDialog(EditorPanel ep, Dialog fr) {
        super(ep, fr, "Common Attributes", "CommonProp");
        initUI();
    }

    private void initUI() {
        addField(0, (short) 54, TEXT);
        addField(0, (short) 56, TEXT);
        addField(0, (short) 65, TEXT);
        addField(0, (short) 57, TEXT);
        addField(0, (short) 58, TEXT);
        finish();
    }

    /**
     * Only the top box is edited, as a single group built from it, whatever else the selection
     * holds.
     */
    public void updateProperties(SelectionAttributes attributes) {
        load(new Vector[] {single(attributes.top)});
    }
}
