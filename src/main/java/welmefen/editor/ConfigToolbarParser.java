/*
 * Turns a tag-based configuration string into toolbar buttons and palettes, and estimates the
 * toolbar's width from the same string. Both paths first resolve <incl name=.../> tags by
 * substituting named fragments from the static dictionary, repeating until nothing changes, then
 * split the result on < and > with a StringTokenizer. buildToolbar walks the tokens and hands btn
 * tags to parseBtn and sub or tb tags to parseSub. Those two share a stack of LevelInfo records
 * holding each nesting level's size, inset and column settings. parseBtn uses the top of that
 * stack and the previously created button to decide whether a new button opens a submenu or joins
 * the current level, and the toolbar is packed once all tokens are consumed.
 */
package welmefen.editor;

import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * The fragment dictionary is static and shared by every instance, while infoStack belongs to one
 * parser and carries level state across the calls buildToolbar makes to parseSub and parseBtn.
 */
public class ConfigToolbarParser {

    /**
     * Column count used when a cols attribute cannot be parsed as an integer; it equals the
     * literal default in LevelInfo.cols, so changing one without the other makes an unparsable
     * cols value and an omitted one behave differently.
     */
    private static int DEFAULT_NUM_COLUMNS = 4;
    /**
     * Stack of LevelInfo: buildToolbar pushes the base level, each sub or tb tag pushes one more,
     * and each /sub or /tb pops one; parseBtn only peeks at the top, so a button always takes the
     * settings of the innermost open level.
     */
    private Stack infoStack = new Stack();

    /**
     * Maps fragment names, each beginning with #, to the config text that an incl tag with that
     * name is replaced by; initial capacity 180. Being public and static, entries can be read or
     * added by any code, and an added entry becomes includable by every parser. Entries may
     * themselves contain incl tags, which expandAllIncludes resolves in later passes.
     */
    static public Hashtable dictionary = new Hashtable(180);

