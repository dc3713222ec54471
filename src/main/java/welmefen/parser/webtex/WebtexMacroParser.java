package welmefen.parser.webtex;

import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

/** This class expands TeX macros in strings. The macro definitions are read
 *  when the parser is constructed and stored in a table for later expansion.
 */
public class WebtexMacroParser {
	/**
	 * Keys are macro names with their leading backslash, as stored by parseDefine; values are the
	 * parsed Macro objects.
	 */
	private Hashtable macrotable = new Hashtable();
	/**
	 * Brace nesting depth inside a right hand side. It is zero whenever parseRHS returns normally,
	 * because that is the only way it returns.
	 */
	private int recursedepth = 0;
	MacroTokenizer st;
	public String expanded;

	// maximum number of expansion passes
	static final int MAX_RECURSE=100;

	private static PrintStream so = System.out;
	private boolean debug = false;

	/** All Macro parsing is done at the construction of the parser
	 */
	public WebtexMacroParser(Reader r) {
		// A failure stops parsing, but definitions completed before it stay in the table, so the
		// parser is usable with a partial set.
		try {
			parseMacroDefs(r);
		} catch (Exception e) {
			System.out.println("**********  Error Parsing Macros ***********");
			so.println(e.getMessage());
			System.out.println("********************************************\n");
		}
	}
	
	/** This handles the expanding of the macros themselves
	 */
	public synchronized String expandString(String tex) throws Exception {
		String expanded = new String("");
		String tmpstr = new String("");
		char[] chars = tex.toCharArray();
		tmpstr = String.valueOf(chars);
		int passes = 0;
		
		// continually do macro expansion until there are no more replacements
		// for each one
		while (true) {
			// Each pass re-tokenizes the previous pass's output, so macros appearing inside a
			// replacement are expanded on the next pass.
			MacroTokenizer st = new MacroTokenizer(new StringReader(tmpstr));
			int state = 0;
			Macro m = null;
			
			st.nextToken();
			while (st.ttype != MacroTokenizer.TT_EOF) {
				switch (state) {
				// not defining anything yet, don't contain any previous macros
				case 0:
					// State 0 copies text, state 1 follows a backslash, and state 2 sits on the
					// first token after the name of a macro that takes arguments.
					if (st.ttype == '\\') {
						state = 1;
					} else if (st.ttype == MacroTokenizer.TT_WORD) {
						expanded = expanded + st.sval;
					} else {
						expanded = expanded + String.valueOf((char)st.ttype);
					}
					break;
				
				case 1:
					// Unknown macro names are written back with their backslash, so they pass
					// through expansion unchanged.
					if (st.ttype == MacroTokenizer.TT_WORD && (!macrotable.containsKey("\\"+st.sval))) {
						expanded = expanded + "\\" + st.sval;
						state = 0;
					} else if(st.ttype != MacroTokenizer.TT_WORD) {
						expanded = expanded + "\\" + String.valueOf((char)st.ttype);
						state = 0;
					} else {
						m = (Macro) macrotable.get("\\"+st.sval);
						if (m.numargs > 0) {
							state = 2;
						} else {
							expanded = expanded + m.replacement;
							state = 0;
						}
					}
					break;
				
				case 2:
					// pass state for grabbing args
					String arg[] = new String[m.numargs];
					// Shared by all arguments. Each argument ends only at depth zero, so every
					// argument starts at zero.
					int braces = 0;
					
					// set up the string array to be empty strings
					for (int i = 0; i < m.numargs; i++) {
						arg[i] = new String("");
					}
					for (int i = 0; i < m.numargs; i++) {
						// throw exception if first token after
						// macro name is not '{'
						if (st.ttype != '{') {
							throw new Exception
								("no beginning '{'" +
								" while expanding macro '"+ m.name + "'");
						}
						
						// loop through args
						st.nextToken();
						while (true) {
							if (st.ttype == MacroTokenizer.TT_EOF) {
								throw new Exception
									("unexpected EOF " +
									"in rhs of macro '" + m.name + "'");
							}
							
							// go on until unmatched '}'
							if (st.ttype == '}') { 
								if (braces == 0) {
									break;
								} else {
									arg[i] = arg[i] + String.valueOf((char)st.ttype);
									braces--;
								}
							} else if (st.ttype == '{') {
								arg[i] = arg[i] + String.valueOf((char)st.ttype);
								braces++;
							} else if (st.ttype == MacroTokenizer.TT_WORD) {
								arg[i] = arg[i] + st.sval;
							} else {
								arg[i] = arg[i] + String.valueOf((char)st.ttype);
							}
							st.nextToken();
						}
						// Steps past the closing '}' so the next argument can be checked for its
						// '{'. After the last argument, pushBack lets the outer nextToken read
						// that token again.
						st.nextToken();
					}
					st.pushBack();
					String replacement = m.replacement;
					// Placeholders are filled in order #1, #2 and so on. A "#2" inside the first
					// argument's text is therefore replaced by the second argument.
					for (int i = 0; i < m.numargs; i++) {
						int argloc = replacement.indexOf("#"+(i+1));
						while (argloc >= 0) {
							String before = replacement.substring(0, argloc);
							String after = replacement.substring(argloc + 2);
							replacement = before + arg[i] + after;
							argloc = replacement.indexOf("#"+(i+1), argloc + arg[i].length());
						}
					}
					expanded = expanded + replacement;
					state = 0;
					break;
				default:
				}
				st.nextToken();
			}
			
			// if expanded is equal to tmpstr, then we are done
			if (expanded.equals(tmpstr)) {
				this.expanded = tmpstr;
				break;
			}
			
			// that boolean above didn't match, keep trying to expand macros
			if (++passes > MAX_RECURSE) {
				throw new Exception("recursion limit reached in macro expansion");
			}
			
			tmpstr = expanded;
			expanded = "";
		}
		return this.expanded;
	}


