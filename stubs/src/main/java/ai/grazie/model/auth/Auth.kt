// Stand-in for the auth model library's agent and user, which no registry here serves.
package ai.grazie.model.auth

data class GrazieAgent(val name: String)

data class GrazieUser(val id: String)
