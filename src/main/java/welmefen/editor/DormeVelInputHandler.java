package welmefen.editor;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.schema.Box;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MText;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;

/**
 * This class is a subclass of InputHandler that is useful for interfacing
 * with the welmefen schema.
 *
 * @see		welmefen.editor.InputHandler.java
 */
public
class DormeVelInputHandler extends InputHandler implements AttributeConstants
{


  /**
   * Reference to the EditController.
   */
  private EditController editController;

  /**
   * Reference to the main equation document.
   */
  private EEquation equation;

  /**
   * keyCode of the latest key pressed.
   */
  private int keyCode;

  /**
   * keyChar of the latest key pressed.
   */
  private char keyChar;

  /**
   * shiftDown variable.  True if the shift key is down.
   */
  private boolean shiftDown;

  /**
   * The left, and right bounds of the multi selection
   */
  private int left = -1;
  private int right = -1;

  /**
   * The top, and bottom bounds of the multi selection
   */
  private int top = -1;
  private int bottom = -1;

  /**
   * Spacebar behavior type
   */
  public static final int ITAFTEROPERAND = 0;
  public static final int ITALWAYS = 1;
  public static final int SPACEALWAYS = 2;
  public static final int NONE = 3;
  private int spacebarBehavior = ITAFTEROPERAND;

  /**
   * autoStretchy behavior - when false, typed parentheses are marked
   * as not stretchy.
   */
  private boolean autoStretchy = true;

  /**
   * autoFunctions behavior - when true, a typed common function name
   * (sin, cos, log, ...) becomes one identifier followed by an
   * ApplyFunction operator.
   */
  private boolean autoFunctions = false;

    /**
     *  Constructor of the DormeVelInputHandler, needs a reference to both
     *  the main controller of DormeVel, and the equation document itself.
     *
     *  @param controller	reference to the main controller
     *  @param equation 	reference to the equation document
     */
  public DormeVelInputHandler(EditController controller, EEquation equation)
  {
    this.editController = controller;
    this.equation = equation;
  } // End of constructor


  /**
   * Tells the caller to save the state before enacting change.
   */
  public
  void saveState()
  {
    // Saving state only enables the undo menu; the undo snapshot itself comes from storeUndoInfo.
    editController.enableUndoMenu();
  } // End of saveState()


  /**
   * Tells the caller to reset the former state.
   */
  public
  void restoreState()
  {
    // Restoring state only disables the undo menu.
    editController.disableUndoMenu();
  } // End of restoreState()


  /**
   * Processes a key event and decides which menu/object to notify.
   *
   * @param keyCode		the keyCode of the event
   * @param keyChar		the keyChar of the event
   * @param shiftDown	whether the shift modifier was down
   */
  public void processEvent(int keyCode, char keyChar, boolean shiftDown)
  {
    // Set the variables
    this.keyCode = keyCode;
    this.keyChar = keyChar;
    this.shiftDown = shiftDown;

    // The order of these checks matters because the sets overlap. '^' passes both isMSubsup and
    // isMO, and goes to sub/superscript only because that test comes first. A Tab key also passes
    // isMI through isSpaceChar and is caught by isMovement first.
    if(isMovement())
    {
      processMovement();
    }
    else if(isMSubsup())
    {
      processMSubsup();
    }
    else if(isMI())
    {
      processMI();
    }
    else if(isMN())
    {
      processMN();
    }
    else if(isMO())
    {
      processMO();
    }
  } // End of processEvent(int,char,boolean)


  /**
   * Processes a key event and decides which menu/object to notify.
   *
   * @param evt		the event that was fired
   */
  public
  void processEvent(InputEvent evt)
  {
    this.keyCode = ((KeyEvent)evt).getKeyCode();
    this.keyChar = ((KeyEvent)evt).getKeyChar();
    this.shiftDown = evt.isShiftDown();

    if(isMovement())
    {
      processMovement();
    }
    else if(isMSubsup())
    {
      processMSubsup();
    }
    else if(isMI())
    {
      processMI();
    }
    else if(isMN())
    {
      processMN();
    }
    else if(isMO())
    {
      processMO();
    }
  } // End of processEvent(InputEvent)


