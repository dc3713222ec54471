/*
 * Checked exception for equation failures that can carry a nested cause; each printStackTrace
 * overload prints that cause after this exception's own trace.
 */
package welmefen.app;

public class EquationException extends java.lang.Exception
{
  /**
   * Held apart from Throwable's cause: the constructors call only super(message), so getCause
   * stays null and the cause is reachable only through getNestedException.
   */
  protected Throwable nestedException;

  public EquationException( String message )
  {
    super( message );
  }
  
  public EquationException( Throwable e )
  {
    // The cause's toString becomes the message, so e must not be null.
    this( e.toString(), e );
  }
  
  public EquationException( String message, Throwable nested )
  {
    super( message );
    nestedException = nested;
  }

  public Throwable getNestedException()
  {
    return nestedException;
  }
  
  public void printStackTrace()
  {
    super.printStackTrace();
    if ( nestedException != null )
    {
      // Goes to System.out, while super.printStackTrace() writes to System.err.
      System.out.println( "Root Cause: " + nestedException );
      nestedException.printStackTrace();
    }
  }

  public void printStackTrace(java.io.PrintStream s)
  {
    super.printStackTrace(s);
    if ( nestedException != null )
    {
      s.println( "Root Cause: " + nestedException );
      nestedException.printStackTrace(s);
    }
  }

  public void printStackTrace(java.io.PrintWriter s)
  {
    super.printStackTrace(s);
    if ( nestedException != null )
    {
      s.println( "Root Cause: " + nestedException );
      nestedException.printStackTrace(s);
    }
  }
}
