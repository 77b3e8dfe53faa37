/*
 * Plain holder for the seven text fields of a push message, filled through setters and read back
 * through getters, with no checks on any value. Each field stays null until set. toString shows
 * only pageName and pushId, so the other five fields, title and message among them, never appear
 * in text printed from it.
 */
package com.prilaria.pdf.scanner.event.intent;

/**
 * Holds a push message: page name, push id, version condition, url, show type, title and message.
 * toString labels the first two "pagename" and "id".
 */
public class FirebasePushMessage {

    public String getPageName() {
        return pageName;
    }

    private String pageName;

    private String pushId;

    private String condition;

    private String url;

    private String showType;

    private String title;

    private String message;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // With nothing set the result is FirebasePushMessage{pagename='null', id='null'}, since a
        // null concatenates as the word null.
        return "FirebasePushMessage{" +
                "pagename='" + pageName + '\'' +
                ", id='" + pushId + '\'' +
                '}';
    }
}
