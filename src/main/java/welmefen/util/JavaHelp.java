/*
 * Loads a JavaHelp help set and shows topics through a JavaHelpBroker using the help set's
 * Main_Window presentation. The constructor finds the help set either relative to an enclosing
 * applet's code base or through the class loader. If loading fails, it switches HelpInfo to help
 * type 1 and leaves the broker null, which makes both showID methods do nothing. The static
 * helpShowing flag and helpWindow are shared by all instances and let other listeners tell whether
 * the help window is open.
 */
package welmefen.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;

public class JavaHelp {

    private HelpSet hs;

    static Window helpWindow;

    public static boolean helpShowing = false;

    private JavaHelpBroker hb;

    public JavaHelp( Component c ) {
	this( c, "help/SDK_JavaHelp.hs" );
    }

    /**
     *    Constructor, sets up file paths and help sets
     */

    public JavaHelp( Component c, String fileName ) {
	ClassLoader cl = this.getClass().getClassLoader();

	// See if we are running as an applet
	Component ctmp = c;

	// Walks up the parent chain; a null component, as passed by main, goes straight to the
	// application branch.
	while ( !( ctmp instanceof Applet ) && ( ctmp != null ) ) {
	    ctmp = ctmp.getParent();
	}

	if ( ctmp != null ) {

	    // we are in an applet, obtain the code base
	    try {
		Applet applet = ( Applet ) ctmp;
		URL codeBase = applet.getCodeBase();
		URL hsURL = new URL( codeBase, fileName );
		hs = new HelpSet( cl, hsURL );
	    } catch ( Exception e ) {

		System.out.println( "HelpSet " + e.getMessage() );
		System.out.println( "HelpSet "
		    + fileName + " not found" );
		HelpInfo.setHelpType( 1 );
		return;
	    }
	} else // application
	{
	    try {
		URL hsURL = cl.getResource( fileName );
		hs = new HelpSet( null, hsURL );
	    } catch ( Exception e ) {
		System.out.println( "HelpSet "
		    + fileName + " not found" );
		HelpInfo.setHelpType( 1 );
		return;
	    }
	}

	hb = new JavaHelpBroker();
	( ( DefaultHelpBroker ) hb ).setHelpSet( hs );
	( ( DefaultHelpBroker ) hb ).setHelpSetPresentation( hs.getPresentation( "Main_Window" ) );

    }

    public void showID( String helpID, String presentation, String presentationName, Window window ) throws BadIDException {
	// The flag is set even when no broker exists, and only closing the help window clears it. Each
	// call adds one more listener to the help window.
	helpShowing = true;

	if ( hb != null ) {
	    hb.showID( helpID, presentation, presentationName, window );
	    helpWindow = ( ( DefaultHelpBroker ) hb ).getWindowPresentation().getHelpWindow();
	    helpWindow.addWindowListener( new WindowAdapter() {
		    public void windowClosing( WindowEvent e ) {
			if ( e.getComponent() == helpWindow ) {
			    helpShowing = false;
			}
		    }
	    } );
	}
    }

    public void showID( String helpID, String presentation, String presentationName ) throws BadIDException {
	if ( hb != null ) {
	    hb.showID( helpID, presentation, presentationName );
	}
    }

    public static void main( String argv[] ) {
	String helpsetFile = "";

	String helpID = "";

	if ( argv.length == 2 ) {
	    helpsetFile = argv[0];
	    helpID = argv[1];
	} else {
	    System.out.println( "Please enter the HelpSet name as the first parameter and the Help ID as the second parameter." );
	    System.exit( 0 );
	}

	// If the help set fails to load, getHelpBroker returns null and the cast chain below throws,
	// which the catch reports.
	JavaHelp helpBean = new JavaHelp( null, helpsetFile );

	try {
	    helpBean.showID( helpID, "javax.help.MainWindow", "Main_Window" );
	    ( ( DefaultHelpBroker ) helpBean.getHelpBroker() ).getWindowPresentation().getHelpWindow().addWindowListener( new WindowAdapter() {
		public void windowClosing( WindowEvent e ) {
		    System.exit( 0 );
		}
	    } );
	} catch ( Exception e ) {
	    System.err.println( ( "trouble with visiting id; " ) + e );
	}
    }

    public String getHelpID() {
	// Requires a loaded broker; with hb null this throws.
	return ( ( DefaultHelpBroker ) hb ).getCurrentID().getIDString();
    }

    public JavaHelpBroker getHelpBroker() {
	return hb;
    }

}
