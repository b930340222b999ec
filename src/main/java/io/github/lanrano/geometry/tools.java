/*
 * Converts booleans, ints, longs, floats and doubles to and from big-endian byte arrays, and byte
 * arrays to and from lowercase hex strings. Float and double go through their IEEE bit patterns
 * via the int and long versions.
 */
package io.github.lanrano.geometry;

public class tools {
    static public byte[] getBytes(float val) {
        return getBytes(Float.floatToIntBits(val));
    }
    static public byte[] getBytes(double val) {
        return getBytes(Double.doubleToLongBits(val));
    }
    /**
     * Only bs[0] is read: 1 gives true and any other value gives false.
     */
    static public boolean getBoolean(byte[] bs) {
        if (bs[0] == 1)
            return true;
        else
            return false;
    }
    /**
     * Each byte is widened and masked to 8 bits before the OR, so negative bytes do not
     * sign-extend into higher bytes; {0x00,0x00,0x01,0xff} gives 256 + 255 = 511.
     */
    static public int getInt(byte[] bs){
        return ((((int)bs[3])&0xff))|((((int)bs[2])<<8)&0xff00)|((((int)bs[1])<<16)&0xff0000)|(((((int)bs[0])<<24))&0xff000000);
    }
    static public long getLong(byte[] bs){
        return ((((long)bs[7])&0xffL))|((((long)bs[6])<<8)&0xff00L)|((((long)bs[5])<<16)&0xff0000L)|((((long)bs[4])<<24)&0xff000000L)|((((long)bs[3])<<32)&0xff00000000L)|((((long)bs[2])<<40)&0xff0000000000L)|((((long)bs[1])<<48)&0xff000000000000L)|((((long)bs[0])<<56)&0xff00000000000000L);
    }
    static public float getFloat(byte[] bs) {
        return Float.intBitsToFloat(getInt(bs));
    }
    static public double getDouble(byte[] bs) {
        return Double.longBitsToDouble(getLong(bs));
    }
    static public byte[] getBytes(boolean b) {
        byte[] bs = new byte[1];
        if (b == true)
            bs[0] = 1;
        else
            bs[0] = 0;
        return bs;
    }
    /**
     * Writes the most significant byte first. The cast to byte keeps only the low 8 bits, so the
     * sign-filling shift on negative values does not change the result.
     */
    static public byte[] getBytes(int i){
        byte[] b= new byte[4];
        b[0]=(byte)((i&0xff000000)>>24);
        b[1]=(byte)((i&0xff0000)>>16);
        b[2]=(byte)((i&0xff00)>>8);
        b[3]=(byte)(i&0xff);
        return b;
    }
    static public byte[] getBytes(long L) {
        byte[] b= new byte[8];
        b[0]=(byte)((L&0xff00000000000000L)>>56);
        b[1]=(byte)((L&0xff000000000000L)>>48);
        b[2]=(byte)((L&0xff0000000000L)>>40);
        b[3]=(byte)((L&0xff00000000L)>>32);
        b[4]=(byte)((L&0xff000000L)>>24);
        b[5]=(byte)((L&0xff0000L)>>16);
        b[6]=(byte)((L&0xff00L)>>8);
        b[7]=(byte)(L&0xffL);
        return b;
    }
    static public String byte_to_hex(byte rawByte) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // The high nibble is masked before shifting, so -1 (0xff) yields "ff" instead of using a
        // negative index.
        return "" + hexArray[(rawByte & 0xf0) >> 4] + hexArray[rawByte & 0xf];
    }
    static public String bytes_to_hex(byte[] rawbytes) {
        if (rawbytes == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (byte rawByte : rawbytes) {
            sb.append(byte_to_hex(rawByte));
        }
        return sb.toString();
    }
    /**
     * Reads two characters as digits or lowercase a to f: "7f" gives 7*16+15 = 127, and "ff" gives
     * 255, which the byte cast turns into -1.
     */
    static public byte hex_to_byte(String s) {
        int c0 = s.charAt(0), c1 = s.charAt(1);
        c0 = c0 >= '0' && c0 <= '9' ? c0 - '0' : c0 - 'a' + 10;
        c1 = c1 >= '0' && c1 <= '9' ? c1 - '0' : c1 - 'a' + 10;
        return (byte) (c0 * 16 + c1);
    }
    static public byte[] hex_to_bytes(String s) {
        // A trailing odd character is ignored, because only length/2 pairs are read.
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length() / 2; i++)
            bytes[i] = hex_to_byte(s.substring(2 * i, 2 * i + 2));
        return bytes;
    }
}
