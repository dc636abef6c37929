/*
 * Builds a map from each readable EXIF tag name to its value in one image file. The superclass
 * constructor loads the file; the loop then finds ExifInterface's own String fields named TAG_ and
 * reads each tag from that file. getTagMap hands out the live map, not a copy.
 */
package com.dorvivia.main.image;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;

public class ExifTagMap extends ExifInterface {

    /**
     * Keyed by tag name. A value is null when the file lacks that tag.
     */
    private HashMap<String, String> tagMap = new HashMap<>();

    public ExifTagMap(String filename) throws IOException {
        super(filename);

        // Read every TAG_ constant of ExifInterface and store its value for this file
        Field[] fields = ExifInterface.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (String.class.isAssignableFrom(field.getType()) && field.getName().startsWith("TAG_")) {
                try {
                    // The TAG_ constants are static, so the object passed to get is ignored. A
                    // field that get cannot read throws and is skipped by the empty catches.
                    String propValue = field.get(field.getName()).toString();
                    String propName = field.get(field.getName()).toString();
                    String tagValue = getAttribute(propName);
                    tagMap.put(propValue, tagValue);
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
    }

    public HashMap<String, String> getTagMap() {
        return tagMap;
    }
}