  /**
   * Sets the spacebar insertion behavior
   *
   * @param behavior	int, one of ITALWAYS, NONE, SPACEALWAYS, ITAFTEROPERAND
   */
  public
  void setSpacebarBehavior(int behavior)
  {
    this.spacebarBehavior = behavior;
  } // End of setSpacebarBehavior(int)


  /**
   * Gets the spacebar insertion behavior
   *
   * @return int			int, one of ITALWAYS, NONE, SPACEALWAYS, ITAFTEROPERAND
   */
  public
  int getSpacebarBehavior()
  {
    return spacebarBehavior;
  } // End of getSpacebarBehavior()


  /**
   * Sets autoStretchy behavior
   * @param s	boolean
   */
  public
  void setAutoStretchy(boolean s)
  {
    this.autoStretchy = s;
  } // End of setAutoStretchy(boolean)


   /**
    * Gets the autoStretchy setting
    */
   public
   boolean getAutoStretchy()
   {
     return autoStretchy;
   } // End of getAutoStretchy()


  /**
   * Sets autoFunctions behavior - when true, letters typed that complete the name
   * of a function of the operator dictionary (sin, cos, log, lim, ...) make that
   * one identifier followed by an ApplyFunction operator; letters typed after it
   * that complete a longer name (sin, then h) join the name.
   * @param f	boolean
   */
  public
  void setAutoFunctions(boolean f)
  {
    this.autoFunctions = f;
  } // End of setAutoFunctions(boolean)


  /**
   * This method is called when the state has changed in the equation and
   * all relevant toolbars must be updated.
   */
  public
  void stateChanged()
  {
    editController.updateAll();

  } // End of stateChanged()


  /**
   * This method is called when the state has changed in the equation and
   * all relevant toolbars must be updated.
   */
  public
  void setState(int i)
  {
    // The argument is ignored, so this behaves exactly like stateChanged.
    editController.updateAll();
  } // End of setState(int)


  /* **************** PRIVATE METHODS **************** */

  /**
   * Processes an equation movement.
   */
  private
  void processMovement()
  {
    // tableFlag is set here but is not read anywhere below.
    int tableFlag = 0;

    // whether the cursor is in a Template
    if(equation.getECursor().getBox() instanceof Template)
    {
      tableFlag = 1;

    }

    // Movement
    // KeyCode is 37-40 for arrow keys, 9 for tab, 127 for delete and 8 for backspace
    if(keyCode == KeyEvent.VK_LEFT)
    {
      // Check whether it is in selecting mode
      if(shiftDown)
      {
        // Update selection
        equation.getECursor().select(true);
      }
      else
      // Move left cursor once
      {
        equation.getECursor().moveLeft();
      }
    } // End of if(KeyLeftArrow)
    else if(keyCode == KeyEvent.VK_RIGHT)
    {
      // Check whether it is in selecting mode
      if(shiftDown)
      {
        // Update selection
        equation.getECursor().select(false);
      }
      else
      // Move Right Cursor Once
      {
        equation.getECursor().moveRight();
      }
    } // End of if(KeyRightArrow)
    else if(keyCode == KeyEvent.VK_DOWN)
    {
      // Shift with up or down deliberately does nothing, because selection only extends
      // horizontally.
      if(shiftDown)
      {
        // Selection is not moved down
      }
      else
      // Cursor down
      {
        equation.getECursor().moveDown();
      }
    } // End of if(KeyDownArrow)
    else if(keyCode == KeyEvent.VK_UP)
    {
      if(shiftDown)
      {
        // Selection is not moved up
      }
      else
      // Cursor up
      {
        equation.getECursor().moveUp();
      }
    } // End of if(KeyUpArrow)
    else if(keyCode == KeyEvent.VK_BACK_SPACE)                    // Backspace key
    {
      // Store the current equation state
      // Undo will bring back to this state
      equation.storeUndoInfo();
      // Cursor back once
      equation.getECursor().backSpace();
      equation.setTainted(true);
    } // End of if(BackSpace)
    else if(keyCode == KeyEvent.VK_DELETE)                // Delete key
    {
      equation.storeUndoInfo();
      equation.getECursor().delete();
      equation.setTainted(true);
    } // End of if(Delete)
    else if(keyCode == KeyEvent.VK_TAB)                      // Tab key
    {
      if(shiftDown)
      {
        // Backward tab
        equation.tabTemplateBoxes(true);
      }
      else
      {
        equation.tabTemplateBoxes(false);
      }
    } // End of if(Tab)
    else if (keyCode == KeyEvent.VK_HOME)                                 // Home key
    {
      equation.getECursor().moveHome();
    }
    else if (keyCode == KeyEvent.VK_END)                                  // End key
    {
      equation.getECursor().moveEnd();
    }

    // Tell updateAll to repaint all
    editController.repaintAll();

  } // End of processMovement()


