/*
 * Gives the rest of the program one set of calls for host services, whether it runs as an applet
 * or inside an application component. After setParameters(Applet), most methods go to that applet
 * and its AppletContext; otherwise they go to the component passed with argv. One setParameters
 * overload must be called before the host-facing methods. An attached EditorPanel supplies the
 * background colour and, outside an applet, shows status messages.
 */
package welmefen.app;

import java.io.IOException;

//
// This is the catch-all class to minimize the number of methods that
// need to be implemented differently for applets and applications.
//

public class Handler
{
  /**
   * Only ever set to true, so once the applet overload has run, applet mode wins even if the
   * application overload is called later.
   */
  private boolean isApplet = false;
  private java.applet.Applet myApplet;
  private java.awt.Component main;
  private EditorPanel editorPanel;

  private String argv[];
  private String defaultStatus;

  private boolean scrollbarEnabled = true;


  public Handler()
  {
    defaultStatus = "";
  }


  /* Allows this class to handle both applet and application
     parameters. */
  public void setParameters(java.applet.Applet applet)
  {
    myApplet = applet;
    isApplet = true;
  }

  public void setParameters(java.awt.Component main, String argv[])
  {
    this.main = main;
    this.argv = argv;
  }

  public void setDefaultStatus(String str)
  {
    defaultStatus = str;
  }

  /**
   * An attached editor panel takes precedence over the host in both modes.
   */
  public java.awt.Color getBackground()
  {
    if (editorPanel != null)
      return editorPanel.getBackground();
    
    if (isApplet)
      return myApplet.getBackground();
    else
      return main.getBackground();
  }

  /**
   * Unlike getBackground, this ignores the editor panel.
   */
  public java.awt.Color getForeground()
  {
    if (isApplet)
      return myApplet.getForeground();
    else
      return main.getForeground();
  }

  public java.awt.image.ImageObserver getImageObserver()
  {
    if (isApplet)
      return myApplet;
    else
      return main;
  }

  public java.awt.Component getComponent()
  {
    if (isApplet)
      return myApplet;
    else
      return main;
  }

  public String getParameter(String name)
  {
    if (isApplet)
      return myApplet.getParameter(name);
    else
      return null; //XXX non-applet case
  }


  public java.awt.Dimension getSize()
  {
    if (isApplet)
      return myApplet.getSize();
    else
      return main.getSize();
  }


  /**
   * Outside an applet with no panel attached, the message is dropped.
   */
  public void showStatus(String msg)
  {
    if (isApplet)
      myApplet.getAppletContext().showStatus(msg);
    else if (editorPanel != null)
      editorPanel.showStatusline(msg);
  }

  public void showDefaultStatus()
  {
    if (isApplet)
      myApplet.getAppletContext().showStatus(defaultStatus);
    else if (editorPanel != null)
      editorPanel.showStatusline(defaultStatus);
  }

  /**
   * Outside an applet, the URL is built from user.dir with a trailing slash; for example, /home/u
   * gives file:/home/u/. It is null if the URL is malformed.
   */
  public java.net.URL getCodeBase()
  {
    if (isApplet)
      return myApplet.getCodeBase();
    else
      try { return new java.net.URL("file:"+System.getProperty("user.dir")+"/"); }
      catch ( java.net.MalformedURLException e )
      {
	System.out.println("Handler error: couldn't determine user.dir");
	return null;
      }
  }

  /**
   * Outside an applet, this gives the same directory URL as getCodeBase.
   */
  public java.net.URL getDocumentBase()
  {
    if (isApplet)
      return myApplet.getDocumentBase();
    else
      try { return new java.net.URL("file:"+System.getProperty("user.dir")+"/"); }
      catch ( java.net.MalformedURLException e )
      {
	System.out.println("Handler error: couldn't determine user.dir");
	return null;
      }
  }

  /**
   * Outside an applet, the URL string goes to BrowserLauncher, and an IOException is only logged.
   */
  public void showDocument(java.net.URL url)
  {
    if (isApplet)
      myApplet.getAppletContext().showDocument(url);
    else
    try{
      welmefen.util.BrowserLauncher.openURL(url.toString());
    } catch(IOException e ){
      System.out.println("Can't launch the browser to show the document");
    }
  }

  public void repaint()
  {
    if (isApplet)
      myApplet.repaint();
    else
      main.repaint();
  }

  public EditorPanel getEditorPanel() {
    return editorPanel;
  }

  public void setEditorPanel(EditorPanel editorPanel) {
    this.editorPanel = editorPanel;
  }

  public void setScrollbarEnabled(boolean scrollbarEnabled)
  {
    this.scrollbarEnabled = scrollbarEnabled;
  }

  public boolean isScrollbarEnabled()
  {
    return scrollbarEnabled;
  }
}
