package fi.fenravo.kit.sanomakit_base.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a .properties file from the app's assets.
 */
public class PropertiesLoader {

    /**
     * @return the properties, or null when the assets hold no such file
     */
    public static Properties load(String name, Context context) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(name)) {
            properties.load(in);
        } catch (FileNotFoundException e) {
            return null;
        }
        return properties;
    }
}
