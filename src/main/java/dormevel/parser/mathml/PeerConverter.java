/*
 * Turns content-markup boxes into presentation boxes: each converted content box is swapped, in
 * its parent's slot given by its box_id, for a newly built presentation box whose Peer records the
 * content element's name, type, content type, data, attributes and children. makeEquiv dispatches
 * on the box's type code, turning operators into MO boxes, tokens into MI, MN or MO boxes, and
 * containers such as braced lists, intervals and matrices into rows and tables. An apply box goes
 * to process_apply, which switches on the peer type of its first child and hands the
 * integral-style and derivative layouts to install_integral and install_diff. Many checks read the
 * peers of a box's children, so children are expected to be converted before their parent.
 * addParens, addFences, distributeOp and copyChildren assemble separators and move children, and
 * malformed input raises PeerException.
 */
package dormevel.parser.mathml;

import dormevel.constants.AttributeConstants;
import dormevel.schema.Box;
import dormevel.schema.ContentBox;
import dormevel.schema.MFrac;
import dormevel.schema.MI;
import dormevel.schema.MMultiscripts;
import dormevel.schema.MN;
import dormevel.schema.MO;
import dormevel.schema.MOver;
import dormevel.schema.MRoot;
import dormevel.schema.MRow;
import dormevel.schema.MSqrt;
import dormevel.schema.MSub;
import dormevel.schema.MSubsup;
import dormevel.schema.MSup;
import dormevel.schema.MTable;
import dormevel.schema.MTd;
import dormevel.schema.MTr;
import dormevel.schema.MUnder;
import dormevel.schema.Peer;

/**
 * MathML Content-Markup Peer Extensions
 *
 */
public class PeerConverter implements MathMLConstants, AttributeConstants {

    /**
     * copy operator into every gap between the children of an apply
     *
     * @param apply      MathML <APPLY> box to have elements inserted into it's gaps
     * @param operator   element to be inserted
     *
     */
    static final void distributeOp( Box apply, Box operator ) {
        // Each gap gets its own box: the first copy has its peer cleared, and every later insert
        // uses a fresh copy of the previous one, so the same box object is never inserted twice.
        Box op = operator.getCopy();
        op.my_peer = null;
        // Walking from the last gap down keeps the lower indices valid after each insert. Example:
        // children [a, b, c] give i = 2 and then i = 1, so [a, b, op, c] and then [a, op, b, op,
        // c]; fewer than two children leave the box untouched.
        for( int i=apply.getNumChildren()-1; i>0; --i ) {
            apply.insertChildAt( op, i );
            op = op.getCopy();
        }
    }

    /**
     * add parentheses around the children of a box
     *
     * @param math    box to have fences added to it
     *
     */
    static final void addFences( Box math ) {

        // left paren
        Box fence = new MO( math );
        fence.addData( "(" );
        // Index 0 puts the open paren before every existing child, and the close paren is appended
        // after the last one, so all children end up enclosed.
        math.insertChildAt( fence, 0 );

        // right paren at end
        fence = new MO( math );
        fence.addData( ")" );
        math.addChild( fence );
    }

    /**
     * split data holding two parts separated by "<sep/>"
     *
     * @param   adata  the data to split
     *
     * @return  a 2 element array containing the split data in each component.
     */
    private final static String[] getSeparatedData( String adata ) {
        String[] split_data = new String[2];
        // The data must contain the marker; if indexOf returns -1, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        int sep = adata.indexOf( "<sep/>" );
        split_data[0] = adata.substring( 0, sep );
        // 6 is the length of "<sep/>", so the second part starts right after the marker. Example:
        // "3<sep/>4" splits into "3" and "4"; only the first marker splits, and any later one
        // stays inside the second part.
        split_data[1] = adata.substring( sep + 6 );
        return split_data;
    }

    /**
     * returns an MFrac box pre-filled with a MathML representation of a symbol representing differentiation
     *
     * if a degree is supplied, the degree is generated as a superscript
     * both on the top of the fraction and the bottom.
     *
     * @param   parent  parent of the new fraction
     * @param   bvar    the variable of differentiation
     * @param   degree  the <DEGREE/> box, or null
     * @param   preferred_op_type   type of the operator, selecting the d symbol used
     *
     * @return  an MFrac box prefilled
     *
     */
    final static MFrac getDSymbol( Box parent, Box bvar, Box degree, int preferred_op_type ) {
        MFrac dd = new MFrac( parent );
        Box box = null;
        Box dxdenom = null;

        // Without a degree the fraction is d over (d bvar): the numerator d is added straight to
        // the fraction by addDOperator, and the denominator is an MRow of d followed by the
        // variable, which is reparented into it.
        if( degree == null ) {
            addDOperator( dd, preferred_op_type );
            dxdenom = new MRow( dd );
            addDOperator( dxdenom, preferred_op_type );
            dxdenom.addChild( bvar );
            bvar.setParent( dxdenom );
        }
        else {
            // With a degree, the numerator is d raised to the degree box itself, and the
            // denominator is (d bvar) raised to a copy of the degree, because the original is
            // already placed in the numerator. Example: degree 2 and bvar x give d^2 over (d x)^2.
            Box dsup = new MSup( dd );
            dxdenom = new MSup( dd );
            addDOperator( dsup, preferred_op_type );
            dsup.addChild( degree );
            degree.setParent( dsup );
            dd.addChild( dsup );

            // exponentiated dx
            box = new MRow( dxdenom );
            addDOperator( box, preferred_op_type );
            Box id = new MI( box );
            id.addData( "&VeryThinSpace;" ); // small space after d

            box.addChild( id );
            box.addChild( bvar );
            bvar.setParent( box );
            dxdenom.addChild( box );
            Box number = degree.getCopy();
            dxdenom.addChild( number );
            number.setParent( dxdenom );
        }
        // Added last so the denominator follows the numerator that both branches attached earlier.
        dd.addChild( dxdenom );
        return dd;
    }

