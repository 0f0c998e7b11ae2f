// Working replacement of bigkoo pickerview 3.x's IPickerViewData (own code, written from the app's callers).
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
