// Stand-in for TiffBitmapFactory (not served): thrown when the file cannot be opened.
package org.beyka.tiffbitmapfactory.exceptions;

public class CantOpenFileException extends RuntimeException {
    public CantOpenFileException(String message) {
        super(message);
    }
}
