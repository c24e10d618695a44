// Stand-in for TiffBitmapFactory (not served): decodes TIFF pages for real through the JDK's javax.imageio.
package org.beyka.tiffbitmapfactory;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.beyka.tiffbitmapfactory.exceptions.CantOpenFileException;
import org.beyka.tiffbitmapfactory.exceptions.DecodeTiffException;
import org.beyka.tiffbitmapfactory.exceptions.NotEnoughtMemoryException;

public class TiffBitmapFactory {

    public static class Options {
        /** The page (directory) to decode, from 0. */
        public int inDirectoryNumber;
        /** Only count the pages into outDirectoryCount; no bitmap is returned. */
        public boolean inJustDecodeBounds;
        /** The most bytes the decoded page may take. */
        public long inAvailableMemory;
        public int outDirectoryCount;
    }

    /** Decodes the TIFF behind an open file descriptor. */
    public static Bitmap decodeFD(int fd, Options options) {
        // Reopens the descriptor through its /proc/self/fd path and decodes that file with
        // javax.imageio, so it works only where that path exists; the library passes the
        // descriptor to its native TIFF decoder instead.
        return decodeFile(new File("/proc/self/fd/" + fd), options);
    }

    public static Bitmap decodeFile(File file, Options options) {
        ImageInputStream input = null;
        try {
            input = file.canRead() ? ImageIO.createImageInputStream(file) : null;
        } catch (IOException e) {
            // reported below
        }
        if (input == null) {
            throw new CantOpenFileException("Cannot open file " + file.getPath());
        }
        ImageReader reader = null;
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
            reader = readers.next();
            if (!reader.getOriginatingProvider().canDecodeInput(input)) {
                throw new DecodeTiffException("Not a TIFF file: " + file.getPath());
            }
            reader.setInput(input);
            options.outDirectoryCount = reader.getNumImages(true);
            if (options.inJustDecodeBounds) {
                return null;
            }
            int page = options.inDirectoryNumber;
            if (page < 0 || page >= options.outDirectoryCount) {
                throw new DecodeTiffException("No page " + (page + 1) + " in " + file.getPath());
            }
            int width = reader.getWidth(page);
            int height = reader.getHeight(page);
            if ((long) width * height * 4 > options.inAvailableMemory) {
                throw new NotEnoughtMemoryException("Not enough memory to decode page " + (page + 1));
            }
            BufferedImage image = reader.read(page);
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
            throw new DecodeTiffException("Cannot decode " + file.getPath() + ": " + e.getMessage());
        } finally {
            if (reader != null) {
                reader.dispose();
            }
            try {
                input.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }
}
