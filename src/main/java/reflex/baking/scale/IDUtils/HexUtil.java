package reflex.baking.scale.IDUtils;

public class HexUtil {

    /**
     * Turns a string of hex digit pairs, e.g. "aa30", into its bytes; null for null or empty input.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        // Two digits per byte. An odd trailing digit is dropped, and a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
