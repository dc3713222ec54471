/*
 * Canvas button used in a configured toolbar or in a pop-up sub-menu palette under another button.
 * determineCommandID turns the label into a command ID and adds the label's glyph size to the
 * maxima kept by the parent, either the toolbar or the parent button. makeImages then reads those
 * maxima to scale the button image and place it on a shared baseline. The mouse handlers draw the
 * bevel, open and close palettes in the toolbar's menu-open mode, and send the command to the
 * callback on release. A static press time shared by every button tells a drag from a click.
 */
package welmefen.editor;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import netscape.security.PrivilegeManager;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.CommandIDDictionary;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.UIConstants;
import welmefen.fonts.ExtendedChar;
import welmefen.util.SystemInfo;

/**
 * A button in the template configuration files.
 * 
 */
public class ConfigButton extends Canvas
    implements CommandIDConstants, MouseListener, MouseMotionListener {

    /**
     * Owner window for the palette; addPalette uses the Frame constructor when it is a Frame.
     */
    private Window mainWindow;
    /**
     * Receives the command ID and entity label on release and prompt strings on hover; mouseExited
     * also casts it to EditorPanel.
     */
    private ConfigCallback callBack;
    /**
     * Toolbar this button belongs to; when it is disabled every mouse handler returns at once, and
     * root buttons take their alignment maxima from it.
     */
    private ConfigToolbar parentBar;
    /**
     * Null for a top-level button; when set, this button sits in that button's palette and its
     * alignment maxima come from it.
     */
    private ConfigButton parentButton;
    /**
     * Created on first use by addPalette; a non-null palette marks the button as having a
     * sub-menu, which changes painting, command dispatch and mouse handling.
     */
    private ConfigButtonPalette buttonPalette;
    /**
     * Raw config text: a dictionary command name, a quoted text string, an entity name, or a plain
     * value such as a number.
     */
    public String label = "";
    /**
     * Glyph for entity labels; set to null for quoted text labels.
     */
    private ExtendedChar c = null;
    /**
     * -1 means no command; set by determineCommandID and reset to -1 by makeImages for buttons
     * with a palette.
     */
    private int commandID = -1;
    /**
     * Index into the TemplateImageFactory tables, set only when the label is found in
     * CommandIDDictionary.
     */
    private int imageID = -1; //if negative, haven't been set yet
    /**
     * Prompt text shown on hover; taken from a quoted label, from an entity label whose glyph
     * block is 0, or from a non-null template image cue.
     */
    private String cue = null;
    /**
     * Stored and returned only; setNumberColumns and getNumberColumns are its only uses here.
     */
    private int numColumns = 4;

    /**
     * paint draws nothing while this is null, which is the case until makeImages runs.
     */
    private Image image = null;

    // Button sizes
    static int width = 40;
    static int height = 35;
    /**
     * Margin on each side; makeImages takes 2*inset off both dimensions to get the area the image
     * must fit.
     */
    int inset = 2;

    // amount to add to ascent and width
    private int adjWidth;
    private int adjHeight;

    // upper limit on scaling factor for button images
    private static final float UPPER_LIMIT = 0.8f;

    // lower limit on scaling factor for button images
    private static final float LOWER_LIMIT = 0.4f;

    // used by toolbar and stick buttons:
    private int maxAscent;
    /**
     * Largest descent and width of the glyphs in this button's palette, raised by the
     * adjustButtonAlignment overloads and read by child buttons in makeImages.
     */
    private int maxDescent;
    private int maxWidth;

    // for rectangular buttons
    int rtWidth = width;
    int rtHeight = height;

    /**
     * Set by makeImages to the smaller of the width and height ratios, capped at UPPER_LIMIT.
     */
    float factor = 1.0f;

    // change the tolerance factor to be big enough
    // for the image:
    float tolFactor = 0.2f;

    // to center image
    private int xoffset = 0;
    /**
     * Image origin inside the button, computed in makeImages and used by paint.
     */
    private int yoffset = 0;

    // color for buttons
    public static Color mycolor = UIConstants.MAIN_PANEL_BACKGROUND;

    // lighter and darker colors for beveling
    public static Color mycolordark = mycolor.darker();
    /**
     * Lighter and darker shades used for the two sides of the bevel.
     */
    public static Color mycolorlight = mycolor.brighter();
    
    /**
     * Applied to the palette when addPalette creates it.
     */
    private Color paletteBackgroundColor = mycolor;

    /**
     * Static, so a release is timed against the last press on any button; mouseReleased treats
     * more than 300 ms as a drag.
     */
    private static long buttonPressedTime = 0;

    /**
     * isDown and isHighlighted select which bevel setHighlight draws.
     */
    private boolean isDown = false;
    private boolean isHighlighted = false;

    private ConfigButton dragEventDestination = null;

    /**
     * Constructor
     */
    public ConfigButton( ConfigCallback callBack,
                         Window mainWindow,
                         ConfigToolbar parentBar,
                         String label ) {
        // Root-button constructor: parentButton stays null, so metrics and sub-menu handling go
        // through the toolbar.
        this.parentBar = parentBar;
        this.callBack = callBack;
        this.mainWindow = mainWindow;

        this.label = label;
        // The button listens to its own mouse events; the handlers below hold all of its
        // interaction.
        addMouseListener( this );
        addMouseMotionListener( this );
    }

    /**
     * Constructor
     */
    public ConfigButton( ConfigCallback callBack,
                         Window mainWindow,
                         ConfigToolbar parentBar,
                         ConfigButton parentButton,
                         String label ) {
        // Sub-menu constructor: a non-null parentButton routes alignment and sibling hiding
        // through the parent's palette.
        this.parentButton = parentButton;
        this.parentBar = parentBar;
        this.callBack = callBack;
        this.mainWindow = mainWindow;

        this.label = label;
        addMouseListener( this );
        addMouseMotionListener( this );
    }

    /**
     * Sets the button size and gets an image for it.
     */
    public void makeImages() {
        // The size is fixed first, so setWidth, setHeight and setInset must be called before this
        // to take effect on layout and image offsets.
        setSize( rtWidth, rtHeight );
        int availWidth = rtWidth - 2*inset;
        int availHeight = rtHeight - 2*inset;

        float widthFactor, heightFactor;
        // Example: rtWidth 40 and inset 2 give availWidth 36; with maxWidth 30 the width ratio is
        // 1.2. With height 31 over ascent+descent 40 the height ratio is 0.775, so factor becomes
        // 0.775.
        if (parentButton == null) {
            widthFactor = ((float)availWidth)/((float)parentBar.getMaxWidth());
          heightFactor = ((float)availHeight)/((float)(parentBar.getMaxAscent()
                                                       +parentBar.getMaxDescent()));
        }
        else {
          widthFactor = ((float)availWidth)/((float)parentButton.getMaxWidth());
            heightFactor = ((float)availHeight)/((float)(parentButton.getMaxAscent()
                                                         +parentButton.getMaxDescent()));
        }
        factor = widthFactor < heightFactor ? widthFactor : heightFactor;
        if( factor > UPPER_LIMIT ) {
            factor = UPPER_LIMIT;
        }
        // factor is assigned before this call, and the image offsets below are derived from the
        // template it returns.
        TemplateImage templateImage = TemplateImageFactory.doButtonImage(this);
        image = templateImage.image;
        // A null template cue keeps any cue set by determineCommandID.
        if (templateImage.cue != null) {
            cue = templateImage.cue;
        }

        int lineHeight;
        if( parentButton == null ) {
            lineHeight = parentBar.getMaxAscent()+parentBar.getMaxDescent();
        }
        else {
            lineHeight = parentButton.getMaxAscent()+parentButton.getMaxDescent();
        }
        // Centers the scaled line vertically. Example: lineHeight 40, factor 0.5 and a 31-pixel
        // inner height give (31-20)/2 = 5.5, truncated to 5. If the scaled line does not fit, the
        // offset is 0.
        int centerOffset = lineHeight*factor < rtHeight-2*inset
            ? (int) ( (rtHeight-2*inset - lineHeight*factor)/2f )
            : 0;
        if( templateImage.height == (rtHeight - 2*inset) || imageID >= 91 ) {
            //image is full height, or it's not a math symbol, so the image
            //isn't scaled to a uniform height
            centerOffset = 0;
        }

        if( parentButton == null ) {
          // Puts the image baseline at the shared scaled baseline: inset plus centering plus the
          // scaled maximum ascent, minus this image's own ascent. Example: 2 + 5 + (int)(30*0.5) -
          // 12 = 10.
          yoffset = inset + centerOffset
          + (int) (parentBar.getMaxAscent()*factor) - templateImage.ascent;
        }
        else {
            yoffset = inset + centerOffset
                + (int) (parentButton.getMaxAscent()*factor) - templateImage.ascent;
        }
        // Centers horizontally; the offset goes negative when the image is wider than the button.
        xoffset = (rtWidth - templateImage.width)/2;

        try {
            // Blocks until the toolbar's MediaTracker reports the image loaded; an interrupt ends
            // the wait silently.
            int trackerID = parentBar.getTrackerID();
            parentBar.getMediaTracker().addImage( image, trackerID );
            parentBar.getMediaTracker().waitForID( trackerID );
        }
        catch( InterruptedException ie ) {}

        // A button with a palette sends -1 on release, whatever its label mapped to.
        if( buttonPalette != null ) {
            commandID = -1;
        }
    }

    /**
     * Dictionary commands return early with their image metrics. Other labels are classified as
     * quoted text, a known entity, or invalid, and their glyph metrics are added to the parent.
     * The type argument, or the label itself, then picks command 205, 206 or 207.
     */
    public void determineCommandID( String type ) {
        // The local shadows the field; the field is assigned only on a match.
        int commandID = CommandIDDictionary.getCommandID(label);
        if( commandID != -1 ) {
            this.commandID = commandID;
            imageID = TemplateImageFactory.imgID(commandID);
            adjWidth = TemplateImageFactory.w[imageID];
            adjHeight = TemplateImageFactory.a[imageID]
                +TemplateImageFactory.h[imageID];
            // Only image IDs below 91 feed the parent's alignment maxima.
            if( imageID < 91 ) {
                if( parentButton == null ) {
                    parentBar.adjustButtonAlignment
                        (TemplateImageFactory.a[imageID],
                         TemplateImageFactory.h[imageID], adjWidth);
                }
                else {
                parentButton.adjustButtonAlignment
                    (TemplateImageFactory.a[imageID],
                     TemplateImageFactory.h[imageID], adjWidth);
                }
            }
            return;
        }
        // Starts at the value that EntityNames.get returns for an unknown name, so quoted labels
        // keep it for the operator test.
        char entity = '\uEFFE';

        //see if it's a text string (always enclosed in quotes)
        if( label.length() > 2 && label.charAt(0) == '"'
            && label.charAt(label.length()-1) == '"' ) {

            // Strips the quotes: a label of "ab" in quotes gives the cue ab. A bare pair of quotes
            // fails the length test and goes to the entity lookup.
            cue = label.substring( 1, label.length()-1 );
            c = null;
            if( parentButton == null ) {
                parentBar.adjustButtonAlignment(cue);
            }
            else {
                parentButton.adjustButtonAlignment(cue);
            }
        }
        else { //see if it's a valid entity name
            entity = EntityNames.get( label );
            if( entity == '\uEFFE' ) {//no, it's not valid
                // An unknown name leaves commandID at -1 and adds nothing to the parent's maxima.
                this.commandID = -1;
                return;
            }
            else {
                c = FontMapper.get(entity);
                // Glyphs in block 0 also use the label itself as the hover prompt.
                if ( c.getBlock() == 0) {
                    cue = label;
                }
                if( parentButton == null ) {
                    parentBar.adjustButtonAlignment(c);
                }
                else {
                    parentButton.adjustButtonAlignment(c);
                }
            }
        }
        // The type is compared case-insensitively and wins over the label: MI gives 205, MN gives
        // 206, MO gives 207.
        if ( type.toUpperCase().equals("MI") ) {
            this.commandID = 205;
        }
        else if ( type.toUpperCase().equals("MN") ) {
            this.commandID = 206;
        }
        else if ( type.toUpperCase().equals("MO") ) {
            this.commandID = 207;
        }
        else if( label.length() > 1 && label.charAt(0) == '"'
            && label.charAt(label.length()-1) == '"' ) {
            // Quoted text with no type override gets 205, the same as MI.
            this.commandID = 205;
        }
        else {
            // The operator test uses the entity character, not the label text.
            if( OperatorDictionary.isOperator( entity+"" ) ) {
                this.commandID = 207;
            }
            else {
                // Without a type override, a label that parses as an int, such as 12, gets 206;
                // any other label gets 205.
                try {
                    Integer.parseInt(label);
                }
                catch (NumberFormatException nfe) {
                    this.commandID = 205;
                    return;
                }
                this.commandID = 206;
            }
        }
    }

    /**
     * Adds a button in a sub-menu below this button.
     * 
     * @return the ConfigButton added.
     */
    public ConfigButton addButton( String s ) {
        // The palette is created on the first child, which makes this button a sub-menu owner.
        if( buttonPalette == null ) {
            addPalette();
        }
        return buttonPalette.addButton( s );
    }

    /**
     * Add a button at the same level as this button.
     * 
     * @return the ConfigButton added.
     */
    public ConfigButton addSibling( String s ) {
        // A sibling goes into the parent button's palette, or into the toolbar for a root button.
        if( parentButton != null ) {
            return parentButton.addButton( s );
        }
        return parentBar.addButton( s );
    }

    /**
     * @return the ConfigButtonPallette added.
     */
    public ConfigButtonPalette addPalette() {
        // The vendor string chooses which runtime privilege call is made before a top-level
        // palette window is opened; a failure is printed and the palette is still created.
        if( SystemInfo.JAVA_VENDOR.indexOf( "netscape" ) != -1 ) {
            try {
                // Ask for permission to make top-level windows
                // with a netscape runtime
                PrivilegeManager.enablePrivilege( "UniversalTopLevelWindow" );
            }
            catch( Exception e ) {
                System.out.println( "couldn't get permission to open top " +
                                    "level windows w/o warnings" );
            }
        }
        else
        if( SystemInfo.JAVA_VENDOR.indexOf( "microsoft" ) != -1 ) {
            try {
                // ask for permission to make top level windows
                // with a Microsoft runtime
                PolicyEngine.assertPermission(PermissionID.SYSTEM);
            }
            catch( Exception e ) {
                System.out.println( "couldn't get permission to open top " +
                                    "level windows w/o warnings" );
            }
        }
        // The Frame constructor is used when the owner is a Frame, otherwise the Window
        // constructor.
        if( mainWindow instanceof Frame ) {
          buttonPalette = new ConfigButtonPalette( callBack, (Frame) mainWindow,
                                                   parentBar, this);
        }
        else {
          buttonPalette = new ConfigButtonPalette( callBack, mainWindow,
                                                   parentBar, this);
        }
        buttonPalette.setBackground( paletteBackgroundColor );  
        return buttonPalette;
    }

    public ConfigButtonPalette getPalette() {
        return buttonPalette;
    }

    public ConfigButton getParentButton() {
        return parentButton;
    }

    public ConfigToolbar getToolbar() {
        return parentBar;
    }

    public ConfigCallback getConfigCallback() {
        return callBack;
    }

    public Dimension getPreferredSize() {
        return new Dimension( rtWidth, rtHeight );
    }

    /**
     * The minimum size equals the preferred size, so a layout cannot shrink the button below its
     * image area.
     */
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void setHeight( int rtHeight ) {
        this.rtHeight = rtHeight;
    }

    public void setWidth( int rtWidth ) {
        this.rtWidth = rtWidth;
    }

    public void setInset( int inset ) {
        this.inset = inset;
    }

    public String getCue() {
        return cue;
    }

    public void setCue( String cue ) {
        this.cue = cue;
    }

    public void setNumberColumns( int numColumns ) {
        this.numColumns = numColumns;
    }

    public int getNumberColumns() {
        return numColumns;
    }

    public int getCommandID() {
        return commandID;
    }
    
    /**
     * Returns the entity for this button's extended character (with ampersand
     * and semicolon, unless the label is a single character),
     * 
     * or the string (without quotes) for a text button.
     */
    public String getEntityLabel() {
        // Examples: a quoted ab gives ab, abc gives &abc;, and a single character x gives x
        // unchanged.
        if( label.length() > 2 && label.charAt(0) == '"'
            && label.charAt(label.length()-1) == '"' ) {
            return label.substring(1, label.length()-1);
        }
        else {
        	if ( label.length() > 1 ) {
        		return "&" + label + ";";
        	}
        	else {
        		return label;
        	}
        }
    }

    public ExtendedChar getExtendedChar() {
        return c;
    }

    /**
     * Highlight this button.
     * Lighten the top and left sides, darken the bottom and right sides.
     */
    public void setHighlight() {
        // Draws straight to getGraphics outside paint. Pressed gives a sunken bevel. Hover gives a
        // raised bevel, doubled on root buttons. Idle gives a raised bevel on root buttons only.
        // An open palette then redraws the bevel sunken over any of these.
        Graphics graphics = getGraphics();
        if( graphics == null ) {
            return; //not sure if this could happen...
        }

        if( isDown ) {
            graphics.setColor( mycolordark );
            drawTopLeft( graphics );
            graphics.drawLine( 1,1, rtWidth-1,1 );

            graphics.setColor( mycolorlight );
            drawBottomRight( graphics );
            graphics.drawLine( rtWidth-2,2, rtWidth-2,rtHeight-2 );
        }
        else if( isHighlighted ) {//mouse is over button
            graphics.setColor( mycolorlight );
            drawTopLeft( graphics );
            if( parentButton == null ) {
                graphics.drawLine( 1,1, rtWidth-1,1 );// top
                graphics.drawLine( 1,1, 1,rtHeight-1 );// left
            }

            graphics.setColor( mycolordark );
            drawBottomRight( graphics );
        }
        else {
          if( parentButton == null ) {
            graphics.setColor( mycolorlight );
            drawTopLeft( graphics );

            graphics.setColor( mycolordark );
            drawBottomRight( graphics );
          }
        }
        if( buttonPalette != null && buttonPalette.isVisible() ) {
            graphics.setColor( mycolordark );
            drawTopLeft( graphics );
            graphics.drawLine( 1,1, rtWidth-1,1 );

            graphics.setColor( mycolorlight );
            drawBottomRight( graphics );
        }
    }

    /**
     * Unhighlight this button.
     * Darken the top and left sides, lighten the bottom and right sides.
     */
    public void clearHighlight() {
        // Paints both bevel rows in the background color to erase them, then restores the raised
        // bevel on root buttons only, so sub-menu buttons look flat when idle.
        Graphics graphics = getGraphics();
        if( graphics == null ) {
            return; //not sure if this could happen...
        }

        graphics.setColor( mycolor );
        drawTopLeft( graphics );
        graphics.drawLine( 1,1, 1,rtHeight-1 );//left
        graphics.drawLine( 1,1, rtWidth-1,1 );//top
        drawBottomRight( graphics );

        if( parentButton == null ) {
            graphics.setColor( mycolorlight );
            drawTopLeft( graphics );

            graphics.setColor( mycolordark );
            drawBottomRight( graphics );
        }
    }

    // draw bottom and right sides of button
    private void drawBottomRight( Graphics graphics ) {
        // Outer edge lines at rtHeight and rtWidth plus an inner line one pixel in give a
        // two-pixel bottom and right edge.
        graphics.drawLine( 0,rtHeight, rtWidth,rtHeight );//bottom
        graphics.drawLine( 1,rtHeight-1, rtWidth-1,rtHeight-1 );

        graphics.drawLine( rtWidth,0, rtWidth,rtHeight );//right
        graphics.drawLine( rtWidth-1,1, rtWidth-1,rtHeight-1 );
    }

    private void drawTopLeft( Graphics graphics ) {
        graphics.drawLine( 0,0, rtWidth,0 );//top
        graphics.drawLine( 0,0, 0,rtHeight );//left
    }

    /**
     * The palette is repositioned on every show, since the button may have moved on screen since
     * the last one.
     */
    public void showSubMenu() {
        if( buttonPalette == null ) {
            return;
        }
        updateSubMenuLocation();
        if( !buttonPalette.isVisible() ) {
            setHighlight();
            buttonPalette.setVisible( true );
        }
    }

    public void updateSubMenuLocation() {
        if( buttonPalette == null || !isVisible() ) {
            return;
        }
        Point locationOnScreen = this.getLocationOnScreen();
        getBounds();
        // Places the palette 2 pixels right of the button's screen position and rtHeight below its
        // top; mouseExited assumes this same offset.
        buttonPalette.setLocation( locationOnScreen.x+2,
                                   locationOnScreen.y+rtHeight );
    }

    /**
     * Nested palettes are hidden first and drag forwarding is cancelled, so no hidden palette
     * keeps receiving drag events.
     */
    public void hideSubMenu() {
        if( buttonPalette == null ) { return; }
        if( buttonPalette.isVisible() ) {
            buttonPalette.hideAllSubMenus();
            buttonPalette.setVisible( false );
            buttonPalette.cancelDragEventForwarding();
            clearHighlight();
        }
    }

    /**
     * The point is in this button's coordinates and is translated in place into the palette's
     * coordinates, so the test recurses through nested open palettes.
     */
    public boolean isInExtendedButtonArea( Point point ) {
        if( this.contains( point ) ) return true;
        if( buttonPalette != null && buttonPalette.isVisible() ) {
            Point locationOnScreen = this.getLocationOnScreen();
            Point paletteLocationOnScreen = buttonPalette.getLocationOnScreen();
            point.translate( locationOnScreen.x - paletteLocationOnScreen.x,
                             locationOnScreen.y - paletteLocationOnScreen.y );
            return buttonPalette.isInExtendedButtonArea( point );
        }
        return false;
    }

    /**
     * Order matters: background, then image, then the sub-menu mark, then the bevel on top. The
     * three gray lines of the mark narrow from 5 to 1 pixel, placed from the static width and
     * height.
     */
    public void paint( Graphics graphics ) {
        if( image == null ) {
            return;
        }
        graphics.setColor( mycolor );
        graphics.fillRect( 0,0, rtWidth,rtHeight );//fill background

        // image
        graphics.drawImage( image, xoffset,yoffset, this );

        if( buttonPalette != null ) {
            //draw submenu symbol.
            graphics.setColor(new Color(100,100,100));
            graphics.drawLine( width-8, height-7, width-4, height-7 );
            graphics.drawLine( width-7, height-6, width-5, height-6 );
            graphics.drawLine( width-6, height-5, width-6, height-5 );
        }

        setHighlight();
    }

    public void pack() {
        if( buttonPalette != null ) {
            buttonPalette.pack();
        }
    }

//------------------------------------------------------------------------------
// Mouse event handlers

    public void mousePressed( MouseEvent mouseEvent ) {
        // A press toggles the palette and the toolbar's menu-open mode, and records its time for
        // the drag test on release.
        if( !parentBar.isEnabled() ) return;
        isDown = true;
        isHighlighted = false;
        clearHighlight();
        parentBar.clearHighlights();
        paint( this.getGraphics() );
        mouseEvent.consume();
        buttonPressedTime = mouseEvent.getWhen();

        if( buttonPalette != null ) {
            if( buttonPalette.isVisible() ) {
                parentBar.setMenuOpenMode( false );
                buttonPalette.setVisible( false );
            }
            else {
                parentBar.setMenuOpenMode( true );
                showSubMenu();
            }
        }
    }

    public void mouseReleased( MouseEvent mouseEvent ) {
        if( !parentBar.isEnabled() ) return;
        // Example: pressed at 1000 ms and released at 1250 ms is a click; released at 1400 ms is a
        // drag.
        boolean dragged = ( (mouseEvent.getWhen()-buttonPressedTime) > 300 );
        isDown = false;
        isHighlighted = false;
        paint( this.getGraphics() );
        // The command fires only when the release lands inside this button, whether it was a click
        // or a drag.
        if( contains( new Point( mouseEvent.getX(), mouseEvent.getY() ) ) ) {
          callBack.processCommandID( commandID, getEntityLabel() );
        }
        if( dragged ) {
            // A drag on a palette owner hands the release to the palette; otherwise all sub-menus
            // close and menu-open mode ends.
            if( buttonPalette != null ) {//button has a submenu
                buttonPalette.processDragRelease( mouseEvent );
            }
            else {//button has no submenu
                 parentBar.hideAllSubMenus();
                 parentBar.setMenuOpenMode( false );
            }
            parentBar.setMenuOpenMode( false );
        }
        else {//wasn't dragged
          if( buttonPalette == null ) {
            // A click on BIGGER or SMALLER keeps the menus open, so it can be repeated; any other
            // leaf click closes them.
            if (label.equals("BIGGER") || label.equals("SMALLER")) {
              ; // do nothing, leave the menus open
            }
            else {
                parentBar.setMenuOpenMode( false );
                parentBar.hideAllSubMenus();
            }
          }
        }
    }

    public void mouseEntered( MouseEvent mouseEvent ) {
        if( !parentBar.isEnabled() ) return;
        // Entering a button closes its siblings' sub-menus, at toolbar or palette level.
        if( parentButton == null ) {
            parentBar.hideOtherSubMenus( this );
        }
        else {
            parentButton.getPalette().hideOtherSubMenus( this );
        }
          
          if (cue != null) {
            callBack.setPromptString( cue );
          }
          else if( c != null ) {
            callBack.setPromptString( "&"+label+";" );
          }
 
        // While menu-open mode is on, hovering alone opens sub-menus, which lets a drag run
        // through nested menus.
        if( parentBar.getMenuOpenMode() ) {
            showSubMenu();//always show submenu when a menu is already open
        }
        isHighlighted = true;
        isDown = false;

        setHighlight();
    }

    public void mouseExited( MouseEvent mouseEvent ) {
        if( !parentBar.isEnabled() ) return;
        isHighlighted = false;
        isDown = false;
        Point point = new Point( mouseEvent.getX(), mouseEvent.getY() );
        // Converts the point into the palette's coordinates using the offset set in
        // updateSubMenuLocation, so moving into this button's own open palette keeps the highlight
        // and the menu.
        point.translate( -2,-getSize().height );
        if( buttonPalette == null || !buttonPalette.isVisible()
            || !buttonPalette.contains(point) ) {
            if( buttonPalette == null || !buttonPalette.isVisible() ) {
                clearHighlight();
              callBack.setPromptString("");
            }
            if( !parentBar.getMenuOpenMode() ) {
                //not dragging, so hide siblings if mouse leaves button or palette
                parentBar.hideOtherSubMenus( parentButton );
            }
            else {//dragging
                //if root button: check if mouse left toolbar
                boolean mousePositionIsOffset = false;
                Component clientComponent =
                    ((EditorPanel)callBack).getHandler().getComponent();
                // On a Mac applet with OS major version below 10, the leave test for root buttons
                // is shifted one button height. Example: with height 35, menus close normally once
                // mouse y is 0 or less, but there only once y is -35 or less.
                if( clientComponent instanceof Applet &&
                     SystemInfo.OS_NAME.startsWith("mac") &&
                    SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10 ) {
                    mousePositionIsOffset = true;
                }
                if( mousePositionIsOffset ) {
                    if( parentButton == null
                        && (point.y + 2*getSize().height)<=0 ) {
                        //dragged above toolbar, so turn off open-menu mode
                        parentBar.hideAllSubMenus();
                        parentBar.setMenuOpenMode( false );
                    }
                }
                else
                if( parentButton == null && (point.y + getSize().height)<=0 ) {
                    //dragged above toolbar, so turn off open-menu mode
                    parentBar.hideAllSubMenus();
                    parentBar.setMenuOpenMode( false );
                }
            }
        }
    }

    public void mouseClicked( MouseEvent mouseEvent ) {}

    /**
     * Drags are forwarded to an existing palette so its buttons can react during a press-drag.
     */
    public void mouseDragged( MouseEvent mouseEvent ) {
        if( !parentBar.isEnabled() ) return;
        if( buttonPalette != null ) {
            buttonPalette.processDragEvent( mouseEvent );
        }
    }

    public void mouseMoved(MouseEvent mouseEvent) {}

// end mouse event handlers
//------------------------------------------------------------------------------

    public int getMaxAscent() {
        return maxAscent;
    }

    public int getMaxDescent() {
        return maxDescent;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * The maxima only grow: largest ascent, largest (descent - ascent), largest width. Example:
     * ascent 10 and descent 14 add an extra descent of 4.
     */
    public void adjustButtonAlignment(int ascent, int descent, int width) {
        int extraDescent = descent - ascent;
        if( maxAscent < ascent ) {
            maxAscent = ascent;
        }
        if( maxDescent < extraDescent ) {
            maxDescent = extraDescent;
        }
        if( maxWidth < width ) {
            maxWidth = width;
        }
    }

    public void adjustButtonAlignment(ExtendedChar c) {
        // The toolbar font is set first, so the metrics read below are for that font.
        c.setFont(parentBar.toolbarFont, this);
        if( maxAscent < c.getAscent() ) {
            maxAscent = c.getAscent();
        }
        if( maxDescent < c.getDescent() ) {
            maxDescent = c.getDescent();
        }
        if( maxWidth < c.getWidth() ) {
            maxWidth = c.getWidth();
        }
    }

     
    /**
     * For text, the widths of the characters are summed while ascent and descent take the
     * per-character maximum. Example: widths 6 and 7 give a width of 13.
     */
    public void adjustButtonAlignment(String cue) {
        int totalWidth = 0;
        for(int i = 0; i < cue.length(); i++) {
          char c =  cue.charAt(i);
          ExtendedChar ec = FontMapper.get(c);
          ec.setFont(parentBar.toolbarFont, this);
          if( maxAscent < ec.getAscent() ) {
              maxAscent = ec.getAscent();
          }
          if( maxDescent < ec.getDescent() ) {
              maxDescent = ec.getDescent();
          }
          totalWidth += ec.getWidth();
        } 
        if( maxWidth < totalWidth ) {
            maxWidth = totalWidth;
        }
 
    }
}