  /**
   * Processes a sub/superscript key.
   */
  private
  void processMSubsup()
  {
    Box ec;

    // Check for top level
    if(equation.isAtTop() == false)
    {
      ec = equation.getECursor().getBox();
      Box root = ec.getParent();

      // MSup or MSub
      MSubsup b = null;
      switch(keyChar)
      {
        case '^':
          // Should make MSup
          b = Template.makeMSup(root, equation);
          break;
        default:
          // must be Msub
          b = Template.makeMSub(root, equation);
          break;
      }

      // Move all selection into baseblock
      equation.getECursor().highlight(ec);

      // Make the msup
      ((ConfigCallback)editController).insertBoxFromToolbar(b, true);
    }
  } // End of processMSubsup()


  /**
   * Processes an identifier.
   */
  private
  void processMI()
  {
    Cursor ec = equation.getECursor();
    Box parent = ec.getParent();
    Box newBox = ec.getBox();
    Box mybox = null;  // The standard way to avoid too many if clauses

    // Get the parent Box of the new Box and test to see if board can
    // hold a new box
    if(parent != null && equation.getTextMode() != 2)
    {
      // Test for correct number of children
      if(parent.children.size() >= ((Integer) EEquation.maxChildren.get(parent.getClass().getName())).intValue())
      {
        return;
      }

    }

    // Check for selection
    // If in top level then anything selected is actually selected
    equation.storeUndoInfo();

    if(equation.haveSelection)
    {
      // Typing over a selection first removes it. newBox must then be read again, because the
      // cursor's box changes.
      ec.backSpace();
      newBox = ec.getBox();
    }


    // Check for new line---used in numbered equations
    if(keyCode == KeyEvent.VK_ENTER)                       // Enter
    {
      // Must be in mrow to add a newline
      if(!isValidNewlineLocation(parent))
      {
        Toolkit.getDefaultToolkit().beep();
        System.out.println("This is not a valid location for NewLine");
        return;
      }

      Box myBox = new MText(parent);
      myBox.addData("&NewLine;");

      AttributeLinkList linkList = newBox.getAttributeList();

      // splitBox decides whether the new box takes over the attributes of the box it splits. The
      // list is read before the split, so it still belongs to the box the cursor was in.
      if(this.equation.splitBox())
      {
        myBox.setAttributeList(linkList);
      }

      this.equation.insertBox(myBox);

      this.stateChanged();

    }
    // Check for space bar and set to invisible times or thinspace
    // depending upon menu option and last character
    else if(keyCode == KeyEvent.VK_SPACE
      &&
      (
      !(newBox instanceof MText) ||
      !(((MText)newBox).isTextMode())
    ))
    {
      switch(this.spacebarBehavior)
      {
        case DormeVelInputHandler.NONE:
          // No special behavior, just put in a space
          mybox = null;
          break;

        case DormeVelInputHandler.ITAFTEROPERAND:
          // After an operator, a space-like box, the start of the box, or a kind 4 box, a thin
          // space is inserted; in every other case an invisible times is inserted, so "2 x"
          // becomes an implicit product.
          if(newBox.isEmbellishedOp()
            ||
            newBox.isSpaceLike()
            ||
            ec.isAtBegin()
            ||
            newBox.kind == 4
          )
          {
            mybox = new MText(parent);
            ((MText)mybox).addData("&ThinSpace;");
          }
          else
          {
            mybox = new MO(parent);
            ((MO)mybox).addData("&InvisibleTimes;");
          }
          break;

        case DormeVelInputHandler.ITALWAYS:
          // The check stops a second invisible times being placed right after one (U+2062). In
          // that case mybox stays null, which makes the key beep instead of inserting anything.
          if(newBox instanceof MO
            &&
            newBox.udata.length() > 0
            &&
            newBox.udata.charAt(0) == 8290       // invisible times (U+2062)
          )
          {
            // There already is an invisible times before our cursor.
            mybox = null;
          }
          else
          {
            mybox = new MO(parent);
            ((MO)mybox).addData("&InvisibleTimes;");
          }
          break;

        case DormeVelInputHandler.SPACEALWAYS:
          mybox = new MText(parent);
          ((MText)mybox).addData("&ThinSpace;");
          break;

      }

      if(mybox != null)
      {
        AttributeLinkList linkList = newBox.getAttributeList();

        if(this.equation.splitBox())
        {
          mybox.setAttributeList(linkList);
        }

        this.equation.insertBox(mybox);
        this.stateChanged();
      }
      else
      {
        Toolkit.getDefaultToolkit().beep();
      }
    }
    // Not space or enter, then process as regular character, adding
    //    to existing box if possible
    // Only add to mi box if the default box from the cursor is type mi
    else if(
      (newBox.kind != 1 &&
      newBox.kind != 7)
      ||
      // This case handles the creation of text like "if" at the
      // beginning of a text box.
      (newBox instanceof MText &&
      newBox.getBoxID() == 0 &&
      newBox.adata.length() > 0 &&
      ec.isAtBegin())
      ||
      // Don't add to text box not in textmode
      (newBox instanceof MText &&
      !(((MText)newBox).isTextMode()))
    )
    {
      // Forced line breaks are skipped backwards so that typing right after a break continues in
      // the kind of box that came before it: text if the nearest non-break sibling is an MText in
      // text mode, otherwise an identifier.
      Box previousSibling = (Box)newBox.getPreviousSibling();

      // After forced line breaks, continue as text if the content
      // before them is text
      if(BoxUtilities.isForcedLinebreak(newBox))
      {
        while(previousSibling != null && BoxUtilities.isForcedLinebreak(previousSibling))
        {
          previousSibling = (Box)previousSibling.getPreviousSibling();
        }

        if(previousSibling != null
          && previousSibling instanceof MText
          && ((MText)previousSibling).isTextMode())
        {
          mybox = new MText(parent);
        }
        else
        {
          mybox = new MI(parent);
        }
      }
      else
      {
        mybox = new MI(parent);
      }
      mybox.addData(new Character(keyChar).toString());

      AttributeLinkList linkList = newBox.getAttributeList();

      if(this.equation.splitBox())
      {
        mybox.setAttributeList(linkList);
      }
      this.equation.insertBox(mybox);

      // mergeBoxes joins the new single-character MI with neighbouring boxes where it can, so a
      // typed word does not stay as one box per letter.
      this.equation.mergeBoxes();
    }

    // if space then check to see if last character before cursor was also
    //    a space
    else if(keyCode == KeyEvent.VK_SPACE                // Spacebar key
      &&
      ec.getPositionInBox() != 0                // not at beginning
      &&
      (
      // last char is a nbsp
      newBox.udata.charAt(ec.getPositionInBox() - 1) == 160
      ||
      newBox.udata.charAt(ec.getPositionInBox() - 1) == ' '
    ))
    {
      ec.setPositionInBox(ec.getPositionInBox()
        +
        newBox.insertData("&nbsp;",
        ec.getPositionInBox()
      ));
    }
    // Insert data in existing box
    else
    {
      // Insert the new data
      ec.setPositionInBox(
        ec.getPositionInBox()
        +
        newBox.insertData(
        new Character(keyChar).toString(),
        ec.getPositionInBox()
      ));

    }

    if(autoFunctions && Character.isLetter(keyChar))
    {
      recognizeFunction();
    }

    // Repaint all
    editController.repaintAll();

    // Set taint
    equation.setTainted(true);


  } // End of processMI()


