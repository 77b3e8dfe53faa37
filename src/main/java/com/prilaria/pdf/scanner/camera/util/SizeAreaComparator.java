package com.prilaria.pdf.scanner.camera.util;

import android.util.Size;

import java.util.Comparator;

public class SizeAreaComparator implements Comparator {

    @Override
    public int compare(Object obj, Object obj2) {
        return compareArea((Size) obj, (Size) obj2);
    }

    public int compareArea(Size size, Size size2) {
        // Areas are computed as long so large sizes cannot overflow; signum yields only -1, 0 or
        // 1.
        return Long.signum(((long) size.getWidth() * size.getHeight()) - ((long) size2.getWidth() * size2.getHeight()));
    }

}