    /**
     * replace a content box by its presentation equivalent
     *
     * @param box  content box
     */
    static final void makeEquiv( ContentBox box ) throws PeerException {
        Box new_box = null;
        Box ch = null;
        String attr_value = null;

        // Dispatch on the content element's type code: most codes become a single MO holding a
        // fixed operator text, some become containers built from the already-converted children,
        // and the rest only get a peer and stay where they are.
        switch( box.type ) {
            case 100:
                // install_MO replaces the content box with an MO showing the given text, while the
                // content box's own data goes into the new peer.
                install_MO( box, "&neq;" );
                break;

            case 101:
                install_MO( box, "=" );
                break;

            case 102:
                install_MO( box, "&lt;" );
                break;

            case 103:
                install_MO( box, "&leq;" );
                break;

            case 104:
                install_MO( box, "&gt;" );
                break;

            case 105:
                install_MO( box, "&geq;" );
                break;

            case 106:
                install_MO( box, "&notin;" );
                break;

            case 107:
                install_MO( box, "&nsubset;" );
                break;

            case 108:
                install_MO( box, "&nsubseteq;" );
                break;

            case 109:
                install_MO( box, "&in;" );
                break;

            case 110:
                install_MO( box, "&subseteq;" );
                break;

            case 111:
                install_MO( box, "&subset;" );
                break;

            case 112:
                install_MO( box, "&to;" );
                break;

            case 113:
            case 115:
            case 116:
            case 120:
            case 127:
            case 131:
            case 132:
            case 133:
            case 152:
            case 158:
            case 160:
            case 190:
            case 192:
            case 193:
                // laid out later by the enclosing <APPLY>
                box.my_peer = new Peer( box.name, box.type, box.content_type );
                box.my_peer.setAttributeVec( box.getAttributeVec() );
                break;

            case 117:
                install_MO( box, "&div;" );
                break;

            case 118:
                install_MO( box, "/" );
                break;

            case 119:
                install_MO( box, "-" );
                break;

            case 121:
                install_MO( box, " mod" );
                break;

            case 122:
                install_MO( box, "+" );
                break;

            case 123:
                install_MO( box, "&InvisibleTimes;" );
                break;

            case 124:
            case 125:
            case 126:
            case 128:
            case 129:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 144:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:
            case 151:
            case 153:
            case 156:
            case 157:
                // These operators show their own element name as the operator text.
                install_MO( box, box.name );
                break;

            case 130:
                install_MO( box, "&int;" );
                break;

            case 134:
                install_MO( box, "&sum;" );
                break;

            case 135:
                install_MO( box, "&prod;" );
                break;

            case 136:
                install_MO( box, "lim" );
                break;

            case 154:
                install_MO( box, "&sigma;" );
                break;

            case 155:
                install_MO( box, "&sigma;" );
                break;

            case 159:
                install_MO( box, "det" );
                break;

            case 161:
                install_MO( box, "&neg;" );
                break;

            case 162:
                install_MO( box, "&implies;" );
                break;

            case 163:
                install_MO( box, " and " );
                break;

            case 164:
                install_MO( box, " or " );
                break;

            case 165:
                install_MO( box, "xor" );
                break;

            case 166:
                install_MO( box, "&setminus;" );
                break;

            case 167:
                install_MO( box, "&cup;" );
                break;

            case 168:
                install_MO( box, "&cap;" );
                break;

            case 169:
                install_token( box );
                break;

            case 170: {
                // number, laid out according to its type attribute
                attr_value = box.getAttribute( 50 );
                if( attr_value.equals( "" ) || attr_value.equals( "real" ) || attr_value.equals( "constant" ) ) {
                    install_token( box );
                    break;
                }
                if( attr_value.equals( "integer" ) ) {
                    String base = box.getAttribute( 51 );
                    // An integer without a base attribute (key 51) is a plain number; with one it
                    // becomes an MSub whose children are the value and then the base, e.g. data
                    // "101" and base "2" give 101 with subscript 2.
                    if( base.equals( "" ) ) {
                        install_token( box );
                        break;
                    }
                    new_box = new MSub( box.getParent() );
                    makePeerPair( box, new_box );
                    ch = new MN( new_box );
                    ch.addData( box.adata );
                    new_box.addChild( ch );
                    ch = new MN( new_box );
                    ch.addData( base );
                    new_box.addChild( ch );
                    // setChild with box_id puts the new presentation box into the slot the content
                    // box held in its parent.
                    box.getParent().setChild( new_box, box.box_id );
                }
                else if( attr_value.equals( "rational" ) ) {
                    new_box = new MFrac( box.getParent() );
                    makePeerPair( box, new_box );
                    // Numerator and denominator come from the two parts of the data, e.g.
                    // "3<sep/>4" gives an MFrac with MN 3 over MN 4.
                    String[] split_data = getSeparatedData( box.adata );
                    ch = new MN( new_box );
                    ch.addData( split_data[0] );
                    new_box.addChild( ch );
                    ch = new MN( new_box );
                    ch.addData( split_data[1] );
                    new_box.addChild( ch );
                    box.getParent().setChild( new_box, box.box_id );
                }
                else if( attr_value.equals( "complex-cartesian" ) ) {
                    new_box = new MRow( box.getParent() );
                    makePeerPair( box, new_box );
                    // Real and imaginary parts: data "2<sep/>5" is laid out as 2 + 5 i.
                    String[] split_data = getSeparatedData( box.adata );
                    ch = new MN( new_box );
                    ch.addData( split_data[0] );
                    new_box.addChild( ch );
                    ch = new MO( new_box );
                    ch.addData( "+" );
                    new_box.addChild( ch );
                    ch = new MN( new_box );
                    ch.addData( split_data[1] );
                    new_box.addChild( ch );
                    ch = new MI( new_box );
                    ch.addData( "i" );
                    new_box.addChild( ch );
                    box.getParent().setChild( new_box, box.box_id );
                }
                else if( attr_value.equals( "complex-polar" ) ) {
                    new_box = new MRow( box.getParent() );
                    makePeerPair( box, new_box );
                    // Magnitude and angle: data "1<sep/>0" is laid out as Polar ( 1 , 0 ).
                    String[] split_data = getSeparatedData( box.adata );
                    ch = new MI( new_box );
                    ch.addData( "Polar" );
                    new_box.addChild( ch );
                    ch = new MO( new_box );
                    ch.addData( "(" );
                    new_box.addChild( ch );
                    ch = new MN( new_box );
                    ch.addData( split_data[0] );
                    new_box.addChild( ch );
                    ch = new MO( new_box );
                    ch.addData( "," );
                    new_box.addChild( ch );
                    ch = new MN( new_box );
                    ch.addData( split_data[1] );
                    new_box.addChild( ch );
                    ch = new MO( new_box );
                    ch.addData( ")" );
                    new_box.addChild( ch );
                    box.getParent().setChild( new_box, box.box_id );
                }
                break;
            }

            case 171:
                process_apply( box );
                break;

            case 172:
                install_token( box );
                break;

            case 173: {
                // verify that children are all bvars except last
                for( int i = 0; i < box.getNumChildren() - 1; i++ ) {
                    if( !( box.getChild( i ).my_peer != null && ( box.getChild( i ).my_peer.name.equals( "ci" ) || box.getChild( i ).my_peer.name.equals( "bvar" ) ) ) )
                        throw new PeerException( "All but last child of <LAMBDA> must be <BVAR>'s." );
                }

                new_box = new MRow( box.getParent() );
                makePeerPair( box, new_box );
                new_box.addChild( box.getChild( 0 ) );
                int num_children = box.getNumChildren();
                // put comma's between items, except before the last
                for( int i = 1; i < num_children - 1; i++ ) {
                    ch = new MO( new_box );
                    ch.addData( "," );
                    new_box.addChild( ch );
                    new_box.addChild( box.getChild( i ) );
                }

                // now last
                ch = new MO( new_box );
                ch.addData( "&mapsto;" );
                new_box.addChild( ch );
                new_box.addChild( box.getChild( num_children - 1 ) );

                box.getParent().setChild( new_box, box.box_id );
                break;
            }

            case 174: {
                // must a have exactly two children
                if( box.getNumChildren() != 2 )
                    throw new PeerException( "An <INTERVAL> must have exactly two children." );

                new_box = new MRow( box.getParent() );
                makePeerPair( box, new_box );
                // Key 47 holds the closure; the match ignores case, a null or unrecognised value
                // keeps both brackets square. Example: "open-closed" with children 0 and 1 gives (
                // 0 , 1 ].
                attr_value = box.getAttribute( 47 );
                String bracket[] = { "[", "]" };
                if( attr_value != null ) {
                    if( ( attr_value.toLowerCase() ).equals( "open" ) ) {
                        bracket[0] = "(";
                        bracket[1] = ")";
                    }
                    else if( ( attr_value.toLowerCase() ).equals( "open-closed" ) ) {
                        bracket[0] = "(";
                    }
                    else if( ( attr_value.toLowerCase() ).equals( "closed-open" ) ) {
                        bracket[1] = ")";
                    }
                }
                ch = new MO( new_box );
                ch.addData( bracket[0] );
                new_box.addChild( ch );
                new_box.addChild( box.getChild( 0 ) );
                ch = new MO( new_box );
                ch.addData( "," );
                new_box.addChild( ch );
                new_box.addChild( box.getChild( 1 ) );
                ch = new MO( new_box );
                ch.addData( bracket[1] );
                new_box.addChild( ch );
                box.getParent().setChild( new_box, box.box_id );
                break;
            }

            case 175: {
                // put {} and commas around the children
                new_box = new MRow( box.getParent() );
                makePeerPair( box, new_box );
                ch = new MO( new_box );
                ch.addData( "{" );
                new_box.addChild( ch );
                // The first child goes in without a comma and each later child is preceded by one,
                // so children a, b, c give { a , b , c }.
                new_box.addChild( box.getChild( 0 ) );
                for( int i = 1; i < box.getNumChildren(); i++ ) {
                    ch = new MO( new_box );
                    ch.addData( "," );
                    new_box.addChild( ch );
                    new_box.addChild( box.getChild( i ) );
                }
                ch = new MO( new_box );
                ch.addData( "}" );
                new_box.addChild( ch );
                box.getParent().setChild( new_box, box.box_id );
                break;
            }

            case 176: {
                // make sure MATRIX really has <MATRIXROW>'s for children
                for( int i = 0; i < box.getNumChildren(); i++ ) {
                    // Only children already converted to peers named "matrixrow" are accepted, and
                    // their boxes are moved unchanged into the table.
                    if( box.getChild( i ).my_peer == null || !box.getChild( i ).my_peer.name.equals( "matrixrow" ) )
                        throw new PeerException( "All children of <MATRIX> must be <MATRIXROW>'s." );
                }
                new_box = new MRow( box.getParent() );
                makePeerPair( box, new_box );
                Box paren = new MO( new_box );
                paren.addData( "[" );
                new_box.addChild( paren );
                MTable table = new MTable( new_box );
                // Every row is moved into the MTable, which sits between the square brackets.
                copyChildren( box, table, 0, -1 );
                new_box.addChild( table );
                paren = new MO( new_box );
                paren.addData( "]" );
                new_box.addChild( paren );
                box.getParent().setChild( new_box, box.box_id );
                break;
            }

            case 177: {
                new_box = new MTr( box.getParent() );
                makePeerPair( box, new_box );
                // one cell per child
                for( int i = 0; i < box.getNumChildren(); i++ ) {
                    // Each child is moved into its own MTd, so a row with n children has n cells
                    // in the same order.
                    MTd mtd = new MTd( new_box );
                    copyChildren( box, mtd, i, i + 1 );
                    new_box.addChild( mtd );
                }
                box.getParent().setChild( new_box, box.box_id );
                break;
            }

            case 178: {
                new_box = new MRow( box.getParent() );
                makePeerPair( box, new_box );
                // add {}'s and commas
                ch = new MO( new_box );
                ch.addData( "{" );
                new_box.addChild( ch );
                Box comp_child = box.getChild( 0 );
                // When the first child is a condition, only that child is placed inside the braces
                // and any further children are not added.
                if( !comp_child.my_peer.name.toLowerCase().equals( "condition" ) ) {
                    // the first condition is separated by a vertical bar
                    boolean vbar = true;
                    new_box.addChild( box.getChild( 0 ) );
                    for( int i = 1; i < box.getNumChildren(); i++ ) {
                        Box bterm = box.getChild( i );

                        // Only the first child that has no peer or is a condition gets the bar;
                        // every other child gets a comma. Example: x, y, condition give { x , y |
                        // condition }.
                        if( vbar && ( bterm.my_peer == null || bterm.my_peer.name.equals( "condition" ) ) ) {
                            Box ch1 = new MO( new_box );
                            ch1.addData( "|" );
                            new_box.addChild( ch1 );
                            vbar = false;
                        }
                        else {
                            Box ch1 = new MO( new_box );
                            ch1.addData( "," );
                            new_box.addChild( ch1 );
                        }
                        new_box.addChild( box.getChild( i ) );
                    }
                }
                else {
                    new_box.addChild( comp_child );
                }
                // close set
                ch = new MO( new_box );
                ch.addData( "}" );
                new_box.addChild( ch );

                box.getParent().setChild( new_box, box.box_id );
                break;
            }

            case 179: {
                new_box = new MRow( box.getParent() );
                makePeerPair( box, new_box );
                // placeholder in front so that addParens brackets all children
                new_box.addChild( new Box() );
                // Example: children a, b give [placeholder, a, b], addParens turns that into
                // placeholder ( a , b ), and after index 0 is removed the row reads ( a , b ).
                copyChildren( box, new_box, 0, -1 );
                // add open and close brackets
                addParens( new_box );
                // remove initial placeholder
                new_box.removeChildAt( 0 );
                box.getParent().setChild( new_box, box.box_id );
                break;
            }

            case 180: {
                new_box = new MRow( box.getParent() );
                makePeerPair( box, new_box );
                // check that <CONDITION> has the right kind of child
                if( box.getChild( 0 ).my_peer == null || !( box.getChild( 0 ).my_peer.name.equals( "reln" ) || box.getChild( 0 ).my_peer.name.equals( "apply" ) || box.getChild( 0 ).my_peer.name.equals( "ci" ) ) )
                    throw new PeerException( "The child of <CONDITION> must be a <RELN> or an <APPLY>." );

                // The first child, already checked to be a reln, apply or ci peer, comes first;
                // for reln or apply it is the only child laid out and later children are not
                // added.
                new_box.addChild( box.getChild( 0 ) );
                // a <CI> child is followed by further <CI>'s and then <E>'s
                if( box.getChild( 0 ).my_peer.name.equals( "ci" ) ) {
                    // The ci form is still laid out, and a notice is printed to standard output
                    // each time it is used.
                    System.out.println( "Children of <CONDITION> now use <RELN> or <APPLY> instead of <CI>." );
                    boolean vbar = true;
                    for( int i = 1; i < box.getNumChildren(); i++ ) {
                        Box bterm = box.getChild( i );

                        // The bar goes before the first child with no peer or an "e" peer, and
                        // every other child gets a comma. Example: ci x, ci y, e z give x , y | z.
                        if( vbar && ( bterm.my_peer == null || bterm.my_peer.name.equals( "e" ) ) ) {
                            Box ch1 = new MO( new_box );
                            ch1.addData( "|" );
                            new_box.addChild( ch1 );
                            vbar = false;
                        }
                        else {
                            Box ch1 = new MO( new_box );
                            ch1.addData( "," );
                            new_box.addChild( ch1 );
                        }
                        // Checked after the separator is added: before the bar each child must be
                        // a ci, and after it any child that has a peer must be an e; otherwise
                        // PeerException is thrown.
                        if( vbar && !box.getChild( i ).my_peer.name.equals( "ci" ) || !vbar && box.getChild( i ).my_peer != null && !box.getChild( i ).my_peer.name.equals( "e" ) )
                            throw new PeerException( "Children of <CONDITION> must be <CI>'s followed by <E>'s." );
                        else
                            new_box.addChild( box.getChild( i ) );
                    }
                }
                box.getParent().setChild( new_box, box.box_id );
                break;
            }

            case 181: {
                MRow mrowbox = new MRow( box.getParent() );
                // makePeerPair adds no children to the MRow, so the row stands in for the box
                // without showing any children.
                makePeerPair( box, mrowbox );
                box.getParent().setChild( mrowbox, box.box_id );
                break;
            }

            case 182: {
                // first child is the relation, placed between the other children
                if( box.getChild( 0 ).my_peer == null || !( box.getChild( 0 ).my_peer.content_type == 200 || box.getChild( 0 ).my_peer.content_type == 201 ) )
                    throw new PeerException( "The first child of <RELN> must be a relation." );
                // Example: children rel, a, b, c give a rel b rel c; with only the relation
                // present the row ends up empty.
                MRow mrowbox = new MRow( box.getParent() );
                makePeerPair( box, mrowbox );
                copyChildren( box, mrowbox, 1, -1 );
                distributeOp( mrowbox, box.getChild( 0 ) );
                box.getParent().setChild( mrowbox, box.box_id );
                break;
            }

            case 183:
            case 184:
            case 186:
            case 194:
                // These four codes demand exactly one child and then fall through to the shared
                // MRow layout below.
                if( box.getNumChildren() != 1 )
                    throw new PeerException( "<" + box.name + "/> must have exactly one child." );

            case 185: {
                Box parent = box.getParent();
                new_box = new MRow( parent );
                makePeerPair( box, new_box );
                // Marks the peer as holding content, as install_token also does.
                new_box.my_peer.empty = false;
                copyChildren( box, new_box, 0, -1 );

                parent.setChild( new_box, box.box_id );
                break;
            }

            case 187: {
                new_box = new MRow( box.getParent() );
                makePeerPair( box, new_box );
                // Only the first child is shown in the row; the other children are recorded in the
                // peer by makePeerPair.
                new_box.addChild( box.getChild( 0 ) );
                box.getParent().setChild( new_box, box.box_id );
                break;
            }

            case 188:
            case 189: {
                MRow mrowbox = new MRow( box.getParent() );
                makePeerPair( box, mrowbox );
                // All children are moved into the row in order, with no separators.
                copyChildren( box, mrowbox, 0, -1 );
                box.getParent().setChild( mrowbox, box.box_id );
                break;
            }

            case 191:
                install_MO( box, "&circ;" );
                break;

            case 195:
                install_MO( box, "id" );
                break;

            case 196:
                install_MO( box, "&forall;" );
                break;

            case 197:
                install_MO( box, "&exists;" );
                break;

            // Codes not listed leave the box in place with no new peer.
            default:
                break;
        }
    }

