package welmefen.jpeg;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * writes JPEG image file
 */
public class Jpeg  {
    //Colormode: Gray (monochrom) or Color
    public static final int GRAY=0;
    public static final int COLOR=1;
    //Samplingfactor: 4:4:4, 4:2:2, 4:2:0
    public static final int f111=111;
    public static final int f211=211;
    public static final int f411=411;
    //sampling factors of the Y component in horizontal and vertical direction
    private int hSample = 1;
    private int vSample = 1;
    //width and height of a MCU (=minimum coded unit)
    private int mcuWidth = 8;
    private int mcuHeight = 8;
    //contains previous DC coefficient
    private int[] prevDC = new int[3];
    //works as buffer, so that more than one code can be packed into (most) one byte;
    private int bitCount = 0;
    private int bitBuffer = 0;
    //quantisation tables, scaled (=large) quantisation tables
    private int[][][] quantTable;
    private float[][][] scaledQuant;
    //Huffman Tables
    private Huffman[] DC;
    private Huffman[] AC;
    //pixels
    private int[] pixels;

    //Image Output
    private DataOutputStream imgout=null;
    private int height;
    private int width;
    private Image image;
    private static final int[] EOB={0,0};
    private static final int[] ZRL={161,0};



    /**
     * writes JPEG image (color) with the height and width of the Image.
     * The quality of the compression is 75%!
     * For the writing process the standard image object of Java is needed!
     * @param Image - source image
     * @param String - filename
     */
    public Jpeg (Image imageOut, String name) {
        this(imageOut, name, 75, COLOR, f411);
    }

       /**
     * writes JPEG image with the height and width of the Image.
     * The quality of the compression is 75%!
     * For the writing process the standard image object of Java is needed!
     * @param Image - source image
     * @param String - filename
     * @param int - Colormode; Jpeg.COLOR or Jpeg.GRAY (Monochrom)
     */
    public Jpeg(Image imageOut, String name, int colormode) {
        this(imageOut, name, 75, colormode, f411);
    }


    /**
     * writes JPEG Image with the height and width of the Image.
     * For the writing process the standard image object of Java is needed!
     * @param Image - source image
     * @param String - filename
     * @param int - quality of compression in percent.(100% is best quality,
     * 0% worst. But always a good quality)
     * @param int - Colormode; Jpeg.COLOR or Jpeg.GRAY (Monochrom)
     */
    public Jpeg(Image imageOut, String name, int quality, int colormode) {
        this(imageOut, name, quality, colormode, f411);
    }

    /**
     * writes JPEG Image with the height and width of the Image.
     * For the writing process the standard image object of Java is needed!
     * @param Image - source image
     * @param String - filename
     * @param int - quality of compression in percent.(100% is best quality,
     * 0% worst. But always a good quality)
     * @param int - Colormode; Jpeg.COLOR or Jpeg.GRAY (Monochrom)
     * @param int - Sampling; Jpeg.f111, Jpeg.f211 or Jpeg.f411
     * (any other value is treated as Jpeg.f411)
     */
    public Jpeg(Image imageOut, String name, int quality, int colormode, int sample) {
        image = imageOut;
        //opens outputstream
        try {
            imgout = new DataOutputStream(
                    new FileOutputStream(name));
        } catch (IOException io) {
            System.out.println("Couldn't open file for output");
            System.out.println(io);
            throw new RuntimeException(io);
        }
        encode(quality, colormode, sample);
    }

    /**
     * writes JPEG image (color) with the height and width of the Image
     * to the given stream, which is closed afterwards.
     * The quality of the compression is 75%!
     * @param Image - source image
     * @param OutputStream - destination
     */
    public Jpeg(Image imageOut, OutputStream out) {
        image = imageOut;
        imgout = new DataOutputStream(out);
        encode(75, COLOR, f411);
    }

