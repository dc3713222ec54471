/*
 * Draws one ExtendedChar, either straight onto a Graphics or into an offscreen Image, by one of
 * three routes: system-font glyphs through drawChars, image-backed characters scaled and
 * recoloured by ScaleColorFilter, and all other characters as line art chosen by character code in
 * graphics_paint. paint and the getCharImage overloads apply the same test order: is_system first,
 * then getBlock() > 0, then the line-art fallback. Only the image-backed route stores its results,
 * in the static imagePool keyed by colours, character and size. The line-art routines read
 * position, size and point size from the character's CharInfo, and graphics_paint writes the
 * origin into that CharInfo before it dispatches, so that object is shared, mutable state.
 */
package welmefen.fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.util.Hashtable;

/**
* CharRender
*
* Handles the actual drawing of an ExtendedChar
*
**/

public final class CharRender {
    /**
     * Filled only by getImageCharImage while it holds the class lock; nothing in this class
     * removes entries, so the pool grows with each distinct combination of colours, character and
     * size.
     */
    static final Hashtable imagePool = new Hashtable();

    /**
     * Treats y as the baseline; the image route gets y minus the ascent because drawImage places
     * an image by its top-left corner, while drawChars and the line-art routines measure from the
     * baseline.
     */
    public static void paint(Graphics g, ExtendedChar ec, int x, int y,
        Color fore, Color back, Component obs
    ) {
        g.setColor(fore);
        if (ec.is_system) {
            font_paint(g, ec, x, y);
        }
        else if (ec.getBlock() > 0) {
            image_paint(g, ec, x, y-ec.getAscent(), fore, back, obs);
        }
        else {
            graphics_paint(g, ec, x, y);
        }

        // Leaves the Graphics set to black whatever colour it had before, so callers that need
        // another colour must set it again after painting.
        g.setColor(Color.black);
    }

    /**
     * Renders at the character's own CharInfo size.
     */
    public static Image getCharImage (ExtendedChar ec, Color fore, Color back, Component com) {
        CharInfo ci = ec.getCharInfo();
        return getCharImage(ec, fore, back, com, ci.w, ci.h);
    }

    /**
     * Uses the same test order as paint, so a character takes the same route whether it is painted
     * or turned into an image.
     */
    public static Image getCharImage (ExtendedChar ec, Color fore, Color back, Component com, int width, int height) {
        Image i = null;

        if (ec.is_system) {
            i = getFontCharImage(ec, fore, back, com, width, height);
        }
        else if (ec.getBlock() > 0) {
            i = getImageCharImage(ec, fore, back, com, width, height);
        }
        else {
            i = getGraphicsCharImage(ec, fore, back, com, width, height);
        }

        return i;
    }

    /**
     * Both overloads lock on the class, so pool lookups and inserts don't interleave and the
     * MediaTracker wait below happens while the lock is held.
     */
    public static synchronized Image getImageCharImage(ExtendedChar ec, Color fore, Color back, Component com) {
        CharInfo ci = ec.getCharInfo();
        return getImageCharImage(ec, fore, back, com, ci.w,ci.h);
    }

