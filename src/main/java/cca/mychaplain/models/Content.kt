package cca.mychaplain.models

class Content {
    /**
     * The page body as HTML.
     */
    var content: String? = null
}