    static {
        // Full toolbar preset: each top-level btn is followed by a sub whose only content is an
        // incl of a palette fragment, so that palette's buttons become children of that btn.
        // parseSub reads the sub attributes cols, size and inset; size s, w and ws map to fixed
        // pixel sizes in parseBtn, and sep tags add dividers between groups.
        dictionary.put("#standard", 
                       "<btn>LAYOUTPALETTE</btn><sub cols=3><incl name=#layout/></sub>" + 
                       "<btn>ACCENTPALETTE</btn><sub cols=5><incl name=#accents/></sub>" + 
                       "<btn>FENCEPALETTE</btn><sub><incl name=#fences/></sub>" + 
                       "<btn>TRIGPALETTE</btn><sub size=w cols=3><incl name=#trig/></sub>" + 
                       "<btn>CALCPALETTE</btn><sub cols=3><incl name=#calculus/></sub>" + 
                       "<btn>MATRIXPALETTE</btn><sub><incl name=#matrix/></sub>" + 
                       "<sep/>" +
                       "<btn>ARROWPALETTE</btn><sub size=s cols=3><incl name=#arrows/></sub>" + 
                       "<btn>OPERATORPALETTE</btn><sub size=s><incl name=#operators/></sub>" + 
                       "<btn>RELATIONPALETTE</btn><sub size=s><incl name=#relations/></sub>" + 
                       "<btn>SETTHEORYPALETTE</btn><sub size=s><incl name=#settheory/></sub>" + 
                       "<btn>LOGICPALETTE</btn><sub size=s cols=3><incl name=#logic/></sub>" + 
                       "<btn>LCGREEKPALETTE</btn><sub size=s><incl name=#greek/></sub>" + 
                       "<btn>UCGREEKPALETTE</btn><sub size=s inset=6><incl name=#Greek/></sub>" + 
                       "<btn>INVISIBLECHARSPALETTE</btn><sub size=ws cols=2><incl name=#invisiblechars/></sub>" + 
                       "<sep/>" +
                       "<btn>TOOLBOX</btn><sub cols=3><incl name=#toolbox/></sub>" + 
                       "<btn>CHECKSYNTAX</btn>" +
                       "<btn>HELP</btn>");
        
        // Smaller preset that puts FRAC through SUBSUP directly on the toolbar and keeps four
        // submenus, every one of them at size=s, built from cut-down fragments such as #mixedsym,
        // #basicrelns and #basicops.
        dictionary.put("#basic",
                       "<btn>FRAC</btn>" +
                       "<btn>SQRT</btn>" +
                       "<btn>SUB</btn>" +
                       "<btn>SUP</btn>" +
                       "<btn>SUBSUP</btn>" +
                       "<sep/>" +
                       "<btn>SYMBOLPALETTE</btn><sub size=s><incl name=#mixedsym/></sub>" + 
                       "<btn>RELATIONPALETTE</btn><sub cols=2 size=s><incl name=#basicrelns/></sub>" + 
                       "<btn>OPERATORPALETTE</btn><sub cols=3 size=s><incl name=#basicops/></sub>" + 
                       "<sep/>" +
                       "<btn>TOOLBOX</btn><sub cols=3 size=s><incl name=#toolbox/></sub>"+
                       "<btn>HELP</btn>");
                       
        // Extra-symbol preset; it reuses the first three palettes of #standard and adds palettes
        // whose fragments, #dots through #dashes, no other preset includes.
        dictionary.put("#extrasymbols", 
                       "<btn>LAYOUTPALETTE</btn><sub cols=3><incl name=#layout/></sub>" + 
                       "<btn>ACCENTPALETTE</btn><sub cols=5><incl name=#accents/></sub>" + 
                       "<btn>FENCEPALETTE</btn><sub><incl name=#fences/></sub>" + 
                       "<sep/>" +
                       "<btn>DOTPALETTE</btn><sub><incl name=#dots/></sub>" + 
                       "<btn>VARIANTPALETTE</btn><sub><incl name=#variants/></sub>" + 
                       "<btn>EXARRPALETTE</btn><sub><incl name=#exarr/></sub>" + 
                       "<btn>EQUIVPALETTE</btn><sub cols=5><incl name=#equiv/></sub>" + 
                       "<btn>EXRELPALETTE</btn><sub><incl name=#exrel/></sub>" + 
                       "<btn>EXOPPALETTE</btn><sub cols=3><incl name=#exop/></sub>" + 
                       "<btn>TRIANGLEPALETTE</btn><sub><incl name=#triangles/></sub>" + 
                       "<btn>BOXPALETTE</btn><sub><incl name=#boxes/></sub>" + 
                       "<btn>DASHPALETTE</btn><sub><incl name=#dashes/></sub>" + 
                       "<sep/>" +
                       "<btn>TOOLBOX</btn><sub cols=3><incl name=#toolbox/></sub>" + 
                       "<btn>CHECKSYNTAX</btn>" +
                       "<btn>HELP</btn>" );
                       
        // Preset with no sub tags at all, so every one of its buttons sits directly on the toolbar
        // and none gets children; LCGREEKPALETTE appears without a palette, and the #toolbox
        // commands are listed inline instead of included.
        dictionary.put("#websafe", 
                       "<btn>FRAC</btn>"+
                       "<btn>SQRT</btn>"+
                       "<btn>ROOT</btn>"+
                       "<btn>SUB</btn>"+
                       "<btn>SUP</btn>"+
                       "<btn>SUM</btn>"+
                       "<btn>PROD</btn>"+
                       "<btn>DEFINT</btn>"+
                       "<btn>MATRIX2X2</btn>"+
                       "<btn>PARENS</btn>"+
                       "<sep/>"+
                       "<btn>CUT</btn>"+
                       "<btn>COPY</btn>"+
                       "<btn>PASTE</btn>"+
                       "<btn>UNDO</btn>"+
                       "<btn>BIGGER</btn>"+
                       "<btn>SMALLER</btn>"+
                       "<sep/>"+
                       "<btn>LCGREEKPALETTE</btn>"+
                       "<btn>HELP</btn>");


        // Palette fragments from here on hold only btn tags with plain text and no attributes, so
        // parseBtn calls determineCommandID with an empty type for each and sets no cue; their
        // size and columns come from the enclosing sub in whichever preset includes them.
        dictionary.put("#dots", "<btn>hellip</btn>"+
                                "<btn>vellip</btn>"+
                                "<btn>ctdot</btn>"+
                                "<btn>dtdot</btn>"+
                                "<btn>bull</btn>"+
                                "<btn>there4</btn>" +
                                "<btn>becaus</btn>" +
                                "<btn>sdot</btn>");

        dictionary.put("#variants",  "<btn>imath</btn>"+
                                     "<btn>jmath</btn>"+
                                     "<btn>epsiv</btn>"+
                                     "<btn>sigmav</btn>"+
                                     "<btn>thetav</btn>"+
                                     "<btn>phiv</btn>"+
                                     "<btn>piv</btn>"+
                                     "<btn>Gammad</btn>"+
                                     "<btn>kappav</btn>"+
                                     "<btn>rhov</btn>"+
                                     "<btn>plankv</btn>"+
                                     "<btn>image</btn>" +
                                     "<btn>real</btn>"+
                                     "<btn>ell</btn>"+
                                     "<btn>weierp</btn>" +
                                     "<btn>aleph</btn>");

        dictionary.put("#exarr", "<btn>harrw</btn>"+
                                 "<btn>zigrarr</btn>"+
                                 "<btn>nlArr</btn>"+
                                 "<btn>nhArr</btn>"+
                                 "<btn>nrArr</btn>"+
                                 "<btn>uArr</btn>"+
                                 "<btn>dArr</btn>"+
                                 "<btn>vArr</btn>");

        dictionary.put("#equiv", "<btn>simeq</btn>"+
                                 "<btn>nsimeq</btn>"+
                                 "<btn>simne</btn>"+
                                 "<btn>asymp</btn>"+
                                 "<btn>NotCupCap</btn>"+  
                                 "<btn>cire</btn>"+
                                 "<btn>wedgeq</btn>"+
                                 "<btn>veeeq</btn>" +
                                 "<btn>trie</btn>" +
                                 "<btn>equest</btn>" );

        dictionary.put("#exrel", "<btn>nlE</btn>"+
                                 "<btn>ngE</btn>"+
                                 "<btn>ltdot</btn>"+
                                 "<btn>gtdot</btn>"+
                                 "<btn>Lt</btn>"+ 
                                 "<btn>Gt</btn>"+ 
                                 "<btn>Ll</btn>"+    
                                 "<btn>Gg</btn>"+
                                 "<btn>pr</btn>"+  
                                 "<btn>sc</btn>" +
                                 "<btn>npr</btn>"+
                                 "<btn>nsc</btn>"+
                                 "<btn>npre</btn>"+ 
                                 "<btn>nsce</btn>"+ 
                                 "<btn>prE</btn>"+ 
                                 "<btn>sccue</btn>" );   

        dictionary.put("#exop", 
                       "<btn>prop</btn>"+
                       "<btn>nmid</btn>"+
                       "<btn>wreath</btn>"+
                       "<btn>fork</btn>"+
                       "<btn>mumap</btn>"+
                       "<btn>plusdo</btn>"+
                       "<btn>flat</btn>" +
                       "<btn>natur</btn>" +
                       "<btn>sharp</btn>" );
        
        dictionary.put("#triangles", 
                       "<btn>ltrie</btn>"+
                       "<btn>rtrie</btn>"+
                       "<btn>ltimes</btn>"+
                       "<btn>rtimes</btn>"+
                       "<btn>nltri</btn>"+  
                       "<btn>nrtri</btn>"+
                       "<btn>nltrie</btn>"+
                       "<btn>nrtrie</btn>"+
                       "<btn>utrif</btn>" +
                       "<btn>utri</btn>" +
                       "<btn>rtrif</btn>" +
                       "<btn>rtri</btn>" +
                       "<btn>dtrif</btn>" +
                       "<btn>dtri</btn>" +
                       "<btn>ltrif</btn>" +
                       "<btn>ltri</btn>" );

        // #boxes repeats bull from #dots; duplicates across fragments are fine, since each
        // expansion inserts its own copy of the text.
        dictionary.put("#boxes", 
                       "<btn>squ</btn>"+
                       "<btn>squf</btn>"+
                       "<btn>plusb</btn>"+
                       "<btn>minusb</btn>"+
                       "<btn>timesb</btn>"+
                       "<btn>sdotb</btn>"+
                       "<btn>oplus</btn>"+
                       "<btn>ominus</btn>"+
                       "<btn>otimes</btn>"+
                       "<btn>osol</btn>"+
                       "<btn>odot</btn>"+
                       "<btn>bull</btn>" );



        dictionary.put("#dashes", 
                       "<btn>vdash</btn>"+
                       "<btn>dashv</btn>"+
                       "<btn>top</btn>"+
                       "<btn>bottom</btn>"+
                       "<btn>nvdash</btn>"+
                       "<btn>lthree</btn>" +
                       "<btn>rthree</btn>" +
                       "<btn>vDash</btn>" +
                       "<btn>Vdash</btn>" +
                       "<btn>nvDash</btn>" +
                       "<btn>nVdash</btn>" +
                       "<btn>nVDash</btn>" +
                       "<btn>ulcorn</btn>" +
                       "<btn>urcorn</btn>" +
                       "<btn>dlcorn</btn>" +
                       "<btn>drcorn</btn>" );
        

        // #greek and #Greek differ only in case; Hashtable keys are case-sensitive, so incl
        // name=#Greek in #standard selects the uppercase palette below.
        dictionary.put("#greek",  
                       "<btn>alpha</btn>"+
                       "<btn>beta</btn>"+
                       "<btn>gamma</btn>"+
                       "<btn>delta</btn>"+
                       "<btn>epsi</btn>"+
                       "<btn>zeta</btn>"+
                       "<btn>eta</btn>"+
                       "<btn>theta</btn>"+
                       "<btn>iota</btn>"+
                       "<btn>kappa</btn>"+
                       "<btn>lambda</btn>"+
                       "<btn>mu</btn>"+
                       "<btn>nu</btn>"+
                       "<btn>xi</btn>"+
                       "<btn>omicron</btn>"+
                       "<btn>pi</btn>"+
                       "<btn>rho</btn>"+
                       "<btn>sigma</btn>"+
                       "<btn>tau</btn>"+
                       "<btn>upsilon</btn>"+
                       "<btn>phi</btn>"+
                       "<btn>chi</btn>"+
                       "<btn>psi</btn>"+
                       "<btn>omega</btn>");

        // #Greek is the only fragment placed in a sub with an inset attribute (inset=6 in
        // #standard), which parseBtn applies to each of its buttons.
        dictionary.put("#Greek", 
                       "<btn>Gamma</btn>"+
                       "<btn>Delta</btn>"+
                       "<btn>Theta</btn>"+
                       "<btn>Lambda</btn>"+
                       "<btn>Xi</btn>"+
                       "<btn>Pi</btn>"+
                       "<btn>amalg</btn>" +
                       "<btn>Sigma</btn>"+
                       "<btn>Upsilon</btn>"+
                       "<btn>Phi</btn>"+
                       "<btn>Psi</btn>"+
                       "<btn>Omega</btn>");

        dictionary.put("#arrows", 
                       "<btn>rarr</btn>"+
                       "<btn>larr</btn>"+
                       "<btn>rArr</btn>"+
                       "<btn>lArr</btn>"+
                       "<btn>uarr</btn>"+
                       "<btn>darr</btn>"+
                       "<btn>harr</btn>"+
                       "<btn>hArr</btn>"+
                       "<btn>varr</btn>"+
                       "<btn>searr</btn>"+
                       "<btn>swarr</btn>"+
                       "<btn>nwarr</btn>"+
                       "<btn>nearr</btn>"+
                       "<btn>rarrhk</btn>"+
                       "<btn>larrhk</btn>" +
                       "<btn>map</btn>" +
                       "<btn>rharu</btn>" +
                       "<btn>lharu</btn>" );

        // #mixedsym, together with #basicops and #basicrelns below, is a reduced palette used only
        // by the #basic preset.
        dictionary.put("#mixedsym", 
                       "<btn>alpha</btn>"+
                       "<btn>gamma</btn>"+
                       "<btn>epsi</btn>"+
                       "<btn>pi</btn>"+
                       "<btn>phi</btn>"+
                       "<btn>theta</btn>"+
                       "<btn>emptyset</btn>"+
                       "<btn>infin</btn>" );

        dictionary.put("#operators", 
                       "<btn>plus</btn>"+
                       "<btn>minus</btn>"+
                       "<btn>times</btn>"+
                       "<btn>divide</btn>"+
                       "<btn>sdot</btn>"+
                       "<btn>plusmn</btn>"+
                       "<btn>oplus</btn>"+
                       "<btn>otimes</btn>"+
                       "<btn>par</btn>" +
                       "<btn>npar</btn>" +
                       "<btn>compfn</btn>" +
                       "<btn>perp</btn>");

        dictionary.put("#basicops", 
                       "<btn>plus</btn>"+
                       "<btn>minus</btn>"+
                       "<btn>times</btn>"+
                       "<btn>divide</btn>"+
                       "<btn>plusmn</btn>"+
                       "<btn>compfn</btn>" );       

        dictionary.put("#relations", 
                       "<btn>lt</btn>"+ 
                       "<btn>gt</btn>"+
                       "<btn>le</btn>"+
                       "<btn>ge</btn>"+
                       "<btn>nlt</btn>"+
                       "<btn>ngt</btn>"+
                       "<btn>nle</btn>"+
                       "<btn>nge</btn>"+
                       "<btn>lne</btn>"+
                       "<btn>gne</btn>"+
                       "<btn>equals</btn>"+
                       "<btn>equiv</btn>"+
                       "<btn>cong</btn>"+
                       "<btn>ap</btn>"+
                       "<btn>sim</btn>" +
                       "<btn>neq</btn>"+
                       "<btn>nequiv</btn>"+
                       "<btn>ncong</btn>"+
                       "<btn>nap</btn>"+
                       "<btn>nsim</btn>" );

        dictionary.put("#basicrelns", 
                       "<btn>lt</btn>"+ 
                       "<btn>gt</btn>"+
                       "<btn>le</btn>"+
                       "<btn>ge</btn>"+
                       "<btn>nlt</btn>"+
                       "<btn>ngt</btn>" );

        // #mixedops, #intcalc, #diffcalc and #veccalc are not included by any entry in this table,
        // so they appear only when a caller's config names them in an incl tag.
        dictionary.put("#mixedops", 
                       "<btn>plus</btn>"+
                       "<btn>minus</btn>"+
                       "<btn>times</btn>"+
                       "<btn>divide</btn>"+
                       "<btn>lt</btn>"+ 
                       "<btn>gt</btn>"+
                       "<btn>leq</btn>"+
                       "<btn>geq</btn>"+
                       "<btn>cup</btn>"+
                       "<btn>cap</btn>"+
                       "<btn>in</btn>"+
                       "<btn>subset</btn>"+
                       "<btn>compfn</btn>"+
                       "<btn>plusmn</btn>" +
                       "<btn>perp</btn>"+
                       "<btn>ABSBARS</btn>");
        
        // The texts sub and sube here begin with the same prefix computeToolbarWidth tests for sub
        // tags; because that method sets level to 1 instead of incrementing it, meeting them
        // inside a palette leaves its count unchanged.
        dictionary.put("#settheory", 
                       "<btn>cup</btn>"+
                       "<btn>cap</btn>"+
                       "<btn>sub</btn>"+
                       "<btn>sube</btn>" +
                       "<btn>nsub</btn>" +
                       "<btn>nsube</btn>" +
                       "<btn>isin</btn>" +
                       "<btn>notin</btn>" +
                       "<btn>nsupe</btn>" +
                       "<btn>nsup</btn>" +
                       "<btn>setmn</btn>" +
                       "<btn>ssetmn</btn>" +
                       "<btn>empty</btn>" +
                       "<btn>Zopf</btn>" +
                       "<btn>Ropf</btn>" +
                       "<btn>Copf</btn>" );

        dictionary.put("#logic", 
                       "<btn>forall</btn>"+
                       "<btn>exists</btn>"+
                       "<btn>nexists</btn>"+
                       "<btn>not</btn>"+
                       "<btn>or</btn>"+
                       "<btn>and</btn>");
  
        // #toolbox is included by all three sub-based presets, #standard, #basic and
        // #extrasymbols.
        dictionary.put("#toolbox", 
                       "<btn>CUT</btn>"+
                       "<btn>COPY</btn>"+
                       "<btn>PASTE</btn>"+
                       "<btn>UNDO</btn>"+
                       "<btn>BIGGER</btn>"+
                       "<btn>SMALLER</btn>" );
        
        // #fences is included through a sub with no cols attribute, so its submenu gets the
        // LevelInfo default of 4 columns; #matrix is handled the same way.
        dictionary.put("#fences",
                        "<btn>PARENS</btn>"+
                        "<btn>BRACKETS</btn>"+
                        "<btn>BRACES</btn>"+
                        "<btn>ANGLES</btn>"+
                        "<btn>ABSBARS</btn>"+
                        "<btn>CEILS</btn>" +
                        "<btn>FLOORS</btn>" +
                        "<btn>NORMBARS</btn>" );

        dictionary.put("#accents",
                        "<btn>BAR</btn>"+
                        "<btn>RAY</btn>"+
                        "<btn>VEC</btn>"+
                        "<btn>LINE</btn>"+
                        "<btn>CUB</btn>"+
                        "<btn>PRIME</btn>"+
                        "<btn>DOT</btn>"+
                        "<btn>DDOT</btn>"+
                        "<btn>TILDE</btn>" +
                        "<btn>HAT</btn>");
        
        // #trig is placed in a sub with size=w, so parseBtn widens each of its buttons to 60 while
        // leaving the height at the ConfigButton default.
        dictionary.put("#trig",
                        "<btn>SIN</btn>" +
                        "<btn>COS</btn>" +
                        "<btn>TAN</btn>" +
                        "<btn>SEC</btn>" +
                        "<btn>CSC</btn>" +
                        "<btn>COT</btn>" +
                        "<btn>ARCSIN</btn>" +
                        "<btn>ARCCOS</btn>" +
                        "<btn>ARCTAN</btn>" +
                        "<btn>ang</btn>" +
                        "<btn>angmsd</btn>" +
                        "<btn>angsph</btn>");

        dictionary.put("#matrix",
                        "<btn>MATRIX1X2</btn>" +
                        "<btn>MATRIX2X1</btn>" +
                        "<btn>MATRIX2X2</btn>" +
                        "<btn>MATRIX3X3</btn>");

        // #calculus mixes uppercase names with lowercase ones such as conint and partial; each is
        // only the text of a btn handed to ConfigButton, and no case rule is applied here.
        dictionary.put("#calculus",
                        "<btn>LIMIT</btn>" +
                        "<btn>DDX</btn>" +
                        "<btn>DELDELX</btn>" +
                        "<btn>INDEFINT</btn>" +
                        "<btn>DEFINT</btn>" +
                        "<btn>SUM</btn>" +
                        "<btn>LOWSUM</btn>" +
                        "<btn>PROD</btn>" +
                        "<btn>LOWPROD</btn>" +
                        "<btn>DIV</btn>" +
                        "<btn>GRAD</btn>" +
                        "<btn>CURL</btn>" +
                        "<btn>conint</btn>" +
                        "<btn>Int</btn>" +
                        "<btn>tint</btn>" +
                        "<btn>DifferentialD</btn>" +
                        "<btn>partial</btn>" +
                        "<btn>infin</btn>");

        dictionary.put("#intcalc",
                        "<btn>INDEFINT</btn>" +
                        "<btn>DEFINT</btn>" +
                        "<btn>SUM</btn>" +
                        "<btn>LOWSUM</btn>" +
                        "<btn>PROD</btn>" +
                        "<btn>LOWPROD</btn>");

        dictionary.put("#diffcalc",
                        "<btn>DDX</btn>" +
                        "<btn>DELDELX</btn>" +
                        "<btn>LIMIT</btn>" +
                        "<btn>PRIME</btn>" +
                        "<btn>DOT</btn>"+
                        "<btn>DDOT</btn>");
        
        dictionary.put("#veccalc",
                        "<btn>VEC</btn>" +
                        "<btn>times</btn>" + 
                        "<btn>sdot</btn>" +
                        "<btn>DIV</btn>" +
                        "<btn>GRAD</btn>" +
                        "<btn>CURL</btn>" );

        dictionary.put("#layout",
                        "<btn>SUB</btn>" +
                        "<btn>SUP</btn>" +
                        "<btn>SUBSUP</btn>" +
                        "<btn>UNDER</btn>" +
                        "<btn>OVER</btn>" +
                        "<btn>UNDEROVER</btn>" +
                        "<btn>FRAC</btn>" +
                        "<btn>SQRT</btn>" +
                        "<btn>ROOT</btn>" +
                        "<btn>MAKEMROW</btn>" +
                        "<btn>MAKEMSTYLE</btn>" +
                        "<btn>MAKEMTEXT</btn>" );

        // Its sub in #standard uses size=ws and cols=2, so parseBtn gives each of these buttons 45
        // by 25, laid out in two columns.
        dictionary.put("#invisiblechars", 
                       "<btn>THINSPACE</btn>" + 
                       "<btn>THINNEGSPACE</btn>" + 
                       "<btn>INVISIBLETIMES</btn>" + 
                       "<btn>APPLYFUNCTION</btn>" );
    }