    public static synchronized Image getImageCharImage(ExtendedChar ec, Color fore, Color back, Component com, int width, int height) {
        CharInfo ci = ec.getCharInfo();

        // The key joins the two RGB ints, the char, the height and the width; black on white for
        // 'A' at height 12 and width 8 gives "-16777216--1-A-12-8".
        String crgb = fore.getRGB()+"-"+back.getRGB();
        String key = crgb+"-"+ec.getChar()+"-"+height+"-"+width;
        Image fetch = (Image) imagePool.get(key);
        // A hit returns the same Image instance to every caller that asks with equal colours,
        // character and size.
        if( fetch != null ) { return fetch; }

        Image loadedimage = null;
        MediaTracker mt = new MediaTracker(com);
        try {
            Image charimage = ec.getCharImage();

            // Zero or negative sizes become 1, so the filter never targets an empty image; the
            // font and line-art routes clamp only an exact zero.
            int actualWidth = width;
            int actualHeight = height;
            if(actualWidth <= 0) actualWidth = 1;
            if(actualHeight <= 0) actualHeight = 1;

            // NON-image ExtendedChars are drawn in what ever colors the
            // RenderContext has specified. ImageCharExtendedChars have
            // their own colors, so we just have scale their size and color.
            // The result is kept in the image pool.

            ScaleColorFilter scaler = new ScaleColorFilter(actualWidth,
                actualHeight, fore, back);

            // The filtered image is produced asynchronously, so the MediaTracker wait blocks until
            // it has loaded before it is cached and returned.
            loadedimage = com.createImage(new FilteredImageSource(
                charimage.getSource(), scaler));
            mt.addImage(loadedimage, 0);
            mt.waitForID(0);
        } catch(InterruptedException ie) { }

        // This runs even when the wait was interrupted, because the catch swallows the interrupt,
        // so the pool can then hold an image that is not fully loaded.
        imagePool.put(key,loadedimage);
        return loadedimage;
    }

    /**
    * Public version of font_paint
    */
    public static Image getFontCharImage(ExtendedChar ec, Color fore, Color back,
        Component com
    ) {
        // Uses the character's natural CharInfo size as the target size.
        return getFontCharImage(ec, fore, back, com, ec.getCharInfo().w,
            ec.getCharInfo().h);
    }

    /**
    * Public version of font_paint
    */
    public static Image getFontCharImage(ExtendedChar ec, Color fore, Color back,
        Component com, int width, int height
    ) {
        // Draws the glyph in black on white at its natural size, then lets ScaleColorFilter map it
        // to the requested size and to fore and back; the result is not pooled, so each call
        // builds a new image.
        CharInfo ci = ec.getCharInfo();

        int actualWidth = width;
        int actualHeight = height;
        if(actualWidth == 0) actualWidth = 1;
        if(actualHeight == 0) actualHeight = 1;

        // The canvas is always ci.w by ci.h whatever size was requested; the filter alone does the
        // resizing.
        Image charimage = com.createImage(ci.w,ci.h);

        // System char images are rendered with black text on white BG so
        // we can filter into the arbitrary colors of the context.

        Graphics g = charimage.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0,0,ci.w,ci.h);
        g.setColor(Color.black);
        // Putting the baseline at ci.ascent places the top of the glyph box at row 0 of the
        // canvas.
        font_paint(g, ec, 0, ci.ascent);

        // Create our new color scale filter image

        MediaTracker mt = new MediaTracker(com);
        Image loadedimage = null;
        try {
            ScaleColorFilter scaler = new ScaleColorFilter(actualWidth,
                actualHeight, fore, back);
            loadedimage = com.createImage(new FilteredImageSource(
                charimage.getSource(), scaler));
            mt.addImage(loadedimage, 0);
            mt.waitForID(0);
        } catch(InterruptedException ie) { }

