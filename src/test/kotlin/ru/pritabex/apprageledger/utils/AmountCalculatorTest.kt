package ru.pritabex.apprageledger.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The keypad's arithmetic, which every amount field of the entry screens goes through before it is parsed. */
class AmountCalculatorTest {
    @Test
    fun keypadExpressionsBecomeWholeAmountsAndBadOnesNothing() {
        assertEquals(
            listOf(200, 14, 5, -6, 4, -3, 20, 3),
            listOf("150+50", "2+3*4", "8-2-1", "-2*3", "7/2", "-7/2", "(1+1)×10", "9 ÷ 3").map { AmountCalculator.evaluate(it) }
        )
        assertEquals(listOf(null, null, null, null), listOf("5/0", "2)", "", "1+").map { AmountCalculator.evaluate(it) })
    }
}
