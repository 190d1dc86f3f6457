/*
 * Serves string settings from one classpath properties file through static methods that share a
 * single, lazily created instance. The first read loads the file into a cached Properties map, and
 * later reads use that cache until reloadProps refills it. Each set, put or delete changes the map
 * and then rewrites the whole file, so a change is on disk as soon as the call returns. Values
 * read through getProperty are trimmed and passed through toChinese, so blank values come back as
 * null.
 */
package com.galdario.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

public class PropertyLoadManager
{
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 2;
    private static final int REVISION_VERSION = 4;

    /**
     * The one shared instance, built by the first static accessor that runs; managerLock guards
     * that creation.
     */
    private static PropertyLoadManager manager = null;
    private static Object managerLock = new Object();
    /**
     * Joined with propsPName into "/template/export.properties"; the leading slash makes
     * Class.getResource resolve it from the classpath root rather than from this class's package.
     */
    private static String propsFName = "export.properties";
    private static String propsPName ="/template/";
    /**
     * Null until the first load attempt; after any attempt, even a failed one, it holds a map, so
     * the lazy null checks below never retry a failed load.
     */
    private volatile Properties G_properties = null;
    /**
     * Taken by every writer and by the first lazy load, so a change and the save that follows it
     * run as one step.
     */
    private Object propertiesLock = new Object();
    private String resourceURI;

    private PropertyLoadManager(String resourceURI)
    {
        this.resourceURI = resourceURI;
    }

    /**
     * initialize PropertyLoadManager class
     *
     * @return initialized
     */
    public static boolean initSelf()
    {
        // No setup happens here; the instance is built lazily by the accessors below.
        return true;
    }

