package cca.mychaplain.models

/**
 * Another user's details, as the chat's info panel shows them.
 */
class UserInfo {
    var id: Int = 0
    var fullName: String? = null
    var image: String? = null
    var email: String? = null
    var phone: String? = null
    var workPhone: String? = null
    var homePhone: String? = null
    var company: Company? = null
    var location: Location? = null
    var roles: List<Roles>? = null
}