  /**
   * Puts an ApplyFunction operator after the identifier the cursor ends when
   * its letters are a function name, the prefix form of an operator in the
   * dictionary, as the Normalizer reads identifiers.
   */
  private
  void recognizeFunction()
  {
    Cursor ec = equation.getECursor();
    Box name = ec.getBox();
    if(!(name instanceof MI) || ec.getPositionInBox() != name.getDataLength())
    {
      return;
    }
    Box parent = name.getParent();
    Box apply = parent.getChild(name.getBoxID() - 1);
    Box before = parent.getChild(name.getBoxID() - 2);

    // Letters after a recognized name that make a longer one join it.
    if(apply instanceof MO
      && apply.udata.equals("\u2061")
      && before instanceof MI
      && OperatorDictionary.simpleLookUp("_pre_" + before.udata + name.udata) != null)
    {
      parent.removeChildAt(apply.getBoxID());
      this.equation.mergeBoxes();
      name = ec.getBox();
    }

    if(OperatorDictionary.simpleLookUp("_pre_" + name.udata) != null)
    {
      apply = new MO(parent);
      apply.addData("&ApplyFunction;");
      this.equation.insertBox(apply);
    }
  } // End of recognizeFunction()

  /**
   * Processes a number.
   */
  private
  void processMN()
  {
    Cursor ec = equation.getECursor();

    // Get the parent Box of the new Box and test to see if board can
    // hold a new box.
    Box parent = ec.getParent();

    if(parent != null && equation.getTextMode() != 2)
    {
      // Test for correct number of children
      if(parent.children.size() >= ((Integer) EEquation.maxChildren.get(parent.getClass().getName())).intValue())
      {
        return;
      }

    }

    // Check for selection
    // If in top level then anything selected is actually selected
    equation.storeUndoInfo();

    if(equation.haveSelection)
    {
      equation.getECursor().backSpace();
    }

    // The cursor box is read after a possible backspace, so it reflects the state once the
    // selection is gone.
    Box newBox = ec.getBox();

    // Check for text mode
    if(newBox instanceof MText && ((MText)newBox).isTextMode())
    {
      // insert into MText
      ec.setPositionInBox(
        ec.getPositionInBox()
        +
        newBox.insertData(new Character(keyChar).toString(),
        ec.getPositionInBox()
      ));
    }
    else if(newBox.kind == 2)
    {
      // add to existing mn
      ec.setPositionInBox(
        ec.getPositionInBox()
        +
        newBox.insertData(new Character(keyChar).toString(),
        ec.getPositionInBox()
      ));
    }
    else
    {
      newBox = (Box)(new MN(parent));
      newBox.addData(new Character(keyChar).toString());

      // The attributes are taken from the cursor box before insertBox changes which box the cursor
      // points at.
      AttributeLinkList linkList = ec.getBox().getAttributeList();

      if(this.equation.splitBox())
      {
        newBox.setAttributeList(linkList);
      }

      this.equation.insertBox((MN)newBox);

      this.equation.mergeBoxes();

    }

    // Tell updateAll to repaint all
    editController.repaintAll();

    // Set taint
    equation.setTainted(true);

  } // End of processMN()


