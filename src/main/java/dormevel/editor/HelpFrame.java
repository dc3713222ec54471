/*
 * Shows a help window whose title, message and close-button label come from static per-language
 * string arrays. The static initializer fills those arrays once at class load. Each constructor
 * sets the language index and then calls helpFrameInit to build the window: a read-only text area
 * in the centre and a close button at the bottom. Clicking the button and closing the window both
 * hide the frame without disposing it, so the same instance can be shown again. A language index
 * outside 0 and 1 fails on the first array lookup in helpFrameInit.
 */
package dormevel.editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
    HelpFrame is a <code>new Frame</code> that displays a brief
    explanation of how to use the DormeVel Editor applet.
 */

public class HelpFrame extends Frame {

    /**
     * NUM_LANG sizes the three string arrays, and ENGLISH and FRENCH index into them, so adding a
     * language needs a new index below NUM_LANG and an entry in each array.
     */
    static final int NUM_LANG = 2;
    static final int ENGLISH = 0;
    static final int FRENCH = 1;
    /**
     * Selects which element of each array is displayed; each constructor sets it before
     * helpFrameInit reads it.
     */
    private int lang = ENGLISH;

    /**
     * Static, so these arrays are filled once and shared by every HelpFrame instance.
     */
    static String[] titleStr     = new String[NUM_LANG];
    static String[] msgStr    = new String[NUM_LANG];
    static String[] closeStr     = new String[NUM_LANG];

    static {
	titleStr[ENGLISH] = "DormeVel Help";
	titleStr[FRENCH] = "Bon Jour";
	closeStr[ENGLISH] = "Close";
    	closeStr[FRENCH] = "Firme";

	// The English text is built by appending fragments, each ending in a space or newline so the
	// words join correctly; the shortcut table further down pads with spaces and lines up only in
	// the monospaced font chosen in helpFrameInit.
	msgStr[ENGLISH] = "DormeVel Help" + "\n\n";

	msgStr[ENGLISH] += "Templates" + "\n\n";
	msgStr[ENGLISH] += "Equations are built up out of templates."
	    + "  Create a new ";
	msgStr[ENGLISH] += "template by clicking on its icon in the toolbar."
	    + "\n\nBlank ";
	msgStr[ENGLISH] += "templates have 'slots' represented by small "
	    + "squares that ";
	msgStr[ENGLISH] += "can be filled in.  To select a slot, click on "
	    + "it with the ";
	msgStr[ENGLISH] += "mouse, or use TAB to cycle between empty "
	    + "slots.\n\n";
	msgStr[ENGLISH] += "When the cursor is in a slot, the parent "
	    + "template is faintly ";
	msgStr[ENGLISH] += "outlined in white.  Since many templates can "
	    + "be nested in a ";
	msgStr[ENGLISH] += "single equation, this helps you keep track "
	    + "of where you are.\n\n";
	msgStr[ENGLISH] += "Cursor Movement" + "\n\n";
	msgStr[ENGLISH] += "Use the mouse or the arrow keys to move the "
	    + "cursor\n\n";
	msgStr[ENGLISH] += "The left and right arrows move the cursor "
	    + "between characters ";
	msgStr[ENGLISH] += "in a template slot.  When you get to the end "
	    + "of a slot, the ";
	msgStr[ENGLISH] += "cursor will try to automatically jump to the "
	    + "next reasonable ";
	msgStr[ENGLISH] += "spot.\n\n";

	msgStr[ENGLISH] += "The up and down arrows move the cursor into "
	    + "and out of a ";
	msgStr[ENGLISH] += "template.\n\n";
	msgStr[ENGLISH] += "Note that characters are often invisibily grouped "
	    + "together. ";
	msgStr[ENGLISH] += "For example, all the characters in a superscript "
	    + "are in a group ";
	msgStr[ENGLISH] += "When the cursor is on a group, it switches from "
	    + "a vertical bar ";
	msgStr[ENGLISH] += "to an 'L' shape underlining the whole group."
	    + "\n\n";

	msgStr[ENGLISH] += "Cutting and Pasting" + "\n\n"; 
	msgStr[ENGLISH] += "Use the mouse to hilight text.  Then use the "
	    + "Cut, Copy and Paste ";
	msgStr[ENGLISH] += "buttons on the tools bar in the normal way.  "
	    + "The Undo is ";
	msgStr[ENGLISH] += "also useful.\n\n  Note that selection respects ";
	msgStr[ENGLISH] += "the nested structure of your templates.  In other "
	    + "words, you can't ";
	msgStr[ENGLISH] += "select part of one template and a part of another. "
	    + "\n\n";
	msgStr[ENGLISH] += "Shortcut Keys" + "\n\n";
	msgStr[ENGLISH] += "If you use the editor much, ";
	msgStr[ENGLISH] += "you will want to learn a few shortcut keys.  ";
	msgStr[ENGLISH] += "Most shortcuts use the control key.  There is one "
	    + "important exception. ";
	msgStr[ENGLISH] += "The '^' character is a shortcut for creating a "
	    + "superscript ";
	msgStr[ENGLISH] += "template and putting the last thing you typed "
	    + "in for the base.  ";
	msgStr[ENGLISH] += "Thus 'x^2' entered x with a superscript 2.\n\n";
	msgStr[ENGLISH] += "The other shortcut keys are:" + "\n\n";

	msgStr[ENGLISH] += "ctrl--             decrease magnification" + "\n";
	msgStr[ENGLISH] += "ctrl-+             increase magnification" + "\n\n";

	msgStr[ENGLISH] += "ctrl-c             copy" + "\n";
	msgStr[ENGLISH] += "ctrl-x             cut" + "\n";
	msgStr[ENGLISH] += "ctrl-v             paste" + "\n";
	msgStr[ENGLISH] += "ctrl-z             undo" + "\n\n";

	msgStr[ENGLISH] += "ctrl-/ or ctrl-f   fraction template" + "\n";
	msgStr[ENGLISH] += "ctrl-^ or ctrl-p   superscript template" + "\n";
	msgStr[ENGLISH] += "ctrl-_ or ctrl-b   subscript template" + "\n\n";

	msgStr[ENGLISH] += "ctrl-Q             square root template" + "\n";
	msgStr[ENGLISH] += "ctrl-R             general root template" + "\n";
	msgStr[ENGLISH] += "ctrl-P             parenthesis template" + "\n";
	// The French message holds only this single line.
	msgStr[FRENCH] = "Je ouvre la fenetre..." + "\n\n";	

    }

