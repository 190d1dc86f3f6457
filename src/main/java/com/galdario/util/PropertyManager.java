/*
 * Keeps one shared, lazily built instance that caches the settings file as a Properties map and
 * answers every static call through it. Reads load the file on first use and then use the cache;
 * writes change the map and save the whole file under a lock. Text returned by getProperty is
 * trimmed and re-decoded by toChinese. Unlike the export settings manager, its existence check
 * looks at the file named by the "path" entry.
 */
package com.galdario.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Same pattern as PropertyLoadManager, but for "sysmanager.properties". With the empty prefix the
 * name is relative, so Class.getResource looks for it in this class's package directory,
 * com/galdario/util/.
 */
public class PropertyManager
{
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 2;
    private static final int REVISION_VERSION = 4;

    /**
     * Created by whichever static accessor runs first; managerLock keeps that creation to one
     * instance.
     */
    private static PropertyManager manager = null;
    private static Object managerLock = new Object();
    private static String propsFName = "sysmanager.properties";
    private static String propsPName ="";
    /**
     * Stays null until the first load attempt, then always holds a map, even if that attempt
     * failed.
     */
    private volatile Properties G_properties = null;
    /**
     * Held by setProp, putProp, deleteProp and the first lazy load.
     */
    private Object propertiesLock = new Object();
    private String resourceURI;

    private PropertyManager(String resourceURI)
    {
        this.resourceURI = resourceURI;
    }

    /**
     * initialize PropertyManager class
     *
     * @return initialized
     */
    public static boolean initSelf()
    {
        // Nothing is prepared here; the accessors build the instance on demand.
        return true;
    }

    public static String getProperty(String name)
    {
        // The unlocked test avoids locking once the instance exists; the inner test stops a second
        // construction by a thread that waited on the lock.
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyManager(propsPName + propsFName);
                }
            }
        }

        // Null is returned for an absent key and also for an empty or whitespace-only value.
        return toChinese(manager.getProp(name));
    }

    public static void setProperty(String name, String value)
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyManager(propsPName + propsFName);
                }
            }
        }

        // Returns only after the whole file has been rewritten.
        manager.setProp(name, value);
    }

    public static void deleteProperty(String name)
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyManager(propsPName + propsFName);
                }
            }
        }

        // Removes the key and saves at once.
        manager.deleteProp(name);
    }


    public static void saveProperty()
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyManager(propsPName + propsFName);
                }
            }
        }

        // Saves the cached map unchanged.
        manager.saveProps();
    }

    public static void putProperty(String m_name, String m_value)
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyManager(propsPName + propsFName);
                }
            }
        }

        // Equivalent to setProperty for String values; the file is saved immediately.
        manager.putProp(m_name, m_value);
    }

    public static Enumeration propertyNames()
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyManager(propsPName + propsFName);
                }
            }
        }

        // Triggers a load when the cache is empty, then enumerates the shared map's keys.
        return manager.propNames();
    }

    public static boolean propertyFileIsReadable()
    {
        if (manager == null) {
            synchronized (managerLock) {
                if (manager == null) {
                    manager =
                        new PropertyManager(propsPName + propsFName);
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
                        new PropertyManager(propsPName + propsFName);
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
                        new PropertyManager(propsPName + propsFName);
                }
            }
        }

        return manager.propFileExists();
    }

    public static String getVersion()
    {
        // Evaluates to "1.2.4".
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
                        new PropertyManager(propsPName + propsFName);
                }
            }
        }

        // Replaces the cached contents with the file's current contents, in the same map object.
        manager.loadProps();
    }

    /**
     * The first caller loads the file while holding propertiesLock; a failed first load gives
     * null. Otherwise the stored value is trimmed, or null for a missing key.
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
        // Load, update and save happen under one lock, so concurrent writers cannot mix their
        // saves.
        synchronized (propertiesLock) {
            if (G_properties == null) {
                loadProps();
            }

            G_properties.setProperty(name, value);

            // Writes all entries, not only this one.
            saveProps();
        }
    }

    protected void putProp(String name, String value) {
        synchronized (propertiesLock) {
            if (G_properties == null) {
                loadProps();
            }

            G_properties.put(name, value);

            saveProps();
        }
    }

    protected void deleteProp(String name) {
        synchronized (propertiesLock) {
            if (G_properties == null) {
                loadProps();
            }

            // Saving happens whether or not the key existed.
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

        // Clearing the current map, rather than replacing it, keeps any reference held elsewhere
        // pointing at the live contents.
        Properties props = G_properties;
        if (props != null) {
            props.clear();
        } else {
            props = new Properties();
        }

        InputStream in = null;

        try
        {
        	in = this.getClass().getResourceAsStream(resourceURI);
        	// With no such resource the stream is null, load throws, and the method reports false.
        	props.load(in);
        }
        catch (Exception e)
        {
            System.err.println("Error reading conf.properties in PropertyManager.loadProps() " + e);
            e.printStackTrace();
            m_success = false;
        }
        finally
        {
                try
                {
                        // Throws when in is null; the empty catch absorbs it.
                        in.close();
                        in = null;
                }
                catch ( Exception e ) {}
        }

        // Set even on failure, so later lazy checks do not load again.
        G_properties = props;
        return m_success;
    }
    private void saveProps()
    {
    	String path = null;
        OutputStream out = null;
        try
        {
            // Resolves the resource to a file path; this works only for a file: URL, and any
            // failure is printed with nothing saved.
            path = new File(this.getClass().getResource(resourceURI).toURI()).getPath();
            out = new FileOutputStream(path);
            // The header written to the file is the file name, " -- " and the current time.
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
                // If opening failed, out is null and the exception from close is ignored.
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
        // The file tested is the one named by the "path" entry, not this class's resource; with no
        // such entry the answer is false.
        String path = this.getProp("path");

        if(path == null)
            return false;

        File file = new File(path);

        // Only a regular file counts; a directory gives false.
        if (file.isFile())
        {
            return true;
        }

        return false;
    }

    public boolean propFileIsWritable() {

    	// Also uses the "path" entry, which must name an existing regular file the process can
    	// write.
    	String path = this.getProp("path");

        if(path == null)
            return false;

        File file = new File(path);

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
     * The loaded chars are ISO-8859-1 decodings of the file's bytes; encoding them back with
     * ISO8859_1 restores those bytes, and decoding with the default charset yields the intended
     * text. Blank input or any exception gives null.
     */
    public static String toChinese(String strvalue)
    {
       try{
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
    	// Prints the "factory_name" entry, or null if it is missing or blank.
    	String factoryName = PropertyManager.getProperty("factory_name");
        System.out.println(factoryName);
    }
}
