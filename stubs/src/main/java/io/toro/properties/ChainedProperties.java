/*
 * Part of the stand-in for the outside properties library: a chain of properties files, where the
 * first link holding a key answers it and edits go to the first auto-saving link.
 */
package io.toro.properties;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.List;
import java.util.Properties;

final class ChainedProperties implements ToroProperties {

    final List<PropertiesFile> links;

    ChainedProperties(List<PropertiesFile> links) {
        this.links = links;
    }

    private String get(String key) {
        for (PropertiesFile link : links) {
            String value = link.values.getProperty(key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    @Override
    public void reload() {
        links.forEach(PropertiesFile::reload);
    }

    @Override
    public void read(Reader reader) {
        Properties edits = new Properties();
        try {
            edits.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PropertiesFile writable = links.stream().filter(link -> link.autoSave).findFirst()
                .orElseThrow(() -> new UnsupportedOperationException("The properties are read-only"));
        edits.stringPropertyNames().stream().filter(key -> !edits.getProperty(key).equals(get(key)))
                .forEach(key -> writable.set(key, edits.getProperty(key)));
    }

    @Override
    public void write(Writer writer) {
        Properties all = new Properties();
        for (int i = links.size() - 1; i >= 0; i--) {
            all.putAll(links.get(i).values);
        }
        try {
            all.store(writer, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