    // this method returns String if available... 
    // it returns null if menuId does not exist in dictionary
    public static String getDictionaryEntry(String menuID) {
        // Returns the raw fragment text with any incl tags inside it left unexpanded; a null
        // menuID makes Hashtable.get throw NullPointerException.
        return (String)dictionary.get(menuID);
    }


    // returns width of toolbar based on Config string format.
    public int computeToolbarWidth(String toolbarConfig) {
        // expand the config with includes before computing width
        String configString = expandAllIncludes(toolbarConfig);
        // create a tokenizer for the config string using < and > 
        // as the delimeters
        StringTokenizer tk = new StringTokenizer(configString, "<>");

        // initialize width
        int toolbarWidth = 0;

        // Width estimate: level-0 btn tags add the current button width, sep tags add 4, and 2 is
        // added at the end, while everything inside a sub is skipped. For the expanded #basic
        // preset that is 10 buttons at 40 plus 2 separators plus the pad, 400 + 8 + 2 = 410. The
        // s, w and ws widths here (28, 60, 45) mirror what parseBtn sets, so changing one place
        // requires changing the other.
        int defaultButtonWidth = 40;
        int defaultCheckbuttonWidth = 60;
        int defaultSmallButtonWidth = 28;
        int defaultSmallCheckbuttonWidth = 45;

        int widthOfSeparator = 4;

        // default button width
        int buttonWidth = defaultButtonWidth;
        
        // nesting level; sub elements are not included in the computation
        int level = 0;

        // Any exception while scanning tokens is caught below and turns the result into 0;
        // exceptions from include expansion above fall outside this try and reach the caller.
        try  { 
            // iterate through all tokens
            while (tk.hasMoreTokens()) {
                // Tokens are whole tag bodies such as btn, /btn, 'sub cols=3' or sep/, or the text
                // between tags; StringTokenizer drops the empty pieces between adjacent
                // delimiters.
                String nextToken = tk.nextToken();

                // tb element at level zero.. determine whether it should
                // have default button size
                if (nextToken.startsWith("tb") && level == 0) {
                    // A tb tag sets the width for every later level-0 button, not only the next
                    // one. Only the first = in the tag is examined, so size counts only as the
                    // first attribute: 'tb size=s' gives key 'tb size', which ends with size,
                    // while in 'tb cols=3 size=s' the size is ignored.
                    int equalsIndex = nextToken.indexOf("=");
                    if (equalsIndex >= 0) {
                        String key = (nextToken.substring(0, equalsIndex));
                        key.trim();
                        if (key.endsWith("size")) {
                            // Everything after the first = is the value, so 'tb size=ws' yields ws
                            // and selects 45, while trailing attributes such as 'tb size=ws
                            // cols=2' make it unmatched; any value other than s, w or ws leaves
                            // the width as it was.
                            String value = stripQuotes(nextToken.substring(equalsIndex+1));
                            // overide default button sizes (if necessary) 
                            // with size of current button element
                            if (value.trim().length() > 0) {
                                
                                if (value.equals("s")) {
                                    buttonWidth = defaultSmallButtonWidth;
                                } else if (value.equals("w")) {
                                    buttonWidth = defaultCheckbuttonWidth;
                                } else if (value.equals("ws")) {
                                    buttonWidth = defaultSmallCheckbuttonWidth;
                                }
                            }
                        }
                    }
                } else if (nextToken.startsWith("btn") && level == 0) {
                    // increment button width by current width
                    toolbarWidth += buttonWidth;
                } else if (nextToken.startsWith("sub")) {
                    // increase level for nesting
                    level = 1;
                    // ignore sub elements... these do not contribute to the
                    // width of the toolbar (only it's height)
                } else if (nextToken.equals("/sub")) {
                    // decrease level for nesting
                    if (level != 0) {
                        // Guarded so a stray /sub cannot drive the level below 0, which would stop
                        // every later level-0 button from being counted.
                        --level;
                    }
                } else if (nextToken.equals("sep/")) {
                    // increase total width of toolbar by separator width
                    toolbarWidth += widthOfSeparator;
                }
            }  
            // small pad
            toolbarWidth +=2;
        }
        catch (Exception e) {
            // On failure the caller receives 0 rather than a partial width.
            toolbarWidth = 0;
        }

        // return computed value for width
        return toolbarWidth;
    }


