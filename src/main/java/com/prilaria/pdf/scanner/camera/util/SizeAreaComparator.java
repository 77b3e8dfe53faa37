/*
 * Orders Size objects by pixel area, so sorting puts smaller sizes first.
 */
package com.prilaria.pdf.scanner.camera.util;

import android.util.Size;

import java.util.Comparator;

public class SizeAreaComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareArea((Size) lhs, (Size) rhs);
    }

    public int compareArea(Size lhs, Size rhs) {
        // Each area is computed as a long so that large dimensions cannot overflow int. Signum
        // reduces the difference to -1, 0 or 1.
        return Long.signum(((long) lhs.getWidth() * lhs.getHeight()) - ((long) rhs.getWidth() * rhs.getHeight()));
    }

}
