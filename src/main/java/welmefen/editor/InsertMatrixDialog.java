package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextField;

import welmefen.app.EEquation;
import welmefen.app.EditorPanel;

/**
 * Asks for the number of rows and columns and inserts a table of that size at the cursor.
 */
public class InsertMatrixDialog extends PropDialog {

    /**
     * The table size starts at 2 by 2.
     */
    private TextField rows = new TextField("2", 4);
    private TextField columns = new TextField("2", 4);

    public InsertMatrixDialog(EditorPanel ep, Frame fr) {
        super(ep, fr, "Insert Table", "InsertMatrix");
        initUI();
    }

    public InsertMatrixDialog(EditorPanel ep, Dialog fr) {
        super(ep, fr, "Insert Table", "InsertMatrix");
        initUI();
    }

    private void initUI() {
        addRow("Rows:", rows);
        addRow("Columns:", columns);
        finish();
    }

    /**
     * A count that is not a positive whole number is refused.
     */
    protected void okButtonClicked() {
        int r, c;
        try {
            // The values are trimmed, so "3 " is read as 3 while "3x" is refused.
            r = Integer.parseInt(rows.getText().trim());
            c = Integer.parseInt(columns.getText().trim());
        } catch (NumberFormatException e) {
            alert("Rows and columns must be whole numbers");
            return;
        }
        // Zero or negative counts would give a table without cells.
        if (r < 1 || c < 1) {
            alert("Rows and columns must be at least 1");
            return;
        }
        EEquation doc = (EEquation) editorPanel.getMathMLDocument();
        editorPanel.insertBoxFromToolbar(Template.makeMTable(doc.getECursor().getParent(), doc, r, c), true);
        // Hidden rather than disposed, so the next opening shows the last size.
        hide();
    }
}
