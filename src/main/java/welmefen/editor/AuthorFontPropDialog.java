package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import welmefen.app.AuthorConfigurationInfo;
import welmefen.app.AuthorEditorPanel;

/**
 * Font properties of the selected tokens (mi, mn and mo): mathvariant, font family, weight and
 * style, size and colours. The font family row is shown only when the configuration includes it.
 */
public class AuthorFontPropDialog extends PropDialog {

    private static final String[] VARIANTS = {
        "normal", "bold", "italic", "bold-italic", "double-struck", "bold-fraktur", "script",
        "bold-script", "fraktur", "sans-serif", "sans-serif-bold", "sans-serif-italic",
        "sans-serif-bold-italic", "monospace"
    };

    public AuthorFontPropDialog(AuthorEditorPanel ep, Frame fr) {
        super(ep, fr, "Font Properties", "FontProp");
        initUI(ep);
    }

    public AuthorFontPropDialog(AuthorEditorPanel ep, Dialog fr) {
        super(ep, fr, "Font Properties", "FontProp");
        initUI(ep);
    }

    private void initUI(AuthorEditorPanel ep) {
        AuthorConfigurationInfo config = ep.getAuthorConfigInfo();
        // The mathvariant row comes first and the optional family row follows it, so the later
        // rows keep their order whether or not the family row is present.
        addChoice(0, (short) 83, VARIANTS);
        // With no configuration at all, the family row is still shown.
        if (config == null || config.includeFontFamily()) {
            addField(0, (short) 3, TEXT);
        }
        addChoice(0, (short) 1, new String[] {"normal", "bold"});
        addChoice(0, (short) 2, new String[] {"normal", "italic"});
        addField(0, (short) 82, (short) 0, LENGTH, 0);
        addField(0, (short) 80, (short) 4, TEXT, 0);
        addField(0, (short) 81, (short) 17, TEXT, 0);
        finish();
    }

    /**
     * Edits every mi, mn and mo of the selection.
     */
    public void updateProperties(SelectionAttributes attributes) {
        // The tokens and the operators are joined into one group, tokens first. One load then
        // edits all of them together.
        Vector tokens = list(attributes.getText());
        Vector ops = list(attributes.getOp());
        for (int i = 0; i < ops.size(); i++) {
            tokens.addElement(ops.elementAt(i));
        }
        load(new Vector[] {tokens});
    }
}
