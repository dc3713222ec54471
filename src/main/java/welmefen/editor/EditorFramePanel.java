/*
 * Adds the commands of a stand-alone editor window to the author editor panel: new, open and save
 * of MathML files, exports to HTML, images and the clipboard, and dialogs for export preferences.
 * The current file is held in file and changed only through setFile, which also relabels the
 * frame's Save menu. processCommandID sends each id it knows to these helpers and passes every
 * other id to the superclass. Each export reads its settings through pref, which asks the frame
 * for a stored value and falls back to the matching default.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import welmefen.app.AuthorEditorPanel;
import welmefen.app.Handler;
import welmefen.app.ImageWriter;
import welmefen.schema.Box;
import welmefen.util.AlertBox;

/**
 * The author editor panel of the stand-alone editor window. It adds the file and export commands
 * of the editor's menu: new, open and save of MathML files, saving and copying the equation as
 * an HTML applet, an image or MathML, the browser declarations and the export preferences.
 */
public class EditorFramePanel extends AuthorEditorPanel {

    /**
     * The owning window: parent of every dialog and alert here, and holder of the menu and the
     * export preference store.
     */
    private EditorFrame frame;

    // the MathML file being edited, null for a new equation
    private File file;

    // export preference keys and defaults
    private static final String[] APPLET_KEYS = {"applet.codebase", "applet.archive"};
    /**
     * Keys, labels and defaults of each export kind are parallel arrays. Index i of all three
     * describes one preference, so pref and editPreferences need them to keep the same length and
     * order.
     */
    private static final String[] APPLET_LABELS = {"Codebase:", "Archive:"};
    private static final String[] APPLET_DEFAULTS = {".", ""};
    private static final String[] IMAGE_KEYS = {"image.type", "image.pointsize"};
    private static final String[] IMAGE_LABELS = {"Type (png, gif, jpeg):", "Point size:"};
    /**
     * The point size default must stay a whole number, because writeImage parses it with
     * Integer.parseInt.
     */
    private static final String[] IMAGE_DEFAULTS = {"png", "24"};
    private static final String[] MATHML_KEYS = {"mathml.markup", "mathml.format"};
    private static final String[] MATHML_LABELS = {"Markup (presentation, content):",
                                                   "Format (pretty, packed):"};
    /**
     * getExportMathML only tests for "content" and "packed". Any other text, including a typo,
     * gives presentation and pretty.
     */
    private static final String[] MATHML_DEFAULTS = {"presentation", "pretty"};

    public EditorFramePanel(Handler h, EditorFrame frame) {
        super(h);
        this.frame = frame;
    }

    /**
     * Stores the flag and also passes it to ih and eq, skipping either one while it is null.
     */
    public void setAutoFunctions(boolean flag) {
        autoFunctions = flag;
        if (ih != null) {
            ih.setAutoFunctions(flag);
        }
        if (eq != null) {
            eq.setAutoFunctions(flag);
        }
    }

    // -------------------------------
    // file commands
    // -------------------------------

    public void eqNew() {
        super.eqNew();
        // Clearing the file after the reset makes the next Save ask for a name.
        setFile(null);
    }

    public void eqOpen() {
        File f = chooseFile("Open MathML", FileDialog.LOAD);
        if (f != null) {
            openFile(f.getPath());
        }
    }

    /**
     * Loads a MathML file into the editor; when it parses, it becomes the file that Save writes.
     */
    public void openFile(String filename) {
        // Resetting first means a file that fails to load leaves an empty equation with no file,
        // not the previous equation.
        eqNew();
        // The fresh root is kept only to compare by identity after loading: a different root means
        // the markup parsed.
        Box empty = eq.root;
        loadEquation(filename);
        // A freshly loaded equation counts as unmodified.
        eq.setTainted(false);
        // setMathML keeps the old root when the markup does not parse
        if (eq.root != empty) {
            setFile(new File(filename));
        }
        updateAll();
    }

    public void eqSave() {
        // With no file, command 131 asks for a name and sets it if the write succeeds. With a
        // file, the file is overwritten, and the modified flag is cleared only if that write
        // succeeded.
        if (file == null) {
            processCommandID(131);
        } else if (writeFile(file, getExportMathML())) {
            eq.setTainted(false);
        }
    }

    private void setFile(File f) {
        file = f;
        frame.getEditorMenu().updateSaveMenu(f == null ? "" : f.getName());
    }