    // Parse config string and build the toolbar
    public boolean buildToolbar(String configString, ConfigToolbar toolbar) {
        // Becomes false when any tag or text reaching this loop is not recognised, but parsing
        // continues past it, so the toolbar is still built from the recognised tags.
        boolean success = true;

        // expand all include tags
        String config = expandAllIncludes(configString);
        
        // create a tokenizer for the config string using < and > 
        // as the delimeters
        StringTokenizer tk = new StringTokenizer(config, "<>");

        String nextToken;
        // last button created
        ConfigButton lastButton = null;
        
        // initialize data for first (zero) level
        LevelInfo baseLevelInfo = new LevelInfo();
        // Base level used by top-level buttons; its empty size and inset leave ConfigButton's own
        // dimensions and inset untouched.
        infoStack.push(baseLevelInfo);

        // iterate through all tokens
        while (tk.hasMoreTokens()) {
            nextToken = tk.nextToken();
            
            // parseBtn consumes the button text and the /btn token itself, so neither reaches this
            // loop. For '<btn>A</btn><sub cols=3><btn>x</btn><btn>y</btn></sub>': A goes on the
            // toolbar, the sub pushes a level with newlevel set, A gets 3 columns and x becomes
            // its child through addButton, and y is added with addSibling on x.
            if (nextToken.startsWith("btn")) {
                // create a new button entry
                lastButton = parseBtn(tk, nextToken, lastButton, toolbar);
            } else if (nextToken.startsWith("sub") || nextToken.startsWith("tb")) {
                // create a new level of subbuttons
                parseSub(nextToken);
            } else if (nextToken.equals("/sub") || nextToken.equals("/tb")) {
                // return back to previous level (by popping current entries)
                if (lastButton != null) {
                    // Steps lastButton up with getParentButton, so the next btn, which finds
                    // newlevel false on the outer level, is attached with addSibling on that
                    // returned button rather than on the last button of the closed level.
                    lastButton = lastButton.getParentButton();
                }
                // pop current level off stack (next successive call to
                // parseSub will automatically initialize data for new level)
                infoStack.pop();
            } else if (nextToken.equals("sep/")) {
                // add a separator at current level
                toolbar.addSeparator();
            } else {
                // check to make sure that we have something more than whitespace
                if (nextToken.trim().length() > 0) {
                    // Non-blank unknown text flags failure; whitespace between tags, such as line
                    // breaks in a hand-written config, is tolerated.
                    success = false;
                }
            }
        }
        // Images are made once, after every button and separator has been added, and pack follows
        // them.
        toolbar.makeImages();
        toolbar.pack();

        return success;
    }


