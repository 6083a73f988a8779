package app.components;

/**
 * Holds only a static initializer that runs once on class load.
 */
public class BinaryConstants {
    // The parsed values are not kept
    static {
        // Each literal fits in a signed byte, so these parses succeed and throw nothing at load.
        Byte.parseByte("01110000", 2);
        Byte.parseByte("00001111", 2);
    }
}
