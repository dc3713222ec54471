package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

/**
 * An equation laid out on its own, as made by DEquationFactory: its size, ascent,
 * properties and image, and copies of it.
 */
public interface EquationProvider {

    public Dimension getEquationSize();

    /**
     * Pixels from the top of the equation, as sized by getEquationSize, down to its baseline.
     */
    public int getEquationAscent();

    public Image instantiateImage();

    public EquationProvider cloneEquation();

    public int getFontPointSize();

    public Color getForegroundColor();

    public Color getBackgroundColor();
}
