/*
 * Modal dialog that lets the user type an entity name or a numeric character reference, preview
 * the resulting symbol and insert it into the equation being edited. Enter in the text field and
 * the Preview button resolve the text through EntityNames and render it with DEquationFactory into
 * the shared deq field, which the nested canvas reads when it paints. OK resolves the same text,
 * wraps it in a token box chosen by the operator dictionary and hands it to the editor panel.
 * cleanup then clears the field and deq and hides the dialog. Unrecognised input clears the field
 * and makes the canvas draw a red crossed box once.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.app.DEquation;
import welmefen.app.DEquationFactory;
import welmefen.app.EEquation;
import welmefen.app.EditorPanel;
import welmefen.app.EquationException;
import welmefen.constants.EntityNames;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;
import welmefen.schema.MI;
import welmefen.schema.MO;
import welmefen.util.HelpFrame;

public class InsertSymbolDialog extends Dialog implements ActionListener {

// ui components
    private Panel main_panel = new Panel();
    private Panel insert_panel = new Panel();
    private Label insert_label1 = new Label("Name, #xNNNN (hex) or #NNNN (dec)");
    private TextField insert_text = new TextField(6);
    private Panel preview_panel = new Panel();
    /**
     * Created in the constructors before initUI runs, because initUI adds it to preview_panel; it
     * reads deq from this dialog when it paints.
     */
    private myCanvas preview_canvas;
    /**
     * Rendered preview of the last symbol that resolved; set by paintSymbol and cleared by
     * cleanup, and while it is null the canvas paints blank.
     */
    private DEquation deq;
    private Panel button_panel = new Panel();
    private Button ok = new Button("OK");
    private Button cancel = new Button("Cancel");
    private Button preview = new Button("Preview");
    private Button help = new Button("Help");
    /**
     * The parent window cast to EditTopWindow, used for the colour scheme and passed to the help
     * frame.
     */
    private EditTopWindow editorWindow;
    // for doing the actual work
    private EditorPanel editorPanel;

/**
 * Creates a dialog box for inserting entities.
 *
 * @param ep the EditorPanel this dialog is working on
 * @param fr the parent frame
 */
  public InsertSymbolDialog(EditorPanel ep, Frame fr) {
    // Modal, so showing the dialog blocks the caller until cleanup hides it.
    super(fr, "Insert Symbol", true);
    preview_canvas = new myCanvas(this);

    this.editorPanel = ep;
    // The parent frame has to be an EditTopWindow, or this cast throws ClassCastException.
    editorWindow = (EditTopWindow)fr;
    initUI();
}
/**
 * Creates a dialog box for inserting entities.
 *
 * @param ep the EditorPanel this dialog is working on
 * @param fr the parent dialog
 */
    public InsertSymbolDialog(EditorPanel ep, Dialog fr) {
    super(fr, "Insert Symbol", true);
    preview_canvas = new myCanvas(this);

    this.editorPanel = ep;
    // Same precondition as the Frame constructor: the dialog passed in has to be an EditTopWindow.
    editorWindow = (EditTopWindow)fr;
    initUI();

    }
