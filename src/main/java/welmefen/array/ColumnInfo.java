package welmefen.array;

/**
 * Describes one column of the grid that ArrayDims lays out.
 */

class ColumnInfo
{
    int layout = 0;			// column align; 0 means unset
    int width = 0;
}
