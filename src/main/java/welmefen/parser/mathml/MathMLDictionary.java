/*
 * Builds, once when the class loads, two-way tables between MathML element names and their numeric
 * codes, and a table from attribute names to the indexes of AttributeConstants.ATTRIBUTE_NAMES.
 * The static block fills them through addElement and an index loop; the three lookup methods only
 * read them. getKeyword and getElementName translate between names and codes, and getAttribute
 * turns an attribute name into its key. Unknown input gives INVALID, null or -1, but a null
 * attribute name throws. Every lookup is an exact, case-sensitive string match.
 */
package welmefen.parser.mathml;

import java.util.Hashtable;

import welmefen.constants.AttributeConstants;

/**
 * Looks up MathML element names and their {@link MathMLConstants} codes,
 * and attribute names and their {@link AttributeConstants} keys.
 */
public class MathMLDictionary implements MathMLConstants {

  /**
   * Element name to boxed code; if a name were added twice, the later code would replace the
   * earlier one.
   */
  private static Hashtable elementCodes = new Hashtable();
  /**
   * Code to name; when several names share one code, the name registered last is kept, and
   * getElementName returns it.
   */
  private static Hashtable elementNames = new Hashtable();

  /** Attribute names (lower case) mapped to their keys. */
  public static Hashtable AttributeTypes = new Hashtable();

