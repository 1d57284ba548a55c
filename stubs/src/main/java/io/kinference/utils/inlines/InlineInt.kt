// Stand-in for the inference engine's inline Int, which no registry here serves.
package io.kinference.utils.inlines

@JvmInline
value class InlineInt(val value: Int)
