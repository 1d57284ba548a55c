// Stand-in for the text template library, which no registry here serves.
package ai.grazie.text

object TextTemplate {
    /** The placeholder that stands for the variable [name] in a template. */
    fun variable(name: String): String = "{{$name}}"
}
