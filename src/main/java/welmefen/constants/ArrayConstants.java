package welmefen.constants;

/**
 * <p>The <code>ArrayConstants</code> interface is the home of the constants of the
 * table layout (alignments, line styles, label sides). Their values are written out
 * as literals where they are used.
 */
public interface ArrayConstants
{
}
