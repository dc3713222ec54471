package welmefen.app;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;

import welmefen.constants.ColorDictionary;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.ErrorHandler;

/**
 * DEquationFactory is a collection of static methods for creating an EquationProvider object.
 * Each method wraps the equation's MathML string in a new instance of a class
 * implementing EquationProvider, parses the MathML into layout objects and lays
 * them out, then returns that equation.
 *
 * @see welmefen.app.EquationProvider
 * @see welmefen.app.EquationOptions
 * @see welmefen.app.EquationException
 */
public class DEquationFactory {

    /**
     * The parser and error handler are shared across all calls; the factory methods are
     * synchronized so one parse and init run at a time.
     */
    private static ErrorHandler err = new ErrorHandler();
    private static Parser parser = new mathml();
    
    /**
     * Return the array of font sizes supported by DormeVel.
     */
    public static int[] getSupportedFontSizes() {
        return EditorPanel.SIZES;
    }
    
    /**
     * Instantiate a new Equation using Java primitives (such as int, String) for parameters.
     */
    public static synchronized EquationProvider instantiateEquationProvider(
        String mathML,
        int pointsize,
        Color foreground,
        Color background,
        Component component) throws EquationException {

        Handler handler = new Handler();
        // An applet supplies its own parameters; other components are passed with null.
        if (component instanceof Applet) {
            handler.setParameters((Applet) component);
        } else {
            handler.setParameters(component, null);
        }

        // Fonts and the parser are initialized on every call, before any parsing.
        FontBroker.initialize(true);
        parser.init(handler);

        DEquation newEquation = new DEquation(handler, mathML);
        // The roots must exist before parsing, since the parser writes into markupRoot.
        newEquation.setRoot(new Box(newEquation), new ContentBox(newEquation));

        try {
            parser.parse(mathML, null, newEquation.markupRoot, err);
        } catch (Exception e) {
            // Any parse failure is wrapped in EquationException, and no equation is returned.
            throw new EquationException(e);
        }

        // Laying out happens here, so the returned equation already has its size computed.
        newEquation.updateProperties(pointsize, foreground, background);
        return newEquation;
    }

    /**
     * Instantiate a new Equation using text representation of all Java objects 
     * (such as pt size and color) for parameters.
     */
    public static synchronized EquationProvider instantiateEquationProvider(
        String mathML,
        String pointsize,
        String foreground,
        String background,
        Component component) throws EquationException {

        Handler handler = new Handler();
        if (component instanceof Applet) {
            handler.setParameters((Applet) component);
        } else {
            handler.setParameters(component, null);
        }

        FontBroker.initialize(true);
        parser.init(handler);

        // A missing or non-numeric point size falls back to 24.
        int ptsize = 24;
        if (pointsize != null) {
            try {
                ptsize = Integer.parseInt(pointsize);
            } catch (NumberFormatException nfe) {
            }
        }
        Color fg_color = EditorPanel.DEFAULT_FOREGROUND;
        if (foreground != null) {
            fg_color = ColorDictionary.resolveColor(foreground);
        }
        Color bg_color = EditorPanel.DEFAULT_BACKGROUND;
        if (background != null) {
            bg_color = ColorDictionary.resolveColor(background);
        }

        // Only this overload replaces null MathML, using an empty math element.
        if (mathML == null) {
            mathML = "<math><mrow></mrow></math>";
        }

        DEquation newEquation = new DEquation(handler, mathML);
        newEquation.setRoot(new Box(newEquation), new ContentBox(newEquation));

        try {
            parser.parse(mathML, null, newEquation.markupRoot, err);
        } catch (Exception e) {
            throw new EquationException(e);
        }

        newEquation.updateProperties(ptsize, fg_color, bg_color);
        return newEquation;
    }

    /**
     * Instantiate a new Equation using an EquationOptions object to store the additional 
     * layout option attributes of the resulting equation.
     */
    public static synchronized EquationProvider instantiateEquationProvider(
        String mathML,
        EquationOptions options,
        Component component) throws EquationException {

        Handler handler = new Handler();
        if (component instanceof Applet) {
            handler.setParameters((Applet) component);
        } else {
            handler.setParameters(component, null);
        }

        FontBroker.initialize(true);
        parser.init(handler);

        DEquation newEquation = new DEquation(handler, mathML);
        newEquation.setRoot(new Box(newEquation), new ContentBox(newEquation));

        try {
            parser.parse(mathML, null, newEquation.markupRoot, err);
        } catch (Exception e) {
            throw new EquationException(e);
        }

        // Options supply size, colours and layout settings; layout runs before the equation is
        // returned.
        newEquation.updateProperties(options);
        return newEquation;
    }
}
