/*
 * Callback reporting a touch as an int, which ShowImage uses as a piece index.
 */
package com.milaren.ninegridphotomaker;

public interface ViewWasTouchedListener {
    void onViewTouched(int id);
}
