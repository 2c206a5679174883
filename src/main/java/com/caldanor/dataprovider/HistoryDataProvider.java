package com.caldanor.dataprovider;

/**
 * One scan in the history: the type it was classified as and the scanned text. Gson stores the
 * list of them as JSON under HISTORY_PREF / HISTORY_DATA.
 */
public class HistoryDataProvider {

    private String type;
    private String result;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
