package welmefen.array;

/**
 * Describes one cell of the grid that ArrayDims lays out: its alignment,
 * span, size, position and which separators are drawn before it.
 */

public class CellInfo
{
    public int ra = 0;			// row align; 0 means unset
    public int ca = 0;			// column align; 0 means unset
    public int top = 0;
    public int left = 0;
    public int width = 0;
    public int height = 0;
    public int ascent = 0;
    public int descent = 0;
    /**
     * A cell covers at least its own row and column, so both spans start at 1.
     */
    public int rspan = 1;
    public int cspan = 1;
    public boolean occupied = false;	// set once a cell or a span covers it
    public boolean draw_rSep = true;	// draw the row separator above this cell
    public boolean draw_cSep = true;	// draw the column separator left of this cell
}
