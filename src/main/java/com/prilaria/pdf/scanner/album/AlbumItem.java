/*
 * One photo in an album, given by its path, with its selection flag and selection number.
 */
package com.prilaria.pdf.scanner.album;

public class AlbumItem {
    public String path;

    public boolean selected = false;

    public int selectionNumber = 0;

    public AlbumItem(String path) {
        this.path = path;
    }
}
