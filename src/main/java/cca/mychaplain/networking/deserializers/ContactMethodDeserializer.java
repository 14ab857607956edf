/*
 * Gson deserializer that builds a ContactMethod from a JSON object's integer "id" field alone, so
 * an object with id 2 becomes ContactMethod.fromInt(2); other fields are ignored and a non-object
 * element fails the cast.
 */
package cca.mychaplain.networking.deserializers;

import cca.mychaplain.ui.helpers.ContactMethod;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ContactMethodDeserializer implements JsonDeserializer<ContactMethod> {

    @Override
    public ContactMethod deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = (JsonObject) json;
        int id = jsonObject.get("id").getAsInt();
        return ContactMethod.fromInt(id);
    }
}
