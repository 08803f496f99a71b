/*
 * A Gson adapter that reads and writes a TagItem as a JSON object with tag_name, id and chain_id.
 * Both directions replace chain_id with AppConstants.DEFAULT_CHAIN_ID, so an item's own chain
 * never enters or leaves the JSON. Unknown keys are skipped when reading.
 */
package com.draveto.auto.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.draveto.auto.AppConstants;

import java.io.IOException;

public class TagItemTypeAdapter extends TypeAdapter<TagItem> {

    @Override
    public TagItem read(JsonReader jsonReader) throws IOException {
        // Keys missing from the object keep the TagItem defaults: a null name, the default chain
        // and id 0.
        TagItem tagItem = new TagItem();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "tag_name":
                    tagItem.tag_name = jsonReader.nextString();
                    break;
                case "chain_id":
                    // the stored value is ignored; the default chain is used instead
                    jsonReader.skipValue();
                    tagItem.chain_id = AppConstants.DEFAULT_CHAIN_ID;
                    break;
                case "id":
                    // nextInt limits ids to the int range, and a larger stored id makes the reader
                    // throw NumberFormatException.
                    tagItem.id = jsonReader.nextInt();
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();
        return tagItem;
    }

    @Override
    public void write(JsonWriter jsonWriter, TagItem tagItem) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("tag_name");
        jsonWriter.value(tagItem.tag_name);
        jsonWriter.name("id");
        jsonWriter.value(tagItem.id);
        jsonWriter.name("chain_id");
        jsonWriter.value(AppConstants.DEFAULT_CHAIN_ID);
        jsonWriter.endObject();
    }
}
