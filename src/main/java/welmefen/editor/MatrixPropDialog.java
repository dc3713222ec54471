/*
 * Edits tables, rows and cells in three groups: the boxes from getMatrix, those from getMTr, and
 * the MTd boxes among the latter. Keys 30 and 31 appear in groups 0 and 1, so the same attributes
 * are set separately on tables and on rows or cells.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.schema.MTd;

/**
 * Properties of the selected tables (alignment, spacing, lines, frame, equal rows and columns),
 * rows and cells (row and column alignment) and cells (row and column span).
 */
public class MatrixPropDialog extends PropDialog {

    private static final String[] BOOL = {"true", "false"};

    public MatrixPropDialog(EditorPanel ep, Frame fr) {
        super(ep, fr, "Table Properties", "MatrixProp");
        initUI();
    }

    public MatrixPropDialog(EditorPanel ep, Dialog fr) {
        super(ep, fr, "Table Properties", "MatrixProp");
        initUI();
    }

    private void initUI() {
        addRow("Table:", null);
        addField(0, (short) 29, TEXT);
        addField(0, (short) 30, TEXT);
        addField(0, (short) 31, TEXT);
        addField(0, (short) 32, LENGTH);
        addField(0, (short) 33, LENGTH);
        addField(0, (short) 34, TEXT);
        addField(0, (short) 35, TEXT);
        addChoice(0, (short) 36, new String[] {"none", "solid", "dashed"});
        addField(0, (short) 37, LENGTH);
        addChoice(0, (short) 38, BOOL);
        addChoice(0, (short) 39, BOOL);
        addRow("Row or cell:", null);
        addField(1, (short) 30, TEXT);
        addField(1, (short) 31, TEXT);
        addRow("Cell:", null);
        // Spans must be whole numbers of at least 1; a value such as "0" or "-2" is refused on OK.
        addField(2, (short) 40, (short) -1, INTEGER, 1);
        addField(2, (short) 41, (short) -1, INTEGER, 1);
        finish();
    }

    public void updateProperties(SelectionAttributes attributes) {
        // Keeps only the cells among the getMTr boxes. A selection of rows alone therefore leaves
        // group 2 empty and the span fields disabled.
        Vector cells = new Vector();
        for (Enumeration e = attributes.getMTr(); e.hasMoreElements();) {
            Object b = e.nextElement();
            if (b instanceof MTd) {
                cells.addElement(b);
            }
        }
        load(new Vector[] {list(attributes.getMatrix()), list(attributes.getMTr()), cells});
    }
}