    /**
     * encodes the image to imgout and closes it.
     */
    private void encode(int quality, int colormode, int sample) {
        // Overview: the whole image is encoded here, in two passes. The first
        // pass only gathers symbol statistics to build the Huffman tables. The second pass writes
        // the headers and then the entropy-coded data.
        int blockW,blockH,x,y,start,end;
        //initializing of quantization table
        init(quality);
        //creates Huffman-Table
        DC = new Huffman[2];
        AC = new Huffman[2];
        for (x=0; x<2; x++) {
            DC[x]=new Huffman();
            AC[x]=new Huffman();
        }
        //store some values
        height = image.getHeight(null);
        width = image.getWidth(null);
        // Rounds up to whole 8x8 blocks. For example, a width of 100 gives 13 blocks, and the last
        // block reaches past the image edge; getBlocks fills that overhang.
        blockW=(width+7)/8;
        blockH=(height+7)/8;
        //takes all pixels of image
        pixels=new int[height*width];
        PixelGrabber pw=new PixelGrabber(image,0,0,width,height,pixels,0,width);
        try {
            pw.grabPixels();
        } catch (InterruptedException e) {
            System.out.println("InterruptedExcpetion "+e);
            return;
        }
        //test if Colour shall be written
        if (colormode!=GRAY && colormode!=COLOR) {
            colormode=COLOR;
        }
        //compress the Image and write it to outputstream
        switch (colormode) {
            //pure gray
            case GRAY:
                // first run: take Statistic/writes Huffman-Tables
                for (y=0; y<blockH; y++) {
                    for (x=0; x<blockW; x++) {
                        //Y-Component
                        countRLE(carveY(getBlocks(x,y)),0);
                    }
                }
                DC[0].generateTables();
                AC[0].generateTables();
                //reset DC Buffer
                prevDC[0]=0;
                writeGrayHead();
                //second run: encode and write
                for (y=0; y<blockH; y++) {
                    for (x=0; x<blockW; x++) {
                        //Y-Component
                        binWrite(compress(carveY(getBlocks(x,y)),0));
                    }
                }
                binWriteEnd();
                break;
            case COLOR:
                switch(sample) {
                    case f111:
                        hSample=1;
                        vSample=1;
                        mcuWidth=8;
                        mcuHeight=8;
                        break;
                    case f211:
                        hSample=2;
                        vSample=1;
                        mcuWidth=16;
                        mcuHeight=8;
                        break;
                    case f411:
                        hSample=2;
                        vSample=2;
                        mcuWidth=16;
                        mcuHeight=16;
                        break;
                    default:
                        hSample=2;
                        vSample=2;
                        mcuWidth=16;
                        mcuHeight=16;
                }
                // Converts the block count into an MCU count. For 4:2:0, 13 blocks become (13+1)/2
                // = 7 MCUs of 16 pixels each.
                blockW=(blockW+hSample-1)/hSample;
                blockH=(blockH+vSample-1)/vSample;
                //Statistic+Huffmantables
                for (y=0; y<blockH; y++) {
                    for (x=0; x<blockW; x++) {
                        int[][] block=getBlocks(x,y);
                        // The order of Y blocks inside an MCU is row by row (vertical index outer,
                        // horizontal index inner). Both passes must use this order, and it must
                        // match the sampling factors written in SOF.
                        for (int i=0; i<vSample; i++) {
                            for (int j=0; j<hSample; j++) {
                                //Y-Component
                                countRLE(carveY(block, j,i),0);
                            }
                        }
                        //U-Component
                        countRLE(carveU(block),1);
                        //V-Component
                        countRLE(carveV(block),2);
                    }
                }
                //generate tables
                for (y=0; y<2; y++) {
                    DC[y].generateTables();
                    AC[y].generateTables();
                }
                //reset DC-comp.
                prevDC[0]=0;
                prevDC[1]=0;
                prevDC[2]=0;
                writeColorHead();
                //second run: encode and write
                for (y=0; y<blockH; y++) {
                    for (x=0; x<blockW; x++) {
                        int[][] block=getBlocks(x,y);
                        for (int i=0; i<vSample; i++) {
                            for (int j=0; j<hSample; j++) {
                                //Y-Component
                                binWrite(compress(carveY(block,j,i),0));
                            }
                        }
                        //U-Comp.
                        binWrite(compress(carveU(block),1));
                        //V-Comp.
                        binWrite(compress(carveV(block),2));
                    }
                }
                binWriteEnd();
                break;
            default:
                // should never be reached!
        }
        //close Picture - MARK
        try {
            imgout.writeByte(0xFF);
            imgout.writeByte(0xD9);
        } catch (IOException io) {
            System.out.println("Problem writing EOI marker (and I was almost done...!)");
            System.out.println(io);
            return;
        }
        //close the filestream
        try {
            imgout.close();
        } catch (IOException io) {
            System.out.println("Problem closing the file!");
            System.out.println(io);
        }
    }

