/*
 * Stand-in for the outside properties library that the plug-in imports: properties kept in files,
 * read-only or saved on each change, chained so that the first link holding a key answers it.
 */
package io.toro.properties;

import java.io.Reader;
import java.io.Writer;

public interface ToroProperties {

    /**
     * The value of the key as an int, or the default when no link holds the key.
     */
    int getInt(String key, int defaultValue);

    /**
     * Reads every link again from its file.
     */
    void reload();

    /**
     * Stores each read value that differs from the current one in the first writable link.
     */
    void read(Reader reader);

    /**
     * Writes the properties as they are answered now, and flushes the writer.
     */
    void write(Writer writer);
}
