package welmefen.editor;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import welmefen.app.EditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.util.AlertBox;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpFrame;
import welmefen.util.HelpInfo;

/**
 * Shared plumbing of the author editor's property and insert dialogs: a column of labelled
 * fields, the OK/Cancel/Help row, and writing the edited attributes back to the boxes of the
 * selection. Each attribute field belongs to a group, the boxes it is read from and written to;
 * a field whose group is empty is disabled.
 */
abstract class PropDialog extends Dialog implements ActionListener {

    // kinds of attribute text fields, checked on OK
    static final int TEXT = 0;
    static final int LENGTH = 1;   // lengths, or lists of lengths, as processUnits reads them
    /**
     * Checked against the field's min on OK.
     */
    static final int INTEGER = 2;

    protected EditorPanel editorPanel;
    private String helpKey;

    private Panel field_panel = new Panel();
    private Panel button_panel = new Panel();
    protected Button ok = new FixedSizeButton("OK");
    protected Button cancel = new FixedSizeButton("Cancel");
    protected Button help = new FixedSizeButton("Help");
    private GridBagConstraints gbc = new GridBagConstraints();

    private Vector fields = new Vector();
    /**
     * load must run before OK, since okButtonClicked indexes groups by each field's group.
     */
    protected Vector[] groups = new Vector[0];

    /** One attribute row: the key (and its deprecated key or -1), group, kind and control. */
    private static class Field {
        short key;
        short oldKey;
        int group;
        int kind;
        /**
         * Used only for INTEGER fields.
         */
        int min;
        Component comp;
        /**
         * The value shown at the last load, used to skip fields the user left unchanged.
         */
        String loaded = "";
    }

    PropDialog(EditorPanel ep, Frame fr, String title, String helpKey) {
        super(fr, title, true);
        init(ep, helpKey);
    }

    PropDialog(EditorPanel ep, Dialog fr, String title, String helpKey) {
        super(fr, title, true);
        init(ep, helpKey);
    }

    private void init(EditorPanel ep, String helpKey) {
        this.editorPanel = ep;
        this.helpKey = helpKey;
        setBackground(ep.myColor);
        setFont(UIConstants.DIALOG_FONT);
        field_panel.setLayout(new GridBagLayout());
        gbc.insets = new Insets(3, 6, 3, 6);
        gbc.anchor = GridBagConstraints.WEST;
    }

    /**
     * Adds a labelled row; a null component makes the label a heading.
     */
    protected void addRow(String label, Component comp) {
        // A heading spans the whole row. Otherwise the label takes the next-to-last cell and the
        // component ends the row.
        gbc.gridwidth = (comp == null) ? GridBagConstraints.REMAINDER : GridBagConstraints.RELATIVE;
        field_panel.add(new Label(label), gbc);
        if (comp != null) {
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            field_panel.add(comp, gbc);
        }
    }

    protected void addField(int group, short key, int kind) {
        // No deprecated key and no lower bound.
        addField(group, key, (short) -1, kind, Integer.MIN_VALUE);
    }

    protected void addField(int group, short key, short oldKey, int kind, int min) {
        Field f = new Field();
        f.key = key;
        f.oldKey = oldKey;
        f.group = group;
        f.kind = kind;
        f.min = min;
        f.comp = new TextField(16);
        fields.addElement(f);
        addRow(AttributeConstants.ATTRIBUTE_NAMES[key], f.comp);
    }

    /**
     * The first item, empty, leaves the attribute unset.
     */
    protected void addChoice(int group, short key, String[] items) {
        Field f = new Field();
        f.key = key;
        // Choices have no deprecated key and are not checked on OK, so their kind is TEXT.
        f.oldKey = -1;
        f.group = group;
        f.kind = TEXT;
        Choice c = new Choice();
        c.addItem("");
        for (int i = 0; i < items.length; i++) {
            c.addItem(items[i]);
        }
        f.comp = c;
        fields.addElement(f);
        addRow(AttributeConstants.ATTRIBUTE_NAMES[key], c);
    }

