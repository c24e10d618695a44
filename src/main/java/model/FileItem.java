/*
 * Mutable holder for one explorer entry's name, path, type, size, date and display flags.
 */
package model;

public class FileItem {
    public String name;
    public String path;
    public String extension;
    public long size;
    public String sizeText;
    public long dateModified;
    public boolean isFolder;
    public boolean dimmed;
}
