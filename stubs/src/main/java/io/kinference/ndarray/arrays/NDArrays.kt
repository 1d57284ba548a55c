// Stand-in for the inference engine's n-dimensional arrays, which no registry here serves:
// each holds a real array of its shape in row-major order.
package io.kinference.ndarray.arrays

import io.kinference.utils.inlines.InlineInt

abstract class NDArray(val shape: IntArray) {
    /** The values in row-major order. */
    abstract val values: List<Any>
}

abstract class NumberNDArray(shape: IntArray) : NDArray(shape)

/** Creates an array of a shape from the value of each flat index, or of each multi-index. */
abstract class NDArrayFactory<T, A : NDArray>(private val create: (IntArray, List<T>) -> A) {
    operator fun invoke(vararg shape: Int, init: (InlineInt) -> T): A =
        create(shape, List(shape.fold(1, Int::times)) { init(InlineInt(it)) })

    @JvmName("invokeWithIndices")
    operator fun invoke(vararg shape: Int, init: (IntArray) -> T): A = invoke(*shape) { flat: InlineInt ->
        var rest = flat.value
        init(IntArray(shape.size).also { for (d in shape.indices.reversed()) { it[d] = rest % shape[d]; rest /= shape[d] } })
    }
}

class LongNDArray(shape: IntArray, val array: LongArray) : NumberNDArray(shape) {
    override val values get() = array.toList()
    companion object : NDArrayFactory<Long, LongNDArray>({ shape, values -> LongNDArray(shape, values.toLongArray()) })
}

class IntNDArray(shape: IntArray, val array: IntArray) : NumberNDArray(shape) {
    override val values get() = array.toList()
    companion object : NDArrayFactory<Int, IntNDArray>({ shape, values -> IntNDArray(shape, values.toIntArray()) })
}

class FloatNDArray(shape: IntArray, val array: FloatArray) : NumberNDArray(shape) {
    override val values get() = array.toList()
    companion object : NDArrayFactory<Float, FloatNDArray>({ shape, values -> FloatNDArray(shape, values.toFloatArray()) })
}

class BooleanNDArray(shape: IntArray, val array: BooleanArray) : NDArray(shape) {
    override val values get() = array.toList()
    companion object : NDArrayFactory<Boolean, BooleanNDArray>({ shape, values -> BooleanNDArray(shape, values.toBooleanArray()) })
}