    /**
     * Ids handled here take the place of the superclass's handling; any other id falls through to
     * it, so base commands keep working.
     */
    public void processCommandID(int id, String command) {
        File f;
        switch (id) {
            case 120:
                frame.showAboutBox();
                break;
            case 121:
                editPreferences("Applet Export", APPLET_KEYS, APPLET_LABELS, APPLET_DEFAULTS);
                break;
            case 123:
                editPreferences("Image Export", IMAGE_KEYS, IMAGE_LABELS, IMAGE_DEFAULTS);
                break;
            case 124:
                editPreferences("MathML Export", MATHML_KEYS, MATHML_LABELS, MATHML_DEFAULTS);
                break;
            case 125:
                copyToClipboard(getAppletTag());
                break;
            case 126:
                copyToClipboard(getExportMathML());
                break;
            case 127:
                // the image is written to a file, and its tag is copied
                f = chooseFile("Save Image For Tag", FileDialog.SAVE);
                if (f != null) {
                    String tag = writeImage(f);
                    // A null tag means an alert was already shown for a bad point size or a failed
                    // write, so nothing is copied.
                    if (tag != null) {
                        copyToClipboard(tag);
                    }
                }
                break;
            case 129:
                f = chooseFile("Save As HTML Applet", FileDialog.SAVE);
                if (f != null) {
                    // Wraps the applet tag in a minimal HTML page; a failed write is reported by
                    // writeFile.
                    writeFile(f, "<html>\n<body>\n" + getAppletTag() + "\n</body>\n</html>\n");
                }
                break;
            case 130:
                f = chooseFile("Save As Image", FileDialog.SAVE);
                if (f != null) {
                    writeImage(f);
                }
                break;
            case 131:
                f = chooseFile("Save As MathML", FileDialog.SAVE);
                // Only a successful write makes the chosen file current and clears the modified
                // flag. Cancelling or a failed write leaves both unchanged.
                if (f != null && writeFile(f, getExportMathML())) {
                    eq.setTainted(false);
                    setFile(f);
                }
                break;
            case 209:
                // Copies a fixed object declaration and namespace import instruction.
                copyToClipboard("<object id=\"mmlFactory\" "
                                + "classid=\"clsid:32F66A20-7614-11D4-BD11-00104BD3F987\">\n"
                                + "</object>\n"
                                + "<?import namespace=\"m\" implementation=\"#mmlFactory\"?>\n");
                break;
            case 210:
                copyToClipboard("<?xml-stylesheet type=\"text/xsl\" "
                                + "href=\"http://www.w3.org/Math/XSL/mathml.xsl\"?>\n");
                break;
            case 211:
                // Copies an XML declaration, a doctype and an opening html element; no closing tag
                // is included.
                copyToClipboard("<?xml version=\"1.0\"?>\n"
                                + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1 plus MathML 2.0//EN\"\n"
                                + "  \"http://www.w3.org/Math/DTD/mathml2/xhtml-math11-f.dtd\">\n"
                                + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n");
                break;
            default:
                super.processCommandID(id, command);
        }
    }

    // -------------------------------
    // export
    // -------------------------------

    /**
     * The MathML of the equation as the MathML export preferences ask.
     */
    public String getExportMathML() {
        // The markup code is 2 for content and 1 otherwise; the format code is 1 for packed and 0
        // otherwise. With the defaults, presentation and pretty, the call is getFormattedMathML(1,
        // 0, false, "", 0).
        int markup = "content".equals(pref(MATHML_KEYS, MATHML_DEFAULTS, 0)) ? 2 : 1;
        int format = "packed".equals(pref(MATHML_KEYS, MATHML_DEFAULTS, 1)) ? 1 : 0;
        return getFormattedMathML(markup, format, false, "", 0);
    }

    /**
     * The viewer applet's tag, with the equation as its eq parameter.
     */
    public String getAppletTag() {
        // An empty archive, the default, drops that attribute; codebase is always written, "." by
        // default. The eq value uses the fixed codes 1 and 1, whatever the MathML preferences say,
        // and is escaped so the markup cannot end the quoted attribute.
        String archive = pref(APPLET_KEYS, APPLET_DEFAULTS, 1);
        return "<applet code=\"welmefen.ViewerControl\""
            + " codebase=\"" + pref(APPLET_KEYS, APPLET_DEFAULTS, 0) + "\""
            + (archive.length() > 0 ? " archive=\"" + archive + "\"" : "")
            + " width=\"" + getPreferredWidth() + "\" height=\"" + getPreferredHeight() + "\">\n"
            + "<param name=\"eq\" value=\"" + attributeValue(getFormattedMathML(1, 1, false, "", 0))
            + "\">\n"
            + "</applet>";
    }

    /**
     * Writes the equation as an image through ImageWriter and returns its img tag, or null if
     * it could not be written.
     */
    private String writeImage(File f) {
        String type = pref(IMAGE_KEYS, IMAGE_DEFAULTS, 0);
        ImageWriter iw = new ImageWriter();
        try {
            // The point size is parsed before any image is made, so a value such as "24pt" stops
            // with an alert and writes no file.
            iw.setPointsize(Integer.parseInt(pref(IMAGE_KEYS, IMAGE_DEFAULTS, 1)));
        } catch (NumberFormatException e) {
            new AlertBox(frame, "Error", "Invalid point size: "
                         + pref(IMAGE_KEYS, IMAGE_DEFAULTS, 1)).setVisible(true);
            return null;
        }
        // The image type is passed to makeImage unchecked; a false result is the only failure
        // signal.
        if (!iw.makeImage(getMathML(), f.getPath(), type)) {
            new AlertBox(frame, "Error", "Can't write image: " + f).setVisible(true);
            return null;
        }
        // The src holds only the file name, not its directory, so the tag resolves only from a
        // page in the same folder. The size is read from iw after makeImage.
        return "<img src=\"" + f.getName() + "\" width=\"" + iw.getEquationWidth()
            + "\" height=\"" + iw.getEquationHeight() + "\" alt=\"equation\">";
    }

    /**
     * Escapes a string for a double-quoted attribute. It works one character at a time, so a
     * replacement is never escaped again; for example a"b&c gives a&quot;b&amp;c.
     */
    private static String attributeValue(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '"') sb.append("&quot;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else sb.append(c);
        }
        return sb.toString();
    }

