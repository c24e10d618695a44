package app.list;

import java.util.Comparator;
import java.util.Date;

import model.FileItem;

/**
 * Sorts FileItems by the field named at construction, ascending.
 */
public class FileComparator implements Comparator {

    public String sortField;

    public FileComparator(String sortField) {
        this.sortField = sortField;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        FileItem first = (FileItem) obj;
        FileItem second = (FileItem) obj2;
        // Any field other than these two sorts by name, case-insensitively; a null name compares
        // as the text "null".
        if (this.sortField.equals("lastModified")) {
            return new Date(first.dateModified).compareTo(new Date(second.dateModified));
        }
        if (this.sortField.equals("sizeBytes")) {
            return Long.valueOf(first.size).compareTo(Long.valueOf(second.size));
        }
        Object firstName = first.name;
        Object secondName = second.name;
        return String.valueOf(firstName).compareToIgnoreCase(String.valueOf(secondName));
    }
}
