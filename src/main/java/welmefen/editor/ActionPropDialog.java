package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MText;

/**
 * Properties of an maction: its type, the selected toggle child, the cue texts, the link target
 * and the highlight colours.
 */
public class ActionPropDialog extends PropDialog {

    public ActionPropDialog(EditorPanel ep, Frame fr) {
        super(ep, fr, "Action Properties", "ActionProp");
        initUI();
    }

    public ActionPropDialog(EditorPanel ep, Dialog fr) {
        super(ep, fr, "Action Properties", "ActionProp");
        initUI();
    }

    private void initUI() {
        addChoice(0, (short) 46, new String[] {"toggle", "statusline", "highlight", "mouseover",
                                               "link", "fghilight", "bghilight"});
        addField(0, (short) 63, (short) -1, INTEGER, 1);
        addField(0, (short) 70, TEXT);
        addField(0, (short) 71, TEXT);
        addField(0, (short) 72, TEXT);
        addField(0, (short) 68, TEXT);
        addField(0, (short) 69, TEXT);
        addField(0, (short) 45, TEXT);
        finish();
    }

    /**
     * Edits the selected maction, or the one the selection sits in.
     */
    public void updateProperties(SelectionAttributes attributes) {
        // A selected maction takes precedence over the maction that encloses the selection.
        if (attributes.top instanceof MAction) {
            updateProperties((MAction) attributes.top);
        } else {
            updateProperties((MAction) attributes.actionContainer);
        }
    }

    public void updateProperties(MAction maction) {
        // A single group holding just this maction.
        load(new Vector[] {single(maction)});
    }

    /**
     * A statusline whose second child is an mtext keeps its cue text there.
     */
    protected String read(Box b, short key) {
        // Only key 70 is redirected, and only when hasCueChild holds. Every other key is read
        // through the superclass.
        if (key == 70 && hasCueChild((MAction) b)) {
            return b.getChild(1).adata;
        }
        return super.read(b, key);
    }

    /**
     * The action re-reads its type, toggle and cue text after each change.
     */
    protected void write(Box b, short key, short oldKey, String value) {
        MAction ma = (MAction) b;
        // The same test as in read, so a value written here is read back from the same place.
        if (key == 70 && hasCueChild(ma)) {
            ma.setStatuslineCue(value);
        } else {
            super.write(b, key, oldKey, value);
        }
        // This runs after every write, redirected or not, so the action's state is rebuilt from
        // the value just set.
        ma.active_text = "";
        ma.init();
    }

    private static boolean hasCueChild(MAction ma) {
        // the type is read lazily on the first layout, as size() does
        if (ma.type == -1) {
            ma.init();
        }
        // All three conditions must hold: type 1, exactly two children, and an MText as the second
        // child.
        return ma.type == 1 && ma.getNumChildren() == 2 && ma.getChild(1) instanceof MText;
    }
}
