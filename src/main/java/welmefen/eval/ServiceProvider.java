/*
 * Hands out a new Evaluator or Comparator by name, each built on one Handler that the constructor
 * configures from the applet's parameters. If the evaluation flag is set and the code base is not
 * a file URL, the constructor shows an alert and stops instead, leaving the Handler null for any
 * later service. A bad service name is recorded in a static message.
 */
package welmefen.eval;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;

import welmefen.app.Handler;
import welmefen.util.AlertBox;
import welmefen.util.VersionInfo;

/**
 * Provides an Evaluator or a Comparator.
 * 
 */
public class ServiceProvider extends Applet {

	static final String EVALUATOR = "evaluator", COMPARATOR = "comparator";
	/**
	 * Static, so shared by every instance; getService never resets it, so it keeps the last failed
	 * request.
	 */
	static String errorMsg = "ok";
	
	private Handler handler;

	public ServiceProvider (){
		// Eval version only runs from local paths.  Show an alert box
		// for attempts to run from non-local URLs.
		if(VersionInfo.getEvaluationFlag() && 
				!getCodeBase().toString().startsWith("file")){
			AlertBox msgBox = new AlertBox(getFrame(this), 
				"Evaluation not running locally", 
				"This evaluation version of the browser " + 
				"controls can only be run locally.  The " +
				"control will not work.");
			msgBox.setBounds(this.getBounds().x+100, 
				this.getBounds().y+200, 600, 125);
			msgBox.show();
			this.stop();
		} else {
			handler = new Handler();
			handler.setParameters(this);
			VersionInfo.setDormeVelVersionInfo(0);
		}
	}
	
	public Object getService (String name) {
		// Matching ignores case and surrounding spaces, so " Comparator " selects the comparator;
		// each call builds a fresh instance.
		if (name.trim().toLowerCase().equals(EVALUATOR))
			return new Evaluator(handler);
		else if (name.trim().toLowerCase().equals(COMPARATOR))
			return new Comparator(handler);
		else {
			errorMsg = "Service requested was none of " 
				+ EVALUATOR + "|" + COMPARATOR;
			return null;
		}
	}
	
	public String getError () {
		return errorMsg;
	}

	public String getVersion () {
		return VersionInfo.getVersion();
	}
	
    // get the enclosing Frame (for AlertBox)
    private static Frame getFrame(Applet applet) {
       	Component comp = applet;
       	Frame frame = null;
       	// Climbs the parent chain until a Frame is found; returns null if there is no Frame
       	// ancestor.
       	while(frame == null && comp != null){
           	if(comp instanceof Frame) {
               	frame = (Frame)comp;
			}
           	comp = comp.getParent();
       	}
       	return frame;
    }

}
