package welmefen.editor;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

/**
 * 
 * Needs to enable applet and application to adapt to
 * platform dependent implemetations of ScrollPane classes.
 * 
 */
public interface DormeVelScrollPane {
	/**
	 * These values belong to this interface and differ from java.awt.ScrollPane, where AS_NEEDED
	 * is 0, ALWAYS is 1 and NEVER is 2.
	 */
	public final static int SCROLLBAR_ALWAYS = 1; // Always have a scroll bar visible.
	public final static int SCROLLBAR_AS_NEEDED = 2; // Have a scroll bar visible if needed.
	public final static int SCROLLBAR_NEVER = 3; // Never have a scroll bar visible.
	
	public Point getScrollPosition();
	public Dimension getViewportSize();
	public Adjustable getHAdjustable();
	public Adjustable getVAdjustable();
	public void add(Component comp);
	public Insets getInsets();
	public void doLayout();
	public void repaint();
	public Container getScrollPane();
	public void setScrollBarPolicy(int policy);
}
