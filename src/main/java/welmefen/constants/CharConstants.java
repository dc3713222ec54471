/*
 * Gives names to the character codes that DormeVel code uses for fences, spacing and line-break
 * markers, accents, Greek letters, operators, relations, arrows and letter alphabets, so other
 * code can refer to a symbol by name instead of by number. There are no methods and no mutable
 * state: each field is implicitly public, static and final, and a class reaches the names
 * unqualified by implementing the interface, or qualified as CharConstants.NAME. Every field is a
 * compile-time constant, so javac copies its value into each class that uses it, and those classes
 * must be recompiled to see a changed value. Values from 0xE000 to 0xF8FF, such as charVEC 57792
 * (0xE1C0) or charQUAD 62309 (0xF365), lie in the Unicode Private Use Area, which gives them no
 * standard glyph or meaning. Two hat forms exist: charHAT is the ASCII '^', while charCMBHAT 770
 * (0x302) is a combining mark that Unicode attaches to the character before it.
 */
package welmefen.constants;

/**
 *  All of the symbolic names for the constants used by DormeVel.
 *
 */

public interface CharConstants {
// These are the special characters used internally by DormeVel


  static final char charTILDE = (char) 732;
		// tilde accent


    static final char charVEC = (char)57792 ;
  // combining vector over

  static final char charDDOT = (char)168 ;
  // combining double dot above

  static final char charBAR = (char)175 ;
  // combining bar above

  static final char charDOT = (char)729 ;
  // combining dot above

  static final char charHAT = '^' ;
  // hat accent

  static final char charCMBHAT = (char)770 ;
  // combining hat

  static final char charCHECK = (char)10003 ;
  // check mark


  static final char CHARxlarr =        (char)57744;
  /**
   * CHARxlarr through CHARxvarr take consecutive private codes 57744 to 57749 (0xE190 to 0xE195)
   * in the order left, up, right, down, horizontal, vertical, so none of them ever equals a
   * standard arrow such as CHARlarr 8592.
   */
  static final char CHARxuarr =        (char)57745;
  static final char CHARxrarr =        (char)57746;
  static final char CHARxdarr =        (char)57747;
  static final char CHARxharr =        (char)57748;
  static final char CHARxvarr =        (char)57749;


  // fence characters

  static final char charLPAREN = '(' ;
  /**
   * Fences come in left and right pairs, but the distance between partners varies: '(' 40 to ')'
   * 41 is 1, while '[' 91 to ']' 93 and '{' 123 to '}' 125 are 2, so a right fence cannot be found
   * from its left one by a fixed offset.
   */
  static final char charRPAREN = ')' ;

  static final char charLBRAK = '[' ;
  static final char charRBRAK = ']' ;

  static final char charLBRACE = '{' ;
  static final char charRBRACE = '}' ;

  /**
   * The floor pair is 8970 and 8971 (0x230A, 0x230B), right one above left; the ceiling pair below
   * uses 8968 and 8969, so ceilings sort just before floors.
   */
  static final char charLFLOOR = (char)8970 ;
  static final char charRFLOOR = (char)8971 ;

  static final char charLCEIL = (char)8968 ;
  static final char charRCEIL = (char)8969 ;

  /**
   * The angle fences 9001 and 9002 (0x2329, 0x232A) are distinct from CHARlt 60 and CHARgt 62, so
   * a comparison with charLANGLE never matches the ASCII '<', nor the reverse.
   */
  static final char charLANGLE = (char)9001 ;
  static final char charRANGLE = (char)9002 ;

  /**
   * Each bar has one constant and no left/right partner, unlike the pairs above, so the char value
   * alone does not say whether a bar opens or closes; the double bar is 8214 (0x2016), the single
   * bar '|' is 124.
   */
  static final char CHARVerbar = (char)8214;
  static final char CHARverbar = '|' ;


  // white space characters

  static final char charNOSP = (char)8203 ;
  // manipulator symbol to indicate attached argument

  static final char charHAIRSP = (char)8202 ;

  // manipulator symbol to indicate thin space argument
  static final char charTHINSP = (char)8201 ;


  // manipulator symbol to indicate space argument
  static final char charSP = (char)160 ;

  // manipulator symbol to indicate med space argument
  static final char charMEDSP = (char)8287 ;

  // manipulator symbol to indicate em space argument
  static final char charEMSP = (char)8195 ;

  // manipulator symbol to indicate quad argument
  static final char charQUAD = (char)62309 ;

  // manipulator symbol to indicate negative thin space argument
  static final char charNEGTHINSP = (char)62336 ;

  // manipulator symbol to indicate negative space argument (e.g., sqrt leading)
  static final char charNEGSP = (char)62338 ;

  // manipulator symbol to indicate negative em space argument
  static final char charNEGEMSP = (char)62339 ;


  // manipulator symbol to indicate negative quad argument
  static final char charNEGQUAD = (char)62340 ;

