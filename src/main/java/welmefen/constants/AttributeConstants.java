package welmefen.constants;

/**
 * <p>The <code>AttributeConstants</code> interface holds the attribute tables. An attribute
 * is known by a short key, and the key indexes the name, the default value and the unit
 * type of the attribute. Names with a "dsi:" prefix are the attributes of our own that
 * MathML lacks.
 */
public interface AttributeConstants
{

    /**
     * The attribute names, indexed by key.
     */
    public static final String[] ATTRIBUTE_NAMES = {
        "fontsize", "fontweight", "fontstyle", "fontfamily", "color",                      //  0- 4
        "lspace", "rspace", "stretchy", "symmetric", "maxsize",                            //  5- 9
        "minsize", "largeop", "movablelimits", "form", "width",                            // 10-14
        "height", "depth", "background", "lquote", "rquote",                               // 15-19
        "scriptlevel", "displaystyle", "scriptsizemultiplier", "scriptminsize", "linethickness", // 20-24
        "subscriptshift", "superscriptshift", "accentunder", "accent", "align",            // 25-29
        "rowalign", "columnalign", "rowspacing", "columnspacing", "rowlines",               // 30-34
        "columnlines", "frame", "framespacing", "equalrows", "equalcolumns",               // 35-39
        "rowspan", "columnspan", "open", "close", "fence",                                 // 40-44
        "dsi:value", "actiontype", "closure", "dsi:lap", "dsi:filled",                     // 45-49
        "type", "base", "separators", "separator", "id",                                   // 50-54
        "encoding", "class", "xref", "other", "groupalign",                                // 55-59
        "alignmentscope", "columnwidth", "edge", "selection", "scope",                      // 60-64
        "style", "nargs", "occurrence", "dsi:fghighlight", "dsi:bghighlight",              // 65-69
        "dsi:statusline", "dsi:togglestatus", "dsi:href", "linebreak", "indentalign",      // 70-74
        "indentshift", "notation", "side", "minlabelspacing", "order",                     // 75-79
        "mathcolor", "mathbackground", "mathsize", "mathvariant", "numalign",              // 80-84
        "denomalign", "bevelled", "overflow", "display", "mode",                           // 85-89
        "macros", "altimg", "alttext", "veryverythinmathspace", "verythinmathspace",       // 90-94
        "thinmathspace", "mediummathspace", "thickmathspace", "verythickmathspace",        // 95-98
        "veryverythickmathspace"                                                           // 99
    };

    /**
     * The default values, indexed by key. An attribute whose default comes from elsewhere
     * (inheritance, the operator dictionary, the size of the content) has "".
     */
    public static final String[] ATTRIBUTE_DEFAULT_VALUES = {
        "", "normal", "", "TimesRoman", "",                                                //  0- 4
        "", "", "", "", "",                                                                //  5- 9
        "", "", "", "", "",                                                                // 10-14
        "", "", "", "\"", "\"",                                                            // 15-19
        "", "false", "0.71", "8pt", "1",                                                   // 20-24
        "", "", "", "", "axis",                                                            // 25-29
        "baseline", "center", "1.0ex", "0.8em", "none",                                    // 30-34
        "none", "none", "0.4em 0.5ex", "false", "false",                                   // 35-39
        "1", "1", "(", ")", "",                                                            // 40-44
        "", "", "closed", "", "false",                                                     // 45-49
        "", "10", ",", "", "",                                                             // 50-54
        "", "", "", "", "",                                                                // 55-59
        "true", "auto", "left", "1", "local",                                              // 60-64
        "", "1", "prefix", "", "",                                                         // 65-69
        "", "", "", "auto", "auto",                                                        // 70-74
        "", "longdiv", "right", "0.8em", "",                                               // 75-79
        "", "", "", "", "center",                                                          // 80-84
        "center", "false", "scroll", "inline", "inline",                                   // 85-89
        "", "", "", "0.0555556em", "0.111111em",                                           // 90-94
        "0.166667em", "0.222222em", "0.277778em", "0.333333em",                            // 95-98
        "0.388889em"                                                                       // 99
    };

    /**
     * How a length value is converted, indexed by key: 'v' to ex, 'h' to em, 'p' to points,
     * ' ' not at all.
     */
    public static final char[] ATTRIBUTE_UNITS = {
        'p', ' ', ' ', ' ', ' ',                                                           //  0- 4
        'h', 'h', ' ', ' ', 'v',                                                           //  5- 9
        'v', ' ', ' ', ' ', 'h',                                                           // 10-14
        'v', 'v', ' ', ' ', ' ',                                                           // 15-19
        ' ', ' ', ' ', ' ', 'v',                                                           // 20-24
        'v', 'v', ' ', ' ', ' ',                                                           // 25-29
        ' ', ' ', ' ', ' ', ' ',                                                           // 30-34
        ' ', ' ', ' ', ' ', ' ',                                                           // 35-39
        ' ', ' ', ' ', ' ', ' ',                                                           // 40-44
        ' ', ' ', ' ', ' ', ' ',                                                           // 45-49
        ' ', ' ', ' ', ' ', ' ',                                                           // 50-54
        ' ', ' ', ' ', ' ', ' ',                                                           // 55-59
        ' ', ' ', ' ', ' ', ' ',                                                           // 60-64
        ' ', ' ', ' ', ' ', ' ',                                                           // 65-69
        ' ', ' ', ' ', ' ', ' ',                                                           // 70-74
        ' ', ' ', ' ', 'h', ' ',                                                           // 75-79
        ' ', ' ', 'p', ' ', ' ',                                                           // 80-84
        ' ', ' ', ' ', ' ', ' ',                                                           // 85-89
        ' ', ' ', ' ', 'h', 'h',                                                           // 90-94
        'h', 'h', 'h', 'h',                                                                // 95-98
        'h'                                                                                // 99
    };
}
