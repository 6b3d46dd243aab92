// Small stand-in for the pickwheel library, written for this project.
// Items implementing this show getPickerViewText() on the wheel; others show String.valueOf(item).
package com.yzleru.pickwheellibrary.pickview;

public interface IPickerViewData {
    String getPickerViewText();
}
