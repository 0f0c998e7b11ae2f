/*
 * Serializable picker item built in code with an id, name, description and extra text; the picker
 * displays the name and getId returns the id.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

public class ProvinceBean implements IPickerViewData, Serializable {
    private String id;
    private String name;
    private String description;
    private String others;

    public ProvinceBean(String id, String name, String description, String others) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.others = others;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
