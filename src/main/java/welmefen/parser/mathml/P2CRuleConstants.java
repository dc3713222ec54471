package welmefen.parser.mathml;

/**
 * This interface enumerates all the rule ids for different
 * conversion rulesets employed by 
 * {@link welmefen.parser.mathml.P2CConverter}.
 * <p>
 * There are operator type codes: NOT_AN_OP, UNKNOWN_OP_TYPE,
 * SIMPLE_PREFIX_OP, BINARY_INFIX_OP, REPEATING_INFIX_OP and UNARY_POSTFIX_OP.
 * <p>
 * There are 32 primary rules which operate on the presentation markup
 * to produce the corresponding content markup fragment.
 * <p>
 * Additionally, there are contextual rules to process special cases of
 * MathML elements in special mathematical contexts (such as function
 * applications).
 */
public interface P2CRuleConstants {
   // Operator rule result inquiry codes
   /** Not an operator. */
   public static final int NOT_AN_OP            = -1;
   /** Not known. */
   public static final int UNKNOWN_OP_TYPE      = 0;
   /** Simple prefix operator. */
   public static final int SIMPLE_PREFIX_OP     = 1;
   /** Binary infix operator. */
   public static final int BINARY_INFIX_OP      = 2;
   /** Repeating infix operator. */
   public static final int REPEATING_INFIX_OP   = 3;
   /** Unary postfix operator. */
   public static final int UNARY_POSTFIX_OP     = 4;

   // Primary rule codes
   /** Invalid rule. */
   public static final int INVALID_RULE         = -1;
   /** Absolute value i.e. |x|. */
   public static final int ABS_RULE             = 1;
   /** Identifier. */
   public static final int IDENTIFIER_RULE      = 2;
   /** Number. */
   public static final int NUMBER_RULE          = 3;
   /** Fraction. */
   public static final int FRACTION_RULE        = 4;
   /** Root. */
   public static final int ROOT_RULE            = 5;
   /** Complex polar number. */
   public static final int COMPLEX_POLAR_NUMBER_RULE = 6;
   /** Power. */
   public static final int POWER_RULE           = 7;
   /** Function. */
   public static final int FUNCTION_RULE        = 8;
   /** Infix binary operation. */
   public static final int INFIX_BINARY_RULE    = 9;
   /** Repeating operation. */
   public static final int REPEATING_INFIX_RULE = 10;
   /** Unary operation. */
   public static final int UNARY_POSTFIX_RULE   = 11;
   /** SumProduct. */
   public static final int SUMPRODUCT_RULE      = 12;
   /** Limit. */
   public static final int LIMIT_RULE           = 13;
   /** Integral. */
   public static final int INTEGRAL_RULE        = 14;
   /** Embellished operator. */
   public static final int EMBELLISHED_OPERATOR_RULE = 15;
   /** Vector. */
   public static final int VECTOR_RULE          = 16;
   /** matrix. */
   public static final int MATRIX_RULE          = 17;
   /** transpose. */
   public static final int TRANSPOSE_RULE       = 18;
   /** derivative. */
   public static final int DERIVATIVE_RULE      = 19;
   /** Hatted. */
   public static final int HATTED_RULE          = 20;
   /** Logical construct. */
   public static final int LOGIC_CONSTRUCT_RULE = 21;
   /** List. */
   public static final int LIST_RULE            = 22;
   /** Set. */
   public static final int SET_RULE             = 23;
   /** Mean. */
   public static final int MEAN_RULE            = 24;
   /** Operator. */
   public static final int OPERATOR_RULE        = 25;
   /** Trigonometric power. */
   public static final int TRIG_POWER_RULE      = 26;
   /** Piecewise. */
   public static final int PIECEWISE_RULE       = 27;
   /** Interval. */
   public static final int INTERVAL_RULE        = 28;
   /** Lambda. */
   public static final int LAMBDA_RULE          = 29;
   /** MomentAbout. */
   public static final int MOMENT_ABOUT_RULE    = 30;
   /** Factor. */
   public static final int FACTOROF_RULE        = 31;
   /** Selector. */
   public static final int SELECTOR_RULE        = 32;
   /** Last rule. */
   public static final int LAST_RULE            = 33;

   // fn specific rules
   /** Power. */
   public static final int FN_POWER_RULE             = 1;
   /** Inverse. */
   public static final int FN_INVERSE_RULE           = 2;
   /** Inverse power. */
   public static final int FN_INVERSEPOWER_RULE      = 3;
   /** Symbolic power. */
   public static final int FN_SYMBOLICPOWER_RULE     = 4;
   /** Last rule. */
   public static final int FN_LAST_RULE              = 5;

   // context
   /** Function context. */
   public static final int FUNCTION_CONTEXT          = 1;
}
