/*
 * WheelPicker variant that declines every touch event, leaving everything else it inherits from
 * the base class unchanged.
 */
package ru.pritabex.apprageledger.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.itheima.wheelpicker.WheelPicker

class NonScrollableWheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WheelPicker(context, attrs) {

    /**
     * Since even ACTION_DOWN is declined, Android sends this view no later events of the same
     * gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Всегда false => дочерняя колонка не обрабатывает свайп, а родитель должен пропустить касание
        return false
    }
}
