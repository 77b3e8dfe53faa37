/*
 * Describes why fetching a priority list failed, as a numeric code plus a message, with shared
 * constants for the known cases. Codes are not unique per instance: INTERNAL_ERROR and
 * INTERNAL_ERROR2 through 8 all carry 2001, and the two strategy errors share 2006. Only the
 * message or object identity tells them apart.
 */
package com.jalnotia.ads;

import android.text.TextUtils;

public class PriorityError {
    // 网络错误
    public final static int NETWORK_ERROR_CODE = 1000;
    // 服务器错误
    public final static int SERVER_ERROR_CODE = 2000;
    // 客户端内部错误
    public final static int INTERNAL_ERROR_CODE = 2001;
    // 请求过于频繁
    public final static int FREQUENCY_ERROR_CODE = 2002;
    // 数据解析错误
    public final static int PARSE_ERROR_CODE = 2003;
    // 配置错误
    public final static int CFG_ERROR_CODE = 2004;
    // 优先级为空
    public final static int PRIORITIES_ERROR_CODE = 2005;

    // 策略优先级为空
    public final static int STRATEGY_PRIORITIES_ERROR_CODE = 2006;


    /**
     * These are single shared objects; every caller that passes NETWORK_ERROR passes the same
     * instance.
     */
    public final static PriorityError NETWORK_ERROR = new PriorityError(NETWORK_ERROR_CODE, "Network Error");
    public final static PriorityError SERVER_ERROR = new PriorityError(SERVER_ERROR_CODE, "Server Error");
    public final static PriorityError INTERNAL_ERROR = new PriorityError(INTERNAL_ERROR_CODE, "Internal Error");
    public final static PriorityError FREQUENCY_ERROR = new PriorityError(FREQUENCY_ERROR_CODE, "request to frequency");
    public final static PriorityError PARSE_ERROR = new PriorityError(PARSE_ERROR_CODE, "parse error");
    public final static PriorityError CFG_ERROR = new PriorityError(CFG_ERROR_CODE, "cfg error");
    public final static PriorityError PRIORITIES_ERROR = new PriorityError(PRIORITIES_ERROR_CODE, "Priorities null");

    // 内部错误
    public final static PriorityError INTERNAL_ERROR2 = new PriorityError(INTERNAL_ERROR_CODE, "Internal Error2");
    public final static PriorityError INTERNAL_ERROR3 = new PriorityError(INTERNAL_ERROR_CODE, "Internal Error3");
    public final static PriorityError INTERNAL_ERROR4 = new PriorityError(INTERNAL_ERROR_CODE, "Internal Error4");
    public final static PriorityError INTERNAL_ERROR5 = new PriorityError(INTERNAL_ERROR_CODE, "Internal Error5");
    public final static PriorityError INTERNAL_ERROR6 = new PriorityError(INTERNAL_ERROR_CODE, "Internal Error6");
    public final static PriorityError INTERNAL_ERROR7 = new PriorityError(INTERNAL_ERROR_CODE, "Internal Error7");
    public final static PriorityError INTERNAL_ERROR8 = new PriorityError(INTERNAL_ERROR_CODE, "Internal Error8");

    /**
     * Both use 2006. NativeAd sends STRATEGY_PRIORITIES_ERROR when there is no strategy map, and
     * PLACEMENT_PRIORITIES_ERROR when the map has no usable list for the placement.
     */
    public final static PriorityError STRATEGY_PRIORITIES_ERROR = new PriorityError(STRATEGY_PRIORITIES_ERROR_CODE, "strategy priorities empty");
    public final static PriorityError PLACEMENT_PRIORITIES_ERROR = new PriorityError(STRATEGY_PRIORITIES_ERROR_CODE, "placementId priorities empty");


    /**
     * Not final, because addErrorMessage changes it in place.
     */
    private String errorMessage;
    private final int errorCode;



    /**
     * Package-private, so only classes in this package can make new errors; an empty or null
     * message becomes "unknown error".
     */
    PriorityError(int errorCode, String errorMessage) {
        if(TextUtils.isEmpty(errorMessage)) {
            errorMessage = "unknown error";
        }
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Appends to this object's message and returns it. On a shared constant the longer text is
     * seen by every later holder: calling it with ": timeout" on NETWORK_ERROR leaves "Network
     * Error: timeout" for all later users.
     */
    public PriorityError addErrorMessage(String message) {
        errorMessage += message;
        return this;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