  static {
    // This block runs after the three tables above are created, because static initialisers run in
    // textual order; placed above those fields, addElement would meet null tables.
    addElement("math", MATH);
    addElement("mi", MI);
    addElement("mn", MN);
    addElement("mo", MO);
    addElement("mtext", MTEXT);
    addElement("mspace", MSPACE);
    addElement("ms", MS);
    addElement("mstyle", MSTYLE);
    addElement("merror", MERROR);
    addElement("mphantom", MPHANTOM);
    addElement("mrow", MROW);
    addElement("mfrac", MFRAC);
    addElement("msqrt", MSQRT);
    addElement("mroot", MROOT);
    addElement("msub", MSUB);
    addElement("msup", MSUP);
    addElement("msubsup", MSUBSUP);
    addElement("munder", MUNDER);
    addElement("mover", MOVER);
    addElement("munderover", MUNDEROVER);
    addElement("mmultiscripts", MMULTISCRIPTS);
    addElement("mtable", MTABLE);
    addElement("mtr", MTR);
    addElement("mtd", MTD);
    addElement("maction", MACTION);
    addElement("mfenced", MFENCED);
    addElement("mpadded", MPADDED);
    addElement("menclose", MENCLOSE);
    addElement("mglyph", MGLYPH);
    addElement("mlabeledtr", MLABELEDTR);
    addElement("none", NONE);
    addElement("mprescripts", MPRESCRIPTS);
    addElement("maligngroup", MALIGNGROUP);
    addElement("malignmark", MALIGNMARK);
    // Content MathML names go into the same tables as the presentation elements above, so one
    // getKeyword call covers both kinds.
    addElement("eq", EQ);
    addElement("lt", LT);
    addElement("leq", LEQ);
    addElement("gt", GT);
    addElement("geq", GEQ);
    addElement("notin", NOTIN);
    addElement("notsubset", NOTSUBSET);
    addElement("notprsubset", NOTPRSUBSET);
    addElement("in", IN);
    addElement("subset", SUBSET);
    addElement("prsubset", PRSUBSET);
    addElement("tendsto", TENDSTO);
    addElement("inverse", INVERSE);
    addElement("sep", SEP);
    addElement("exp", EXP);
    addElement("factorial", FACTORIAL);
    addElement("div", DIV);
    addElement("divide", DIVIDE);
    addElement("minus", MINUS);
    addElement("power", POWER);
    addElement("rem", REM);
    addElement("plus", PLUS);
    addElement("times", TIMES);
    addElement("max", MAX);
    addElement("min", MIN);
    addElement("gcd", GCD);
    addElement("root", ROOT);
    addElement("ln", LN);
    addElement("log", LOG);
    addElement("int", INT);
    addElement("diff", DIFF);
    addElement("partialdiff", PARTIALDIFF);
    addElement("totaldiff", TOTALDIFF);
    addElement("sum", SUM);
    addElement("product", PRODUCT);
    addElement("limit", LIMIT);
    addElement("sin", SIN);
    addElement("cos", COS);
    addElement("tan", TAN);
    addElement("sec", SEC);
    // Some names map to constants spelled differently, such as csc to COSEC and variance to VAR;
    // callers compare codes, not names.
    addElement("csc", COSEC);
    addElement("cot", COTAN);
    addElement("sinh", SINH);
    addElement("cosh", COSH);
    addElement("tanh", TANH);
    addElement("sech", SECH);
    addElement("csch", COSECH);
    addElement("coth", COTANH);
    addElement("arcsin", ARCSIN);
    addElement("arccos", ARCCOS);
    addElement("arctan", ARCTAN);
    addElement("moment", MOMENT);
    addElement("mean", MEAN);
    addElement("sdev", SDEV);
    addElement("variance", VAR);
    addElement("median", MEDIAN);
    addElement("mode", MODE);
    addElement("selector", SELECT);
    addElement("determinant", DETERMINANT);
    addElement("transpose", TRANSPOSE);
    addElement("not", NOT);
    addElement("implies", IMPLIES);
    addElement("and", AND);
    addElement("or", OR);
    addElement("xor", XOR);
    addElement("setdiff", SETDIFF);
    addElement("union", UNION);
    addElement("intersect", INTERSECT);
    addElement("ci", CI);
    addElement("cn", CN);
    addElement("apply", APPLY);
    addElement("fn", FN);
    addElement("lambda", LAMBDA);
    addElement("interval", INTERVAL);
    addElement("list", LIST);
    addElement("matrix", MATRIX);
    addElement("matrixrow", MATRIXROW);
    addElement("set", SET);
    addElement("vector", VECTOR);
    addElement("condition", CONDITION);
    addElement("declare", DECLARE);
    addElement("reln", RELN);
    addElement("lowlimit", LOWLIMIT);
    addElement("uplimit", UPLIMIT);
    addElement("bvar", BVAR);
    addElement("degree", DEGREE);
    addElement("semantics", SEMANTICS);
    addElement("annotation", ANNOTATION);
    // The hyphen is part of the stored key, so a lookup must spell the name with it.
    addElement("annotation-xml", XML_ANNOTATION);
    addElement("quotient", QUOTIENT);
    addElement("compose", COMPOSE);
    addElement("abs", ABS);
    addElement("conjugate", CONJUGATE);
    addElement("logbase", LOGBASE);
    addElement("ident", IDENT);
    addElement("forall", FORALL);
    addElement("exists", EXISTS);
    addElement("neq", NEQ);
    addElement("plusmn", PLUSMN);
    addElement("csymbol", CSYMBOL);
    addElement("integers", INTEGERS);
    addElement("reals", REALS);
    addElement("rationals", RATIONALS);
    addElement("naturalnumbers", NATURALNUMBERS);
    addElement("complexes", COMPLEXES);
    addElement("primes", PRIMES);
    addElement("exponentiale", EXPONENTIALE);
    addElement("imaginaryi", IMAGINARYI);
    addElement("notanumber", NOTANUMBER);
    addElement("true", TRUE);
    addElement("false", FALSE);
    addElement("eulergamma", EULERGAMMA);
    addElement("pi", PI);
    addElement("emptyset", EMPTYSET);
    addElement("infinity", INFINITY);
    addElement("equivalent", EQUIVALENT);
    addElement("approx", APPROX);
    addElement("divergence", DIVERGENCE);
    addElement("grad", GRAD);
    addElement("curl", CURL);
    addElement("laplacian", LAPLACIAN);
    addElement("card", CARD);
    addElement("arg", ARG);
    addElement("lcm", LCM);
    addElement("real", REAL);
    addElement("imaginary", IMAGINARY);
    addElement("vectorproduct", VECTORPRODUCT);
    addElement("scalarproduct", SCALARPRODUCT);
    addElement("outerproduct", OUTERPRODUCT);
    addElement("arcsec", ARCSEC);
    addElement("arccsc", ARCCSC);
    addElement("arccot", ARCCOT);
    addElement("arcsinh", ARCSINH);
    addElement("arccosh", ARCCOSH);
    addElement("arctanh", ARCTANH);
    addElement("arcsech", ARCSECH);
    addElement("arccsch", ARCCSCH);
    addElement("arccoth", ARCCOTH);
    addElement("ceiling", CEILING);
    addElement("floor", FLOOR);
    addElement("oplus", OPLUS);
    addElement("par", PAR);
    addElement("npar", NPAR);
    addElement("larr", LARR);
    addElement("ldarr", LDARR);
    addElement("harr", HARR);
    addElement("varr", VARR);
    addElement("swarr", SWARR);
    addElement("nwarr", NWARR);
    addElement("rarrhk", RARRHK);
    addElement("larrhk", LARRHK);
    addElement("map", MAP);
    addElement("rharu", RHARU);
    addElement("lharu", LHARU);
    addElement("nlt", NLT);
    addElement("ngt", NGT);
    addElement("nle", NLE);
    addElement("nge", NGE);
    addElement("lne", LNE);
    addElement("gne", GNE);
    addElement("cong", CONG);
    addElement("similar", SIMILAR);
    addElement("nequivalent", NEQUIVALENT);
    addElement("nexists", NEXISTS);
    addElement("ncong", NCONG);
    addElement("nsim", NSIM);
    addElement("nap", NAP);
    addElement("domain", DOMAIN);
    addElement("codomain", CODOMAIN);
    addElement("image", IMAGE);
    addElement("domainofapplication", DOMAINOFAPPLICATION);
    addElement("momentabout", MOMENTABOUT);
    addElement("factorof", FACTOROF);
    addElement("cartesianproduct", CARTESIANPRODUCT);
    addElement("piecewise", PIECEWISE);
    addElement("piece", PIECE);
    addElement("otherwise", OTHERWISE);
    addElement("template", TEMPLATE);

    // attribute names are the exact inverse of ATTRIBUTE_NAMES
    for (short i = 0; i < AttributeConstants.ATTRIBUTE_NAMES.length; i++) {
      String name = AttributeConstants.ATTRIBUTE_NAMES[i];
      // Null or empty slots leave gaps whose indexes get no name; a name listed twice keeps its
      // higher index, because put replaces the earlier entry.
      if (name != null && name.length() > 0) {
        AttributeTypes.put(name, new Short(i));
      }
    }
  }

  private static void addElement(String name, short code) {
    // Both directions use boxed Shorts; Short.equals compares values, so a new Short built at
    // lookup time finds the entry.
    elementCodes.put(name, new Short(code));
    elementNames.put(new Short(code), name);
  }

  /**
   * Returns the code of an element name, or INVALID if it is unknown.
   */
  public static short getKeyword(String name) {
    // Hashtable rejects null keys, so null is answered here before the lookup.
    if (name == null) {
      return INVALID;
    }
    // Exact match only: "MI" or " mi" gives INVALID.
    Short code = (Short)elementCodes.get(name);
    if (code == null) {
      return INVALID;
    }
    return code.shortValue();
  }

  /**
   * Returns the element name of a code, or null if it has none (as for
   * the math root).
   */
  public static String getElementName(short code) {
    // A code that no addElement call used gives null.
    return (String)elementNames.get(new Short(code));
  }

  /**
   * Returns the key of an attribute name, or -1 if it is unknown.
   */
  public static short getAttribute(String name) {
    // A null name is not checked first, so Hashtable.get throws NullPointerException for it; other
    // names must match the stored spelling exactly.
    Short key = (Short)AttributeTypes.get(name);
    if (key == null) {
      return -1;
    }
    return key.shortValue();
  }
}
