package com.brilano.custom.scrollwheelwidget.wheelwidget;

public interface OnWheelChangedListener {
    // The wheel's current item moved from oldValue to newValue.
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
