/*
 * Turns a tree of content-markup boxes into presentation boxes, one node at a time. makeEquiv
 * switches on a ContentBox's type, builds a replacement (a token, row, script, fraction or table)
 * and puts it into the parent at the node's box_id slot. Apply nodes go to process_apply, which
 * switches on the type of the apply's first child and hands integrals, derivatives, quantifiers
 * and moments to the install_ helpers. Each replacement calls makePeerPair, which moves the node's
 * children under the new box and links the new box and the content peer both ways. Children are
 * read by their cpeer names and moved as they stand, so they are expected to be converted before
 * their parent.
 */
package welmefen.parser.mathml;

import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;

public class PeerConverter implements MathMLConstants,AttributeConstants
{
  /**
   * Turns the children of surd into one bracketed row ⟨a , b⟩. Each child is raised to deg when
   * deg is given, and the bracket is subscripted by about when about is given. The row becomes
   * surd's only remaining child, so surd [X, Y] with deg 3 and no about ends as ⟨X^3 , Y^3⟩.
   * MOMENT and MEAN in process_apply fill surd with the operands before calling this.
   */
  static final void install_moment(Box surd, Box deg, Box about)
  {
    // The bracket row is created with surd as its parent but is only added to surd at the end,
    // after surd has been emptied of its operands.
    Box temp1 = new MRow(surd);
    // Counted before any removal, because each step below takes surd's first child with
    // removeChildAt(0) and so shrinks surd.
    int numChildren = surd.getNumChildren();
    Box temp2 = new MO(temp1);
    temp2.setAttributeByKey((short) 7,"false");
    temp2.addData("&langle;");
    temp1.addChild(temp2);
    if (deg == null)
    {
      // Index 0 holds the next operand each time, since every earlier one has already been
      // removed.
      temp1.addChild(surd.removeChildAt(0));
      for (int i=1; i < numChildren; i++)
      {
        temp2 = new MO(temp1);
        temp2.addData(",");
        temp1.addChild(temp2);
        temp1.addChild(surd.removeChildAt(0));
      }
    }
    else
    {
      Box temp3 = new MSup(temp1);
      temp3.addChild(surd.removeChildAt(0));
      temp3.addChild(deg);
      temp1.addChild(temp3);
      for (int i=1; i < numChildren; i++)
      {
        temp2 = new MO(temp1);
        temp2.addData(",");
        temp1.addChild(temp2);
        temp3 = new MSup(temp1);
        temp3.addChild(surd.removeChildAt(0));
        // The first operand took deg itself, and each later one gets its own copy, so no two
        // superscripts share one degree box.
        temp3.addChild(deg.getCopy());
        temp1.addChild(temp3);
      }
    }
    temp2 = new MO(temp1);
    temp2.setAttributeByKey((short) 7,"false");
    temp2.addData("&rangle;");
    temp1.addChild(temp2);
    // With about, the whole bracket goes into an MSub, so the about value is written as a
    // subscript after the closing bracket.
    if (about != null)
    {
      Box temp4 = new MSub(surd);
      temp4.addChild(temp1);
      temp4.addChild(about);
      surd.addChild(temp4);
    }
    else surd.addChild(temp1);
  }

  /**
   * Replaces a derivative apply with a row at the apply's slot in the parent. With exactly two
   * children the operand gets a prime superscript. For PARTIALDIFF whose second child is a list, a D
   * operator subscripted by the list items precedes the operand. Otherwise the getDSymbol fraction
   * precedes it.
   */
  static final void install_diff(ContentBox temp, int type)
  {
    Box deg = null;
    // The count includes the operator child at index 0, so two children means the operator plus
    // one operand.
    int numChildren = temp.getNumChildren();
    // Holds a variable and a degree per child. This is more than enough, since at most
    // numChildren-1 bound variables can occur.
    Box arbvarlist[] = new Box[2*numChildren];
    Box parent = temp.getParent();
    Box temp1 = new MRow(parent);
    // Links the new row to the apply's content peer before any child is moved, so every branch
    // below replaces the apply with a row that already carries that peer.
    makePeerPair(temp,temp1);

    // For example [diff, f] becomes f with a prime superscript. The operator box itself is
    // dropped.
    if (numChildren == 2) // it is a prime notation..
    {
      Box temp2 = new MSup(temp1);
      temp2.addChild(temp.getChild(1));
      Box prime = new MO(temp2);
      prime.addData("&prime;");
      temp2.addChild(prime);
      temp1.addChild(temp2);
      parent.setChild(temp1,temp.box_id);
      return;
    }

    if (type == PARTIALDIFF && temp.getChild(1).cpeer.name.equals("list"))
    {
      Box that = new MSub(temp1);
      Box op = new MO(that);
      op.addData("&CapitalDifferentialD;");
      that.addChild(op);
      Box list = new MRow(that);
      // Starts at 1 and stops one before the end, which skips the first and last children of the
      // converted list; the LIST conversion fills those with its opening and closing bracket
      // operators. For a list row of three children, only the middle row is taken.
      for (int i=1; i < temp.getChild(1).getNumChildren()-1; i++)
        list.addChild(temp.getChild(1).getChild(i));
      that.addChild(list);
      temp1.addChild(that);
      Box mTemp = new MText(temp1);
      mTemp.addData("&ThinSpace;");
      temp1.addChild(mTemp);
      // The operand is taken as the last child, whatever lies between it and the list.
      temp1.addChild(temp.getChild(numChildren-1));
      parent.setChild(temp1,temp.box_id);
      return;
    }

    // each bound variable is stored at an even index, its degree (if any) right after it
    int i = 1, k = 0;
    // Worked case: children [diff, bvar(x, degree 2), f]. The do-loop reads child 1, a bvar, so x
    // goes to slot 0, k becomes 1 and its degree goes to slot 1. Child 2 is f, not a degree. The
    // next pass reads f, finds no bvar and ends. getDSymbol is then called with k = 1 and no
    // overall degree.
    while (i < numChildren)
    {
      Box temp2;
      // Skips forward to the next bvar. If the end is reached first, temp2 is the last child read,
      // and the bvar check below ignores it.
      do
      {
        temp2 = temp.getChild(i);
        i++;
      }
      while (!(temp2.cpeer.name.equals("bvar")) && i < numChildren);
      if (temp2.cpeer.name.equals("bvar"))
      {
        arbvarlist[2*k] = temp2.getChild(0);
        k++;
        // 2*k-1 is the slot right after the variable just stored, because k has already been
        // incremented.
        if (temp2.getNumChildren() > 1 && temp2.getChild(1).cpeer.name.equals("degree"))
          arbvarlist[2*k-1] = temp2.getChild(1);
      }
      // A degree that sits directly after a bvar at the apply level, rather than inside it, is
      // kept as one overall degree. A later such degree overwrites an earlier one.
      if (i < numChildren)
      {
        Box temp2a = temp.getChild(i);
        if (temp2a.cpeer.name.equals("degree"))
        {
          deg = temp2a;
          i++;
        }
      }
    }

    // get D-symbol
    temp1.addChild(getDSymbol(temp1, arbvarlist, deg, k, type));

    // Get a ThinSpace
    Box space = new MText(temp1);
    // The thin space separates the d-symbol fraction from the operand that follows.
    space.addData("&ThinSpace;");
    temp1.addChild(space);

    // When child 1 is neither a bvar nor a list, the operand is child 1. Otherwise the operand is
    // taken as the last child.
    if (!temp.getChild(1).cpeer.name.equals("bvar") && !temp.getChild(1).cpeer.name.equals("list"))
    {
       temp1.addChild(temp.getChild(1));
       temp.getChild(1).setParent(temp1);
    }
    else
    {
       temp1.addChild(temp.getChild(numChildren-1));
       temp.getChild(numChildren-1).setParent(temp1);
    }
    // The apply's slot in the parent is overwritten by the finished row: d-symbol fraction, thin
    // space, operand.
    parent.setChild(temp1,temp.box_id);
  }

  /**
   * Lays out the quantifier apply temp1 as a row placed at temp1's slot in temp. The row holds the
   * quantifier, its bound variables joined by commas, an optional ∣ and condition, a joining text
   * and the assertion. Worked case: [forall, bvar x, bvar y, condition c, a] gives [row(∀ (x , y)
   * ∣ c), " , then ", a], and exists uses " , for which " instead. The last child must be an
   * assertion, not a bvar or condition. needsFencing adds outer parentheses.
   */
  static final void install_forall_exists(Box temp,ContentBox temp1,String type,
                                          boolean needsFencing)
                                             throws PeerException
  {
    Box mo = null;
    Box temp2 = new MRow(temp);
    makePeerPair(temp1,temp2);
    // The apply's children are moved, not copied, into the new row, which is then reshaped in
    // place.
    copyChildren(temp1,temp2,0,-1);
    int i = 1;
    Box BVars = new MRow(temp2);
    // i is never incremented. Each removal shifts the next child into position i, so the loop runs
    // until position 1 no longer holds a bvar.
    while (i < temp2.getNumChildren() && temp2.getChild(i).cpeer.name.equals("bvar"))
    {
      // A comma follows a variable only when another bvar comes right after it, so no comma trails
      // the last variable.
      if (i < temp2.getNumChildren()-1 && temp2.getChild(i+1).cpeer.name.equals("bvar"))
      {
        Box temp3 = temp2.removeChildAt(i);
        // A converted bvar is a row, and only its first child, the variable, is kept.
        if (temp3 instanceof MRow) temp3 = temp3.getChild(0);
        BVars.addChild(temp3);
        mo = new MO(BVars);
        mo.addData(",");
        BVars.addChild(mo);
      }
      else
      {
        Box temp3 = temp2.removeChildAt(i);
        if (temp3 instanceof MRow) temp3 = temp3.getChild(0);
        BVars.addChild(temp3);
      }
    } // end of while (i < temp2.get....
    // The variables row goes right after the quantifier at index 0.
    temp2.insertChildAt(BVars,1); // insert the BVars box
    // The second-to-last child is checked for a condition, because that is where a condition
    // stands when it directly precedes the assertion.
    ContentBox temp3 = temp2.getChild(temp2.getNumChildren()-2).cpeer;
    if (temp3 != null)
    {
      if (temp3.name.equals("condition"))
      {
        mo = new MO(temp2);
        mo.addData("&mid;");
        // Inserted before the condition, so the condition stays second-to-last, right after ∣.
        temp2.insertChildAt(mo,temp2.getNumChildren()-2);
      }
    }
    // The last child must be the assertion. A missing cpeer, a bvar or a condition in that
    // position raises PeerException.
    temp3 = temp2.getChild(temp2.getNumChildren()-1).cpeer;
    if ( temp3 != null)
    {
      if (!temp3.name.equals("bvar")&&!temp3.name.equals("condition"))
      {
        Box temp4 = new MRow(temp2);
        // Everything but the assertion moves into temp4, so the row has two children before the
        // text goes between them.
        while (temp2.getNumChildren() > 1)
          temp4.addChild(temp2.removeChildAt(0));
        temp2.insertChildAt(temp4,0);
        Box temp5 = new MText(temp2);
        if (type.equals("exists"))
          temp5.addData(" , for which ");
        else temp5.addData(" , then ");
        // Index getNumChildren()-1 puts the text immediately before the assertion.
        temp2.insertChildAt(temp5,temp2.getNumChildren()-1);
        if (needsFencing)
          addFences(temp2);
        temp.setChild(temp2,temp1.box_id);
      }
      else throw new PeerException("The assertion is missing in "+type.toUpperCase());
    }
    else throw new PeerException("The assertion is missing in "+type.toUpperCase());
  }

