/*
 * Checks that each TensorUtils builder gives the expected shape and row-major values, pads ragged
 * input, and rejects empty input. It also checks that toKiContext passes the coroutine context and
 * the cancellation check through as the same instances. assertTensor compares shape and values as
 * one pair, so a failure shows both.
 */
package ai.grazie.utils.ki

import ai.grazie.model.local.LocalExecutionContext
import ai.grazie.utils.ki.TensorUtils.createBatchedBoolean2DArray
import io.kinference.ndarray.arrays.NDArray
import kotlin.test.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class TensorUtilsTest {
    private fun assertTensor(shape: List<Int>, values: List<Any>, actual: NDArray) =
        assertEquals(shape to values, actual.shape.toList() to actual.values)

    @Test
    fun raggedRowsAreRightPadded() = runBlocking {
        // The widest row has 3 entries, so the shape is [2, 3] and row [4] is filled with 0; the
        // values are Long.
        assertTensor(listOf(2, 3), listOf<Long>(1, 2, 3, 4, 0, 0), TensorUtils.createInteger2DArray(listOf(listOf(1, 2, 3), listOf(4))))
    }

    @Test
    fun shapesAndValuesOfEveryForm() = runBlocking {
        with(TensorUtils) {
            // The batched forms wrap one list as a single row, so n values give shape [1, n].
            assertTensor(listOf(1, 2), listOf(5L, 6L), createBatchedLongNDArray(listOf(5, 6)))
            assertTensor(listOf(1, 2), listOf(5, 6), createBatchedIntNDArray(listOf(5, 6)))
            // Rows [1] and [2, 3] make shape [2, 2], and the short row is filled with paddingIdx
            // 9, giving 1, 9, 2, 3.
            assertTensor(listOf(2, 2), listOf(1, 9, 2, 3), create2DInt32Array(listOf(listOf(1), listOf(2, 3)), paddingIdx = 9))
            assertTensor(listOf(1, 2), listOf(true, false), createBatchedBoolean2DArray(listOf(true, false)))
            assertTensor(listOf(2, 2), listOf(true, true, false, true),
                createBatchedBoolean2DArray(listOf(listOf(true), listOf(false, true)), paddingValue = true))
            // Each level is padded to its widest entry, giving [[1, 2], [3, 7]] and [[4, 7], [7,
            // 7]] for shape [2, 2, 2].
            assertTensor(listOf(2, 2, 2), listOf<Long>(1, 2, 3, 7, 4, 7, 7, 7),
                createInteger3DArray(listOf(listOf(listOf(1, 2), listOf(3)), listOf(listOf(4))), paddingIdx = 7))
            assertTensor(listOf(1), listOf(1.5f), create1DFloatArray(1.5f))
            assertTensor(listOf(1), listOf(3L), create1DLongArray(3))
            assertTensor(listOf(1), listOf(3), create1DIntArray(3))
            assertTensor(listOf(3), listOf(4, 5, 6), create1DInt32Array(intArrayOf(4, 5, 6)))
        }
    }

    @Test
    fun emptyDataFails() = runBlocking<Unit> {
        // An empty outer list fails with IllegalArgumentException, while the cases below fail with
        // NoSuchElementException, including an empty inner list beside a non-empty one.
        assertFailsWith<IllegalArgumentException> { TensorUtils.createInteger2DArray(emptyList()) }
        assertFailsWith<IllegalArgumentException> { TensorUtils.createInteger3DArray(emptyList()) }
        assertFailsWith<IllegalArgumentException> { createBatchedBoolean2DArray(emptyList<List<Boolean>>()) }
        assertFailsWith<NoSuchElementException> { TensorUtils.create2DInt32Array(emptyList()) }
        assertFailsWith<NoSuchElementException> { TensorUtils.createInteger3DArray(listOf(listOf(listOf(1)), emptyList())) }
    }

    @Test
    fun toKiContextKeepsContextAndCancellationCheck() {
        val check = {}
        // context becomes coroutineContext and cancelled becomes checkCancelled.
        val context = LocalExecutionContext(Dispatchers.Default, check).toKiContext()
        assertSame(Dispatchers.Default, context.coroutineContext)
        assertSame(check, context.checkCancelled)
    }
}
