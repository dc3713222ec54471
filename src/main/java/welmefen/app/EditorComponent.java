/*
 * Contract for an equation-editing component: it supplies the AWT component to place in a given
 * frame, is told when it is shown or hidden, and holds a current equation that callers set,
 * restyle, read or clear. It returns the whole MathML or just the selection as formatted text, and
 * keeps a toolbar description that can be rebuilt.
 */
package welmefen.app;

import java.awt.Color;

public abstract interface EditorComponent
{
  public abstract java.awt.Component getContentPane (java.awt.Frame frm);
  public abstract void notifyComponentShown ();
  public abstract void notifyComponentHidden();
  public abstract void setMathML(String mathml);
  public abstract void setCurrentEquation(EquationProvider equation);
  public abstract void updateEquationProperties(int fontsize, Color fgcolor, Color bgcolor);
  public abstract EquationProvider getCurrentEquation(); 
  public abstract void clearCurrentEquation();
  public abstract String getFormattedMathML(int markupType, int printType, boolean addNamespace, String namespacePrefix, int charForm);
  public abstract String getFormattedMathMLSelection(int markupType, int printType, boolean addNamespace, String namespacePrefix, int charForm);
  public abstract String getToolbarString();
  public abstract void setToolbarString(String tbtxt);
  public abstract boolean rebuildToolbar(String buttonsAhead, String buttonsSpec);
}