    /**
     * return degree in <APPLY> e.g.  <root/><degree/>
     *
     * @param x <APPLY> box
     *
     * @return <DEGREE/> or <LOGBASE/> box or null
     */
    final static Box getDegree( Box x ) {
        Box degree = null;
        // Scanning starts at index 1 so the operator at index 0 is skipped; the first child whose
        // peer is named degree or logbase wins.
        for( int i = 1; i < x.getNumChildren(); i++ ) {
            degree = x.getChild( i );
            if( degree.my_peer == null ) {
                degree = null;
            }
            else if( degree.my_peer.name.equals( "degree" ) || degree.my_peer.name.equals( "logbase" ) ) {
                // Setting i past the end stops the loop with degree still holding the match; a
                // non-matching child resets degree to null so it cannot be returned by mistake.
                i = x.getNumChildren();
            }
            else {
                degree = null;
            }
        }
        return degree;
    }

    /**
     * add parentheses around the arguments of an APPLY box, with commas between them
     *
     * @param mrow <mrow> container
     *
     */
    final static void addParens( Box mrow ) {
        // open paren
        Box par = new MO( mrow );
        par.addData( "(" );
        // Index 1 puts the open paren right after the function or operator at index 0.
        mrow.insertChildAt( par, 1 );
        // commas between args
        int ND = mrow.getNumChildren() - 1;
        if( ND > 2 ) {
            for( int i = ND; i > 2; --i ) {
                Box ch1 = new MO( mrow );
                ch1.addData( "," );
                mrow.insertChildAt( ch1, i );
            }
        }
        // close paren
        par = new MO( mrow );
        par.addData( ")" );
        mrow.addChild( par );
    }