    /**
     * Handles one btn tag: firstToken is the tag body, such as 'btn type=x cue=y', and tk is
     * positioned just after it, so this method reads the button text and the closing /btn from tk.
     * The returned button is what buildToolbar passes back as previousButton on the next call.
     */
    public ConfigButton parseBtn(StringTokenizer tk, String firstToken, 
                                 ConfigButton previousButton, ConfigToolbar toolbar) {
        
        // create a tokenizer for attributes using space as delimiter
        StringTokenizer sk = new StringTokenizer(firstToken);
        String nextToken;
        // type and cue stay empty unless the tag carries them; the dictionary fragments never do.
        String type = "";
        String typeCue = "";

        // skip over button tag
        sk.nextToken();

        // parse commands
        String key = "";
        String interimKey = "";
        String value = "";
        String interimValue = "";
        
        // iterate through all tokens to find button attributes (if any exist)
        while (sk.hasMoreTokens()) {
            nextToken = sk.nextToken();
            
            // interim value may be tokenized by whitespace in a single 
            // attribute value...we need to check to make sure
            interimKey = interimKey + nextToken;
            
            // Pieces split at spaces are concatenated until one yields a non-empty value, joining
            // attributes written with spaces around the =: 'type = foo' gives pieces type, =, foo,
            // so interimKey becomes type, then type=, then type=foo, and only the last sets type
            // to foo. The spaces themselves are not kept.
            int equalsIndex = interimKey.indexOf("=");
            if (equalsIndex >= 0) {
                key = (interimKey.substring(0, equalsIndex));
                key.trim();

                interimValue = interimKey.substring(equalsIndex+1);
                value = stripQuotes(interimValue);

                // only parse valid key/value pairs
                if (value.trim().length() > 0) {
                    // Keys are compared exactly; an unrecognised key with a value is skipped but
                    // still resets interimKey, and a later value for the same key overwrites an
                    // earlier one.
                    if (key.equals("type")) {
                        type = value;
                    } else if (key.equals("cue")) {
                        typeCue = value;
                    }

                    interimKey = "";
                    value = "";
                }
            }
        }

        // get button text 
        String buttonText = tk.nextToken();
        
        // store what you can to return to calling method
        ConfigButton button;

        // add to correct level 
        LevelInfo currentLevelInfo = (LevelInfo) infoStack.peek();
        // The button text is the token right after the tag, so it must be non-empty:
        // StringTokenizer drops the empty piece in '<btn></btn>' and would hand back /btn as the
        // text. With no previous button, the button goes straight onto the toolbar; otherwise it
        // becomes a child of the previous button when this level has just been opened, or else its
        // sibling.
        if (previousButton == null) {
            // add to top level toolbar
            button = toolbar.addButton(buttonText);
        } else {
            // newlevel is true only for a level pushed by parseSub that has not received a button
            // yet, so only the first button of each sub becomes a child, and the previous button
            // is the one that takes the level's column count.
            if (currentLevelInfo.newlevel) {
                // added to a new level
                // create a new level of subbuttons
                
                previousButton.setNumberColumns(currentLevelInfo.cols);
                button = previousButton.addButton(buttonText);
            } else {
                // use same level as last button
                button = previousButton.addSibling(buttonText);
            }

        }

        // customize buttons based on parsed attributes
        if (currentLevelInfo.size.equals("s")) {
            // Size comes from the enclosing level, not from the btn tag, so every button inside
            // one sub shares it: s gives 28 by 25, w only widens to 60, ws gives 45 by 25, and an
            // empty or other size keeps the ConfigButton defaults.
            button.setHeight(25);
            button.setWidth(28);
        } else if (currentLevelInfo.size.equals("w")) {
            button.setWidth(60);
        } else if (currentLevelInfo.size.equals("ws")) {
            button.setHeight(25);
            button.setWidth(45);
        }

        // An inset that fails to parse, such as inset=wide, is ignored instead of aborting the
        // build.
        if (!currentLevelInfo.inset.equals("")) {
            try {
                button.setInset(Integer.parseInt(currentLevelInfo.inset));
            } catch (NumberFormatException ex) {
                // keep the button's default inset
            }
        }

        // set the command id for buttons
        button.determineCommandID(type);
        // The cue is set only when one was parsed, so buttons without a cue attribute are not
        // given an empty one.
        if (typeCue != null && !typeCue.equals("")) {
            button.setCue(typeCue);
        }

        // reset info to indicate that last sub- was default
        currentLevelInfo.newlevel = false;

        // check to make sure there is no error in parsing (if there is then
        // close tag is not next token)
        if (!tk.nextToken().equals("/btn")) {
            // A mismatch is only printed; the token is consumed either way and the button is still
            // returned. If the input ends right after the text, nextToken throws
            // NoSuchElementException, which propagates out of buildToolbar.
            System.out.println("error parsing btn");
        }
       
        return button;
    }