     /**
      * Must run after lang is set, because every text lookup below indexes by it.
      */
     private void helpFrameInit() {


	setTitle(titleStr[lang]);
	// With BorderLayout the text area fills the centre, so this 375 by 300 size, not the 4-row,
	// 30-column hint below, sets the visible area.
	setSize(375,300);
	setBackground(new Color(0xFF,0xF5,0xC5));
	// Monospaced so the padded shortcut columns in the message align.
	setFont(new Font("Courier",Font.PLAIN,12));
	setLayout(new BorderLayout());

	// With no horizontal scroll bar, the text wraps to the window width.
	TextArea textArea
	    = new java.awt.TextArea("",4,30,TextArea.SCROLLBARS_VERTICAL_ONLY);

	textArea.append(msgStr[lang]);
	// Read-only so the user cannot alter the help text.
	textArea.setEditable(false);

	add(textArea,"Center");
	Button closeButton = new Button(closeStr[lang]);
	closeButton.setBackground(new Color(0x99,0x99,0x66));
	// Only a mouse click hides the frame; the button has no ActionListener.
	closeButton.addMouseListener(new CloseButtonAdapter(this));


	add(closeButton,"South");

        // Hides rather than disposes, matching the close button, so the frame can be reopened.
        this.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
			hide();
                }
	    });

     }


    public HelpFrame() {

	lang = ENGLISH;
	helpFrameInit();
    }

    /**
     * lang should be ENGLISH or FRENCH; any other value throws ArrayIndexOutOfBoundsException in
     * helpFrameInit.
     */
    public HelpFrame(int lang) {

	this.lang = lang;
	helpFrameInit();
    }


    /**
     * Static nested class, so it keeps an explicit reference to the frame it hides.
     */
    static class CloseButtonAdapter extends MouseAdapter {

        HelpFrame helpFrame;
	
	CloseButtonAdapter (HelpFrame helpFrame) {
	    this.helpFrame = helpFrame;
	}

	public void mouseClicked(MouseEvent e) { 
	    helpFrame.hide();
	}

    }


}