    /**
     * replace a token element by a presentation token, or by an mrow of its children
     *
     * @param x  input token
     */
    final static void install_token( ContentBox x ) {
        Box parent = x.getParent();
        Box new_box = null;

        if( x.getNumChildren() == 0 ) {
            // A childless token becomes MO for type 172, MN for type 170 and MI for every other
            // type, holding the token's text.
            if( x.type == 172 )
                new_box = new MO( parent );
            else if( x.type == 170 )
                new_box = new MN( parent );
            else
                new_box = new MI( parent );

            new_box.addData( x.adata );
        }
        else {
            // A token with children becomes an MRow holding them in order, with no token text of
            // its own.
            new_box = new MRow( parent );
            copyChildren( x, new_box, 0, -1 );
        }
        // makePeerPair reparents the children to new_box again and records them in the peer; they
        // are already in the MRow from copyChildren.
        makePeerPair( x, new_box );
        new_box.my_peer.empty = false;

        parent.setChild( new_box, x.box_id );
    }

    /**
     * move children from one box to another
     *
     * @param from  source box
     * @param to    target box
     * @param lower first child index
     * @param upper index after the last child, or -1 for all remaining
     */
    final static void copyChildren( Box from, Box to, int lower, int upper ) {
        Box ch = null;

        // -1 means through the last child. Example: lower 1 and upper -1 on four children move
        // children 1, 2 and 3.
        if( upper == -1 )
            upper = from.getNumChildren();

        for( int i = lower; i < upper; i++ ) {
            ch = from.getChild( i );
            // Each child is reparented to the target and appended in order; nothing here takes it
            // out of the source's child list.
            ch.setParent( to );
            to.addChild( ch );
        }
    }

