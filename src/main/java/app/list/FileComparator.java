/*
 * Orders FileItems in ascending order by the field named in sortField. "lastModified" compares
 * dateModified as Dates, "sizeBytes" compares size, and any other value compares name ignoring
 * case.
 */
package app.list;

import java.util.Comparator;
import java.util.Date;

import model.FileItem;

public class FileComparator implements Comparator<FileItem> {

    /**
     * sortField is read on every compare, so changing it affects later sorts.
     */
    public String sortField;

    public FileComparator(String sortField) {
        this.sortField = sortField;
    }

    @Override
    public int compare(FileItem first, FileItem second) {
        if (this.sortField.equals("lastModified")) {
            return new Date(first.dateModified).compareTo(new Date(second.dateModified));
        }
        if (this.sortField.equals("sizeBytes")) {
            return Long.valueOf(first.size).compareTo(Long.valueOf(second.size));
        }
        return String.valueOf(first.name).compareToIgnoreCase(String.valueOf(second.name));
    }
}