  /**
   * Lays out integral-like applies. limit[0] collects a lower limit, condition or domain, limit[1]
   * the upper limit, limit[2] the bound variable. For INT the limits become sub/superscripts
   * and the bound variable is written as d x after the integrand. For other types they go under
   * and over the operator.
   */
  static final void install_integral(ContentBox temp,int type)
  {
    Box newRow = null;
    // The three slots are filled by scanning every child after the operator. A later qualifier of
    // the same kind overwrites an earlier one.
    Box limit[] = new Box[3];
    Box parent = temp.getParent();
    Box temp1 = new MRow(parent);
    makePeerPair(temp,temp1);
    for (int i=1; i < temp.getNumChildren(); i++)
    {
      Box temp2 = temp.getChild(i);
      if (temp2.cpeer != null)
      {
        if (temp2.cpeer.name.equals("interval"))
        {
          // A five-child interval is the converted INTERVAL row [open, a, ",", b, close], so
          // indices 1 and 3 are the two endpoints.
          if (temp2.getNumChildren()  == 1)
             limit[0] = temp2.getChild(0);
          else if (temp2.getNumChildren() == 5)
          {
             limit[0] = temp2.getChild(1);
             limit[1] = temp2.getChild(3);
          }
        }
        if (temp2.cpeer.name.equals("lowlimit"))
          limit[0] = temp2;
        else if (temp2.cpeer.name.equals("condition"))
          limit[0] = temp2;
        else if (temp2.cpeer.name.equals("domainofapplication"))
          limit[0] = temp2;
        else if (temp2.cpeer.name.equals("uplimit"))
          limit[1] = temp2;
        else if (temp2.cpeer.name.equals("bvar"))
          limit[2] = temp2;
      }
    }
    for (int i=0; i < limit.length; i++)
    {
      // Converted qualifiers are rows. A row with one child is replaced by that child, so the
      // script holds the value itself.
      if (limit[i] instanceof MRow && limit[i].getNumChildren() == 1)
        limit[i] = limit[i].getChild(0);
    }
    // For INT a bound variable alone needs no scripts, since it is written after the
    // integrand.
    if (limit[0] == null && limit[1] == null && (limit[2] == null || type == INT))
       temp1.addChild(temp.getChild(0));
    else
    {
      Box temp2;
      // Script choice for INT: no lower limit gives MSup, no upper limit gives MSub, and both give
      // MSubsup. For other types: neither a lower limit nor a bvar gives MOver, no upper limit
      // gives MUnder, and otherwise MUnderover.
      if (type == INT)
      {
        if (limit[0] == null) temp2 = new MSup(temp1);
        else if (limit[1] == null) temp2 = new MSub(temp1);
        else temp2 = new MSubsup(temp1);
      }
      else
      {
        if (limit[0] == null && limit[2] == null) temp2 = new MOver(temp1);
        else if (limit[1] == null) temp2 = new MUnder(temp1);
        else temp2 = new MUnderover(temp1);
      }
      // Child 0, the operator box such as ∫ or ∑, is the script base.
      temp2.addChild(temp.getChild(0));
      if (limit[0] != null)
      {
         // For sums and products with a bound variable and a plain lower limit, the under-script
         // reads var = lower, while a condition or domain is shown alone. Worked case: a sum with
         // bvar i, lowlimit 1 and uplimit n gives MUnderover(∑, i = 1, n).
         if (type != INT && limit[2] != null &&
            !limit[0].cpeer.name.equals("condition") && !limit[0].cpeer.name.equals("domainofapplication"))
         {
            newRow = new MRow(temp2);
            newRow.addChild(limit[2]);
            Box mo = new MO(newRow);
            mo.addData("=");
            newRow.addChild(mo);
            newRow.addChild(limit[0]);
            temp2.addChild(newRow);
         }
         else temp2.addChild(limit[0]);
      }
      else if (limit[2] != null && type != INT) temp2.addChild(limit[2]);
      // The upper limit is added last, so it becomes the superscript or over-script.
      if (limit[1] != null)
         temp2.addChild(limit[1]);
      temp1.addChild(temp2);
    } // end of else ...(!)(limit[0] == null...
    // The integrand is taken to be the last child, unless that child is one of the qualifiers
    // listed below.
    Box last = temp.getChild(temp.getNumChildren()-1);
    String temp2 = (last.cpeer == null)?"":last.cpeer.name;
    if (temp.getNumChildren() > 1 && !temp2.equals("bvar") &&
                                     !temp2.equals("lowlimit") &&
                                     !temp2.equals("uplimit") &&
                                     !temp2.equals("interval") &&
                                     !temp2.equals("condition") &&
                                     !temp2.equals("domainofapplication"))
    {
      Box temp3 = new MText(temp1);
      temp3.addData("&VeryThinSpace;");
      temp1.addChild(temp3);
      temp1.addChild(last);
    }
    // For INT the bound variable is written after the integrand as d x, rather than in a script.
    if (limit[2] != null && type == INT)
    {
      Box temp3 = new MO(temp1);
      temp3.addData("&DifferentialD;");
      temp1.addChild(temp3);
      temp1.addChild(limit[2]);
    }
    // When the parent is the view's root, the result is wrapped in one more row before it is
    // placed.
    if (parent == parent.my_view.root)
    {
      newRow = new MRow(parent);
      newRow.addChild(temp1);
      temp1 = newRow;
    }
    parent.setChild(temp1,temp.box_id);
  }

  /**
   * Replaces the node by an identifier token holding entity, so PI becomes an MI with &pi;.
   */
  static final void install_MI(ContentBox temp,String entity)
  {
    Box parent = temp.getParent();
    Box temp1 = new MI(parent);
    makePeerPair(temp, temp1);
    temp1.cpeer = temp.cpeer;
    temp1.cpeer.ppeer = temp1;
    temp1.addData(entity);
    parent.setChild(temp1,temp.box_id);
  }

  /**
   * Same as install_MI, but it builds an operator token, so the text such as = or &sum; is treated
   * as an operator.
   */
  static final void install_MO(ContentBox temp,String entity)
  {
    Box parent = temp.getParent();
    Box temp1 = new MO(parent);
    makePeerPair(temp,temp1);
    temp1.cpeer = temp.cpeer;
    temp1.cpeer.ppeer = temp1;
    temp1.addData(entity);
    parent.setChild(temp1,temp.box_id);
  }

  /**
   * A leaf becomes an MN for CN and an MI otherwise, with its text and the token type from
   * attribute 50. A box with children becomes a row holding them.
   */
  static final void install_token(ContentBox temp)
  {
    Box parent = temp.getParent();
    Box result = null;
    if (temp.getNumChildren() == 0)
    {
      if (temp.type == CN)
         result = new MN(parent);
      else result = new MI(parent);
      result.setTokenType(temp.getAttributeByKey((short) 50));
      result.addData(temp.adata);
    }
    else
    {
      result = new MRow(parent);
      // Children are moved, not copied, into the row in their original order.
      copyChildren(temp,result,0,-1);
    }
    makePeerPair(temp, result);
    result.cpeer.empty = false;
    parent.setChild(result,temp.box_id);
  }