    /**
     * add the d symbol matching the operator type
     *
     * @param parent  box the symbol is added to
     * @param preferred_op_type  operator type
     */
    final static void addDOperator( Box parent, int preferred_op_type ) {
        Box id = new MI( parent );
        // Type 133 gives D, type 132 gives the partial sign and any other type a plain d; the
        // symbol is appended to parent.
        if( preferred_op_type == 133 ) {
            id.addData( "D" );
        }
        else if( preferred_op_type == 132 ) {
            id.addData( "&partial;" );
        }
        else
        {
            id.addData( "d" );
        }
        parent.addChild( id );

    }

    /**
     * lay out a derivative <APPLY>
     *
     * @param x  <APPLY> box
     * @param preferred_op_type  operator type
     */
    final static void install_diff( ContentBox x, int preferred_op_type ) {

        Box child = null;
        int nd = x.getNumChildren();
        // Room for one (variable, degree) pair per child: slot 2k holds the k-th bound variable
        // and slot 2k+1 its degree, or null when none is given.
        Box args[] = new Box[2 * nd];
        Box parent = x.getParent();

        // begin diff
        Box new_box = new MRow( parent );
        makePeerPair( x, new_box );

        // collect bvar / degree pairs
        int index_R = 1;
        int index_L = 0;
        // Each pass skips ahead to the next bvar child; if none is left the scan ends with index_R
        // equal to nd and nothing more is stored.
        while( index_R < nd ) {
            child = x.getChild( index_R++ );
            while( !child.my_peer.name.equals( "bvar" ) && index_R < nd )
                child = x.getChild( index_R++ );
            if( child.my_peer.name.equals( "bvar" ) ) {
                // Stores the bvar's first child, the variable itself; after the increment, 2 *
                // index_L - 1 is the odd slot of that same pair, so a degree nested in the bvar
                // lands there.
                args[2 * index_L] = child.getChild( 0 );
                ++index_L;
                // degree inside the bvar
                if( child.getNumChildren() > 1 && child.getChild( 1 ).my_peer.name.equals( "degree" ) ) {
                    args[2 * index_L - 1] = child.getChild( 1 );
                }
            }
            // A degree written as the sibling right after the bvar also fills that pair's degree
            // slot and is then skipped by the scan.
            if( index_R < nd ) {
                Box degree = x.getChild( index_R );
                if( degree.my_peer.name.equals( "degree" ) ) {
                    // degree following the bvar
                    args[2 * index_L - 1] = degree;
                    ++index_R;
                }
            }
        }

        // One d-fraction per bound variable, in order. Example: children diff, bvar(x with degree
        // 2), f give the pair (x, 2), so d^2 over (d x)^2, then a thin space and f.
        for( int i = 0; i < index_L; i++ ) {
            new_box.addChild( getDSymbol( new_box, args[2 * i], args[2 * i + 1], preferred_op_type ) );
        }

        Box id = new MI( new_box );
        // slight space
        id.addData( "&ThinSpace;" );
        new_box.addChild( id );

        // operand
        if( x.getChild( 1 ).my_peer.name.equals( "bvar" ) ) {
            // When child 1 is a bvar the operand is taken to be the last child; otherwise child 1
            // itself is the operand.
            new_box.addChild( x.getChild( nd - 1 ) );
            x.getChild( nd - 1 ).setParent( new_box );
        }
        else {
            new_box.addChild( x.getChild( 1 ) );
            x.getChild( 1 ).setParent( new_box );
        }
        parent.setChild( new_box, x.box_id );
    }

    /**
     * replace a content box by an operator
     *
     * @param x  content box
     * @param s  operator text
     */
    final static void install_MO( ContentBox x, String s ) {

        Box parent = x.getParent();

        Box new_box = new MO( parent );
        // The content box's own data goes into the peer, while the MO shows only s.
        makePeerPair( x, new_box );
        new_box.addData( s );

        parent.setChild( new_box, x.box_id );

    }

    /**
     * Construct peer pair, moving the children of the content box to the peer
     *
     * @param parent_markup  content box the peer is made from
     * @param new_box        presentation box receiving the peer
     */
    final static void makePeerPair( ContentBox parent_markup, Box new_box ) {
        // create peer pair
        Peer local_peer = new Peer( parent_markup.name, parent_markup.type, parent_markup.content_type );
        new_box.my_peer = local_peer;
        local_peer.addData( parent_markup.adata );
        // new_box takes the content box's attribute vector, and the peer is then given new_box's
        // vector.
        new_box.setAttributeVec( parent_markup.getAttributeVec() );
        local_peer.setAttributeVec( new_box.getAttributeVec() );
        Box ch = null;
        // Children are reparented to new_box and recorded in the peer but not added to new_box's
        // child list; each caller adds the ones it shows.
        for( int i = 0; i < parent_markup.getNumChildren(); i++ ) {
            ch = parent_markup.getChild( i );
            ch.setParent( new_box );
            local_peer.addChild( ch );
        }
    }

