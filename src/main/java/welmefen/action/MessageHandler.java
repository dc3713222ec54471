/*
 * Runs a background loop that, roughly once a second, walks the queued messages and flips blink_on
 * on each message whose SyntaxInfo has blink set. Each SyntaxInfo is then refreshed, and the view
 * is redrawn and repainted only when some message blinked. registerMessage also hands each message
 * to the view's ActionHandler for hover status. startIfNecessary launches the thread and dispose
 * ends the loop.
 */
package welmefen.action;

import java.util.Enumeration;
import java.util.Vector;

import welmefen.app.Equation;

public class MessageHandler extends Thread { 

    private Vector queue = null;
	private volatile boolean running = false;
	public Equation view;

	public MessageHandler(Equation eq){
		super();
		this.view = eq;
		queue = new Vector();  
	}

	/**
	 * Starting a never-started thread moves it out of the NEW state, so later startIfNecessary
	 * calls do nothing. notify cuts the one-second wait short, so the loop sees running as false
	 * promptly.
	 */
	public synchronized void dispose(){
		startIfNecessary();
		running = false;
        notify();
	}
	
	public void registerMessage(Message msg){
		queue.addElement(msg);
		view.ah.registerMessage(msg);
	
	}
	
	public synchronized void startIfNecessary(){
		// Synchronized with dispose(); a thread started once, even if disposed since, is not
		// started again.
		if(!running && getState() == Thread.State.NEW){
			running = true;
			start();
		}
	}

	public void run(){
		Enumeration e;
		Message msgb;
		boolean updated = false;
		SyntaxInfo si;
		while( running ){
			e = queue.elements();
            updated = false;
			while( e.hasMoreElements() ){
				msgb = (Message) e.nextElement();
				si = msgb.box.getSyntaxInfo();
				if(si.blink){
                    updated = true;
                    if(si.blink_on==true){
                        si.blink_on = false;
                    } else {
                        si.blink_on = true;
                    }
				}
                si.refresh();
			}
            if(updated){
                // a blinking element is on the page, so refresh.
    			view.redraw();
    			view.repaint();  
    			view.getHandler().repaint();                
            }
			synchronized(this){
				try{
					// The wait length sets the blink period; dispose's notify on the same monitor
					// ends it early.
					wait(1000);
				} catch (InterruptedException e1) {}
			}
		}
	}
    
    public boolean hasMessages(){
        return !queue.isEmpty();
    }
    
    public int getMessageCount(){
        return queue.size();
    }

};