    /**
     * Huffmann - Encoding
     * RLE-symbol: [run in byte (1)][length of 2-complement code in byte (1)]
     * [size of next block (1)][value]
     * symbol = [huffmann-Code for RLE-Symbol][RLE-Symbol-Length (1)][block][blocklength (1)]
     */
    private Vector hufmann(Vector input, int iscolor) {
        Vector v = new Vector();
        int table=0;
        if (iscolor>0) {
            table=1;
        }
        int[] rle=(int[]) input.firstElement();
        //DC
        int[] symbol=new int[4];
        symbol[0] = DC[table].getCode(rle[0]);
        symbol[1] = DC[table].getCodeLength(rle[0]);
        symbol[2] = rle[1];
        symbol[3] = rle[0];
        v.addElement(symbol);
        //AC
        int length = input.size();
        for(int i=1; i<length; i++) {
            rle = (int[]) input.elementAt(i);
            int[] bits = new int[4];
            bits[0]=AC[table].getCode(rle[0]);
            bits[1]=AC[table].getCodeLength(rle[0]);
            bits[2]=rle[1];
            bits[3]=getSize(rle[1]);
            v.addElement(bits);
        }
        return v;
    }

    /**
     * Returns the MCU indexed as [x][y], not [y][x]. Coordinates past the right or bottom edge
     * wrap around to the opposite side, modulo the image dimension. That keeps the pixels index
     * in range.
     */
    private int[][] getBlocks(int mcu_x,int mcu_y) {
        int[][] returnBlock=new int[mcuWidth][mcuHeight];
        int yL=mcu_y*mcuHeight;
        int xL=mcu_x*mcuWidth;
        int py,px;
        for (int i=0; i<mcuHeight; i++) {
            py=yL+i;
            if (py>=height) {
                py=py%height;
            }
            for (int j=0; j<mcuWidth; j++) {
                px=xL+j;
                if (px>=width) {
                    px=px%width;
                }
                returnBlock[j][i]=pixels[py*width+px];
            }
        }
        return returnBlock;
    }

    /**
     * RLE
     * Counts down the resulting MCU-Block via the zigzag-table and creates
     * Run Length Elements; they give the number of directly following zeroes and
     * value of the next coefficient til the block is fully encoded
     */
    private Vector rle(int[] block, int iscolor) {
        Vector v = new Vector();
        int length = 0;
        //DC
        int bin=block[0]-prevDC[iscolor];
        prevDC[iscolor]=block[0];
        int[] bits = new int[2];
        bits[0] = getSize(bin);
        bits[1] = bin;
        v.addElement(bits);
        //AC
        for(int i=1; i<63; i++) {
            bin = block[i];
            if (bin!=0) {
                bits=new int[2];
                bits[0]=length*10+getSize(bin);
                bits[1]=bin;
                v.addElement(bits);
                //back to 0 - new zeroes
                length=0;
            } else { //bin==0
                length=length+1;
                // Sixteen zeros in a row are emitted as ZRL ({161,0}, which encodes run 16 with
                // size 1), and the count restarts.
                if (length==16) {
                    v.addElement(ZRL);
                    length=0;
                }
            }
        }
        //end of block marker
        bin = block[63];
        if (bin ==0) {
            // ZRLs that would only precede the end of block are dropped. EOB already implies zeros
            // to the end. The size()>1 guard stops the loop before it reaches the DC element.
            while (v.lastElement().equals(ZRL) && v.size()>1) {
                v.removeElementAt(v.size()-1);
            }
            v.addElement(EOB);
        } else {
            bits=new int[2];
            bits[0]=length*10+getSize(bin);
            bits[1]=bin;
            v.addElement(bits);
        }
        return v;
    }

    private float[][] carveY(int[][] blocks) {
        return carveY(blocks,0,0);
    }

    /**
     * Carve Y component out of 8*8 Block
     * Note that the '128' is subtracted from the components
     */
    private float[][] carveY(int[][] blocks, int blkX, int blkY) {
        float blk[][]=new float[8][8];
        int col,x,y;
        for (x=0; x<8; x++) {
            for (y=0; y<8; y++) {
                col=blocks[x+blkX*8][y+blkY*8];
                blk[x][y]=Math.round(0.299f*((col&0xFF0000)>>16) + 0.587f*((col&0x00FF00)>>8)
                + 0.114f*(col&0x0000FF))-128;
            }
        }
        return blk;
    }



