package tordevik;

/**
 * Fixed-point mass held as a whole number of milligrams; every operation returns a new instance.
 */
public final class Mass {

    private long /* mg */ mg;
    
    Mass(long mg) { this.mg = mg; }
    final long getMilli() { return this.mg; }

    public static final Mass ZERO = Mass.ofWhole(0L);
    public static final Mass ONE = Mass.ofWhole(1L);
    
    public static Mass ofWhole(long g) { return new Mass(g*1000); }

    public final Mass add(Mass other) { return new Mass(this.mg + other.mg); }
    public final Mass subtract(Mass other) { return new Mass(this.mg - other.mg); }
    /**
     * Both operands carry a factor of 1000, so one is divided out: 2.5 g * 2 g is 2500*2000/1000 =
     * 5000 mg, i.e. 5 g.
     */
    public final Mass multiply(Mass other) { return new Mass(this.mg * other.mg / 1000); }
    public final Mass scale(long multiplier) { return new Mass( this.mg * multiplier ); }
    /**
     * The dividend is pre-multiplied by 1000 to keep the result in milligrams: 5 g / 2 g is
     * 5000*1000/2000 = 2500 mg, i.e. 2.5 g.
     */
    public final Mass divide(Mass other) { return new Mass(this.mg * 1000 / other.mg); }
    public final Mass divideBy(long divisor) { return new Mass(this.mg / divisor); }
    
    public static Mass parse(String s) {
        
        int pos = 0; // parser's current position.
        int eos = s.length(); // end of string
        long n = 0; // accumulated value (in mass units).

        // Integer part.
        while(pos < eos && Character.isDigit(s.charAt(pos))) {
            n *= 10;
            n += Character.digit(s.charAt(pos++), 10);
        }
        // The integer part counts whole grams; this converts it to milligrams before fraction
        // digits are added.
        n *= 1000;

        // Fraction.
        long m = 100; // 1/10 of a gram.
        // Either '.' or ',' is accepted as the decimal separator; parsing stops silently at the
        // first other character.
        if(pos < eos && (s.charAt(pos) == '.' || s.charAt(pos) == ',')) {
            ++pos;
            while(pos < eos && Character.isDigit(s.charAt(pos))) {
                // Digits past the third fractional place add zero because m has fallen to 0, so
                // input is truncated to milligrams.
                n += m * Character.digit(s.charAt(pos++), 10);
                m /= 10;
            }
        }
        
        return new Mass(n);
    }
    public final String formatTenths() {
        // Adding 5 mg rounds to the nearest hundredth: 1234 mg becomes 1239, giving "1.23". The
        // size is rounded and the sign put back in front.
        long round = Math.abs(mg)+5;
        long grams = round / 1000L;
        long tenths = (round % 1000L) / 10L;
        long h = tenths/10L;
        long l = tenths%10L;
        return (mg < 0 && round >= 10L ? "-" : "") + String.valueOf(grams) + '.' + String.valueOf(h) + String.valueOf(l);
    }
    public final String toString() {
        // Adding 50 mg rounds to the nearest tenth: 1250 mg becomes 1300, giving "1.3". The size
        // is rounded and the sign put back in front.
        long round = Math.abs(mg)+50;
        long grams = round / 1000L;
        long tenths = (round % 1000L) / 100L;
        return (mg < 0 && round >= 100L ? "-" : "") + String.valueOf(grams) + '.' + String.valueOf(tenths);
    }
}