    private void copyToClipboard(String s) {
        // If no clipboard is available the copy does nothing. The panel is passed as the clipboard
        // owner.
        if (haveClipboard()) {
            systemClipboard.setContents(new StringSelection(s), this);
        }
    }

    private File chooseFile(String title, int mode) {
        // The dialog is modal, so setVisible returns only after it closes. getFile is null when
        // the dialog was cancelled.
        FileDialog fd = new FileDialog(frame, title, mode);
        fd.setVisible(true);
        if (fd.getFile() == null) {
            return null;
        }
        return new File(fd.getDirectory(), fd.getFile());
    }

    /**
     * Overwrites f with the text, in the platform's default encoding. It returns false after
     * showing an alert, and callers use that to keep the modified flag set.
     */
    private boolean writeFile(File f, String text) {
        try {
            FileWriter w = new FileWriter(f);
            w.write(text);
            w.close();
            return true;
        } catch (IOException e) {
            new AlertBox(frame, "Error", "Can't write file: " + f).setVisible(true);
            return false;
        }
    }

    private String pref(String[] keys, String[] defaults, int i) {
        // The frame returns the stored value for keys[i], or defaults[i] when none is stored.
        return frame.getExportPreference(keys[i], defaults[i]);
    }

    /**
     * Shows a dialog with one text field for each preference; OK stores them in the preferences
     * file.
     */
    private void editPreferences(String title, final String[] keys, String[] labels,
                                 String[] defaults) {
        // The dialog is modal, so the setVisible call at the end blocks until one of the listeners
        // disposes it.
        final Dialog d = new Dialog(frame, title + " Preferences", true);
        final TextField[] fields = new TextField[keys.length];
        Panel p = new Panel(new GridLayout(keys.length, 2, 4, 4));
        for (int i = 0; i < keys.length; i++) {
            fields[i] = new TextField(pref(keys, defaults, i), 20);
            p.add(new Label(labels[i]));
            p.add(fields[i]);
        }
        Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
        Button ok = new Button("OK");
        Button cancel = new Button("Cancel");
        buttons.add(ok);
        buttons.add(cancel);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < keys.length; i++) {
                    // Values are trimmed and stored for every key, then written out once. Cancel
                    // and closing the window store nothing.
                    frame.setExportPreference(keys[i], fields[i].getText().trim());
                }
                frame.savePreferences();
                d.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                d.dispose();
            }
        });
        d.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                d.dispose();
            }
        });
        d.setBackground(myColor);
        d.add(p, "Center");
        d.add(buttons, "South");
        d.pack();
        d.setLocationRelativeTo(frame);
        d.setVisible(true);
    }
}