  // manipulator symbol to indicate new line argument
  static final char charNEWLINE = (char)62341 ;

  // manipulator symbol to indicate new line + indent argument
  static final char charINDENTNEWLINE = (char)62342 ;

  // manipulator symbol to force no break at current marker
  static final char charNOBREAK = (char)65279 ;

  // manipulator symbol to suggest line break at current marker
  static final char charGOODBREAK = (char)62344 ;

  // manipulator symbol to suppress line break at current marker
  static final char charBADBREAK = (char)62345 ;

  static final char charSQRT = (char)8730 ;

  /**
   * The compact curly brackets lie in the 0xFE30 to 0xFE4F range, with charCUB at 65079 (0xFE37)
   * and charCLB at 65080 (0xFE38), so the bottom bracket is one above the top one.
   */
  static final char charCLB  = (char)65080 ; // compact bottom curly bracket
  static final char charCUB  = (char)65079 ;

  // bracket characters
  static final char CHARbbrk =                       (char)9141;
  /**
   * CHARbbrk and CHARtbrk are declared bottom first but valued top first, 9140 then 9141 (0x23B4,
   * 0x23B5); the private pair CHARsbbrk 61440 and CHARstbrk 61441 (0xF000, 0xF001) puts bottom
   * first, so the two pairs order their members differently.
   */
  static final char CHARtbrk =                       (char)9140;
  static final char CHARsbbrk =                      (char)61440;
  static final char CHARstbrk =                      (char)61441;

  //Mathematical syntax characters
  static final char CHARcapdiffd =                      (char)8517;
  /**
   * CHARcapdiffd through CHARimgi run consecutively from 8517 to 8520 (0x2145 to 0x2148) in
   * declaration order.
   */
  static final char CHARdiffd =                         (char)8518;
  static final char CHARexpe =                          (char)8519;
  static final char CHARimgi =                          (char)8520;
  /**
   * 0x332 (818) is a combining mark, so in a string it attaches to the character before it; placed
   * first in a string it has no base.
   */
  static final char CHARundbar =                        (char)0x332;
  static final char CHARcross =                          (char)10799;
  /**
   * 8290 (0x2062) and 8289 (0x2061) are invisible format characters: they print with no glyph, so
   * a string holding them looks the same as one without and can only be told apart by value.
   */
  static final char charINVTIMES = (char)8290;
  static final char charAPPLYFUNC = (char)8289;
  /**
   * 0xEFFE (61438) and 0xEFFA (61434) are private codes, so no standard text or font gives them a
   * meaning; they match only where code compares against these constants.
   */
  static final char charUNKNOWN = (char)0xeffe;
  static final char charSHORTTEMPLATE=(char)0xEFFA;


  /**
   * Equal to the literals '*' 42 and ':' 58, so comparing with either literal gives the same
   * result as comparing with the constant.
   */
  static final char CHARast =   '*';
  static final char CHARcolon = ':';

