package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

/** Parental class for &lt;munder&gt;, &lt;mover&gt;, and &lt;munderover&gt; elements */
public class MUnderover extends MScripts {

 /** Flag for whether the overscript should be handled as an accent */
 boolean accent_over = false;
 /** Flag for whether the underscript should be handled as an accent */
 boolean accent_under = false;

 public MUnderover(Box p) {
  super(p);
  type = 8;
 }

 public MUnderover() {
  super();
  type = 8;
 }

 public MUnderover(Equation eqn) {
  super(eqn);
  type = 8;
 }

 public void size() {
  // Reset on every sizing so a later, narrower layout goes back to the normal form.
  useLinearForm = false;
  super.size();
  int defaultFontWidth = fm.charWidth('M');

  // Breaking is considered only beyond six 'M' widths; for example, with M = 10 the width must
  // exceed 60.
  if (my_view.linebreak && width > 6 * defaultFontWidth) { // line-break candidates

   atomic = false;
   // NOTE: this doesn't make sure that each child has content! We don't check
   // for i.e. base.children.size == 0...

   Box b = getChild(0);
   Box u = getChild(1);
   Box o = getChild(2);
   if ((u.getWidth() > defaultFontWidth) &&
    (o.getWidth() > defaultFontWidth)) {
    // Both scripts wider than one M: kept whole if it fits within the display minus both indents.
    // Otherwise it is rewritten as MSup(MSub(base, under), over).
    if (width < my_view.getDisplayWidth() - 2 * my_view.indent) {
     atomic = true;
    } else {
     useLinearForm = true;
     // The rewrite is built once and reused; its children keep this element as parent.
     if (lb_rewrite == null) {
      lb_rewrite = new MSup(this.parent);
      Box u_m = new MSub(lb_rewrite);
      lb_rewrite.addChild(u_m);
      u_m.addChild(b);
      b.setParent(this);
      u_m.addChild(u);
      u.setParent(this);
      lb_rewrite.addChild(o);
      o.setParent(this);
     }
     lb_rewrite.layout();
     width = lb_rewrite.getWidth();
     ascent = lb_rewrite.getAscent();
     descent = lb_rewrite.getDescent();
     height = ascent + descent;
    }
   }
  }

 } // size

 public void setChildDepths() {
  String x;
  x = getAttributeByKey((short) 28);
  // An explicit accent value counts only if it is exactly "true" or "false". Otherwise it comes
  // from the script's core operator.
  if (x == null || ("true".equals(x) == false && "false".equals(x) == false)) {
   Box op = BoxUtilities.getCoreOperator(this.getChild(2));
   if (op != null)
    accent_over = "true".equals(op.getAttributeByKey((short) 28));
   else
    accent_over = false;
  } else
   accent_over = "true".equals(x);

  x = getAttributeByKey((short) 27);
  if (x == null || ("true".equals(x) == false && "false".equals(x) == false)) {
   Box op = BoxUtilities.getCoreOperator(this.getChild(1));
   if (op != null)
    accent_under = "true".equals(op.getAttributeByKey((short) 28));
   else
    accent_under = false;
  } else
   accent_under = "true".equals(x);

  // accented scripts keep the depth of the base
  base.depth = depth;
  // Non-accent scripts sit one level deeper.
  if (!accent_over)
   high.depth = depth + 1;
  else
   high.depth = depth;

  if (!accent_under)
   low.depth = depth + 1;
  else
   low.depth = depth;

 }

