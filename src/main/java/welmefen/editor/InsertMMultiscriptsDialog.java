package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextField;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;

/**
 * Asks for the number of prescript and postscript pairs and inserts an mmultiscripts with them
 * at the cursor.
 */
public class InsertMMultiscriptsDialog extends PropDialog {

    /**
     * Both counts start at one pair.
     */
    private TextField prescripts = new TextField("1", 4);
    private TextField postscripts = new TextField("1", 4);

    public InsertMMultiscriptsDialog(EditorPanel ep, Frame fr) {
        super(ep, fr, "Insert Multiscripts", "InsertMMultiscripts");
        initUI();
    }

    public InsertMMultiscriptsDialog(EditorPanel ep, Dialog fr) {
        super(ep, fr, "Insert Multiscripts", "InsertMMultiscripts");
        initUI();
    }

    private void initUI() {
        addRow("Prescript pairs:", prescripts);
        addRow("Postscript pairs:", postscripts);
        finish();
    }

    /**
     * A count that is not a whole number of zero or more is refused.
     */
    protected void okButtonClicked() {
        int nPre, nPost;
        try {
            // An empty field or a value such as "2.5" fails here and is refused.
            nPre = Integer.parseInt(prescripts.getText().trim());
            nPost = Integer.parseInt(postscripts.getText().trim());
        } catch (NumberFormatException e) {
            alert("The numbers of scripts must be whole numbers");
            return;
        }
        // Zero is accepted for either side, unlike the table dialog.
        if (nPre < 0 || nPost < 0) {
            alert("The numbers of scripts cannot be negative");
            return;
        }
        // The cast requires the document to be an EEquation.
        EEquation doc = (EEquation) editorPanel.getMathMLDocument();
        // makeMMultiscripts puts the pairs of its first count before <mprescripts/>, where the
        // postscripts go, and those of its second count after it (as makePreSubSup does).
        editorPanel.insertBoxFromToolbar(Template.makeMMultiscripts(doc.getECursor().getParent(), doc, nPost, nPre), true);
        // The dialog is hidden, not disposed, so its fields keep the last counts.
        hide();
    }
}
