/*
 * Adapts a JScrollPane to the DormeVelScrollPane interface by forwarding each call to the wrapped
 * pane, its viewport or its scroll bars. Callers that need the actual Swing component get it from
 * getScrollPane.
 */
package welmefen.editor;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JScrollPane;

/**
 * Presents a Swing JScrollPane through the DormeVelScrollPane interface. Content goes into the
 * viewport, not the pane itself.
 */
public class SwingScrollPane implements DormeVelScrollPane {
	/**
	 * Created with the wrapper and never reassigned, so getScrollPane returns the same pane every
	 * time.
	 */
	JScrollPane pane = new JScrollPane();

	public Point getScrollPosition(){
		return pane.getViewport().getViewPosition();
	}

	public Dimension getViewportSize(){
		// Returns the size of the view component inside the viewport, not the size of the visible
		// area.
		return pane.getViewport().getViewSize();
	}

	/**
	 * JScrollBar implements Adjustable, so the bars are returned as they are.
	 */
	public Adjustable getHAdjustable(){
		return pane.getHorizontalScrollBar();
	}

	public Adjustable getVAdjustable(){
		return pane.getVerticalScrollBar();
	}

	public Insets getInsets(){
		return pane.getInsets();
	}

	public void doLayout(){
		pane.doLayout();
	}

	public void repaint(){
		pane.repaint();
	}

	public void add(Component component){
		pane.getViewport().add(component);
	}

	public Container getScrollPane(){
		return pane;
	}

	/**
	 * 1 shows both bars always, 2 shows them as needed and 3 never shows them. Both axes change
	 * together, and any other value leaves both policies as they were.
	 */
	public void setScrollBarPolicy(int s){
		switch (s){
		case 1:
			pane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			pane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			break;
		case 2:
			pane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			pane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			break;
		case 3:
			pane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			pane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			break;
		default:
			break;
		}
	}
}