    /**
     * Handles a sub or tb tag body such as 'sub size=s cols=3' by pushing a new LevelInfo marked
     * newlevel, holding whichever size, inset and cols attributes the tag carries; omitted
     * attributes keep the LevelInfo defaults. The matching /sub or /tb in buildToolbar pops it.
     */
    public void parseSub(String firstToken) {
        // create a tokenizer for attributes using space as delimiter
        StringTokenizer sk = new StringTokenizer(firstToken);
        String nextToken;

        // skip over sub tag
        sk.nextToken();
        
        // new parsed info for level
        LevelInfo levelInfo = new LevelInfo();
        levelInfo.newlevel = true;

        // parse commands
        String key = "";
        String interimKey = "";
        String value = "";
        String interimValue = "";
        
        // iterate through all tokens to find sub attributes (if any exist)
        while (sk.hasMoreTokens()) {
            nextToken = sk.nextToken();
            
            // interim value may be tokenized by whitespace in a single 
            // attribute value...we need to check to make sure
            interimKey = interimKey + nextToken;
            
            // Same joining of space-split pieces as in parseBtn: 'cols= 3' arrives as cols= and 3,
            // and is read once the two are joined.
            int equalsIndex = interimKey.indexOf("=");
            if (equalsIndex >= 0) {
                key = (interimKey.substring(0, equalsIndex));
                key.trim();
                
                // strip of first and last character if it's a ' or "
                interimValue = interimKey.substring(equalsIndex+1);
                value = stripQuotes(interimValue);


                // only parse valid key/value pairs
                if (value.trim().length() > 0) {
                    // size is stored as written, and only s, w and ws mean anything to parseBtn;
                    // inset stays a string here and is converted to int by parseBtn.
                    if (key.equals("size")) {
                        levelInfo.size = value;
                    } else if (key.equals("inset")) {
                        levelInfo.inset = value;
                    } else if (key.equals("cols")) {
                        // cols is converted immediately, so cols=5 gives 5 and cols=x gives
                        // DEFAULT_NUM_COLUMNS.
                        levelInfo.cols = getNumberColumnsOption(value);
                    } 
                    
                    // reset current string
                    interimKey = "";
                    value = "";
                }
            } 
        } 
        
        // push level info onto stack
        infoStack.push(levelInfo);
    }


