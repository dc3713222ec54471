/*
 * OutputHandler variant titled "Error" that remembers whether anything was printed since the last
 * reset or clearError. Constructors chain to the four-argument form or to the superclass buffer
 * and colour forms. print then flushes file or console output, or pops up the window.
 */
package welmefen.util;

import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;

public class ErrorHandler extends OutputHandler {

    // ==== DATA MEMBERS
    private boolean errorOccurred=false;
    // ==== CONSTRUCTORS
    public ErrorHandler(Frame parent){
        this((String)null,parent);
    }
    public ErrorHandler(Frame parent,int rows,int cols){
        this((String)null,parent,rows,cols);
    }

    public ErrorHandler(String fileName){
        this(fileName,(Frame)null);
    }

    public ErrorHandler(String fileName, Frame parent){
        this(fileName,parent,10,45);
    }

    public ErrorHandler(String fileName, Frame parent, int rows, int cols){
    	super(fileName,parent);
        setTitle("Error");
        // Swaps the inherited text area for a read-only one of the requested size (default 10 rows
        // by 45 columns) and repacks to fit.
        if(textareaOut){
            remove(outtext);
            outtext = new TextArea(rows,cols);
            outtext.setEditable(false);
            add("Center",outtext);
            pack();
        }
    }

    public ErrorHandler(StringBuffer buffer){
        super(buffer);
    }

    public ErrorHandler(){
        this((String)null,(Frame)null);
    }

    public ErrorHandler(Color color){
        super(color,"Error");
    }

    public void print(String str) {
        super.print(str);
        if(fileOut || commandLineOut){
            outstrm.flush(); // flush the printstream
        } else if(textareaOut && (!isShowing()) )
        {
            setVisible(true);
        }
        // Set on every message, so the flag stays true until reset or clearError.
        errorOccurred = true;
    } // print(String)

    public void reset()
    {
        super.reset();
        errorOccurred = false;
    } // reset()

    public boolean errorOccurred()
    {
        return errorOccurred;
    }

    public void clearError()
    {
        // Unlike reset, replaces sb with an empty buffer instead of calling the superclass reset.
        sb = new StringBuffer();
        errorOccurred = false;
    }

}
