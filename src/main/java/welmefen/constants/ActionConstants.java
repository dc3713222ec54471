package welmefen.constants;

/**
 * <p>The <code>ActionConstants</code> interface is the home of the constants of the
 * action elements (&lt;maction&gt;). Their values are written out as literals where
 * they are used.
 */
public interface ActionConstants
{
}
