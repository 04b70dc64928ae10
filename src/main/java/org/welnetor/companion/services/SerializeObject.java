package org.welnetor.companion.services;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.welnetor.companion.Managers.ContentManager;

/**
 * Stores Java-serialised objects as Base64 text in files under ContentManager.sBaseContentFolder.
 */
class SerializeObject {

	private final static String TAG = "SerializeObject";

	/**
	 * Serialise the object to a Base64 string
	 * @param unknownObject - object to serialise
	 * @return String - serialised object.
	 */
	public static String objectToString(Serializable unknownObject){
	    ByteArrayOutputStream bo=new ByteArrayOutputStream();
	    try 
	    {
	        ObjectOutputStream so=new ObjectOutputStream(bo);
	        so.writeObject(unknownObject);
	        byte[] b=bo.toByteArray();
	        bo.close();
	        
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        // DEFAULT wraps the output in lines. ReadSettings joins them with no separator, which
	        // still decodes because the line breaks carry no data.
	        Base64OutputStream b64os = new Base64OutputStream(baos, Base64.DEFAULT);
	        b64os.write(b);
	        b64os.close();
	        
	        baos.close();
	        
	        // Base64 output is plain ASCII, so the platform charset does not change the text.
	        return new String(baos.toByteArray());
	    } 
	    catch (IOException e)
	    {
	        e.printStackTrace();

	        // Callers receive null when serialisation fails.
	        return null;
	    }
	}
	
	/**
	 * Deserialise the object
	 * @param serialisedData - serialised object
	 * @return Object - original object
	 */
	@SuppressWarnings("resource")
	public static Object stringToObject(String serialisedData)
	{
		try 
		{
			// Any failure, including a stored class that no longer matches, yields null. Callers
			// treat that as no saved object.
			ObjectInputStream os = new ObjectInputStream(new Base64InputStream(new ByteArrayInputStream(serialisedData.getBytes()), Base64.DEFAULT));
			return os.readObject();
		} 	
		catch (Exception e) 
		{
			e.printStackTrace();
            return null;
		}
	}
	
    /**
     * Write the string to a file in the content folder
     * @param myStringWriter - data to write
     * @param filename - String filename
     */
    public static void WriteSettings(String myStringWriter, String filename) 
    {
        // Overwrites the whole file. Errors are printed and swallowed, so the caller cannot tell
        // that a write failed.
        try 
        {
            // Create a new File object according to the path name
            File f = new File(ContentManager.sBaseContentFolder, filename);  
            
            // Create the file if not exists
            if(!f.exists())
                f.createNewFile();
            
            // Convert the string to byte
            byte[] bytes = myStringWriter.getBytes();
            
            try 
            {
                FileOutputStream fos = new FileOutputStream(f);	
                try
                {
                    fos.write(bytes);
                    fos.flush();
                }
                finally
                {
                    fos.close();
                }
            } 
            catch (Exception e) 
            {
                System.out.println("ex: " + e);
            }
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the data from the filename
     * @param filename - filename
     * @return - associated data
     */
    public static String ReadSettings(String filename)
    {
        // Returns null if the file is missing or cannot be read. Line terminators are dropped from
        // the returned text.
        File yourFile = new File(ContentManager.sBaseContentFolder, filename);

        if(yourFile.exists())
        {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(yourFile));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();
                return text.toString();
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
        else
            return null;
    }
}