  /**
   * Replaces one content node by its presentation form, chosen by temp.type. Operators and
   * constants become a single MO or MI token, containers become rows, tables or scripts, and APPLY
   * goes to process_apply. Malformed input, such as a wrong child count or an invalid cn type,
   * raises PeerException. A type not listed leaves the node untouched.
   */
  static final void makeEquiv(ContentBox temp)
    throws PeerException
  {
    switch (temp.type)
    {
      case EQ:
             install_MO(temp,"=");
             break;

      case LT:
             install_MO(temp,"&lt;");
             break;

      case LEQ:
             install_MO(temp,"&leq;");
             break;

      case GT:
             install_MO(temp,"&gt;");
             break;

      case GEQ:
             install_MO(temp,"&geq;");
             break;

      case NOTIN:
             install_MO(temp,"&notin;");
             break;

      case NOTSUBSET:
             install_MO(temp,"&nsubseteq;");
             break;

      case NOTPRSUBSET:
             install_MO(temp,"&nsubset;");
             break;

      case IN:
             install_MO(temp, "&in;");
             break;

      case SUBSET:
             install_MO(temp,"&subseteq;");
             break;

      case PRSUBSET:
             install_MO(temp,"&subset;");
             break;

      case TENDSTO:
      {
             // The direction is read from attribute key 50 without regard to case. "above" and
             // "below" pick the two diagonal arrows, and any other value picks the plain arrow.
             String direction = temp.getAttributeByKey((short) 50);
             if (direction.toLowerCase().equals("above"))
               install_MO(temp,"&searrow;");
             else if (direction.toLowerCase().equals("below"))
               install_MO(temp,"&nearrow;");
             else install_MO(temp,"&to;");
             break;
      }

      case DIV:
             install_MO(temp,"&div;");
             break;

      case MINUS:
             install_MO(temp,"-");
             break;

      case REM:
             install_MO(temp,"mod");
             break;

      case PLUS:
             install_MO(temp,"+");
             break;

      case TIMES:
             install_MO(temp,"&InvisibleTimes;");
             break;

      // operators shown by their element name
      case MAX: case MIN: case GCD: case LN: case LOG:
      case SIN: case COS: case TAN: case SEC: case COSEC: case COTAN: case SINH:
      case COSH: case TANH: case SECH: case COSECH: case COTANH: case ARCSIN: case ARCCOS: case ARCTAN:
      case MEDIAN: case MODE: case ARG: case LCM:
      case ARCSEC: case ARCCSC: case ARCCOT: case ARCSINH: case ARCCOSH: case ARCTANH: case ARCSECH: case ARCCSCH: case ARCCOTH:
      case DOMAIN: case CODOMAIN: case IMAGE:
      {
             // The node's element name becomes the identifier's text, so a sin element shows as
             // sin.
             Box parent = temp.getParent();
             Box temp2 = new MI(parent);
             temp2.addData(temp.name);
             makePeerPair(temp,temp2);
             parent.setChild(temp2,temp.box_id);
             break;
      }

      case INT:
             install_MO(temp,"&int;");
             break;

      case SUM:
             install_MO(temp,"&sum;");
             break;

      case PRODUCT:
             install_MO(temp,"&prod;");
             break;

      case LIMIT:
             install_MO(temp,"lim");
             break;

      case SDEV:
             install_MO(temp,"&sigma;");
             break;

      case VAR:
      {
             // VAR is built as σ with superscript 2 in an MSup.
             Box sup3 = new MSup(temp.getParent());
             Box sigma = new MO(sup3);
             sigma.addData("&sigma;");
             sup3.addChild(sigma);
             Box two = new MN(sup3);
             two.addData("2");
             sup3.addChild(two);
             makePeerPair(temp,sup3);
             temp.getParent().setChild(sup3,temp.box_id);
             break;
      }

      case DETERMINANT:
             install_MO(temp,"det");
             break;

      case NOT:
             install_MO(temp,"&neg;");
             break;

      case IMPLIES:
             install_MO(temp,"&implies;");
             break;

      case AND:
             install_MO(temp,"&and;");
             break;

      case OR:
             install_MO(temp,"&or;");
             break;

      case XOR:
             install_MO(temp,"xor");
             break;

      case SETDIFF:
             install_MO(temp,"&setmn;");
             break;

      case UNION:
             install_MO(temp,"&cup;");
             break;

      case INTERSECT:
             install_MO(temp,"&cap;");
             break;

      case CI:
      case CSYMBOL:
             install_token(temp);
             break;

      case CN:
      {
             // type may be null, which is treated like real.
             String type = temp.getExplicitAttribute((short) 50);
             String basev = temp.getExplicitAttribute((short) 51);

             if ( type == null || type.equals("real") ||
                (type.equals("integer")) || (type.equals("constant")))
             {
                // Without a base value the number is a plain token. With one, it becomes a
                // subscripted number.
                if (basev == null || basev.equals(""))
                  install_token(temp);
                else
                {
                  try
                  {
                    int base_int = Integer.parseInt(basev);
                    // Bases from 2 to 36 are accepted. Worked case: data 1010 with base "2"
                    // becomes MSub(1010, 2). Base "40" raises PeerException, and a non-number such
                    // as "x" is reported through the NumberFormatException branch.
                    if (base_int >= 2 && base_int <= 36)
                    {
                      Box temp2 = new MSub(temp.getParent());
                      makePeerPair(temp, temp2);
                      Box temp3 = new MN(temp2);
                      temp3.addData(temp.adata);
                      if (type != null) temp3.setTokenType(type);
                      temp2.addChild(temp3);
                      temp3 = new MN(temp2);
                      temp3.addData(basev);
                      temp2.addChild(temp3);
                      temp.getParent().setChild(temp2,temp.box_id);
                    }
                    else throw new PeerException("The base value for <cn> must be between 2 and 36");
                  }
                  catch (NumberFormatException e)
                  {
                    throw new PeerException("Invalid base value for <cn>: "+basev);
                  }
                }
              }
              else if (type.equals("rational"))
              {
                Box frac = new MFrac(temp.getParent());
                makePeerPair(temp,frac);
                // For data "3<sep/>4" this yields {"3", "4"} and the fraction 3 over 4. Data
                // without <sep/> gives null and an exception.
                String numAndDenom[] = getSeparatedData(temp.adata);
                if (numAndDenom == null || numAndDenom.length != 2)
                  throw new PeerException("A <CN> of type "+type+
                                          " must have exactly two children.");
                Box temp2 = new MN(frac);
                temp2.addData(numAndDenom[0]);
                frac.addChild(temp2);
                temp2 = new MN(frac);
                temp2.addData(numAndDenom[1]);
                frac.addChild(temp2);
                temp.getParent().setChild(frac,temp.box_id);
              }
              else if (type.equals("complex-cartesian"))
              {
                Box result = new MRow(temp.getParent());
                makePeerPair(temp,result);
                // Data "2<sep/>5" becomes the row 2 + 5 i.
                String realandimg[] = getSeparatedData(temp.adata);
                if (realandimg == null || realandimg.length != 2)
                  throw new PeerException("A <CN> of type "+type+
                                          " must have exactly two children.");
                Box temp2 = new MN(result);
                temp2.addData(realandimg[0]);
                result.addChild(temp2);
                Box temp3 = new MO(result);
                temp3.addData("+");
                result.addChild(temp3);
                temp2 = new MN(result);
                temp2.addData(realandimg[1]);
                result.addChild(temp2);
                Box temp4 = new MI(result);
                temp4.addData("i");
                result.addChild(temp4);
                temp.getParent().setChild(result,temp.box_id);
              }
              else if (type.equals("complex-polar"))
              {
                Box result = new MRow(temp.getParent());
                makePeerPair(temp,result);
                // Data "r<sep/>t" becomes r followed by e raised to the row i t.
                String magandang[] = getSeparatedData(temp.adata);
                if (magandang == null || magandang.length != 2)
                  throw new PeerException("A <CN> of type "+type+
                                          " must have exactly two children.");
                Box temp2 = new MN(result);
                temp2.addData(magandang[0]); // put in magnitude
                result.addChild(temp2);
                Box temp3 = new MSup(result);
                temp2 = new MI(temp3);
                temp2.addData("e");
                temp3.addChild(temp2);
                Box temp4 = new MRow(temp3);
                temp2 = new MI(temp4);
                temp2.addData("i");
                temp4.addChild(temp2);
                temp2 = new MN(temp4);
                temp2.addData(magandang[1]); // put in angle
                temp4.addChild(temp2);
                temp3.addChild(temp4);
                result.addChild(temp3);
                temp.getParent().setChild(result,temp.box_id);
              }
              else throw new PeerException("Invalid type value for <cn>: "+type);
              break;
      }

      case APPLY:
             process_apply(temp);
             break;

      case FN:
             if (temp.getNumChildren() != 1)
               throw new PeerException("An <FN> has exactly one child element.");
             install_token(temp);
             break;

      case LAMBDA:
      {
             // Every child before the last must be a converted bvar, and the last child is the
             // body. Worked case: [bvar x, bvar y, body] gives row(x , y) ↦ body.
             for (int i=0; i < temp.getNumChildren()-1;i++)
               if (temp.getChild(i).cpeer == null || !temp.getChild(i).cpeer.name.equals("bvar"))
                  throw new PeerException("All but last child of <LAMBDA> must be <BVAR>'s.");
             Box temp1 = new MRow(temp.getParent());
             makePeerPair(temp, temp1);
             Box newRow = new MRow(temp1);
             // Each bvar is a row, and its first child is the variable itself.
             newRow.addChild(temp.getChild(0).getChild(0));
             int kcr = temp.getNumChildren();
             for (int j=1; j < kcr-1; j++)
             {
                Box temp2 = new MO(temp1);
                temp2.addData(",");
                newRow.addChild(temp2);
                newRow.addChild(temp.getChild(j).getChild(0));
             }
             temp1.addChild(newRow);
             Box temp2 = new MO(temp1);
             temp2.addData("&mapsto;");
             temp1.addChild(temp2);
             temp1.addChild(temp.getChild(kcr-1));
             temp.getParent().setChild(temp1,temp.box_id);
             break;
      }

      case INTERVAL:
      {
             if (temp.getNumChildren() != 2)
               throw new PeerException("An <INTERVAL> must have exactly two children.");
             Box result = new MRow(temp.getParent());
             makePeerPair(temp,result);
             // Attribute key 47 picks the brackets, case-insensitively. "open" gives ( ),
             // "open-closed" gives ( ], "closed-open" gives [ ), and anything else or null keeps [
             // ].
             String chr_closure = temp.getAttributeByKey((short) 47);
             String closure[] = {"[","]"};
             if (chr_closure != null)
             {
               chr_closure = chr_closure.toLowerCase();
               if (chr_closure.equals("open")) // it is open-open
               {
                 closure[0] = "(";
                 closure[1] = ")";
               }
               else if (chr_closure.equals("open-closed")) // it is open-closed
                 closure[0] = "(";
               else if (chr_closure.equals("closed-open")) // it is closed-open
                 closure[1] = ")";
             }
             Box temp2 = new MO(result);
             temp2.addData(closure[0]);
             result.addChild(temp2);
             // The result has five children (bracket, start, comma, end, bracket), and
             // install_integral relies on this when it takes indices 1 and 3.
             result.addChild(temp.getChild(0));
             temp2 = new MO(result);
             temp2.addData(",");
             result.addChild(temp2);
             result.addChild(temp.getChild(1));
             temp2 = new MO(result);
             temp2.addData(closure[1]);
             result.addChild(temp2);
             temp.getParent().setChild(result,temp.box_id);
             break;
      }

      case LIST:
      case SET:
      {
             // Builds an opening bracket, an inner row and a closing bracket, with braces for SET
             // and square brackets for LIST. The inner row depends on whether a condition or a
             // bvar comes first.
             Box temp1 = new MRow(temp.getParent());
             makePeerPair(temp,temp1);
             Box temp2 = new MO(temp1);
             if (temp.type == SET)
               temp2.addData("{");
             else temp2.addData("[");
             temp1.addChild(temp2);
             Box newRow = new MRow(temp1);
             int numChildren = temp.getNumChildren();
             if (numChildren > 0)
             {
               Box thisOne = temp.getChild(0);
               Box mid = new MO(newRow);
               mid.addData("&mid;");
               // Condition first: on its own it is shown as is. With one more child the row is
               // child 1 ∣ condition, and any more children raise PeerException.
               if (thisOne.cpeer.name.toLowerCase().equals("condition"))
               {
                 if (numChildren == 1)
                    newRow.addChild(thisOne);
                 else
                 {
                   if (numChildren != 2)
                      throw new PeerException("Within <SET> or <LIST>, a <CONDITION>"+
                                       " can only be followed by either none or one element.");
                   newRow.addChild(temp.getChild(1));
                   newRow.addChild(mid);
                   newRow.addChild(thisOne);
                 }
               }
               else if (thisOne.cpeer.name.toLowerCase().equals("bvar"))
               {
                 // Bvar first: if the last child is not a condition, the row is last ∣
                 // second-to-last, so [bvar x, condition c, e] gives e ∣ c. If the last child is a
                 // condition, all earlier children, the bvar included, are comma-joined before ∣
                 // and the condition.
                 thisOne = temp.getChild(numChildren-1);
                 if (!thisOne.cpeer.name.toLowerCase().equals("condition"))
                 {
                    newRow.addChild(thisOne);
                    newRow.addChild(mid);
                    newRow.addChild(temp.getChild(numChildren-2));
                 }
                 else
                 {
                    newRow.addChild(temp.getChild(0));
                    for (int i=1;i<numChildren-1;i++)
                    {
                       Box comma = new MO(newRow);
                       comma.addData(",");
                       newRow.addChild(comma);
                       newRow.addChild(temp.getChild(i));
                    }
                    newRow.addChild(mid);
                    newRow.addChild(temp.getChild(numChildren-1));
                 }
               }
               else
               {
                 // Plain members are joined by commas, so a SET of [a, b, c] gives { a , b , c }.
                 newRow.addChild(temp.getChild(0));
                 for (int i=1; i < numChildren; i++)
                 {
                    Box comma = new MO(newRow);
                    comma.addData(",");
                    newRow.addChild(comma);
                    newRow.addChild(temp.getChild(i));
                 }
               }
             } // end of - if (numChildren > 0)
             temp1.addChild(newRow);
             temp2 = new MO(temp1);
             if (temp.type == SET)
               temp2.addData("}");
             else temp2.addData("]");
             temp1.addChild(temp2);
             temp.getParent().setChild(temp1,temp.box_id);
             break;
      }

      case MATRIX:
      {
             // The check runs before any box is built, so a bad child leaves the tree unchanged.
             for (int i=0;i<temp.getNumChildren();i++)
               if (temp.getChild(i).cpeer == null || !temp.getChild(i).cpeer.name.equals("matrixrow"))
                  throw new PeerException("All children of <MATRIX> must be <MATRIXROW>'s.");
             Box temp1 = new MRow(temp.getParent());
             makePeerPair(temp,temp1);
             Box temp2 = new MO(temp1);
             temp2.addData("(");
             temp1.addChild(temp2);
             // The rows, already converted to MTr boxes, become the table rows, and the table sits
             // between parentheses.
             MTable matrix = new MTable(temp1);
             copyChildren(temp,matrix,0,-1);
             temp1.addChild(matrix);
             temp2 = new MO(temp1);
             temp2.addData(")");
             temp1.addChild(temp2);
             temp.getParent().setChild(temp1,temp.box_id);
             break;
      }

      case MATRIXROW:
      {
             Box table_row = new MTr(temp.getParent());
             makePeerPair(temp,table_row);
             for (int i=0; i < temp.getNumChildren(); i++)
             {
               MTd temp2a = new MTd(table_row);
               // The range i to i+1 moves exactly one child into each cell.
               copyChildren(temp,temp2a,i,i+1);
               table_row.addChild(temp2a);
             }
             temp.getParent().setChild(table_row,temp.box_id);
             break;
      }

      case VECTOR:
      {
             // Gives ( a , b , c ), with a comma operator between neighbours.
             Box temp1 = new MRow(temp.getParent());
             makePeerPair(temp,temp1);
             Box temp2 = new MO(temp1);
             temp2.addData("(");
             temp1.addChild(temp2);
             temp1.addChild(temp.getChild(0));
             for (int i=1;i < temp.getNumChildren();i++)
             {
               temp2 = new MO(temp1);
               temp2.addData(",");
               temp1.addChild(temp2);
               temp1.addChild(temp.getChild(i));
             }
             temp2 = new MO(temp1);
             temp2.addData(")");
             temp1.addChild(temp2);
             temp.getParent().setChild(temp1,temp.box_id);
             break;
      }

      case CONDITION:
      {
             // The first child must carry a reln, apply or ci peer. Otherwise PeerException is
             // raised.
             if (temp.getNumChildren() == 0 || temp.getChild(0).cpeer == null ||
                (!temp.getChild(0).cpeer.name.equals("reln") &&
                 !temp.getChild(0).cpeer.name.equals("apply") &&
                 !temp.getChild(0).cpeer.name.equals("ci")))
               throw new PeerException("<CONDITION> contains either a single <apply> or <reln> element.");
             Box result = new MRow(temp.getParent());
             makePeerPair(temp,result);
             // The class name is compared exactly. Only a plain MRow child, not a subclass, has
             // its children spliced into the result in order.
             if (temp.getNumChildren() == 1 && temp.getChild(0).getClass().
                                       getName().equals("welmefen.schema.MRow"))
             {
                Box saturn = temp.getChild(0);
                for (int jr=0; jr < saturn.getNumChildren(); jr++)
                   result.addChild(saturn.getChild(jr));
             }
             else result.addChild(temp.getChild(0));
             if (temp.getChild(0).cpeer.name.equals("ci"))
             {
               // For a leading ci, the later children form a list. Ci's are joined by commas, the
               // first child with no peer or named e is preceded by ∣, and the children after it
               // are comma-joined. Worked case: [ci x, ci y, e1] gives x , y ∣ e1.
               boolean starting = true;
               for (int ki=1; ki < temp.getNumChildren(); ki++)
               {
                 if (starting == true && (temp.getChild(ki).cpeer == null ||
                                          temp.getChild(ki).cpeer.name.equals("e")))
                 {
                   Box temp2 = new MO(result);
                   temp2.addData("&mid;");
                   result.addChild(temp2);
                   starting = false;
                 }
                 else
                 {
                   Box temp2 = new MO(result);
                   temp2.addData(",");
                   result.addChild(temp2);
                 }
                 // && binds tighter than ||, so this reads as (still in the ci part and the child
                 // is not a ci) or (past ∣ and the child is not an e).
                 if (starting == true && !temp.getChild(ki).cpeer.name.equals("ci") ||
                     (starting == false && !temp.getChild(ki).cpeer.name.equals("e")))
                    throw new PeerException("Children of <CONDITION> must be <CI>'s followed by <E>'s.");
                 result.addChild(temp.getChild(ki));
               }
             }
             temp.getParent().setChild(result,temp.box_id);
             break;
      }

      case DECLARE:
      {
             // Only an empty row is placed. makePeerPair reparents the declare's children to it,
             // but none are added, so nothing of the declaration is shown.
             MRow myResult = new MRow(temp.getParent());
             makePeerPair(temp, myResult);
             temp.getParent().setChild(myResult,temp.box_id);
             break;
      }

      case RELN:
      {
             // The first child's content_type must be BINARY_REL or NARY_REL. The rest are operands
             // with the relation repeated between them.
             if (temp.getChild(0).cpeer == null ||
                (temp.getChild(0).cpeer.content_type != BINARY_REL &&
                 temp.getChild(0).cpeer.content_type != NARY_REL))
               throw new PeerException("The first child of <RELN> must be a relation.");
             MRow result = new MRow(temp.getParent());
             makePeerPair(temp,result);
             // Operands start at index 1. distributeOp then copies the relation at index 0 between
             // each pair, so a, b, c with = gives a = b = c.
             copyChildren(temp,result,1,-1);
             distributeOp(result,temp.getChild(0));
             temp.getParent().setChild(result,temp.box_id);
             break;
      }

      case LOWLIMIT: case UPLIMIT: case DEGREE: case LOGBASE: case DOMAINOFAPPLICATION: case MOMENTABOUT:
      {
             // These qualifiers must hold exactly one child, which is moved into a row whose peer
             // is marked non-empty. install_integral later unwraps such single-child rows.
             if (temp.getNumChildren() != 1)
               throw new PeerException("<"+temp.name+"/> must have exactly one child.");
             Box parent  = temp.getParent();
             Box row = new MRow(parent);
             makePeerPair(temp,row);
             row.cpeer.empty = false;
             copyChildren(temp,row,0,-1);
             parent.setChild(row,temp.box_id);
             break;
      }

      case BVAR:
      {
             // Unlike the qualifiers above, a bvar may hold more than one child, such as a
             // variable and a degree. install_diff reads them as children 0 and 1.
             Box parent  = temp.getParent();
             Box row = new MRow(parent);
             makePeerPair(temp,row);
             row.cpeer.empty = false;
             copyChildren(temp,row,0,-1);
             parent.setChild(row,temp.box_id);
             break;
      }

      case SEMANTICS:
      {
             MRow row = new MRow(temp.getParent());
             makePeerPair(temp,row);
             copyChildren(temp,row,0,-1);
             temp.getParent().setChild(row,temp.box_id);
             break;
      }

      case ANNOTATION:
             // The annotation is dropped from the parent, and its content peer no longer points at
             // a presentation box.
             temp.getParent().removeChildAt(temp.box_id); // remove this peer
             temp.cpeer.ppeer = null;
             break;

      case XML_ANNOTATION:
      {
             // Attribute key 55 is compared case-insensitively with "mathml-presentation". A match
             // keeps the annotation's children as a row in its slot and removes the parent's first
             // child. Any other value removes the annotation.
             if ("mathml-presentation".equals(temp.getAttributeByKey((short) 55).toLowerCase()))
             {
               MRow row = new MRow(temp.getParent());
               makePeerPair(temp,row);
               copyChildren(temp,row,0,-1);
               temp.getParent().setChild(row,temp.box_id);
               temp.getParent().removeChildAt(0);
             }
             else temp.getParent().removeChildAt(temp.box_id);
             break;
      }

      case COMPOSE:
             install_MO(temp,"&compfn;");
             break;

      case IDENT: install_MI(temp,"id");
                break;

      case FORALL: install_MO(temp,"&forall;");
                break;

      case EXISTS: install_MO(temp,"&exists;");
                break;

      case NEQ: install_MO(temp,"&neq;");
                break;

      case INTEGERS: install_MI(temp,"&Zopf;");
                break;

      case REALS: install_MI(temp,"&Ropf;");
                break;

      case RATIONALS: install_MI(temp,"&Qopf;");
                break;

      case NATURALNUMBERS: install_MI(temp,"&Nopf;");
                break;

      case COMPLEXES: install_MI(temp,"&Copf;");
                break;

      case PRIMES: install_MI(temp,"&Popf;");
                break;

      case EXPONENTIALE: install_MI(temp,"e");
                break;

      case IMAGINARYI: install_MI(temp,"i");
                break;

      case NOTANUMBER: install_MI(temp,"NaN");
                break;

      case TRUE: install_MI(temp,"true");
                break;

      case FALSE: install_MI(temp,"false");
                break;

      case EULERGAMMA: install_MI(temp,"&gamma;");
                break;

      case PI: install_MI(temp,"&pi;");
                break;

      case EMPTYSET: install_MI(temp,"&empty;");
                break;

      case INFINITY: install_MI(temp,"&infin;");
                break;

      case EQUIVALENT: install_MO(temp,"&equiv;");
                break;

      case APPROX: install_MO(temp,"&approx;");
                break;

      case DIVERGENCE: install_MO(temp,"&nabla;&sdot;");
                break;

      case GRAD: install_MO(temp,"&nabla;");
                break;

      case CURL: install_MO(temp,"&nabla;&times;");
                break;

      case LAPLACIAN:
      {
             // Built as ∇ with superscript 2, in the same way as VAR above.
             Box sup2 = new MSup(temp.getParent());
             Box beta = new MO(sup2);
             beta.addData("&nabla;");
             sup2.addChild(beta);
             Box theta = new MN(sup2);
             theta.addData("2");
             sup2.addChild(theta);
             makePeerPair(temp,sup2);
             temp.getParent().setChild(sup2,temp.box_id);
             break;
      }

      case REAL: install_MO(temp,"&Re;");
                break;

      case IMAGINARY: install_MO(temp,"&Im;");
                break;

      case VECTORPRODUCT: install_MO(temp,"&Cross;");
                break;

      case SCALARPRODUCT: install_MO(temp,"&sdot;");
                break;

      case OUTERPRODUCT: install_MO(temp,"&otimes;");
                break;

      case FACTOROF: install_MO(temp,"&mid;");
                break;

      case CARTESIANPRODUCT: install_MO(temp,"&Cross;");
                break;

      case PIECEWISE:
      {
             // The children must be converted piece or otherwise nodes, each of which has already
             // become an MTr.
             if (temp.getNumChildren() == 0)
               throw new PeerException("<PIECEWISE> must have at least one <PIECE>");
             for (int i=0; i < temp.getNumChildren(); i++)
             {
               if (temp.getChild(i).cpeer == null ||
                   (!temp.getChild(i).cpeer.name.equals("piece") &&
                    !temp.getChild(i).cpeer.name.equals("otherwise")))
                 throw new PeerException("The children of <PIECEWISE> must be one or more <PIECE>'s and one optional <OTHERWISE>");
             }
             Box temp1 = new MRow(temp.getParent());
             makePeerPair(temp, temp1);
             Box temp2 = new MO(temp1);
             temp2.addData("{");
             temp1.addChild(temp2);
             Box case_table = new MTable(temp1);
             // Attribute key 31 is set to "left" on the table. No closing brace is added, so the
             // layout is { followed by the rows.
             case_table.setAttributeByKey((short) 31,"left");
             copyChildren(temp,case_table,0,-1);
             temp1.addChild(case_table);
             temp.getParent().setChild(temp1, temp.box_id);
             break;
      }

      case PIECE:
      {
             // Gives a table row with a value cell, then a cell holding "if " and the condition.
             if (temp.getNumChildren() != 2)
               throw new PeerException("The <PIECE> element contains exactly two children.");
             Box table_temp = new MTr(temp.getParent());
             makePeerPair(temp,table_temp);
             Box temp3 = new MTd(table_temp);
             temp3.addChild(temp.getChild(0));
             table_temp.addChild(temp3);
             temp3 = new MTd(table_temp);
             Box newRow = new MRow(temp3);
             Box temp2 = new MText(newRow);
             temp2.addData("if ");
             newRow.addChild(temp2);
             newRow.addChild(temp.getChild(1));
             temp3.addChild(newRow);
             table_temp.addChild(temp3);
             temp.getParent().setChild(table_temp,temp.box_id);
             break;
      }

      case OTHERWISE:
      {
             if (temp.getNumChildren() != 1)
               throw new PeerException("The <OTHERWISE> element contains exactly one child.");
             // Gives a table row with a value cell, then a cell holding the text otherwise.
             Box table_temp = new MTr(temp.getParent());
             makePeerPair(temp,table_temp);
             Box temp3 = new MTd(table_temp);
             temp3.addChild(temp.getChild(0));
             table_temp.addChild(temp3);
             temp3 = new MTd(table_temp);
             Box temp2 = new MText(temp3);
             temp2.addData("otherwise");
             temp3.addChild(temp2);
             table_temp.addChild(temp3);
             temp.getParent().setChild(table_temp,temp.box_id);
             break;
      }

      default: break;
     }
  }

