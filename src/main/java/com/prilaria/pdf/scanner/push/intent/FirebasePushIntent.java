package com.prilaria.pdf.scanner.push.intent;

/**
 * Holds a page name and push id. toString labels them "pagename" and "id".
 */
public class FirebasePushIntent {

    public String getPageName() {
        return pageName;
    }

    private String pageName;

    private String pushId;

    @Override
    public String toString() {
        return "FirebasePushIntent{" +
                "pagename='" + pageName + '\'' +
                ", id='" + pushId + '\'' +
                '}';
    }
}