    /**
     *  packs the resulting amount of bits to a series of bytes
     */
    private void binWrite(Vector input) {
        int[] bits = new int[4];
        int length = input.size();
        //v.i.v. block of resulting bits
        for (int i=0; i<length; i++) {
            int[] symbol = (int[]) input.elementAt(i);
            //number to 2-complement code
            if (symbol[2]<0) {
                symbol[2]=symbol[2]-1;
                symbol[2]=(symbol[2]<<(32-symbol[3]));
                symbol[2]=(symbol[2]>>>(32-symbol[3]));
            }
            //fill bitBuffer from leef side
            binWrite(symbol[0],symbol[1]);
            binWrite(symbol[2],symbol[3]);
        }
    }

    /**
     * binWrite
     * write one code to bitBuffer and write the most leeftside byte to
     * outputstream
     */
    private void binWrite(int code, int length) {
        bitCount=bitCount+length;
        bitBuffer=(bitBuffer|(code<<(32-bitCount)));
        while (bitCount>7) {
            //write leeftside byte to outputstream
            try {
                // The shift is arithmetic, so a top byte of 0xFF comes out as -1. That is why it
                // is compared against (byte)0xFF rather than 255.
                int tempBuffer = (bitBuffer & 0xFF000000) >> 24;
                imgout.writeByte((byte) tempBuffer);
                //stuff byte 0 if it's 0xFF (255)
                if (tempBuffer == (byte) 0xFF) {
                    imgout.writeByte(0);
                }
            } catch (IOException e) {
                // report to the caller.
                throw new RuntimeException(e);
            }
            //shift to next byte
            bitBuffer=(bitBuffer<<8);
            bitCount=bitCount-8;
        }
    }