	/** This parser steps through a string while attempting to create macros
	 *  to be saved in the table
	 */
	public synchronized void parseMacroDefs(Reader r) throws Exception {
		st = new MacroTokenizer(r);
		st.nextToken();
		while (st.ttype != MacroTokenizer.TT_EOF) {
			switch ((char)st.ttype) {
				case '\\':
					parseDefine();		
					break;
				default:
					// Whitespace and control characters between definitions are skipped. Any other
					// character outside a definition is an error.
					if (st.ttype > ' ') {
						throw new Exception
							("macro definition must start with a '\\'");
					}
			}
			st.nextToken();
		}
	}
	
	/** Parse a single macro definition delegates job to helper functions
	 */
	private void parseDefine() throws Exception {
		st.nextToken();
		if (st.ttype == MacroTokenizer.TT_EOF) {
			throw new Exception
				("unexpected EOF after '\\'");
		}
		if (st.ttype != MacroTokenizer.TT_WORD || (!st.sval.equals("define"))) {
			throw new Exception
				("no define keyword after '\\'");
		}
		
		st.nextToken();
		if (st.ttype == MacroTokenizer.TT_EOF) {
			throw new Exception
				("unexpected EOF after define keyword");
		}
		if (st.ttype != '{') {
			throw new Exception
				("no '{' after define keyword");
		}
		// Expected form: \define{\name}[n]{replacement}, with the [n] argument count optional.
		Macro m = new Macro();
		
		parseLHS(m);
		parseRHS(m);
		// Redefining a name replaces the earlier definition.
		macrotable.put(m.name,m);
	}
		
	/** Parse the left hand side of a macro definition
	 *  also delegates to helper functions
	 */
	private void parseLHS(Macro m) throws Exception {
		st.nextToken();
		if (st.ttype == MacroTokenizer.TT_EOF) {
			throw new Exception
				("unexpected EOF after '{'");
		}
		if (st.ttype != '\\') {
			throw new Exception
				("macro name must start with a '\\'");
		}
		
		st.nextToken();
		if (st.ttype == MacroTokenizer.TT_EOF) {
			throw new Exception
				("unexpected EOF after ''");
		}
		if (st.ttype != MacroTokenizer.TT_WORD) {
			throw new Exception
				("invalid macro name");
		}
		// Stored with the backslash so that expandString's "\\"+sval lookup matches.
		m.name = "\\" + st.sval;
		
		st.nextToken();
		if (st.ttype == MacroTokenizer.TT_EOF) {
			throw new Exception
				("unexpected EOF after arg count in " +
				 "macro name '" + m.name + "'");
		}
		if (st.ttype != '}') {
			throw new Exception
				("no closing '}' " +
				 "macro name '" + m.name + "'");
		}
		
		st.nextToken();
		if (st.ttype == MacroTokenizer.TT_EOF) {
			throw new Exception
				("unexpected EOF after macro name '" + m.name + "'");
		}
		if (st.ttype != '[') {
			// We don't have an arg count (it is optional).  The
			// pushBack() restores us back to the '{' so the RHS
			// can be fetched next
			st.pushBack();
			return;
		}
	
		// here st.ttype == '['
		st.nextToken();
		if (st.ttype == MacroTokenizer.TT_EOF) {
			throw new Exception
				("unexpected EOF after arg count in " +
				 "macro name '" + m.name + "'");
		}
		String digits = "";
		while ((st.ttype != ']') && 
		       (st.ttype != MacroTokenizer.TT_WORD) && 
		       (st.ttype != MacroTokenizer.TT_EOF)) {
			digits = digits + String.valueOf((char)st.ttype);
			st.nextToken();
		}
		if (st.ttype == MacroTokenizer.TT_EOF) {
			throw new Exception
				("unexpected EOF after arg count in " +
				 "macro name '" + m.name + "'");
		}
		if (st.ttype != ']') {
			throw new Exception
				("no closing ']' after arg count " +
				 "in macro name '" + m.name + "'");	
		}
		// An empty "[]" leaves digits empty, which parseInt rejects with "invalid arg count".
		try {
			m.numargs = Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			throw new Exception
				("invalid arg count given " +
				 "in macro name '" + m.name + "'");
		}
	}
	
	/** Parse the right hand side of a macro definition
	 */
	private void parseRHS(Macro m) throws Exception  {
		st.nextToken();
		if (st.ttype == MacroTokenizer.TT_EOF) {
			throw new Exception
				("unexpected EOF after macro name '" + m.name + "'");
		}
		if (st.ttype != '{') {
			throw new Exception
				("no beginning '{' in rhs " +	 "of macro name '" + m.name + "'");
		}
		
		st.nextToken();
		// Reads up to the '}' matching the opening '{'. Inner braces are kept in the replacement.
		while (true) {
			switch (st.ttype) {
				case MacroTokenizer.TT_EOF:
					throw new Exception
						("unexpected EOF in rhs " + 
						 "of macro '" + m.name + "'");
				case '{':	
					m.replacement = m.replacement + String.valueOf((char)st.ttype);
					recursedepth++;
					break;
				case '}':
					if (recursedepth == 0) {
						return;
					}
					m.replacement = m.replacement + String.valueOf((char)st.ttype);
					recursedepth--;
					break;
				case MacroTokenizer.TT_WORD:
					m.replacement = m.replacement + st.sval;					
					break;
				default:
					m.replacement = m.replacement + String.valueOf((char)st.ttype);
					break;
			}
			st.nextToken();
		}
	}
}
