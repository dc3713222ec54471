package welmefen.parser.mathml;

/**
 * This interface enumerates the names of MathML elements and attributes.
 */
public interface MathMLConstants {

// MathML Names
   /** Invalid element. */
   short INVALID      = -1;

// Presentation Elements.
   /** MathML presentation element. */
   short MATH        = 1;
   /** MathML presentation element. */
   short MI          = 2;
   /** MathML presentation element. */
   short MN          = 3;
   /** MathML presentation element. */
   short MO          = 4;
   /** MathML presentation element. */
   short MTEXT       = 6;
   /** MathML presentation element. */
   short MSPACE      = 7;
   /** MathML presentation element. */
   short MS          = 8;
   /** MathML presentation element. */
   short MSTYLE      = 9;
   /** MathML presentation element. */
   short MERROR      = 10;
   /** MathML presentation element. */
   short MPHANTOM    = 11;
   /** MathML presentation element. */
   short MROW        = 12;
   /** MathML presentation element. */
   short MFRAC       = 13;
   /** MathML presentation element. */
   short MSQRT       = 14;
   /** MathML presentation element. */
   short MROOT       = 15;
   /** MathML presentation element. */
   short MSUB        = 16;
   /** MathML presentation element. */
   short MSUP        = 17;
   /** MathML presentation element. */
   short MSUBSUP     = 18;
   /** MathML presentation element. */
   short MUNDER      = 19;
   /** MathML presentation element. */
   short MOVER       = 20;
   /** MathML presentation element. */
   short MUNDEROVER  = 21;
   /** MathML presentation element. */
   short MMULTISCRIPTS = 22;
   /** MathML presentation element. */
   short MTABLE      = 23;
   /** MathML presentation element. */
   short MTR         = 24;
   /** MathML presentation element. */
   short MTD         = 25;
   /** MathML presentation element. */
   short MACTION     = 26;
   /** MathML presentation element. */
   short MFENCED     = 27;
   /** MathML presentation element. */
   short MPADDED     = 28;
   /** MathML presentation element. */
   short MENCLOSE    = 29;
   /** MathML presentation element. */
   short MGLYPH      = 30;
   /** MathML presentation element. */
   short MLABELEDTR  = 31;
   /** MathML presentation element. */
   short NONE        = 70;
   /** MathML presentation element. */
   short MPRESCRIPTS = 71;
   /** MathML presentation element. */
   short MALIGNGROUP = 72;
   /** MathML presentation element. */
   short MALIGNMARK  = 73;

// Content Elements
   /** MathML content element. */
   short EQ          = 101;
   /** MathML content element. */
   short LT          = 102;
   /** MathML content element. */
   short LEQ         = 103;
   /** MathML content element. */
   short GT          = 104;
   /** MathML content element. */
   short GEQ         = 105;
   /** MathML content element. */
   short NOTIN       = 106;
   /** MathML content element. */
   short NOTSUBSET   = 107;
   /** MathML content element. */
   short NOTPRSUBSET = 108;
   /** MathML content element. */
   short IN          = 109;
   /** MathML content element. */
   short SUBSET      = 110;
   /** MathML content element. */
   short PRSUBSET    = 111;
   /** MathML content element. */
   short TENDSTO     = 112;
   /** MathML content element. */
   short INVERSE     = 113;
   /** MathML content element. */
   short SEP         = 114;
   /** MathML content element. */
   short EXP         = 115;
   /** MathML content element. */
   short FACTORIAL   = 116;
   /** MathML content element. */
   short DIV         = 117;
   /** MathML content element. */
   short DIVIDE      = 118;
   /** MathML content element. */
   short MINUS       = 119;
   /** MathML content element. */
   short POWER       = 120;
   /** MathML content element. */
   short REM         = 121;
   /** MathML content element. */
   short PLUS        = 122;
   /** MathML content element. */
   short TIMES       = 123;
   /** MathML content element. */
   short MAX         = 124;
   /** MathML content element. */
   short MIN         = 125;
   /** MathML content element. */
   short GCD         = 126;
   /** MathML content element. */
   short ROOT        = 127;
   /** MathML content element. */
   short LN          = 128;
   /** MathML content element. */
   short LOG         = 129;
   /** MathML content element. */
   short INT         = 130;
   /** MathML content element. */
   short DIFF        = 131;
   /** MathML content element. */
   short PARTIALDIFF = 132;
   /** MathML content element. */
   short TOTALDIFF   = 133;
   /** MathML content element. */
   short SUM         = 134;
   /** MathML content element. */
   short PRODUCT     = 135;
   /** MathML content element. */
   short LIMIT       = 136;
   /** MathML content element. */
   short SIN         = 137;
   /** MathML content element. */
   short COS         = 138;
   /** MathML content element. */
   short TAN         = 139;
   /** MathML content element. */
   short SEC         = 140;
   /** MathML content element. */
   short COSEC       = 141;
   /** MathML content element. */
   short COTAN       = 142;
   /** MathML content element. */
   short SINH        = 143;
   /** MathML content element. */
   short COSH        = 144;
   /** MathML content element. */
   short TANH        = 145;
   /** MathML content element. */
   short SECH        = 146;
   /** MathML content element. */
   short COSECH      = 147;
   /** MathML content element. */
   short COTANH      = 148;
   /** MathML content element. */
   short ARCSIN      = 149;
   /** MathML content element. */
   short ARCCOS      = 150;
   /** MathML content element. */
   short ARCTAN      = 151;
   /** MathML content element. */
   short MOMENT      = 152;
   /** MathML content element. */
   short MEAN        = 153;
   /** MathML content element. */
   short SDEV        = 154;
   /** MathML content element. */
   short VAR         = 155;
   /** MathML content element. */
   short MEDIAN      = 156;
   /** MathML content element. */
   short MODE        = 157;
   /** MathML content element. */
   short SELECT      = 158;
   /** MathML content element. */
   short DETERMINANT = 159;
   /** MathML content element. */
   short TRANSPOSE   = 160;
   /** MathML content element. */
   short NOT         = 161;
   /** MathML content element. */
   short IMPLIES     = 162;
   /** MathML content element. */
   short AND         = 163;
   /** MathML content element. */
   short OR          = 164;
   /** MathML content element. */
   short XOR         = 165;
   /** MathML content element. */
   short SETDIFF     = 166;
   /** MathML content element. */
   short UNION       = 167;
   /** MathML content element. */
   short INTERSECT   = 168;
   /** MathML content element. */
   short CI          = 169;
   /** MathML content element. */
   short CN          = 170;
   /** MathML content element. */
   short APPLY       = 171;
   /** MathML content element. */
   short FN          = 172;
   /** MathML content element. */
   short LAMBDA      = 173;
   /** MathML content element. */
   short INTERVAL    = 174;
   /** MathML content element. */
   short LIST        = 175;
   /** MathML content element. */
   short MATRIX      = 176;
   /** MathML content element. */
   short MATRIXROW   = 177;
   /** MathML content element. */
   short SET         = 178;
   /** MathML content element. */
   short VECTOR      = 179;
   /** MathML content element. */
   short CONDITION   = 180;
   /** MathML content element. */
   short DECLARE     = 181;
   /** MathML content element. */
   short RELN        = 182;
   /** MathML content element. */
   short LOWLIMIT    = 183;
   /** MathML content element. */
   short UPLIMIT     = 184;
   /** MathML content element. */
   short BVAR        = 185;
   /** MathML content element. */
   short DEGREE      = 186;
   /** MathML content element. */
   short SEMANTICS   = 187;
   /** MathML content element. */
   short ANNOTATION  = 188;
   /** MathML content element. */
   short XML_ANNOTATION = 189;
   /** MathML content element. */
   short QUOTIENT    = 190;
   /** MathML content element. */
   short COMPOSE     = 191;
   /** MathML content element. */
   short ABS         = 192;
   /** MathML content element. */
   short CONJUGATE   = 193;
   /** MathML content element. */
   short LOGBASE     = 194;
   /** MathML content element. */
   short IDENT       = 195;
   /** MathML content element. */
   short FORALL      = 196;
   /** MathML content element. */
   short EXISTS      = 197;
   /** MathML content element. */
   short NEQ         = 198;
   /** MathML content element. */
   short PLUSMN      = 199;
   /** MathML content element. */
   short BINARY_REL  = 200;
   /** MathML content element. */
   short NARY_REL    = 201;
   /** MathML content element. */
   short SEP_OP      = 202;
   /** MathML content element. */
   short UNARY_OP    = 203;
   /** MathML content element. */
   short BINARY_OP   = 204;
   /** MathML content element. */
   short NARY_OP     = 205;
   /** MathML content element. */
   short DIFF_OP     = 206;
   /** MathML content element. */
   short INT_OP      = 207;
   /** MathML content element. */
   short EXCEP_OP    = 208;
   /** MathML content element. */
   short CSYMBOL     = 250;

// 2nd Level Content Entities
   /** MathML entity. */
   short INTEGERS    = 251;
   /** MathML entity. */
   short REALS       = 252;
   /** MathML entity. */
   short RATIONALS   = 253;
   /** MathML entity. */
   short NATURALNUMBERS = 254;
   /** MathML entity. */
   short COMPLEXES   = 255;
   /** MathML entity. */
   short PRIMES      = 256;
   /** MathML entity. */
   short EXPONENTIALE   = 257;
   /** MathML entity. */
   short IMAGINARYI  = 258;
   /** MathML entity. */
   short NOTANUMBER  = 259;
   /** MathML entity. */
   short TRUE        = 260;
   /** MathML entity. */
   short FALSE       = 261;
   /** MathML entity. */
   short EULERGAMMA  = 262;
   /** MathML entity. */
   short PI          = 263;
   /** MathML entity. */
   short EMPTYSET    = 264;
   /** MathML entity. */
   short INFINITY    = 265;

// 3rd Level Content Entities.
   /** MathML entity. */
   short EQUIVALENT  = 266;
   /** MathML entity. */
   short APPROX      = 267;
   /** MathML entity. */
   short DIVERGENCE  = 268;
   /** MathML entity. */
   short GRAD        = 269;
   /** MathML entity. */
   short CURL        = 270;
   /** MathML entity. */
   short LAPLACIAN   = 271;
   /** MathML entity. */
   short CARD        = 272;
   /** MathML entity. */
   short ARG         = 273;
   /** MathML entity. */
   short LCM         = 274;
   /** MathML entity. */
   short REAL        = 275;
   /** MathML entity. */
   short IMAGINARY   = 276;
   /** MathML entity. */
   short VECTORPRODUCT  = 277;
   /** MathML entity. */
   short SCALARPRODUCT  = 278;
   /** MathML entity. */
   short OUTERPRODUCT   = 279;

// Additional trig functions
   /** MathML element. */
   short ARCSEC      = 290;
   /** MathML element. */
   short ARCCSC      = 291;
   /** MathML element. */
   short ARCCOT      = 292;
   /** MathML element. */
   short ARCSINH     = 293;
   /** MathML element. */
   short ARCCOSH     = 294;
   /** MathML element. */
   short ARCTANH     = 295;
   /** MathML element. */
   short ARCSECH     = 296;
   /** MathML element. */
   short ARCCSCH     = 297;
   /** MathML element. */
   short ARCCOTH     = 298;

// Additional Token Elements
   /** MathML element. */
   short CEILING     = 299;
   /** MathML element. */
   short FLOOR       = 300;
   /** MathML element. */
   short OPLUS       = 301;
   /** MathML element. */
   short PAR         = 302;
   /** MathML element. */
   short NPAR        = 303;
   /** MathML element. */
   short LARR        = 304;
   /** MathML element. */
   short LDARR       = 305;
   /** MathML element. */
   short HARR        = 306;
   /** MathML element. */
   short VARR        = 307;
   /** MathML element. */
   short SWARR       = 308;
   /** MathML element. */
   short NWARR       = 309;
   /** MathML element. */
   short RARRHK      = 310;
   /** MathML element. */
   short LARRHK      = 311;
   /** MathML element. */
   short MAP         = 312;
   /** MathML element. */
   short RHARU       = 313;
   /** MathML element. */
   short LHARU       = 314;

// Further Content Elements
   /** MathML element. */
   short NLT         = 320;
   /** MathML element. */
   short NGT         = 321;
   /** MathML element. */
   short NLE         = 322;
   /** MathML element. */
   short NGE         = 323;
   /** MathML element. */
   short LNE         = 324;
   /** MathML element. */
   short GNE         = 325;
   /** MathML element. */
   short CONG        = 326;
   /** MathML element. */
   short SIMILAR     = 327;
   /** MathML element. */
   short NEQUIVALENT = 328;
   /** MathML element. */
   short NEXISTS     = 329;
   /** MathML element. */
   short NCONG       = 330;
   /** MathML element. */
   short NSIM        = 331;
   /** MathML element. */
   short NAP         = 332;
   /** MathML element. */
   short DOMAIN      = 333;
   /** MathML element. */
   short CODOMAIN    = 334;
   /** MathML element. */
   short IMAGE       = 335;
   /** MathML element. */
   short DOMAINOFAPPLICATION	= 336;
   /** MathML element. */
   short MOMENTABOUT = 337;
   /** MathML element. */
   short FACTOROF    = 338;
   /** MathML element. */
   short CARTESIANPRODUCT = 339;
   /** MathML element. */
   short PIECEWISE   = 340;
   /** MathML element. */
   short PIECE	   = 341;
   /** MathML element. */
   short OTHERWISE   = 342;
   /** MathML element. */
   short TEMPLATE    = 343;

}