  /**
   * Converts an apply node according to the type of its first child, the operator. Most cases
   * build their own layout and return. The infix types, and IMPLIES and SETDIFF after their count
   * check, break out of the switch to the shared code at the end, which writes the operator
   * between every pair of operands. Child counts include the operator, so one argument means two
   * children.
   */
  static final void process_apply(ContentBox temp) throws PeerException
  {
    Box parent = temp.getParent();
    boolean needsFencing = false;

    // Fencing is considered only when the parent is exactly a ContentBox, compared by class name,
    // and is itself an apply.
    if (parent.getClass().getName().equals("welmefen.schema.ContentBox") &&
                          (((ContentBox)parent).name.toLowerCase()).equals("apply"))
      needsFencing = needsFence(parent,temp);

    // An empty apply becomes an empty row in its slot.
    if (temp.getNumChildren() == 0) // empty apply element
    {
       MRow myRow = new MRow(parent);
       makePeerPair(temp,myRow);
       parent.setChild(myRow,temp.box_id);
       return;
    }

    Box firstChild = temp.getChild(0);
    // Reads the operator's content type. The first child is expected to carry a cpeer.
    int type = firstChild.cpeer.type;
    switch (type)
    {
      // operators placed between the operands
      case EQ: case LT: case LEQ: case GT: case GEQ: case NOTIN: case NOTSUBSET:
      case NOTPRSUBSET: case IN: case SUBSET: case PRSUBSET: case TENDSTO: case PLUS: case TIMES:
      case AND: case OR: case XOR: case UNION: case INTERSECT: case COMPOSE: case NEQ:
      case EQUIVALENT: case APPROX: case VECTORPRODUCT: case SCALARPRODUCT: case OUTERPRODUCT: case FACTOROF: case CARTESIANPRODUCT:
              break;

      case INVERSE:
      {
              if (temp.getNumChildren() != 2)
                throw new PeerException("In <APPLY>:  The function <INVERSE/> must be followed by exactly one child.");
              // Gives the argument with superscript -1, so f becomes f to the power -1.
              Box sup = new MSup(parent);
              makePeerPair(temp,sup);
              Box child = temp.getChild(1);
              child.setParent(sup);
              sup.addChild(child);
              Box power = new MN(sup);
              power.addData("-1");
              sup.addChild(power);
              parent.setChild(sup,temp.box_id);
              return;
      }

      case EXP:
      case TRANSPOSE:
      {
              if (temp.getNumChildren() > 2)
                throw new PeerException("In <APPLY>:  The function <"+firstChild.cpeer.name+
                                        "/> must be followed by one child.");
              // With no argument only the name is shown. With one argument, EXP becomes e
              // raised to it and TRANSPOSE becomes it raised to t.
              Box newBox;
              if (temp.getNumChildren() == 1)
              {
                newBox = new MRow(parent);
                makePeerPair(temp,newBox);
                Box name = new MO(newBox);
                if (firstChild.cpeer.type == EXP)
                  name.addData("exp");
                else name.addData("tr");
                newBox.addChild(name);
              }
              else
              {
                newBox = new MSup(parent);
                makePeerPair(temp,newBox);
                Box child = temp.getChild(1);
                if (firstChild.cpeer.type == EXP)
                {
                  Box e = new MI(newBox);
                  e.addData("e");
                  newBox.addChild(e);
                  child.setParent(newBox);
                  newBox.addChild(child);
                }
                else
                {
                  child.setParent(newBox);
                  newBox.addChild(child);
                  Box t = new MI(newBox);
                  t.addData("t");
                  newBox.addChild(t);
                }
              }
              parent.setChild(newBox,temp.box_id);
              return;
      }

      case FACTORIAL:
      {
              if (temp.getNumChildren() != 2)
                throw new PeerException("In <APPLY>:  The function <FACTORIAL/> must be followed by exactly one child.");
              Box newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              Box child = temp.getChild(1);
              child.setParent(newRow);
              newRow.addChild(child);
              Box exc = new MO(newRow);
              exc.addData("!");
              newRow.addChild(exc);
              parent.setChild(newRow,temp.box_id);
              return;
      }

      case DIV:
      case DIVIDE:
      {
              // Three children are required: operator, numerator and denominator. copyChildren
              // with 1 to 3 moves the last two into the fraction.
              if (temp.getNumChildren() != 3)
                throw new PeerException("In <APPLY>:  The operation <DIVIDE/> must be followed by exactly two children.");
              Box newBox;
              if (needsFencing)
              {
                newBox = new MRow(parent);
                makePeerPair(temp,newBox);
                MFrac frac = new MFrac(newBox);
                // makePeerPair runs twice here. The peer's ppeer ends up pointing at the fraction,
                // while the fenced row also holds cpeer.
                makePeerPair(temp,frac);
                copyChildren(temp,frac,1,3);
                newBox.addChild(frac);
                addFences(newBox);
              }
              else
              {
                newBox = new MFrac(parent);
                makePeerPair(temp,newBox);
                copyChildren(temp,newBox,1,3);
              }
              parent.setChild(newBox,temp.box_id);
              return;
      }

      case MINUS:
      {
              // Binary minus gives a - b through distributeOp, with parentheses when needsFence
              // asked for them.
              if (temp.getNumChildren() == 3)
              {
                MRow newerRow3 = new MRow(parent);
                makePeerPair(temp,newerRow3);
                copyChildren(temp,newerRow3,1,-1);
                distributeOp(newerRow3,firstChild);
                parent.setChild(newerRow3,temp.box_id);
                if (needsFencing)
                   addFences(newerRow3);
                return;
              }
              if (temp.getNumChildren() == 2) // unary minus
              {
                Box newerRow3 = new MRow(parent);
                makePeerPair(temp,newerRow3);
                copyChildren(temp,newerRow3,1,-1);
                newerRow3.insertChildAt(firstChild,0);
                // Key 13 is set to "prefix" on the operator box that was moved to the front of the
                // row.
                firstChild.setAttributeByKey((short) 13,"prefix");
                parent.setChild(newerRow3,temp.box_id);
                if (needsFencing)
                   addFences(newerRow3);
                return;
              }
              throw new PeerException("In <APPLY>:  The function <MINUS/> must be followed by one or two children.");
      }

      case POWER:
      {
              // Base and exponent become the two children of an MSup, in that order.
              if (temp.getNumChildren() != 3)
                 throw new PeerException("In <APPLY>:  The function <"+firstChild.cpeer.name+"/> must be followed by exactly two children.");
              MSup msup_newRow = new MSup(parent);
              makePeerPair(temp,msup_newRow);
              copyChildren(temp,msup_newRow,1,-1);
              parent.setChild(msup_newRow,temp.box_id);
              return;
      }

      case REM:
      {
              if (temp.getNumChildren() != 3)
                 throw new PeerException("In <APPLY>:  The function <REM/> must be followed by exactly two children.");
              Box newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              // Children are placed in the order a, operator, b, giving a mod b.
              newRow.addChild(temp.getChild(1));
              newRow.addChild(temp.getChild(0));
              newRow.addChild(temp.getChild(2));
              parent.setChild(newRow,temp.box_id);
              return;
      }

      case MAX:
      case MIN:
      {
              Box sym_newRow = new MRow(parent);
              makePeerPair(temp,sym_newRow);
              // CONDITION marks the condition. Four children give op_child1 {child3 ∣ child2}.
              // Three with the condition last give op {child1 ∣ child2}, and three with it second
              // give op {child2 ∣ child1}. Anything else lists all arguments in braces.
              if (temp.getNumChildren() == 4 && temp.getChild(2).cpeer.type == CONDITION)
              {
                 Box sym_sub = new MSub(sym_newRow);
                 sym_sub.addChild(temp.getChild(0));
                 sym_sub.addChild(temp.getChild(1));
                 sym_newRow.addChild(sym_sub);
                 Box relnRow = new MRow(sym_newRow);
                 Box temp2 = new MO(relnRow);
                 temp2.addData("{");
                 relnRow.addChild(temp2);
                 relnRow.addChild(temp.getChild(3));
                 temp2 = new MO(relnRow);
                 temp2.addData("&mid;");
                 relnRow.addChild(temp2);
                 relnRow.addChild(temp.getChild(2));
                 temp2 = new MO(relnRow);
                 temp2.addData("}");
                 relnRow.addChild(temp2);
                 sym_newRow.addChild(relnRow);
              }
              else if (temp.getNumChildren() == 3 && temp.getChild(2).cpeer.type == CONDITION)
              {
                 sym_newRow.addChild(temp.getChild(0));
                 Box relnRow = new MRow(sym_newRow);
                 Box temp2 = new MO(relnRow);
                 temp2.addData("{");
                 relnRow.addChild(temp2);
                 relnRow.addChild(temp.getChild(1));
                 temp2 = new MO(relnRow);
                 temp2.addData("&mid;");
                 relnRow.addChild(temp2);
                 relnRow.addChild(temp.getChild(2));
                 temp2 = new MO(relnRow);
                 temp2.addData("}");
                 relnRow.addChild(temp2);
                 sym_newRow.addChild(relnRow);
              }
              else if (temp.getNumChildren() == 3 && temp.getChild(1).cpeer.type == CONDITION)
              {
                 sym_newRow.addChild(temp.getChild(0));
                 Box relnRow = new MRow(sym_newRow);
                 Box temp2 = new MO(relnRow);
                 temp2.addData("{");
                 relnRow.addChild(temp2);
                 relnRow.addChild(temp.getChild(2));
                 temp2 = new MO(relnRow);
                 temp2.addData("&mid;");
                 relnRow.addChild(temp2);
                 relnRow.addChild(temp.getChild(1));
                 temp2 = new MO(relnRow);
                 temp2.addData("}");
                 relnRow.addChild(temp2);
                 sym_newRow.addChild(relnRow);
              }
              else
              {
                 copyChildren(temp,sym_newRow,0,-1);
                 addBraces(sym_newRow);
              }
              // The function-application mark goes right after the first child, which is the
              // operator or the MSub holding it.
              Box apply = new MO(sym_newRow);
              apply.addData("&ApplyFunction;");
              sym_newRow.insertChildAt(apply,1);
              parent.setChild(sym_newRow,temp.box_id);
              return;
      }

      case GCD: case SDEV: case VAR: case MEDIAN: case MODE: case FN: case CSYMBOL: case LCM:
      {
              Box newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              copyChildren(temp,newRow,0,-1);
              parent.setChild(newRow,temp.box_id);
              addParens(newRow);
              // No application mark is added when the function box is an embellished operator.
              if (!newRow.getChild(0).isEmbellishedOp())
              {
                 Box temp2 = new MO(newRow);
                 temp2.addData("&ApplyFunction;");
                 newRow.insertChildAt(temp2,1);
              }
              return;
      }

      case ROOT:
      {
              // Two or three children are allowed: the radicand alone, or a degree and a radicand
              // in either order.
              if (temp.getNumChildren() < 2 || temp.getNumChildren() > 3)
                 throw new PeerException("In <APPLY>:  The function <ROOT/> must be"+
                                         " followed by one or two children.");
              Box padma = null;
              if (getDegree(temp) == null) // without degree
              {
                 padma = new MSqrt(parent);
                 makePeerPair(temp,padma);
                 copyChildren(temp,padma,1,2);
              }
              else
              {
                 padma = new MRoot(parent);
                 makePeerPair(temp,padma);
                 // MRoot takes the base first and the index second, so a leading degree is
                 // swapped: [root, degree 3, x] gives MRoot(x, 3).
                 if (temp.getChild(1).cpeer.name.equals("degree"))
                 {
                   padma.addChild(temp.getChild(2));
                   padma.addChild(temp.getChild(1));
                 }
                 else copyChildren(temp,padma,1,3);
              }
              parent.setChild(padma,temp.box_id);
              return;
      }

      case LN: case SIN: case COS: case TAN: case SEC: case COSEC: case COTAN: case SINH:
      case COSH: case TANH: case SECH: case COSECH: case COTANH: case ARCSIN: case ARCCOS: case ARCTAN:
      case DIVERGENCE: case GRAD: case CURL: case ARG: case REAL: case IMAGINARY:
      case ARCSEC: case ARCCSC: case ARCCOT: case ARCSINH: case ARCCOSH: case ARCTANH: case ARCSECH: case ARCCSCH: case ARCCOTH:
      {
              if (temp.getNumChildren() != 2)
                 throw new PeerException("In <APPLY>:  The unary operator "+
                                     " <"+firstChild.cpeer.name+"/> must be "+
                                     "followed by exactly one child.");
              Box newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              copyChildren(temp,newRow,0,-1);
              if (!(newRow.getChild(0) instanceof MO))
              {
                Box temp2 = new MO(newRow);
                temp2.addData("&ApplyFunction;");
                newRow.insertChildAt(temp2,1);
              }
              if (needsFencing)
                 addFences(newRow);
              parent.setChild(newRow,temp.box_id);
              return;
      }

      case LOG:
      {
              Box tobf = new MRow(parent);
              makePeerPair(temp,tobf);
              // getDegree finds a logbase or degree among the children after the operator.
              Box degree_temp = getDegree(temp);
              if (degree_temp == null) // without logbase/ degree
              {
                 copyChildren(temp,tobf,0,2);
                 Box temp4 = new MO(tobf);
                 temp4.addData("&ApplyFunction;");
                 tobf.insertChildAt(temp4,1);
              }
              else // with logbase/ degree. e.g. log _2
              {
                 // offSet picks the argument: child 2 when child 1 is the base, otherwise child 1.
                 // An exception thrown while reading child 1 leaves offSet at 1.
                 int offSet = 1;
                 try
                 {
                   if (temp.getChild(1).cpeer.name.equals("logbase") || temp.getChild(1).cpeer.name.equals("degree"))
                     offSet = 2;
                 }
                 catch (Exception ee)
                 {
                 }
                 Box sub = new MSub(tobf);
                 sub.addChild(temp.getChild(0));
                 temp.getChild(0).setParent(sub);
                 sub.addChild(degree_temp);
                 degree_temp.setParent(sub);
                 tobf.addChild(sub);
                 Box temp2 = new MO(tobf);
                 temp2.addData("&ApplyFunction;");
                 tobf.addChild(temp2);
                 tobf.addChild(temp.getChild(offSet));
                 temp.getChild(offSet).setParent(tobf);
              }
              parent.setChild(tobf,temp.box_id);
              return;
      }

      case INT: case SUM: case PRODUCT:
              install_integral(temp,type);
              return;

      case DIFF:
      case PARTIALDIFF:
              install_diff(temp,type);
              return;

      case TOTALDIFF:
      {
              Box newerRow = new MRow(parent);
              makePeerPair(temp,newerRow);
              // Gives D x, or D raised to the degree when there is one. Only child 1 is added
              // after the operator.
              Box degree = getDegree(temp);
              if (degree == null) // without degree.
                addDOperator(newerRow,type);
              else // with degree.
              {
                 Box tsup = new MSup(newerRow);
                 addDOperator(tsup,type);
                 tsup.addChild(degree);
                 degree.setParent(tsup);
                 newerRow.addChild(tsup);
              }
              copyChildren(temp,newerRow,1,2);
              parent.setChild(newerRow,temp.box_id);
              return;
      }

      case LIMIT:
      {
              Box[] limits = new Box[2];
              Box newRow = new MRow(parent);
              makePeerPair(temp, newRow);
              // lowlimit or condition goes to slot 0 and bvar to slot 1. Any other child is
              // ignored here.
              for (int limit=1; limit < temp.getNumChildren(); limit++)
              {
                Box newChild = temp.getChild(limit);
                if (newChild.cpeer != null)
                {
                   if (newChild.cpeer.name.equals("lowlimit"))
                      limits[0] = newChild;
                   else if (newChild.cpeer.name.equals("condition"))
                      limits[0] = newChild;
                   else if (newChild.cpeer.name.equals("bvar"))
                      limits[1] = newChild;
                }
              }
              // With neither qualifier, children 0 and 1 are placed as they stand.
              if (limits[0] == null && limits[1] == null)
                 copyChildren(temp,newRow,0,2);
              else
              {
                 Box under = new MUnder(newRow);
                 copyChildren(temp,under,0,1);
                 Box littleRow = new MRow(under);
                 // A lowlimit is shown as var → limit under lim, while a condition is shown alone.
                 // Worked case: [limit, bvar x, lowlimit 0, f] gives MUnder(lim, x → 0), then a
                 // thin space and f.
                 if (limits[0].cpeer.name.equals("lowlimit"))
                 {
                   littleRow.addChild(limits[1]);
                   limits[1].setParent(littleRow);
                   Box temp2 = new MO(littleRow);
                   temp2.addData("&rightarrow;");
                   littleRow.addChild(temp2);
                 }
                 littleRow.addChild(limits[0]);
                 limits[0].setParent(littleRow);
                 under.addChild(littleRow);
                 newRow.addChild(under);
                 // The last child is taken as the expression whose limit is taken.
                 copyChildren(temp,newRow,temp.getNumChildren()-1,-1);
              }
              Box temp2 = new MText(newRow);
              temp2.addData("&ThinSpace;");
              // The thin space goes just before the last child of the row.
              newRow.insertChildAt(temp2,newRow.getNumChildren()-1);
              parent.setChild(newRow,temp.box_id);
              return;
      }

      case MOMENT:
      {
              MRow row = new MRow(parent);
              makePeerPair(temp,row);
              Box degree = getDegree(temp);
              Box about = null;
              // The momentabout qualifier is looked for at child 1 when there is no degree, or at
              // child 2 when there is one. The operands are the children after it. Worked case:
              // [moment, degree 3, momentabout c, X] gives ⟨X^3⟩ with subscript c.
              if (degree == null)
              {
                if (temp.getChild(1).cpeer.name.equals("momentabout"))
                {
                  about = temp.getChild(1);
                  copyChildren(temp,row,2,-1);
                }
                else copyChildren(temp,row,1,-1);
              }
              else if (temp.getChild(2).cpeer.name.equals("momentabout"))
              {
                about = temp.getChild(2);
                copyChildren(temp,row,3,-1);
              }
              else copyChildren(temp,row,2,-1);
              install_moment(row,degree,about);
              parent.setChild(row,temp.box_id);
              return;
      }

      case MEAN:
      {
              MRow row = new MRow(parent);
              makePeerPair(temp,row);
              // Gives ⟨a , b⟩ through install_moment, with no degree and no about.
              copyChildren(temp,row,1,-1);
              install_moment(row,null,null);
              parent.setChild(row,temp.box_id);
              return;
      }

      case SELECT:
      {
              // Two to four children are allowed. One argument is shown alone, two as a subscript,
              // and three as a subscript holding both indices when the first is a matrix.
              if (temp.getNumChildren() < 2 || temp.getNumChildren() > 4)
                throw new PeerException("In <APPLY>:  The function <SELECTOR/> must be followed by one, two or three arguments.");
              Box fontri = null;
              if (temp.getNumChildren() == 2)
              {
                 fontri = temp.getChild(1);
                 // The argument itself takes the apply's peer and its slot.
                 makePeerPair(temp,fontri);
                 parent.setChild(fontri,temp.box_id);
              }
              else if (temp.getNumChildren() == 3)
              {
                 fontri = new MSub(parent);
                 makePeerPair(temp,fontri);
                 fontri.addChild(temp.getChild(1));
                 fontri.addChild(temp.getChild(2));
              }
              else
              {
                 fontri = new MSub(parent);
                 makePeerPair(temp,fontri);
                 Box child = temp.getChild(1);
                 // A matrix, or a ci whose explicit key-50 value is "matrix", gets the subscript
                 // row i , j.
                 if (child.cpeer.name.equals("matrix") || (child.cpeer.name.equals("ci") &&
                                         "matrix".equals(child.cpeer.getExplicitAttribute((short) 50))))
                 {
                    fontri.addChild(temp.getChild(1));
                    Box shamenk = new MRow(fontri);
                    shamenk.addChild(temp.getChild(2));
                    Box coma = new MO(shamenk);
                    coma.addData(",");
                    shamenk.addChild(coma);
                    shamenk.addChild(temp.getChild(3));
                    fontri.addChild(shamenk);
                 }
                 else
                 {
                    fontri.addChild(temp.getChild(1));
                    fontri.addChild(temp.getChild(2));
                 }
              }
              parent.setChild(fontri,temp.box_id);
              return;
      }

      case DETERMINANT:
      case NOT:
      {
              Box newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              copyChildren(temp,newRow,1,-1);
              // The operator is moved back in front of its operands, giving det A or ¬ p.
              newRow.insertChildAt(firstChild,0);
              parent.setChild(newRow,temp.box_id);
              if (needsFencing)
                 addFences(newRow);
              return;
      }

      case IMPLIES:
      case SETDIFF:
              // Only the count is checked here. The shared code after the switch then writes the
              // operator between the two operands.
              if (temp.getNumChildren() != 3)
                 throw new PeerException("In <APPLY>:  The function <"+firstChild.cpeer.name+
                                         "/> must be followed by exactly two children.");
              break;

      case QUOTIENT:
      {
              if (temp.getNumChildren() != 3)
                 throw new PeerException("In <APPLY>:  The function <QUOTIENT/> must be followed by exactly two children.");
              // Gives a over b as a fraction between floor brackets.
              Box newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              Box temp2 = new MO(newRow);
              temp2.addData("&lfloor;");
              newRow.addChild(temp2);
              Box frac = new MFrac(newRow);
              frac.addChild(temp.getChild(1));
              frac.addChild(temp.getChild(2));
              newRow.addChild(frac);
              temp2 = new MO(newRow);
              temp2.addData("&rfloor;");
              newRow.addChild(temp2);
              parent.setChild(newRow, temp.box_id);
              return;
      }

      case ABS:
      case CARD:
      {
              // Gives | x |, and CARD is laid out the same way.
              if (temp.getNumChildren() != 2)
                 throw new PeerException("In <APPLY>:  The function <ABS/> must be followed by exactly one child.");
              Box newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              Box mo = new MO(newRow);
              mo.addData("|");
              newRow.addChild(mo);
              Box child = temp.getChild(1);
              child.setParent(newRow);
              newRow.addChild(child);
              mo = new MO(newRow);
              mo.addData("|");
              newRow.addChild(mo);
              parent.setChild(newRow, temp.box_id);
              return;
      }

      case CONJUGATE:
      {
              if (temp.getNumChildren() != 2)
                 throw new PeerException("In <APPLY>:  The function <CONJUGATE/> must be followed by exactly one child.");
              Box over = new MOver(parent);
              makePeerPair(temp,over);
              Box child = temp.getChild(1);
              child.setParent(over);
              over.addChild(child);
              Box temp2 = new MO(over);
              // Key 7 is set to "true" on the bar, unlike the "false" used on the moment brackets.
              temp2.setAttributeByKey((short) 7,"true");
              temp2.addData("&bar;");
              over.addChild(temp2);
              parent.setChild(over,temp.box_id);
              return;
      }

      case FORALL:
              // The quantifier helper receives the parent and places its result at the apply's
              // slot itself.
              install_forall_exists(parent,temp,"forall",needsFencing);
              return;

      case EXISTS:
              install_forall_exists(parent,temp,"exists",needsFencing);
              return;

      case LAPLACIAN:
      {
              if (temp.getNumChildren() != 2)
                 throw new PeerException("In <APPLY>:  The unary operator "+
                                     " <"+firstChild.cpeer.name+"/> must be "+
                                     "followed by exactly one child.");
              // The converted ∇² MSup stays first and the argument follows, with no application
              // mark.
              MRow newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              copyChildren(temp,newRow,0,-1);
              if (needsFencing)
                 addFences(newRow);
              parent.setChild(newRow,temp.box_id);
              return;
      }

      case CEILING:
      {
              if (temp.getNumChildren() != 2)
                 throw new PeerException("In <APPLY>:  The function <CEILING/> must be followed by exactly one child.");
              Box newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              Box temp2 = new MO(newRow);
              temp2.addData("&lceil;");
              newRow.addChild(temp2);
              Box child = temp.getChild(1);
              child.setParent(newRow);
              newRow.addChild(child);
              temp2 = new MO(newRow);
              temp2.addData("&rceil;");
              newRow.addChild(temp2);
              parent.setChild(newRow,temp.box_id);
              return;
      }

      case FLOOR:
      {
              if (temp.getNumChildren() != 2)
                 throw new PeerException("In <APPLY>:  The function <FLOOR/> must be followed by exactly one child.");
              Box newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              Box temp2 = new MO(newRow);
              temp2.addData("&lfloor;");
              newRow.addChild(temp2);
              Box child = temp.getChild(1);
              child.setParent(newRow);
              newRow.addChild(child);
              temp2 = new MO(newRow);
              temp2.addData("&rfloor;");
              newRow.addChild(temp2);
              parent.setChild(newRow,temp.box_id);
              return;
      }

      case DOMAIN: case CODOMAIN: case IMAGE:
      {
              Box newRow = new MRow(parent);
              makePeerPair(temp,newRow);
              copyChildren(temp,newRow,0,-1);
              parent.setChild(newRow,temp.box_id);
              // The application mark is added here whatever the first child is.
              addParens(newRow);
              Box temp2 = new MO(newRow);
              temp2.addData("&ApplyFunction;");
              newRow.insertChildAt(temp2,1);
              return;
      }

      default: // <apply> is user-defined construct .. can't do much to format..
      {
              MRow mine = new MRow(parent);
              makePeerPair(temp,mine);
              copyChildren(temp,mine,0,-1);
              // A lone operator child is placed as is. With arguments, they are parenthesized
              // unless child 1 is a row that already starts with "(".
              if (mine.getNumChildren() > 1)
              {
                Box first = mine.getChild(0);
                Box newChild = mine.getChild(1);
                if (newChild instanceof MRow && newChild.getNumChildren() > 0)
                {
                  if (!"(".equals(newChild.getChild(0).udata))
                    addParens(mine);
                }
                else addParens(mine);
                if (first instanceof MRow)
                {
                    // A row of one child is replaced by that child. A row of several children that
                    // does not already start with "(" gets parentheses, so the function part reads
                    // as one unit.
                    if (first.getNumChildren() == 1)
                       mine.setChild(first.getChild(0),0);
                    else if (first.getNumChildren() > 1 && !"(".equals(first.getChild(0).udata))
                       addFences(first);
                }
                if ( !first.isEmbellishedOp())
                {
                  Box temp2 = new MO(mine);
                  temp2.addData("&ApplyFunction;");
                  mine.insertChildAt(temp2,1);
                }
              }
              parent.setChild(mine,temp.box_id);
              return;
      }
    } // end of switch()

    // the operator is repeated between each pair of operands
    MRow newRow = new MRow(parent);
    makePeerPair(temp,newRow);
    // The shared infix layout takes operands from index 1. distributeOp then puts a copy of the
    // operator between each pair, so [plus, a, b, c] gives a + b + c.
    copyChildren(temp,newRow,1,-1);
    distributeOp(newRow,firstChild);
    if (needsFencing)
       addFences(newRow);
    parent.setChild(newRow,temp.box_id);
  }

