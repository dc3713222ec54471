package welmefen.array;

/**
 * Describes the separator between two rows or two columns of the grid
 * that ArrayDims lays out: the line style, the line thickness and the
 * spacing around it.
 */

class SepInfo
{
    int sep_style = 0;
    int sep_size = 0;
    int size = 0;
}
