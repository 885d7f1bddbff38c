/*
 * Persists typed settings in one private SharedPreferences file: each Preference object pairs a
 * key with a default value and reads or writes it through the shared static storage. init must run
 * before any get, set or clear, because getStorage returns the field that init assigns, and that
 * field is null until then. Each typed subclass maps get onto the matching SharedPreferences
 * getter, and maps set onto an editor write finished with commit, which writes synchronously and
 * returns whether it succeeded. Serializable values are stored as a Base64 string of their Java
 * serialization, written by encodeObject and read back by decodeObject.
 */
package com.dorralix.Preferences.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BaseSharedPrefSettings {

    /**
     * The Boolean, Integer, Long and Float subclasses unbox the value passed to set, so it must
     * not be null; their one-argument constructors default to false, 0, 0L and 0f.
     */
    public static class BooleanPreference extends Preference<Boolean> {
        public BooleanPreference(String key) {
            super(key, false);
        }

        public BooleanPreference(String key, Boolean defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public Boolean get() {
            return getStorage().getBoolean(key, defaultValue);
        }

        @Override
        public boolean set(Boolean value) {
            return getStorage().edit().putBoolean(key, value).commit();
        }
    }
    public static class IntegerPreference extends Preference<Integer> {

        public IntegerPreference(String key) {
            super(key, 0);
        }

        public IntegerPreference(String key, Integer defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public Integer get() {
            return getStorage().getInt(key, defaultValue);
        }

        @Override
        public boolean set(Integer value) {
            return getStorage().edit().putInt(key, value).commit();
        }
    }

    public static class LongPreference extends Preference<Long> {

        public LongPreference(String key) {
            super(key, 0L);
        }

        public LongPreference(String key, Long defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public Long get() {
            return getStorage().getLong(key, defaultValue);
        }

        @Override
        public boolean set(Long value) {
            return getStorage().edit().putLong(key, value).commit();
        }
    }

    public static class FloatPreference extends Preference<Float> {

        public FloatPreference(String key) {
            super(key, 0f);
        }

        public FloatPreference(String key, Float defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public Float get() {
            return getStorage().getFloat(key, defaultValue);
        }

        @Override
        public boolean set(Float value) {
            return getStorage().edit().putFloat(key, value).commit();
        }
    }

    /**
     * The one-argument form defaults to null, so get returns null while the key is absent; Android
     * treats putString with null as removing the key, so set(null), and clear on a null default,
     * delete the entry.
     */
    public static class StringPreference extends Preference<String> {
        public StringPreference(String key) {
            super(key, null);
        }

        public StringPreference(String key, String defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public String get() {
            return getStorage().getString(key, defaultValue);
        }

        @Override
        public boolean set(String value) {
            return getStorage().edit().putString(key, value).commit();
        }
    }

    /**
     * If serialization fails, encodeObject returns null and the putString then removes the key; if
     * a stored string cannot be decoded, get returns null rather than the default.
     */
    public static class SerializablePreference extends Preference<Serializable> {
        public SerializablePreference(String key)
        {
            super(key, null);
        }

        public SerializablePreference(String key, Serializable defaultValue)
        {
            super(key, defaultValue);
        }

        @Override
        public Serializable get()
        {
            // defaultValue is returned only when no string is stored for this key.
            String encoded = getStorage().getString(key, null);
            if (encoded == null) {
                return defaultValue;
            }
            return BaseSharedPrefSettings.decodeObject(encoded);
        }

        @Override
        public boolean set(Serializable value)
        {
            return getStorage().edit().putString(key, BaseSharedPrefSettings.encodeObject(value)).commit();
        }
    }

    /**
     * Base of every setting: key names the SharedPreferences entry, and defaultValue is both what
     * get falls back to and what clear writes.
     */
    public abstract static class Preference<T> {
        protected final String key;
        protected final T      defaultValue;

        public Preference(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Get the value of the preference, or the default value if none is stored.
         */
        public abstract T get();

        /**
         *
         * @return <code>true</code> if this value was written successfully, <code>false</code> otherwise.
         */
        public abstract boolean set(T value);

        /**
         * Stores the default value for this key.
         *
         * @return <code>true</code> if the default value was written successfully.
         */
        public boolean clear() {
            // Writes the default rather than removing the key, so isDefined stays true afterwards,
            // except where a null String default turns the write into a removal.
            return set(defaultValue);
        }

        /**
         *
         * @return <code>true</code> if this value is equal to its default value, or the default value is <code>null</code>.
         */
        public boolean isDefault() {
            T value = get();
            // A null default makes this true whatever is stored; otherwise the stored value must
            // equal the default, e.g. an IntegerPreference with default 0 gives false when holding
            // 5 and true when holding 0.
            return (value != null && value.equals(defaultValue)) || defaultValue == null;
        }

        /**
         * This only checks if a value of this key has been saved yet.
         * 
         * @return <code>true</code> if a value for this key is stored in the settings.
         */
        public boolean isDefined() {
            // True after any set, including one that stored the default value.
            return getStorage().contains(key);
        }

        /**
         * Returns the key unchanged; the listener argument is not used.
         */
        public String listenKey(android.preference.Preference.OnPreferenceChangeListener onPreferenceChangeListener) {
            return key;
        }
    }

    public static SharedPreferences getStorage() { return storage; }

    public static String encodeObject(Serializable o)
    {
        return objectToString(o);
    }

    public static Serializable decodeObject(String o)
    {
        return stringToObject(o);
    }

    /**
     * Deletes all settings saved in this Storage.
     */
    public static void clearAll() {
        // Removes every key in the file, so each Preference's get afterwards returns its default.
        storage.edit().clear().commit();
    }

    private static SharedPreferences storage;

    /**
     * Name of the file backing all preferences; changing it leaves earlier values behind in the
     * old file.
     */
    private final static String SHARED_PREFERENCES_FILE = "workLogPref";

    public static void init(Context context) {
        storage = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    private static String objectToString(Serializable object)
    {
        try{
            // Serialize to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
            ObjectOutputStream out = new ObjectOutputStream(bos) ;
            // writeObject throws if any object in the graph is not serializable; that lands in the
            // catch and the method returns null.
            out.writeObject(object);
            out.close();

            // Get the bytes of the serialized object
            // stringToObject decodes with the same flag, so the two must change together.
            return Base64.encodeToString(bos.toByteArray(),Base64.DEFAULT);
        } catch(IOException ioe)
        {
            ioe.printStackTrace();
            return null;
        }
    }

    private static Serializable stringToObject(String encodedObject)
    {
        try{
            // Deserialize from a byte array
            byte[] bytes = Base64.decode(encodedObject, Base64.DEFAULT);
            Serializable object = null;
            try {
                object = (Serializable) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
            } catch(IOException ioe)
            {
                // An IOException leaves object null, so the method falls through and returns null
                // like the other failures.
                ioe.printStackTrace();
            } catch(ClassNotFoundException cnf)
            {
                cnf.printStackTrace();
                return null;
            } catch(ClassCastException cce)
            {
                cce.printStackTrace();
                return null;
            }

            return object;
        } catch(Exception e)
        {
            return null;
        }
    }

}