 public void sizeScripts() {
  // condition ExtendedChar overscripts and arrow underscripts
  Box s_op = BoxUtilities.getCoreOperator(high);
  if (s_op != null) {
   if (s_op instanceof MO) {
    int _w = base.getWidth();
    // With italic correction, the stretched overscript is narrowed by 4*itc*base height.
    if (itc != 0) {
     _w -= 4 * itc * base.getHeight();
    }
    ((MO) s_op).widthTo(_w);
    ((MO) s_op).noLayout = true;
    high.layout();
   } // case: expression 'high' is an operator
  } // case: found an operator to present graphically within 'high'
  Box u_op = BoxUtilities.getCoreOperator(low);
  if (u_op != null) {
   if (u_op instanceof MO) {

    ( (MO)u_op).widthTo(base.getWidth());

    ((MO) u_op).noLayout = true;
    low.layout();
   } // case: expression 'low' is an operator
  } // case: found an operator to present graphically within 'low'
  /////////////////////////////////////////////////////////////////////////////////
  // stretch an operator base to the wider script; arrows get extra width
  u_op = BoxUtilities.getCoreOperator(base);
  if (u_op != null) {
   if (u_op instanceof MO) {

    int w = low.getWidth();
    int hi = high.getWidth();
    w = (w > hi ? w : hi);

    if (u_op.udata.length() == 1) {
     char c = u_op.udata.charAt(0);
     // Arrow bases stretch to 1.4 times the wider script: 50 becomes 70.
     if ((c == '\ue190') || (c == '\ue192') ||
      (c == '\ue194') || (c == '\u2190') || (c == '\u2192') ||
      (c == '\u2194') || (c == '\u21c0'))
      w *= 1.4;
    }
    ((MO) u_op).widthTo(w);

    ( (MO)u_op).noLayout = true;
    base.layout();
    truebasewidth = base.getWidth();
    // The operator's own lspace and rspace are excluded from the base width.
    if (base instanceof MO)
     truebasewidth -= lspace + rspace;

    if (itc != 0) {
     truebasewidth += (int) (0.2 * xheight);
    }
   } // case: expression 'base' is an operator
  } // case: found an operator to present graphically within 'base'
  //////////////////////////////////////////////////////////////////////////////
  if (this.move_scripts == true)
   sizeSubSup();
  else {
   int OverGap = 0;

   // With xheight 10, an accent gap of 0.7 truncates to 0 and is raised to 1; otherwise the gap is
   // 2.
   if (accent_over || high.getHeight() == 0)
    OverGap = (int) (0.07 * xheight);
   else
    OverGap = (int) (0.25 * xheight);
   if (OverGap < 1)
    OverGap = 1;

   int UnderGap = 0;
   if (accent_under || low.getHeight() == 0)
    UnderGap = (int) (0.1 * xheight);
   else {
    UnderGap = (int) (0.25 * xheight);
    // A short underscript gets extra room. With xheight 20 and height 8, the gap is 5 + (18 - 8) =
    // 15.
    if (low.getHeight() < (0.6 * xheight))
     UnderGap += (int) (0.90 * xheight - low.getHeight());

   }
   if (UnderGap < 2)
    UnderGap = 2;

   sizeUnderOver(UnderGap, OverGap);
  }

 }

 public void position() {

  // In linear form the rewrite was already laid out in size(), so only its origin is set.
  if (useLinearForm == true) {
   lb_rewrite.setTop(0);
   lb_rewrite.setLeft(0);
  } else {
   if (move_scripts == true)
    this.positionSubSup();
   else
    this.positionUnderOver();
  }
 } // position

 public boolean stretchTo(int a, int d) {
  boolean changed = false;

  if (useLinearForm == true) {
   return lb_rewrite.stretchTo(a, d);
  }

  Box u_op = this.getChild(0);
  if (u_op.isEmbellishedOp()) {

   // Stretches only when asked for more than the current extent. The gaps here are 0 for accents
   // or empty scripts, with no minimum.
   if (ascent < a || descent < d) {
    changed |= u_op.stretchTo(a, d);
   }

   if (move_scripts == true) {
    this.sizeSubSup();
    this.positionSubSup();
   } else {
    int OverGap = 0;

    if (accent_over || high.getHeight() == 0)
     OverGap = 0;
    else
     OverGap = (int) (0.25 * xheight);

    int UnderGap = 0;
    if (accent_under || low.getHeight() == 0)
     UnderGap = 0;
    else
     UnderGap = (int) (0.25 * xheight);

    sizeUnderOver(UnderGap, OverGap);
    this.positionUnderOver();
   } // else
  }

  return (changed);
 }

 public void paint(Graphics g, int aleft, int atop) {
  paintBackground(g, aleft, atop);
  if (useLinearForm == true) {
   lb_rewrite.paint(g, aleft + left, atop + top);
  } else {
   super.paint(g, aleft, atop);
  }
  absleft = aleft + left;
  abstop = atop + top;
 }
}
