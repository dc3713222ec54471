/*
 * Shows a fixed 45×40 AWT canvas holding one character glyph and sends a command to the editor
 * panel when clicked. The label is looked up as an entity name, then drawn at 36 points into a
 * centered image. The two flags isDown and isHighlighted drive the drawing. The mouse handlers set
 * the flags, and paint and setHighlight draw a sunken or raised bevel from them. On release, the
 * command ID and the label wrapped as "&label;" go to EditorPanel.processCommandID.
 */
package welmefen.editor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

public class FrameButton extends Canvas implements CommandIDConstants, MouseListener {
    private EditorPanel editorPanel;

    private String label = "";

    private ExtendedChar extendedChar = null;

    private int commandID = -1;

    private Image image;

    static private int width = 45;

    static private int height = 40;

    private int rtWidth;

    private int rtHeight;

    private int xoffset = 0;

    private int yoffset = 0;

    private boolean isDown = false;

    private boolean isHighlighted = false;

    public FrameButton(EditorPanel ep, String s, String type) {
        editorPanel = ep;
        label = s;
        // "MI" maps to 205, "MN" to 206, and any other type to 207; type must not be null, since
        // equals is called on it.
        if (type.equals("MI")) {
            commandID = 205;
        } else if (type.equals("MN")) {
            commandID = 206;
        } else {
            commandID = 207;
        }
        extendedChar = FontMapper.get(EntityNames.get(label));
        extendedChar.setFont(new Font("TimesRoman", Font.PLAIN, 36), editorPanel.getHostWindow());
        image = CharRender.getCharImage(extendedChar, Color.black, ConfigButton.mycolor, editorPanel.getHostWindow());
        rtWidth = extendedChar.getCharInfo().w;
        rtHeight = extendedChar.getCharInfo().h;
        // Centers the glyph with integer division, so odd slack rounds down: a glyph 25 wide gives
        // (45 - 25) / 2 = 10.
        xoffset = (width - rtWidth) / 2;
        yoffset = (height - rtHeight) / 2;
        setSize(width, height);
        addMouseListener(this);
    }

    /**
     * Fills the whole face, draws the glyph, then draws the bevel on top, so the bevel always
     * reflects the current flags.
     */
    public void paint(final Graphics g) {
        if (image == null) {
            return;
        }

        g.setColor(ConfigButton.mycolor);
        g.fillRect(0, 0, width, height);
        g.drawImage(image, xoffset, yoffset, this);

        setHighlight();
    }

    public void setHighlight() {
        Graphics g = getGraphics();
        // The pressed state wins over hover: dark top and left edges with light bottom and right
        // edges give a sunken look.
        if (isDown) {
            // draw button down
            g.setColor(ConfigButton.mycolordark);
            g.drawLine(0, 0, width, 0);
            g.drawLine(1, 1, width - 1, 1);
            g.drawLine(0, 0, 0, height);
            g.drawLine(1, 1, 1, height - 1);
            g.setColor(ConfigButton.mycolorlight);
            g.drawLine(0, height, width, height);
            g.drawLine(1, height - 1, width - 1, height - 1);
            g.drawLine(width, 0, width, height);
            g.drawLine(width - 1, 1, width - 1, height - 1);
        } else if (isHighlighted) {
            // draw highlight
            g.setColor(ConfigButton.mycolorlight);
            // Hover draws a one-pixel light top and left edge against a two-pixel dark bottom and
            // right edge, which looks raised.
            g.drawLine(0, 0, width, 0);
            g.drawLine(0, 0, 0, height);
            g.setColor(ConfigButton.mycolordark);
            g.drawLine(0, height, width, height);
            g.drawLine(1, height - 1, width - 1, height - 1);
            g.drawLine(width, 0, width, height);
            g.drawLine(width - 1, 1, width - 1, height - 1);
        }
    }

    public void clearHighlight() {
        Graphics g = getGraphics();
        if (g == null) {
            return;
        }

        // Erases every bevel line either state can draw by redrawing it in the face color.
        g.setColor(ConfigButton.mycolor);
        g.drawLine(0, 0, width, 0);
        g.drawLine(1, 1, width - 1, 1);
        g.drawLine(0, 0, 0, height);
        g.drawLine(1, 1, 1, height - 1);
        g.drawLine(0, height, width, height);
        g.drawLine(1, height - 1, width - 1, height - 1);
        g.drawLine(width, 0, width, height);
        g.drawLine(width - 1, 1, width - 1, height - 1);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        isDown = true;
        // Clears the hover bevel first so its lines do not remain under the sunken one.
        clearHighlight();
        paint(getGraphics());
    }

    public void mouseReleased(MouseEvent e) {
        isDown = false;
        paint(getGraphics());
        // The command fires on any release that follows a press on this button, even if the
        // pointer has moved off it.
        editorPanel.processCommandID(commandID, "&" + label + ";");
        editorPanel.renewFocus();
    }

    public void mouseEntered(MouseEvent e) {
        isHighlighted = true;
        setHighlight();
        if (extendedChar != null) {
            editorPanel.setPromptString("&" + label + ";");
        }
    }

    public void mouseExited(MouseEvent e) {
        isHighlighted = false;
        setHighlight();
        // With both flags false, setHighlight draws nothing, so clearHighlight is what actually
        // removes the bevel.
        clearHighlight();
        editorPanel.setPromptString("");
    }

}
