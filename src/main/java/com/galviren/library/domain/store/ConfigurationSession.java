/*
 * Stores one session configuration entry as a key name and a data value, both strings.
 */
package com.galviren.library.domain.store;

import android.text.TextUtils;

import com.galviren.library.store.BaseModel;

public class ConfigurationSession extends BaseModel {
    private String dataValue;
    private String keyName;

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    /**
     * Turns a null or empty keyName into an empty string, so callers can compare or concatenate it
     * directly; getDataValue has no such default and can return null.
     */
    public String getKeyName() {
        if (!TextUtils.isEmpty(keyName)){
            return keyName;
        }else {
            return "";
        }
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
}