  /**
   * Processes an operator.
   */
  private
  void processMO()
  {
    Cursor ec = equation.getECursor();

    // Get the parent Box of the new Box and test to see if board can
    // hold a new box
    Box parent = ec.getParent();

    if(parent != null && equation.getTextMode() != 2)
    {
      // Test for correct number of children
      if(parent.children.size() >= ((Integer) EEquation.maxChildren.get(parent.getClass().getName())).intValue())
      {
        return;
      }

    }

    // Check for selection
    // If in top level then anything selected is actually selected
    equation.storeUndoInfo();

    if(equation.haveSelection)
    {
      equation.getECursor().backSpace();
    }

    Box newBox = ec.getBox();

    // Check for text mode
    if(newBox instanceof MText && ((MText)newBox).isTextMode())
    {
      // insert into MText
      ec.setPositionInBox(
        ec.getPositionInBox()
        +
        newBox.insertData(new Character(keyChar).toString(),
        ec.getPositionInBox()
      ));
    }
    else
    {
      // Otherwise create a new mo box and insert into mrow
      if(parent == null)
      {
        newBox = (Box)(new MO(equation.root));
      }
      else
      {
        newBox = (Box)(new MO(parent));
      }

      // Special processing for some characters
      if(keyChar == '<')      // <
      {
        ((MO)newBox).addData("&lt;");
      }
      else if(keyChar == '>')              // >
      {
        ((MO)newBox).addData("&gt;");
      }
      else if(keyChar == '&')
      {
        ((MO)newBox).addData("&amp;");
      }
      else if(keyChar == '\'')            // quote mark
      {
        ((MO)newBox).addData("&prime;");
      }
      else
      {
        ((MO)newBox).addData(new Character(keyChar).toString());

      }

      // Parentheses are not stretchy when autoStretchy is disabled
      if((keyChar == '(' || keyChar == ')')
        &&
         !autoStretchy)
      {
        ((MO)newBox).setAttributeByKey((short) 7, "false");
      }

      AttributeLinkList linkList = ec.getBox().getAttributeList();

      if(this.equation.splitBox())
      {
        ((MO)newBox).setAttributeList(linkList);
      }
      this.equation.insertBox(newBox);

    }     // end of else process for mo (not in mtext)

    // Tell updateAll to repaint all
    editController.repaintAll();

    // Set taint
    equation.setTainted(true);

  } // End of processMO()


