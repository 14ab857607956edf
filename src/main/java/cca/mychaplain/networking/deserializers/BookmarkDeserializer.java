/*
 * Gson deserializer that reads a bare JSON number as a bookmark's article id, so 17 yields new
 * Bookmark(17); an object or non-numeric value makes getAsInt throw.
 */
package cca.mychaplain.networking.deserializers;

import cca.mychaplain.models.Bookmark;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BookmarkDeserializer implements JsonDeserializer<Bookmark> {
    @Override
    public Bookmark deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new Bookmark(json.getAsInt());
    }
}
