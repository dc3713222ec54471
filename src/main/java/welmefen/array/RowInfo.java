package welmefen.array;

/**
 * Describes one row of the grid that ArrayDims lays out.
 */

class RowInfo
{
    int align = 0;
    int ascent = 0;
    int descent = 0;
    int height = 0;
}
