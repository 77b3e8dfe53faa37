/*
 * A named directory with the file names found in it. loadPhotos turns each name into an AlbumItem.
 */
package com.prilaria.pdf.scanner.album;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolder {

    public String name;

    public String path;

    public List<String> fileNames;

    public List<AlbumItem> photos;

    public AlbumFolder(String name, String path) {
        this.name = name;
        this.path = path;
        fileNames = new ArrayList<>();
        photos = new ArrayList<>();
    }

    public void loadPhotos() {
        if (fileNames == null) {
            return;
        }
        if (photos != null) {
            // Clearing first means repeated calls do not duplicate items, but they also replace
            // earlier items and their selection state.
            photos.clear();
            for (String fileName : fileNames) {
                // The path and file name are joined with '/', for example "/a" and "b.jpg" give
                // "/a/b.jpg".
                photos.add(new AlbumItem(path + "/" + fileName));
            }
        }
    }
}