        return loadedimage;
    }

    /**
    * Public version of paint() which gimmicks us an Image
    */
    public static Image getGraphicsCharImage(ExtendedChar ec, Color fore,
        Color back, Component com) {
        // Uses the character's natural CharInfo size.
        return getGraphicsCharImage(ec, fore, back, com,
            ec.getCharInfo().w, ec.getCharInfo().h);
    }

    /**
    * Public version of paint() which gimmicks us an Image
    */
    public static Image getGraphicsCharImage(ExtendedChar ec, Color fore,
        Color back, Component com, int width, int height) {
        // Unlike the font route, this draws directly in the given colours at the requested size
        // with no filter; the line-art routines still size themselves from ci.w and ci.h, so a
        // requested size that differs from the CharInfo crops the shape or leaves blank space.
        CharInfo ci = ec.getCharInfo();

        int actualWidth = width;
        int actualHeight = height;
        if(actualWidth == 0) actualWidth = 1;
        if(actualHeight == 0) actualHeight= 1;

        Image charimage = com.createImage(actualWidth,actualHeight);
        Graphics g = charimage.getGraphics();

        g.setColor(back);
        g.fillRect(0,0,actualWidth,actualHeight);
        g.setColor(fore);
        // This call also overwrites ci.x and ci.y with 0 and ci.ascent.
        graphics_paint(g, ec, 0, ci.ascent);

        return charimage;
    }

    /**
     * Draws the single char with y as baseline and leaves the character's font set on g.
     */
    static void font_paint(Graphics g, ExtendedChar ec, int x, int y) {
        char[] drawchar = new char[1];
        drawchar[0] = ec.getChar();
        g.setFont(ec.getFont());

        g.drawChars(drawchar,0,1, x, y);
    }

    static void image_paint(Graphics g, ExtendedChar ec, int x, int y,
        Color fore, Color back, Component obs
    ) {
        // Always renders at the natural CharInfo size and passes obs as the ImageObserver.
        g.drawImage(getImageCharImage(ec, fore, back, obs), x, y, obs);
    }

    /**
     * Writes the origin into the shared CharInfo so that every draw routine reads its position
     * from it; a char with no case draws nothing.
     */
    static void graphics_paint(Graphics g, ExtendedChar ec, int x, int y) {
        CharInfo i = ec.getCharInfo();

        i.x=x;
        i.y=y;

        // The int argument c picks the left form (0) or the right form (1); drawBRAK's mask m
        // draws the bottom bar for bit 1 and the top bar for bit 2, so square brackets use 3, the
        // ceilings 2 and the floors 1.
        switch(ec.getChar()) {
            case '\uFE37':
                drawCUB(i,g,false);
                break;
            case '\uFE38':
                drawCUB(i,g,true);
                break;
            case '(':
                drawPAREN(i,0,g);
                break;
            case ')':
                drawPAREN(i,1,g);
                break;
            case '[':
                drawBRAK(i,0,3,g);
                break;
            case ']':
                drawBRAK(i,1,3,g);
                break;
            case '\u2308':
                drawBRAK(i,0,2,g);
                break;
            case '\u2309':
                drawBRAK(i,1,2,g);
                break;
            case '\u230A':
                drawBRAK(i,0,1,g);
                break;
            case '\u230B':
                drawBRAK(i,1,1,g);
                break;
            case '\u2329':
                drawANGLE(i,0,g);
                break;
            case '\u232a':
                drawANGLE(i,1,g);
                break;
            case '\u00af':
                drawBAR(i,g);
                break;
            case '\u02d9':
                drawDOT(i,g);
                break;
            // The first pair of codes draws the bar on the baseline (top false) and the second
            // pair draws it at the ascent line.
            case '\u23b5':
            case '\uF000':
                drawHBRAK(i,g,false);
                break;
            case '\uF001':
            case '\u23b4':
                drawHBRAK(i,g,true);
                break;
            case '\u221A':
                drawSQRT(i,g);
                break;
            case '\u00A8':
                drawDDOT(i,g);
                break;
            case '\uEFFE':
                drawUNKNOWN(i,g);
                break;
            case '\uEFFA':
                drawTEMPLATE(i,g);
                break;
            case '\u02dc':
                drawTILDE(i,g);
                break;
            case '\u007c':
                drawVRUL(i,g,false);
                break;
            case '\u2016':
                drawVRUL(i,g,true);
                break;
            case '\u005e':
                drawHAT(i,g,false);
                break;
            case '\u2713':
                drawHAT(i,g,true);
                break;
            case '\uE1C0':
                drawVEC(i,g);
                break;
            case '{':
                drawBRACE(i,0,g);
                break;
            case '}':
                drawBRACE(i,1,g);
                break;
            // For drawHARROW, c 0 puts the head on the left, 1 on the right and 2 on both ends;
            // for drawVARROW, 0 puts it on top, 1 on the bottom and 2 on both ends.
            case '\uE190':
                drawHARROW(i,g,0);
                break;
            case '\uE192':
                drawHARROW(i,g,1);
                break;
            case '\uE194':
                drawHARROW(i,g,2);
                break;
            case '\uE191':
                drawVARROW(i,g,0);
                break;
            case '\uE193':
                drawVARROW(i,g,1);
                break;
            case '\uE195':
                drawVARROW(i,g,2);
                break;
            default:
                return;
        }
    }

    /**
     * Here the long stroke runs from the box's top-right corner (x+w, y-h) down to x2 on the
     * baseline, the filled polygon forms the heavy downstroke from x1 at half height, and a short
     * tick leads in from x; with w=20, x1 is x+2 and x2 is x+8.
     */
    static void drawSQRT(CharInfo i, Graphics g) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        int h = i.h;

        int x1 = x+(int)(w*0.1);
        int x2 = x+(int)(w*0.4);
        int thick = 0;
        // Stroke thickness steps with point size: 0 up to 12, 1 up to 24, 2 above that; at 0 the
        // polygon collapses to a line.
        if(i.p > 24) { thick=2; } else if(i.p > 12) { thick=1; }
        int xs[] = {x2,x1+thick,x1,x2-thick,x2};
        int ys[] = {y,(int)(y-h/2.0),(int)(y-h/2.0),y,y};
        g.drawLine(x+w,y-h,x2,y);
        g.drawPolygon(xs,ys,5);
        g.fillPolygon(xs,ys,5);
        g.drawLine(x1,(int)(y-h/2.0),x,(int)(y-h/2.0+2));
    }

    /**
     * Bars span from y-a down to y+h-a; with a single bar both entries are equal, so the loop
     * draws the same column twice.
     */
    static void drawVRUL(CharInfo i, Graphics g, boolean doubleBar) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        int h = i.h;
        int a = i.ascent;

        int xs[] = new int[2];
        if(doubleBar) {
            xs[0] = w/5;
            xs[1] = 4*w/5;
            // Double bars sit at 1/5 and 4/5 of the width; if those are closer than 3 pixels they
            // move to the edges, so w=3 gives columns 0 and 2 and is widened to 0 and 3.
            if(xs[1]-xs[0] < 3) { xs[0] = 0; xs[1] = w; }
        } else {
            xs[0] = w/2;
            xs[1] = xs[0];
        }

        for(int k=0; k<2; k++) {
            g.drawLine(x+xs[k],y+h-a,x+xs[k],y-a);
            // Above 18 points each bar gets a second column, but for double bars only when they
            // are more than 2 pixels apart, so they don't merge.
            if((i.p > 18) && ((doubleBar && (xs[1]-xs[0]>2)) || !doubleBar)) {
                g.drawLine(x+xs[k]+1,y+h-a,x+xs[k]+1,y-a);
            }
        }
    }

    /**
     * After h is decreased, y is the bottom row and y-h equals i.y minus the ascent, the top row;
     * w is the rightmost column, and above 18 points ex doubles each stroke one pixel inward.
     */
    static void drawBRAK(CharInfo i, int c, int m, Graphics g) {
        int h = i.h;
        int x = i.x;
        int y = (i.y + h - i.ascent - 1);
        h--;
        int w = i.w - 1;
        int ex = (i.p > 18) ? 1 : 0;

        if(c == 0) {
            g.drawLine(x,y,x,y-h);
            g.drawLine(x+ex,y,x+ex,y-h);
        } else {
            g.drawLine(x+w,y,x+w,y-h);
            g.drawLine(x+w-ex,y,x+w-ex,y-h);
        }

        if((m & 1) != 0) {
            g.drawLine(x, y, x+w, y);
            g.drawLine(x, y-ex, x+w, y-ex);
        }
        if ((m & 2) != 0) {
            g.drawLine(x, y-h, x+w, y-h);
            g.drawLine(x, y-h+ex, x+w, y-h+ex);
        }
    }

    /**
     * The vertex sits at half height, on the left edge for c 0 and on the right edge for c 1; the
     * second pair of lines is shifted by ex toward the open side to thicken the stroke.
     */
    static void drawANGLE(CharInfo i, int c, Graphics g) {
        int h = i.h;
        int x = i.x;
        int y = (i.y + h - i.ascent);
        int w = i.w - 1;
        int ex = (i.p > 18) ? 1 : 0;

        if(c == 0) {
            g.drawLine((x+w), y, x, (y-(h/2)));
            g.drawLine(x, (y-(h/2)), (x+w), (y-h));
            g.drawLine((x+w+ex), y, (x+ex), (y-(h/2)));
            g.drawLine((x+ex), (y-(h/2)), (x+w+ex), (y-h));
        } else {
            g.drawLine(x, y, (x+w), (y-(h/2)));
            g.drawLine((x+w), (y-(h/2)), x, (y-h));
            g.drawLine((x-ex), y, (x+w-ex), (y-(h/2)));
            g.drawLine((x+w-ex), (y-(h/2)), (x-ex), (y-h));
        }
    }

    /**
     * Six segments per pass: top hook, upper stem, two halves of the middle cusp, lower stem and
     * bottom hook; the hooks end at column c3d and the cusp points to column c4d, so '{' has its
     * hooks near 3/4 of the width and its cusp near 1/4.
     */
    static void drawBRACE(CharInfo i, int c, Graphics g) {
        int h = i.h;
        int x = i.x;
        int y = i.y + h - i.ascent;
        int w = i.w;
        int th = (i.p+3)/2;
        // The hook height cd is the smaller of h/10 and (p+3)/2; with h=40 and p=12, cd=4 and
        // c1d=16, so the upper stem runs from y-36 to y-24 and the cusp is at y-20.
        int cd = ((h/10)>th) ? th : (h/10);
        int c1d = h/2 - cd;
        int c2d = w/2;
        int c3d = 0;
        int c4d = 0;
        if(c == 0) { c3d = w*3/4+1; c4d = w*1/4-1; }
        else { c4d = w*3/4+1; c3d = w*1/4-1; }

        int stroke =  1;
        if(i.p > 18) stroke =2;
        for(int s=0; s<stroke; s++) {
            g.drawLine(x+c2d+s,y-h+cd,x+c3d+s,y-h);
            g.drawLine(x+c2d+s,y-h+c1d,x+c2d+s,y-h+cd);
            g.drawLine(x+c4d+s,y-h/2,x+c2d+s,y-h+c1d);
            g.drawLine(x+c2d+s,y-c1d,x+c4d+s,y-h/2);
            g.drawLine(x+c2d+s,y-cd,x+c2d+s,y-c1d);
            g.drawLine(x+c3d+s,y,x+c2d+s,y-cd);
        }
    }

    static void drawPAREN(CharInfo i, int c, Graphics g) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        int h = i.h;
        int a = i.ascent;
        // agl is the half-sweep in degrees of an arc whose ellipse is 2w wide and h tall; w=10 and
        // h=40 give atan(2), about 63.4 degrees, truncated to 63.
        int agl = (int)((Math.atan(h/(2.0*w))/Math.PI)*180);

        if(c == 0) {
            // For '(' the ellipse's left edge is at x+0.2w+1 and the arc is centred on 180
            // degrees, so only its leftmost part is drawn; each larger point-size threshold adds
            // an offset, wider arc to thicken the stroke.
            g.drawArc((int)((x+0.2*w)+1),y-a,2*w,h,180-agl,2*agl);
            if(i.p > 18) { g.drawArc((int)(x+0.2*w),y-a,2*w+2,h,180-agl,2*agl); }
            if(i.p > 24) { g.drawArc((int)(x+0.2*w)-1,y-a,2*w+4,h,180-agl,2*agl); }
            if(i.p > 30) {g.drawArc((int)(x+0.2*w),y-a,2*w,h,180-agl,2*agl);}
            if(i.p > 36) {
                g.drawArc((int)(x+0.2*w)-2,y-a,2*w+6,h,180-agl,2*agl);
                g.drawArc((int)(x+0.2*w)-3,y-a,2*w+8,h,180-agl,2*agl);
            }
            if(i.p > 48) { g.drawArc((int)(x+0.2*w)-4,y-a,2*w+10,h,180-agl,2*agl); }
        } else {
            // For ')' the ellipse starts at x-1.2w, so its right edge falls at x+0.8w, and a
            // negative sweep from agl draws the part around 0 degrees.
            g.drawArc((int)(x-1.2*w),y-a,2*w,h,agl,-2*agl);
            if(i.p > 18) { g.drawArc((int)(x-1.2*w)-1,y-a,2*w+2,h,agl,-2*agl); }
            if(i.p > 24) {g.drawArc((int)(x-1.2*w)-2,y-a,2*w+4,h,agl,-2*agl);}
            if(i.p > 30) {g.drawArc((int)(x-1.2*w)+1,y-a,2*w,h,agl,-2*agl);}
            if(i.p > 36){
                g.drawArc((int)(x-1.2*w)-3,y-a,2*w+6,h,agl,-2*agl);
                g.drawArc((int)(x-1.2*w)-4,y-a,2*w+8,h,agl,-2*agl);
            }
            if(i.p > 48) { g.drawArc((int)(x-1.2*w)-5,y-a,2*w+10,h,agl,-2*agl); }
        }
    }

    static void drawHARROW(CharInfo i, Graphics g, int c) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        // avg is half the ascent plus descent; with ascent 10 and descent 4, avg=7, the shaft is
        // at y-2 and each head reaches back int(9.8)=9 pixels, spreading 7 pixels above and below.
        int avg = (i.ascent+i.descent)/2;
        int a = y - i.ascent + avg + 1;

        g.drawLine(x,a,x+w,a);
        if(i.p > 24) {g.drawLine(x,a+1,x+w,a+1);}

        if((c == 1) || (c == 2)) {
            g.drawLine(x+w-(int)(1.4*avg),a-avg,x+w,a);
            g.drawLine(x+w-(int)(1.4*avg),a+avg,x+w,a);
            if(i.p > 24){
                g.drawLine(x+w-(int)(1.4*avg)-1,a-avg,x+w-1,a);
                g.drawLine(x+w-(int)(1.4*avg),a+avg+1,x+w,a+1);
            }
        }
        if((c == 0) || (c == 2)) {
            g.drawLine(x+(int)(1.4*avg),a-avg,x,a);
            g.drawLine(x+(int)(1.4*avg),a+avg,x,a);
            if(i.p > 24){
                g.drawLine(x+(int)(1.4*avg)+1,a-avg,x+1,a);
                g.drawLine(x+(int)(1.4*avg),a+avg+1,x,a+1);
            }
        }
    }

    static void drawVARROW(CharInfo i, Graphics g, int c) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        int a = i.ascent;
        int d = i.descent;
        // The shaft is at the middle column b from y-a to y+d; heads spread to both edges and span
        // int(1.1*avg) rows.
        int avg = w/2;
        int b = x + avg;

        g.drawLine(b,y+d,b,y-a);
        if(i.p > 24) {g.drawLine(b+1,y+d,b+1,y-a);}

        if((c == 0) || (c == 2)) {
            g.drawLine(x,y-a+(int)(1.1*avg),b,y-a);
            g.drawLine(x+w,y-a+(int)(1.1*avg),b,y-a);
            if(i.p > 24){
                g.drawLine(x+1,y-a+(int)(1.1*avg),b+1,y-a);
                g.drawLine(x+w-1,y-a+(int)(1.1*avg),b,y-a);
            }
        }
        if((c == 1) || (c == 2)) {
            g.drawLine(x,y+d-(int)(1.1*avg),b,y+d);
            g.drawLine(x+w,y+d-(int)(1.1*avg),b,y+d);
            if(i.p > 24){
                g.drawLine(x+1,y+d-(int)(1.1*avg),b+1,y+d);
                g.drawLine(x+w-1,y+d-(int)(1.1*avg),b,y+d);
            }
        }
    }

    static void drawUNKNOWN(CharInfo i, Graphics g) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        int h = i.h;
        int m = (i.p > 18) ? 2 : 1;
        // Inset box: with w=10, h=14 and p=12, m=1 gives a rectangle at x+1, y-ascent+2, 8 wide
        // and 11 tall.
        g.drawRect(x+m,y-i.ascent+(2*m),w-(2*m),h-(2*m)-1);
    }

    static void drawTEMPLATE(CharInfo i, Graphics g) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        int h = i.h;
        int m = (i.p > 18) ? 2 : 1;
        // Same geometry as drawUNKNOWN.
        g.drawRect(x+m,y-i.ascent+(2*m),w-(2*m),h-(2*m)-1);
    }

    static void drawBAR(CharInfo i, Graphics g) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        int h = i.h;
        // A rule on the baseline spanning w+1 pixels, doubled one row lower above 24 points.
        g.drawLine(x,y,x+w,y);
        if(i.p > 24) { g.drawLine(x,y+1,x+w,y+1); }
    }

    static void drawDOT(CharInfo i, Graphics g) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        // The dot's diameter is the ascent, at least 1; below 3 a filled square is drawn instead
        // of an oval.
        int h = i.ascent;
        if(h<1) h = 1;
        // (w-h)/2 is integer division before 1.5 is added; w=6 and h=4 give a left edge at x+2 and
        // a top at y-2.
        if(h<3) g.fillRect(x+(int)(1.5+(w-h)/2),y-(int)((h/2)+0.6),h,h);
        else g.fillOval(x+(int)(1.5+(w-h)/2),y-(int)((h/2)+0.6),h,h);
    }

    static void drawDDOT(CharInfo i, Graphics g) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        // Two dots of size h: the left one ends at w/2 and the right one starts at (w+h)/2, so
        // w=10 and h=3 place them at x+2 and x+6.
        int h = i.ascent;
        if(h<1) h = 1;
        if(h<3) {
            g.fillRect((x+(w/2)-h),y-(int)((h/2)+0.6),h,h);
            g.fillRect((x+((w+h)/2)),y-(int)((h/2)+0.6),h,h);
        } else {
            g.fillOval((x+(w/2)-h),y-(int)((h/2)+0.6),h,h);
            g.fillOval((x+((w+h)/2)),y-(int)((h/2)+0.6),h,h);
        }
    }

    static void drawHAT(CharInfo i, Graphics g, boolean up) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        int a = i.ascent;

        // Without up, the ends sit on the baseline and the apex a-1 rows above, giving a caret; up
        // swaps them into a V with its point on the baseline.
        int polarity[] = { 0, a-1 };
        if(up) { polarity[0] = a-1; polarity[1] = 0; }
        g.drawLine(x,y-polarity[0],x+(w/2),y-polarity[1]);
        g.drawLine(x+(w-1),y-polarity[0],x+(w/2),y-polarity[1]);

        if(i.p > 24) {
            g.drawLine(x,y+1-polarity[0],x+(w/2),y+1-polarity[1]);
            g.drawLine(x+(w/2),y+1-polarity[1],x+(w-1),y+1-polarity[0]);
        }
    }

    static void drawVEC(CharInfo i, Graphics g) {
        int x = i.x;
        int y = i.y;
        int w = i.w - 1;
        int a = i.ascent;

        // The shaft is on the baseline, with a single barb rising from int(1.3a) before the tip up
        // to the ascent.
        g.drawLine(x,y,x+w,y);
        g.drawLine(x+w-(int)(1.3*a),y-a,x+w, y);
        if(i.p > 24) {
            g.drawLine(x,y+1,x+w,y+1);
            g.drawLine(x+w-(int)(1.3*a)-1,y-a,x+w-1,y);
        }
    }

    static void drawTILDE(CharInfo i, Graphics g) {
        int x = i.x;
        int y = i.y;
        int w = i.w;
        int h = 0;

        // c is w/5 in integer division, at least 1; p here is the wave's amplitude, i.p/15 and at
        // least 1, not the point size.
        double c = w/5;
        int p = i.p/15;
        if(c < 1.0) c = 1.0;
        if(p < 1) p = 1;

        int pt = (i.p > 24) ? 2 : 1;

        // The path rises, runs flat, falls diagonally, runs flat and rises back to the baseline;
        // with w=20 and p=15 it turns at x+4, x+8, x+12 and x+16 with an amplitude of 1.
        for(int z=y; z<y+pt; z++) {
            g.drawLine(x,z,(int)(x+c),z-p);
            g.drawLine((int)(x+c),z-p,(int)(x+2*c),z-p);
            g.drawLine((int)(x+2*c),z-p,(int)(x+w-2*c),z+p);
            g.drawLine((int)(x+w-2*c),z+p,(int)(x+w-c),z+p);
            g.drawLine((int)(x+w-c),z+p,x+w,z);
        }
    }

    // Horizontal curly brace; flip swaps the end and tip heights.
    static void drawCUB(CharInfo i, Graphics g, boolean flip) {
        int x = i.x;
        int y = i.y;
        int w = i.w - 1;
        int a = i.ascent;

        // t is the length of each end diagonal and grows by one pixel per 24 points; m puts the
        // horizontal arms between x+t and x+m and mirrored on the right, with diagonals meeting at
        // x+w/2.
        int t = i.p/24 + 1;
        if(t < 1) t = 1;
        int m = w/2 - t;
        if(a < 3) a = 3;
        int lo = (int)(a*0.1);
        if(lo < 1) lo = 1;

        // Heights above the baseline are the end height (10% of the ascent, at least 1), the arm
        // height (half) and the tip height (ascent minus 15%); a=20 gives 2, 10 and 17.
        int ys[] = { lo, (int)(a/2.0+0.5), a-(int)(a*0.15) };
        if(flip) { int tmp = ys[0]; ys[0] = ys[2]; ys[2] = tmp; }

        int stroke = (i.p > 24) ? 2 : 1;
        for(int s=0; s<stroke; s++) {
            g.drawLine(x+w,y-ys[0]+s,x+w-t,y-ys[1]+s);
            g.drawLine(x+w-m,y-ys[1]+s,x+w-t,y-ys[1]+s);
            g.drawLine(x+w/2,y-ys[2]+s,x+w-m,y-ys[1]+s);
            g.drawLine(x+m,y-ys[1]+s,x+w/2,y-ys[2]+s);
            g.drawLine(x+t,y-ys[1]+s,x+m,y-ys[1]+s);
            g.drawLine(x,y-ys[0]+s,x+t,y-ys[1]+s);
        }
    }

    // Horizontal square bracket; top puts the bar at the ascent line.
    static void drawHBRAK(CharInfo i, Graphics g, boolean top) {
        int x = i.x;
        int y = i.y;
        int w = i.w - 1;
        // The legs always span from y-a to y; the extra bar row goes inward when thick is set, and
        // above 24 points ex doubles each leg one pixel inward.
        int a = (i.ascent < 2) ? 2 : i.ascent;
        int ex = (i.p > 24) ? 1 : 0;
        int thick = (i.p > 18) ? 1 : 0;
        int by = top ? a : 0;

        g.drawLine(x,y-by,x+w,y-by);
        if(thick != 0) {
            if(top) { g.drawLine(x,y-by+1,x+w,y-by+1); }
            else { g.drawLine(x,y-by-1,x+w,y-by-1); }
        }

        for(int s=0; s<=ex; s++) {
            g.drawLine(x+s,y-a,x+s,y);
            g.drawLine(x+w-s,y-a,x+w-s,y);
        }
    }
}