    /**
     * lay out an integral, sum or product <APPLY> with its limits
     *
     * @param x  <APPLY> box
     * @param preferred_op_type  operator type
     */
    final static void install_integral( ContentBox x, int preferred_op_type ) {

        Box off = null;
        MSubsup mscpt;
        Box args[] = new Box[3];
        Box parent = x.getParent();

        Box new_box = new MRow( parent );
        makePeerPair( x, new_box );

        // find lower limit, upper limit and bound variable
        for( int i = 1; i < x.getNumChildren(); i++ ) {
            // Every child after the operator is checked; if a role appears twice the later child
            // wins, and a condition fills the same lower slot as a lowlimit.
            off = x.getChild( i );
            if( off.my_peer != null ) {
                if( off.my_peer.name.equals( "lowlimit" ) )
                    args[0] = off;
                else if( off.my_peer.name.equals( "condition" ) )
                    args[0] = off;
                else if( off.my_peer.name.equals( "uplimit" ) )
                    args[1] = off;
                else if( off.my_peer.name.equals( "bvar" ) )
                    args[2] = off;
            }
        }

        // With no limits the operator child 0 is placed bare in the row; otherwise it becomes the
        // base of an MSubsup.
        if( args[0] == null && args[1] == null ) {
            off = x.getChild( 0 );
            off.setParent( new_box );
            new_box.addChild( off );
        }
        else {
            mscpt = new MSubsup( new_box );

            // add operator symbol first
            off = x.getChild( 0 );
            off.setParent( mscpt );
            mscpt.addChild( off );

            // lower limit
            if( args[0] != null ) {
                // For types other than 130, a lowlimit together with a bound variable is shown as
                // bvar = lowlimit; type 130 and condition limits are shown as they are. Example:
                // bvar i and lowlimit 1 give i = 1 beneath the operator.
                if( ( preferred_op_type != 130 ) && ( args[2] != null ) && !args[0].my_peer.name.equals( "condition" ) ) {
                    // bvar = lowlimit
                    Box down = new MRow( mscpt );
                    args[2].setParent( down );
                    down.addChild( args[2] );
                    Box equals = new MO( down );
                    equals.addData( "=" );
                    down.addChild( equals );
                    args[0].setParent( down );
                    down.addChild( args[0] );
                    args[0] = down;
                }
                else
                    args[0].setParent( mscpt );
            }
            else {
                // A missing limit is filled with an empty MRow, so the MSubsup always has base,
                // lower limit and upper limit in that order.
                args[0] = new MRow( mscpt );
            } //attach empty lower lim
            mscpt.addChild( args[0] );

            // now uplimit
            if( args[1] != null )
                args[1].setParent( mscpt );
            else
                args[1] = new MRow( mscpt );
            mscpt.addChild( args[1] );

            // attach operator with limits to new box
            new_box.addChild( mscpt );
        }
        // A very thin space separates the operator from the body, which is the last child of x.
        Box id = new MI( new_box );
        id.addData( "&VeryThinSpace;" );
        new_box.addChild( id );

        // add thing being integrated
        off = x.getChild( x.getNumChildren() - 1 );
        off.setParent( new_box );
        new_box.addChild( off );

        // Only type 130 shows the bound variable after the body, as space, d, bvar; for other
        // types it appears only inside a lowlimit. Example: bvar x, lowlimit 0, uplimit 1 and body
        // f give the operator with limits 0 and 1, then f d x.
        if( args[2] != null && preferred_op_type == 130 ) {
            // add d bvar
            id = new MI( new_box );
            id.addData( "&VeryThinSpace;" );
            new_box.addChild( id );
            // add d
            id = new MI( new_box );
            id.addData( "d" );
            new_box.addChild( id );
            args[2].setParent( new_box );
            new_box.addChild( args[2] );
        }

        parent.setChild( new_box, x.box_id );
    }

