package welmefen.action;

import welmefen.schema.Box;

/**
 * A message attached to a box, such as a syntax error found there. The text shows as status
 * while the mouse is over the box, and the box blinks (see MessageHandler).
 */
public class Message {

    public Box box;

    public String msgText;

    /**
     * Makes the box's syntax info blink, giving the box one first if it has none.
     */
    public Message(Box box, String msgText) {
        this.box = box;
        this.msgText = msgText;
        SyntaxInfo si = box.getSyntaxInfo();
        if (si == null) {
            // Type 4 is the space-or-other role, so a box first given info here gets no syntax
            // colour.
            si = new SyntaxInfo(4);
            box.setSyntaxInfo(si);
        }
        // blink alone shows nothing: the yellow background needs blink_on too and a later refresh.
        si.blink = true;
    }

}
