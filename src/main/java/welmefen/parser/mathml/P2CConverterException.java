package welmefen.parser.mathml;

import welmefen.schema.Box;

/**
 * Thrown when presentation markup cannot be converted to content markup;
 * carries the box that caused the error.
 */
public class P2CConverterException extends Exception {
   private Box element;

   /**
    * The box is stored as given and handed back unchanged by getBox.
    */
   public P2CConverterException(String message, Box element) {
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
      // This is the same text as getMessage.
      return getMessage();
   }
}