  /**
   * TOTALDIFF gives the capital D, PARTIALDIFF the partial sign, any other type the ordinary d.
   */
  static final void addDOperator(Box surd,int type)
  {
     Box newBox = new MO(surd);
     if (type == TOTALDIFF)
        newBox.addData("&CapitalDifferentialD;");
     else if (type == PARTIALDIFF)
        newBox.addData("&PartialD;");
     else newBox.addData("&DifferentialD;");
     surd.addChild(newBox);
  }

  /**
   * Puts ( at the front and ) at the end of the same row, around all of its children.
   */
  static final void addFences(Box oldRow)
  {
    Box temp = new MO(oldRow);
    temp.addData("(");
    oldRow.insertChildAt(temp,0);
    temp = new MO(oldRow);
    temp.addData(")");
    oldRow.addChild(temp);
  }

  /**
   * Keeps child 0 as the function and moves children 1 onward into a new last child: a row of (,
   * the arguments joined by commas, and ). Worked case: [f, a, b] gives [f, ( a , b )].
   */
  static final void addParens(Box surd)
  {
    Box newBox = new MRow(surd);
    Box newBox1 = new MO(surd);
    newBox1.addData("(");
    newBox.addChild(newBox1);
    int lastChild = surd.getNumChildren()-1;
    // Each pass removes index 1, so the loop takes the arguments in order. The last one is removed
    // after the loop, so no comma follows it.
    for(int et=1; et < lastChild; et++)
    {
      newBox.addChild(surd.removeChildAt(1));
      newBox1 = new MO(newBox); // add comma
      newBox1.addData(",");
      newBox.addChild(newBox1);
    }
    newBox.addChild(surd.removeChildAt(1));
    newBox1 = new MO(newBox);
    newBox1.addData(")");
    newBox.addChild(newBox1);
    surd.addChild(newBox);

    // an fn wrapping an apply gets its own parentheses
    Box aztec = surd.getChild(0);
    // If the function is a converted fn whose own first child is an apply, the function part is
    // replaced by a row holding its children in parentheses.
    if (aztec.cpeer != null && aztec.cpeer.name.equals("fn") &&
        aztec.getChild(0).cpeer.name.equals("apply"))
    {
       newBox = new MRow(surd); // a row to hold fence
       // add open fence..
       newBox1 = new MO(newBox);
       newBox1.addData("(");
       newBox.addChild(newBox1);
       copyChildren(surd.getChild(0),newBox,0,-1);
       // add close fence..
       newBox1 = new MO(newBox);
       newBox1.addData(")");
       newBox.addChild(newBox1);
       surd.setChild(newBox,0);
    }
  }

