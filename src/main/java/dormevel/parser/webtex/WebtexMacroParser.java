/*
 * Reads macro definitions of the form \define{\name}[n]{body} into a table, then rewrites strings
 * by substituting macro uses until the text stops changing. The constructor calls parseMacroDefs,
 * which hands each backslash to parseDefine; parseDefine reads the name and optional argument
 * count through parseLHS and the body through parseRHS, then stores the macro. expandString scans
 * its input in three states (plain text, macro name, argument gathering) and puts brace-delimited
 * arguments in place of #1, #2 and so on. Each pass re-scans the previous output, so macros that
 * produce other macros expand over later passes. Both public methods are synchronized on the
 * instance.
 */
package dormevel.parser.webtex;

import java.io.PrintStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Hashtable;

public class WebtexMacroParser
{
    /**
     * Limits how many changing passes expandString accepts, so a macro whose body reuses itself
     * cannot loop forever.
     */
    static final int	MAX_RECURSE = 100;
    /**
     * Written only when expandString reaches a fixed point.
     */
    public   String	expanded;

    /**
     * Keys include the leading backslash, e.g. "\foo"; redefining a name replaces the earlier
     * entry.
     */
    private Hashtable	macrotable=new Hashtable();
    /**
     * Brace nesting inside a body; each '{' is matched by a '}' before parseRHS can return
     * normally, so it is zero again afterwards.
     */
    private int		recursedepth = 0;
    MacroTokenizer 	st;

     private static PrintStream so = System.out;
     private boolean	debug = false;

    public synchronized void parseMacroDefs(Reader macros) throws Exception
    {
	st = new MacroTokenizer(macros);

	for(st.nextToken(); st.ttype != StreamTokenizer.TT_EOF; st.nextToken()) {
	    switch (st.ttype)
	    {
	      default:
		// Negative codes such as TT_WORD are also at most 32, so they are skipped along with
		// whitespace and control characters.
		if (st.ttype <= 32)
		    break;
		throw new Exception("macro definition must start with a '\\'");
	      case '\\':
		parseDefine();
		break;
	    }
	}
    }

    public WebtexMacroParser(Reader _macros)
    {
	// Errors are printed, not thrown, so the object is still built; definitions stored before the
	// error remain and later ones are lost.
	try {
	    	parseMacroDefs(_macros);
	} catch ( Exception e ) {
	    	System.out.println("**********  Error Parsing Macros ***********");
	    	so.println(e.getMessage());
	    	System.out.println("********************************************\n");
	}
    }

    private void parseDefine() throws Exception
    {
	// The caller has already consumed the backslash, so "define" and '{' must follow.
	st.nextToken();
	if (st.ttype == StreamTokenizer.TT_EOF)
	    throw new Exception("unexpected EOF after '\\'");

	if (st.ttype != StreamTokenizer.TT_WORD || !st.sval.equals("define"))
	    throw new Exception("no define keyword after '\\'");

	st.nextToken();
	if (st.ttype == StreamTokenizer.TT_EOF)
	    throw new Exception("unexpected EOF after define keyword");

	if (st.ttype != '{')
	    throw new Exception("no '{' after define keyword");

	Macro m = new Macro();
	parseLHS(m);
	parseRHS(m);

	// Stored only if both sides parsed without throwing.
	macrotable.put(m.name, m);
    }

    private void parseLHS(Macro m) throws Exception
    {
	/* get name */
	st.nextToken();
	if (st.ttype == StreamTokenizer.TT_EOF)
	    throw new Exception("unexpected EOF after '{'");

	if (st.ttype != '\\')
	    throw new Exception("macro name must start with a ''");

	st.nextToken();
	if (st.ttype == StreamTokenizer.TT_EOF)
	    throw new Exception("unexpected EOF after ''");

	if (st.ttype != StreamTokenizer.TT_WORD)
	    throw new Exception("invalid macro name");

	// Stored with the backslash, which is why expandString prepends "\\" when looking names up.
	m.name = "\\" + st.sval;

	st.nextToken();
	if (st.ttype == StreamTokenizer.TT_EOF)
	    throw new Exception("unexpected EOF after arg count in macro name '"
				+m.name+"'");

	if (st.ttype != '}')
	    throw new Exception("no closing '}' macro name '"+m.name+"'");

	st.nextToken();
	if (st.ttype == StreamTokenizer.TT_EOF)
	    throw new Exception("unexpected EOF after macro name '"+m.name+"'");

	// The count is optional; the token is pushed back so parseRHS sees it as the body's '{', and
	// numargs keeps its default.
	if (st.ttype != '[')
	{
	    st.pushBack();;
	}
	else if (st.ttype == '[')
	{
	    st.nextToken();
	    if (st.ttype == StreamTokenizer.TT_EOF)
		throw new Exception("unexpected EOF after arg count in macro name '"
				    +m.name+"'");

	    String argstr = "";
	    // Each non-word token adds one character, e.g. '1' then '2' gives "12"; a word token ends
	    // the loop and fails the ']' check.
	    while ((st.ttype != ']') && (st.ttype != StreamTokenizer.TT_WORD) &&
		   (st.ttype != StreamTokenizer.TT_EOF))
	    {
		argstr = argstr + String.valueOf((char)st.ttype);
		st.nextToken();
	    }

	    if (st.ttype == StreamTokenizer.TT_EOF)
		throw new Exception("unexpected EOF after arg count in macro name '"
				    +m.name+"'");

	    if (st.ttype != ']')
	    {
		throw new Exception("no closing ']' after arg count in macro name '"
				    +m.name+"'");
	    }

	    try
	    {
		// An empty "[]" or non-digit text fails here.
		m.numargs = Integer.parseInt(argstr);
	    }
	    catch ( NumberFormatException e)
	    {
		throw new Exception("invalid arg count given in macro name '"
				    +m.name+"'");
	    }
	}
    }