/**
 * initializes the UI
 */
    private void initUI() {
        setBackground(editorWindow.getSchemeColor());
        setFont(UIConstants.DIALOG_FONT);
        main_panel.setLayout(new GridBagLayout());
        // This one constraints object is reused for every add below, so each setting carries over
        // to later components until it is set again.
        GridBagConstraints c = new GridBagConstraints();

        //
        // set up symbol text panel
        //
        insert_panel.setLayout(new GridBagLayout());
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(10, 0, 0, 0);
        insert_panel.add(insert_text, c);
        insert_text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        insert_text.addTextListener(new TextListener() {
            public void textValueChanged(TextEvent e) {
            }
        });
        // Pressing Enter in the field reaches actionPerformed and runs a preview, not an insert.
        insert_text.addActionListener(this);

        c.anchor = GridBagConstraints.SOUTHWEST;
        // The label goes in row 1 under the text field and still has the 10-pixel top inset set
        // above.
        c.gridy = 1;
        insert_label1.setFont(UIConstants.DIALOG_FONT);
        insert_panel.add(insert_label1, c);
        c.anchor = GridBagConstraints.WEST;
        // Reset before insert_panel goes into cell (0,0) of main_panel; the preview panel then
        // takes cell (1,0) beside it.
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = 0;
        main_panel.add(insert_panel, c);

        //
        // add the equation preview panel
        //
        preview_panel.add(preview_canvas);
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        main_panel.add(preview_panel, c);


        //
        // add the buttons
        //
        button_panel.setBackground(editorWindow.getSchemeColorDark());
        button_panel.setLayout(new GridBagLayout());
        c.insets = new Insets(3, 3, 3, 3);
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        button_panel.add(ok, c);
        c.gridx = 1;
        button_panel.add(cancel, c);
        c.gridx = 2;
        button_panel.add(preview, c);
        // REMAINDER and the weights give the Help cell the spare width, and the EAST anchor pushes
        // that button to the right edge.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 3;
        button_panel.add(help, c);


        // Enter on a focused button does the same as clicking it; each of the four buttons gets a
        // listener of this kind.
        ok.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                if (ev.getKeyCode() == KeyEvent.VK_ENTER)
                   okButtonClicked();
            }
        });

        cancel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                if (ev.getKeyCode() == KeyEvent.VK_ENTER)
                    cancelButtonClicked();
            }
        });

        preview.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                if (ev.getKeyCode() == KeyEvent.VK_ENTER)
                    previewButtonClicked();
            }
        });

        help.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent ev) {
                if (ev.getKeyCode() == KeyEvent.VK_ENTER)
                    helpButtonClicked();
            }
        });


        ok.addActionListener(this);
        cancel.addActionListener(this);
        preview.addActionListener(this);
        help.addActionListener(this);

        //
        //finally, add main panels to the dialog window
        //
        setLayout(new GridBagLayout());
        // main_panel takes row 0 of the dialog, stretches horizontally and gets all the extra
        // space.
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        add(main_panel, c);
        // fill is still HORIZONTAL, so the button strip in row 1 also spans the full width but
        // gets no extra height.
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 1;
        add(button_panel, c);

        // pack sizes the dialog to the preferred size of its layout, and the next line keeps that
        // size fixed.
        pack();

        setResizable(false);

        // Closing the window takes the cancel path, so the field and preview are reset just as
        // Cancel resets them.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                cancelButtonClicked();
            }
        });
    }
/**
 * ActionListener Implementation
 */
    public void actionPerformed(ActionEvent e) {
        // Dispatch by event source; the text field shares the preview branch.
        Object source = e.getSource();
        if (source == ok) {
            okButtonClicked();
        } else if (source == cancel) {
            cancelButtonClicked();
        } else if (source == help) {
            helpButtonClicked();
        } else if ((source == preview) || (source == insert_text)) {
            previewButtonClicked();
        }
    }

/**
 * action code executed on ok button press
 */
   /* package private */
    final void okButtonClicked() {
        String instxt = insert_text.getText();
        char ch = EntityNames.get(instxt);
        if (ch == '\ueffe') {
            // For unrecognised input nothing is inserted and the dialog stays open with an empty
            // field; the canvas shows the red cross on its next paint.
            insert_text.setText("");
            preview_canvas.dounknown = true;
            preview_canvas.repaint();
            return;
        }
        // Longer input is inserted as a character reference, so "alpha" becomes "&alpha;" and
        // "#x3B1" becomes "&#x3B1;". A single character is inserted as typed.
        if (instxt.length() > 1) {
            instxt = "&"+instxt+";";
        }

        EEquation doc = (EEquation)editorPanel.getMathMLDocument();
        // The resolved char picks the element: MO when the operator dictionary lists it, MI
        // otherwise. The box data is the typed text or the reference built from it, not the char.
        boolean isop = OperatorDictionary.isOperator(ch+"");
        Box b = null;
        if (isop) {
            b = new MO(doc);
        } else {
            b = new MI(doc);
        }
        b.addData(instxt);
        // The box goes to the editor panel for placement in the document, and only after that is
        // the dialog reset and hidden.
        editorPanel.insertBoxFromToolbar(b);

        cleanup();
    }
/**
 * code executed to put dialog back into initial state.
 */
    private void cleanup() {
        insert_text.setText("");
         // Dropping deq makes the canvas paint blank the next time the dialog is shown, instead of
         // the last symbol.
         deq = null;
         hide();
    }
/**
 * action performed on cancel button press
 */
    /* package private */
    final void cancelButtonClicked() {
         cleanup();
    }
