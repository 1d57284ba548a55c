/*
 * Converts Kotlin lists and scalars into KInference tensors of long, int, boolean or float
 * elements, using suspend constructors that fill each cell from a callback. The batched builders
 * wrap one list as a single row of shape [1, n]. The 2D and 3D builders size each axis to its
 * longest list and fill cells past a shorter list's end with a padding value, so ragged input
 * becomes a rectangular tensor.
 */
package ai.grazie.utils.ki

import io.kinference.ndarray.arrays.BooleanNDArray
import io.kinference.ndarray.arrays.FloatNDArray
import io.kinference.ndarray.arrays.IntNDArray
import io.kinference.ndarray.arrays.LongNDArray
import io.kinference.ndarray.arrays.NDArray
import io.kinference.ndarray.arrays.NumberNDArray
import io.kinference.utils.inlines.InlineInt

object TensorUtils {
    suspend fun createBatchedLongNDArray(data: List<Int>): NumberNDArray {
        return LongNDArray(1, data.size) { idx: InlineInt -> data[idx.value].toLong() }
    }

    suspend fun createBatchedIntNDArray(data: List<Int>): NumberNDArray {
        return IntNDArray(1, data.size) { idx: InlineInt -> data[idx.value] }
    }

    /**
     * Throws IllegalArgumentException on empty data; [[1, 2], [3]] with padding 0 becomes the 2x2
     * tensor [[1, 2], [3, 0]].
     */
    suspend fun createInteger2DArray(data: List<List<Int>>, paddingIdx: Int = 0): NumberNDArray {
        require(data.isNotEmpty())
        val maxLength = data.maxOf { it.size }
        return LongNDArray(data.size, maxLength) { indices: IntArray ->
            val sequenceIdx = indices[0]
            val elementIdx = indices[1]

            // Columns beyond this row's length get the padding value instead of indexing past the
            // end of the list.
            if (elementIdx < data[sequenceIdx].size) data[sequenceIdx][elementIdx].toLong() else paddingIdx.toLong()
        }
    }

    suspend fun create2DInt32Array(data: List<List<Int>>, paddingIdx: Int = 0): NumberNDArray {
        // With no require check, empty data fails here with NoSuchElementException from maxOf.
        val maxLength = data.maxOf { it.size }
        return IntNDArray(data.size, maxLength) { indices: IntArray ->
            val sequenceIdx = indices[0]
            val elementIdx = indices[1]

            if (elementIdx < data[sequenceIdx].size) data[sequenceIdx][elementIdx] else paddingIdx
        }
    }

    suspend fun createInteger3DArray(data: List<List<List<Int>>>, paddingIdx: Int = 0): NumberNDArray {
        require(data.isNotEmpty())

        val maxLength2Dim = data.maxOf { it.size }
        // The last axis is sized to the longest innermost list across all sequences; a sequence
        // that holds no lists makes this inner maxOf throw.
        val maxLength3Dim = data.maxOf { seq -> seq.maxOf { it.size } }

        return LongNDArray(data.size, maxLength2Dim, maxLength3Dim) { indices: IntArray ->
            val dim1 = indices[0]
            val dim2 = indices[1]
            val dim3 = indices[2]

            // Both bounds are checked because a sequence may hold fewer lists than the widest one,
            // and each list may be shorter than the last axis.
            if (dim2 < data[dim1].size && dim3 < data[dim1][dim2].size) data[dim1][dim2][dim3].toLong() else paddingIdx.toLong()
        }
    }

    suspend fun createBatchedBoolean2DArray(data: List<Boolean>): NDArray {
        return BooleanNDArray(1, data.size) { idx: InlineInt -> data[idx.value] }
    }

    /**
     * Uses the same padding scheme as the integer 2D builder, filling with false by default.
     */
    suspend fun createBatchedBoolean2DArray(data: List<List<Boolean>>, paddingValue: Boolean = false): NDArray {
        require(data.isNotEmpty())
        val maxLength = data.maxOf { it.size }
        return BooleanNDArray(data.size, maxLength) { indices: IntArray ->
            val sequenceIdx = indices[0]
            val elementIdx = indices[1]

            if (elementIdx < data[sequenceIdx].size) data[sequenceIdx][elementIdx] else paddingValue
        }
    }

    /**
     * Builds a shape [1] tensor that holds only the given value.
     */
    suspend fun create1DFloatArray(value: Float): NumberNDArray {
        return FloatNDArray(1) { _: InlineInt -> value }
    }

    suspend fun create1DLongArray(value: Int): NumberNDArray {
        return LongNDArray(1) { _: InlineInt -> value.toLong() }
    }

    suspend fun create1DIntArray(value: Int): NumberNDArray {
        return IntNDArray(1) { _: InlineInt -> value }
    }

    suspend fun create1DInt32Array(array: IntArray): NumberNDArray {
        return IntNDArray(array.size) { idx: InlineInt -> array[idx.value] }
    }
}