    /**
     * Parses a column count, falling back to DEFAULT_NUM_COLUMNS for non-numeric input such as 3/.
     * Integer.valueOf accepts a leading sign and no range is checked here, so 0 or a negative
     * count is passed on as given.
     */
    private int getNumberColumnsOption(String value) {
        int intValue = DEFAULT_NUM_COLUMNS;
        try {
            intValue = Integer.valueOf(value).intValue();
        } catch (NumberFormatException e) {
            // use default value of 4 columns
        }
        
        return intValue;
    }


    /**
     * expands all includes for the given config string
     */
    private String expandAllIncludes(String configString) {
        // Applies expandIncludes repeatedly until a pass returns its input unchanged or 10 passes
        // have run, which resolves fragments that include other fragments. For '<incl
        // name=#standard/>', pass 1 inserts the preset, pass 2 replaces its palette incl tags, and
        // pass 3 changes nothing and ends the loop. An empty input skips the loop entirely, since
        // it already equals the starting empty string.
        String expandedConfigString = "";
        String fullyExpanded = configString;
        int maxiterations = 10;
        int count = 0;

        while (!expandedConfigString.equals(fullyExpanded) && count < maxiterations) {
            expandedConfigString = fullyExpanded;
            fullyExpanded = expandIncludes(expandedConfigString);
            ++count;
        }  

        return fullyExpanded;
    }

