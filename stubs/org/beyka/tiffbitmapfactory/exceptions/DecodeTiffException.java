// Stand-in for TiffBitmapFactory (not served): thrown when the file is not a TIFF or its page cannot be decoded.
package org.beyka.tiffbitmapfactory.exceptions;

public class DecodeTiffException extends RuntimeException {
    public DecodeTiffException(String message) {
        super(message);
    }
}