    public static String getProperty(String name)
    {
        // Checks twice: the unlocked test skips the lock once the instance exists, and the locked
        // test keeps two threads that both saw null from building two instances.
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyLoadManager(propsPName + propsFName);
                }
            }
        }

        // An absent key, an empty value or a whitespace-only value all yield null here.
        return toChinese(manager.getProp(name));
    }

    public static void setProperty(String name, String value)
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyLoadManager(propsPName + propsFName);
                }
            }
        }

        // The file is rewritten before this returns; see setProp.
        manager.setProp(name, value);
    }

    public static void deleteProperty(String name)
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyLoadManager(propsPName + propsFName);
                }
            }
        }

        manager.deleteProp(name);
    }


    /**
     * Writes the cached map to the file as it stands, without changing any entry.
     */
    public static void saveProperty()
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyLoadManager(propsPName + propsFName);
                }
            }
        }

        manager.saveProps();
    }

    /**
     * For String arguments this has the same effect as setProperty; both end in an immediate save.
     */
    public static void putProperty(String m_name, String m_value)
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyLoadManager(propsPName + propsFName);
                }
            }
        }

        manager.putProp(m_name, m_value);
    }

    public static Enumeration propertyNames()
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyLoadManager(propsPName + propsFName);
                }
            }
        }

        // Loads the file first if nothing is cached; the enumeration walks the keys of the shared
        // map.
        return manager.propNames();
    }

    public static boolean propertyFileIsReadable()
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyLoadManager(propsPName + propsFName);
                }
            }
        }

        return manager.propFileIsReadable();
    }

    public static boolean propertyFileIsWritable()
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyLoadManager(propsPName + propsFName);
                }
            }
        }

        return manager.propFileIsWritable();
    }

    public static boolean propertyFileExists()
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyLoadManager(propsPName + propsFName);
                }
            }
        }

        return manager.propFileExists();
    }

    /**
     * Built from the three constants, giving "1.2.4".
     */
    public static String getVersion()
    {
        return MAJOR_VERSION + "." + MINOR_VERSION + "." +
            REVISION_VERSION;
    }

    public static int getVersionMajor()
    {
        return MAJOR_VERSION;
    }

    public static int getVersionMinor()
    {
        return MINOR_VERSION;
    }

    public static int getVersionRevision()
    {
        return REVISION_VERSION;
    }

    public static void reloadProps()
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyLoadManager(propsPName + propsFName);
                }
            }
        }

        // Clears and refills the cached map from the resource, so values read earlier may change.
        manager.loadProps();
    }

    /**
     * On first use one thread loads under propertiesLock while others wait. Returns null when that
     * first load fails or the key is absent, otherwise the value with surrounding whitespace
     * removed.
     */
    protected String getProp(String name) {
        if (G_properties == null) {
            synchronized (propertiesLock) {
                if (G_properties == null) {
                    if (!loadProps()) {
                        return null;
                    }
                }
            }
        }

        String property = G_properties.getProperty(name);

        if (property == null) {
            return null;
        } else {
            return property.trim();
        }
    }

    protected void setProp(String name, String value)
    {
        // The load, change and save all run under propertiesLock, so two writers cannot interleave
        // their saves.
        synchronized (propertiesLock) {
        	// Ensure properties are loaded
            if (G_properties == null) {
                loadProps();
            }

            G_properties.setProperty(name, value);

            // Every entry is written, not just the changed one.
            saveProps();
        }
    }

    protected void putProp(String name, String value) {
        synchronized (propertiesLock) {
        	// Ensure properties are loaded
            if (G_properties == null) {
                loadProps();
            }

            G_properties.put(name, value);

            saveProps();
        }
    }

    protected void deleteProp(String name) {
        synchronized (propertiesLock) {
        	// Ensure properties are loaded
            if (G_properties == null) {
                loadProps();
            }

            // Removing an absent key changes nothing, but the file is still rewritten.
            G_properties.remove(name);

            saveProps();
        }
    }

    protected Enumeration propNames() {
        if (G_properties == null) {
            synchronized (propertiesLock) {
                if (G_properties == null) {
                    loadProps();
                }
            }
        }
        return G_properties.propertyNames();
    }

    private boolean loadProps() {
        boolean m_success = true;

        // Reuses the existing map when there is one, clearing it first, so holders of the old
        // reference see the new contents; on failure the map is left empty or partly filled.
        Properties m_props = G_properties;
        if (m_props != null) {
            m_props.clear();
        } else {
            m_props = new Properties();
        }

        InputStream in = null;

        try
        {
        	in = this.getClass().getResourceAsStream(resourceURI);
        	// A missing resource makes getResourceAsStream return null and load throw, which the
        	// catch turns into a false result.
        	m_props.load(in);
        }
        catch (Exception e)
        {
            System.err.println("Error reading conf.properties in PropertyLoadManager.loadProps() " + e);
            e.printStackTrace();
            m_success = false;
        }
        finally
        {
                try
                {
                        // When the resource was missing, in is null here and the exception from
                        // close is swallowed.
                        in.close();
                        in = null;
                }
                catch ( Exception e ) {}
        }

        // Assigned even when loading failed, which is why later lazy checks find it non-null.
        G_properties = m_props;
        return m_success;
    }
    private void saveProps()
    {
    	String path = null;
        OutputStream out = null;
        try
        {
            // Turns the resource URL into a filesystem path; for a URL that is not file:, the File
            // constructor throws, the error is printed and nothing is written.
            path = new File(this.getClass().getResource(resourceURI).toURI()).getPath();
            out = new FileOutputStream(path);
            // The file's header line is the file name, " -- " and the current time.
            G_properties.store(out,propsFName + " -- " + new Date());
        }
        catch (Exception ioe)
        {
            System.err.println("There was an error writing jive.properties to " + path + ". "
                    +"Ensure that the path exists and that the Jive process has permission "
                    +"to write to it -- " + ioe);
            ioe.printStackTrace();
        }
        finally
        {
            try
            {
                // out stays null if finding or opening the path failed; the exception from close
                // is ignored.
                out.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    public boolean propFileIsReadable()
    {
        try
        {
        	this.getClass().getResourceAsStream(resourceURI);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public boolean propFileExists()
    {
    	// FileUtils.toFile gives null for a null URL or one that is not file:, so a missing
    	// resource or one packed inside an archive yields false.
    	File file = FileUtils.toFile(this.getClass().getResource(resourceURI));

        if(file == null)
            return false;

        // A directory at that path also gives false.
        if (file.isFile())
        {
            return true;
        }

        return false;
    }

    public boolean propFileIsWritable() {

    	// The file checked is the one named by the "path" entry inside the properties, not
    	// resourceURI; with no such entry the result is false.
    	String path = this.getProp("path");

        if(path == null)
            return false;

        File file = new File(path);

        // True only for an existing regular file that the process may write.
        if (file.isFile())
        {
            if (file.canWrite())
            {
                return true;
            }

            return false;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Properties.load(InputStream) reads bytes as ISO-8859-1, so each char maps back to its
     * original byte. Re-encoding with ISO8859_1 and decoding with the platform default charset
     * recovers text the file holds in that charset.
     */
    public static String toChinese(String strvalue)
    {
       try{
             // Blank input gives null, and so does any exception from the conversion.
             if(strvalue==null||strvalue.trim().length()==0)
             {
                    return null;
            }
         String temp = strvalue.trim();
         byte temp_t[]=temp.getBytes("ISO8859_1");
         return new String(temp_t);
       }catch(Exception e){
            return null;
         }   
    }

    public static void main(String[] argv)
    {
    	// Prints the "factory_name" entry, or null when it is absent or blank.
    	String factoryName = PropertyLoadManager.getProperty("factory_name");
        System.out.println(factoryName);
    }
}