  /**
   * Same shape as addParens but with braces: child 0 stays, and the rest become { a , b },
   * appended last.
   */
  static final void addBraces(Box simba)
  {
    Box surd = new MRow(simba);
    Box newBox = new MO(simba);
    newBox.addData("{");
    surd.addChild(newBox);
    int lastChild = simba.getNumChildren()-1;
    for (int et=1; et < lastChild; et++)
    {
      surd.addChild(simba.removeChildAt(1));
      newBox = new MO(surd); // add comma
      newBox.addData(",");
      surd.addChild(newBox);
    }
    surd.addChild(simba.removeChildAt(1));
    newBox = new MO(surd);
    newBox.addData("}");
    surd.addChild(newBox);
    simba.addChild(surd);
  }

  /**
   * Unlike addParens, this takes every child, child 0 included, into ⟨ … ⟩ with commas, so [a, b]
   * gives [⟨ a , b ⟩].
   */
  static final void addBrackets(Box surd)
  {
     Box newBox = new MRow(surd);
     Box newBox1 = new MO(surd);  // brackets
     newBox1.addData("&langle;");
     newBox.addChild(newBox1);
     int lastChild = surd.getNumChildren()-1;
     for(int et=0; et < lastChild; et++)
     {
       newBox.addChild(surd.removeChildAt(0));
       newBox1 = new MO(newBox); // add comma
       newBox1.addData(",");
       newBox.addChild(newBox1);
     }
     newBox.addChild(surd.removeChildAt(0));
     newBox1 = new MO(newBox);
     newBox1.addData("&rangle;");
     newBox.addChild(newBox1);
     surd.addChild(newBox);
  }

