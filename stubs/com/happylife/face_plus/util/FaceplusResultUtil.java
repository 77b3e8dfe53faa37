// Stand-in for the maker's Face++ SDK helper (not served): a reply succeeded when it carries no error.
package com.happylife.face_plus.util;

import com.happylife.face_plus.bean.FaceplusDetectResult;

public class FaceplusResultUtil {

    public static boolean isSuccess(FaceplusDetectResult result) {
        return result != null && result.error_message == null && result.faces != null;
    }
}
