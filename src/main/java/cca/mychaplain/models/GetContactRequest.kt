/*
 * Holds optional search text and a list of location filters for contacts.
 */
package cca.mychaplain.models

class GetContactRequest(
    private val searchText: String?,
    private val filterLocationList: List<String>?
)
