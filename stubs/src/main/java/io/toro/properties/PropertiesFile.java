/*
 * Part of the stand-in for the outside properties library: one properties file, a link of a chain.
 */
package io.toro.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

final class PropertiesFile {

    final Properties values = new Properties();

    final boolean autoSave;

    private final Path path;

    PropertiesFile(Path path, boolean autoSave) {
        this.path = path;
        this.autoSave = autoSave;
        reload();
    }

    void reload() {
        values.clear();
        if (Files.exists(path)) {
            try (InputStream in = Files.newInputStream(path)) {
                values.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    void set(String key, String value) {
        values.setProperty(key, value);
        try {
            Files.createDirectories(path.getParent());
            try (OutputStream out = Files.newOutputStream(path)) {
                values.store(out, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
