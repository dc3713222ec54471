/*
 * Reopens the current help topic when a watched window is deactivated after being hidden while
 * help is showing and help type 0 is active. The help window is parented to that window's owner,
 * falling back to the default ID when none is current.
 */
package welmefen.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class JavaHelpWindowAdapter extends WindowAdapter {

    private String helpID = "O606";

    public void windowDeactivated( WindowEvent e ) {
	if ( HelpInfo.getHelpType() == 0
	    && e.getID() == WindowEvent.WINDOW_DEACTIVATED
	    && JavaHelp.helpShowing
	    && !e.getWindow().isShowing() ) {
	    helpID = HelpInfo.getJavaHelpObject().getHelpID();

	    if ( helpID == null ) {
		helpID = "O606";
	    }

	    try {
		HelpInfo.getJavaHelpObject().showID( helpID, "javax.help.MainWindow", "Main_Window", e.getWindow().getOwner() );
	    } catch ( Exception exc ) {
		System.err.println( "Problem opening help: " + exc );
	    }
	}
    }
}