  /* *******************************************
   *                                           *
   *              QUERY METHODS                *
   *                                           *
   ******************************************* */

  /**
   * Returns true if the keyCode represents a movement.
   *
   * @return	whether the key code is a movement
   */
  private
  boolean isMovement()
  {
    return (keyCode == KeyEvent.VK_LEFT
      || keyCode == KeyEvent.VK_RIGHT
      || keyCode == KeyEvent.VK_UP
      || keyCode == KeyEvent.VK_DOWN
      || keyCode == KeyEvent.VK_TAB
      || keyCode == KeyEvent.VK_BACK_SPACE
      || keyCode == KeyEvent.VK_DELETE
      || keyCode == KeyEvent.VK_HOME
      || keyCode == KeyEvent.VK_END
    );
  } // End of isMovement()


  /**
   * Returns true if the keyCode represents a sub/superscript operation.
   *
   * @return	whether the key code is a sub/superscript operation
   */
  private
  boolean isMSubsup()
  {
    return (keyChar == '^' || keyChar == '_');
  } // End of isMSubsup()


  /**
   * Returns true if the keychar represents an identifier.
   *
   * @return	whether the keychar is an identifier
   */
  private
  boolean isMI()
  {
    // isSpaceChar lets the space bar reach processMI, and Enter is routed here by its key code,
    // since its character is not a letter.
    return (Character.isLowerCase(keyChar)
      || Character.isUpperCase(keyChar)
      || Character.isSpaceChar(keyChar)
      || keyCode == KeyEvent.VK_ENTER
      || keyChar == '`'
      || keyChar == '@'
      || keyChar == '#'
      || keyChar == '$'
    );
  } // End of isMI()

  /**
   * Returns true if the keychar represents a number.
   *
   * @return	whether the keychar is a number or decimal point
   */
  private
  boolean isMN()
  {
    return (Character.isDigit(keyChar)
      || keyChar == '.'
    );
  } // End of isMN()


  /**
   * Returns true if the keychar represents an operator.
   *
   * @return 	whether the keychar is an operator
   */
  private
  boolean isMO()
  {
    return (keyChar == '+' || keyChar == '-' ||
      keyChar == '*' || keyChar == '/' ||
      keyChar == '(' || keyChar == ')' ||
      keyChar == '[' || keyChar == ']' ||
      keyChar == '{' || keyChar == '}' ||
      keyChar == '=' || keyChar == '>' ||
      keyChar == '<' || keyChar == '!' ||
      keyChar == '~' || keyChar == ':' ||
      keyChar == ';' || keyChar == '^' ||
      keyChar == '|' || keyChar == ',' ||
      keyChar == '?' || keyChar == '%' ||
      keyChar == '&' || keyChar == '\'' ||
      keyChar == '\\' || keyChar == '\"'
    );
  } // End of isMO()


  /**
   * Determines whether this is a valid place in the equation to
   * add a newline.
   *
   * @param box		the parent box of the cursor
   * @return			whether the box is valid for a newline
   */
  private
  boolean isValidNewlineLocation(Box box)
  {
    // try to climb tree to see whether in legal location

    // if inside an style element, ask parent
    if(box instanceof MStyle &&
      box.getParent() != null
    )
    {
      // Style wrappers are climbed through so that a newline inside an mstyle is judged by the box
      // that contains it.
      return isValidNewlineLocation(box.getParent());
    }
    // if at top of tree and the equation is not empty, assume okay
    else if(box == this.equation.root
      &&
      !this.editController.isEquationEmpty()
    )
    {
      return true;
    }
    else
    {
      return false;
    }


  } // End of isValidNewlineLocation(Box)

}