    /**
     * process <APPLY> object
     *
     * @param x <APPLY> box
     */
    final static void process_apply( ContentBox x ) throws PeerException {
        Box parent = x.getParent();
        Box mrowbox = null;
        Box offbox = null;
        // nested in another <APPLY>
        boolean in_appl = parent.getClass().getName().equals( "dormevel.schema.ContentBox" ) && ( ( (ContentBox) parent ).name.toLowerCase().equals( "apply" ) );

        // in_appl is true only when the parent's runtime class is exactly ContentBox and its name
        // is apply, ignoring case; it decides whether nested infix results get parentheses. An
        // apply with no children becomes an empty MRow.
        if( x.getNumChildren() == 0 ) {
            mrowbox = new MRow( parent );
            makePeerPair( x, mrowbox );
            parent.setChild( mrowbox, x.box_id );
            return;
        }

        Box next_box = x.getChild( 0 );

        // A first child without a peer is treated as a function name: the whole apply becomes f (
        // a , b , ... ) through addParens.
        if( next_box.my_peer == null ) {
            mrowbox = new MRow( parent );
            makePeerPair( x, mrowbox );
            copyChildren( x, mrowbox, 0, -1 );
            addParens( mrowbox );
            parent.setChild( mrowbox, x.box_id );
            return;
        }

        // The first child was converted before this apply, so its peer holds the operator's type
        // code, which picks the layout; codes not listed leave the apply box in place.
        switch( next_box.my_peer.type ) {

            case 113: {
                // Exactly one operand, shown as that operand with superscript -1.
                if( x.getNumChildren() != 2 )
                    throw new PeerException( "In <APPLY>:  The function <INVERSE/> must be followed by one more child." );

                Box msupbox = new MSup( parent );
                makePeerPair( x, msupbox );
                Box operand = x.getChild( 1 );
                operand.setParent( msupbox );
                msupbox.addChild( operand );
                Box no = new MN( msupbox );
                no.addData( "-1" );
                msupbox.addChild( no );
                parent.setChild( msupbox, x.box_id );
                break;
            }

            case 115:
            case 160: {
                // Exactly one operand: type 115 gives e raised to the operand, and type 160 gives
                // the operand with superscript t.
                if( x.getNumChildren() != 2 )
                    throw new PeerException( "In <APPLY>:  The function <" + next_box.my_peer.name + "/> must be followed by one more child." );
                Box surd = null;
                if( x.getNumChildren() == 1 ) {
                    surd = new MRow( parent );
                    makePeerPair( x, surd );
                    if( next_box.my_peer.type == 115 ) {
                        offbox = new MO( surd );
                        offbox.addData( "exp" );
                        surd.addChild( offbox );
                    }
                    else {
                        offbox = new MO( surd );
                        offbox.addData( "tr" );
                        surd.addChild( offbox );
                    }
                    addParens( surd );
                }
                else {
                    // The MSup takes its base first and its superscript second.
                    surd = new MSup( parent );
                    makePeerPair( x, surd );
                    if( next_box.my_peer.type == 115 ) {
                        Box id = new MI( surd );
                        id.addData( "e" );
                        surd.addChild( id );
                        Box operand = x.getChild( 1 );
                        operand.setParent( surd );
                        surd.addChild( operand );
                    }
                    else {
                        Box operand = x.getChild( 1 );
                        operand.setParent( surd );
                        surd.addChild( operand );
                        offbox = new MI( surd );
                        offbox.addData( "t" );
                        surd.addChild( offbox );
                    }
                }
                parent.setChild( surd, x.box_id );
                break;
            }

            case 116: { // x!
                // Exactly one operand, followed by "!".
                if( x.getNumChildren() != 2 )
                    throw new PeerException( "In <APPLY>:  The function <FACTORIAL/> must be followed by one more child." );

                mrowbox = new MRow( parent );
                makePeerPair( x, mrowbox );
                Box opnd = x.getChild( 1 );
                opnd.setParent( mrowbox );
                mrowbox.addChild( opnd );
                offbox = new MO( mrowbox );
                offbox.addData( "!" );
                mrowbox.addChild( offbox );
                parent.setChild( mrowbox, x.box_id );
                break;
            }

            case 117:
            case 118:
            case 162:
            case 166:
                // These four need exactly two operands and then fall through to the shared infix
                // layout.
                if( x.getNumChildren() != 3 )
                    throw new PeerException( "In <APPLY>:  The function <" + next_box.my_peer.name + "/> must be followed by two more children." );

            case 122:
            case 123:
            case 163:
            case 164:
            case 165:
            case 167:
            case 168:
            case 191: {
                // operator placed between the operands
                mrowbox = new MRow( parent );
                makePeerPair( x, mrowbox );
                copyChildren( x, mrowbox, 1, -1 );
                distributeOp( mrowbox, next_box );
                // Nested applies with at least two operands are wrapped in parentheses. Example:
                // an operator with a, b, c inside another apply gives ( a op b op c ); with one
                // operand only that operand is shown.
                if( in_appl && x.getNumChildren() > 2 ) {
                    addFences( mrowbox );
                }
                parent.setChild( mrowbox, x.box_id );
                return;
            }

            case 119: {
                // Two operands give the infix form a op b, fenced when nested in another apply.
                if( x.getNumChildren() == 3 ) {
                    mrowbox = new MRow( parent );
                    makePeerPair( x, mrowbox );
                    copyChildren( x, mrowbox, 1, -1 );
                    distributeOp( mrowbox, next_box );
                    parent.setChild( mrowbox, x.box_id );
                    if( in_appl ) {
                        addFences( mrowbox );
                    }
                    return;
                }
                // One operand gives the prefix form: the operator box itself is inserted before
                // the operand, without fences.
                if( x.getNumChildren() == 2 ) {
                    mrowbox = new MRow( parent );
                    makePeerPair( x, mrowbox );
                    copyChildren( x, mrowbox, 1, -1 );
                    mrowbox.insertChildAt( next_box, 0 );
                    parent.setChild( mrowbox, x.box_id );
                    return;
                }
                throw new PeerException( "In <APPLY>:  The function <MINUS/> must be followed by one or two children." );
            }

            case 120: {
                if( x.getNumChildren() != 3 )
                    throw new PeerException( "In <APPLY>:  The function <" + next_box.my_peer.name + "/> must be followed by two more children." );

                // Exactly two operands: the first becomes the base and the second the superscript.
                MSup msupbox = new MSup( parent );
                makePeerPair( x, msupbox );
                copyChildren( x, msupbox, 1, -1 );

                parent.setChild( msupbox, x.box_id );
                return;
            }

            case 121: {
                if( x.getNumChildren() != 3 )
                    throw new PeerException( "In <APPLY>:  The function <REM/> must be followed by exactly two children." );
                mrowbox = new MRow( parent );
                makePeerPair( x, mrowbox );
                // Laid out as first operand, operator, then the second operand in parentheses,
                // e.g. a mod ( b ).
                mrowbox.addChild( x.getChild( 1 ) );
                mrowbox.addChild( x.getChild( 0 ) );
                offbox = new MO( mrowbox );
                offbox.addData( "(" );
                mrowbox.addChild( offbox );
                mrowbox.addChild( x.getChild( 2 ) );
                offbox = new MO( mrowbox );
                offbox.addData( ")" );
                mrowbox.addChild( offbox );
                parent.setChild( mrowbox, x.box_id );
                break;
            }

            case 128:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 144:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:
            case 151:
            case 159:
                // These unary codes need exactly one argument and then fall through to the
                // function layout.
                if( x.getNumChildren() != 2 )
                    throw new PeerException( "In <APPLY>:  The unary operator  <" + next_box.my_peer.name + "/> must be followed by exactly one more child." );

            case 124:
            case 125:
            case 126:
            case 153:
            case 154:
            case 156:
            case 157:
            case 172: {
                // function notation f(a, b, ...)
                mrowbox = new MRow( parent );
                makePeerPair( x, mrowbox );
                // The operator stays at index 0, so addParens gives op ( a , b , ... ).
                copyChildren( x, mrowbox, 0, -1 );
                addParens( mrowbox );
                parent.setChild( mrowbox, x.box_id );
                return;
            }

            case 127: {
                // One operand, or one operand plus a degree.
                if( x.getNumChildren() < 2 || x.getNumChildren() > 3 )
                    throw new PeerException( "In <APPLY>:  The function <ROOT/> must be followed by one or two more children." );

                Box surd = null;
                Box degree = getDegree( x );
                // No degree gives an MSqrt of child 1; with one, the MRoot gets the radicand first
                // and the degree second, whichever order they were given in.
                if( degree == null ) {
                    surd = new MSqrt( parent );
                    makePeerPair( x, surd );
                    copyChildren( x, surd, 1, 2 );
                }
                else {
                    surd = new MRoot( parent );
                    makePeerPair( x, surd );
                    if( x.getChild( 1 ).my_peer.name.equals( "degree" ) ) {
                        surd.addChild( x.getChild( 2 ) );
                        surd.addChild( x.getChild( 1 ) );
                    }
                    else
                        copyChildren( x, surd, 1, 3 );
                }
                parent.setChild( surd, x.box_id );
                break;
            }

            case 129: {
                mrowbox = new MRow( parent );
                makePeerPair( x, mrowbox );
                // get degree tags if present
                Box degree = getDegree( x );
                // Without a degree the row is the operator followed by child 1; with one, the
                // operator gets the degree as its subscript. Example: log, logbase 2, x give log
                // with subscript 2, then x.
                if( degree == null ) {
                    copyChildren( x, mrowbox, 0, 2 );
                }
                else {
                    // The operand index is 2 when the degree sits at index 1, else 1; an exception
                    // thrown while checking, such as from a missing peer, is swallowed and leaves
                    // 1.
                    int first_content = 1;
                    try {
                        if( x.getChild( 1 ).my_peer.name.equals( "logbase" ) || x.getChild( 1 ).my_peer.name.equals( "degree" ) ) {
                            first_content = 2;
                        }
                    }
                    catch ( Exception ExCaught ) {

                    }
                    // The operator child is moved into the MSub and the degree follows as its
                    // subscript.
                    MSub msub = new MSub( mrowbox );
                    msub.addChild( x.getChild( 0 ) );
                    x.getChild( 0 ).setParent( msub );
                    msub.addChild( degree );
                    degree.setParent( msub );
                    mrowbox.addChild( msub );
                    mrowbox.addChild( x.getChild( first_content ) );
                    x.getChild( first_content ).setParent( mrowbox );
                }
                parent.setChild( mrowbox, x.box_id );
                break;
            }

            case 130:
            case 134:
            case 135: {
                // The first child's type is passed on so install_integral can tell type 130 from
                // the others.
                install_integral( x, next_box.my_peer.type );
                break;
            }

            case 131:
            case 132: {
                // The type chooses the d symbol used in each d-fraction.
                install_diff( x, next_box.my_peer.type );
                break;
            }

            case 133: {
                mrowbox = new MRow( parent );
                makePeerPair( x, mrowbox );
                // Shows D, or D raised to the degree when one is present, followed by child 1;
                // e.g. degree 2 makes the operator read D^2.
                Box degree = getDegree( x );
                if( degree == null ) {
                    addDOperator( mrowbox, next_box.my_peer.type );
                }
                else {
                    Box dsup = new MSup( mrowbox );
                    addDOperator( dsup, next_box.my_peer.type );
                    dsup.addChild( degree );
                    degree.setParent( dsup );
                    mrowbox.addChild( dsup );
                }
                copyChildren( x, mrowbox, 1, 2 );
                parent.setChild( mrowbox, x.box_id );
                break;
            }

            case 136: {
                Box lowlimit = null;
                Box operand_var = null;
                Box offur = null;

                mrowbox = new MRow( parent );
                makePeerPair( x, mrowbox );
                // Finds the lower limit or condition and the bound variable; later duplicates
                // overwrite earlier ones.
                for( int i = 1; i < x.getNumChildren(); i++ ) {
                    Box limb = x.getChild( i );
                    if( limb.my_peer == null )
                        continue;
                    if( limb.my_peer.name.equals( "lowlimit" ) )
                        lowlimit = limb;
                    else if( limb.my_peer.name.equals( "condition" ) )
                        lowlimit = limb;
                    else if( limb.my_peer.name.equals( "bvar" ) )
                        operand_var = limb;
                }

                // Both are needed for the under-script form; otherwise the row is just the
                // operator and child 1.
                if( lowlimit != null && operand_var != null ) {
                    Box munderbox = new MUnder( mrowbox );
                    copyChildren( x, munderbox, 0, 1 );
                    Box minbox = new MRow( munderbox );
                    // A lowlimit is shown as bvar, arrow, lowlimit, and a condition is shown
                    // alone. Example: bvar x, lowlimit 0 and body f give the operator with x arrow
                    // 0 beneath it, then f.
                    if( lowlimit.my_peer.name.equals( "lowlimit" ) ) {
                        minbox.addChild( operand_var );
                        operand_var.setParent( minbox );
                        offur = new MO( minbox );
                        offur.addData( "&rightarrow;" );
                        minbox.addChild( offur );
                    }
                    minbox.addChild( lowlimit );
                    lowlimit.setParent( minbox );
                    munderbox.addChild( minbox );
                    mrowbox.addChild( munderbox );
                    // the expression is the last child
                    copyChildren( x, mrowbox, x.getNumChildren() - 1, -1 );
                }
                else {
                    copyChildren( x, mrowbox, 0, 2 );
                }
                parent.setChild( mrowbox, x.box_id );
                break;
            }

            case 152: {
                mrowbox = new MRow( parent );
                makePeerPair( x, mrowbox );
                offbox = new MO( mrowbox );
                offbox.addData( "&langle;" );
                mrowbox.addChild( offbox );
                // Shows child 1 between angle brackets, raised to the degree when one is present.
                Box degree = getDegree( x );
                if( degree == null ) {
                    copyChildren( x, mrowbox, 1, 2 );
                }
                else {
                    Box msupbox = new MSup( mrowbox );
                    copyChildren( x, msupbox, 1, 2 );
                    msupbox.addChild( degree );
                    degree.setParent( msupbox );
                    mrowbox.addChild( msupbox );
                }
                offbox = new MO( mrowbox );
                offbox.addData( "&rangle;" );
                mrowbox.addChild( offbox );
                parent.setChild( mrowbox, x.box_id );
                break;
            }

            case 155: {
                // The whole apply, operator included, is bracketed by addParens and then given
                // superscript 2. Example: op, a, b give op ( a , b ) with superscript 2.
                Box msupbox = new MSup( parent );
                MRow row = new MRow( msupbox );
                msupbox.addChild( row );
                copyChildren( x, row, 0, -1 );
                addParens( row );
                Box no = new MN( msupbox );
                msupbox.addChild( no );
                no.addData( "2" );
                parent.setChild( msupbox, x.box_id );
                break;
            }

            case 158: {
                if( x.getNumChildren() < 3 )
                    throw new PeerException( "In <APPLY>:  The function <SELECT/> must be followed by two or more children." );

                // Needs the array and at least one index.
                MMultiscripts msbox = new MMultiscripts( parent );
                makePeerPair( x, msbox );

                // The array comes first, then each index followed by an empty Box, so the indices
                // take alternate slots. Example: select, A, i, j give A, i, empty, j, empty.
                msbox.addChild( x.getChild( 1 ) );
                msbox.addChild( x.getChild( 2 ) );
                msbox.addChild( new Box( msbox ) );
                for( int n = 3; n < x.getNumChildren(); n++ ) {
                    msbox.addChild( x.getChild( n ) );
                    msbox.addChild( new Box( msbox ) );
                }
                parent.setChild( msbox, x.box_id );
                break;
            }

            case 190: {
                if( x.getNumChildren() != 3 )
                    throw new PeerException( "In <APPLY>:  The function <QUOTIENT/> must be followed by exactly two children." );
                // Exactly two operands, shown as their fraction between floor brackets.
                mrowbox = new MRow( parent );
                makePeerPair( x, mrowbox );
                offbox = new MO( mrowbox );
                offbox.addData( "&lfloor;" );
                mrowbox.addChild( offbox );
                Box frac = new MFrac( mrowbox );
                frac.addChild( x.getChild( 1 ) );
                frac.addChild( x.getChild( 2 ) );
                mrowbox.addChild( frac );
                offbox = new MO( mrowbox );
                offbox.addData( "&rfloor;" );
                mrowbox.addChild( offbox );
                parent.setChild( mrowbox, x.box_id );
                break;
            }

            case 192: {
                if( x.getNumChildren() != 2 )
                    throw new PeerException( "In <APPLY>:  The function <ABS/> must be followed by one more child." );
                // Exactly one operand, placed between two vertical bars.
                mrowbox = new MRow( parent );
                makePeerPair( x, mrowbox );
                offbox = new MO( mrowbox );
                offbox.addData( "|" );
                mrowbox.addChild( offbox );

                Box operand = x.getChild( 1 );
                operand.setParent( mrowbox );
                mrowbox.addChild( operand );

                offbox = new MO( mrowbox );
                offbox.addData( "|" );
                mrowbox.addChild( offbox );

                parent.setChild( mrowbox, x.box_id );
                break;
            }

            case 193: {
                if( x.getNumChildren() != 2 )
                    throw new PeerException( "In <APPLY>:  The function <CONJUGATE/> must be followed by one more child." );
                Box moverbox = new MOver( parent );
                makePeerPair( x, moverbox );
                Box operand = x.getChild( 1 );
                operand.setParent( moverbox );
                moverbox.addChild( operand );
                offbox = new MO( moverbox );
                // Attribute key 7 is set to "true" on the bar operator placed over the operand.
                offbox.setAttribute( 7, "true" );
                offbox.addData( "&bar;" );
                moverbox.addChild( offbox );
                parent.setChild( moverbox, x.box_id );
                break;
            }

            default:
                break;
        }
    }
}
