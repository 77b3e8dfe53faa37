package com.prilaria.pdf.scanner.util;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    /**
     * Maps the JSON text onto a new instance of clazz; null for empty text.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
