/*
 * Province entry read from the JSON format shown below; the same class also serves as the root,
 * whose country list holds the provinces. Each province gives its name as picker text and lists
 * CityBean entries. Each CityBean lists AreaBean entries with an id and a name.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// assets/province.json: {"country":[{"name":省,"city":[{"name":市,"area":[{"id":..,"name":区}]}]}]}
public class JsonBean implements IPickerViewData, Serializable {
    /**
     * Filled from the root's country key; per the format below, province entries have no such key.
     */
    public ArrayList<JsonBean> country;
    private String name;
    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean implements Serializable {
        private String name;
        private List<AreaBean> area;

        public String getName() {
            return name;
        }

        public List<AreaBean> getArea() {
            return area;
        }
    }

    public static class AreaBean implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