    /**
     * Rest of Buffer
     * If all MCUs are writen, fill up the last Byte of the bitBuffer with 1-bits,
     * write the bitBuffer to the Stream and reset it
     */
    private void binWriteEnd() {
        if (bitCount>0) {
            //Next Byte = 0xFF | rest
            bitBuffer=(bitBuffer|(0xFFFF<<(16-bitCount)));

            try {
                int tempBuffer = (bitBuffer & 0xFF000000) >> 24;
                imgout.writeByte((byte) tempBuffer);
                //stuff byte 0 if it's 0xFF (255)
                if (tempBuffer == (byte) 0xFF) {
                    imgout.writeByte(0);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
                // report to the caller.
            }
        }
        bitBuffer = 0;
        bitCount = 0;
    }

    /**
     * Writes JPEG-Header:
     * 		SOI marker
     * 		JFIF APP0 segment, version 1.2
     *		units = none (aspect ratio only)
     *		density 1:1
     */
    private void writeHead() throws IOException {
        imgout.writeByte(0xFF);
        imgout.writeByte(0xD8);
        imgout.writeByte(0xFF);
        imgout.writeByte(0xE0);
        // The APP0 length is 16, counting the length field itself but not the marker.
        imgout.writeByte(0);
        imgout.writeByte(16);
        imgout.writeByte('J');
        imgout.writeByte('F');
        imgout.writeByte('I');
        imgout.writeByte('F');
        imgout.writeByte(0);
        //version 1.2
        imgout.writeByte(1);
        imgout.writeByte(2);
        //Units - 0=no units, aspect ratio only
        imgout.writeByte(0);
        //density 1 in x+y
        imgout.writeInt(65537);
        //empty thumbnail
        imgout.writeByte(0);
        imgout.writeByte(0);
    }

    /**
     * Writes all headers of a gray image up to the start of scan
     */
    private void writeGrayHead() {
        try {
            writeHead();
            writeDQT(0);
            writeSOF(0);
            writeDHT(0,DC[0]);
            writeDHT(16,AC[0]);
            //SOS-Marker
            imgout.writeByte(0xFF);
            imgout.writeByte(0xDA);
            //length
            imgout.writeByte(0);
            // SOS length = 6 + 2 per component: 8 for one component, 12 for three.
            imgout.writeByte(8);
            //number of components
            imgout.writeByte(1);
            //Id + Huffmantables (DC|AC)
            imgout.writeByte(1);
            imgout.writeByte(0);
            //spectral selection start/end, successive approximation
            imgout.writeByte(0);
            imgout.writeByte(63);
            imgout.writeByte(0);
        } catch (IOException io) {
            System.out.println("Problems writing headers...");
            System.out.println(io);
        }
    }

    /**
     * Writes all headers of a color image up to the start of scan
     */
    private void writeColorHead() {
        try {
            writeHead();
            writeDQT(0);
            writeDQT(1);
            // Any non-zero argument makes writeSOF write the three-component frame.
            writeSOF(1);
            writeDHT(0,DC[0]);
            writeDHT(16,AC[0]);
            // The DHT id byte is class<<4 | table: 0 and 1 are DC tables, 16 (0x10) and 17 (0x11)
            // are AC tables.
            writeDHT(1,DC[1]);
            writeDHT(17,AC[1]);
            //SOS-Marker
            imgout.writeByte(0xFF);
            imgout.writeByte(0xDA);
            //length
            imgout.writeByte(0);
            imgout.writeByte(12);
            //number of components
            imgout.writeByte(3);
            //Y: Id + Huffmantables (DC|AC)
            imgout.writeByte(1);
            imgout.writeByte(0);
            //U: Id + Huffmantables (DC|AC)
            imgout.writeByte(2);
            // 0x11 selects DC table 1 and AC table 1, the chrominance tables.
            imgout.writeByte(0x11);
            //V: Id + Huffmantables (DC|AC)
            imgout.writeByte(3);
            imgout.writeByte(0x11);
            //spectral selection start/end, successive approximation
            imgout.writeByte(0);
            imgout.writeByte(63);
            imgout.writeByte(0);
        } catch (IOException io) {
            System.out.println("Problems writing headers...");
            System.out.println(io);
        }
    }

    /**
     *  RLE
     *  Create Huffman-Tables:
     *   counts frequencies
     */
    private void countRLE(float[][] oldBlock, int iscolor) {
        Vector input = new Vector();
        int table=0;
        if (iscolor>0) {
            table=1;
        }
        int[] symbol;
        input=rle(quantize(dct(oldBlock),iscolor),iscolor);
        symbol=(int[]) input.firstElement();
        DC[table].countFrequencies(symbol[0]);
        int length=input.size();
        for(int i=1; i<length; i++) {
            symbol=(int[]) input.elementAt(i);
            AC[table].countFrequencies(symbol[0]);
        }
    }

    /**
     * DHT - Define Huffman Table
     * marker (2)
     * length (2)
     * HT-id | count of 1-16 Huffman Codes | Value (1)
     *
     */
    private void writeDHT(int num,Huffman work) throws IOException {
        // DHT-Marker
        imgout.writeByte(255);
        imgout.writeByte(196);
        //length
        //19 + no. of codes in table
        int length=19+work.numberOfCodes();
        imgout.writeByte((length&0xFF00)>>8);
        imgout.writeByte(length&0xFF);
        //Huffmantable-id
        imgout.writeByte(num);
        // Codes with lenght 1..16 in table
        for (int i=1; i<17; i++) {
            imgout.writeByte((byte) work.numberOfCodes(i));
        }
        int symbols[] = work.getSymbols();
        // Ids below 15 are DC tables, whose symbols are size categories written as is. AC symbols
        // are converted from run*10+size to the run<<4|size byte.
        if (num<15) {
            for (int i=0; i<symbols.length; i++) {
                imgout.writeByte(symbols[i]);
            }
        } else {
            for (int i=0; i<symbols.length; i++) {
                switch(symbols[i]) {
                    case 0:
                        imgout.writeByte(0);
                        break;
                    // 161 is ZRL and becomes 0xF0. It is handled separately because the general
                    // formula gives a run of 16, which does not fit in 4 bits.
                    case 161:
                        imgout.writeByte(240);
                        break;
                    default:
                        // The -1 lets a size of 10 decode correctly. For 35: c=3, d=5, giving
                        // 0x35. For 30: c=2, d=10, giving 0x2A.
                        int c=(symbols[i]-1)/10;
                        int d=symbols[i]-10*c;
                        imgout.writeByte((byte) ((c<<4)|d));
                        break;
                }
            }
        }
    }

    /**
     * Carve U component out of the MCU, subsampled to 8*8
     */
    private float[][] carveU(int[][] blocks) {
        float blk[][]=new float[8][8];
        int col,a,b;
        for (int i=0; i<mcuHeight; i+=vSample) {
            for (int j=0; j<mcuWidth; j+=hSample) {
                col=blocks[j][i];
                a=i/vSample;
                b=j/hSample;
                blk[b][a]=Math.round(-0.1687f*((col&0xFF0000)>>16)
                + -0.3313f*((col&0x00FF00)>>8) + 0.5f*(col&0x0000FF));
                // The clamp is one-sided: only values above 127 are capped.
                if (blk[b][a]>127) {
                    blk[b][a]=127;
                }
            }
        }
        return blk;
    }

    /**
     * Carve V component out of the MCU, subsampled to 8*8
     */
    private float[][] carveV(int[][] blocks) {
        float blk[][]=new float[8][8];
        int col,a,b;
        for (int i=0; i<mcuHeight; i+=vSample) {
            a=i/vSample;
            for (int j=0; j<mcuWidth; j+=hSample) {
                col=blocks[j][i];
                b=j/hSample;
                blk[b][a]=Math.round(0.5f*((col&0xFF0000)>>16)
                + -0.4187f*((col&0x00FF00)>>8) + -0.0813f*(col&0x0000FF));
                if (blk[b][a]>127) {
                    blk[b][a]=127;
                }
            }
        }
        return blk;
    }

    /**
     * Resulting code stream:
     * [code for run/length][bits for run/length][value][size of value]
     * (hufmann-encoded RLE block)
     */
    private Vector compress(float[][] block, int iscolor) {
        return hufmann(rle(quantize(dct(block),iscolor),iscolor),iscolor);
    }

    /**
     *  input size of a number (log2()) Binary size
     */
    private int getSize(int a) {
        int size=1;
        if (a==0) {
            return 0;
        }
        if (a<0) {
            a=-a;
        }
        // The unsigned shift only matters if a is still negative after negation, which happens
        // only for Integer.MIN_VALUE.
        while((a=(a>>>1))>0) {
            size++;
        }
        return size;
    }


    /**
     * DQT - Define Quantization Table
     * Marker(2)+Length(2)+Quantization Table No&Length(1)+Quant. Table(64)
     * 0: length+ID
     * 1: Table
     */
    private void writeDQT(int table) throws IOException {
        //write marker
        imgout.writeByte(0xFF);
        imgout.writeByte(0xDB);
        //write length
        imgout.writeByte(0);
        imgout.writeByte(67);
        //quant. table-id
        imgout.writeByte(table);
        // quant. table
        for (int i=0; i<64; i++) {
            // Entries are written in zigzag order, the same order quantize() emits coefficients
            // in.
            imgout.writeByte(quantTable[table][zigzag[i][0]][zigzag[i][1]]);
        }
    }

    /**
     * creates scaled and zig-zagged quantisation tables
     * @param int factor quality. 1->worst, 100->best
     */
    private void init(int quality) {
        int x,y,z;
        float scaleFactor;
        if (quality<=0) {	// invalid factor.
            quality=1;
        }
        if (quality>100) {	// limit factor
            quality=100;
        }
        if (quality<50) {  // scale factor
            scaleFactor=50f/quality;
        } else {
            scaleFactor=2-.02f*quality;
        }
        scaledQuant=new float[2][8][8];
        quantTable=new int[2][8][8];
        for (z=0; z<2; z++) {
            for (int i=0; i<64; i++) {
                x=zigzag[i][0];
                y=zigzag[i][1];
                int c=Math.round(scaleFactor*quantBase[z][x][y]);
                // Entries must stay in 1..255 so they fit the single-byte DQT entries written by
                // writeDQT.
                if (c<=0) {
                    c=1;
                }
                if (c>255) {
                    c=255;    // quantisation table max. 255
                }
                quantTable[z][x][y]=c;
                // Folds the scaling of the fast DCT into the divisor, so quantize() needs only one
                // division per coefficient. Row 0 and column 0 are divided by sqrt(2) once each,
                // which means coefficient [0][0] is divided twice.
                scaledQuant[z][x][y]=c*16*cosTable[x][y];
                if (x==0) {
                    scaledQuant[z][x][y]=scaledQuant[z][x][y]/1.4142135f;
                }
                if (y==0) {
                    scaledQuant[z][x][y]=scaledQuant[z][x][y]/1.4142135f;
                }
            }
        }
    }

    /**
     *  DCT - discrete cosine transformation
     */
    private float[][] dct(float[][] dctBlock) {
        float a07,a16,a25,a34,a0734,a1625,s07,s34,s16,s25,m25,m16;
        float a25m16,a34m07,a0734m1625,a0734p1625,m14,p07,d07;
        for(int i=0; i<8; i++) {
            // FDCT: fast inline, rows
            a07=dctBlock[i][0]+dctBlock[i][7];
            s07=dctBlock[i][0]-dctBlock[i][7];
            a16=dctBlock[i][1]+dctBlock[i][6];
            s16=dctBlock[i][1]-dctBlock[i][6];
            a25=dctBlock[i][2]+dctBlock[i][5];
            s25=dctBlock[i][2]-dctBlock[i][5];
            a34=dctBlock[i][3]+dctBlock[i][4];
            s34=dctBlock[i][3]-dctBlock[i][4];
            a0734=a07+a34;
            a0734m1625=a07-a34;
            a1625=a16+a25;
            a25m16=a16-a25;
            dctBlock[i][0]=a0734+a1625;
            dctBlock[i][4]=a0734-a1625;
            m25=(a25m16+a0734m1625)*0.70710677f;
            dctBlock[i][2]=a0734m1625+m25;
            dctBlock[i][6]=a0734m1625-m25;
            a34m07=s34+s25;
            a25m16=s25+s16;
            a0734p1625=s16+s07;
            m16=(a34m07-a0734p1625)*0.38268343f;
            m25=a34m07*0.5411961f+m16;
            m16=a0734p1625*1.306563f+m16;
            m14=a25m16*0.70710677f;
            p07=s07+m14;
            d07=s07-m14;
            dctBlock[i][5]=d07+m25;
            dctBlock[i][3]=d07-m25;
            dctBlock[i][1]=(p07+m16);
            dctBlock[i][7]=(p07-m16);
        }
        // columns
        for(int i=0; i<8; i++) {
            a07=dctBlock[0][i]+dctBlock[7][i];
            s07=dctBlock[0][i]-dctBlock[7][i];
            a16=dctBlock[1][i]+dctBlock[6][i];
            s16=dctBlock[1][i]-dctBlock[6][i];
            a25=dctBlock[2][i]+dctBlock[5][i];
            s25=dctBlock[2][i]-dctBlock[5][i];
            a34=dctBlock[3][i]+dctBlock[4][i];
            s34=dctBlock[3][i]-dctBlock[4][i];
            a0734=a07+a34;
            a0734m1625=a07-a34;
            a1625=a16+a25;
            a25m16=a16-a25;
            dctBlock[0][i]=a0734+a1625;
            dctBlock[4][i]=a0734-a1625;
            m25=(a25m16+a0734m1625)*0.70710677f;
            dctBlock[2][i]=a0734m1625+m25;
            dctBlock[6][i]=a0734m1625-m25;
            a34m07=s34+s25;
            a25m16=s25+s16;
            a0734p1625=s16+s07;
            m16=(a34m07-a0734p1625)*0.38268343f;
            m25=a34m07*0.5411961f+m16;
            m16=a0734p1625*1.306563f+m16;
            m14=a25m16*0.70710677f;
            p07=s07+m14;
            d07=s07-m14;
            dctBlock[5][i]=d07+m25;
            dctBlock[3][i]=d07-m25;
            dctBlock[1][i]=(p07+m16);
            dctBlock[7][i]=(p07-m16);
        }
        return dctBlock;
    }

    /**
     *  FDCT Quantisation
     * @param dctBlock DCT-Block of pixels
     * @return block (8*8) quantised DC+AC coeff.
     */
    private int[] quantize(float[][] dctBlock, int iscolor) {
        int[] block=new int[64];
        int x,y;
        int c=0;
        if (iscolor>0) {
            c=1;
        }
        for(int i=0; i<64; i++) {
            x=zigzag[i][0];
            y=zigzag[i][1];
            //rounded values
            block[i]=Math.round(dctBlock[y][x]/scaledQuant[c][x][y]);
        }
        //return quantised, 'zigzaged' DCT-components
        return block;
    }


    /**
     *  SOF - Start of Frame
     *  Width+height of the image
     */
    private void writeSOF(int gray) throws IOException {
        //marker
        imgout.writeByte(0xFF);
        imgout.writeByte(0xC0);
        //length
        imgout.writeByte(0);
        if (gray==0) {
            imgout.writeByte(11);
        } else {
            imgout.writeByte(17);
        }
        //precision
        imgout.writeByte(8);
        //height
        imgout.writeByte((height&0xFF00)>>8);
        imgout.writeByte(height&0xFF);
        //width
        imgout.writeByte((width&0xFF00)>>8);
        imgout.writeByte(width&0xFF);
        //number of components (1=GRAY)
        if (gray==0) {
            imgout.writeByte(1);
            //Id
            imgout.writeByte(1);
            //sampling x<<4|y just 1x1 !!
            imgout.writeByte(0x11);
            //quantisationtabel-Nr
            imgout.writeByte(0);
        } else {
            imgout.writeByte(3);
            //Id
            imgout.writeByte(1);
            //sampling
            imgout.writeByte(((hSample)<<4|(vSample)));
            //quantisationtable-Nr.
            imgout.writeByte(0);
            //Component 2
            // ID
            imgout.writeByte(2);
            // sampling
            imgout.writeByte(0x11);
            // quantisationtable-No.
            imgout.writeByte(1);
            // 3rd component
            // ID
            imgout.writeByte(3);
            // sampling
            imgout.writeByte(0x11);
            // quantisationtable-Nr
            imgout.writeByte(1);
        }
    }

    /** zig-zag table, to order coefficients. */
    static final int[][] zigzag = {
                {0, 0}, {0, 1}, {1, 0}, {2, 0},
                {1, 1}, {0, 2}, {0, 3}, {1, 2},
                {2, 1}, {3, 0}, {4, 0}, {3, 1},
                {2, 2}, {1, 3}, {0, 4}, {0, 5},
                {1, 4}, {2, 3}, {3, 2}, {4, 1},
                {5, 0}, {6, 0}, {5, 1}, {4, 2},
                {3, 3}, {2, 4}, {1, 5}, {0, 6},
                {0, 7}, {1, 6}, {2, 5}, {3, 4},
                {4, 3}, {5, 2}, {6, 1}, {7, 0},
                {7, 1}, {6, 2}, {5, 3}, {4, 4},
                {3, 5}, {2, 6}, {1, 7}, {2, 7},
                {3, 6}, {4, 5}, {5, 4}, {6, 3},
                {7, 2}, {7, 3}, {6, 4}, {5, 5},
                {4, 6}, {3, 7}, {4, 7}, {5, 6},
                {6, 5}, {7, 4}, {7, 5}, {6, 6},
                {5, 7}, {6, 7}, {7, 6}, {7, 7}
    };

    /** Cos-Table */
    private static final float[][] cosTable = {
        {1, 0.98078525f, 0.9238795f, 0.8314696f, 0.70710677f, 0.55557024f, 0.38268343f, 0.19509032f},
        {0.98078525f, 0.96193975f, 0.90612745f, 0.81549317f, 0.69351995f, 0.5448951f, 0.37533027f, 0.19134171f},
        {0.9238795f,  0.90612745f, 0.8535534f, 0.76817775f, 0.6532815f, 0.51328f, 0.35355338f, 0.18023996f},
        {0.8314696f,  0.81549317f, 0.76817775f, 0.6913417f, 0.5879378f, 0.46193975f, 0.31818965f, 0.16221167f},
        {0.70710677f, 0.69351995f, 0.6532815f, 0.5879378f, 0.5f, 0.39284748f, 0.27059805f, 0.13794969f},
        {0.55557024f, 0.5448951f, 0.51328f, 0.46193975f, 0.39284748f, 0.30865827f, 0.21260752f, 0.108386375f},
        {0.38268343f, 0.37533027f, 0.35355338f, 0.31818965f, 0.27059805f, 0.21260752f, 0.14644662f, 0.074657835f},
        {0.19509032f, 0.19134171f, 0.18023996f, 0.16221167f, 0.13794969f, 0.108386375f, 0.074657835f, 0.038060233f},
    };


    /**
     basic quantisationstables
    */
    private static final float[][][] quantBase = new float[][][] {
        {		// Y
            {16, 11, 10, 16, 24, 40, 51, 61},
            {12, 12, 14, 19, 26, 58, 60, 55},
            {14, 13, 16, 24, 40, 57, 69, 56},
            {14, 17, 22, 29, 51, 87, 80, 62},
            {18, 22, 37, 56, 68, 109, 103, 77},
            {24, 35, 55, 64, 81, 104, 113, 92},
            {49, 64, 78, 87, 103, 121, 120, 101},
            {72, 92, 95, 98, 112, 100, 103, 99}
        },
        {		// UV
            {17, 18, 24, 47, 99, 99, 99, 99},
            {18, 21, 26, 66, 99, 99, 99, 99},
            {24, 26, 56, 99, 99, 99, 99, 99},
            {47, 66, 99, 99, 99, 99, 99, 99},
            {99, 99, 99, 99, 99, 99, 99, 99},
            {99, 99, 99, 99, 99, 99, 99, 99},
            {99, 99, 99, 99, 99, 99, 99, 99},
            {99, 99, 99, 99, 99, 99, 99, 99}
        }
    };

}
