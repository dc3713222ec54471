/*
 * Presents an AWT ScrollPane through DormeVelScrollPane, with the scrollbar policy chosen by
 * number; every other method reaches whichever pane is current, so the policy must be set before
 * components are added or the pane is handed out.
 */
package welmefen.editor;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.ScrollPane;

/**
 * This adapts an AWT ScrollPane to DormeVelScrollPane by forwarding each call to the wrapped pane.
 */
public class AWTScrollPane implements DormeVelScrollPane {
	ScrollPane pane = new ScrollPane();

	public AWTScrollPane() {
	}

	/**
	 * Policies 1, 2 and 3 mean always, as needed and never; other values keep the current pane.
	 * Each call creates a new pane, dropping earlier children.
	 */
	public void setScrollBarPolicy(int policy) {
		switch (policy) {
			case 1:
				pane = new ScrollPane(ScrollPane.SCROLLBARS_ALWAYS);
				break;
			case 2:
				pane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
				break;
			case 3:
				pane = new ScrollPane(ScrollPane.SCROLLBARS_NEVER);
				break;
		}
	}

    public Point getScrollPosition() {
    	return pane.getScrollPosition();
    }
    public Dimension getViewportSize() {
    	return pane.getViewportSize();
    }
    public Adjustable getHAdjustable() {
    	return pane.getHAdjustable();
    }
    public Adjustable getVAdjustable() {
    	return pane.getVAdjustable();
    }
	public Insets getInsets() {
		return pane.getInsets();
	}

	public void doLayout() {
		pane.doLayout();
	}
	public void repaint() {
		pane.repaint();
	}
	public void add(Component comp) {
		pane.add(comp);
	}
	public Container getScrollPane() {
		return pane;
	}
}
