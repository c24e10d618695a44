// Stand-in for TiffBitmapFactory (not served): thrown when the page needs more memory than is available.
package org.beyka.tiffbitmapfactory.exceptions;

public class NotEnoughtMemoryException extends RuntimeException {
    public NotEnoughtMemoryException(String message) {
        super(message);
    }
}