    /**
     * Adds the button row and lays the dialog out; called at the end of each constructor.
     */
    protected void finish() {
        // Must run after every addRow, addField and addChoice, since the dialog is packed once
        // here and is then not resizable.
        button_panel.setBackground(editorPanel.myColorDark);
        button_panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        button_panel.add(ok, c);
        button_panel.add(cancel, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        button_panel.add(help, c);

        // Enter on a focused button does the same as clicking it.
        KeyAdapter enter = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // The new event keeps the key event's source, so actionPerformed picks the
                    // same button a click would.
                    actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, ""));
                }
            }
        };
        ok.addKeyListener(enter);
        cancel.addKeyListener(enter);
        help.addKeyListener(enter);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        help.addActionListener(this);

        setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        add(field_panel, c);
        add(button_panel, c);
        pack();
        setResizable(false);

        // Closing the window is treated as Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Routing through cancelButtonClicked lets a subclass's Cancel handling apply to
                // closing too.
                cancelButtonClicked();
            }
        });
    }

    /**
     * Loads the fields from the first box of each group.
     */
    protected void load(Vector[] g) {
        // g needs an entry for every group number used by a field, or this throws.
        groups = g;
        for (int i = 0; i < fields.size(); i++) {
            Field f = (Field) fields.elementAt(i);
            Vector boxes = groups[f.group];
            f.loaded = "";
            if (boxes.size() > 0) {
                String v = read((Box) boxes.elementAt(0), f.key);
                // A missing or empty value under the new key falls back to the deprecated key.
                if ((v == null || v.length() == 0) && f.oldKey >= 0) {
                    v = read((Box) boxes.elementAt(0), f.oldKey);
                }
                if (v != null) {
                    f.loaded = v;
                }
            }
            if (f.comp instanceof Choice) {
                Choice c = (Choice) f.comp;
                // An AWT Choice keeps its current selection when asked to select an item it lacks.
                // An empty value selects the first, empty item.
                c.select(f.loaded);
                // a value the list lacks is added so that it is kept
                if (!f.loaded.equals(c.getSelectedItem())) {
                    c.addItem(f.loaded);
                    c.select(f.loaded);
                }
            } else {
                ((TextField) f.comp).setText(f.loaded);
            }
            // A field whose group has no boxes cannot be edited.
            f.comp.setEnabled(boxes.size() > 0);
        }
    }

    protected String read(Box b, short key) {
        return b.getExplicitAttribute(key);
    }

    /**
     * Writes one attribute; an empty value removes it (and its deprecated twin).
     */
    protected void write(Box b, short key, short oldKey, String value) {
        // A non-empty value is set only under the new key, and any attribute under the deprecated
        // key stays as it is.
        if (value.length() == 0) {
            b.removeAttribute(AttributeConstants.ATTRIBUTE_NAMES[key]);
            if (oldKey >= 0) {
                b.removeAttribute(AttributeConstants.ATTRIBUTE_NAMES[oldKey]);
            }
        } else {
            b.setAttribute(AttributeConstants.ATTRIBUTE_NAMES[key], value);
        }
    }

    private String valueOf(Field f) {
        if (f.comp instanceof Choice) {
            return ((Choice) f.comp).getSelectedItem();
        }
        return ((TextField) f.comp).getText().trim();
    }

    protected void alert(String message) {
        AlertBox alert = new AlertBox(this, "Alert", message);
        alert.setVisible(true);
    }

    /**
     * Writes the changed fields to the boxes of their groups, then repaints. A value the layout
     * code could not read is refused with an alert, and nothing is written.
     */
    protected void okButtonClicked() {
        for (int i = 0; i < fields.size(); i++) {
            Field f = (Field) fields.elementAt(i);
            String v = valueOf(f);
            // Unchanged values, empty values (removals) and fields with no boxes need no check.
            if (v.equals(f.loaded) || v.length() == 0 || groups[f.group].size() == 0) {
                continue;
            }
            String name = AttributeConstants.ATTRIBUTE_NAMES[f.key];
            try {
                if (f.kind == LENGTH) {
                    // Only the first box checks the value, one whitespace-separated token at a
                    // time, so "1em 2px" is two calls. Only an exception matters.
                    Box b = (Box) groups[f.group].elementAt(0);
                    StringTokenizer st = new StringTokenizer(v);
                    while (st.hasMoreTokens()) {
                        b.processUnits(st.nextToken(), (short) 0, f.key);
                    }
                } else if (f.kind == INTEGER && Integer.parseInt(v) < f.min) {
                    throw new NumberFormatException();
                }
            } catch (RuntimeException e) {
                // a number or unit the layout code cannot read, e.g. "1.2.3em" or "5e"
                alert("Invalid value for " + name + ": " + v);
                // Nothing has been written yet, and the dialog stays open for a correction.
                return;
            }
        }

        boolean changed = false;
        for (int i = 0; i < fields.size(); i++) {
            Field f = (Field) fields.elementAt(i);
            String v = valueOf(f);
            // Empty values are written here and remove the attribute.
            if (v.equals(f.loaded)) {
                continue;
            }
            Vector boxes = groups[f.group];
            for (int j = 0; j < boxes.size(); j++) {
                write((Box) boxes.elementAt(j), f.key, f.oldKey, v);
                // Set only when a box was written. A field with an empty group writes nothing, but
                // its loaded value still moves on.
                changed = true;
            }
            f.loaded = v;
        }
        if (changed) {
            editorPanel.getMathMLDocument().setTainted(true);
            editorPanel.repaintAll();
        }
        // The dialog is hidden even when nothing changed.
        hide();
    }

    protected void cancelButtonClicked() {
        hide();
    }

    protected void helpButtonClicked() {
        // Help type 0 uses JavaHelp, 1 opens this dialog's topic; others open help with no topic.
        if (HelpInfo.getHelpType() == 0) {
            try {
                HelpInfo.getJavaHelpObject().showID(helpKey, "javax.help.MainWindow", "Main_Window", this);
            } catch (Exception iv) {
                System.err.println("Problem opening help: " + iv);
            }
        } else if (HelpInfo.getHelpType() == 1) {
            new HelpFrame(editorPanel, this, helpKey);
        } else {
            new HelpFrame(editorPanel, this, "");
        }
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == ok) {
            okButtonClicked();
        } else if (source == cancel) {
            cancelButtonClicked();
        } else if (source == help) {
            helpButtonClicked();
        }
    }

    /** A group holding the given box, or no box when it is null. */
    static Vector single(Box b) {
        Vector v = new Vector();
        if (b != null) {
            v.addElement(b);
        }
        return v;
    }

    /** A group holding the boxes of an enumeration of the selection attributes. */
    static Vector list(Enumeration e) {
        // Reading drains the enumeration, so it cannot be used again afterwards.
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        return v;
    }
}
