/** Stand-in for Android-PickerView's wheel module (com.contrarywind), not served here: an option item that names its own wheel text. */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