    private void parseRHS(Macro m) throws Exception
    {
	st.nextToken();
	if (st.ttype == StreamTokenizer.TT_EOF)
	    throw new Exception("unexpected EOF after macro name '"+m.name+"'");

	if (st.ttype != '{')
	    throw new Exception("no beginning '{' in rhs of macro name '"+m.name+"'");

	// Nested braces are copied into the body and counted, so only the unmatched '}' ends it:
	// "{a{b}c}" yields "a{b}c".
	for ( st.nextToken() ; true ; st.nextToken())
	{
	    switch (st.ttype)
	    {
	      case StreamTokenizer.TT_WORD:
		  m.replacement = m.replacement + st.sval;
		  break;
	      case StreamTokenizer.TT_EOF:
		  throw new Exception("unexpected EOF in rhs of macro '"+m.name+"'");
	      case '{':
		  m.replacement = m.replacement + String.valueOf((char)st.ttype);
		  recursedepth++;
		  break;
	      case '}':
		  if (recursedepth != 0)
		  {
		      m.replacement = m.replacement + String.valueOf((char)st.ttype);
		      recursedepth--;
		  }
		  else 
		      return;
		  break;
	      default:
		  m.replacement = m.replacement + String.valueOf((char)st.ttype);
		  break;
	    }
	}

    }

    public synchronized String expandString(String expanding) throws Exception
    {
	String tmp = "";
	String old = String.valueOf(expanding.toCharArray());
	int expanddepth = 0;
	while (true) 
	{
	    // Local tokenizer shadows the field, leaving the definition tokenizer untouched.
	    MacroTokenizer st = new MacroTokenizer(new StringReader(old));
	    Macro m = null;
	    int inmacro = 0;
	    for (st.nextToken(); st.ttype != StreamTokenizer.TT_EOF; st.nextToken()){

		switch (inmacro)
		{
		  case 0:
		      /* not in macro */
		      if (st.ttype == '\\')
		      {
			  inmacro = 1;
			  break;
		      }
		      if (st.ttype == StreamTokenizer.TT_WORD)
			  tmp += st.sval;
		      else 
			  tmp += String.valueOf((char)st.ttype);
		      break;
		  case 1:
		      /* in macro name */
		      if (st.ttype == StreamTokenizer.TT_WORD)
		      {
			  if (macrotable.containsKey("\\" + st.sval))
			  {
			      m = (Macro) macrotable.get("\\" + st.sval);
			      // Arguments are gathered when the next token arrives in state 2, which must be
			      // '{'.
			      if (m.numargs > 0)
				  inmacro = 2;
			      else
			      {
				  tmp += m.replacement;
				  inmacro = 0;
			      }
			      break;
			  }
			  else
			  {
			      tmp += "\\" + st.sval;
			      inmacro = 0;
			      break;
			  }
		      }
		      else
		      {
			  // A backslash followed by a non-word, such as "\{", is copied unchanged.
			  tmp += "\\" + String.valueOf((char)st.ttype);
			  inmacro = 0;
			  break;
		      }
		  case 2:
		      /* gobble macro arguments */
		      String[] args = new String[m.numargs];
		      int	argdepth = 0;

		      for(int i=0;i<m.numargs;++i) {
			  args[i] = new String("");
		      }

	// Arguments are read directly from the tokenizer. After each closing '}' one more token is
	// read for the next '{' check; after the last argument that extra token is pushed back for the
	// outer loop.
	gobbleargs:
		      for (int i=0; i<m.numargs; ++i)
		      {
			  if (st.ttype != '{')
			      throw new Exception("no beginning '{' while expanding macro '"+m.name+"'");

			  for ( st.nextToken() ; true ; st.nextToken())
			  {
			      switch (st.ttype)
			      {
				case StreamTokenizer.TT_WORD:
				  args[i] += st.sval;
				  break;
				case StreamTokenizer.TT_EOF:
				  throw new Exception("unexpected EOF in rhs of macro '"+m.name+"'");
				case '{':
				  args[i] += String.valueOf((char)st.ttype);
				  argdepth++;
				  break;
				case '}':
				  if (argdepth == 0)
				  {
				      // move past the closing brace to the next argument
				      st.nextToken();
				      continue gobbleargs;
				  }
				  else
				  {
				      args[i] += String.valueOf((char)st.ttype);
				      argdepth--;
				  }
				  break;
				default:
				  args[i] += String.valueOf((char)st.ttype);
				  break;
			      }
			  }
		      }

		      // substitute args
		      st.pushBack();
		      String rep = m.replacement;
		      for (int i=0;i<m.numargs;++i)
		      {
			  // The search resumes after the inserted text, so a "#1" inside the argument is not
			  // substituted again: body "<#1>" with argument "x" gives "<x>".
			  int index = rep.indexOf("#"+(i+1));
			  while (index >= 0)
			  {
			      String s1 = rep.substring(0,index);
			      String s2 = rep.substring(index+2);
			      rep = s1 + args[i] + s2;
			      index = rep.indexOf("#"+(i+1), index + args[i].length());
			  }
		      }
		      tmp += rep;
		      inmacro = 0;
		  default:;
	      }	    /* end switch */

	    }	/* end for loop */
	    // A pass that changed nothing means every reachable macro is expanded.
	    if (tmp.equals(old))
	    {
		expanded = old;
		return expanded;
	    }
	    else if (++expanddepth > MAX_RECURSE)
	    {
		throw new Exception("recursion limit reached in macro expansion");
	    }
	    // This pass's output becomes the next pass's input.
	    old = tmp;
	    tmp = "";
	}
    }

}
