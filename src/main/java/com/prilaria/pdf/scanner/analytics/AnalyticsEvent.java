/*
 * A key and string value pair for Analytics, with constructors that turn boolean and int values
 * into strings.
 */
package com.prilaria.pdf.scanner.analytics;

public class AnalyticsEvent {
    public String key;
    public String value;

    public AnalyticsEvent(String key, String value){
        this.key = key;
        this.value = value;
    }

    public AnalyticsEvent(String key,boolean value){
        // A boolean is stored as "yes" or "no".
        this(key,value?"yes":"no");
    }

    public AnalyticsEvent(String key,int value){
        this(key,String.valueOf(value));
    }
}
