package cca.mychaplain.models

/**
 * One page of the replacing chaplain search. Starts empty, since the list is shown before any reply.
 */
class ReplacingChaplains {
    var items: List<Item> = ArrayList()

    class Item {
        var id: Int = 0
        var text: String? = null
    }
}
