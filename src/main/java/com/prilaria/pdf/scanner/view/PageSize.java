package com.prilaria.pdf.scanner.view;

/**
 * One row of the page size dialog: the size's text and its radio icon.
 */
public class PageSize {
    private String name;
    private int iconRes;

    public PageSize(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
