package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import welmefen.app.EditorPanel;
import welmefen.constants.EntityNames;
import welmefen.constants.OperatorDictionary;

/**
 * The Greek palette (command 65): a window of FrameButtons for the letters of the
 * toolbar's #greek and #Greek entries; a click inserts the letter at the cursor.
 */
public class SymbolPaletteDialog extends Dialog {

    /**
     * GridLayout with 0 rows adds a row for every six buttons.
     */
    private static final int COLUMNS = 6;

    private EditorPanel editorPanel;

    public SymbolPaletteDialog(EditorPanel ep, Frame owner) {
        // Modeless, so the editor still takes input while the palette is open.
        super(owner, "Greek", false);
        editorPanel = ep;
        initUI();
    }

    public SymbolPaletteDialog(EditorPanel ep, Dialog owner) {
        super(owner, "Greek", false);
        editorPanel = ep;
        initUI();
    }

    private void initUI() {
        setBackground(ConfigButton.mycolor);
        setLayout(new BorderLayout(0, 4));
        add(makePanel("#greek"), BorderLayout.NORTH);
        add(makePanel("#Greek"), BorderLayout.SOUTH);
        setResizable(false);

        // Closing only hides the palette; the editor shows it again on the next command 65.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    setVisible(false);
                }
            });
    }

    /**
     * A grid of buttons for the names in the given ConfigToolbarParser entry. Like a
     * toolbar button without a type, an operator is inserted as mo, a letter as mi.
     */
    private Panel makePanel(String entry) {
        Panel panel = new Panel(new GridLayout(0, COLUMNS));
        // The entry is a run of <...> tags. Splitting on < and > makes each tag name a token, and
        // a btn token is followed by the letter's name. With no such entry the string is null, and
        // the tokenizer throws.
        StringTokenizer tk = new StringTokenizer((String) ConfigToolbarParser.dictionary.get(entry), "<>");
        while (tk.hasMoreTokens()) {
            String token = tk.nextToken();
            // A btn at the very end of the entry, with no name after it, adds no button.
            if (token.equals("btn") && tk.hasMoreTokens()) {
                String name = tk.nextToken();
                // The + "" turns whatever EntityNames.get returns, null included, into a string
                // before the operator lookup.
                String type = OperatorDictionary.isOperator(EntityNames.get(name) + "") ? "MO" : "MI";
                panel.add(new FrameButton(editorPanel, name, type));
            }
        }
        return panel;
    }
}