/**
 * action performed on preview button press
 */
    /* package private */
    final void previewButtonClicked() {
         // Same lookup and unrecognised-input handling as okButtonClicked, but nothing is
         // inserted.
         char ch = EntityNames.get(insert_text.getText());
    if (ch == '\ueffe') {
            insert_text.setText("");
            preview_canvas.dounknown = true;
            preview_canvas.repaint();
            return;
         }
         paintSymbol(ch);
         // Focus goes back to the field so the user can edit the text and preview again without
         // clicking.
         insert_text.requestFocus();
    }
/**
 * action performed on help button press
 */
    /* package private */
    final void helpButtonClicked() {
        // Opens help for the "InsertSymbol" key and passes the editor window and this dialog along
        // with it.
        new HelpFrame((Window)editorWindow, this, "InsertSymbol");
    }
/**
 *  MathML equation creator, draws symbol on canvas
 */
    private void paintSymbol(char ch) {
        // The preview always wraps the char in mi, even when okButtonClicked would insert it as
        // MO; the char is concatenated as it stands.
        String mathml = "<math><mi>" + ch + "</mi></math>";

        try {
            // deq is replaced only when this call succeeds. After an EquationException it keeps
            // its old value, so the repaint shows the previous symbol or blank.
            deq = (DEquation) DEquationFactory.instantiateEquationProvider(mathml, "24", "white", "black", preview_canvas);
        } catch (EquationException ex) {
            System.out.println("Exception: " + ex.toString());
        }
        preview_canvas.repaint();
    }

        /**
         *  This inner class is used to hold the panel where the final image
         *  is displayed
         */
        private static class myCanvas extends Canvas {

            /**
             * The canvas is 50 by 50 pixels; INSET is the margin of the red cross drawn for
             * unrecognised input.
             */
            static final int WIDTH = 50;
            static final int HEIGHT = 50;
            static final int INSET = 5;

            /**
             * One-shot flag set by the dialog: the next paint draws the cross and resets it, so a
             * later repaint goes back to the symbol or blank.
             */
            public boolean dounknown;

            /**
             * Back reference used by paint to read the dialog's deq; the class is static, so it
             * has no implicit outer instance.
             */
            private InsertSymbolDialog dialog;

            public myCanvas(InsertSymbolDialog dialog) {
                this.dialog = dialog;
                dounknown = false;
                setBackground(Color.white);
                setSize(WIDTH, HEIGHT);
            }


        public void paint(Graphics g) {
            if (!dounknown) {
                if (dialog.deq != null) {
                    Image im = dialog.deq.getEquationImage(32, 0, "black", "white" , 0, false, "center", "center", 0, 0, 0, 0);

                float w = im.getWidth(this), h = im.getHeight(this);
                float havail = 40f, wavail = 40f; // space available for the image inside the canvas
                // Fits the image into 40x40, the 50-pixel canvas less 5 on each side, and never
                // enlarges it. For example, an 80x32 image gives min(40/32, 40/80) = 0.5, so it is
                // drawn 40x16 at ((50-40)/2, (50-16)/2) = (5, 17).
                float scale = Math.min(havail/h, wavail/w);
                scale = Math.min(scale, 1.0f);
                int newheight = Math.round(h *scale);
                int newwidth = Math.round(w *scale);

                    g.drawImage(im,
                            (int)Math.round((WIDTH - newwidth) / 2.0),
                            (int)Math.round((HEIGHT- newheight) / 2.0),
                            newwidth, newheight, this);

                } else {
                    // No preview yet, so the whole canvas is wiped.
                    g.clearRect(0,0, WIDTH, HEIGHT);
                }
            } else {
                    Color c = g.getColor();
                    g.setColor(Color.red);
                    // The first four lines draw the square from (5,5) to (45,45), and the next two
                    // draw its diagonals.
                    g.drawLine(INSET, INSET, WIDTH-INSET, INSET);
                    g.drawLine(INSET, HEIGHT-INSET, WIDTH-INSET, HEIGHT-INSET);
                    g.drawLine(WIDTH-INSET, HEIGHT-INSET, WIDTH-INSET, INSET);
                    g.drawLine(INSET, HEIGHT-INSET, INSET, INSET);

                    g.drawLine(INSET, INSET, WIDTH-INSET, HEIGHT-INSET);
                    g.drawLine(INSET, HEIGHT-INSET, WIDTH-INSET, INSET);
                    // Restores the caller's colour and clears the flag, so the cross appears only
                    // once.
                    g.setColor(c);
                    dounknown = false;
            }
        }
    } // end inner myCanvas class

}
