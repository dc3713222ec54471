/*
 * Receives commands, box insertions and prompt text from toolbar and palette buttons; the command
 * overloads differ in the entity label they carry.
 */
package welmefen.editor;

import welmefen.schema.Box;

public interface ConfigCallback {

   void processCommandID(int commandID);

   void processCommandID(int commandID, char entityLabel);

   void processCommandID(int commandID, String entityLabel);

   void insertBoxFromToolbar(Box newBox);
   void insertBoxFromToolbar(Box newBox, boolean shortcutMode);

   void gotoTemplate();

   void setPromptString(String str);
}