    /**
     * expands the includes (if any) for the given config string using
     * a simple algorithm (that will not handle nested includes)
     */
    private String expandIncludes(String configString) {
        // One pass over the string: each incl tag found is replaced by its dictionary text and
        // everything between tags is copied; inserted text is not rescanned in the same pass,
        // which is why expandAllIncludes repeats the call.
        String targetClassName = "";
        String expandedString = "";

        int startIndex = 0; 
        int endIndex = 0;
        int newStartIndex;
        int index = configString.indexOf("<incl"); 

        // Without any incl tag the input comes back as is, which is what lets expandAllIncludes
        // see that nothing changed.
        if (index != -1) {

            // append everything up through the tag for the class name
            expandedString = configString.substring(startIndex, index);

            // get class string  (just run through the first one)
            try {
                // find the specified class (looking for the equals sign)
                startIndex = configString.indexOf("=", index+1);
                // The name runs from just after the first = following the tag start to one
                // character before the next >, dropping the / of the self-closing tag: '<incl
                // name=#layout/>' yields #layout, and '<incl name="#layout"/>' yields the same
                // after stripQuotes.
                endIndex = configString.indexOf(">",startIndex+1);
                targetClassName = stripQuotes(configString.substring(startIndex+1, endIndex-1));
                expandedString += getLabelString(targetClassName);
                
                // Copying resumes just past the >, so the tag text itself is not copied.
                newStartIndex = endIndex+1;
            } catch (StringIndexOutOfBoundsException ex) {
                // reset to index to look for more class entries
                newStartIndex = index;
            }
            
            // If the name could not be cut out, for example '<incl name=#x' with no >, copying
            // resumes at the tag itself and the tag is kept verbatim; the search for the next tag
            // starts one character beyond the resume point.
            int nextIndex = configString.indexOf("<incl", newStartIndex+1); 
            while (nextIndex != -1) {
                // Text between the end of the previous tag and the next tag is copied unchanged.
                expandedString +=  configString.substring(newStartIndex, nextIndex);  

                try {
                    // continue looking for and appending class labels 
                    startIndex = configString.indexOf("=", nextIndex+1);
                    endIndex = configString.indexOf(">",startIndex+1);
                    targetClassName = stripQuotes(configString.substring(startIndex+1, endIndex-1));
                    expandedString += getLabelString(targetClassName);
                    
                    newStartIndex = endIndex+1;
                } catch (StringIndexOutOfBoundsException ex) {
                    // reset to index to look for more class entries
                    newStartIndex = nextIndex;
                }

                // get index for next class
                nextIndex = configString.indexOf("<incl", newStartIndex+1);
            }

            // appending rest of configString to expand string
            expandedString += configString.substring(newStartIndex);

            return expandedString;
        } else {
            // no classes found so just returning full config string
            return configString;
        }
    }


    /**
     * returns the label string associated with the palette classLabel.
     * if not found, returns an empty string
     */
    private String getLabelString(String classLabel) {
        // An unknown name maps to the empty string, so its incl tag simply disappears from the
        // expanded config and buildToolbar reports no error for it.
        String resourceLabelString = (String)dictionary.get(classLabel);

        // only add palette if value exists (not supported or not found)
        if (resourceLabelString == null) {
            resourceLabelString = "";
        }

        return resourceLabelString;
    }


    /**
     * strips off first and last characters of string if they are
     * double or single quotes
     */
    private String stripQuotes(String original) {
        // Removes at most one quote mark from each end, checked independently, so "#greek" becomes
        // #greek, 'x" becomes x, and an unquoted value is returned unchanged.
        if (original == null) {
            return original;
        } else {
            original.trim();
            if (original.length() > 0) {
                char firstChar = original.charAt(0);
                if (firstChar == '\"' || firstChar == '\'') {
                    original = original.substring(1);
                }
                // A value that is a single quote mark is empty after the first cut, so charAt(-1)
                // throws StringIndexOutOfBoundsException; expandIncludes catches that, while the
                // attribute loops in parseBtn and parseSub do not.
                char lastChar = original.charAt(original.length()-1);
                if (lastChar == '\"' || lastChar == '\'') {
                    original = original.substring(0, original.length()-1);
                }
            }
            
            return original;
        }
    }


    /**
     * Settings for one nesting level: size and inset as raw attribute text, where empty means
     * unset, cols as parsed, and newlevel true until the level's first button is placed. As a
     * non-static inner class, each instance is tied to the parser that created it.
     */
    class LevelInfo  {
        String size = "";
        String inset = "";
        int cols = 4;
        boolean newlevel = false;
    }
}