  /**
   * Inserts + between neighbouring children. It walks from the right, so an insert at i does not
   * shift the positions still to be visited: [1, n] gives [1, +, n].
   */
  static final void addPlus(Box surd)
  {
     for(int i=surd.getNumChildren()-1; i > 0; i--)
     {
        Box plusOp = new MO(surd);
        plusOp.addData("+");
        surd.insertChildAt(plusOp,i);
     }
  }

  /**
   * Moves the children of child1 from start up to, but not including, end into surd, and sets each
   * one's parent to surd. An end of -1 means through the last child. The children are not removed
   * from child1 here.
   */
  static final void copyChildren(Box child1, Box surd, int start, int end)
  {
    Box child2 = null;
    if (end == -1) end = child1.getNumChildren();
    for (int i=start; i < end; i++)
    {
      child2 = child1.getChild(i);
      child2.setParent(surd);
      surd.addChild(child2);
    }
  }

  /**
   * Writes a copy of the operator box temp between each pair of children of surd. It inserts from
   * the right, so [a, b, c] becomes [a, b, op, c] and then [a, op, b, op, c]. The first copy, the
   * one linked to the content peer, lands in the rightmost gap.
   */
  static final void distributeOp(Box surd, Box temp)
  {
    Box temp1 = temp.getCopy();
    temp1.cpeer = temp.cpeer;
    temp1.cpeer.ppeer = temp1;
    for (int et=surd.getNumChildren()-1; et > 0; et--)
    {
      surd.insertChildAt(temp1,et);
      temp1 = temp1.getCopy();
    }
  }