  // greek letters
	static final char CHARalpha  =                      (char)945;
/**
 * Lowercase Greek runs from CHARalpha 945 to CHARrho 961 without gaps, so for those letters
 * CHARalpha + n is the nth letter after alpha, e.g. 945 + 3 = 948 = CHARdelta; the run breaks at
 * 962, see CHARsigma.
 */
static final char CHARbeta   =                           (char)946;
static final char CHARgamma  =                           (char)947;
static final char CHARdelta  =                           (char)948;
static final char CHARepsi   =                           (char)949;
/**
 * CHARepsi 949, CHARepsiv 603 (0x25b) and CHARlunepsi 1013 (0x3F5) are three different values, so
 * code that accepts any epsilon must test each one.
 */
static final char CHARepsiv  =                           (char)0x25b;
static final char CHARlunepsi   =                           (char)1013;
static final char CHARzeta   =                           (char)950;
static final char CHAReta    =                           (char)951;
static final char CHARtheta  =                           (char)952;
static final char CHARiota   =                           (char)953;
static final char CHARkappa  =                           (char)954;
static final char CHARlambda =                           (char)955;
static final char CHARmu     =                           (char)956;
static final char CHARnu      =                          (char)957;
static final char CHARxi     =                           (char)958;
static final char CHARomicron=                           (char)959;
static final char CHARpi     =                           (char)960;
static final char CHARrho    =                           (char)961;
/**
 * CHARsigma is 963, not 962: the value 962 is CHARsigmav, so from sigma to omega the offset from
 * CHARalpha is one more than the letter's place, e.g. sigma is 17th after alpha but 945 + 18 =
 * 963.
 */
static final char CHARsigma  =                           (char)963;
static final char CHARtau    =                           (char)964;
static final char CHARupsi   =                           (char)965;
static final char CHARphi    =                           (char)966;
static final char CHARchi    =                           (char)967;
static final char CHARpsi    =                           (char)968;
/**
 * CHARomega 969 ends the run, whose only gap, 962, belongs to CHARsigmav.
 */
static final char CHARomega  =                           (char)969;

// variant forms of greek letters



static final char CHARkappav =                      (char)1008;
/**
 * The variant forms have no fixed offset from their base letters: CHARthetav 977 against CHARtheta
 * 952, CHARphiv 981 against 966, CHARkappav 1008 against 954, so each must be named on its own.
 */
static final char CHARthetav =                      (char)977;
static final char CHARsigmav =                      (char)962;
static final char CHARphiv =                      (char)981;
static final char CHARpiv =                      (char)982;
static final char CHARrhov =                      (char)1009;
/**
 * Each capital is its lowercase letter minus 32 for every pair here except upsilon, e.g. CHARdelta
 * 948 - 32 = 916 = CHARDelta and CHARomega 969 - 32 = 937 = CHAROmega.
 */
static final char CHARAlpha =                      (char)913;
static final char CHARBeta =                      (char)914;
static final char CHARGamma =                      (char)915;
static final char CHARDelta =                      (char)916;
static final char CHAREpsi =                      (char)917;
static final char CHARZeta =                      (char)918;
static final char CHAREta =                      (char)919;
static final char CHARTheta =                      (char)920;
static final char CHARIota =                      (char)921;
static final char CHARKappa =                      (char)922;
static final char CHARLambda =                      (char)923;
static final char CHARMu =                      (char)924;
static final char CHARNu =                      (char)925;
static final char CHARXi =                      (char)926;
static final char CHAROmicron =                      (char)927;
static final char CHARPi =                      (char)928;
static final char CHARRho =                      (char)929;
/**
 * The capital run skips 930: CHARRho is 929 and CHARSigma is 931, matching the lowercase gap at
 * 962 after the shift of 32.
 */
static final char CHARSigma =                      (char)931;
static final char CHARTau =                      (char)932;
/**
 * CHARUpsi is 978, not 965 - 32 = 933, so the minus-32 rule does not give capital upsilon and no
 * constant here holds 933.
 */
static final char CHARUpsi =                      (char)978;
static final char CHARPhi =                      (char)934;
static final char CHARChi =                      (char)935;
static final char CHARPsi =                      (char)936;
static final char CHAROmega =                      (char)937;



/**
 * CHARlarr to CHARdarr are 8592 to 8595 (0x2190 to 0x2193) in left, up, right, down order;
 * CHARharr 8596, CHARvarr 8597 and the diagonal arrows 8598 to 8601 are declared further down.
 */
static final char CHARlarr	=                      (char)8592;
static final char CHARuarr	=                      (char)8593;
static final char CHARrarr	=                      (char)8594;
static final char CHARdarr	=                      (char)8595;
/**
 * Each double arrow is its single arrow plus 64: CHARrarr 8594 + 64 = 8658 = CHARrArr and CHARharr
 * 8596 + 64 = 8660 = CHARhArr; the rule also holds for the left, up, down and vertical pairs
 * below.
 */
static final char	CHARrArr	=                      (char)8658;
static final char	CHARhArr	=                      (char)8660;
static final char	CHARrarrhk	=                      (char)8618;
static final char	CHARmap	=                      (char)8614;
static final char	CHARempty	=                      (char)8709;
/**
 * CHARcap 8745 and CHARcup 8746 are the binary forms; the large forms CHARxcap 0x22c2 (8898) and
 * CHARxcup 0x22c3 are separate values.
 */
static final char	CHARcap	=                      (char)8745;
static final char	CHARcup	=                      (char)8746;
/**
 * Each negated subset relation is its positive form plus 2, e.g. CHARsub 8834 + 2 = 8836 =
 * CHARnsub and CHARsube 8838 + 2 = 8840 = CHARnsube; the same holds for CHARsup and CHARsupe.
 */
static final char	CHARsub	=                      (char)8834;
static final char	CHARsube	=                      (char)8838;
static final char	CHARisin	=                      (char)8712;
static final char	CHARsup	=                      (char)8835;
static final char	CHARsupe	=                      (char)8839;
static final char	CHARnotin	=                      (char)8713;
/**
 * CHARnles and CHARnges (8816, 8817) differ from CHARnle and CHARnge (private codes 57968, 57969),
 * so a test against one pair never matches the other.
 */
static final char	CHARnles	=                      (char)8816;
static final char	CHARnges	=                      (char)8817;
static final char	CHARinfin	=                      (char)8734;
/**
 * These are the ordinary sum, product and integral codes; the large forms further down, such as
 * CHARxsum and CHARxint, use private codes and never equal them.
 */
static final char	CHARsum	=                      (char)0x2211;
static final char	CHARprod	=                      (char)0x220F;
/**
 * CHARint 0x222B, CHARInt 0x222C, CHARtint 0x222D and CHARconint 0x222E are consecutive (8747 to
 * 8750), though not declared in that order.
 */
static final char	CHARint	=                      (char)0x222B;
static final char	CHARconint	=                      (char)0x222e;
static final char	CHARoplus	=                      (char)0x2295;
static final char	CHARotimes	=                      (char)0x2297;
/**
 * CHARand 0x2227 and CHARor 0x2228 are adjacent and differ from the large forms CHARxwedge 0x22c0
 * and CHARxvee 0x22c1.
 */
static final char	CHARand	=                      (char)0x2227;
static final char	CHARpart	=                      (char)0x2202;
static final char	CHARInt	=                      (char)0x222C;
static final char	CHARtint	=                      (char)0x222D;
/**
 * CHARminus 0x2212 (8722) is not the ASCII '-' 45, so a comparison with '-' never matches it;
 * CHARmnplus 0x2213 is the next code, while CHARplus stays ASCII '+' 43.
 */
static final char CHARminus = (char)0x2212;
static final char CHARmnplus = (char)0x2213;
static final  char CHARplus = '+';
/**
 * Several distinct multiplication-like values exist: CHARtimes 0xD7 (215), CHARcross 10799,
 * CHARsdot 8901, CHARmiddot 183 and charINVTIMES 8290, and none equals another.
 */
static final  char CHARtimes = (char)0xD7;
static final  char CHARequals = '=';
static final char CHARmiddot = (char)183;
/**
 * CHARhellip 8230 (0x2026) stands apart, while CHARvellip 8942, CHARctdot 8943 and CHARdtdot 8945
 * share a run that skips 8944.
 */
static final char CHARhellip = (char)8230;

static final char	CHARvellip	=                      (char)8942;
static final char	CHARctdot	=                      (char)8943;
static final char	CHARdtdot	=                      (char)8945;
/**
 * Like CHARtimes 0xD7 and CHARnot 172, plus-minus 177 (0xB1) and division 247 (0xF7) fall in the
 * Latin-1 range below 256.
 */
static final char CHARplusmn=(char)177;
static final char CHARdivide=(char)247;


/**
 * CHARsetmn 8726 (0x2216) is a standard code, but CHARssetmn 57878 (0xE216) is private, so the two
 * never compare equal.
 */
static final char	CHARcompfn=                     (char)8728;
static final char	CHARsetmn=                      (char)8726;
static final char	CHARssetmn=                     (char)57878;

/**
 * CHARperp 8869 is 0x22A5, the same value as CHARbottom, so both names give one char; a switch
 * cannot list both as case labels, since Java rejects duplicate case constants.
 */
static final char	CHARperp=		       (char)8869;
static final char	CHARang=		       (char)8736;
static final char	CHARnabla=		       (char)8711;
static final char	CHARsdot=		       (char)8901;
/**
 * CHARlt 60 and CHARgt 62 are the ASCII '<' and '>', while CHARle 8804 and CHARge 8805 are
 * standard codes one apart.
 */
static final char	CHARlt=		       (char)60;
static final char	CHARgt=		       (char)62;
static final char	CHARle=		       (char)8804;

static final char	CHARge	=                      (char)8805;
static final char	CHARequiv	=                      (char)8801;
static final char	CHARsim	=                      (char)8764;
static final char	CHARap	=                      (char)8776;
static final char	CHARcong	=                      (char)8773;
static final char	CHARprop	=                      (char)8733;
/**
 * CHARLt 8810 and CHARGt 8811 differ from CHARLl 0x22d8 and CHARGg 0x22d9 declared below, so these
 * two pairs never compare equal.
 */
static final char	CHARLt	=                      (char)8810;
static final char	CHARGt	=                      (char)8811;
/**
 * CHARforall 8704 through CHARnexist 8708 cover 0x2200 to 0x2204, with CHARcomp 0x2201 and
 * CHARpart 0x2202 in between, so CHARnexist is CHARexist plus 1.
 */
static final char	CHARforall	=                      (char)8704;
static final char	CHARexist	=                      (char)8707;
static final char CHARnot	=(char)172;
static final char	CHARnexist	=                      (char)8708;
static final char	CHARsquarf	=                      (char)9642;
static final char	CHARtop	=                      (char)8868;
/**
 * CHARreal 8476 (0x211C), CHARimage 8465 (0x2111), CHARplank 8463 (0x210F), CHARell 8467,
 * CHARweirp 8472 and CHARaleph 0x2135 all lie in the letterlike range starting at 0x2100.
 */
static final char	CHARreal	=                      (char)8476;
static final char	CHARimage	=                      (char)8465;
static final char	CHARplank  =                           (char)8463;
static final char	CHARaleph	=                      (char)0x2135;
static final char	CHARgammad	=                      (char)0x3dc;
static final char	CHARprime	=                      (char)0x2032;
/**
 * CHARimath 0x131 (305) is a standard code, while CHARjmath 57450 (0xE06A) is private.
 */
static final char	CHARimath	=                      (char)0x131;
static final char	CHARjmath	=                       (char)57450;
/**
 * Each negated form is one above its positive one: CHARmid 8739 + 1 = 8740 = CHARnmid (0x2224) and
 * CHARpar 8741 + 1 = 8742 = CHARnpar.
 */
static final char	CHARpar	=                       (char)8741;
static final char	CHARmid	=                       (char)8739;
static final char	CHARni	=                       (char)8715;
static final char	CHARltimes	=                       (char)8905;
static final char	CHARrtimes	=                       (char)8906;
static final char	CHARsime	=                       (char)8771;
static final char CHARneq	=(char)8800;
static final  char	CHARnlt	=                       (char)8814;
static final  char	CHARngt	=                        (char)8815;
static final  char	CHARnle	=                        (char)57968;

static final  char	CHARnge	=                        (char)57969;
static final  char	CHARnsube	=                        (char)8840;
static final char	CHARnsupe	=                        (char)8841;
static final char	CHARnsub	=                         (char)8836;
static final char	CHARnsup	=                         (char)8837;
static final char	CHARnpar	=                         (char)8742;
/**
 * CHARncong 0x2247 (8775) is CHARcong 8773 plus 2, with CHARsimne 0x2246 between them.
 */
static final char	CHARncong	=                         (char)0x2247;
static final char	CHARnmid	=                         (char)0x2224;

// large operator forms
static final char	CHARxsum	=                    (char)57873 ;
/**
 * CHARxprod 57871, CHARxcoprod 57872 and CHARxsum 57873 are consecutive private codes, and
 * CHARxint 57899, CHARxInt 57900, CHARxtint 57901 and CHARxconint 57902 follow the same order as
 * their standard forms 0x222B to 0x222E.
 */
static final char	CHARxprod	=                         (char)57871;
static final char	CHARxint	=                         (char)57899;
static final char	CHARxconint	=                         (char)57902;
/**
 * CHARxotimes 59799 (0xE997) and CHARxoplus 58005 (0xE295) are private codes far apart, unlike
 * CHARoplus 0x2295 and CHARotimes 0x2297.
 */
static final char	CHARxotimes	=                         (char)59799;
static final char	CHARxoplus	=                         (char)58005;
/**
 * Unlike the other large forms here, CHARxwedge, CHARxvee, CHARxcap and CHARxcup are standard
 * codes 0x22c0 to 0x22c3, in that order.
 */
static final char	CHARxcap	=                         (char)0x22c2;
static final char	CHARxcup	=                         (char)0x22c3;
static final char	CHARxwedge	=                         (char)0x22c0;
static final char	CHARxvee	=                         (char)0x22c1;
static final char	CHARxcoprod	=                         (char)57872;
static final char CHARxInt	=                          (char)57900;
static final char CHARxtint	=                          (char)57901;

/**
 * CHARnlarr 8602 and CHARnrarr 8603 are adjacent, but CHARnharr is 8622 (0x21AE).
 */
static final char CHARnlarr = (char)8602;
static final char CHARnrarr = (char)8603;
static final char CHARnharr = (char)8622;
static final char CHARrlarr = (char)8644;
static final char CHARlrarr = (char)8646;
/**
 * Declared as CHARnlArr, CHARnrArr, CHARnhArr but valued 8653, 8655, 8654, so CHARnrArr is not
 * CHARnlArr plus 1.
 */
static final char CHARnlArr = (char)8653;
static final char CHARnrArr = (char)8655;
static final char CHARnhArr = (char)8654;
static final char CHARrharu = (char)0x21c0;
static final char CHARlharu = (char)0x21bc;
static final char CHARmumap = (char)0x22b8;
static final char CHARrarrw = (char)0x21dd;
static final char CHARharrw = (char)0x21ad;
/**
 * With CHARoplus 0x2295 and CHARotimes 0x2297 above, these fill 0x2295 to 0x2299 in the order
 * CHARoplus, CHARominus, CHARotimes, CHARosol, CHARodot.
 */
static final char CHARominus = (char)0x2296;
static final char CHARodot = (char)0x2299;
static final char CHARosol = (char)0x2298;
/**
 * CHARplusb to CHARsdotb are consecutive, 0x229e to 0x22a1 (8862 to 8865).
 */
static final char CHARplusb = (char)0x229e;
static final char CHARminusb = (char)0x229f;
static final char CHARtimesb = (char)0x22a0;
static final char CHARsdotb = (char)0x22a1;
static final char CHARplusdo = (char)0x2214;
static final char CHARwreath = (char)0x2240;
/**
 * CHARxodot 0xe299 (58009) is private and never equals CHARodot 0x2299.
 */
static final char CHARxodot = (char)0xe299;

/**
 * The double-struck capitals are 26 consecutive private codes from 58680 (0xE538), so letter c in
 * 'A'..'Z' maps to CHARAopf + (c - 'A'), e.g. 'C' gives 58680 + 2 = 58682 = CHARCopf.
 */
static final char CHARAopf = (char)58680;
static final char CHARBopf = (char)58681;
static final char CHARCopf = (char)58682;
static final char CHARDopf = (char)58683;
static final char CHAREopf = (char)58684;
static final char CHARFopf = (char)58685;
static final char CHARGopf = (char)58686;
static final char CHARHopf = (char)58687;
static final char CHARIopf = (char)58688;
static final char CHARJopf = (char)58689;
static final char CHARKopf = (char)58690;
static final char CHARLopf = (char)58691;
static final char CHARMopf = (char)58692;
static final char CHARNopf = (char)58693;
static final char CHAROopf = (char)58694;
static final char CHARPopf = (char)58695;
static final char CHARQopf = (char)58696;
static final char CHARRopf = (char)58697;
static final char CHARSopf = (char)58698;
static final char CHARTopf = (char)58699;
static final char CHARUopf = (char)58700;
static final char CHARVopf = (char)58701;
static final char CHARWopf = (char)58702;
static final char CHARXopf = (char)58703;
static final char CHARYopf = (char)58704;
/**
 * CHARZopf is 58680 + 25 = 58705 (0xE551), the last code of the run.
 */
static final char CHARZopf = (char)58705;

/**
 * CHARasymp 0x224d (8781) and its negated form CHARnasymp 8813 differ by 32.
 */
static final char CHARasymp = (char)0x224d;
static final char CHARcire = (char)0x2257;
static final char CHARwedgeq = (char)0x2259;
static final char CHARveeeq = (char)0x225a;
static final char CHAReaster = (char)0x225b;
static final char CHARtrie = (char)0x225c;
static final char CHARequest = (char)0x225f;
static final char CHARfork = (char)0x22d4;
static final char CHARltdot = (char)0x22d6;
static final char CHARgtdot = (char)0x22d7;
static final char CHARLl = (char)0x22d8;
static final char CHARGg = (char)0x22d9;
static final char CHARlthree = (char)0x22cb;
static final char CHARrthree = (char)0x22cc;
/**
 * CHARltrie 0x22b4 and CHARrtrie 0x22b5 are distinct from the shapes CHARltri 0x25C3 and CHARrtri
 * 0x25B9; their negated forms CHARnltrie 0x22ec and CHARnrtrie 0x22ed are 56 higher.
 */
static final char CHARltrie = (char)0x22b4;
static final char CHARrtrie = (char)0x22b5;
/**
 * The turnstiles have no common offset to their negated forms: CHARvdash 0x22a2 + 10 = 0x22ac =
 * CHARnvdash, but CHARvDash 0x22a8 + 5 = 0x22ad = CHARnvDash and CHARVdash 0x22a9 + 5 = 0x22ae =
 * CHARnVdash.
 */
static final char CHARdashv = (char)0x22a3;
static final char CHARvdash = (char)0x22a2;
static final char CHARvDash = (char)0x22a8;
static final char CHARVdash = (char)0x22a9;


static final char	CHARnasymp	=                         (char)8813;
static final char	CHARlne	=                         (char)8808;
static final char	CHARgne	=                         (char)8809;


/**
 * Negated forms sit at differing distances: CHARnsim 0x2241 is CHARsim 0x223C plus 5, while
 * CHARnsime 0x2244, CHARnap 0x2249 and CHARnequiv 0x2262 are each one above CHARsime 0x2243,
 * CHARap 0x2248 and CHARequiv 0x2261.
 */
static final char	CHARnsim = (char)0x2241;
static final char	CHARnsime = (char)0x2244;
static final char	CHARsimne = (char)0x2246;
static final char	CHARnap = (char)0x2249;
static final char	CHARnequiv = (char)0x2262;
/**
 * CHARnltri 0x22ea and CHARnrtri 0x22eb have no partner at a fixed offset, since CHARltri and
 * CHARrtri are the shapes 0x25C3 and 0x25B9.
 */
static final char	CHARnltri = (char)0x22ea;
static final char	CHARnrtri = (char)0x22eb;
static final char	CHARnltrie = (char)0x22ec;
static final char	CHARnrtrie = (char)0x22ed;
/**
 * CHARnotni 0x220c is CHARni 8715 (0x220B) plus 1.
 */
static final char CHARnotni = (char)0x220c;
static final char	CHARsubne = (char)0x228a;
static final char	CHARsupne = (char)0x228b;
static final char	CHARnvdash = (char)0x22ac;
static final char	CHARnvDash = (char)0x22ad;
static final char	CHARnVdash = (char)0x22ae;
static final char	CHARnVDash = (char)0x22af;


/**
 * Fraktur capitals are consecutive private codes from CHARAfr 0xe504 to CHARZfr 0xe51d, so capital
 * c maps to CHARAfr + (c - 'A'), e.g. 'D' gives 0xe504 + 3 = 0xe507 = CHARDfr.
 */
static final char	CHARAfr = (char)0xe504;
static final char	CHARBfr  = (char)0xe505;
static final char	CHARCfr  = (char)0xe506;
static final char	CHARDfr  = (char)0xe507;
static final char	CHAREfr = (char)0xe508;
static final char	CHARFfr = (char)0xe509;
static final char	CHARGfr = (char)0xe50a;
static final char	CHARHfr = (char)0xe50b;
static final char	CHARIfr = (char)0xe50c;
static final char	CHARJfr = (char)0xe50d;
static final char	CHARKfr = (char)0xe50e;
static final char	CHARLfr = (char)0xe50f;
static final char	CHARMfr = (char)0xe510;
static final char	CHARNfr = (char)0xe511;
static final char	CHAROfr = (char)0xe512;
static final char	CHARPfr = (char)0xe513;
static final char	CHARQfr = (char)0xe514;
static final char	CHARRfr = (char)0xe515;
static final char	CHARSfr = (char)0xe516;
static final char	CHARTfr = (char)0xe517;
static final char	CHARUfr = (char)0xe518;
static final char	CHARVfr = (char)0xe519;
static final char	CHARWfr = (char)0xe51a;
static final char	CHARXfr = (char)0xe51b;
static final char	CHARYfr = (char)0xe51c;
static final char	CHARZfr = (char)0xe51d;
/**
 * Lowercase continues straight after CHARZfr, so CHARafr = CHARAfr + 26 = 0xe51e and letter c in
 * 'a'..'z' maps to CHARafr + (c - 'a'), e.g. 'c' gives 0xe51e + 2 = 0xe520 = CHARcfr.
 */
static final char	CHARafr = (char)0xe51e;
static final char	CHARbfr  = (char)0xe51f;
static final char	CHARcfr  = (char)0xe520;
static final char	CHARdfr  = (char)0xe521;
static final char	CHARefr = (char)0xe522;
static final char	CHARffr = (char)0xe523;
static final char	CHARgfr = (char)0xe524;
static final char	CHARhfr = (char)0xe525;
static final char	CHARifr = (char)0xe526;
static final char	CHARjfr = (char)0xe527;
static final char	CHARkfr = (char)0xe528;
static final char	CHARlfr = (char)0xe529;
static final char	CHARmfr = (char)0xe52a;
static final char	CHARnfr = (char)0xe52b;
static final char	CHARofr = (char)0xe52c;
static final char	CHARpfr = (char)0xe52d;
static final char	CHARqfr = (char)0xe52e;
static final char	CHARrfr = (char)0xe52f;
static final char	CHARsfr = (char)0xe530;
static final char	CHARtfr = (char)0xe531;
static final char	CHARufr = (char)0xe532;
static final char	CHARvfr = (char)0xe533;
static final char	CHARwfr = (char)0xe534;
static final char	CHARxfr = (char)0xe535;
static final char	CHARyfr = (char)0xe536;
/**
 * CHARzfr 0xe537 is 0xe504 + 51, the last of the 52 Fraktur codes.
 */
static final char	CHARzfr = (char)0xe537;

/**
 * Script capitals are 26 consecutive private codes from CHARAscr 0xe49c, with no lowercase run;
 * 'K' gives 0xe49c + 10 = 0xe4a6 = CHARKscr.
 */
static final char	CHARAscr = (char)0xe49c;
static final char	CHARBscr = (char)0xe49d;
static final char	CHARCscr = (char)0xe49e;
static final char	CHARDscr = (char)0xe49f;
static final char	CHAREscr = (char)0xe4a0;
static final char	CHARFscr = (char)0xe4a1;
static final char	CHARGscr = (char)0xe4a2;
static final char	CHARHscr = (char)0xe4a3;
static final char	CHARIscr = (char)0xe4a4;
static final char	CHARJscr = (char)0xe4a5;
static final char	CHARKscr = (char)0xe4a6;
static final char	CHARLscr = (char)0xe4a7;
static final char	CHARMscr = (char)0xe4a8;
static final char	CHARNscr = (char)0xe4a9;
static final char	CHAROscr = (char)0xe4aa;
static final char	CHARPscr = (char)0xe4ab;
static final char	CHARQscr = (char)0xe4ac;
static final char	CHARRscr = (char)0xe4ad;
static final char	CHARSscr = (char)0xe4ae;
static final char	CHARTscr = (char)0xe4af;
static final char	CHARUscr = (char)0xe4b0;
static final char	CHARVscr = (char)0xe4b1;
static final char	CHARWscr = (char)0xe4b2;
static final char	CHARXscr = (char)0xe4b3;
static final char	CHARYscr = (char)0xe4b4;
/**
 * The script run ends at 0xe4b5 and the Fraktur run starts at 0xe504, so an index past 'Z' does
 * not reach the Fraktur letters.
 */
static final char	CHARZscr = (char)0xe4b5;

