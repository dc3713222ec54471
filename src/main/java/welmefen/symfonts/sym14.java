package welmefen.symfonts;

public final class sym14 extends SymFont
{
    public sym14() {
        this.fontinfo = new String[6][6];
        (this.fontinfo[0])[0] = "";
        (this.fontinfo[0])[1] = "";
        (this.fontinfo[0])[2] = "\u000b\u000b\u000b\u000b\u000b\u000b\u000b\u000b\u000b\u000b\u000b\u000b\u000b";
        (this.fontinfo[0])[3] = "";
        (this.fontinfo[0])[4] = "";
        (this.fontinfo[0])[5] = "";
        (this.fontinfo[1])[0] = "";
        (this.fontinfo[1])[1] = "";
        (this.fontinfo[1])[2] = "\r\r\r\r\r\r\r\r\r\r\r\r\r";
        (this.fontinfo[1])[3] = "";
        (this.fontinfo[1])[4] = "";
        (this.fontinfo[1])[5] = "";
        (this.fontinfo[2])[0] = "";
        (this.fontinfo[2])[1] = "";
        (this.fontinfo[2])[2] = "\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010";
        (this.fontinfo[2])[3] = "";
        (this.fontinfo[2])[4] = "";
        (this.fontinfo[2])[5] = "";
        final String[] fontinfo = this.fontinfo[2];
        final int n = 5;
        final String s = fontinfo[n];
        (this.fontinfo[2])[5] = s + "";
        (this.fontinfo[3])[0] = "";
        (this.fontinfo[3])[1] = "";
        (this.fontinfo[3])[2] = "\u0014\u0014\u0014\u0014\u0014\u0014\u0014\u0014\u0014\u0014\u0014\u0014\u0014";
        (this.fontinfo[3])[3] = "";
        (this.fontinfo[3])[4] = "";
        (this.fontinfo[3])[5] = "";
        (this.fontinfo[4])[0] = "";
        (this.fontinfo[4])[1] = "";
        (this.fontinfo[4])[2] = "\u0017\u0017\u0017\u0017\u0017\u0017\u0017\u0017\u0017\u0017\u0017\u0017\u0017";
        (this.fontinfo[4])[3] = "";
        (this.fontinfo[4])[4] = "";
        (this.fontinfo[4])[5] = "";
        (this.fontinfo[5])[0] = "";
        (this.fontinfo[5])[1] = "";
        (this.fontinfo[5])[2] = "\u001c\u001c\u001c\u001c\u001c\u001c\u001c\u001c\u001c\u001c\u001c\u001c\u001c";
        (this.fontinfo[5])[3] = "";
        (this.fontinfo[5])[4] = "";
        (this.fontinfo[5])[5] = "";
    }
}
