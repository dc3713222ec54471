package welmefen.constants;

import welmefen.schema.Box;

/**
 * Thrown when presentation markup cannot be normalized into an unambiguous
 * syntax tree; carries the box that caused the error.
 */
public class TNormalizationException extends Exception {
   private Box element;

   /**
    * The element is kept as given; getBox returns that same object, null included.
    */
   public TNormalizationException(String message, Box element) {
      super(message);
      this.element = element;
   }

   /**
    * Returns the markup element that caused the error.
    */
   public Box getBox() {
      return element;
   }

   /**
    * Returns the error message.
    */
   public String getString() {
      // The message passed to the constructor.
      return getMessage();
   }
}
