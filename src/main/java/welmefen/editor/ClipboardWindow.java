/*
 * Builds a non-modal window, owned by a frame or a dialog, around one read-only text area;
 * setContents replaces the whole text shown, and the listener added last handles the close button.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextArea;

import welmefen.constants.UIConstants;

/**
 * Window showing the text on the system clipboard; closing it only hides it.
 */
public class ClipboardWindow extends Dialog {

    /**
     * Twelve rows by fifty columns set the preferred size that pack() uses.
     */
    private TextArea contents = new TextArea(12, 50);

    public ClipboardWindow(Frame fr) {
        super(fr, "Clipboard", false);
        initUI();
    }

    public ClipboardWindow(Dialog fr) {
        super(fr, "Clipboard", false);
        initUI();
    }

    private void initUI() {
        setFont(UIConstants.DIALOG_FONT);
        contents.setEditable(false);
        setLayout(new BorderLayout());
        add(contents, BorderLayout.CENTER);
        pack();
        addWindowListener(new ClipboardWindowClosingAdapter(this));
    }

    public void setContents(String text) {
        contents.setText(text);
    }
}
