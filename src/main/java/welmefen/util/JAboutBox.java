package welmefen.util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;

import welmefen.symfonts.GIFData;

public abstract class JAboutBox extends JDialog {

    /** this holds the background image displayed in the about box dialog. */
    protected Image logoImage;

    /** this holds the image data as ints */
    protected int[] imgDataArray;

    /** This holds the number of bytes of imgDataArray that are used */
    protected int numBytes;

    /** this component just paints the image displayed in the about box dialog. */
    protected GraphicsCanvas graphicsCanvas;

    public JAboutBox( Frame parent ) {
	super( parent, true );
	initUI();
    }
    
    public JAboutBox( Dialog parent ) {
	super( parent, true );
	initUI();
    }
    
    public JAboutBox( Frame parent, boolean modal ) {
	super( parent, modal );
	initUI();
    }
    
    public JAboutBox( Dialog parent, boolean modal ) {
	super( parent, modal );
	initUI();
    }

    protected void initUI() {

	// The canvas constructor calls loadImage when logoImage is null, so subclasses must be able to
	// load the image before their own fields are initialised.
	graphicsCanvas = new GraphicsCanvas( this );
	// The button panel is added after the canvas; subclasses place it via addButtonPanel.
	getContentPane().add( graphicsCanvas, BorderLayout.CENTER );
	addButtonPanel();
	
	//when user presses Escape, hide the window
	this.addKeyListener( new KeyAdapter() {
		public void keyPressed( KeyEvent kce ) {
		    switch ( kce.getKeyCode() ) {
			case KeyEvent.VK_ESCAPE:
			    JAboutBox.this.hide();
			    break;
			default:
			    // Any key other than Escape only beeps.
			    Toolkit.getDefaultToolkit().beep();
		    }
		}
	    } );
	
	//when window is activated, bring it to front, i.e., on top of parent window
	this.addWindowListener( new WindowAdapter() {
		public void windowActivated( WindowEvent evt ) {
		    JAboutBox.this.toFront();
		}
	    } );

	// Sizes the dialog to the canvas's preferred size, which is the image size.
	pack();
    }

    /** let custom about box add button panel to about box. */
    protected void addButtonPanel() { }
	
	/** let custom about box add extra text to about box. */
	protected void paintDSIText(Graphics g) { }

	/** let custom about box add extra text to about box. */
	protected void paintCustomText(Graphics g) { }

    /** loads logoImage from imgDataArray */
    protected void loadImageFromData() {
	GIFData gfd = new GIFData();
	// Only the first numBytes entries of imgDataArray are used.
	gfd.setInts( imgDataArray, numBytes );
	logoImage = gfd.getImage();

	try {
	    MediaTracker tracker = new MediaTracker( this );
	    tracker.addImage( logoImage, 0 );
	    // Blocks until the image is loaded so its width and height are known; an interrupt simply
	    // stops the wait.
	    tracker.waitForID( 0 );
	} catch( InterruptedException ex ) {}
    }

    protected abstract void loadImage();

    /**
     * Breaks str into lines of at most max chars plus a break, cutting after the last
     * file.separator at or before max; with none, cuts after max+1 chars. Example, max 5, no
     * separator: "abcdefgh" becomes "abcdef\ngh".
     */
    protected String wrapto( String str, int max ) {
	String wrapped = "";
	String nl = System.getProperty( "file.separator" );

	while ( str.length() > max ) {
	    int idx = str.lastIndexOf( nl, max ) + 1;
	    if ( idx == 0 ) idx = max + 1;
	    //the plus one is so nl gets appended to line
	    wrapped += ( str.substring( 0, idx ) + "\n" );
	    str = str.substring( idx );
	}

	return wrapped + str;
    }

    protected String wrapto( String str ) { return wrapto( str, 60 ); }

    private static class GraphicsCanvas extends JComponent {

	private final JAboutBox aboutBox;

	public GraphicsCanvas( JAboutBox parent ) {
	    aboutBox = parent;

	    if ( aboutBox.logoImage == null ) aboutBox.loadImage();

	    // Image width and height may be -1 if not yet loaded; loadImageFromData waits to avoid
	    // that.
	    setPreferredSize( new Dimension( aboutBox.logoImage.getWidth( this ),
				 aboutBox.logoImage.getHeight( this ) ) );
	    registerListeners();
	}

	public void paint( Graphics g ) {
	    if ( aboutBox.logoImage == null ) aboutBox.loadImage();

	    //draw static logo image
	    g.drawImage( aboutBox.logoImage, 0, 0, this );
	    aboutBox.paintDSIText( g );
	    aboutBox.paintCustomText( g ); 
	}

	private void registerListeners() {
	}
    }

}