  /**
   * Returns the first child after index 0 whose cpeer is named degree or logbase, or null if there
   * is none. Setting stc to the child count ends the loop after a match. On each non-matching
   * child degree_temp is reset to null, so null comes out when nothing matches.
   */
  static final Box getDegree(Box child)
  {
    Box degree_temp = null;
    int stc = 1;
    while (stc < child.getNumChildren())
    {
      degree_temp = child.getChild(stc);
      if (degree_temp.cpeer == null)
         degree_temp = null;
      else if (degree_temp.cpeer.name.equals("degree"))
         stc = child.getNumChildren();
      else if (degree_temp.cpeer.name.equals("logbase"))
         stc = child.getNumChildren();
      else degree_temp = null;
      stc++;
    }
    return degree_temp;
  }

  /**
   * Builds the derivative fraction from nAV bound variables in arbvarlist, with variables at even
   * slots and their degrees right after them. The denominator gets d x for each variable, or d x^n
   * when x has a degree. The numerator is a plain d when the degrees sum to 1. Otherwise d is
   * raised to deg if given, else to the integer sum, else to the degrees joined with +.
   */
  static final MFrac getDSymbol(Box parent, Box arbvarlist[], Box deg, int nAV, int type)
  {
      MFrac MFrac1 = new MFrac(parent);
      Box numerator = new MRow(MFrac1);
      Box denominator = new MRow(MFrac1);
      Box numerTemp = new MSup(numerator);
      Box numerTemp1 = new MRow(numerTemp);
      Box tempVar = null, pxx = null, smt = null;
      // Each variable without a degree counts 1, and each integer degree adds its value.
      int degSum = 0;
      // Set to 1 once a degree is not an integer. After that no more parsing is tried, and the
      // exponent is built from numerTemp1 instead.
      int isIntSum = 0;
      for (int i=0; i < nAV; i++)
      {
        tempVar = arbvarlist[2*i];
        pxx = arbvarlist[2*i+1]; // pxx : partial expression..
        addDOperator(denominator,type);
        if (pxx == null)
        {
           denominator.addChild(tempVar);
           degSum ++;
           smt = new MN(numerTemp1);
           smt.addData("1");
           numerTemp1.addChild(smt);
        }
        else
        {
          Box mx = new MSup(denominator);
          mx.addChild(tempVar);
          mx.addChild(pxx.getCopy());
          denominator.addChild(mx);
          if (isIntSum == 0)
          {
            try
            {
              // The data of the degree's first child is parsed, so a degree box holding 2 adds 2.
              degSum += (Integer.parseInt(pxx.getChild(0).adata));
            }
            catch (NumberFormatException excpt)
            {
              isIntSum = 1;
            }
          }
          // The degree's value box is moved into numerTemp1, while the denominator uses a copy.
          numerTemp1.addChild(pxx.getChild(0));
        }
      }
      // Worked case: x with degree 2 and y without gives degSum 3, so the result is d^3 over d x^2
      // d y. A single variable with no degree gives degSum 1, a plain d over d x.
      if (degSum == 1 && isIntSum == 0)
         addDOperator(numerator,type);
      else // add power..
      {
         addDOperator(numerTemp,type);
         // An overall degree from the apply replaces any computed sum.
         if (deg != null)
            numerTemp.addChild(deg);
         else if (isIntSum != 0) // can't set degSum..
         {
           // the degrees are joined with '+'s
           addPlus(numerTemp1);
           // For x and y with degree n, numerTemp1 holds 1 and n, and the exponent reads 1 + n.
           numerTemp.addChild(numerTemp1);
         }
         else
         {
            smt = new MN(numerTemp);
            smt.addData(""+degSum);
            numerTemp.addChild(smt);
         }
         numerator.addChild(numerTemp);
      }
      MFrac1.addChild(numerator);
      MFrac1.addChild(denominator);
      return MFrac1;
  }

  /**
   * Builds d over d x for the single variable deflt. With deg it builds d^n over (d x)^n, where
   * the denominator is a row of d, a very thin space and x, raised to a copy of deg. The deg box
   * itself goes to the numerator.
   */
  static final MFrac getDSymbol(Box parent, Box deflt,  Box deg, int type)
  {
      MFrac MFrac1 = new MFrac(parent);
      Box numerator = null, denominator = null, pxx = null;
      if (deg == null)
      {
         addDOperator(MFrac1,type);
         denominator = new MRow(MFrac1);
         addDOperator(denominator,type);
         denominator.addChild(deflt);
         deflt.setParent(denominator);
      }
      else
      {
         numerator = new MSup(MFrac1);
         denominator = new MSup(MFrac1);
         addDOperator(numerator,type);
         numerator.addChild(deg);
         deg.setParent(numerator);
         MFrac1.addChild(numerator);
         Box newRow = new MRow(denominator);
         addDOperator(newRow,type);
         Box space = new MText(newRow);
         space.addData("&VeryThinSpace;");
         newRow.addChild(space);
         newRow.addChild(deflt);
         deflt.setParent(newRow);
         denominator.addChild(newRow);
         pxx = deg.getCopy();
         denominator.addChild(pxx);
         pxx.setParent(denominator);
      }
      MFrac1.addChild(denominator);
      return MFrac1;
  }

  /**
   * Higher numbers bind tighter. EQ is lowest at 0, MINUS and PLUS share 1, every unlisted type gets
   * 2, DIV, DIVIDE and TIMES get 3, and POWER is highest at 4. Only the relative order matters to
   * needsFence.
   */
  private static final int getOperatorPrecedence(int v)
  {
    // Any type not matched below keeps the middle value 2.
    int precedence = 2;
    switch(v)
    {
      case EQ: precedence = 0; break;
      case DIV: case DIVIDE: case TIMES:
              precedence = 3; break;
      case MINUS: case PLUS:
              precedence = 1; break;
      case POWER: precedence = 4; break;
      default : break;
    }
    return precedence;
  }

  /**
   * Converts the string into two separate numbers.
   * If the string has no separator, it returns null.
   * It does not validate for formedness of numbers.
   * @param data String containing two numbers separated by 'sep'
   * @return String array of two numbers or null
   */
  private static final String[] getSeparatedData(String data)
  {
     String numbers[] = new String[2];
     int posn = data.indexOf("<sep/>");
     if (posn < 0)
        return null;
     numbers[0] = data.substring(0,posn);
     // 6 is the length of "<sep/>", so "3<sep/>4" gives posn 1 and the parts "3" and "4". A second
     // <sep/> stays inside the second part.
     numbers[1] = data.substring(posn + 6);
     return numbers;
  }

  /**
   * Sets ppeer with some contents of cpeer.
   */
  static final void makePeerPair(ContentBox cpeer,Box ppeer)
  {
    // Every child of the content node is reparented to the new box before the link is made. The
    // children are not added to the box here; each caller does that itself.
    for (int i=0; i < cpeer.getNumChildren(); i++)
       cpeer.getChild(i).setParent(ppeer);
    // The link runs both ways: the new box holds the content peer, and the peer's ppeer now points
    // at the new box, replacing any earlier target.
    ppeer.cpeer = cpeer.cpeer;
    ppeer.cpeer.ppeer = ppeer;
  }

  /**
   * Decides whether the apply child, used as an argument of the apply parent, needs parentheses. A
   * parent whose first child has no content peer fences only its own first child. Otherwise the
   * two operators' precedences are compared. A MINUS parent fences a child of equal or lower
   * precedence. Other parents fence only a strictly lower one, so 3 over 1 fences but 1 over 3
   * does not.
   */
  private static final boolean needsFence(Box parent,Box child)
  {
    boolean fenceIt = false;
    // Parent operators for which no fence is added. The trailing 0 ends the scan in the loop
    // below.
    int ignoredTypes[] = {DETERMINANT, MAX, MIN, GCD, MEAN, MEDIAN, MODE, FN, SDEV, ROOT, EXP,
                          LIMIT, TRANSPOSE, CONJUGATE, VAR, DIVIDE, REM, ABS, FLOOR, CEILING,
                          FORALL, EXISTS, 0};

    Box firstBox = parent.getChild(0);
    // When the parent's operator has no content peer, only the apply sitting at the parent's first
    // position is fenced.
    if (firstBox.cpeer == null)
    {
        if (child == parent.getChild(0))
          fenceIt = true;
    }
    if (firstBox == null || firstBox.cpeer == null) return fenceIt;
    ContentBox firstChild = firstBox.cpeer;
    // The child apply's own operator, read from its first child.
    ContentBox otherChild = child.getChild(0).cpeer;

    if (firstChild.type == MINUS)
    {
       if (getOperatorPrecedence(firstChild.type) >=
          getOperatorPrecedence(otherChild.type))
           fenceIt = true;
    }
    else if (otherChild.type == MINUS && child.getNumChildren() == 2) // unary minus?
    {
       // A two-child MINUS apply is fenced everywhere except as the third child of a POWER parent.
       // process_apply puts that child in the MSup superscript, where it stays bare.
       if (firstChild.type == POWER && child == parent.getChild(2))
       {}
       else fenceIt = true;
    }
    else if (firstChild.content_type == UNARY_OP) fenceIt = true;
    else if (firstChild.content_type == EXCEP_OP) fenceIt = true;
    else if (getOperatorPrecedence(firstChild.type) >
          getOperatorPrecedence(otherChild.type)) fenceIt = true;
    // A positive decision is cancelled when the parent operator is in the ignored list, so a PLUS
    // apply inside an ABS apply gets no parentheses.
    if (fenceIt)
      for (int i=0; ignoredTypes[i] != 0 && fenceIt == true; i++)
      {
         if (firstChild.type == ignoredTypes[i]) fenceIt = false;
      }
    return fenceIt;
  }
}
