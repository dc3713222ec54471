package welmefen.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import browser.AppletHost;
import welmefen.ViewerControl;

/**
 * The rules of the model that every equation rests on: the operator dictionary by form,
 * attribute defaults and units, and printing into a StringBuffer.
 */
public class CoreRulesTest {

    private static Box laidOut(String mml) throws Exception {
        ViewerControl v = (ViewerControl) AppletHost.start("welmefen.ViewerControl", 400, 120, "eq=x");
        v.setMathML(mml);
        return v.eq.root;
    }

    @Test
    public void operatorsTakeTheFormOfTheirPlaceAndEachItsOwnCopy() throws Exception {
        Box row = laidOut("<math><mrow><mo>-</mo><mi>x</mi><mo>-</mo><mi>y</mi><mo>!</mo>"
                + "<mo>-</mo><mi>z</mi><mo>&#x2605;</mo></mrow></math>").getChild(0);
        MO sign = (MO) row.getChild(0), minus = (MO) row.getChild(2), fact = (MO) row.getChild(4);
        // prefix minus binds tighter than infix minus; the factorial, placed as infix, falls back
        // to its only (postfix) form, which binds tighter still
        assertTrue(sign.op.precedence > minus.op.precedence && fact.op.precedence > sign.op.precedence);
        assertTrue(minus.op.binaryop && !sign.op.binaryop);
        // each operator lays out in its own copy of the dictionary entry
        assertNotSame(minus.op, ((MO) row.getChild(5)).op);
        // an operator the dictionary lacks gets the default properties
        assertEquals(0, ((MO) row.getChild(7)).op.precedence);
    }

    @Test
    public void attributesFallBackToDefaultsAndConvertTheirUnits() throws Exception {
        Box root = laidOut("<math><mspace width='thickmathspace' height='2ex'/>"
                + "<mstyle mathsize='2in'><mi>q</mi></mstyle><mtable><mtr><mtd><mi>a</mi></mtd></mtr></mtable></math>");
        Box mspace = root.getChild(0), mstyle = root.getChild(1), mtable = root.getChild(2);
        assertEquals("0.277778", mspace.getAttributeByKey((short) 14));       // named space, in em
        assertEquals(2.0, Float.parseFloat(mspace.getAttributeByKey((short) 15)), 1e-4); // ex
        assertEquals("144", mstyle.getAttributeByKey((short) 82));              // inches to points
        assertEquals("none", mtable.getAttributeByKey((short) 36));             // frame default
        assertEquals("1.0 0.8", mtable.getAttributeByKey((short) 32) + " " + mtable.getAttributeByKey((short) 33));
    }

    @Test
    public void anEntityOrALoneAmpersandCountsAsOneCharacterOfText() throws Exception {
        Box text = laidOut("<math><mtext>ab</mtext></math>").getChild(0);
        assertEquals(1, text.insertData("&", 1));
        assertEquals("a&b", text.udata);
        text.setData();
        assertTrue(text.removeData(2));
        assertEquals("a&", text.adata);
        // an entity counts as one character where text is inserted
        Box greek = laidOut("<math><mtext>&alpha;b</mtext></math>").getChild(0);
        greek.insertData("x", 1);
        assertEquals("&alpha;xb", greek.adata);
    }
}
