/*
 * Shows a help ID in the broker's window presentation and ignores the presentation and
 * presentationName arguments. The four-argument form also sets the window the help is activated
 * from. Nothing happens when no window presentation exists.
 */
package welmefen.util;

import java.awt.Window;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.Presentation;
import javax.help.WindowPresentation;

public class JavaHelpBroker extends DefaultHelpBroker {

    public void showID( String id, String presentation, String presentationName, Window activationWindow ) throws BadIDException {

	WindowPresentation wp = getWindowPresentation();
	if ( wp != null ) {
	    wp.setActivationWindow( activationWindow );
	  ( ( Presentation ) wp ).setCurrentID( id );
	    wp.setDisplayed( true );
	}
    }

    public void showID( String id, String presentation, String presentationName ) throws BadIDException {
	WindowPresentation wp = getWindowPresentation();

	if ( wp != null ) {
	  ( ( Presentation ) wp ).setCurrentID( id );
	    wp.setDisplayed( true );
	}
    }
}
