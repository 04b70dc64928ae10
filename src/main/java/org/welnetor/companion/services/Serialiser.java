package org.welnetor.companion.services;

import java.io.Serializable;

public class Serialiser {

    /**
     * Reads "<fileId>.dat" from the content folder. Returns null if the file is missing or empty,
     * or if it cannot be deserialised.
     */
    public static Object getObjectFromFile(String fileId)
    {
        Object serializable = null;

        // Read from file, and deserialize
        String dstring = SerializeObject.ReadSettings(fileId + ".dat");
        if (dstring != null && !dstring.equalsIgnoreCase(""))
        {
            serializable = SerializeObject.stringToObject(dstring);
            if (serializable != null)
            {
                // We retrieved serialised object.
                return serializable;
            }
        }

        return null;
    }

    /**
     * Replaces any earlier "<fileId>.dat" entirely.
     */
    public static void saveObjectToFile(Serializable serializable, String fileId)
    {
        String serializedObjData = SerializeObject.objectToString(serializable);
        // An object that could not be serialised leaves the earlier file as it was.
        if (serializedObjData != null)
            SerializeObject.WriteSettings(serializedObjData ,fileId +".dat");
    }

}