	/**
	 * CHARlarrhk 8617 is one below CHARrarrhk 8618.
	 */
	static final char CHARlarrhk               =                          (char)8617;
static final char CHARharr                 =                          (char)8596;
static final char CHARvarr                 =                          (char)8597;
/**
 * CHARnearr, CHARsearr, CHARswarr and CHARnwarr are declared in that order but valued 8599, 8600,
 * 8601, 8598, so CHARnwarr is the lowest.
 */
static final char CHARnearr                =                          (char)8599;
static final char CHARsearr                =                          (char)8600;
static final char CHARswarr                =                          (char)8601;
static final char CHARnwarr                =                          (char)8598;
/**
 * CHARcoprod 8720 (0x2210) sits between CHARprod 0x220F and CHARsum 0x2211, while CHARamalg 0x2a3f
 * lies in another range.
 */
static final char CHARamalg                =                          (char)0x2a3f;
static final char CHARcoprod               =                          (char)8720;
/**
 * These complete the double arrows, each its single arrow plus 64, e.g. CHARuarr 8593 + 64 = 8657
 * = CHARuArr.
 */
static final char CHARlArr                 =                          (char)8656;
static final char CHARuArr                 =                          (char)8657;
static final char CHARdArr                 =                          (char)8659;
static final char CHARvArr                 =                          (char)8661;
/**
 * Each filled small triangle is its outline form minus 1: CHARutri 0x25b5 - 1 = 0x25b4 =
 * CHARutrif, and likewise for down, left and right.
 */
static final char CHARutri                 =                          (char)0x25b5;
static final char CHARdtri                 =                          (char)0x25bf;
static final char CHARor                   =                          (char)0x2228;
static final char CHARbull                 =                          (char)0x2022;
/**
 * CHARsquare 0x25a1 (9633) and CHARsquarf 9642 (0x25AA) are 9 apart, so the minus-one rule of the
 * triangles does not hold for squares.
 */
static final char CHARsquare               =                          (char)0x25a1;

static final char CHARweirp                =                    (char)8472 ;
/**
 * Declared CHARflat, CHARsharp, CHARnatur but valued 9837, 9839, 9838, so CHARnatur lies between
 * the other two.
 */
static final char CHARflat                 =                          (char)9837;
static final char CHARsharp                =                          (char)9839;
static final char CHARnatur                =                          (char)9838;
static final char CHARell                  =                          (char)8467;
static final char CHARthere4               =                          (char)8756;
static final char CHARbecaus               =                          (char)8757;

/**
 * CHARpr 0x227A, CHARsc 0x227B and CHARsce 0x227D share one range, but CHARpre is 0x2AAF, so
 * CHARpre and CHARsce are not neighbours.
 */
static final char CHARpr                   =                          (char)0x227A;
static final char CHARsc                   =                          (char)0x227B;
static final char CHARpre                  =                          (char)0x2AAF;
static final char CHARsce                  =                          (char)0x227D;
/**
 * CHARnpr 8832 (0x2280) and CHARnsc 8833 are standard codes, while CHARnpre 60079 (0xEAAF) and
 * CHARnsce 60080 are private.
 */
static final char CHARnpr                  =                          (char)8832;
static final char CHARnsc                  =                          (char)8833;
static final char CHARnpre                 =                          (char)60079;
static final char CHARnsce                 =                          (char)60080;
static final char CHARltri                 =                          (char)0x25C3;
static final char CHARrtri                 =                          (char)0x25B9;
/**
 * CHARangmsd 8737 and CHARangsph 8738 follow CHARang 8736 by 1 and 2.
 */
static final char CHARangmsd               =                (char)8737;
static final char CHARangsph               =                (char)8738;
static final char CHARcomp                 =                          (char)0x2201;
/**
 * CHARbottom 0x22a5 (8869) is the same char as CHARperp and one above CHARtop 8868 (0x22A4).
 */
static final char CHARbottom               =                          (char)0x22a5;
static final char CHARltrif                =                          (char)0x25c2;
static final char CHARrtrif                =                          (char)0x25b8;
static final char CHARutrif                =                          (char)0x25b4;
static final char CHARdtrif                =                          (char)0x25be;
/**
 * CHARulcorn, CHARurcorn, CHARdlcorn and CHARdrcorn are consecutive from 0x231c to 0x231f in that
 * order.
 */
static final char CHARulcorn               =                          (char)0x231c;
static final char CHARurcorn               =                          (char)0x231d;
static final char CHARdlcorn               =                          (char)0x231e;
static final char CHARdrcorn               =                          (char)0x231f;


}
