/*
 * Names three image formats: JPG, PNG and WEBP.
 */
package app.list;

public enum ImageFormat {
    JPG, PNG, WEBP
}
